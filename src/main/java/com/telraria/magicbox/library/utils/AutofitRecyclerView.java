/*
 * A RecyclerView that lays its items out in a grid and recomputes the column count on every
 * measure pass. init reads the columnWidth attribute in pixels, with -1 when it is absent, and
 * installs a one-span GridLayoutManager. onMeasure then divides the measured width by that column
 * width. Without the attribute the grid stays at one column.
 */
package com.telraria.magicbox.library.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/*
 * This is a recycler view that adjusts its number of columns
 * based on the column width and amount of available space.
 */
public class AutofitRecyclerView extends RecyclerView {

    private GridLayoutManager manager;
    /**
     * Pixels per column; any value of zero or less leaves the span count at whatever it was.
     */
    private int columnWidth = -1;

    public AutofitRecyclerView(Context context) {
        super(context);
        init(context, null);
    }

    public AutofitRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AutofitRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            int[] attrsArray = {
                    android.R.attr.columnWidth
            };
            TypedArray array = context.obtainStyledAttributes(attrs, attrsArray);
            columnWidth = array.getDimensionPixelSize(0, -1);
            array.recycle();
        }


        // Starts at one span; onMeasure replaces it once a width is known.
        manager = new GridLayoutManager(getContext(), 1);
        setLayoutManager(manager);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (columnWidth > 0) {
            // Integer division drops the remainder, and 1 is the floor. Width 1080 with
            // columnWidth 300 gives 3 spans; width 200 gives 0, raised to 1.
            int spanCount = Math.max(1, getMeasuredWidth() / columnWidth);
            manager.setSpanCount(spanCount);
        }
    }
}
