/*
 * Keeps the app's configuration in the SQLite database config_db, in three tables: one login
 * record, one remember-time number and one push id. Each insert method deletes its whole table
 * before inserting, so every table holds at most one row, and each getter reads only the first
 * row. Every public method opens the database itself through getWritableDatabase, stores it in
 * mDatabase and, in a finally block, closes it and the helper. So calls need no setup or ordering,
 * but each call reopens the file. Only the login row can be changed in place, through the two
 * update methods.
 */
package ir.pelnolia.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import ir.pelnolia.logging.L;
import ir.pelnolia.objects.Login;

public class DBConfig extends SQLiteOpenHelper
{
    private static final String DB_NAME="config_db";
    private static final int DB_VERSION=1;

    private Context mContext;
    /**
     * Holds the database opened by the current call; each public method reassigns it and closes it
     * before returning, so afterwards it still points to a closed database, which the null-input
     * branches close again.
     */
    private SQLiteDatabase mDatabase;

    private static final String TABLE_LOGIN="login";
    private static final String COLUMN_HEADDRESS_ID="_headdress_id";
    private static final String COLUMN_HEADDRESS_NAME="_headdress_name";
    private static final String COLUMN_IS_MODIR="_is_modir";
    private static final String COLUMN_NAME="_name";
    private static final String COLUMN_MOBILE="_mobile";
    private static final String COLUMN_PASS="_pass";
    private static final String COLUMN_MAX_SHOW_DAYS="_max_show_days";
    /**
     * The column order here fixes the positions getLogin reads with select *: 0 headdress id, 1
     * headdress name, 2 is modir, 3 name, 4 mobile, 5 pass, 6 max show days; adding or reordering
     * columns shifts those indexes.
     */
    private static final String CREATE_TABLE_LOGIN=
            "CREATE TABLE " + TABLE_LOGIN + " ("
                    + COLUMN_HEADDRESS_ID + " INTEGER,"
                    + COLUMN_HEADDRESS_NAME + " nvarchar(255),"
                    + COLUMN_IS_MODIR + " INTEGER,"
                    + COLUMN_NAME + " nvarchar(255),"
                    + COLUMN_MOBILE + " nvarchar(255),"
                    + COLUMN_PASS + " nvarchar(255),"
                    + COLUMN_MAX_SHOW_DAYS + " INTEGER);";

    private static final String TABLE_REMEMBER_TIME="remember_time";
    private static final String COLUMN_REMEMBER_TIME="_remember";
    private static final String CREATE_TABLE_REMEMBER_TIME=
            "CREATE TABLE "+TABLE_REMEMBER_TIME+" ("
                    +COLUMN_REMEMBER_TIME+" INTEGER);";

    private static final String TABLE_GCM_ID="_gcm_id";
    private static final String COLUMN_ID="_id";
    private static final String CREATE_TABLE_GCM_ID=
            "CREATE TABLE "+TABLE_GCM_ID+" ("
                    +COLUMN_ID+" nvarchar(255));";

    public DBConfig(Context context)
    {
        // A null cursor factory selects the platform default; raising DB_VERSION above 1 makes the
        // platform call onUpgrade the next time an existing file is opened.
        super(context,DB_NAME,null,DB_VERSION);
        this.mContext=context;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        try
        {
            // The tables are created in this order; an SQLiteException on one skips those after it
            // and is caught, so onCreate still returns normally with only the tables created so
            // far.
            db.execSQL(CREATE_TABLE_LOGIN);
            db.execSQL(CREATE_TABLE_REMEMBER_TIME);
            db.execSQL(CREATE_TABLE_GCM_ID);
            L.m("Create table login successfully!");
            L.m("Create table remember time successfully!");
            L.m("Create table gcm id successfully!");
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
            L.m("upgrade table login executed!");
            L.m("upgrade table remember time executed!");
            L.m("upgrade table gcm id executed!");
            // Drops all three tables and rebuilds them through onCreate, so an upgrade discards
            // the stored login, remember time and push id; if a drop throws, the later drops and
            // onCreate are skipped.
            db.execSQL("DROP TABLE "+TABLE_LOGIN+" IF EXISTS;");
            db.execSQL("DROP TABLE "+TABLE_REMEMBER_TIME+" IF EXISTS;");
            db.execSQL("DROP TABLE "+TABLE_GCM_ID+" IF EXISTS;");
            onCreate(db);
        }
        catch (SQLiteException exception)
        {
            L.m(exception.getMessage());
        }
    }

