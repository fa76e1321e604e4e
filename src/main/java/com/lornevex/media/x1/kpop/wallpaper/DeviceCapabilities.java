package com.lornevex.media.x1.kpop.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.UserManager;

/**
 * Tells what the device allows and builds the intent that shares the app.
 */
public final class DeviceCapabilities {

    private DeviceCapabilities () {}

    /**
     * Indicates whether the device forbids setting the wallpaper.
     *
     * @return <code>true</code> if the wallpaper may not be set, <code>false</code> otherwise.
     */
    public static boolean isRestricted () {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            return false;
        }
        UserManager userManager = (UserManager) AndromoApplication.getInstance().getSystemService(Context.USER_SERVICE);
        return userManager.hasUserRestriction(UserManager.DISALLOW_SET_WALLPAPER);
    }

    /**
     * Creates a chooser that shares the app's name and its store link.
     *
     * @param activity The activity sharing the app.
     * @return The chooser intent.
     */
    public static Intent createShareIntent (Activity activity) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name)
                + " https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        return Intent.createChooser(sendIntent, activity.getString(R.string.share_using));
    }
}
