/*
 * Drives the shop-information screens against the in-memory ShopServer held in `server`. Each test
 * logs in as manager or customer, starts an activity, clicks and types through its views, and then
 * checks the screen, the local DBSendMessages table or the server's own state. The report test
 * first posts requests straight to the server, so the counters it reads back have known values.
 * The opinion test reads the server's private `opinions` list by reflection.
 */
package ir.pelnolia.rokh2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.NumberPicker;

import ir.pelnolia.activity.ActivityAboutHeaddress;
import ir.pelnolia.activity.ActivityOpinion;
import ir.pelnolia.activity.ActivityReport;
import ir.pelnolia.activity.ActivitySendMessage;
import ir.pelnolia.database.DBSendMessages;
import ir.pelnolia.json.Requestor;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 21, 22, 25, 26, 27: messages to customers, report, renewal, about the shop, opinion. */
public class ShopInfoTest extends AppTest {

    @Test
    public void managerSendsAMessageThatIsKeptAndCanBeDeleted() {
        loginModir();
        ActivitySendMessage s = start(ActivitySendMessage.class, null);
        assertEquals(View.VISIBLE, s.findViewById(R.id.txtEmpty).getVisibility());
        s.findViewById(R.id.fab).performClick();
        View d = dialog().getWindow().getDecorView();
        // The checks must run in this order: with both fields blank the title warning comes first,
        // and the text warning shows only once a title has been typed.
        click(d, R.id.btnSend);
        assertEquals(app().getString(R.string.warning_title), ShadowToast.getTextOfLatestToast());
        type(d, R.id.txtTitle, "تعطیلی");
        click(d, R.id.btnSend);
        assertEquals(app().getString(R.string.warning_text), ShadowToast.getTextOfLatestToast());
        type(d, R.id.txtText, "فردا تعطیل است");
        click(d, R.id.btnSend);
        RecyclerView list = s.findViewById(R.id.list);
        // Polled with waitFor because the row need not exist right after the click; exactly one
        // row proves the message was kept once.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertNotNull(dialogWith(R.id.btnKhob));
        int[] today = ir.pelnolia.json.Util.getCurrentDateToShamsi();
        // Util's date parts are plain ints joined with "/", so there is no zero padding: {1402, 3,
        // 7} expects a stored value beginning "1402/3/7, ".
        assertTrue(new DBSendMessages(app()).getAll().get(0).getDateTime().startsWith(today[0] + "/" + today[1] + "/" + today[2] + ", "));
        View row = row(list, 0);
        assertEquals("فردا تعطیل است", text(row, R.id.txtText));
        click(row, R.id.imgDelete);
        click(dialog().getWindow().getDecorView(), R.id.btnYes);
        // Once deletion is confirmed with btnYes, the empty table shows up as a null list from
        // getAll rather than an empty one.
        assertNull(new DBSendMessages(app()).getAll());
    }

    @Test
    public void reportCountsWhatHappenedInTheRange() throws Exception {
        // Days skips the barber's off weekdays but starts from today, so index 1 is always a later
        // day; the 9:00 and 9:30 bookings are then never refused as past, whatever the clock says.
        JSONObject day = new JSONObject(post("GetReserves.php", "HeaddressId", "7", "Mobile", CUSTOMER_MOBILE, "Pass", CUSTOMER_PASS,
                "Admin", "0", "BarberId", "1")).getJSONArray("Days").getJSONObject(1);
        String date = day.getString("Date");
        String[] c = {"HeaddressId", "7", "Mobile", CUSTOMER_MOBILE, "Pass", CUSTOMER_PASS, "Admin", "0", "BarberId", "1", "Date", date};
        String[] m = {"HeaddressId", "7", "Mobile", MODIR_MOBILE, "Pass", MODIR_PASS};
        // Booked as the customer; 9:0 is accepted because the server's minutes parses unpadded
        // hours and minutes.
        post("SetReserve.php", concat(c, "Time", "9:0"));
        String second = new JSONObject(post("SetReserve.php", concat(c, "Time", "9:30"))).getString("Time");
        JSONObject mine = new JSONObject(post("GetMyReserves.php", "HeaddressId", "7", "Mobile", CUSTOMER_MOBILE, "Pass", CUSTOMER_PASS, "Admin", "0"))
                .getJSONArray("Reserves").getJSONObject(1);
        // GetMyReserves keeps the order the bookings were made in, so index 1 is the 9:30 one;
        // both sides come through the server's hhmm, as "09:30".
        assertEquals(second, mine.getString("Time"));
        // Admin 1 makes the server accept only the manager's mobile and password; the cancelled
        // booking keeps its date inside the range.
        post("CancelReserved.php", "HeaddressId", "7", "Mobile", MODIR_MOBILE, "Pass", MODIR_PASS, "Admin", "1", "Id", "" + mine.getInt("Id"));
        // Signup, SetLock and SendGcmMessage each record today's date on the server, which is what
        // the report's signup, lock and message counters count.
        post("Signup.php", "HeaddressId", "7", "Mobile", "09120002222", "Pass", "123", "Name", "تازه", "IMEI", "");
        post("SetLock.php", concat(m, "CustomerId", "1", "StateLock", "1"));
        post("SendGcmMessage.php", concat(m, "Title", "سلام", "Text", "خوش آمدید"));

        loginModir();
        ActivityReport r = start(ActivityReport.class, null);
        // The server's date is zero padded, and parseInt reads "03" as 3, so "1402/03/07" sets the
        // pickers to 1402, 3 and 7.
        String[] ymd = date.split("/");
        ((NumberPicker) r.findViewById(R.id.npTaYear)).setValue(Integer.parseInt(ymd[0]));
        ((NumberPicker) r.findViewById(R.id.npTaMay)).setValue(Integer.parseInt(ymd[1]));
        ((NumberPicker) r.findViewById(R.id.npTaDay)).setValue(Integer.parseInt(ymd[2]));
        click(r.getWindow().getDecorView(), R.id.btnSearch);
        waitFor(() -> r.findViewById(R.id.resultView).getVisibility() == View.VISIBLE);
        View v = r.getWindow().getDecorView();
        assertEquals(date, text(v, R.id.txtEndDate));
        assertEquals("2", text(v, R.id.txtReserveCount));
        // The 9:00 booking stays open with no visit state, so it is counted as unknown; the 9:30
        // one is the single cancellation.
        assertEquals("1", text(v, R.id.txtUnknownCount));
        assertEquals("1", text(v, R.id.txtCancelCount));
        assertEquals("1", text(v, R.id.txtSignupCount));
        assertEquals("1", text(v, R.id.txtLockCount));
        assertEquals("1", text(v, R.id.txtSendGcmCount));
        assertEquals(View.GONE, r.findViewById(R.id.searchView).getVisibility());
    }

