/*
 * Caches a single JSON about record in a one-column SQLite table and turns it back into an About
 * object. insert replaces whatever row was there with the response text; getContent reads the
 * first row and parses it with parseJsonObject. Each method closes the database and helper before
 * returning, so every call reopens it.
 */
package ir.pelnolia.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import ir.pelnolia.logging.L;
import ir.pelnolia.objects.About;

import org.json.JSONObject;

public class DBAbout extends SQLiteOpenHelper {
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "about_db";
    private static final String TABLE_ABOUT = "about";
    private static final String COLUMN_CONTENT = "_content";

    private static final String CREATE_TABLE_ABOUT = "" +
            "CREATE TABLE " + TABLE_ABOUT + " (" +
            COLUMN_CONTENT + " text" +
            ");";

    private Context mContext;
    private SQLiteDatabase mDatabase;

    public DBAbout(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(CREATE_TABLE_ABOUT);
            L.m("Create table about successfully!");
        } catch (SQLiteException exception) {
            L.m(exception.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteException is only logged here, so the open call that triggered the upgrade carries
        // on.
        try {
            L.m("upgrade table about executed!");
            db.execSQL("DROP TABLE " + TABLE_ABOUT + " IF EXISTS;");
            onCreate(db);
        } catch (SQLiteException exception) {
            L.m(exception.getMessage());
        }
    }

    public void insert(JSONObject response) {

        // A null response leaves the stored row untouched and just closes the database.
        if (response == null) {
            if (mDatabase != null) mDatabase.close();
            close();
            return;
        }

        try {
            // open database
            mDatabase = this.getWritableDatabase();

            // clear table before inserting new content
            mDatabase.delete(TABLE_ABOUT, null, null);

            // insert sql
            String sql = "INSERT INTO " + TABLE_ABOUT + "(" + COLUMN_CONTENT + ") VALUES (?);";
            SQLiteStatement statement = mDatabase.compileStatement(sql);
            // The whole response is stored as its JSON text, so later reads reparse it.
            statement.bindString(1, response.toString());
            statement.execute();

            L.m("Insert about successfully!");

        } finally {
            if (mDatabase != null) mDatabase.close();
            close();
        }
    }

    public About getContent() {
        About about = null;

        // open database
        mDatabase = this.getWritableDatabase();

        Cursor result = null;

        try {
            result = mDatabase.rawQuery("select * from about", null);
            int rows = result.getCount();
            // An empty table gives null; the finally block still closes the cursor and database.
            if (rows == 0) return null;

            result.moveToFirst();

            L.m("Get all about : " + rows);

            // Column 0 is the only column, holding the JSON text written by insert; any parse
            // error is swallowed by the catch below, leaving about null.
            JSONObject jsonObject = new JSONObject(result.getString(0));
            about = parseJsonObject(jsonObject);

        } catch (Exception e) {

        } finally {

            if (result != null) {
                result.close();
            }

            if (mDatabase != null)
                mDatabase.close();

            close();
        }

        return about;
    }

    /**
     * Requires all five keys Name, Mobile, Tel, Address and Tozihat; getString throws on a missing
     * key, which is caught, so a response lacking Tel, for example, yields null.
     */
    public static About parseJsonObject(JSONObject response) {
        About about = null;
        try {
            String name = response.getString("Name");
            String mobile = response.getString("Mobile");
            String tel = response.getString("Tel");
            String address = response.getString("Address");
            String tozihat = response.getString("Tozihat");

            about = new About(name, mobile, tel, address, tozihat);

        } catch (Exception e) {
        }

        return about;
    }
}
