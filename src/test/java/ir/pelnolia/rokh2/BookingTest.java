/*
 * Drives the main booking screens end to end against the test server, checking each result both in
 * the views and through direct server calls. The static helpers wait for a barber dialog, choose a
 * barber, read a day row's date and free times, and find a day's row. They are shared by every
 * test here and are public enough for other tests in the package. book() chains them: it draws a
 * row, taps its reserve icon, starts ActivityGetTime from the intent that produced, taps the first
 * time and fills the confirm dialog. Several tests change server state with post() and then
 * re-read the grid, so row positions count from the first shown day.
 */
package ir.pelnolia.rokh2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ir.pelnolia.activity.ActivityCustomer;
import ir.pelnolia.activity.ActivityGetTime;
import ir.pelnolia.activity.ActivityMyReserves;
import ir.pelnolia.alarm.XAlarm;
import ir.pelnolia.database.DBAlarm;
import ir.pelnolia.view.ShowReserveView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

/** Jobs 7-12: the grid, barber choice, booking, my bookings, update, ad. */
public class BookingTest extends AppTest {

    /**
     * Waits until the adapter has rows and row 0 is bound, so callers can look up view holders
     * without getting null for the first rows.
     */
    static RecyclerView grid(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.listReserves);
        waitFor(() -> list.getAdapter().getItemCount() > 0 && list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    /** The free times a day's row offers once it is drawn. */
    static ArrayList<String> freeTimes(RecyclerView grid, int position) {
        // The row must already be bound; position is an adapter index, so 0 is the first shown
        // day.
        ShowReserveView v = grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.showReserve);
        // Bitmap.createBitmap rejects a zero width or height, so an unmeasured view is drawn onto
        // a 1x1 bitmap instead; getFreeTimes is read only after this draw.
        v.draw(new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888)));
        return v.getFreeTimes();
    }

    static String date(RecyclerView grid, int position) {
        return text(grid.findViewHolderForAdapterPosition(position).itemView, R.id.txtDate);
    }

    /** Opens MainActivity and waits for its barber dialog. */
    static MainActivity openMain() {
        // Keeps the dialog showing before the start, so the wait below only passes for a newly
        // shown dialog that holds the barber list.
        android.app.Dialog before = dialog();
        MainActivity main = start(MainActivity.class, null);
        waitFor(() -> dialog() != before && dialog().findViewById(R.id.listBarbers) != null);
        return main;
    }

    /** Chooses the barber at that row of the barber dialog and waits for that barber's days. */
    static void chooseBarber(MainActivity main, int row) {
        RecyclerView barbers = dialog().findViewById(R.id.listBarbers);
        // The barber dialog may bind its rows later than it shows, so the click waits for the
        // wanted row.
        waitFor(() -> barbers.findViewHolderForAdapterPosition(row) != null);
        barbers.findViewHolderForAdapterPosition(row).itemView.performClick();
        // Runs the work the click posted to the main looper before the refresh layout is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.support.v4.widget.SwipeRefreshLayout refresh = main.findViewById(R.id.refreshGetReserves);
        // The barber's days are loaded once the refresh indicator stops.
        waitFor(() -> !refresh.isRefreshing());
    }

    /** Opens ActivityGetTime from a day's row and books its first free time. */
    ActivityGetTime book(MainActivity main, RecyclerView grid, int day, int reminder) {
        // The returned list is unused; the call only draws the row before its icon is clicked, as
        // every other click on a day row in this file does.
        freeTimes(grid, day);
        click(grid.findViewHolderForAdapterPosition(day).itemView, R.id.imgReserve);
        // ActivityGetTime is started from the intent the click made, so its extras are the ones
        // the grid put there.
        ActivityGetTime getTime = start(ActivityGetTime.class, next(main));
        RecyclerView times = getTime.findViewById(R.id.listTimes);
        waitFor(() -> times.findViewHolderForAdapterPosition(0) != null);
        tapRow(times, 0);
        // The reminder is typed as text, so 30 becomes "30"; 0 leaves no reminder minutes.
        type(dialog().getWindow().getDecorView(), R.id.txtReminder, "" + reminder);
        type(dialog().getWindow().getDecorView(), R.id.txtTozihat, "کوتاه");
        click(dialog().getWindow().getDecorView(), R.id.btnSabt);
        return getTime;
    }

    @Test
    public void gridShowsTheChosenBarbersDaysAndReplaysOfflineFromTheDatabase() throws Exception {
        loginCustomer();
        MainActivity main = openMain();
        chooseBarber(main, 0);
        RecyclerView grid = grid(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.llFilter).getVisibility());
        assertEquals("علی", text(main.getWindow().getDecorView(), R.id.txtBarberName));
        ArrayList<String> free = freeTimes(grid, 1);
        // Day 1 must offer both ends of the working hours while 13:00 is missing from its free
        // times.
        assertTrue(free.contains("09:00") && free.contains("20:30") && !free.contains("13:00"));
        String firstDate = date(grid, 0);

        // The manager books 09:00 on day 1 directly on the server; the time is sent unpadded as
        // "9:0" while the grid shows it as "09:00".
        post("SetReserve.php", "HeaddressId", "7", "Mobile", MODIR_MOBILE, "Pass", MODIR_PASS, "Admin", "1", "BarberId", "1",
                "Date", date(grid, 1), "Time", "9:0");
        ((ReservesFragment) main.getSupportFragmentManager().findFragmentById(R.id.container)).onRefresh();
        // After the fragment's refresh, the grid must drop 09:00 for that day.
        waitFor(() -> !freeTimes(grid, 1).contains("09:00"));

        // With the network off, a new MainActivity must still show the same first date, read from
        // the local database, and show the no-connection toast.
        offline();
        MainActivity offline = start(MainActivity.class, null);
        RecyclerView replay = grid(offline);
        assertEquals(firstDate, date(replay, 0));
        assertEquals(app().getString(R.string.internet_connection_not_found), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void barberDialogShowsOnceThenFromTheFilterButtonAndAMovedBarberShowsItsNote() {
        loginCustomer();
        MainActivity main = openMain();
        chooseBarber(main, 2);
        assertEquals("حسن", text(main.getWindow().getDecorView(), R.id.txtBarberName));
        // Choosing the third barber opens a note dialog whose text names that barber and whose
        // details hold an address.
        android.app.Dialog moved = dialogWith(R.id.btnOK);
        assertTrue(text(moved.getWindow().getDecorView(), R.id.txtText).contains("حسن"));
        assertEquals("تهران، خیابان ولیعصر، پلاک ۸", text(moved.getWindow().getDecorView(), R.id.txtTozihat));
        // The barber list dialog must have been shown only once in all this test's shown dialogs,
        // even after a barber was chosen.
        assertEquals(1, org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.listBarbers) != null).count());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fabBarberFilterContainer).getVisibility());
        // After the first choice, the barber list comes back only through the filter button.
        main.findViewById(R.id.fabBarberFilter).performClick();
        assertTrue(dialog().isShowing());
        assertNotNull(dialog().findViewById(R.id.listBarbers));
    }

    @Test
    public void customerBooksATimeAndItsReminderIsScheduled() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        loginCustomer();
        MainActivity main = openMain();
        chooseBarber(main, 0);
        RecyclerView grid = grid(main);
        String day = date(grid, 1);
        android.media.MediaPlayer[] sound = new android.media.MediaPlayer[1];
        // Every created player gets a 60000 ms media length and is kept in sound[0], so the test
        // can check that the booking plays a sound.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> sound[0] = player);
        ActivityGetTime getTime = book(main, grid, 1, 30);
        waitFor(() -> dialog().findViewById(R.id.btnKhob) != null);
        assertTrue(sound[0].isPlaying());
        assertEquals(day, text(dialog().getWindow().getDecorView(), R.id.txtDate));
        assertEquals("09:00", text(dialog().getWindow().getDecorView(), R.id.txtTime));
        // Booking 09:00 with a 30 minute reminder must store one alarm row.
        XAlarm[] alarms = new DBAlarm(app()).getAll();
        assertEquals(1, alarms.length);
        assertEquals("09:00", alarms[0].Time);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The scheduled trigger is the booked time minus the reminder: 30 * 60000 = 1800000 ms
        // before TimeToMillis.
        assertEquals(alarms[0].TimeToMillis - 30 * 60000, alarm.triggerAtTime);
        assertFalse(freeTimes(grid, 1).contains("09:00"));
        // ActivityGetTime's time list must also drop 09:00, so its first entry is another time.
        assertFalse(((ir.pelnolia.adapter.AdapterTime) ((RecyclerView) getTime.findViewById(R.id.listTimes)).getAdapter()).getTime(0).equals("09:00"));
    }

    /**
     * Scans the adapter's rows in order and returns the first whose date equals day; each row must
     * be bound for date() to read it, and no match fails the test with an AssertionError.
     */
    static int row(RecyclerView grid, String day) {
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            if (day.equals(date(grid, i))) {
                return i;
            }
        }
        throw new AssertionError("no row for " + day);
    }

    @Test
    public void aBookedChairIsTakenForTheNextCustomerAndShownFullOnTheLinkedBarber() throws Exception {
        // a day after today on which both linked barbers (Ali and Reza) work
        org.json.JSONArray days = new org.json.JSONObject(post("GetReserves.php", "HeaddressId", "7", "Mobile", CUSTOMER_MOBILE,
                "Pass", CUSTOMER_PASS, "Admin", "0", "BarberId", "1")).getJSONArray("Days");
        // Index 0 is skipped, so the search starts at the first day after the first listed one.
        // The loop has no bound: if no day has a Weekday of 4 or less, getJSONObject throws a
        // JSONException once i passes the array's end.
        String day = null;
        for (int i = 1; day == null; i++) {
            if (days.getJSONObject(i).getInt("Weekday") <= 4) {
                day = days.getJSONObject(i).getString("Date");
            }
        }
        // A successful booking reply contains "ToMillis"; here the manager takes 17:00 on that day
        // for the first barber.
        assertTrue(post("SetReserve.php", "HeaddressId", "7", "Mobile", MODIR_MOBILE, "Pass", MODIR_PASS, "Admin", "1",
                "BarberId", "1", "Date", day, "Time", "17:0").contains("ToMillis"));
        loginCustomer();
        MainActivity main = openMain();
        chooseBarber(main, 0);
        RecyclerView grid = grid(main);
        // The booked half hour is gone while the next one stays free.
        assertFalse(freeTimes(grid, row(grid, day)).contains("17:00"));
        assertTrue(freeTimes(grid, row(grid, day)).contains("17:30"));

        // A second MainActivity is opened and the second barber is chosen; the same 17:00 must be
        // missing there too while 17:30 stays free.
        MainActivity linked = openMain();
        chooseBarber(linked, 1);
        assertEquals("رضا", text(linked.getWindow().getDecorView(), R.id.txtBarberName));
        RecyclerView grid2 = grid(linked);
        assertFalse(freeTimes(grid2, row(grid2, day)).contains("17:00"));
        assertTrue(freeTimes(grid2, row(grid2, day)).contains("17:30"));
    }

    @Test
    public void refusalsShowAndAPaymentOpensThePaymentPage() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Changes the customer's password on the server to one holding '&', and the next line
        // stores a matching login locally without going through the login screen.
        post("SetAccount.php", "HeaddressId", "7", "Mobile", CUSTOMER_MOBILE, "Pass", CUSTOMER_PASS, "Admin", "0",
                "NewName", "مشتری نمونه", "NewMobile", CUSTOMER_MOBILE, "NewPass", "12&34");
        new ir.pelnolia.database.DBConfig(app()).insertLogin(new ir.pelnolia.objects.Login(SHOP, "آرایشگاه رخ", 0, "مشتری نمونه", CUSTOMER_MOBILE, "12&34", 7));
        MainActivity main = openMain();
        chooseBarber(main, 2);
        RecyclerView grid = grid(main);
        assertEquals("حسن", text(main.getWindow().getDecorView(), R.id.txtBarberName));
        // The third barber asks for a payment, so booking opens a dialog whose body holds the
        // amount 50000.
        ActivityGetTime getTime = book(main, grid, 1, 0);
        waitFor(() -> dialog().findViewById(R.id.txtBody) != null);
        assertTrue(text(dialog().getWindow().getDecorView(), R.id.txtBody).contains("50000"));
        click(dialog().getWindow().getDecorView(), R.id.btnYes);
        // The password is URL-encoded in the payment link: "12&34" becomes "12%2634", so the '&'
        // does not split the query.
        assertEquals(ir.pelnolia.json.Requestor.URL_DEPOSIT + "?HeaddressId=7&Mobile=" + CUSTOMER_MOBILE + "&Pass=12%2634&Mablagh=50000",
                next(getTime).getData().toString());

        // The manager locks customer 1 on the server; a new MainActivity then refuses a tap on a
        // day row with a toast.
        post("SetLock.php", "HeaddressId", "7", "Mobile", MODIR_MOBILE, "Pass", MODIR_PASS, "CustomerId", "1", "StateLock", "1");
        MainActivity locked = start(MainActivity.class, null);
        RecyclerView lockedGrid = grid(locked);
        freeTimes(lockedGrid, 1);
        click(lockedGrid.findViewHolderForAdapterPosition(1).itemView, R.id.cvReserveItem);
        waitForToast("حساب شما قفل شده است و نمی توانید نوبت بگیرید");
    }

    @Test
    public void managerTappingADayOpensItsCustomersAndTheReserveIconStillBooks() {
        loginModir();
        MainActivity main = openMain();
        chooseBarber(main, 0);
        RecyclerView grid = grid(main);
        String day = date(grid, 1);
        freeTimes(grid, 1);
        // For a manager, tapping the day card opens ActivityCustomer with that day's date and
        // barber 1, while the reserve icon still opens ActivityGetTime.
        click(grid.findViewHolderForAdapterPosition(1).itemView, R.id.cvReserveItem);
        Intent customers = next(main);
        assertEquals(ActivityCustomer.class.getName(), customers.getComponent().getClassName());
        assertEquals(day, customers.getStringExtra("date"));
        assertEquals(1, customers.getIntExtra("barber_id", 0));
        click(grid.findViewHolderForAdapterPosition(1).itemView, R.id.imgReserve);
        assertEquals(ActivityGetTime.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "land")
    public void myBookingsListsAndCancelsOneWithItsReminder() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        loginCustomer();
        MainActivity main = openMain();
        chooseBarber(main, 0);
        RecyclerView grid = grid(main);
        book(main, grid, 1, 10);
        waitFor(() -> dialog().findViewById(R.id.btnKhob) != null);
        assertNotNull(new DBAlarm(app()).getAll());
        // A second booking at 10:00 on the same day is made on the server, so the list below must
        // show two rows.
        post("SetReserve.php", "HeaddressId", "7", "Mobile", CUSTOMER_MOBILE, "Pass", CUSTOMER_PASS, "Admin", "0", "BarberId", "1",
                "Date", date(grid, 1), "Time", "10:00");

        ActivityMyReserves mine = start(ActivityMyReserves.class, null);
        RecyclerView list = mine.findViewById(R.id.list);
        // Rows are in time order, so row 0 is the 09:00 booking made through the screen.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("09:00", text(row, R.id.txtTime));
        click(row, R.id.imgCancel);
        dialog().findViewById(R.id.btnYes).performClick();
        // Cancelling is confirmed, then the screen is rotated before the toast and the list are
        // checked.
        rotate(mine, PORTRAIT);
        waitForToast(app().getString(R.string.cancel_shod));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("10:00", text(row(list, 0), R.id.txtTime));
        // After the cancel the alarm table is empty, so getAll returns null, and 09:00 is free
        // again in the grid.
        assertNull(new DBAlarm(app()).getAll());
        assertTrue(freeTimes(grid, 1).contains("09:00"));
    }

    @Test
    public void updateDialogAndDrawerItemDownloadTheNewVersion() {
        // With update.version set to 1020 the server offers an update, so MainActivity shows a
        // dialog with a download button.
        server.setProperty("update.version", "1020");
        loginCustomer();
        MainActivity main = start(MainActivity.class, null);
        android.app.Dialog[] update = new android.app.Dialog[1];
        waitFor(() -> (update[0] = dialogWith(R.id.btnDownload)) != null);
        click(update[0].getWindow().getDecorView(), R.id.btnDownload);
        android.app.DownloadManager dm = (android.app.DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        // Each download press must queue one DownloadManager request; the drawer's update item
        // then adds a second one.
        assertEquals(1, shadowOf(dm).getRequestCount());

        click(main.getWindow().getDecorView(), R.id.rplUpdate);
        waitFor(() -> shadowOf(dm).getRequestCount() == 2);
        // With the version lowered to 1016, the drawer's update item shows the no-update toast
        // instead of downloading.
        server.setProperty("update.version", "1016");
        click(main.getWindow().getDecorView(), R.id.rplUpdate);
        waitForToast(app().getString(R.string.dont_need_update));
    }

    @Test
    public void adGalleryButtonAndDeposit() {
        loginCustomer();
        MainActivity main = openMain();
        chooseBarber(main, 0);
        grid(main);
        android.webkit.WebView ad = main.findViewById(R.id.imgAds);
        // The ad panel loads Ads.html from the server address given by the rokh2.server system
        // property.
        assertEquals(System.getProperty("rokh2.server") + "Ads.html", shadowOf(ad).getLastLoadedUrl());
        long t = android.os.SystemClock.uptimeMillis();
        // A down and up touch at (5, 5) with the same time acts as a tap, which must start an
        // intent for the ad's link.
        ad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        ad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals("https://shop.example/offer", next(main).getData().toString());

        assertEquals(View.VISIBLE, main.findViewById(R.id.fabGalleryContainer).getVisibility());
        main.findViewById(R.id.fabGallery).performClick();
        assertEquals(ir.pelnolia.activity.ActivityGalleryFolders.class.getName(), next(main).getComponent().getClassName());

        android.support.v4.widget.DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        drawer.openDrawer(android.support.v4.view.GravityCompat.START, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The drawer must be open and idle before its deposit line is read; the customer's balance
        // is formatted as "0".
        assertEquals(app().getString(R.string.deposit, "0"), text(main.getWindow().getDecorView(), R.id.txtDeposit));
        click(main.getWindow().getDecorView(), R.id.rplDeposit);
        assertTrue(next(main).getData().toString().startsWith(ir.pelnolia.json.Requestor.URL_DEPOSIT + "?HeaddressId=7&Mobile=" + CUSTOMER_MOBILE));
    }
}
