package com.telraria.magicbox.library.utils;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A grid whose span count follows the space it has: as many columns of columnWidth as fit across
 * (or rows of columnHeight down, when horizontal), and never fewer than one.
 */
public class GridAutofitLayoutManager extends GridLayoutManager {

    private final int columnWidth;
    private final int columnHeight;
    private int lastSpace = -1;

    public GridAutofitLayoutManager(Context context, int columnWidth, int columnHeight) {
        // Starts from the screen width, so the span count is right before the first layout.
        super(context, spanCountFor(context.getResources().getDisplayMetrics().widthPixels, columnWidth));
        this.columnWidth = columnWidth;
        this.columnHeight = columnHeight;
    }

    private static int spanCountFor(int space, int size) {
        return size > 0 ? Math.max(1, space / size) : 1;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int space = getOrientation() == VERTICAL
                ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
        if (space > 0 && space != lastSpace) {
            lastSpace = space;
            setSpanCount(spanCountFor(space, getOrientation() == VERTICAL ? columnWidth : columnHeight));
        }
        super.onLayoutChildren(recycler, state);
    }
}
