/*
 * Measures an AutofitRecyclerView at set widths and reads the span count of its GridLayoutManager,
 * to check how the column width attribute drives the number of grid columns.
 */
package com.telraria.magicbox.library.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutofitRecyclerViewTest {

    private int spansAtWidth(AutofitRecyclerView view, int width) {
        // The height is fixed at 800 px; only the width changes between calls.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        return ((GridLayoutManager) view.getLayoutManager()).getSpanCount();
    }

    @Test
    public void spanCountFollowsWidthAndColumnWidth() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        AutofitRecyclerView grid = new AutofitRecyclerView(activity,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.columnWidth, "300px").build());
        // 1080 / 300 = 3.6 gives 3 whole columns; at 250 px, 250 / 300 rounds down to 0, yet one
        // column remains.
        assertEquals(3, spansAtWidth(grid, 1080));
        assertEquals(1, spansAtWidth(grid, 250));

        // Without a columnWidth attribute the grid stays at one column, even at 1080 px.
        assertEquals(1, spansAtWidth(new AutofitRecyclerView(activity), 1080));
    }
}
