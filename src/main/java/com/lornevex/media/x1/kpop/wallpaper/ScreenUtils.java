package com.lornevex.media.x1.kpop.wallpaper;

import android.content.Context;

/**
 * Measures the screen.
 */
public final class ScreenUtils {

    private ScreenUtils () {}

    /**
     * Indicates whether the screen is wide, that is, its smallest width is 600dp or more.
     *
     * @param context A valid context.
     * @return <code>true</code> on a wide screen, <code>false</code> otherwise.
     */
    public static boolean isWideScreen (Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Returns the width of the screen.
     *
     * @param context A valid context.
     * @return The width in pixels.
     */
    public static int getScreenWidth (Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
