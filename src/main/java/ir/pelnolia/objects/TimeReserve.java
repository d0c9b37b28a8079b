/*
 * Represents one reservable time slot as a Parcelable: an int value plus four independent flags,
 * isNormal, isClose, isMyReserve and isFulled. Nothing in the class keeps the flags mutually
 * exclusive, so the constructor or the setters can set any combination. The Parcel constructor
 * reads the fields back in the same order writeToParcel writes them.
 */
package ir.pelnolia.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class TimeReserve implements Parcelable {

    public TimeReserve() {
    }

    public TimeReserve(int value, boolean isNormal, boolean isClose, boolean isMyReserve, boolean isFulled) {
        this.value = value;
        this.isNormal = isNormal;
        this.isClose = isClose;
        this.isMyReserve = isMyReserve;
        this.isFulled = isFulled;
    }

    private int value ;
    private boolean isNormal ;
    private boolean isClose ;
    private boolean isMyReserve ;
    private boolean isFulled ;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public boolean getIsNormal() {
        return isNormal;
    }

    public void setIsNormal(boolean isNormal) {
        this.isNormal = isNormal;
    }

    public boolean getIsClose() {
        return isClose;
    }

    public void setIsClose(boolean isClose) {
        this.isClose = isClose;
    }

    public boolean getIsMyReserve() {
        return isMyReserve;
    }

    public void setIsMyReserve(boolean isMyReserve) {
        this.isMyReserve = isMyReserve;
    }

    public boolean getIsFulled() {
        return isFulled;
    }

    public void setIsFulled(boolean isFulled) {
        this.isFulled = isFulled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each boolean is read as one byte and counts as true for any non-zero value, mirroring the
     * 1/0 bytes written below. The order value, isNormal, isClose, isMyReserve, isFulled must
     * match writeToParcel exactly.
     */
    private TimeReserve(Parcel source){
        value = source.readInt();
        isNormal = source.readByte() != 0;
        isClose = source.readByte() != 0;
        isMyReserve = source.readByte() != 0;
        isFulled = source.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value);
        dest.writeByte((byte) (isNormal ? 1 : 0));
        dest.writeByte((byte) (isClose ? 1 : 0));
        dest.writeByte((byte) (isMyReserve ? 1 : 0));
        dest.writeByte((byte) (isFulled ? 1 : 0));
    }

    /**
     * The framework finds this field by name when recreating slots from a Parcel; newArray returns
     * unfilled slots.
     */
    public static final Parcelable.Creator<TimeReserve> CREATOR
            = new Parcelable.Creator<TimeReserve>() {
        public TimeReserve createFromParcel(Parcel in) {
            return new TimeReserve(in);
        }

        public TimeReserve[] newArray(int size) {
            return new TimeReserve[size];
        }
    };

}
