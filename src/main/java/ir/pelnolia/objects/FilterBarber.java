/*
 * Holds a minimal barber entry (id, name and tozihat) with getters only, and is Parcelable so it
 * can pass between Android components.
 */
package ir.pelnolia.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class FilterBarber implements Parcelable{
    private int id;
    private String name;
    private String tozihat;

    public FilterBarber(int id,
                        String name,
                        String tozihat){
        this.id = id;
        this.name = name;
        this.tozihat = tozihat;
    }

    /**
     * Reads id, name and tozihat in the same order writeToParcel writes them, so the two methods
     * must change together.
     */
    private FilterBarber(Parcel in) {
        id = in.readInt();
        name = in.readString();
        tozihat = in.readString();
    }

    /**
     * Android finds this field by name when unmarshalling, and newArray returns a null-filled
     * array of the requested size.
     */
    public static final Creator<FilterBarber> CREATOR = new Creator<FilterBarber>() {
        @Override
        public FilterBarber createFromParcel(Parcel in) {
            return new FilterBarber(in);
        }

        @Override
        public FilterBarber[] newArray(int size) {
            return new FilterBarber[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTozihat() {
        return tozihat;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(tozihat);
    }
}