    /**
     * Builds a new array with b after a and leaves a unchanged, so c and m can be reused for
     * several requests; {"A","1"} plus "Time","9:0" gives {"A","1","Time","9:0"}.
     */
    static String[] concat(String[] a, String... b) {
        String[] out = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    @Test
    public void renewalItemOpensTheRenewalPageWhichAnswersUnpaid() throws Exception {
        loginModir();
        MainActivity main = start(MainActivity.class, null);
        click(main.getWindow().getDecorView(), R.id.rplGharardad);
        String url = next(main).getData().toString();
        assertEquals(Requestor.URL_TAMDID + "?Id=7", url);
        // The page is read with a plain URL stream, outside the app, and must carry the unpaid
        // notice.
        String page = new String(new java.net.URL(url).openStream().readAllBytes(), "UTF-8");
        assertTrue(page.contains("پرداخت انجام نشد"));
    }

    @Test
    public void customerSeesAboutTheShopAlsoOffline() throws Exception {
        // Sets the shop's Tel, About and Address on the server, which GetAboutHeaddress later
        // returns, together with the manager's mobile.
        post("SetAboutHeaddress.php", "HeaddressId", "7", "Mobile", MODIR_MOBILE, "Pass", MODIR_PASS, "Tel", "02155443322",
                "About", "بهترین آرایشگاه", "Address", "میدان انقلاب");
        loginCustomer();
        MainActivity main = start(MainActivity.class, null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rplAboutHeaddress).getVisibility());
        click(main.getWindow().getDecorView(), R.id.rplAboutHeaddress);
        ActivityAboutHeaddress about = start(ActivityAboutHeaddress.class, next(main));
        View v = about.getWindow().getDecorView();
        waitFor(() -> "بهترین آرایشگاه".equals(text(v, R.id.txtTozihat)));
        assertEquals("میدان انقلاب", text(v, R.id.txtAddress));
        click(v, R.id.imgCallTel);
        // The call icon must use the Tel just stored, and the message icon the manager's mobile.
        assertEquals("tel:02155443322", next(about).getData().toString());
        click(v, R.id.imgMessage);
        assertEquals("smsto:" + MODIR_MOBILE, next(about).getData().toString());

        offline();
        // Started again with no intent after offline(), the screen must still show the description
        // loaded during the earlier visit.
        ActivityAboutHeaddress offline = start(ActivityAboutHeaddress.class, null);
        assertEquals("بهترین آرایشگاه", text(offline.getWindow().getDecorView(), R.id.txtTozihat));
    }

    @Test
    public void opinionIsSentAndTheSupportSiteOpens() throws Exception {
        loginCustomer();
        ActivityOpinion o = start(ActivityOpinion.class, null);
        View v = o.getWindow().getDecorView();
        click(v, R.id.btnSend);
        assertEquals(app().getString(R.string.warning_text), ShadowToast.getTextOfLatestToast());
        type(v, R.id.txtDescription, "نوبت دهی عالی است");
        click(v, R.id.btnSend);
        waitFor(() -> dialogWith(R.id.btnKhob) != null);
        java.lang.reflect.Field f = shopserver.ShopServer.class.getDeclaredField("opinions");
        f.setAccessible(true);
        // One element in the list's toString form proves the text was stored exactly once and
        // unchanged.
        assertEquals("[نوبت دهی عالی است]", f.get(server).toString());
        click(v, R.id.btnOpenSite);
        assertEquals(app().getString(R.string.poshtibani), next(o).getData().toString());
    }
}
