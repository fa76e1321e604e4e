package com.lornevex.media.x1.kpop.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;

/**
 * Holds the app's settings and handles the items of the dashboard's options menu.
 */
public final class AppSettings {

    private AppSettings () {}

    /**
     * Returns the identifier of the content source that the app shows.
     *
     * @param context A valid context.
     * @return The source identifier; the app has a single source, 0.
     */
    public static int getSourceId (Context context) {
        return 0;
    }

    /**
     * Handles the items of <code>dashboard_options_menu</code>: About shows the app's name and version.
     *
     * @param activity The activity showing the menu.
     * @param item     The selected item.
     * @return <code>true</code> if the item was handled, <code>false</code> for any other item.
     */
    public static boolean handleOptionsItem (Activity activity, MenuItem item) {
        if(item.getItemId() != R.id.about){
            return false;
        }
        String version;
        try{
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        }catch(PackageManager.NameNotFoundException e){
            version = "";
        }
        new AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage(version)
                .setPositiveButton(android.R.string.ok, null).create().show();
        return true;
    }
}
