package com.lornevex.media.x1.kpop.wallpaper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Hands the wallpaper over to the system's wallpaper picker when no app takes the photo.
 */
public final class WallpaperFallback {

    private WallpaperFallback () {}

    /**
     * Indicates whether the device has a wallpaper picker.
     *
     * @return <code>true</code> if the picker can be started, <code>false</code> otherwise.
     */
    public static boolean isAvailable () {
        Context context = AndromoApplication.getInstance();
        return new Intent(Intent.ACTION_SET_WALLPAPER).resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Indicates whether the picker must be used because the app may not set the wallpaper itself.
     *
     * @return <code>true</code> without the wallpaper permission, <code>false</code> otherwise.
     */
    public static boolean isRequired () {
        return ContextCompat.checkSelfPermission(AndromoApplication.getInstance(),
                Manifest.permission.SET_WALLPAPER) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Starts the wallpaper picker.
     *
     * @param activity The activity starting it.
     */
    public static void start (Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
