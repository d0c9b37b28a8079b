/*
 * Caches customer JSON per date in the SQLite database customers_db, one row per date string
 * holding the object's text. insert replaces the row for a date, getContent parses it back and
 * deleteContent drops it. Each method opens the database through getWritableDatabase and closes it
 * and the helper in its finally block.
 */
package ir.pelnolia.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import ir.pelnolia.logging.L;

import org.json.JSONObject;

public class DBCustomers extends SQLiteOpenHelper
{
    private static final String DB_NAME="customers_db";
    private static final int DB_VERSION=1;

    private Context mContext;
    private SQLiteDatabase mDatabase;

    private static final String TABLE_CUSTOMERS="customers";
    private static final String COLUMN_CONTENT="_content";
    private static final String COLUMN_DATE="_date";
    /**
     * Content and date are both stored as text; the date string is the lookup key but has no
     * uniqueness constraint, so one row per date depends on insert deleting the old row first.
     */
    private static final String CREATE_TABLE_CUSTOMERS=
            "CREATE TABLE "+TABLE_CUSTOMERS+" ("
                    +COLUMN_CONTENT+" text,"
                    +COLUMN_DATE+" nvarchar(255));";

    public DBCustomers(Context context)
    {
        super(context,DB_NAME,null,DB_VERSION);
        this.mContext=context;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        try
        {
            db.execSQL(CREATE_TABLE_CUSTOMERS);
            L.m("Create table customers successfully!");
        }
        catch (SQLiteException exception)
        {
            L.m(exception.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        try
        {
            L.m("upgrade table customers executed!");
            // An upgrade drops all cached content and recreates an empty table.
            db.execSQL("DROP TABLE "+TABLE_CUSTOMERS+" IF EXISTS;");
            onCreate(db);
        }
        catch (SQLiteException exception)
        {
            L.m(exception.getMessage());
        }
    }

    public void insert(JSONObject content,String date)
    {
        // A null object stores nothing and keeps any row already cached for that date.
        if (content==null)
        {
            if (mDatabase!=null)
                mDatabase.close();
            close();
            return;
        }
        try
        {
            mDatabase=getWritableDatabase();
            // Removing rows with the same date before inserting keeps one row per date: inserting
            // twice for the same date leaves only the second object, while rows for other dates
            // stay.
            mDatabase.execSQL("Delete from "+TABLE_CUSTOMERS+" where "+COLUMN_DATE+"=?",new Object[]{date});
            String query="INSERT INTO "+TABLE_CUSTOMERS+"("
                    +COLUMN_CONTENT+","
                    +COLUMN_DATE+") VALUES (?,?);";
            SQLiteStatement statement=mDatabase.compileStatement(query);
            statement.bindString(1,content.toString());
            // bindString rejects null, so date must be non-null; that exception propagates after
            // the finally block closes the database.
            statement.bindString(2,date);
            statement.execute();
            L.m("Insert customers successfully!");
        }
        finally
        {
            if (mDatabase!=null)
                mDatabase.close();
            close();
        }
    }

    public JSONObject getContent(String date)
    {
        Cursor result=null;
        mDatabase=getWritableDatabase();
        JSONObject json=null;
        try
        {
            String query="select * from "+TABLE_CUSTOMERS+" where "+COLUMN_DATE+"=?";
            // The date is a bound argument, so it is matched exactly as text against the stored
            // date strings.
            result=mDatabase.rawQuery(query,new String[]{date});
            int size= result.getCount();
            if (size==0)
            {
                return null;
            }
            result.moveToFirst();
            L.m("Get all customers : "+size);
            // Column 0 is the content column; text that is not a valid JSON object throws
            // JSONException, which ends in the catch and leaves the result null, as an empty match
            // does.
            json=new JSONObject(result.getString(0));
        }
        catch (Exception ex)
        {
            // errors leave the content unset
        }
        finally
        {
            if (result!=null)
                result.close();
            if (mDatabase!=null)
                mDatabase.close();
            close();
        }
        return json;
    }

    public void deleteContent(String date)
    {
        try
        {
            mDatabase=getWritableDatabase();
            mDatabase.execSQL("Delete from "+TABLE_CUSTOMERS+" where "+COLUMN_DATE+"=?",new Object[]{date});
        }
        finally
        {
            if (mDatabase!=null)
                mDatabase.close();
            close();
        }
    }
}
