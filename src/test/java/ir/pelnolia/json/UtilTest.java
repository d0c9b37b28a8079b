/*
 * Checks Util's pure helpers under Robolectric. It covers time strings to minutes and back, and
 * the hour and minute labels. It also covers weekday names with 0 as Saturday, Gregorian-to-Shamsi
 * conversion around the new year and leap years, and the JSON key check.
 */
package ir.pelnolia.json;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The time, weekday, Shamsi and JSON-key rules every screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void timesAreMinutesSinceMidnightAndBadInputIsZero() {
        assertEquals(510, Util.TimeToInt("08:30"));
        // Single-digit parts parse too: 9 * 60 + 0 = 540.
        assertEquals(540, Util.TimeToInt("9:0"));
        // Seconds are ignored because only the first two parts are used: 14 * 60 + 30 = 870.
        assertEquals(870, Util.TimeToInt("14:30:00"));
        assertEquals(0, Util.TimeToInt(""));
        // null throws inside the try, so it is caught and also gives 0.
        assertEquals(0, Util.TimeToInt(null));
        assertEquals("08:30", Util.IntToTime(510));
        assertEquals("09", Util.GetHours()[9]);
        assertEquals(24, Util.GetHours().length);
        assertEquals("59", Util.GetMinutes()[59]);
    }

    @Test
    public void weekdaysStartOnSaturdayAndUnknownOnesAreEmpty() {
        assertEquals("شنبه", Util.GetWeekdayName(0));
        assertEquals("جمعه", Util.GetWeekdayName(6));
        assertEquals("", Util.GetWeekdayName(-1));
        assertEquals("", Util.GetWeekdayName(7));
    }

    @Test
    public void shamsiDatesFollowNowruzAndLeapYears() {
        // 21 March 2026 is the first day of 1405, and the day before ends 1404 on its 29th of
        // month 12.
        assertArrayEquals(new int[]{1405, 1, 1}, Util.gregorianToShamsi(2026, 3, 21));
        assertArrayEquals(new int[]{1404, 12, 29}, Util.gregorianToShamsi(2026, 3, 20));
        // 1403 is a leap year, so its last month reaches a 30th day.
        assertArrayEquals(new int[]{1403, 12, 30}, Util.gregorianToShamsi(2025, 3, 20));
        assertArrayEquals(new int[]{1405, 9, 26}, Util.gregorianToShamsi(2026, 12, 17));
        // From day 186 of the year on, gregorianToShamsi uses 30-day months, so 23 September 2026
        // starts month 7.
        assertArrayEquals(new int[]{1405, 7, 1}, Util.gregorianToShamsi(2026, 9, 23));
    }

    @Test
    public void containsNeedsAnObjectAndANonNullValue() throws Exception {
        JSONObject o = new JSONObject("{\"a\":1,\"b\":null}");
        assertTrue(Util.Contains(o, "a"));
        // A key whose value is JSON null counts as absent.
        assertFalse(Util.Contains(o, "b"));
        assertFalse(Util.Contains(o, "c"));
        assertFalse(Util.Contains(null, "a"));
    }
}
