/*
 * Holds a barber record and lets Android pass it between components as a Parcelable. The record
 * has two shift flags with their start and end times, several numeric scheduling values, seven
 * per-day flags, a link id and name, a payment switch with an amount, and a description. The full
 * constructor fills everything except tozihat, while the short constructor keeps only identity,
 * the shift flags and the description and zeroes the rest. writeToParcel and the private Parcel
 * constructor must handle fields in exactly the same order, because a parcel is read back
 * positionally.
 */
package ir.pelnolia.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class Barber implements Parcelable {
    private int id;
    private String name;
    private boolean isAm;
    private boolean isPm;
    private int startTimeAm;
    private int endTimeAm;
    private int startTimePm;
    private int endTimePm;
    private int priod;
    private int maxShowDays;
    private int lockCancel;
    private int lockHours;
    private boolean sa;
    private boolean su;
    private boolean mo;
    private boolean tu;
    private boolean we;
    private boolean th;
    private boolean fr;
    private int link;
    private String linkName;
    private boolean isActivePay;
    private int mablagh;
    private String tozihat;


    /**
     * This is the full form used for complete records. tozihat is not a parameter here, so it
     * stays null; writeString and readString carry that null through a parcel unchanged.
     */
    public Barber(int id, String name,
                   boolean isAm,
                   boolean isPm,
                   int startTimeAm,
                   int endTimeAm,
                   int startTimePm,
                   int endTimePm,
                   int priod,
                   int maxShowDays,
                   int lockCancel,
                   int lockHours,
                   boolean sa,
                   boolean su,
                   boolean mo,
                   boolean tu,
                   boolean we,
                   boolean th,
                   boolean fr,
                   int link,
                   String linkName,
                   boolean isActivePay,
                   int mablagh) {
        this.id = id;
        this.name = name;

        this.isAm = isAm;
        this.isPm = isPm;

        this.startTimeAm = startTimeAm;
        this.endTimeAm = endTimeAm;
        this.startTimePm = startTimePm;
        this.endTimePm = endTimePm;
        this.priod = priod;
        this.maxShowDays = maxShowDays;
        this.lockCancel = lockCancel;
        this.lockHours = lockHours;

        this.sa = sa;
        this.su = su;
        this.mo = mo;
        this.tu = tu;
        this.we = we;
        this.th = th;
        this.fr = fr;

        this.link = link;
        this.linkName = linkName;

        this.isActivePay = isActivePay;
        this.mablagh = mablagh;
    }

    /**
     * This is the lightweight form. Every scheduling int and mablagh is set to 0, every day flag
     * and isActivePay is set to false, and linkName becomes an empty string rather than null.
     */
    public Barber(int id, String name,
                   boolean isAm,
                   boolean isPm,
                  String tozihat) {
        this.id = id;
        this.name = name;

        this.isAm = isAm;
        this.isPm = isPm;

        this.tozihat = tozihat;

        this.startTimeAm = 0;
        this.endTimeAm = 0;
        this.startTimePm = 0;
        this.endTimePm = 0;
        this.priod = 0;
        this.maxShowDays = 0;
        this.lockCancel = 0;
        this.lockHours = 0;

        this.sa = false;
        this.su = false;
        this.mo = false;
        this.tu = false;
        this.we = false;
        this.th = false;
        this.fr = false;

        this.link = 0;
        this.linkName = "";

        this.mablagh = 0;
        this.isActivePay = false;
    }


    /**
     * Reads values in the exact order writeToParcel wrote them. lockCancel, lockHours and
     * maxShowDays come in that order, not in declaration order, so reordering only one side shifts
     * every later value into the wrong field. Booleans come back true for any nonzero byte.
     */
    private Barber(Parcel in) {
        id = in.readInt();
        name = in.readString();
        isAm = in.readByte() != 0;
        isPm = in.readByte() != 0;
        startTimeAm = in.readInt();
        endTimeAm = in.readInt();
        startTimePm = in.readInt();
        endTimePm = in.readInt();
        priod = in.readInt();
        lockCancel = in.readInt();
        lockHours = in.readInt();
        maxShowDays = in.readInt();
        sa = in.readByte() != 0;
        su = in.readByte() != 0;
        mo = in.readByte() != 0;
        tu = in.readByte() != 0;
        we = in.readByte() != 0;
        th = in.readByte() != 0;
        fr = in.readByte() != 0;
        link = in.readInt();
        linkName = in.readString();

        tozihat = in.readString();

        isActivePay = in.readByte() != 0;
        mablagh = in.readInt();
    }

    /**
     * Android's unmarshalling finds this public static field by name to rebuild instances.
     * newArray returns an array of the requested size filled with nulls.
     */
    public static final Creator<Barber> CREATOR = new Creator<Barber>() {
        @Override
        public Barber createFromParcel(Parcel in) {
            return new Barber(in);
        }

        @Override
        public Barber[] newArray(int size) {
            return new Barber[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean getIsAm() {
        return isAm;
    }

    public boolean getIsPm() {
        return isPm;
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setIsAm(boolean am) {
        isAm = am;
    }

    public void setIsPm(boolean pm) {
        isPm = pm;
    }

    public int getStartTimeAm() {
        return startTimeAm;
    }

    public void setStartTimeAm(int startTimeAm) {
        this.startTimeAm = startTimeAm;
    }

    public int getEndTimeAm() {
        return endTimeAm;
    }

    public void setEndTimeAm(int endTimeAm) {
        this.endTimeAm = endTimeAm;
    }

    public int getStartTimePm() {
        return startTimePm;
    }

    public void setStartTimePm(int startTimePm) {
        this.startTimePm = startTimePm;
    }

    public int getEndTimePm() {
        return endTimePm;
    }

    public void setEndTimePm(int endTimePm) {
        this.endTimePm = endTimePm;
    }

    public int getPriod() {
        return priod;
    }

    public void setPriod(int priod) {
        this.priod = priod;
    }

    public int getLockCancel() {
        return lockCancel;
    }

    public void setLockCancel(int lockCancel) {
        this.lockCancel = lockCancel;
    }

    public int getLockHours() {
        return lockHours;
    }

    public void setLockHours(int lockHours) {
        this.lockHours = lockHours;
    }

    public int getMaxShowDays() {
        return maxShowDays;
    }

    public void setMaxShowDays(int maxShowDays) {
        this.maxShowDays = maxShowDays;
    }

    public boolean isSa() {
        return sa;
    }

    public void setSa(boolean sa) {
        this.sa = sa;
    }

    public boolean isSu() {
        return su;
    }

    public void setSu(boolean su) {
        this.su = su;
    }

    public boolean isMo() {
        return mo;
    }

    public void setMo(boolean mo) {
        this.mo = mo;
    }

    public boolean isTu() {
        return tu;
    }

    public void setTu(boolean tu) {
        this.tu = tu;
    }

    public boolean isWe() {
        return we;
    }

    public void setWe(boolean we) {
        this.we = we;
    }

    public boolean isTh() {
        return th;
    }

    public void setTh(boolean th) {
        this.th = th;
    }

    public boolean isFr() {
        return fr;
    }

    public void setFr(boolean fr) {
        this.fr = fr;
    }

    public int getLink() {
        return link;
    }

    public void setLink(int link) {
        this.link = link;
    }

    public String getLinkName() {
        return linkName;
    }

    public void setLinkName(String linkName) {
        this.linkName = linkName;
    }

    public String getTozihat() {
        return tozihat;
    }

    public void setTozihat(String tozihat) {
        this.tozihat = tozihat;
    }

    /**
     * Builds display text by appending a space and a fixed unit label to the amount, so mablagh
     * 50000 gives "50000" followed by a space and that label. Integer concatenation adds no digit
     * grouping.
     */
    public String getStrMablagh() {return mablagh +" تومان";}
    public int getMablagh() {
        return mablagh;
    }

    public void setMablagh(int mablagh) {
        this.mablagh = mablagh;
    }

    /**
     * There is no setter for isActivePay, so its value is fixed by whichever constructor or parcel
     * produced the object.
     */
    public boolean isActivePay() {
        return isActivePay;
    }

    /**
     * Returning 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeByte((byte) (isAm ? 1 : 0));
        dest.writeByte((byte) (isPm ? 1 : 0));
        dest.writeInt(startTimeAm);
        dest.writeInt(endTimeAm);
        dest.writeInt(startTimePm);
        dest.writeInt(endTimePm);
        dest.writeInt(priod);
        dest.writeInt(lockCancel);
        dest.writeInt(lockHours);
        dest.writeInt(maxShowDays);
        dest.writeByte((byte) (sa ? 1 : 0));
        dest.writeByte((byte) (su ? 1 : 0));
        dest.writeByte((byte) (mo ? 1 : 0));
        dest.writeByte((byte) (tu ? 1 : 0));
        dest.writeByte((byte) (we ? 1 : 0));
        dest.writeByte((byte) (th ? 1 : 0));
        dest.writeByte((byte) (fr ? 1 : 0));
        dest.writeInt(link);
        dest.writeString(linkName);
        dest.writeString(tozihat);
        dest.writeByte((byte) (isActivePay ? 1 : 0));
        dest.writeInt(mablagh);
    }
}
