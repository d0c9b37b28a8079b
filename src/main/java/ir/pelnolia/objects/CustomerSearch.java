/*
 * Holds a customer as returned by a search and is Parcelable so instances can cross Android
 * component boundaries. The record has id, name and mobile, a lock flag, reserve and visit counts,
 * two per-customer reservation limits and two dates kept as text. It can be built through the
 * no-arg constructor with setters or through the full constructor. The parcel pair writes and
 * reads the same eleven values in one fixed order.
 */
package ir.pelnolia.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomerSearch implements Parcelable{
    private long id;
    private String name;
    private String mobile;

    private boolean stateLock;
    private int reserveCount;
    private int visitedCount;
    private int notVisitedCount;
    /**
     * These limits are stored per customer. This class only holds them and never checks
     * reserveCount or any other value against them.
     */
    private int maxReserveCount;
    private int maxReserveDays;

    /**
     * Both dates are kept as strings exactly as supplied; nothing here parses them or checks their
     * format.
     */
    private String lastReserveDate;
    private String signupDate;



    /**
     * Leaves id and all counts at 0, stateLock false and every string null until the setters are
     * called.
     */
    public CustomerSearch(){

    }

    /**
     * Three String parameters sit side by side at the start and two at the end, so arguments
     * passed in the wrong order still compile and land in the wrong fields.
     */
    public CustomerSearch(long id,
                          String name,
                          String mobile,

                          boolean stateLock,
                          int reserveCount,
                          int visitedCount,
                          int notVisitedCount,

                          int maxReserveCount,
                          int maxReserveDays,

                          String lastReserveDate,
                          String signupDate
    ){
        this.id = id;
        this.name = name;
        this.mobile = mobile;

        this.stateLock = stateLock;
        this.reserveCount = reserveCount;
        this.visitedCount = visitedCount;
        this.notVisitedCount = notVisitedCount;

        this.maxReserveCount = maxReserveCount;
        this.maxReserveDays = maxReserveDays;

        this.lastReserveDate = lastReserveDate;
        this.signupDate = signupDate;
    }

    /**
     * Reads values in write order. stateLock is true only when the stored int is exactly 1, and
     * each string comes back null if it was written as null.
     */
    private CustomerSearch(Parcel in) {
        id = in.readLong();
        name = in.readString();
        mobile = in.readString();

        stateLock = in.readInt()==1;
        reserveCount = in.readInt();
        visitedCount = in.readInt();
        notVisitedCount = in.readInt();

        maxReserveCount = in.readInt();
        maxReserveDays = in.readInt();

        lastReserveDate = in.readString();
        signupDate = in.readString();

    }

    /**
     * Android's unmarshalling finds this field by name; newArray allocates an array of nulls.
     */
    public static final Creator<CustomerSearch> CREATOR = new Creator<CustomerSearch>() {
        @Override
        public CustomerSearch createFromParcel(Parcel in) {
            return new CustomerSearch(in);
        }

        @Override
        public CustomerSearch[] newArray(int size) {
            return new CustomerSearch[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMaxReserveCount() {
        return maxReserveCount;
    }

    public void setMaxReserveCount(int maxReserveCount) {
        this.maxReserveCount = maxReserveCount;
    }

    public int getMaxReserveDays() {
        return maxReserveDays;
    }

    public void setMaxReserveDays(int maxReserveDays) {
        this.maxReserveDays = maxReserveDays;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getLastReserveDate() {
        return lastReserveDate;
    }

    public void setLastReserveDate(String lastReserveDate) {
        this.lastReserveDate = lastReserveDate;
    }

    public String getSignupDate() {
        return signupDate;
    }

    public void setSignupDate(String signupDate) {
        this.signupDate = signupDate;
    }

    public boolean getStateLock() {
        return stateLock;
    }

    public void setStateLock(boolean stateLock) {
        this.stateLock = stateLock;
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


    /**
     * Returning 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(mobile);
        dest.writeInt(stateLock?1:0);
        dest.writeInt(reserveCount);
        dest.writeInt(visitedCount);
        dest.writeInt(notVisitedCount);
        dest.writeInt(maxReserveCount);
        dest.writeInt(maxReserveDays);
        dest.writeString(lastReserveDate);
        dest.writeString(signupDate);
    }


}
