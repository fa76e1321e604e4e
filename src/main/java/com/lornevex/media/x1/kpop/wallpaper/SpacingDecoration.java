package com.lornevex.media.x1.kpop.wallpaper;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Spaces the items of a recycler view evenly.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

    /**
     * Creates a new instance of <code>SpacingDecoration</code>.
     *
     * @param context A valid context.
     * @param spacing The space between items, in dp.
     */
    public SpacingDecoration (Context context, float spacing) {
        halfSpace = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing,
                context.getResources().getDisplayMetrics()) / 2);
    }

    @Override
    public void getItemOffsets (Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Half the space on each side, so neighbouring items are a whole space apart.
        outRect.set(halfSpace, halfSpace, halfSpace, halfSpace);
    }

    private final int halfSpace;
}
