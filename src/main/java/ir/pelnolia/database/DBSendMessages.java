/*
 * Stores sent messages as rows with an auto-increment id, title, text and date-time string in a
 * table named login, and hands them back as GCMMessage objects, newest first. insert adds one row,
 * delete removes one by id, and getAll reads every row. Each method opens the writable database on
 * its own and closes the handle and the helper in finally, so calls share no open connection.
 */
package ir.pelnolia.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import ir.pelnolia.logging.L;
import ir.pelnolia.objects.GCMMessage;

import java.util.ArrayList;

public class DBSendMessages extends SQLiteOpenHelper {

    private static final String DB_NAME = "send_message_db";
    private static final int DB_VERSION = 1;

    // Table Name
    private static final String TABLE = "login";

    // column names
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_TITLE = "_title";
    private static final String COLUMN_TEXT = "_text";
    private static final String COLUMN_DATE_TIME = "_date_time";

    // Table create statement
    private static final String CREATE_TABLE = "CREATE TABLE " + TABLE + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + COLUMN_TITLE + " nvarchar(255)," + COLUMN_TEXT + " text," + COLUMN_DATE_TIME + " nvarchar(255)" + ");";

    private SQLiteDatabase mDatabase;
    private Context mContext;

    public DBSendMessages(Context context) {
        super(context, DB_NAME, null, DB_VERSION);

        mContext = context;

    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        try {
            database.execSQL(CREATE_TABLE);
            L.m("Create table send messages successfully!");
        } catch (SQLiteException e) {
            L.m(e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

        try {
            L.m("upgrade table send message executed!");
            // Dropping and recreating the table on a version change discards all saved messages.
            String upgrade_table = "DROP TABLE " + TABLE + " IF EXISTS;";
            database.execSQL(upgrade_table);
            onCreate(database);
        } catch (SQLiteException e) {
            L.m(e.getMessage());
        }
    }

    public void insert(String title, String text, String jdate) {
        // Only title and text are checked; jdate must also be non-null, because
        // SQLiteStatement.bindString throws on a null value.
        if (title == null || text == null) {
            if (null != mDatabase) {
                mDatabase.close();
            }
            close();
            return;
        }

        try {
            mDatabase = this.getWritableDatabase();
            // Bound parameters keep quotes or other SQL characters in the message text from
            // changing the statement.
            String query = "INSERT INTO " + TABLE + "(" + COLUMN_TITLE + "," + COLUMN_TEXT + "," + COLUMN_DATE_TIME + ") VALUES (?,?,?);";

            SQLiteStatement stat = mDatabase.compileStatement(query);
            stat.bindString(1, title);
            stat.bindString(2, text);
            stat.bindString(3, jdate);
            stat.execute();

            L.m("Insert send message successfully!");

        } finally {
            if (null != mDatabase) {
                mDatabase.close();
            }
            close();

        }
    }

    public void delete(int id) {
        try {
            mDatabase = this.getWritableDatabase();
            // The id is written as a quoted literal, and the key column's integer affinity
            // converts it, so id 5 still matches row 5. An unknown id deletes nothing and raises
            // no error.
            mDatabase.execSQL("Delete from " + TABLE + " where " + COLUMN_ID
                    + "='" + id + "'");

            L.m("Delete send message successfully!");
        } finally {
            if (null != mDatabase) {
                mDatabase.close();
            }
            close();
        }
    }

    public ArrayList<GCMMessage> getAll() {
        int rowsCount = 0;
        Cursor cursor = null;
        // The database is opened before the try, so a failure to open propagates to the caller
        // instead of returning null.
        mDatabase = this.getWritableDatabase();
        ArrayList<GCMMessage> messages;

        try {
            // Descending _id puts the most recently inserted message first.
            String query = "select * from " + TABLE + " order by " + COLUMN_ID + " desc";
            cursor = mDatabase.rawQuery(query, null);
            rowsCount = cursor.getCount();
            // No rows gives null, not an empty list, so callers must check for null.
            if (rowsCount == 0) {
                return null;
            }
            messages = new ArrayList<GCMMessage>();
            cursor.moveToFirst();

            for (int i = 0; i < rowsCount; i++) {
                // Column indexes 0 to 3 follow the CREATE_TABLE order of _id, _title, _text and
                // _date_time, which is the order select * returns.
                int id = cursor.getInt(0);
                String title = cursor.getString(1);
                String text = cursor.getString(2);
                String dateTime = cursor.getString(3);

                GCMMessage message = new GCMMessage(id, title, text, dateTime);

                messages.add(message);

                cursor.moveToNext();
            }

            L.m("Get all send message : " + rowsCount);


            return messages;
        } catch (Exception localException) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != mDatabase) {
                mDatabase.close();
            }
            close();
        }
        // Reached only when reading a row throws; the error is swallowed and null is returned, the
        // same as for an empty table.
        return null;
    }

}
