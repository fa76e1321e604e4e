package com.lornevex.media.x1.kpop.wallpaper;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Determines the number of columns to be shown for the grid.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * Stores the number of spans (columns) desired.  This value is adjusted based on the size of the page.
     */
    protected int spanCount;

    /**
     * Creates a new instance of <code>ColumnGridLayoutManager</code>.
     *
     * @param context     A valid context.
     * @param spanCount   The number of spans (columns) desired.
     */
    public ColumnGridLayoutManager (Context context, int spanCount) {
        // The reference starts empty, so computeSpanCount returns the preferred count unchanged
        // until a recycler view is attached.
        super(context, spanCount);

        // Default the recycler view
        recyclerViewRef = new WeakReference<>(null);
    }

    /**
     * Calculates the optimal number of spans (columns).
     *
     * @param count   The preferred number of spans (columns).
     * @return The optimal number of spans (columns).
     */
    protected final int computeSpanCount (int count) {
        // Held weakly so this manager does not keep a detached recycler view alive.
        RecyclerView recyclerView = recyclerViewRef.get();

        // Use the default settings if there's no recycler view to measure
        if(recyclerView == null){
            return count;
        }

        // Defer the calculation until the view has been laid out
        if(recyclerView.getWidth() == 0){
            // The width is 0 before the first layout, so the preferred count is used for now and
            // recomputed once layout happens. Each call made at width 0 adds another listener, and
            // each listener removes itself after it fires.
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountLayoutListener(recyclerView));
            return count;
        }

        // Calculate the proper number of spans (columns) from the available width
        Context context = recyclerView.getContext();
        // On screens that are not wide, the preferred count is returned unchanged.
        if(ScreenUtils.isWideScreen(context)){
            // Store the width and default to the current preferred span count
            int available = recyclerView.getWidth();
            int minSpans = count;

            // Store the target column width and the span/min span difference values
            int minSpanDiff = Integer.MAX_VALUE;
            int prevDiff = Integer.MAX_VALUE;
            // The target column width in pixels: screen width divided by the preferred count. For
            // example, a 1200 px screen with count 3 gives 400.
            int targetColumnWidth = ScreenUtils.getScreenWidth(context) / count;

            // Try up to eight extra spans; stop once the difference starts growing again
            for(int i = 0; i < 9; i++){
                int spans = count + i;
                int diff = Math.abs(available / spans - targetColumnWidth);
                // The comparison is strict, so on a tie the smaller span count wins.
                if(diff < minSpanDiff){
                    minSpanDiff = diff;
                    minSpans = spans;
                }else if(diff > prevDiff){
                    break;
                }
                prevDiff = diff;
            }

            // Return the desired number of spans (columns)
            return minSpans;
        }

        return count;
    }
    /**
     * Called when the <code>RecyclerView</code> this <code>LayoutManager</code> is bound to has been attached to the
     * window.
     *
     * @param view The <code>RecyclerView</code> this <code>LayoutManager</code> is bound to.
     */
    @Override
    public void onAttachedToWindow (RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerViewRef = new WeakReference<>(view);
        // The count passed in is the last one set, and setSpanCount overwrites it, so each
        // recomputation starts from the previously adjusted count rather than the constructor's
        // value.
        setSpanCount(computeSpanCount(spanCount));
    }

    /**
     * Called when the <code>RecyclerView</code> this <code>LayoutManager</code> is bound to has been detached from the
     * window.
     *
     * @param view     The <code>RecyclerView</code> this <code>LayoutManager</code> is bound to.
     * @param recycler The recycler of the recycler view.
     */
    @Override
    public void onDetachedFromWindow (RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        // Once the reference is cleared, later computations fall back to the preferred count.
        recyclerViewRef = new WeakReference<>(null);
    }

    /**
     * Sets the number of spans (columns) required.
     *
     * @param spanCount   The number of spans (columns) desired.
     */
    @Override
    public void setSpanCount (int spanCount) {
        super.setSpanCount(spanCount);
        // Kept so it can serve as the preferred count for the next recomputation.
        this.spanCount = spanCount;
    }

    /**
     * Stores a weak reference to the recycler view.
     */
    protected WeakReference<RecyclerView> recyclerViewRef;

    /**
     * Listens for resizing events and recalculates the span count on resize.
     */
    protected final class SpanCountLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        /**
         * Creates a new instance of <code>SpanCountLayoutListener</code>.
         *
         * @param recyclerView The recycler view to be resized.
         */
        public SpanCountLayoutListener (RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        /**
         * Updates the number of spans (columns) upon resize.
         */
        @Override
        public final void onGlobalLayout () {
            // Stop listening for further resize events
            // removeOnGlobalLayoutListener exists from Jelly Bean on; older releases only have the
            // deprecated name.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
                //noinspection deprecation
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }else{
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            // Update the span count
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            // Assumes the view's layout manager is a GridLayoutManager. The computation reads the
            // outer manager's recyclerViewRef, not this listener's view.
            layoutManager.setSpanCount(computeSpanCount(spanCount));
        }

        /**
         * Stores a reference to the recycler view.
         */
        private RecyclerView recyclerView;
    }
}
