package com.lornevex.media.x1.kpop.wallpaper;

import android.app.Application;

/**
 * The application, named in the manifest. Keeps the running instance for code without a context.
 */
public class AndromoApplication extends Application {

    /**
     * Returns the running application instance.
     *
     * @return The application, or <code>null</code> before it is created.
     */
    public static AndromoApplication getInstance () {
        return instance;
    }

    /**
     * Stores the running instance once the application is created.
     */
    @Override
    public void onCreate () {
        super.onCreate();
        instance = this;
    }

    private static AndromoApplication instance;
}
