package com.lornevex.media.x1.kpop.wallpaper;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pages through the photos of the viewer.
 */
public class PhotoViewPager extends ViewPager {

    /**
     * The view of the page being worked with; cleared when another page is selected.
     */
    public View activeView;

    public PhotoViewPager (Context context) {
        super(context);
    }

    public PhotoViewPager (Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
