package com.lornevex.media.x1.kpop.wallpaper;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad network, which is not rebuilt here: it shows no ads. Each ad slot it is
 * handed is marked with its placement (the slot's tag), so that the slot shows where an ad would go.
 */
public final class AdLoader {

    private AdLoader () {}

    /**
     * Takes an ad slot.
     *
     * @param activity The activity showing the slot.
     * @param layout   The slot; may be <code>null</code> when the layout has none.
     * @param position The placement of the slot.
     */
    public static void load (Activity activity, LinearLayout layout, AdPlacement.Position position) {
        if(layout != null){
            layout.setTag(position);
        }
    }

    /**
     * Refreshes the ads; there are none to refresh.
     */
    public static void refresh () {}
}
