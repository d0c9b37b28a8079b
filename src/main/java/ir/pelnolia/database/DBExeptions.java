/*
 * Keeps a single JSON object as text in the SQLite database exeption_db. insert replaces whatever
 * was stored, getContent parses it back or yields null, and deleteContent empties the table. Each
 * call opens the database itself and closes it and the helper in its finally block, so the methods
 * can be called in any order.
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

public class DBExeptions extends SQLiteOpenHelper
{
    private static final String DB_NAME="exeption_db";
    private static final int DB_VERSION=1;

    private Context mContext;
    private SQLiteDatabase mDatabase;

    private static final String TABLE_EXEPTIONS="exeptions";
    private static final String COLUMN_CONTENT="_content";
    private static final String CREATE_TABLE_EXEPTIONS =
            "CREATE TABLE "+TABLE_EXEPTIONS+" ("
                    +COLUMN_CONTENT+" text);";

    public DBExeptions(Context context)
    {
        super(context,DB_NAME,null,DB_VERSION);
        this.mContext=context;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        try
        {
            db.execSQL(CREATE_TABLE_EXEPTIONS);
            L.m("Create table exeptions successfully!");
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
            L.m("upgrade table exeptions executed!");
            // An upgrade discards the stored object and recreates an empty table.
            db.execSQL("DROP TABLE "+TABLE_EXEPTIONS+" IF EXISTS;");
            onCreate(db);
        }
        catch (SQLiteException exception)
        {
            L.m(exception.getMessage());
        }
    }

    public void insert(JSONObject content)
    {
        // A null object leaves the stored one untouched.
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
            // Deleting every row before the insert keeps the table at one row, so the first row
            // getContent reads is the object inserted last.
            mDatabase.delete(TABLE_EXEPTIONS,null,null);
            String query="INSERT INTO "+ TABLE_EXEPTIONS +"("
                    +COLUMN_CONTENT+") VALUES (?);";
            SQLiteStatement statement=mDatabase.compileStatement(query);
            statement.bindString(1,content.toString());
            statement.execute();
            L.m("Insert exeptions successfully!");
        }
        finally
        {
            if (mDatabase!=null)
                mDatabase.close();
            close();
        }
    }

    public JSONObject getContent()
    {
        Cursor result=null;
        // Opened outside the try, so a failure to open reaches the caller rather than becoming
        // null.
        mDatabase=getWritableDatabase();
        JSONObject json=null;
        try
        {
            String query="select * from "+TABLE_EXEPTIONS;
            result=mDatabase.rawQuery(query,null);
            int size= result.getCount();
            if (size==0)
            {
                return null;
            }
            result.moveToFirst();
            L.m("Get all exeptions : "+size);
            // Text that does not parse as a JSON object throws JSONException; the catch leaves
            // json null, the same result as an empty table.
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

    public void deleteContent()
    {
        try
        {
            mDatabase=getWritableDatabase();
            // A null where clause deletes every row.
            mDatabase.delete(TABLE_EXEPTIONS,null,null);
        }
        finally
        {
            if (mDatabase!=null)
                mDatabase.close();
            close();
        }
    }
}
