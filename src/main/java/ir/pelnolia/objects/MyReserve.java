/*
 * Parcelable record of one reservation: id, date, weekday number, time, mablagh, tozihat and
 * barber name. The weekday is stored as an int and becomes a name only when read, through
 * Util.GetWeekdayName. writeToParcel and the Parcel constructor share one field order, so the
 * object can be passed between screens without loss.
 */
package ir.pelnolia.objects;

import android.os.Parcel;
import android.os.Parcelable;

import ir.pelnolia.json.Util;

/**
 * One of the user's own reservations. Date and time stay exactly as the server sent them.
 */
public class MyReserve implements Parcelable {
    /**
     * A long, written with writeLong; the constructor must keep reading it with readLong or every
     * later field shifts.
     */
    private long id;
    private String date;
    /**
     * 0 means Saturday and 6 Friday; any other value gives an empty name.
     */
    private int weekday;
    private String time;
    private int mablagh;
    private String tozihat;
    private String barberName;

    public MyReserve(long id, String date, int weekday, String time, int mablagh, String tozihat, String barberName) {
        this.id = id;
        this.date = date;
        this.weekday = weekday;
        this.time = time;
        this.mablagh = mablagh;
        this.tozihat = tozihat;
        this.barberName = barberName;
    }

    /**
     * Order: long id, date, int weekday, time, int mablagh, tozihat, barberName, the same as
     * writeToParcel.
     */
    private MyReserve(Parcel in) {
        id = in.readLong();
        date = in.readString();
        weekday = in.readInt();
        time = in.readString();
        mablagh = in.readInt();
        tozihat = in.readString();
        barberName = in.readString();
    }

    public static final Creator<MyReserve> CREATOR = new Creator<MyReserve>() {
        @Override
        public MyReserve createFromParcel(Parcel in) {
            return new MyReserve(in);
        }

        @Override
        public MyReserve[] newArray(int size) {
            return new MyReserve[size];
        }
    };

    public long getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    /**
     * For example, weekday 6 gives the last entry of Util's table (Friday), and 9 gives "".
     */
    public String getWeekdayName() {
        return Util.GetWeekdayName(weekday);
    }

    public String getTime() {
        return time;
    }

    public int getMablagh() {
        return mablagh;
    }

    public String getTozihat() {
        return tozihat;
    }

    public String getBarberName() {
        return barberName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(date);
        dest.writeInt(weekday);
        dest.writeString(time);
        dest.writeInt(mablagh);
        dest.writeString(tozihat);
        dest.writeString(barberName);
    }
}