    public void insertLogin(Login login)
    {
        // A null login leaves the stored row untouched; the method only closes whatever mDatabase
        // still references and the helper.
        if (login==null)
        {
            if (mDatabase!=null)
                mDatabase.close();
            close();
            return;
        }
        try
        {
            mDatabase=getWritableDatabase();
            // Clearing the table first keeps it to a single row, which getLogin and the
            // unconditional updates rely on.
            mDatabase.delete(TABLE_LOGIN,null,null);
            String query="INSERT INTO "+TABLE_LOGIN+"("
                    +COLUMN_HEADDRESS_ID+","
                    +COLUMN_HEADDRESS_NAME+","
                    +COLUMN_IS_MODIR+","
                    +COLUMN_NAME+","
                    +COLUMN_MOBILE+","
                    +COLUMN_PASS+","
                    +COLUMN_MAX_SHOW_DAYS+") VALUES (?,?,?,?,?,?,?);";
            SQLiteStatement statement=mDatabase.compileStatement(query);
            // Placeholders are numbered from 1 in the column-list order; bindString throws
            // IllegalArgumentException on null, so the headdress name, name, mobile and pass of
            // the login must be non-null, and that exception reaches the caller after the finally
            // block closes the database.
            statement.bindLong(1,login.getHeaddressId());
            statement.bindString(2,login.getHeaddressName());
            statement.bindLong(3,login.getIsModir());
            statement.bindString(4,login.getName());
            statement.bindString(5,login.getMobile());
            statement.bindString(6,login.getPass());
            statement.bindLong(7,login.getMaxShowDays());
            statement.execute();
            L.m("Insert login successfully!");
        }
        finally
        {
            if (mDatabase!=null)
                mDatabase.close();
            close();
        }
    }

