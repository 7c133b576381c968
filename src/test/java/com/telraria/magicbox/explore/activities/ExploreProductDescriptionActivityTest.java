/*
 * Drives the explore tab to product 101, long-presses its grid item and builds the details screen
 * from the intent that home started. It then checks the title, and that the cover is the very
 * bitmap the grid loaded. Tapping the action button gets the product: the label moves from Pause
 * to Open, and a PNG thumbnail is saved into the library folder. After a pause and resume, the
 * shown bitmap must be the one ImageCache holds for that file. Archiving brings the label back to
 * Get and clears the product's local path.
 */
package com.telraria.magicbox.explore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.util.ImageCache;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.testing.SchoolServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;

/** An explore product's details screen shows its cover, gets it into the library and archives it. */
@RunWith(RobolectricTestRunner.class)
public class ExploreProductDescriptionActivityTest extends SchoolServerTest {

    @Test
    public void getsThenArchivesTheProduct() throws Exception {
        signIn("student2", "read456"); // no books: 101 is not in the library
        // Registers space stats for the app files folder with the shadow StatFs, so a free-space
        // check on that path sees blocks to spare for the download.
        ShadowStatFs.registerStats(AppConstants.APP_FILES_PATH, 100000, 50000, 50000);
        HomeActivity home = openHome();
        View overlay = home.findViewById(R.id.home_progress_overlay);
        home.findViewById(R.id.navigation_explore).performClick();
        RecyclerView grid = home.findViewById(R.id.recycler_view_explore);
        // The grid is ready once the adapter holds six items and the progress overlay has gone, so
        // no tap lands while the overlay still covers the screen.
        waitFor(() -> grid.getAdapter().getItemCount() == 6 && overlay.getVisibility() == View.GONE);
        // The adapter position is the index of key 101 in the key order of
        // exploreSearchDataDictionary, so this relies on the grid listing products in that same
        // order.
        int position = new ArrayList<>(AppConstants.exploreSearchDataDictionary.keySet()).indexOf("101");
        grid.scrollToPosition(position);
        // Idling the main looper lets the RecyclerView lay out after the scroll, so a view holder
        // exists at that position before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        View item = grid.findViewHolderForAdapterPosition(position).itemView;
        ImageView cover = item.findViewById(R.id.explore_item_thumbnail);
        // Waits for a BitmapDrawable, so the identity check below compares against the loaded
        // cover and not an earlier drawable.
        waitFor(() -> cover.getDrawable() instanceof BitmapDrawable);
        item.performLongClick();
        // The long click only records an intent on the shadow of home; the details activity is
        // built from that intent and taken through setup by hand.
        ActivityController<ExploreProductDescriptionActivity> controller = Robolectric.buildActivity(
                ExploreProductDescriptionActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        ExploreProductDescriptionActivity details = controller.get();
        assertEquals("Plants and Seeds", ((TextView) details.findViewById(R.id.explore_description_title)).getText().toString());
        ImageView thumbnail = details.findViewById(R.id.explore_description_thumbnail);
        // assertSame checks identity, not pixels: the details screen must reuse the bitmap object
        // the grid holds.
        assertSame(((BitmapDrawable) cover.getDrawable()).getBitmap(), ((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
        TextView action = details.findViewById(R.id.explore_description_action);
        View archive = details.findViewById(R.id.explore_description_archive);

        action.performClick();
        // The label reads Pause right after the tap, while the download is still running.
        assertEquals("Pause", action.getText().toString());
        String saved = AppConstants.productThumbnailLibraryPath + "101" + AppConstants.pngExtension;
        // A saved file of more than 100 bytes counts as a written thumbnail; a missing file has
        // length 0.
        waitFor(() -> archive.getVisibility() == View.VISIBLE && new File(saved).length() > 100);
        assertEquals("Open", action.getText().toString());
        // Pausing and resuming runs the resume path again, which must now show the saved library
        // PNG through ImageCache.
        controller.pause().resume();
        assertSame(ImageCache.getImage(saved), ((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
        archive.performClick();
        // Archiving is done when the label is back to Get and the entry for 101 in
        // bookDataDictionary has a null productLocalPath.
        waitFor(() -> action.getText().toString().equals("Get") && AppConstants.bookDataDictionary.get("101").productLocalPath == null);
        controller.pause().stop().destroy();
    }
}
