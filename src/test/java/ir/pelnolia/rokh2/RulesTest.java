/*
 * Checks the rules the screens depend on, without going through the screens. ShowReserveView works
 * out free times from a HeaddressInfo and taken slots, and Parser reads server answers. The tests
 * also cover the login values Requestor sends and how DBAlarm cancels and schedules reminders.
 * free measures, lays out and draws the view at 720 pixels wide before asking for its free times.
 */
package ir.pelnolia.rokh2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import ir.pelnolia.alarm.XAlarm;
import ir.pelnolia.database.DBAlarm;
import ir.pelnolia.json.Parser;
import ir.pelnolia.objects.DayReserve;
import ir.pelnolia.objects.HeaddressInfo;
import ir.pelnolia.objects.MyReserve;
import ir.pelnolia.objects.TimeReserve;
import ir.pelnolia.view.ShowReserveView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

/** The rules the jobs rest on: free times of a day, the answers' parsing, stored reminders. */
public class RulesTest extends AppTest {

    /** Free times of one drawn day: morning 09:00-11:00 and afternoon 16:00-17:00 in 30 minutes. */
    ArrayList<String> free(String date, int chairs, int now, int lockHours, TimeReserve... taken) {
        ShowReserveView v = new ShowReserveView(app(), null);
        // 540, 660, 960 and 1020 are minutes of the day for the hours in the comment above, with a
        // 30-minute period; chairs fills both chair counts, and now and lockHours go through
        // unchanged.
        v.setHeaddressInfoAndDate(date, new HeaddressInfo(540, 660, 960, 1020, 30, chairs, chairs, "1405/09/26", now, lockHours, 0));
        v.setTimeReserve(new ArrayList<>(Arrays.asList(taken)));
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, 720, v.getMeasuredHeight());
        // The height is kept at least 1 because Bitmap.createBitmap refuses a zero size.
        v.draw(new Canvas(Bitmap.createBitmap(720, Math.max(1, v.getMeasuredHeight()), Bitmap.Config.ARGB_8888)));
        return v.getFreeTimes();
    }

    @Test
    public void aBookingTakesOneChairAndAClosedOrFullSlotTakesThemAll() {
        loginCustomer();
        // With one chair and nothing taken, each half-day offers slots from its start up to, not
        // including, its end: four in the morning and two in the afternoon.
        assertEquals(Arrays.asList("09:00", "09:30", "10:00", "10:30", "16:00", "16:30"), free("1405/09/27", 1, 0, 0));
        // With two chairs a time is listed once per free chair. A slot with its first or third
        // flag set keeps one chair (09:00 and 10:30 appear once), and a slot with its second or
        // fourth flag set loses both (09:30 and 10:00 are gone).
        ArrayList<String> twoChairs = free("1405/09/27", 2, 0, 0,
                new TimeReserve(540, true, false, false, false),
                new TimeReserve(570, false, true, false, false),
                new TimeReserve(600, false, false, false, true),
                new TimeReserve(630, false, false, true, false));
        assertEquals(Arrays.asList("09:00", "10:30", "16:00", "16:00", "16:30", "16:30"), twoChairs);
    }

    @Test
    public void todayOffersOnlyLaterTimesAndCustomersWaitTheLockHours() {
        loginCustomer();
        // now 600 is 10:00. Six lock hours push the cut-off to 16:00, and a time equal to the
        // cut-off is excluded, so only 16:30 is left. With no lock, 10:00 itself is excluded and
        // 10:30 onward stays.
        assertEquals(Arrays.asList("16:30"), free("1405/09/26", 1, 600, 6));
        assertEquals(Arrays.asList("10:30", "16:00", "16:30"), free("1405/09/26", 1, 600, 0));
        // A stored login with 1 in the place where loginCustomer's login differs returns the same
        // call to the unlocked list, so lock hours bind customers only.
        new ir.pelnolia.database.DBConfig(app()).insertLogin(new ir.pelnolia.objects.Login(SHOP, "", 1, "", MODIR_MOBILE, MODIR_PASS, 0));
        assertEquals(Arrays.asList("10:30", "16:00", "16:30"), free("1405/09/26", 1, 600, 6));
    }

    @Test
    public void parserKeepsDefaultsForMissingKeysAndRefusesWarnings() throws Exception {
        loginCustomer();
        ArrayList<DayReserve> days = Parser.parseGetReservesResponse(new JSONObject(
                "{\"HeaddressInfo\":{\"Name\":\"نو\",\"StartTimeAm\":\"08:00\"},\"Days\":[{\"Date\":\"1405/09/27\",\"Times\":[{\"Value\":\"08:30\",\"IsClose\":true}]}]}"));
        DayReserve day = days.get(0);
        // Missing keys keep their defaults: weekday -1, a 30-minute period and one morning chair,
        // while StartTimeAm 08:00 becomes 480 minutes and the shop name is saved into the stored
        // login.
        assertEquals(-1, day.getWeekday());
        assertEquals(480, day.getHeaddressInfo().getStartTimeAm());
        assertEquals(30, day.getHeaddressInfo().getPriod());
        assertEquals(1, day.getHeaddressInfo().getChairsAm());
        assertTrue(day.getTimes().get(0).getIsClose());
        assertEquals("نو", new ir.pelnolia.database.DBConfig(app()).getLogin().getHeaddressName());

        ArrayList<MyReserve> mine = Parser.parseGetMyReservesResponse(new JSONObject(
                "{\"Reserves\":[{\"Id\":12,\"Date\":\"1405/09/27\",\"Time\":\"09:30\",\"Weekday\":0,\"Mablagh\":50000}]}"));
        assertEquals(12, mine.get(0).getId());
        assertEquals("شنبه", mine.get(0).getWeekdayName());
        // A reserve with no Tozihat key reads back as an empty string rather than null.
        assertEquals("", mine.get(0).getTozihat());
        // An answer holding a Warning key throws ResponseIsWarningException instead of being
        // parsed.
        try {
            Parser.parseGetMyReservesResponse(new JSONObject("{\"Warning\":\"خطا\"}"));
            fail();
        } catch (ResponseIsWarningException expected) {
        }
    }

    @Test
    public void requestsCarryTheStoredLoginAndItsDefaultsWithoutOne() {
        // With no stored login, Requestor falls back to id 0, IsModir 1 and an empty password.
        assertEquals(0, ir.pelnolia.json.Requestor.getHeaddressId());
        assertEquals(1, ir.pelnolia.json.Requestor.getIsModir());
        assertEquals("", ir.pelnolia.json.Requestor.getPass());
        loginCustomer();
        assertEquals(SHOP, ir.pelnolia.json.Requestor.getHeaddressId());
        assertEquals(0, ir.pelnolia.json.Requestor.getIsModir());
        assertEquals(CUSTOMER_MOBILE, ir.pelnolia.json.Requestor.getMobile());
        assertEquals(CUSTOMER_PASS, ir.pelnolia.json.Requestor.getPass());
    }

    @Test
    public void aReminderIsCancelledByItsDateAndTimeOnly() {
        DBAlarm db = new DBAlarm(app());
        // A day ahead, so the alarm time minus the 15-minute lead is still in the future.
        long at = System.currentTimeMillis() + 86400000L;
        db.insertAlarm(new XAlarm(0, SHOP, "1405/10/01", "09:00", at, 15, "s", "t", "x"));
        db.insertAlarm(new XAlarm(0, SHOP, "1405/10/01", "09:30", at, 15, "s", "t", "x"));
        // Cancels by shop, date and time only, so the 09:30 row on the same date stays.
        db.cancelAlarm(SHOP, "1405/10/01", "09:00");
        XAlarm[] left = db.getAll();
        assertEquals(1, left.length);
        assertEquals("09:30", left[0].Time);
        AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // The remaining alarm is scheduled 15 minutes before its time, at minus 900000 ms.
        assertEquals(at - 15 * 60000, shadowOf(am).getNextScheduledAlarm().triggerAtTime);
    }
}
