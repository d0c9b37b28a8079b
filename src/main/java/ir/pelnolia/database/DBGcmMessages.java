/*
 * Stores received push messages as rows of title, text and date-time in the SQLite database
 * gcm_message_db, each row with an auto-incremented id. insert appends a row, delete removes one
 * by id, and getAll returns all of them, newest first, as GCMMessage objects. Every method opens
 * the database through getWritableDatabase and closes it and the helper in its finally block.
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

public class DBGcmMessages extends SQLiteOpenHelper
{
    private static final String DB_NAME="gcm_message_db";
    private static final int DB_VERSION=1;

    private Context mContext;
    private SQLiteDatabase mDatabase;

    private static final String TABLE="login";
    private static final String COLUMN_ID ="_id";
    private static final String COLUMN_TITLE="_title";
    private static final String COLUMN_TEXT="_text";
    private static final String COLUMN_DATE_TIME="_date_time";
    private static final String CREATE_TABLE=
            "CREATE TABLE "+ TABLE +" ("
                    + COLUMN_ID +" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                    + COLUMN_TITLE +" nvarchar(255),"
                    + COLUMN_TEXT +" text,"
                    + COLUMN_DATE_TIME +" nvarchar(255));";

    public DBGcmMessages(Context context)
    {
        super(context,DB_NAME,null,DB_VERSION);
        this.mContext=context;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        try
        {
            db.execSQL(CREATE_TABLE);
            L.m("Create table gcm messages successfully!");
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
            L.m("upgrade table gcm message executed!");
            // An upgrade drops every stored message.
            db.execSQL("DROP TABLE "+ TABLE +" IF EXISTS;");
            onCreate(db);
        }
        catch (SQLiteException exception)
        {
            L.m(exception.getMessage());
        }
    }

    public void insert(String title,String text,String dataTime)
    {
        // A missing title or text stores nothing. dataTime is not checked here, but bindString
        // throws on null, so it must be non-null as well.
        if (title==null || text==null)
        {
            if (mDatabase!=null)
                mDatabase.close();
            close();
            return;
        }
        try
        {
            mDatabase=getWritableDatabase();
            // The id column is left out, so SQLite assigns the next id.
            String query="INSERT INTO "+ TABLE +"("
                    + COLUMN_TITLE +","
                    + COLUMN_TEXT +","
                    + COLUMN_DATE_TIME +") VALUES (?,?,?);";
            SQLiteStatement statement=mDatabase.compileStatement(query);
            statement.bindString(1,title);
            statement.bindString(2,text);
            statement.bindString(3,dataTime);
            statement.execute();
            L.m("Insert gcm message successfully!");
        }
        finally
        {
            if (mDatabase!=null)
                mDatabase.close();
            close();
        }
    }

    public void delete(int gcmMessageId)
    {
        try
        {
            mDatabase=getWritableDatabase();
            // The id is written as a quoted literal; the INTEGER column's affinity converts it to
            // a number for the comparison, so the matching row is removed, and an unknown id
            // deletes nothing.
            mDatabase.execSQL("Delete from "+ TABLE +" where "+ COLUMN_ID +"='"+gcmMessageId+"'");
            L.m("Delete gcm message successfully!");
        }
        finally
        {
            if (mDatabase!=null)
                mDatabase.close();
            close();
        }
    }

    public ArrayList<GCMMessage> getAll()
    {
        Cursor result=null;
        mDatabase=getWritableDatabase();
        try
        {
            // Descending id puts the newest message first: rows with ids 1, 2 and 3 come back as
            // 3, 2, 1.
            String query="select * from "+ TABLE+" order by "+ COLUMN_ID +" desc";
            result=mDatabase.rawQuery(query,null);
            int size=result.getCount();
            // An empty table returns null rather than an empty list, so callers must check for
            // null.
            if(size==0)return null;
            ArrayList<GCMMessage> messages=new ArrayList<>();
            result.moveToFirst();
            for (int i=0;i<size;i++)
            {
                // Columns are read by position in CREATE_TABLE order: id, title, text, date-time.
                int id=result.getInt(0);
                String title=result.getString(1);
                String text=result.getString(2);
                String date=result.getString(3);

                messages.add(new GCMMessage(id,title,text,date));
                result.moveToNext();
            }
            L.m("Get all gcm message : "+size);
            return messages;
        }
        catch (Exception ex)
        {
            // Any read failure also returns null, the same as having no messages.
            return null;
        }
        finally
        {
            if (result!=null)
                result.close();
            if (mDatabase!=null)
                mDatabase.close();
            close();
        }
    }
}
