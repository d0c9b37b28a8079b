/*
 * Carries one day's schedule settings between Android components as a Parcelable: morning and
 * afternoon start and end times, a priod value, chair counts for each half, a date string, the
 * current time, lockHours and a deposit. An instance is built empty, through the eleven-argument
 * constructor, or from a Parcel via CREATOR. writeToParcel and the private Parcel constructor must
 * keep the same field order so that a round trip restores each value in place. Only the four times
 * and the two chair counts have setters; the other fields are fixed once built.
 */
package ir.pelnolia.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class HeaddressInfo implements Parcelable {

    private int startTimeAm ;
    private int endTimeAm ;
    private int startTimePm ;
    private int endTimePm ;
    private int priod;
    private int chairsAm ;
    private int chairsPm ;
    private String todayDate ;
    private int currentTime ;
    private int lockHours;

    public HeaddressInfo(){
    }

    /**
     * The argument order here matches the order clone passes, with deposit last even though its
     * field is declared further down.
     */
    public HeaddressInfo(int startTimeAm, int endTimeAm, int startTimePm, int endTimePm, int priod, int chairsAm, int chairsPm, String todayDate, int currentTime, int lockHours,int deposit){
        this.startTimeAm = startTimeAm ;
        this.endTimeAm = endTimeAm ;
        this.startTimePm = startTimePm ;
        this.endTimePm = endTimePm ;
        this.priod = priod ;
        this.chairsAm = chairsAm ;
        this.chairsPm = chairsPm ;
        this.todayDate = todayDate ;
        this.currentTime = currentTime ;
        this.lockHours = lockHours ;
        this.deposit = deposit ;
    }

    /**
     * Builds the copy through the full constructor rather than Object.clone, so every field,
     * deposit included, must be passed here; the todayDate String reference is shared rather than
     * duplicated.
     */
    public HeaddressInfo clone(){
        return new HeaddressInfo(startTimeAm,endTimeAm,startTimePm,endTimePm,priod,chairsAm,chairsPm,todayDate,currentTime,lockHours,deposit);
    }

    public int getStartTimeAm() {
        return startTimeAm;
    }

    public int getEndTimeAm() {
        return endTimeAm;
    }

    public int getStartTimePm() {
        return startTimePm;
    }

    public int getEndTimePm() {
        return endTimePm;
    }

    public int getChairsAm() {
        return chairsAm;
    }

    public int getChairsPm() {
        return chairsPm;
    }

    public String getTodayDate() {
        return todayDate;
    }

    public int getCurrentTime() {
        return currentTime;
    }

    public int getLockHours() {
        return lockHours;
    }

    public int getPriod() {
        return priod;
    }

    public int getDeposit() {
        return deposit;
    }

    public void setStartTimeAm(int startTimeAm) {
        this.startTimeAm = startTimeAm;
    }

    public void setEndTimeAm(int endTimeAm) {
        this.endTimeAm = endTimeAm;
    }

    public void setStartTimePm(int startTimePm) {
        this.startTimePm = startTimePm;
    }

    public void setEndTimePm(int endTimePm) {
        this.endTimePm = endTimePm;
    }

    public void setChairsAm(int chairsAm) {
        this.chairsAm = chairsAm;
    }

    public void setChairsPm(int chairsPm) {
        this.chairsPm = chairsPm;
    }
    private int deposit;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads eleven values in exactly the order writeToParcel writes them. Parcel stores no field
     * names, so swapping two reads would silently put, for example, endTimeAm's value into
     * startTimeAm.
     */
    private HeaddressInfo(Parcel source){
        startTimeAm = source.readInt();
        endTimeAm = source.readInt();
        startTimePm = source.readInt();
        endTimePm = source.readInt();
        priod = source.readInt();
        chairsAm = source.readInt();
        chairsPm = source.readInt();
        // writeString and readString carry a null date through as null.
        todayDate = source.readString();
        currentTime = source.readInt();
        lockHours = source.readInt();
        deposit = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(startTimeAm);
        dest.writeInt(endTimeAm);
        dest.writeInt(startTimePm);
        dest.writeInt(endTimePm);
        dest.writeInt(priod);
        dest.writeInt(chairsAm);
        dest.writeInt(chairsPm);
        dest.writeString(todayDate);
        dest.writeInt(currentTime);
        dest.writeInt(lockHours);
        dest.writeInt(deposit);
    }

    /**
     * Android looks up this static CREATOR field by name when unparceling; newArray returns an
     * array of nulls for the framework to fill.
     */
    public static final Parcelable.Creator<HeaddressInfo> CREATOR
            = new Parcelable.Creator<HeaddressInfo>() {
        public HeaddressInfo createFromParcel(Parcel in) {
            return new HeaddressInfo(in);
        }

        public HeaddressInfo[] newArray(int size) {
            return new HeaddressInfo[size];
        }
    };

}
