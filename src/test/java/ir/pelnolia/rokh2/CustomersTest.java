/*
 * Runs the manager's customer screens against the test server: one day's booked customers and the
 * customer search. customerBooks() books the customer through the server on the second listed day,
 * and the day tests open ActivityCustomer for that date with openDay(). Each check taps a row's
 * icon, often rotates the screen, then waits for the row to change and, where needed, confirms the
 * change with a direct server call. drawable() reads which resource an icon was made from, so the
 * state icons can be compared by id.
 */
package ir.pelnolia.rokh2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import ir.pelnolia.activity.ActivityCustomer;
import ir.pelnolia.activity.ActivitySearchCustomer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 16-17: a day's customers and customer search, as the shop's manager. */
public class CustomersTest extends AppTest {

    /** The customer books the first free morning time of the second shown day of barber Ali. */
    String[] customerBooks() throws Exception {
        // Day index 1 is used, so the booking is never on the first listed day; a reply containing
        // "ToMillis" marks success.
        JSONObject day = new JSONObject(post("GetReserves.php", "HeaddressId", "7", "Mobile", CUSTOMER_MOBILE, "Pass", CUSTOMER_PASS,
                "Admin", "0", "BarberId", "1")).getJSONArray("Days").getJSONObject(1);
        assertTrue(post("SetReserve.php", "HeaddressId", "7", "Mobile", CUSTOMER_MOBILE, "Pass", CUSTOMER_PASS, "Admin", "0",
                "BarberId", "1", "Date", day.getString("Date"), "Time", "9:30", "Tozihat", "اصلاح").contains("ToMillis"));
        // Returns the date and the weekday number as text; the weekday is not used by openDay,
        // which always passes the same weekday name.
        return new String[]{day.getString("Date"), "" + day.getInt("Weekday")};
    }

