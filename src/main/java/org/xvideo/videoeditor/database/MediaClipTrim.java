/*
 * Passes one trim cut between screens as a Parcelable. The Parcel constructor reads the fields in
 * the order writeToParcel writes them: start, end, duration, then the thumbnail. CREATOR builds
 * instances and arrays from that same order.
 */
package org.xvideo.videoeditor.database;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One cut of the multi-trim screen: startTime to endTime (milliseconds) of a video of the given
 * duration, with its thumbnail.
 */
public class MediaClipTrim implements Parcelable {
    public int startTime;
    public int endTime;
    public int duration;
    public Bitmap bitmap;

    public MediaClipTrim() {
    }

    /**
     * These reads must match writeToParcel field for field; reordering one side alone makes every
     * later value come back wrong.
     */
    protected MediaClipTrim(Parcel in) {
        startTime = in.readInt();
        endTime = in.readInt();
        duration = in.readInt();
        bitmap = in.readParcelable(Bitmap.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(startTime);
        dest.writeInt(endTime);
        dest.writeInt(duration);
        dest.writeParcelable(bitmap, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaClipTrim> CREATOR = new Creator<MediaClipTrim>() {
        @Override
        public MediaClipTrim createFromParcel(Parcel in) {
            return new MediaClipTrim(in);
        }

        @Override
        public MediaClipTrim[] newArray(int size) {
            return new MediaClipTrim[size];
        }
    };
}
