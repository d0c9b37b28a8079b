/*
 * Caches one settings document as JSON text in a single-column SQLite table and turns it back into
 * a Settings object. That object holds shop details, default signup limits and a list of Barber
 * entries. insert replaces the stored document, getContent reads and parses it, and deleteContent
 * empties the table. Each opens the writable database itself and closes the handle and the helper
 * in finally, so no connection is held between calls.
 */
package ir.pelnolia.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import ir.pelnolia.json.Util;
import ir.pelnolia.logging.L;
import ir.pelnolia.objects.Barber;
import ir.pelnolia.objects.Settings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DBSettings extends SQLiteOpenHelper {

	private static final String DB_NAME = "setting_db";
	private static final int DB_VERSION = 1;

	// Table Name
	private static final String TABLE_SETTINGS = "settings";

	// column names
	private static final String COLUMN_CONTENT = "_content";

	// Table create statement
	private static final String CREATE_TABLE_SETTINGS = "CREATE TABLE "
			+ TABLE_SETTINGS + " (" + COLUMN_CONTENT + " text" + ");";

	private SQLiteDatabase mDatabase;
	private Context mContext;

	public DBSettings(Context context) {
		super(context, DB_NAME, null, DB_VERSION);

		mContext = context;

	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		try {
			database.execSQL(CREATE_TABLE_SETTINGS);
			L.m("Create table settings successfully!");
		} catch (SQLiteException e) {
			L.m(e.getMessage());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {

		try {
			L.m("upgrade table settings executed!");
			// A version change drops and recreates the table, so the cached document is lost and
			// must be inserted again.
			String upgrade_table = "DROP TABLE " + TABLE_SETTINGS
					+ " IF EXISTS;";
			database.execSQL(upgrade_table);
			onCreate(database);
		} catch (SQLiteException e) {
			L.m(e.getMessage());
		}
	}

	public void insert(JSONObject content) {
		// Null content leaves the existing row untouched and only closes any handle left open
		// earlier.
		if (content == null) {
			if (null != mDatabase) {
				mDatabase.close();
			}
			close();
			return;
		}

		try {
			mDatabase = this.getWritableDatabase();

			// Deleting all rows first keeps at most one document stored, which matches getContent
			// reading only the first row.
			mDatabase.delete(TABLE_SETTINGS, null, null);

			String query = "INSERT INTO " + TABLE_SETTINGS + "("
					+ COLUMN_CONTENT + ") VALUES (?);";

			SQLiteStatement stat = mDatabase.compileStatement(query);
			// The whole object is serialized with toString and bound as a parameter, so the JSON
			// text is stored verbatim.
			stat.bindString(1, content.toString());
			stat.execute();

			L.m("Insert settings successfully!");

		} finally {
			if (null != mDatabase) {
				mDatabase.close();
			}
			close();

		}
	}

	public Settings getContent() {
		int rowsCount = 0;
		Cursor cursor = null;
		// Opening happens outside the try, so an error there reaches the caller rather than
		// yielding null.
		mDatabase = this.getWritableDatabase();
		Settings setting = null;

		try {
			String query = "select * from " + TABLE_SETTINGS;
			cursor = mDatabase.rawQuery(query, null);
			rowsCount = cursor.getCount();
			// An empty table returns null after the finally block closes the cursor and the
			// database.
			if (rowsCount == 0) {
				return null;
			}

			cursor.moveToFirst();

			L.m("Get all settings : " + rowsCount);
			// Text that is not valid JSON throws here; the catch below swallows it and setting
			// stays null.
			JSONObject object = new JSONObject(cursor.getString(0));

            // parseJsonObject returns null on any exception, so getContent returns null for both
            // an absent and an unusable document.
            setting = parseJsonObject(object);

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
		return setting;
	}

    /**
     * Reads three required top-level keys: HeaddressInfo, DefaultSignup and Barbers. If any of
     * them, or any shop or signup field, is missing or of the wrong type, the getter throws and
     * the whole document yields null. Barber entries, by contrast, tolerate missing fields.
     */
    private Settings parseJsonObject(JSONObject object) {
        try {
            JSONObject headdressInfo = object
                    .getJSONObject("HeaddressInfo");
            JSONObject defaultSignup = object
                    .getJSONObject("DefaultSignup");
            JSONArray array = object.getJSONArray("Barbers");

            String name = headdressInfo.getString("Name");
            String tel = headdressInfo.getString("Tel");
            String address = headdressInfo.getString("Address");
            String tozihat = headdressInfo.getString("Tozihat");

            // getInt also accepts a numeric string, so "ReserveCount": "3" yields 3, while a
            // non-numeric value throws and makes the whole parse return null.
            int defaultSignupReserveCount = defaultSignup
                    .getInt("ReserveCount");
            int defaultSignupMaxReserveDays = defaultSignup
                    .getInt("MaxReserveDays");
            int defaultSignupMaxShowDays = defaultSignup
                    .getInt("MaxShowDays");
            int defaultSignupLock = defaultSignup.getInt("Lock");

            ArrayList<Barber> list = new ArrayList<Barber>();

            // Each barber starts from the defaults below (0, empty string, false). A field
            // overwrites its default only when Util.Contains reports the key on that object, so an
            // entry like {"Id":4} still yields a Barber with id 4 and everything else defaulted.
            for (int i = 0; i < array.length(); i++) {
                int id = 0;
                String barberName = "";
                boolean isAm = false;
                boolean isPm = false;
                int startTimeAm = 0;
                int endTimeAm = 0;
                int startTimePm = 0;
                int endTimePm = 0;
                int priod = 0;
                int maxShowDays = 0;
                int lockCancel = 0;
                int lockHours = 0;
                boolean sa = false;
                boolean su = false;
                boolean mo = false;
                boolean tu = false;
                boolean we = false;
                boolean th = false;
                boolean fr = false;
                int link = 0;
                String linkName = "";
                boolean isActivePay = false;
                int mablagh = 0;

                // A non-object element in Barbers throws and discards the entire result, not just
                // this entry.
                JSONObject currentObject = array.getJSONObject(i);

                if (Util.Contains(currentObject, "Id")) {
                    id = currentObject.getInt("Id");
                }
                if (Util.Contains(currentObject, "Name")) {
                    barberName = currentObject.getString("Name");
                }
                if (Util.Contains(currentObject, "IsAm")) {
                    isAm = currentObject.getBoolean("IsAm");
                }
                if (Util.Contains(currentObject, "IsPm")) {
                    isPm = currentObject.getBoolean("IsPm");
                }
                if (Util.Contains(currentObject, "StartTimeAm")) {
                    // Unlike the other fields, the four time values arrive as strings and go
                    // through Util.TimeToInt to become the ints the Barber takes.
                    startTimeAm = Util.TimeToInt(currentObject
                            .getString("StartTimeAm"));
                }
                if (Util.Contains(currentObject, "EndTimeAm")) {
                    endTimeAm = Util.TimeToInt(currentObject
                            .getString("EndTimeAm"));
                }
                if (Util.Contains(currentObject, "StartTimePm")) {
                    startTimePm = Util.TimeToInt(currentObject
                            .getString("StartTimePm"));
                }
                if (Util.Contains(currentObject, "EndTimePm")) {
                    endTimePm = Util.TimeToInt(currentObject
                            .getString("EndTimePm"));
                }
                if (Util.Contains(currentObject, "Priod")) {
                    priod = currentObject.getInt("Priod");
                }
                if (Util.Contains(currentObject, "MaxShowDays")) {
                    maxShowDays = currentObject.getInt("MaxShowDays");
                }
                if (Util.Contains(currentObject, "LockCancel")) {
                    lockCancel = currentObject.getInt("LockCancel");
                }
                if (Util.Contains(currentObject, "LockHours")) {
                    lockHours = currentObject.getInt("LockHours");
                }
                if (Util.Contains(currentObject, "Sa")) {
                    sa = currentObject.getBoolean("Sa");
                }
                if (Util.Contains(currentObject, "Su")) {
                    su = currentObject.getBoolean("Su");
                }
                if (Util.Contains(currentObject, "Mo")) {
                    mo = currentObject.getBoolean("Mo");
                }
                if (Util.Contains(currentObject, "Tu")) {
                    tu = currentObject.getBoolean("Tu");
                }
                if (Util.Contains(currentObject, "We")) {
                    we = currentObject.getBoolean("We");
                }
                if (Util.Contains(currentObject, "Th")) {
                    th = currentObject.getBoolean("Th");
                }
                if (Util.Contains(currentObject, "Fr")) {
                    fr = currentObject.getBoolean("Fr");
                }
                if (Util.Contains(currentObject, "Link")) {
                    link = currentObject.getInt("Link");
                }
                if (Util.Contains(currentObject, "LinkName")) {
                    linkName = currentObject.getString("LinkName");
                }
                // Present keys are still read with throwing getters: getBoolean accepts true,
                // false or the strings "true" and "false", but "IsActivePay": "yes" throws and
                // nulls the whole result.
                if (Util.Contains(currentObject, "IsActivePay")) {
                    isActivePay = currentObject.getBoolean("IsActivePay");
                }
                if (Util.Contains(currentObject, "Mablagh")) {
                    mablagh = currentObject.getInt("Mablagh");
                }

                // Argument order must match the Barber constructor exactly; most arguments are
                // ints or booleans, so swapping two neighbours would still compile.
                Barber barber = new Barber(id, barberName, isAm, isPm, startTimeAm,
                        endTimeAm, startTimePm, endTimePm, priod, maxShowDays,
                        lockCancel, lockHours, sa, su, mo, tu, we, th, fr,
                        link, linkName, isActivePay, mablagh);

                list.add(barber);

            }


            // Barbers appear in the list in the same order as in the JSON array, and an empty
            // array gives an empty list, not null.
            return new Settings(name, tel, address, tozihat,
                    defaultSignupReserveCount, defaultSignupMaxReserveDays,
                    defaultSignupMaxShowDays, defaultSignupLock, list);

        } catch (Exception e) {
            // Any parsing exception ends here, so callers see null instead of a partly filled
            // Settings.
            return null;
        }
    }

    public void deleteContent() {

        try {
            // Empties the table without dropping it, so a later insert can write again without
            // recreating the schema.
            mDatabase = this.getWritableDatabase();
            mDatabase.delete(TABLE_SETTINGS, null, null);

        } finally {
            if (null != mDatabase) {
                mDatabase.close();
            }
            close();
        }
    }
}