    static int drawable(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    ActivityCustomer openDay(String date) {
        Intent i = new Intent(app(), ActivityCustomer.class).putExtra("barber_id", 1).putExtra("date", date).putExtra("weekday", "شنبه");
        return start(ActivityCustomer.class, i);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "land")
    public void aDaysCustomersAreMarkedLockedCalledAndCancelled() throws Exception {
        String date = customerBooks()[0];
        // A second customer signs up and books 10:30 on the same day, so the list has two rows
        // ordered by time and row 0 is the 09:30 booking.
        post("Signup.php", "HeaddressId", "7", "Mobile", "09127778888", "Pass", "777", "Name", "امیر", "IMEI", "");
        post("SetReserve.php", "HeaddressId", "7", "Mobile", "09127778888", "Pass", "777", "Admin", "0", "BarberId", "1", "Date", date, "Time", "10:30");
        loginModir();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityCustomer day = openDay(date);
        RecyclerView list = day.findViewById(R.id.listCustomers);
        View row = row(list, 0);
        assertEquals("مشتری نمونه", text(row, R.id.txtName));
        assertEquals("09:30", text(row, R.id.txtTime));
        assertEquals("اصلاح", text(row, R.id.txtTozihat));
        // Opening the day shows the help dialog with its "do not show" box.
        assertNotNull(dialogWith(R.id.chkNotShow));
        assertEquals(R.drawable.ic_checkbox_blank_circle, drawable(row, R.id.imgStateVisite));

        row.findViewById(R.id.imgVisite).performClick();
        rotate(day, PORTRAIT);
        // Marking a visit changes the state icon and raises the visit count to 1.
        waitFor(() -> drawable(row(list, 0), R.id.imgStateVisite) == R.drawable.ic_checkbox_marked_circle);
        assertEquals("1", text(row(list, 0), R.id.txtTedadeMorajea));
        rotate(day, LANDSCAPE);
        // Marking a miss afterwards moves that count: visits go back to 0 and misses become 1.
        click(row(list, 0), R.id.imgNotVisit);
        waitFor(() -> drawable(row(list, 0), R.id.imgStateVisite) == R.drawable.ic_close_circle);
        assertEquals("0", text(row(list, 0), R.id.txtTedadeMorajea));
        assertEquals("1", text(row(list, 0), R.id.txtTedadeAdamMorajea));

        assertEquals(R.drawable.ic_lock_open, drawable(row(list, 0), R.id.imgLock));
        click(row(list, 0), R.id.imgLock);
        waitFor(() -> drawable(row(list, 0), R.id.imgLock) == R.drawable.ic_lock);
        // Once locked, a new booking by that customer is refused; the reply contains the expected
        // text.
        assertTrue(post("SetReserve.php", "HeaddressId", "7", "Mobile", CUSTOMER_MOBILE, "Pass", CUSTOMER_PASS, "Admin", "0",
                "BarberId", "1", "Date", date, "Time", "10:00").contains("قفل"));

        click(row(list, 0), R.id.imgCall);
        assertEquals("tel:" + CUSTOMER_MOBILE, next(day).getData().toString());
        click(row(list, 0), R.id.imgMessage);
        assertEquals("smsto:" + CUSTOMER_MOBILE, next(day).getData().toString());
        // A long press on the cancel icon shows its label as a toast instead of cancelling.
        row(list, 0).findViewById(R.id.imgCancel).performLongClick();
        assertEquals("لغو نوبت", ShadowToast.getTextOfLatestToast());

        click(row(list, 0), R.id.imgCancel);
        dialog().findViewById(R.id.btnYes).performClick();
        rotate(day, PORTRAIT);
        waitForToast(app().getString(R.string.cancel_shod_2));
        // Cancelling the first booking leaves only the second customer, and the server's list for
        // that day no longer holds the first customer's name.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("امیر", text(row(list, 0), R.id.txtName));
        assertFalse(post("GetCustomers.php", "HeaddressId", "7", "Mobile", MODIR_MOBILE, "Pass", MODIR_PASS, "BarberId", "1", "Date", date)
                .contains("مشتری نمونه"));
    }

    @Test
    public void helpShowsUntilToldNotToAndTheDayIsReplayedOffline() throws Exception {
        String date = customerBooks()[0];
        loginModir();
        ActivityCustomer day = openDay(date);
        row(day.findViewById(R.id.listCustomers), 0);
        android.app.Dialog help = dialogWith(R.id.chkNotShow);
        ((android.widget.CheckBox) help.findViewById(R.id.chkNotShow)).setChecked(true);
        click(help.getWindow().getDecorView(), R.id.btnKhob);

        offline();
        // The dialog count is taken before reopening offline; an unchanged count proves no help
        // dialog came back, while the list is replayed from the local database.
        int dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs().size();
        ActivityCustomer offline = openDay(date);
        assertEquals("مشتری نمونه", text(row(offline.findViewById(R.id.listCustomers), 0), R.id.txtName));
        assertEquals(dialogs, org.robolectric.shadows.ShadowDialog.getShownDialogs().size());
    }

    /**
     * Starts a new search screen, types the query and presses search; the results arrive later, so
     * callers wait on a toast or a row.
     */
    ActivitySearchCustomer search(String query) {
        ActivitySearchCustomer s = start(ActivitySearchCustomer.class, null);
        type(s.getWindow().getDecorView(), R.id.txtSearch, query);
        click(s.getWindow().getDecorView(), R.id.btnSearch);
        return s;
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "land")
    public void searchSortsEditsLocksAndRemovesCustomers() throws Exception {
        customerBooks();
        post("Signup.php", "HeaddressId", "7", "Mobile", "09127778888", "Pass", "777", "Name", "امیر", "IMEI", "");
        loginModir();
        // Both test customers have mobiles starting with "0912", so the toast reports 2 matches.
        ActivitySearchCustomer s = search("0912");
        waitForToast("2 " + app().getString(R.string.mored_yaft_shod));
        RecyclerView list = s.findViewById(R.id.listCustomers);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("مشتری نمونه", text(row(list, 0), R.id.txtName));
        assertEquals("1", text(row(list, 0), R.id.txtTedadeReserve));

        s.findViewById(R.id.fab).performClick();
        // Sorting by name puts the second customer first; sorting by reserve count puts the first
        // back on top, since only that customer has a booking.
        click(dialog().getWindow().getDecorView(), R.id.llName);
        assertEquals("امیر", text(row(list, 0), R.id.txtName));
        s.findViewById(R.id.fab).performClick();
        click(dialog().getWindow().getDecorView(), R.id.llReserveCount);
        assertEquals("مشتری نمونه", text(row(list, 0), R.id.txtName));

        click(row(list, 0), R.id.imgEdit);
        View edit = dialog().getWindow().getDecorView();
        // A maximum reserve count of 0 is rejected with an error on the field; 5 and 30 are then
        // saved and shown in the row.
        type(edit, R.id.txtMaxReserveCount, "0");
        click(edit, R.id.btnSabt);
        assertNotNull(((android.widget.EditText) edit.findViewById(R.id.txtMaxReserveCount)).getError());
        type(edit, R.id.txtMaxReserveCount, "5");
        type(edit, R.id.txtMaxReserveDays, "30");
        edit.findViewById(R.id.btnSabt).performClick();
        rotate(s, PORTRAIT);
        waitFor(() -> "5".equals(text(row(list, 0), R.id.txtMaxReserveCount)));
        assertEquals("30", text(row(list, 0), R.id.txtMaxReserveDays));
        rotate(s, LANDSCAPE);

        row(list, 0).findViewById(R.id.imgLock).performClick();
        rotate(s, PORTRAIT);
        waitFor(() -> drawable(row(list, 0), R.id.imgLock) == R.drawable.ic_lock);
        rotate(s, LANDSCAPE);

        // Removing the first customer leaves one row, and that customer can no longer log in:
        // CheckLogin's reply holds "Warning".
        click(row(list, 0), R.id.imgDelete);
        dialog().findViewById(R.id.btnRemove).performClick();
        rotate(s, PORTRAIT);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("امیر", text(row(list, 0), R.id.txtName));
        assertTrue(post("CheckLogin.php", "HeaddressId", "7", "Mobile", CUSTOMER_MOBILE, "Pass", CUSTOMER_PASS, "Admin", "0").contains("Warning"));
    }

    @Test
    public void openedWithAMobileItSearchesByItselfAndAnEmptyResultSaysSo() {
        loginModir();
        // A search_mobile extra makes the screen search at once, so row 0 appears without typing.
        ActivitySearchCustomer s = start(ActivitySearchCustomer.class,
                new Intent(app(), ActivitySearchCustomer.class).putExtra("search_mobile", CUSTOMER_MOBILE));
        RecyclerView list = s.findViewById(R.id.listCustomers);
        assertEquals(CUSTOMER_MOBILE, text(row(list, 0), R.id.txtMobile));
        // A query that matches no one shows the nothing-found toast.
        search("هیچکس");
        waitForToast(app().getString(R.string.not_found_enything));
    }
}