    public Login getLogin()
    {
        Cursor result=null;
        // Opened before the try, so a failure to open the database reaches the caller instead of
        // becoming null.
        mDatabase=getWritableDatabase();
        try
        {
            String query="select * from "+TABLE_LOGIN;
            result=mDatabase.rawQuery(query,null);
            // An empty table yields null; the finally block still runs and closes the cursor and
            // the database.
            int size= result.getCount();
            if (size==0)
            {
                return null;
            }
            result.moveToFirst();
            // Reads by column position, matching the CREATE_TABLE_LOGIN order.
            int headdressId=result.getInt(0);
            String headdressName=result.getString(1);
            int isModir=result.getInt(2);
            String name=result.getString(3);
            String mobile= result.getString(4);
            String pass= result.getString(5);
            int maxShowDays=result.getInt(6);

            return new Login(
                    headdressId,
                    headdressName,
                    isModir,
                    name,
                    mobile,
                    pass,
                    maxShowDays);
        }
        catch (Exception ex)
        {
            // Any failure while reading yields null, the same result as an empty table, so callers
            // cannot tell the two apart.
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

    public void updateLogin(String name,String mobile,String pass)
    {
        try
        {
            mDatabase=getWritableDatabase();
            // The UPDATE has no WHERE clause, so it sets every row; with insertLogin keeping one
            // row that is the stored login, and on an empty table nothing changes. All three
            // values go through bindString and must be non-null.
            String query="UPDATE "+TABLE_LOGIN+" SET "
                    +COLUMN_NAME+"=?,"
                    +COLUMN_MOBILE+"=?,"
                    +COLUMN_PASS+"=?;";
            SQLiteStatement statement=mDatabase.compileStatement(query);
            statement.bindString(1,name);
            statement.bindString(2,mobile);
            statement.bindString(3,pass);
            statement.execute();
            L.m("UPDATE Name, Mobile & Pass successfully!");
        }
        finally
        {
            if (mDatabase!=null)
                mDatabase.close();
            close();
        }
    }

    public void updateMaxShowDays(int maxShowDays)
    {
        try
        {
            mDatabase=getWritableDatabase();
            // Like updateLogin, this applies to every row of the login table, that is, to the
            // single stored login if one exists.
            String query="UPDATE "+TABLE_LOGIN+" SET "
                    +COLUMN_MAX_SHOW_DAYS+"=?;";
            SQLiteStatement statement=mDatabase.compileStatement(query);
            statement.bindLong(1,maxShowDays);
            statement.execute();
            L.m("UPDATE MaxShowDays successfully!");
        }
        finally
        {
            if (mDatabase!=null)
                mDatabase.close();
            close();
        }
    }

    public void insertGcmId(String gcmId)
    {
        // A null id leaves the stored id as it is.
        if (gcmId==null)
        {
            if (mDatabase!=null)
                mDatabase.close();
            close();
            return;
        }
        try
        {
            mDatabase=getWritableDatabase();
            // Delete then insert, so the table keeps only the newest id.
            mDatabase.delete(TABLE_GCM_ID,null,null);
            String query="INSERT INTO "+ TABLE_GCM_ID+"("
                    + COLUMN_ID +") VALUES (?);";
            SQLiteStatement statement=mDatabase.compileStatement(query);
            statement.bindString(1,gcmId);
            statement.execute();
            L.m("Insert gcm id successfully!");
        }
        finally
        {
            if (mDatabase!=null)
                mDatabase.close();
            close();
        }
    }

    public String getGcmId()
    {
        Cursor result=null;
        // As in getLogin, opening happens outside the try, so an open failure is not turned into
        // null.
        mDatabase=getWritableDatabase();
        String gcmId=null;
        try
        {
            String query="select * from "+TABLE_GCM_ID;
            result=mDatabase.rawQuery(query,null);
            int size= result.getCount();
            if (size==0)
            {
                return null;
            }
            result.moveToFirst();
            // First column of the first row; null comes back when the table is empty or reading
            // fails.
            gcmId=result.getString(0);
        }
        catch (Exception ex)
        {
            // errors leave the id unset
        }
        finally
        {
            if (result!=null)
                result.close();
            if (mDatabase!=null)
                mDatabase.close();
            close();
        }
        return gcmId;
    }

    public void insertRememberTime(int rememberTime)
    {
        try
        {
            mDatabase=getWritableDatabase();
            // Replacing the row means getRememberTime reads the value written last.
            mDatabase.delete(TABLE_REMEMBER_TIME,null,null);
            String query="INSERT INTO "+TABLE_REMEMBER_TIME+"("
                    +COLUMN_REMEMBER_TIME+") VALUES (?);";
            SQLiteStatement statement=mDatabase.compileStatement(query);
            statement.bindLong(1,rememberTime);
            statement.execute();
            L.m("Insert remember time successfully!");
        }
        finally
        {
            if (mDatabase!=null)
                mDatabase.close();
            close();
        }
    }

    public int getRememberTime()
    {
        Cursor result=null;
        mDatabase=getWritableDatabase();
        // default when nothing is stored
        int rememberTime=30;
        try
        {
            String query="select * from "+TABLE_REMEMBER_TIME;
            result=mDatabase.rawQuery(query,null);
            int size= result.getCount();
            if (size==0)
            {
                return rememberTime;
            }
            result.moveToFirst();
            // A stored value replaces the default: after insertRememberTime(45) this returns 45,
            // while an empty table or a read failure gives 30.
            rememberTime=result.getInt(0);
        }
        catch (Exception ex)
        {
            // errors keep the default
        }
        finally
        {
            if (result!=null)
                result.close();
            if (mDatabase!=null)
                mDatabase.close();
            close();
        }
        return rememberTime;
    }
}
