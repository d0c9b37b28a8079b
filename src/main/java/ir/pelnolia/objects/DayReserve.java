/*
 * Groups one day's reservation slots, a HeaddressInfo, a date string and a weekday number, and
 * makes the group Parcelable. getWeekdayName turns the stored number into text through Util. The
 * parcel methods nest the HeaddressInfo as a tagged value and the slots as a typed list of
 * TimeReserve.
 */
package ir.pelnolia.objects;

import android.os.Parcel;
import android.os.Parcelable;

import ir.pelnolia.json.Util;

import java.util.ArrayList;

public class DayReserve implements Parcelable{
    private HeaddressInfo headdressInfo;
    private String date;
    private int weekday;
    private ArrayList<TimeReserve> times;

    public DayReserve(HeaddressInfo headdressInfo,
                      String date,
                      int weekday,
                      ArrayList<TimeReserve> times){
        this.headdressInfo = headdressInfo;
        this.date = date;
        this.weekday = weekday;
        this.times = times;
    }

    private DayReserve(Parcel in) {
        // readValue needs a class loader that can see HeaddressInfo, so that class's own loader is
        // passed in. It pairs with writeValue in writeToParcel.
        headdressInfo = (HeaddressInfo)in.readValue(HeaddressInfo.class.getClassLoader());
        date = in.readString();
        weekday = in.readInt();
        // A fresh list is created first because readTypedList fills an existing list, so times is
        // never null after unparceling.
        times = new ArrayList<>();
        in.readTypedList(times, TimeReserve.CREATOR);;
    }

    public static final Creator<DayReserve> CREATOR = new Creator<DayReserve>() {
        @Override
        public DayReserve createFromParcel(Parcel in) {
            return new DayReserve(in);
        }

        @Override
        public DayReserve[] newArray(int size) {
            return new DayReserve[size];
        }
    };

    public HeaddressInfo getHeaddressInfo() {
        return headdressInfo;
    }

    public void setHeaddressInfo(HeaddressInfo headdressInfo) {
        this.headdressInfo = headdressInfo;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getWeekday() {
        return weekday;
    }

    public void setWeekday(int weekday) {
        this.weekday = weekday;
    }

    /**
     * Returns the stored list itself, so callers' changes to it show up in this object.
     */
    public ArrayList<TimeReserve> getTimes() {
        return times;
    }

    public void setTimes(ArrayList<TimeReserve> times) {
        this.times = times;
    }

    public String getWeekdayName(){
        return Util.GetWeekdayName(weekday);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(headdressInfo);
        dest.writeString(date);
        dest.writeInt(weekday);
        // writeTypedList writes each element without its class name, so the reader must supply
        // TimeReserve.CREATOR, as the private constructor does.
        dest.writeTypedList(times);
    }
}
