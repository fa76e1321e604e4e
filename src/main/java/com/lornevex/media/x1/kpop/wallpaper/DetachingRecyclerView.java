package com.lornevex.media.x1.kpop.wallpaper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Releases its adapter when it is detached from the window.
 */
public class DetachingRecyclerView extends RecyclerView {

    /**
     * Initialize the detaching view with the current context.
     *
     * @param context The context the view runs in.
     */
    public DetachingRecyclerView (Context context) {
        super(context);
    }

    /**
     * Initialize the detaching view with the current context.
     *
     * @param context The context the view runs in.
     * @param attrs The attribute set for the recycler view.
     */
    public DetachingRecyclerView (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Initialize the detaching view with the current context.
     *
     * @param context The context the view runs in.
     * @param attrs The attribute set for the recycler view.
     * @param defStyle The default style to apply to the recycler view.
     */
    public DetachingRecyclerView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Removes the adapter from the recycler view once it is detached.
     */
    @Override
    protected void onDetachedFromWindow () {
        // RecyclerView's own detach handling runs before the adapter is removed.
        super.onDetachedFromWindow();
        // Passing true removes and recycles the existing views along with the adapter. A
        // reattached view stays empty until an adapter is set again.
        swapAdapter(null, true);
    }
}
