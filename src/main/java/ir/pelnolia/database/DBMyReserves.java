/*
 * Keeps the latest reserves JSON object as a single text row in the SQLite database
 * my_reserves_db. insert overwrites it, getContent parses it back or gives null, and deleteContent
 * clears it. Every method opens the database itself and closes it and the helper in its finally
 * block.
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

public class DBMyReserves extends SQLiteOpenHelper
{
    private static final String DB_NAME="my_reserves_db";
    private static final int DB_VERSION=1;

    private Context mContext;
    private SQLiteDatabase mDatabase;

    private static final String TABLE_MY_RESERVES="my_reserves";
    private static final String COLUMN_CONTENT="_content";
    private static final String CREATE_TABLE_MY_RESERVES =
            "CREATE TABLE "+TABLE_MY_RESERVES+" ("
                    +COLUMN_CONTENT+" text);";

    public DBMyReserves(Context context)
    {
        super(context,DB_NAME,null,DB_VERSION);
        this.mContext=context;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        try
        {
            db.execSQL(CREATE_TABLE_MY_RESERVES);
            L.m("Create table my reserves successfully!");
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
            L.m("upgrade table my reserves executed!");
            // An upgrade drops the stored object along with the table.
            db.execSQL("DROP TABLE "+TABLE_MY_RESERVES+" IF EXISTS;");
            onCreate(db);
        }
        catch (SQLiteException exception)
        {
            L.m(exception.getMessage());
        }
    }

    public void insert(JSONObject content)
    {
        // A null object keeps the stored one and only closes the database.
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
            // Clearing before the insert keeps at most one row, so getContent reads the object
            // inserted last.
            mDatabase.delete(TABLE_MY_RESERVES,null,null);
            String query="INSERT INTO "+ TABLE_MY_RESERVES +"("
                    +COLUMN_CONTENT+") VALUES (?);";
            SQLiteStatement statement=mDatabase.compileStatement(query);
            // toString gives the object's JSON text, which getContent turns back into an object
            // with new JSONObject.
            statement.bindString(1,content.toString());
            statement.execute();
            L.m("Insert my reserve successfully!");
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
        mDatabase=getWritableDatabase();
        JSONObject json=null;
        try
        {
            String query="select * from "+TABLE_MY_RESERVES;
            result=mDatabase.rawQuery(query,null);
            // An empty table gives null; the finally block still closes the cursor and the
            // database.
            int size= result.getCount();
            if (size==0)
            {
                return null;
            }
            result.moveToFirst();
            L.m("Get all my reserves : "+size);
            // A parse failure lands in the catch below, so an unparsable row reads the same as an
            // empty table.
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
            // A null where clause removes every row.
            mDatabase.delete(TABLE_MY_RESERVES,null,null);
        }
        finally
        {
            if (mDatabase!=null)
                mDatabase.close();
            close();
        }
    }
}
