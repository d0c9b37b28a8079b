/*
 * Stores reminders in SQLite and keeps AlarmManager in step with them. insertAlarm adds a row and
 * then pollAlram reschedules every stored row, each as a broadcast to AlarmReciever whose request
 * code is the row id; the two cancelAlarm methods delete a row and cancel the pending intent with
 * that same request code. getAll reads rows by column position into XAlarm objects. Each public
 * method that opens the database closes it and the helper again before returning, so the shared
 * mDatabase field is reopened on every call.
 */
package ir.pelnolia.database;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import ir.pelnolia.alarm.AlarmReciever;
import ir.pelnolia.alarm.XAlarm;
import ir.pelnolia.logging.L;

public class DBAlarm extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "alarm_db";
    private static final String TABLE_ALARM = "alarm";
    private static final String COLUMN_UID = "_id";
    private static final String COLUMN_HEADDRESS_ID = "headdress_id";
    private static final String COLUMN_DATE = "_date";
    private static final String COLUMN_TIME = "_time";
    private static final String COLUMN_TIME_TO_MILLIS = "_time_to_millis";
    private static final String COLUMN_REMINDER_TIME_MINUTE = "reminder_time_minute";
    private static final String COLUMN_STICKER = "_sticker";
    private static final String COLUMN_TITLE = "_title";
    private static final String COLUMN_TEXT = "_text";

    /**
     * Column order here fixes the indexes getAll reads, 0 for _id through 8 for _text; the
     * autoincrement _id doubles as alarm request code and notification id.
     */
    private static final String CREATE_TABLE_ALARM = "" +
            "CREATE TABLE " + TABLE_ALARM + " (" +
            COLUMN_UID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            COLUMN_HEADDRESS_ID + " INTEGER," +
            COLUMN_DATE + " nvarchar(255)," +
            COLUMN_TIME + " nvarchar(255)," +
            COLUMN_TIME_TO_MILLIS + " long," +
            COLUMN_REMINDER_TIME_MINUTE + " INTEGER," +
            COLUMN_STICKER + " nvarchar(255)," +
            COLUMN_TITLE + " nvarchar(255)," +
            COLUMN_TEXT + " nvarchar(255)" +
            ");";

    private Context mContext;
    /**
     * Shared by all methods; each reassigns it on open and closes it in finally.
     */
    private SQLiteDatabase mDatabase;

    public DBAlarm(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(CREATE_TABLE_ALARM);
            L.m("Create table alarm successfully!");
        } catch (SQLiteException exception) {
            L.m(exception.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteException is only logged, so the open call that triggered the upgrade continues.
        try {
            L.m("upgrade table alarm executed!");
            db.execSQL("DROP TABLE " + TABLE_ALARM + " IF EXISTS;");
            onCreate(db);
        } catch (SQLiteException exception) {
            L.m(exception.getMessage());
        }
    }

    public void insertAlarm(XAlarm alarm) {

        //  Invalid parameter
        if (alarm == null) {
            if (mDatabase != null) mDatabase.close();
            close();
            return;
        }

        try {
            // open database
            mDatabase = getWritableDatabase();

            // insert sql
            String sql = "INSERT INTO " + TABLE_ALARM + "(" + COLUMN_HEADDRESS_ID + "," + COLUMN_DATE
                    + "," + COLUMN_TIME + "," + COLUMN_TIME_TO_MILLIS + "," + COLUMN_REMINDER_TIME_MINUTE
                    + "," + COLUMN_STICKER + "," + COLUMN_TITLE + "," + COLUMN_TEXT
                    + ") VALUES (?,?,?,?,?,?,?,?);";

            // bindString rejects null, so Date, Time, Sticker, Title and Text must be non-null;
            // TimeToMillis is unboxed and must be non-null too.
            SQLiteStatement statement = mDatabase.compileStatement(sql);
            statement.bindLong(1, alarm.HeaddressId);
            statement.bindString(2, alarm.Date);
            statement.bindString(3, alarm.Time);
            statement.bindLong(4, alarm.TimeToMillis);
            statement.bindLong(5, alarm.ReminderTimeToMinute);
            statement.bindString(6, alarm.Sticker);
            statement.bindString(7, alarm.Title);
            statement.bindString(8, alarm.Text);
            statement.execute();

            L.m("Insert alarm successfully!");

            // Rescheduling all rows registers the new alarm, whose id is only known after the
            // insert, and sets the others again.
            pollAlram();

        } finally {
            if (mDatabase != null) mDatabase.close();
            close();
        }
    }


    // poll all alarm in database and set to alarm manager
    public void pollAlram() {

        XAlarm[] alarms = getAll();

        if (alarms != null) {

            // get system alarm service
            AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

            for (int i = 0; i < alarms.length; i++) {
                // alarm receiver
                Intent intentAlarm = new Intent(mContext, AlarmReciever.class);
                // Extras use AlarmReciever's keys so the receiver can read id and texts back.
                intentAlarm.putExtra(AlarmReciever.ID, alarms[i].Id);
                intentAlarm.putExtra(AlarmReciever.STICKER, alarms[i].Sticker);
                intentAlarm.putExtra(AlarmReciever.TITLE, alarms[i].Title);
                intentAlarm.putExtra(AlarmReciever.TEXT, alarms[i].Text);

                // Row id as request code gives each alarm its own PendingIntent.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, alarms[i].Id,
                        intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);

                //cancel alarm
                alarmManager.cancel(pendingIntent);

                // Fire time is the event time minus the reminder lead, e.g. 1,000,000,000 ms with
                // 15 minutes gives 1,000,000,000 - 900,000 = 999,100,000. The product is int
                // arithmetic, so it stays exact only up to 35,791 minutes; a time already past
                // makes AlarmManager deliver the alarm right away.
                long time = alarms[i].TimeToMillis - alarms[i].ReminderTimeToMinute * 60 * 1000;

                // set alarm
                alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);

                L.m("Poll id=" + alarms[i].Id + ", Date=" + alarms[i].Date + ", Time="
                        + alarms[i].Time + ", timeToMillis=" + alarms[i].TimeToMillis);

            }

            L.m("Poll " + alarms.length + " alarm!");
        }

    }

    /**
     * Reads every row by column position into an XAlarm array; it returns null, never an empty
     * array, when there are no rows or any exception occurs.
     */
    public XAlarm[] getAll() {
        // open database
        mDatabase = getWritableDatabase();

        Cursor result = null;

        XAlarm[] alarms = null;

        try {
            result = mDatabase.rawQuery("select * from alarm", null);
            int rows = result.getCount();
            // Returning inside try still runs finally, so the cursor and database are closed on
            // the empty path too.
            if (rows == 0) return null;

            alarms = new XAlarm[rows];

            result.moveToFirst();

            for (int i = 0; i < rows; i++) {
                int id = result.getInt(0);
                int headdressId = result.getInt(1);
                String date = result.getString(2);
                String time = result.getString(3);
                Long timeToMillis = result.getLong(4);
                int reminderTimeToMinute = result.getInt(5);
                String sticker = result.getString(6);
                String title = result.getString(7);
                String text = result.getString(8);

                alarms[i] = new XAlarm(id, headdressId, date, time, timeToMillis,
                        reminderTimeToMinute, sticker, title, text);

                result.moveToNext();
            }

            L.m("Get all alarm : " + rows);

        } catch (Exception e) {
            // Any failure mid-read discards rows already built so callers never see a partly
            // filled array.
            alarms = null;
        } finally {
            if (result != null) {
                result.close();
            }

            if (mDatabase != null) mDatabase.close();
            close();
        }

        return alarms;
    }

    /**
     * Deletes the row and cancels its pending alarm; an id with no row or no scheduled alarm
     * leaves both steps with nothing to remove.
     */
    public void cancelAlarm(int alarmId) {
        try {
            // open data base
            mDatabase = getWritableDatabase();
            // delete from data base
            mDatabase.execSQL("Delete from alarm where _id='" + alarmId + "'");
            // cancel alarm
            Intent intent = new Intent(mContext, AlarmReciever.class);
            // Same component and request code as pollAlram builds, and intent matching ignores
            // extras, so this PendingIntent matches the scheduled one without them.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);

            L.m("Cancel alarm : ID=" + alarmId);

        } finally {
            if (mDatabase != null) mDatabase.close();
            close();
        }
    }

    /**
     * Looks up the row by headdress id, date and time, then cancels it like cancelAlarm(int). Only
     * the first match is removed if several rows share those values; String.valueOf turns a null
     * date or time into the text null, which matches only rows storing that string.
     */
    public void cancelAlarm(int headdressId, String date, String time) {
        try {
            // open data base
            mDatabase = getWritableDatabase();

            // get id from data base
            Cursor result = mDatabase.rawQuery("select _id from alarm where headdress_id=? and _date=? and _time=?",
                    new String[]{String.valueOf(headdressId), String.valueOf(date), String.valueOf(time)});

            if (result.getCount() == 0) {
                result.close();
                // Returning with no match still runs finally, closing the database.
                return;
            }

            result.moveToFirst();

            int alarmId = result.getInt(0);
            result.close();

            // delete row from data base
            mDatabase.execSQL("Delete from alarm where _id='" + alarmId + "'");

            // cancel alarm
            Intent intent = new Intent(mContext, AlarmReciever.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);

            L.m("Cancel alarm : ID=" + alarmId);

        } finally {
            if (mDatabase != null) mDatabase.close();
            close();
        }
    }
}
