// Stand-in for the media picker library (vn.tungdx.mediapicker.MediaItem), which no registry
// serves here. Written from the app's calls.
package vn.tungdx.mediapicker;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picked (or shown) medium: its kind (the app passes 1 for a photo) and its address. The
 * picker gives file:// addresses; the app also wraps server paths in it for display.
 */
public class MediaItem implements Parcelable {

    private final int type;
    private final Uri uriOrigin;

    public MediaItem(int type, Uri uriOrigin) {
        this.type = type;
        this.uriOrigin = uriOrigin;
    }

    public Uri getUriOrigin() {
        return uriOrigin;
    }

    /**
     * The file path of the address (for a file:// address, the file).
     */
    public String getPathOrigin(Context context) {
        return uriOrigin.getPath();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeParcelable(uriOrigin, flags);
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel source) {
            return new MediaItem(source.readInt(), (Uri) source.readParcelable(Uri.class.getClassLoader()));
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
}
