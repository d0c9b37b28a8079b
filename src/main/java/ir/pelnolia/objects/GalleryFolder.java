/*
 * Carries a gallery folder's id, title and picture address between screens through Parcelable.
 * writeToParcel and the Parcel constructor share one order: the int id, then title, then picUrl. A
 * field written in one place but not the other shifts every later value.
 */
package ir.pelnolia.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A gallery folder: id, title and the address of its picture ("" when it has none).
 */
public class GalleryFolder implements Parcelable {
    private int id;
    private String title;
    private String picUrl;

    public GalleryFolder(int id, String title, String picUrl) {
        this.id = id;
        this.title = title;
        this.picUrl = picUrl;
    }

    /**
     * Reads in the exact order writeToParcel writes; any change must be made on both sides.
     */
    private GalleryFolder(Parcel in) {
        id = in.readInt();
        title = in.readString();
        picUrl = in.readString();
    }

    /**
     * Found by the name CREATOR when an Intent or Bundle rebuilds a GalleryFolder or an array of
     * them.
     */
    public static final Creator<GalleryFolder> CREATOR = new Creator<GalleryFolder>() {
        @Override
        public GalleryFolder createFromParcel(Parcel in) {
            return new GalleryFolder(in);
        }

        @Override
        public GalleryFolder[] newArray(int size) {
            return new GalleryFolder[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(picUrl);
    }
}
