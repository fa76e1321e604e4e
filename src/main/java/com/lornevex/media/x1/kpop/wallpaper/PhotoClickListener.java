package com.lornevex.media.x1.kpop.wallpaper;

/**
 * Receives taps on photo thumbnails.
 */
public interface PhotoClickListener {

    /**
     * Called when a thumbnail is tapped.
     *
     * @param position The position of the thumbnail.
     */
    void onItemClicked (int position);
}
