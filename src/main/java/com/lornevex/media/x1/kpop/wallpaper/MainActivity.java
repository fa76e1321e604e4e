/*
 * The app's starting dashboard, configured by overriding hooks: its tiles come from the
 * activity_000_classes string array, its title is the app name, it supports no ads, and it asks to
 * keep the action bar option and show the content ad.
 */
package com.lornevex.media.x1.kpop.wallpaper;

/**
 * The app's start: the dashboard of its activities.
 */
public class MainActivity extends DashboardActivity {

    @Override
    public String[] getActivityClasses () {
        // Entries are class names relative to the app package, such as Gallery213248, which the
        // tile's click turns into a component.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isAdSupported () {
        return false;
    }

    @Override
    protected String getActivityType () {
        return "Dashboard";
    }

    @Override
    protected String getActivityTitle () {
        return getString(R.string.app_name);
    }

    @Override
    protected boolean checkActivityPolicy () {
        return false;
    }

    @Override
    protected boolean shouldHideActionBar () {
        return false;
    }

    @Override
    protected boolean shouldShowContentAd () {
        return true;
    }
}
