// Stand-in for the media picker library (vn.tungdx.mediapicker.MediaOptions), which no registry
// serves here. Written from the app's calls.
package vn.tungdx.mediapicker;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What MediaPickerActivity is asked for: one photo or several, the photos ticked at the start,
 * and whether the chosen photo is cropped into a given file (square when the aspect ratio is
 * fixed, else a plain copy).
 */
public class MediaOptions implements Parcelable {

    private final boolean canSelectMultiPhoto;
    private final ArrayList<MediaItem> mediaListSelected;
    private final boolean isCropped;
    private final boolean fixAspectRatio;
    private final File croppedFile;

    private MediaOptions(Builder builder) {
        canSelectMultiPhoto = builder.canSelectMultiPhoto;
        mediaListSelected = builder.mediaListSelected;
        isCropped = builder.isCropped;
        fixAspectRatio = builder.fixAspectRatio;
        croppedFile = builder.croppedFile;
    }

    private MediaOptions(Parcel in) {
        canSelectMultiPhoto = in.readInt() != 0;
        mediaListSelected = in.createTypedArrayList(MediaItem.CREATOR);
        isCropped = in.readInt() != 0;
        fixAspectRatio = in.readInt() != 0;
        String path = in.readString();
        croppedFile = path != null ? new File(path) : null;
    }

    public boolean canSelectMultiPhoto() {
        return canSelectMultiPhoto;
    }

    public List<MediaItem> getMediaListSelected() {
        return mediaListSelected;
    }

    public boolean isCropped() {
        return isCropped;
    }

    public boolean isFixAspectRatio() {
        return fixAspectRatio;
    }

    public File getCroppedFile() {
        return croppedFile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(canSelectMultiPhoto ? 1 : 0);
        dest.writeTypedList(mediaListSelected);
        dest.writeInt(isCropped ? 1 : 0);
        dest.writeInt(fixAspectRatio ? 1 : 0);
        dest.writeString(croppedFile != null ? croppedFile.getAbsolutePath() : null);
    }

    public static final Creator<MediaOptions> CREATOR = new Creator<MediaOptions>() {
        @Override
        public MediaOptions createFromParcel(Parcel source) {
            return new MediaOptions(source);
        }

        @Override
        public MediaOptions[] newArray(int size) {
            return new MediaOptions[size];
        }
    };

    public static class Builder {
        private boolean canSelectMultiPhoto;
        private ArrayList<MediaItem> mediaListSelected = new ArrayList<>();
        private boolean isCropped;
        private boolean fixAspectRatio;
        private File croppedFile;

        /** Several photos may be ticked; otherwise one. */
        public Builder canSelectMultiPhoto(boolean canSelectMultiPhoto) {
            this.canSelectMultiPhoto = canSelectMultiPhoto;
            return this;
        }

        /** Asks for photos, which are all this picker offers. */
        public Builder selectPhoto() {
            return this;
        }

        /** Photos ticked when the picker opens; null for none. */
        public Builder setMediaListSelected(List<MediaItem> mediaListSelected) {
            this.mediaListSelected = mediaListSelected != null ? new ArrayList<>(mediaListSelected) : new ArrayList<MediaItem>();
            return this;
        }

        public Builder setIsCropped(boolean isCropped) {
            this.isCropped = isCropped;
            return this;
        }

        /** With cropping: a square crop from the centre. */
        public Builder setFixAspectRatio(boolean fixAspectRatio) {
            this.fixAspectRatio = fixAspectRatio;
            return this;
        }

        /** With cropping: the file the cropped picture is written to. */
        public Builder setCroppedFile(File croppedFile) {
            this.croppedFile = croppedFile;
            return this;
        }

        public MediaOptions build() {
            return new MediaOptions(this);
        }
    }
}
