/*
 * Walks the manager and customer settings screens, the barbers list and the closed-times screen
 * through their dialogs. Each step types or picks values, clicks btnSabt, and either reads the
 * latest toast for a refusal or waits for the success toast after the save. Saved values are then
 * checked locally in DBConfig or DBSettings and on the test server through post. Two tests run in
 * landscape and rotate to portrait after a deletion. One runs on a phone-sized screen and checks
 * that rows and dialogs keep their views within the screen width.
 */
package ir.pelnolia.rokh2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;

import ir.pelnolia.activity.ActivityBarbers;
import ir.pelnolia.activity.ActivityExeption;
import ir.pelnolia.activity.ActivityGetTime;
import ir.pelnolia.activity.ActivitySettings;
import ir.pelnolia.database.DBConfig;
import ir.pelnolia.database.DBSettings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Jobs 18-20: settings, barbers and closed times; a customer's settings. */
public class SettingsTest extends AppTest {

    static String toast() {
        // Gives only the latest toast, so a test resets ShadowToast first when an earlier toast
        // could still match.
        return ShadowToast.getTextOfLatestToast();
    }

    ActivitySettings openSettings() {
        // Only a manager's settings screen waits for its list to show; for a customer it is
        // returned at once.
        ActivitySettings s = start(ActivitySettings.class, null);
        if (new DBConfig(app()).getLogin().getIsModir() == 1) {
            waitFor(() -> s.findViewById(R.id.list).getVisibility() == View.VISIBLE);
        }
        return s;
    }

    @Test
    public void managerSetsSignupDefaultsAndAboutText() throws Exception {
        loginModir();
        ActivitySettings s = openSettings();
        // Opening the settings leaves the shop's content, including the manager's name, stored in
        // DBSettings.
        assertEquals("مدیر رخ", new DBSettings(app()).getContent().getName());
        // rlMaxShowDays is hidden for the manager; customers set their shown days elsewhere in
        // this screen.
        assertEquals(View.GONE, s.findViewById(R.id.rlMaxShowDays).getVisibility());

        click(s.getWindow().getDecorView(), R.id.cvDefaultSignup);
        View d = dialog().getWindow().getDecorView();
        // A reserve count of 0 is refused with warning_default_signup.
        type(d, R.id.txtReserveCount, "0");
        click(d, R.id.btnSabt);
        assertEquals(app().getString(R.string.warning_default_signup), toast());
        type(d, R.id.txtReserveCount, "4");
        type(d, R.id.txtMaxReserveDays, "20");
        type(d, R.id.txtMaxShowDays, "5");
        click(d, R.id.btnSabt);
        waitForToast(app().getString(R.string.set_succsessfully));
        assertEquals(4, new DBSettings(app()).getContent().getDefReserveCount());
        // A fresh signup returns the defaults just saved, including MaxShowDays 5.
        JSONObject signed = new JSONObject(post("Signup.php", "HeaddressId", "7", "Mobile", "09120001111", "Pass", "123", "Name", "نو", "IMEI", ""));
        assertEquals(5, signed.getInt("MaxShowDays"));

        ShadowToast.reset();
        click(s.getWindow().getDecorView(), R.id.cvAboutHeaddress);
        View about = dialog().getWindow().getDecorView();
        // A two-digit phone number is refused with warning_tel.
        type(about, R.id.txtTel, "12");
        click(about, R.id.btnSabt);
        assertEquals(app().getString(R.string.warning_tel), toast());
        type(about, R.id.txtTel, "02188776655");
        type(about, R.id.txtAboutHeaddress, "باز از ۹ صبح");
        click(about, R.id.btnSabt);
        waitForToast(app().getString(R.string.set_succsessfully));
        // The about text is read back as a customer, so the manager's save reached the server.
        assertTrue(post("GetAboutHeaddress.php", "HeaddressId", "7", "Mobile", CUSTOMER_MOBILE, "Pass", CUSTOMER_PASS).contains("باز از ۹ صبح"));
    }

