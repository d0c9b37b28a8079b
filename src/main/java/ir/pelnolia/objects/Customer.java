/*
 * Carries one customer reservation row and makes it Parcelable so it can be handed between Android
 * components. The row holds customer and reserve ids, name and mobile, time and description text,
 * a lock flag, a visit state code, three counts, the barber's name and an amount. An object can be
 * filled through the no-arg constructor plus setters, or all at once through the full constructor.
 * The parcel methods copy every field in one fixed order.
 */
package ir.pelnolia.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class Customer implements Parcelable{
    private long id;
    private long reserveId;
    private String name;
    private String mobile;
    private String tozihat;
    private String time;

    private String barberName;

    private boolean stateLock;
    private int stateVisite;
    private int reserveCount;
    private int visitedCount;
    private int notVisitedCount;
    private int mablagh;

    /**
     * Leaves every field at its Java default: ids, counts and mablagh are 0, stateLock is false
     * and all strings are null. Callers then fill it through the setters.
     */
    public Customer(){

    }

    /**
     * The parameters put time before tozihat, unlike the field declarations. Both are Strings, so
     * swapping the two arguments still compiles and silently mixes up their values.
     */
    public Customer(long id,
                    long reserveId,
                    String name,
                    String mobile,
                    String time,
                    String tozihat,
                    boolean stateLock,
                    int stateVisite,
                    int reserveCount,
                    int visitedCount,
                    int notVisitedCount,
                    String barberName,
                    int mablagh
                    ){
        this.id = id;
        this.reserveId = reserveId;

        this.name = name;
        this.mobile = mobile;

        this.time = time;
        this.tozihat = tozihat;

        this.stateLock = stateLock;
        this.stateVisite = stateVisite;
        this.reserveCount = reserveCount;
        this.visitedCount = visitedCount;
        this.notVisitedCount = notVisitedCount;

        this.barberName = barberName;
        this.mablagh = mablagh;
    }

    /**
     * Mirrors writeToParcel field by field. stateLock is decoded as readInt()==1, so only the
     * exact value 1 gives true and an int of 2 would read as false.
     */
    private Customer(Parcel in) {
        id = in.readLong();
        reserveId = in.readLong();
        name = in.readString();
        mobile = in.readString();
        time = in.readString();
        tozihat = in.readString();
        stateLock = in.readInt()==1;
        stateVisite = in.readInt();
        reserveCount = in.readInt();
        visitedCount = in.readInt();
        notVisitedCount = in.readInt();
        barberName = in.readString();
        mablagh = in.readInt();
    }

    /**
     * Android looks up this static field by name to unmarshal instances; newArray returns a
     * null-filled array of the given size.
     */
    public static final Creator<Customer> CREATOR = new Creator<Customer>() {
        @Override
        public Customer createFromParcel(Parcel in) {
            return new Customer(in);
        }

        @Override
        public Customer[] newArray(int size) {
            return new Customer[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getReserveId() {
        return reserveId;
    }

    public void setReserveId(long reserveId) {
        this.reserveId = reserveId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTozihat() {
        return tozihat;
    }

    public void setTozihat(String tozihat) {
        this.tozihat = tozihat;
    }

    public boolean getStateLock() {
        return stateLock;
    }

    public void setStateLock(boolean stateLock) {
        this.stateLock = stateLock;
    }

    public int getStateVisite() {
        return stateVisite;
    }

    public void setStateVisite(int stateVisite) {
        this.stateVisite = stateVisite;
    }

    public int getReserveCount() {
        return reserveCount;
    }

    public void setReserveCount(int reserveCount) {
        this.reserveCount = reserveCount;
    }

    public int getVisitedCount() {
        return visitedCount;
    }

    public void setVisitedCount(int visitedCount) {
        this.visitedCount = visitedCount;
    }

    public int getNotVisitedCount() {
        return notVisitedCount;
    }

    public void setNotVisitedCount(int notVisitedCount) {
        this.notVisitedCount = notVisitedCount;
    }

    public String getBarberName() {
        return barberName;
    }

    public void setBarberName(String barberName) {
        this.barberName = barberName;
    }

    public int getMablagh() {
        return mablagh;
    }

    public void setMablagh(int mablagh) {
        this.mablagh = mablagh;
    }

    /**
     * Returning 0 means nothing in this parcel is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(reserveId);
        dest.writeString(name);
        dest.writeString(mobile);
        dest.writeString(time);
        dest.writeString(tozihat);
        dest.writeInt(stateLock?1:0);
        dest.writeInt(stateVisite);
        dest.writeInt(reserveCount);
        dest.writeInt(visitedCount);
        dest.writeInt(notVisitedCount);
        dest.writeString(barberName);
        dest.writeInt(mablagh);
    }


}
