package com.lornevex.media.x1.kpop.wallpaper;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stores an audio item.
 */
public final class AudioItem implements Parcelable {
    /**
     * Creates parcelables via their parcels.
     */
    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {

        // Create the audio item
        @Override
        public final AudioItem createFromParcel (Parcel in) {
            // Nothing is read back because writeToParcel writes nothing, so every unparcelled item
            // is a fresh, empty instance.
            return new AudioItem();
        }

        // Create multiple audio items
        @Override
        public final AudioItem[] newArray (int size) {
            return new AudioItem[size];
        }
    };

    /**
     * Creates a new instance of <code>AudioItem</code>.
     */
    private AudioItem () {}

    /**
     * Returns the type of objects represented in the marshalled representation.
     * @return The type of objects represented in the marshalled representation.
     */
    @Override
    public final int describeContents () {
        // No file descriptors are flattened into the parcel, so no special content flags are
        // reported.
        return 0;
    }

    /**
     * Converts an audio item to a parcel so that it can be passed to other activities.
     * @param parcel Object used to contain the flattened data.
     * @param flags Flags that can be used to describe the object.
     */
    @Override
    public final void writeToParcel (Parcel parcel, int flags) {}
}
