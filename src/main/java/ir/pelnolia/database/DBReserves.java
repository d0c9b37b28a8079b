/*
 * Keeps a single JSON object in a local SQLite table with one text column, replacing it on each
 * insert and reading it back as a JSONObject. Each public method opens the writable database
 * itself and, in a finally block, closes both that handle and the helper. No connection outlives a
 * call, so the methods can be called in any order.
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

public class DBReserves extends SQLiteOpenHelper {

	private static final String DB_NAME = "reserves_db";
	private static final int DB_VERSION = 1;

	// Table Name
	private static final String TABLE_RESERVES = "reserves";

	// column names
	private static final String COLUMN_CONTENT = "_content";

	// Table create statement
	private static final String CREATE_TABLE_RESERVES = "CREATE TABLE "
			+ TABLE_RESERVES + " (" + COLUMN_CONTENT + " text" + ");";

	private SQLiteDatabase mDatabase;
	private Context mContext;

	public DBReserves(Context context) {
		super(context, DB_NAME, null, DB_VERSION);

		mContext = context;

	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		try {
			database.execSQL(CREATE_TABLE_RESERVES);
			L.m("Create table reserves successfully!");
		} catch (SQLiteException e) {
			L.m(e.getMessage());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {

		try {
			L.m("upgrade table reserves executed!");
			// On a version change the table is dropped and rebuilt through onCreate, so stored
			// content is discarded rather than migrated.
			String upgrade_table = "DROP TABLE " + TABLE_RESERVES
					+ " IF EXISTS;";
			database.execSQL(upgrade_table);
			onCreate(database);
		} catch (SQLiteException e) {
			L.m(e.getMessage());
		}
	}

	public void insert(JSONObject content) {
		// A null argument writes nothing and leaves the stored row as it was; it only closes any
		// handle left open by an earlier call.
		if (content == null) {
			if (null != mDatabase) {
				mDatabase.close();
			}
			close();
			return;
		}

		try {
			mDatabase = this.getWritableDatabase();

			// Clearing every row before the insert keeps at most one row in the table, which
			// getContent relies on when it reads only the first.
			mDatabase.delete(TABLE_RESERVES, null, null);

			String query = "INSERT INTO " + TABLE_RESERVES + "("
					+ COLUMN_CONTENT + ") VALUES (?);";

			SQLiteStatement stat = mDatabase.compileStatement(query);
			stat.bindString(1, content.toString());
			stat.execute();

			L.m("Insert reserves successfully!");

		} finally {
			if (null != mDatabase) {
				mDatabase.close();
			}
			close();

		}
	}

	public JSONObject getContent() {
		int rowsCount = 0;
		Cursor cursor = null;
		mDatabase = this.getWritableDatabase();
		JSONObject object = null;

		try {
			String query = "select * from " + TABLE_RESERVES;
			cursor = mDatabase.rawQuery(query, null);
			rowsCount = cursor.getCount();
			// An empty table returns null; the finally block still closes the cursor and the
			// database.
			if (rowsCount == 0) {
				return null;
			}

			cursor.moveToFirst();

			L.m("Get all reserves : " + rowsCount);
			// Stored text that fails to parse as JSON is caught below, and the method then returns
			// object, which is still null.
			object = new JSONObject(cursor.getString(0));
			return object;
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
		return object;
	}

	public void deleteContent() {

		try {
			mDatabase = this.getWritableDatabase();
			mDatabase.delete(TABLE_RESERVES, null, null);
		} finally {
			if (null != mDatabase) {
				mDatabase.close();
			}
			close();
		}
	}

}
