package com.lornevex.media.x1.kpop.wallpaper;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the app's activities.
 */
public final class ActivityLauncher {

    private ActivityLauncher () {}

    /**
     * Starts an activity from another.
     *
     * @param activity The activity starting it.
     * @param intent   The intent naming the activity to start.
     */
    public static void start (Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
