/*
 * Holds a date and its weekday together with a HeaddressInfo and a list of integer times, and
 * makes the whole entry Parcelable. getWeekdayName converts the weekday number to text through
 * Util. The parcel methods write the HeaddressInfo as a tagged value and the integers as a generic
 * list, and the private constructor reads them back in that same order.
 */
package ir.pelnolia.objects;

import android.os.Parcel;
import android.os.Parcelable;

import ir.pelnolia.json.Util;

import java.util.ArrayList;

public class ExeptionDay implements Parcelable{
    private HeaddressInfo headdressInfo;
    private String date;
    private int weekday;
    private ArrayList<Integer> times;

    public ExeptionDay(HeaddressInfo headdressInfo,
                      String date,
                      int weekday,
                      ArrayList<Integer> times){
        this.headdressInfo = headdressInfo;
        this.date = date;
        this.weekday = weekday;
        this.times = times;
    }

    private ExeptionDay(Parcel in) {
        // The HeaddressInfo class loader is passed so that readValue can rebuild what writeValue
        // wrote in writeToParcel.
        headdressInfo = (HeaddressInfo)in.readValue(HeaddressInfo.class.getClassLoader());;
        date = in.readString();
        weekday = in.readInt();
        // The list is created before readList fills it, so times is non-null after unparceling.
        times = new ArrayList<>();
        in.readList(times, Integer.class.getClassLoader());
    }

    public static final Creator<ExeptionDay> CREATOR = new Creator<ExeptionDay>() {
        @Override
        public ExeptionDay createFromParcel(Parcel in) {
            return new ExeptionDay(in);
        }

        @Override
        public ExeptionDay[] newArray(int size) {
            return new ExeptionDay[size];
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
     * Returns the live list rather than a copy, so caller edits affect this object.
     */
    public ArrayList<Integer> getTimes() {
        return times;
    }

    public void setTimes(ArrayList<Integer> times) {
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
        // writeList tags each element with its type, and readList in the private constructor
        // decodes the elements back as Integer values.
        dest.writeList(times);
    }
}