    @Test
    public void accountChangeAsksThePasswordFirstAndTheNewLoginWorks() throws Exception {
        loginModir();
        ActivitySettings s = openSettings();
        click(s.getWindow().getDecorView(), R.id.cvAccount);
        // A wrong password is refused before the account form opens; the right one opens that form
        // in a new dialog.
        type(dialog().getWindow().getDecorView(), R.id.txtPass, "nope");
        click(dialog().getWindow().getDecorView(), R.id.btnOK);
        assertEquals(app().getString(R.string.warning_pass_incorrect), toast());
        type(dialog().getWindow().getDecorView(), R.id.txtPass, MODIR_PASS);
        click(dialog().getWindow().getDecorView(), R.id.btnOK);
        View account = dialog().getWindow().getDecorView();
        // A short mobile is refused, then mismatched passwords, before the valid save.
        type(account, R.id.txtMobile, "0912");
        click(account, R.id.btnSabt);
        assertEquals(app().getString(R.string.warning_mobile), toast());
        type(account, R.id.txtMobile, "09129990000");
        type(account, R.id.txtPass, "newpass");
        type(account, R.id.txtPass2, "newpas");
        click(account, R.id.btnSabt);
        assertEquals(app().getString(R.string.warning_repeat_pass), toast());
        type(account, R.id.txtPass2, "newpass");
        click(account, R.id.btnSabt);
        waitForToast(app().getString(R.string.set_succsessfully));
        assertEquals("09129990000", new DBConfig(app()).getLogin().getMobile());
        // The new mobile and password log in on the server as admin, and the answer carries a Pass
        // key.
        assertTrue(post("CheckLogin.php", "HeaddressId", "7", "Mobile", "09129990000", "Pass", "newpass", "Admin", "1").contains("\"Pass\""));
    }

    @Test
    public void customerSetsDaysShownAndAccount() throws Exception {
        loginCustomer();
        ActivitySettings s = openSettings();
        // A customer's settings have no barbers entry.
        assertEquals(View.GONE, s.findViewById(R.id.rlBarbers).getVisibility());
        click(s.getWindow().getDecorView(), R.id.cvMaxShowDays);
        // Zero days is refused; 2 is then saved to the stored login, and the server answers barber
        // 3's grid with exactly 2 days.
        type(dialog().getWindow().getDecorView(), R.id.txtMaxShowDays, "0");
        click(dialog().getWindow().getDecorView(), R.id.btnSabt);
        assertEquals(app().getString(R.string.warning_max_show_days), toast());
        type(dialog().getWindow().getDecorView(), R.id.txtMaxShowDays, "2");
        click(dialog().getWindow().getDecorView(), R.id.btnSabt);
        waitForToast(app().getString(R.string.set_succsessfully));
        assertEquals(2, new DBConfig(app()).getLogin().getMaxShowDays());
        JSONArray days = new JSONObject(post("GetReserves.php", "HeaddressId", "7", "Mobile", CUSTOMER_MOBILE, "Pass", CUSTOMER_PASS,
                "Admin", "0", "BarberId", "3")).getJSONArray("Days");
        assertEquals(2, days.length());

        ShadowToast.reset();
        click(s.getWindow().getDecorView(), R.id.cvAccount);
        type(dialog().getWindow().getDecorView(), R.id.txtPass, CUSTOMER_PASS);
        click(dialog().getWindow().getDecorView(), R.id.btnOK);
        View account = dialog().getWindow().getDecorView();
        // Only the name is typed before saving, and the stored login takes it.
        type(account, R.id.txtName, "مشتری تازه");
        click(account, R.id.btnSabt);
        waitForToast(app().getString(R.string.set_succsessfully));
        assertEquals("مشتری تازه", new DBConfig(app()).getLogin().getName());
    }

    /**
     * Logs in as manager, opens settings and follows the intent the barbers card starts.
     */
    ActivityBarbers openBarbers() {
        loginModir();
        ActivitySettings s = openSettings();
        click(s.getWindow().getDecorView(), R.id.cvBarbers);
        return start(ActivityBarbers.class, next(s));
    }

    /**
     * NumberPicker.setValue does not notify the picker's listener, so only the values read when
     * the dialog saves count.
     */
    static void pick(View d, int id, int value) {
        ((NumberPicker) d.findViewById(id)).setValue(value);
    }

