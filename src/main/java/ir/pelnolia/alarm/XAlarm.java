/*
 * Plain data holder for one stored reminder, its constructor taking values in the column order of
 * DBAlarm's alarm table.
 */
package ir.pelnolia.alarm;

public class XAlarm {
    public int Id;
    public int HeaddressId;
    public String Date;
    public String Time;
    /**
     * Boxed Long, so a null here fails when DBAlarm.insertAlarm unboxes it for bindLong.
     */
    public Long TimeToMillis;
    /**
     * Lead time in minutes; pollAlram fires the alarm this long before TimeToMillis.
     */
    public int ReminderTimeToMinute;
    public String Sticker;
    public String Title;
    public String Text;

    public XAlarm(int id, int headdressId, String date, String time, long timeToMillis,
                  int reminderTimeToMinute, String sticker, String title, String text) {
        this.Id = id;
        this.HeaddressId = headdressId;
        this.Date = date;
        this.Time = time;
        this.TimeToMillis = timeToMillis;
        this.ReminderTimeToMinute = reminderTimeToMinute;
        this.Sticker = sticker;
        this.Title = title;
        this.Text = text;
    }
}
