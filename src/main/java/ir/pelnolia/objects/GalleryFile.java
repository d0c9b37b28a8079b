/*
 * Carries a gallery file between screens in an Intent or Bundle through Parcelable. writeToParcel
 * and the Parcel constructor must write and read id, title, details and picUrl in the same order,
 * because Parcel values are read back by position.
 */
package ir.pelnolia.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file of a gallery folder: id, title, details and the address of its picture.
 */
public class GalleryFile implements Parcelable {
    private int id;
    private String title;
    private String details;
    private String picUrl;

    public GalleryFile(int id, String title, String details, String picUrl) {
        this.id = id;
        this.title = title;
        this.details = details;
        this.picUrl = picUrl;
    }

    /**
     * Reads an int, then three strings, mirroring writeToParcel; a new field must be added in both
     * places at the same position.
     */
    private GalleryFile(Parcel in) {
        id = in.readInt();
        title = in.readString();
        details = in.readString();
        picUrl = in.readString();
    }

    /**
     * The Parcelable machinery looks this field up by the name CREATOR to rebuild instances and
     * arrays.
     */
    public static final Creator<GalleryFile> CREATOR = new Creator<GalleryFile>() {
        @Override
        public GalleryFile createFromParcel(Parcel in) {
            return new GalleryFile(in);
        }

        @Override
        public GalleryFile[] newArray(int size) {
            return new GalleryFile[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDetails() {
        return details;
    }

    public String getPicUrl() {
        return picUrl;
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(details);
        dest.writeString(picUrl);
    }
}
