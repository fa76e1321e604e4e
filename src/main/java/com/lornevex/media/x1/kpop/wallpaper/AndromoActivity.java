package com.lornevex.media.x1.kpop.wallpaper;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Sets up the theme, layout, title and ads common to the app's activities.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Decides whether an activity may show an interstitial ad.
     */
    public static class ActivityPolicy {

        /**
         * Checks the interstitial policy of an activity.
         *
         * @param activity The activity asking.
         * @param policy   The policy name; <code>"none"</code> never allows an interstitial.
         * @return <code>true</code> if an interstitial is allowed, <code>false</code> otherwise.
         */
        public boolean check (Activity activity, String policy) {
            return !"none".equals(policy);
        }
    }

    /**
     * Applies the theme before the activity is created.
     *
     * @param savedInstanceState The previously saved state of the activity.
     */
    @Override
    public void onCreate (Bundle savedInstanceState) {
        setTheme(getThemeStyle());
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets the layout and title of the activity and loads its ads when it supports them.
     */
    protected void initializeActivity () {
        setContentLayout();
        setTitle(getActivityTitle());
        if(isAdSupported()){
            refreshAds();
        }
    }

    /**
     * Refreshes the ads of the activity.
     */
    public void refreshAds () {
        AdLoader.refresh();
    }

    /**
     * Returns the theme of the activity.
     *
     * @return The style resource of the theme.
     */
    protected int getThemeStyle () {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    /**
     * Returns the app's activities, as class names relative to the app package.
     *
     * @return The activity class names.
     */
    public abstract String[] getActivityClasses ();

    protected abstract boolean isAdSupported ();

    protected abstract String getActivityType ();

    protected abstract String getActivityTitle ();

    protected abstract boolean checkActivityPolicy ();

    protected abstract void setContentLayout ();
}