    /**
     * A click toggles a checkbox, so calling this twice on one box undoes it.
     */
    static void check(View d, int id) {
        d.findViewById(id).performClick();
    }

    /**
     * Three barbers exist at first. The form refuses, in order, an empty name, a morning start
     * after its end, an afternoon start before the morning end, period 0, zero shown days and a
     * pay amount of 500, and then saves a fourth barber.
     */
    @Test
    public void barberFormRefusesBadValuesThenAddsAndTheGridShowsTheBarber() throws Exception {
        ActivityBarbers b = openBarbers();
        RecyclerView list = b.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getItemCount());
        b.findViewById(R.id.fab).performClick();
        View d = dialog().getWindow().getDecorView();
        click(d, R.id.btnSabt);
        assertEquals(app().getString(R.string.warning_name), toast());
        type(d, R.id.txtName, "مهدی");
        check(d, R.id.chkAm);
        pick(d, R.id.npAzSaatHourAm, 10);
        pick(d, R.id.npTaSaatHourAm, 9);
        click(d, R.id.btnSabt);
        assertEquals(app().getString(R.string.warning_saat), toast());
        pick(d, R.id.npTaSaatHourAm, 13);
        check(d, R.id.chkPm);
        pick(d, R.id.npAzSaatHourPm, 12);
        pick(d, R.id.npTaSaatHourPm, 18);
        click(d, R.id.btnSabt);
        assertEquals(app().getString(R.string.warning_pm_bozogtar_az_am), toast());
        pick(d, R.id.npAzSaatHourPm, 16);
        type(d, R.id.txtPriod, "0");
        click(d, R.id.btnSabt);
        assertEquals(app().getString(R.string.warning_priod), toast());
        type(d, R.id.txtPriod, "45");
        type(d, R.id.txtMaxShowDays, "0");
        click(d, R.id.btnSabt);
        assertEquals(app().getString(R.string.warning_max_show_days), toast());
        type(d, R.id.txtMaxShowDays, "5");
        check(d, R.id.chkActivePay);
        type(d, R.id.txtMablagh, "500");
        click(d, R.id.btnSabt);
        assertEquals(app().getString(R.string.warning_mablagh), toast());
        // The second click turns pay off again, so the 500 amount no longer blocks the save.
        check(d, R.id.chkActivePay);
        // Each weekday box is clicked once before saving.
        for (int day : new int[]{R.id.chkSa, R.id.chkSu, R.id.chkMo, R.id.chkTu, R.id.chkWe, R.id.chkTh, R.id.chkFr}) {
            check(d, day);
        }
        ((android.widget.Spinner) d.findViewById(R.id.cboLink)).setSelection(1);
        click(d, R.id.btnSabt);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(4, new DBSettings(app()).getContent().getBarbers().size());
        // The new barber is the fourth in the server's list, index 3.
        JSONObject added = new JSONObject(post("GetSettings.php", "HeaddressId", "7", "Mobile", MODIR_MOBILE, "Pass", MODIR_PASS))
                .getJSONArray("Barbers").getJSONObject(3);
        assertEquals("مهدی", added.getString("Name"));
        assertEquals("10:00", added.getString("StartTimeAm"));
        assertEquals("16:00", added.getString("StartTimePm"));
        assertEquals(45, added.getInt("Priod"));
        assertEquals(1, added.getInt("Link"));
        // A customer's grid filtered by the new barber shows its name and 5 days, its shown-days
        // value.
        JSONObject reserves = new JSONObject(post("GetReserves.php", "HeaddressId", "7", "Mobile", CUSTOMER_MOBILE, "Pass", CUSTOMER_PASS,
                "Admin", "0", "BarberId", "" + added.getInt("Id")));
        assertEquals("مهدی", reserves.getJSONObject("FilterBarber").getString("Name"));
        assertEquals(5, reserves.getJSONArray("Days").length());
    }

    /**
     * In landscape, barber 1 is edited from its stored values and removed, then the screen rotates
     * to portrait before the list is checked.
     */
    @Test
    @Config(qualifiers = "land")
    public void barberIsEditedFromItsStoredValuesAndRemoved() {
        ActivityBarbers b = openBarbers();
        RecyclerView list = b.findViewById(R.id.list);
        View row = row(list, 0);
        // A row shows its morning hours as start - end.
        assertEquals("09:00 - 13:00", text(row, R.id.txtTimeAm));
        click(row, R.id.imgEdit);
        View d = dialog().getWindow().getDecorView();
        assertEquals("علی", text(d, R.id.txtName));
        // The edit dialog is filled from the stored barber: name, pickers and weekday boxes.
        assertEquals(9, ((NumberPicker) d.findViewById(R.id.npAzSaatHourAm)).getValue());
        assertTrue(((CheckBox) d.findViewById(R.id.chkTh)).isChecked());
        type(d, R.id.txtName, "علی رضایی");
        pick(d, R.id.npTaSaatHourAm, 12);
        click(d, R.id.btnSabt);
        waitFor(() -> "علی رضایی".equals(text(row(list, 0), R.id.txtName)));
        assertEquals("09:00 - 12:00", text(row(list, 0), R.id.txtTimeAm));

        click(row(list, 0), R.id.imgDelete);
        dialog().findViewById(R.id.btnYes).performClick();
        rotate(b, PORTRAIT);
        // Removing one of three barbers leaves two, and the barber that was second is now first.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("رضا", text(row(list, 0), R.id.txtName));
        assertEquals(2, new DBSettings(app()).getContent().getBarbers().size());
    }

    @Test
    @Config(qualifiers = "land")
    public void closedTimesAreAddedShownClosedInTheGridRemovedAndReplayedOffline() throws Exception {
        // Takes day row 1 of barber 1's grid and splits its date into year, month and day for the
        // pickers below.
        JSONObject day = new JSONObject(post("GetReserves.php", "HeaddressId", "7", "Mobile", CUSTOMER_MOBILE, "Pass", CUSTOMER_PASS,
                "Admin", "0", "BarberId", "1")).getJSONArray("Days").getJSONObject(1);
        String[] ymd = day.getString("Date").split("/");
        ActivityBarbers b = openBarbers();
        click(row(b.findViewById(R.id.list), 0), R.id.imgExeption);
        Intent open = next(b);
        // The closed-times screen is opened for the barber whose row was clicked.
        assertEquals(1, open.getIntExtra("barber_id", 0));
        ActivityExeption e = start(ActivityExeption.class, open);
        RecyclerView list = e.findViewById(R.id.list);
        // Waits for either outcome of loading, then expects no closed times yet.
        waitFor(() -> e.findViewById(R.id.errorView).getVisibility() == View.VISIBLE || list.getAdapter().getItemCount() > 0);
        assertEquals(0, list.getAdapter().getItemCount());

        e.findViewById(R.id.fab).performClick();
        View d = dialog().getWindow().getDecorView();
        // An empty txtModdat is refused with warning_moddat.
        click(d, R.id.btnSabt);
        assertEquals(app().getString(R.string.warning_moddat), toast());
        type(d, R.id.txtModdat, "2");
        pick(d, R.id.npYear, Integer.parseInt(ymd[0]));
        pick(d, R.id.npMay, Integer.parseInt(ymd[1]));
        pick(d, R.id.npDay, Integer.parseInt(ymd[2]));
        // A start hour of 10 with an end hour of 9 is refused with warning_saat.
        pick(d, R.id.npAzSaatHour, 10);
        pick(d, R.id.npTaSaatHour, 9);
        click(d, R.id.btnSabt);
        assertEquals(app().getString(R.string.warning_saat), toast());
        pick(d, R.id.npTaSaatHour, 11);
        click(d, R.id.btnSabt);
        // With 2 in txtModdat the save yields two rows, the first on the chosen date.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        View row = row(list, 0);
        assertEquals(day.getString("Date"), text(row, R.id.txtDate));
        String grid = post("GetReserves.php", "HeaddressId", "7", "Mobile", CUSTOMER_MOBILE, "Pass", CUSTOMER_PASS, "Admin", "0", "BarberId", "1");
        JSONArray times = new JSONObject(grid).getJSONArray("Days").getJSONObject(1).getJSONArray("Times");
        // That grid day now holds two times, 10:00 and a second one marked IsClose.
        assertEquals(2, times.length());
        assertEquals("10:00", times.getJSONObject(0).getString("Value"));
        assertTrue(times.getJSONObject(1).getBoolean("IsClose"));

        // Offline, a new screen still lists both rows without the server; connectivity is then
        // restored with a connected wifi NetworkInfo.
        offline();
        ActivityExeption offline = start(ActivityExeption.class, open);
        assertEquals(2, ((RecyclerView) offline.findViewById(R.id.list)).getAdapter().getItemCount());
        shadowOf((android.net.ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));

        // row belongs to the earlier online screen e; removing it and confirming deletes the
        // closed times of the chosen date.
        click(row, R.id.imgRemove);
        dialog().findViewById(R.id.btnYes).performClick();
        rotate(e, PORTRAIT);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertNotEquals(day.getString("Date"), text(row(list, 0), R.id.txtDate));
        grid = post("GetReserves.php", "HeaddressId", "7", "Mobile", CUSTOMER_MOBILE, "Pass", CUSTOMER_PASS, "Admin", "0", "BarberId", "1");
        // No time on that grid day is marked closed any more.
        assertFalse(new JSONObject(grid).getJSONArray("Days").getJSONObject(1).toString().contains("\"IsClose\":true"));
    }

    /** Each view has a width and lies inside the screen. */
    void assertOnScreen(View... views) {
        // Screen width in pixels; each view must start at 0 or more and end at or before it.
        int screen = app().getResources().getDisplayMetrics().widthPixels;
        for (View v : views) {
            int[] at = new int[2];
            v.getLocationOnScreen(at);
            // The failure message names the view's resource entry, its x position and its width.
            assertTrue(app().getResources().getResourceEntryName(v.getId()) + " at " + at[0] + " width " + v.getWidth(),
                    v.getWidth() > 0 && at[0] >= 0 && at[0] + v.getWidth() <= screen);
        }
    }

    /**
     * On a 360 by 640 dp xhdpi screen, 720 pixels wide, views in the grid row, the time screen,
     * the barber form and the closed-times rows all fit.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void rowsAndDialogsShowTheirViewsOnAPhoneScreen() {
        loginModir();
        MainActivity main = BookingTest.openMain();
        BookingTest.chooseBarber(main, 0);
        RecyclerView grid = BookingTest.grid(main);
        View day = row(grid, 1);
        BookingTest.freeTimes(grid, 1);
        assertOnScreen(day.findViewById(R.id.txtWeekday), day.findViewById(R.id.imgReserve), day.findViewById(R.id.txtDate));
        click(day, R.id.imgReserve);
        ActivityGetTime getTime = start(ActivityGetTime.class, next(main));
        assertOnScreen(getTime.findViewById(R.id.txtDate), getTime.findViewById(R.id.txtWeekday));

        ActivityBarbers b = openBarbers();
        click(b.getWindow().getDecorView(), R.id.fab);
        View d = dialog().getWindow().getDecorView();
        // check and click both just click the box; with both halves on, the morning and afternoon
        // pickers must fit on screen.
        check(d, R.id.chkAm);
        click(d, R.id.chkPm);
        assertOnScreen(d.findViewById(R.id.npAzSaatHourAm), d.findViewById(R.id.npTaSaatMinuteAm),
                d.findViewById(R.id.npAzSaatHourPm), d.findViewById(R.id.npTaSaatMinutePm));

        click(row(b.findViewById(R.id.list), 0), R.id.imgExeption);
        ActivityExeption e = start(ActivityExeption.class, next(b));
        click(e.getWindow().getDecorView(), R.id.fab);
        View closed = dialog().getWindow().getDecorView();
        assertOnScreen(closed.findViewById(R.id.npAzSaatHour), closed.findViewById(R.id.npTaSaatMinute));
        // A one-day span and end hour 1 are entered and saved, so the list gets a row to measure.
        type(closed, R.id.txtModdat, "1");
        pick(closed, R.id.npTaSaatHour, 1);
        click(closed, R.id.btnSabt);
        View closedDay = row(e.findViewById(R.id.list), 0);
        assertOnScreen(closedDay.findViewById(R.id.txtWeekday), closedDay.findViewById(R.id.imgRemove));
    }
}
