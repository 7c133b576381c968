/*
 * Opens the explore tab as student1, waits for the six-item grid and for the cover of product 106
 * to load 60 pixels wide, then taps the item to get the product. The download counts as finished
 * when the grid shows Open with the archive control visible and a thumbnail PNG over 100 bytes is
 * saved. At that point the book must be in the database, in the assigned book IDs and in viewIds.
 * Archiving through the confirm dialog brings the state back to Get and clears the book's local
 * path.
 */
package com.telraria.magicbox.explore.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.testing.SchoolServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;

/** The explore tab lists the store (41) and gets a product into the library. */
@RunWith(RobolectricTestRunner.class)
public class ExploreFragmentTest extends SchoolServerTest {

    /**
     * Assigned once the tab is open; item() and state() both read it, so neither may run before
     * the test sets it.
     */
    private RecyclerView grid;

    /**
     * Returns a child of a product's grid item: it finds the position of bookID in the key order
     * of exploreSearchDataDictionary, scrolls there, and idles the main looper so the holder is
     * laid out.
     */
    private View item(String bookID, int id) {
        int position = new ArrayList<>(AppConstants.exploreSearchDataDictionary.keySet()).indexOf(bookID);
        grid.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // The holder is looked up afresh on each call, so polls inside waitFor read whatever view
        // is bound at that position now.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** The state product 106 shows on the grid. */
    private String state() {
        return ((TextView) item("106", R.id.explore_item_state)).getText().toString();
    }

    @Test
    public void tapDownloadsIntoLibraryAndArchives() throws Exception {
        signIn("student1", "read123");
        ShadowStatFs.registerStats(AppConstants.APP_FILES_PATH, 100000, 50000, 50000);
        HomeActivity home = openHome();
        View overlay = home.findViewById(R.id.home_progress_overlay);
        home.findViewById(R.id.navigation_explore).performClick();
        grid = home.findViewById(R.id.recycler_view_explore);
        waitFor(() -> grid.getAdapter().getItemCount() == 6 && overlay.getVisibility() == View.GONE);
        ImageView thumbnail = (ImageView) item("106", R.id.explore_item_thumbnail);
        // A width of 60 shows the server cover has been decoded; the cast assumes the drawable is
        // already a BitmapDrawable.
        waitFor(() -> ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() == 60);

        ((View) item("106", R.id.explore_item_thumbnail).getParent()).performClick();
        System.gc(); // Picasso holds the thumbnail's save target weakly: it must outlive a collection
        File saved = new File(AppConstants.productThumbnailLibraryPath + "106" + AppConstants.pngExtension);
        // Three conditions together mark the download as finished: the state reads Open, the
        // archive control is shown, and a thumbnail of more than 100 bytes is saved.
        waitFor(() -> state().equals("Open") && item("106", R.id.explore_item_archive).getVisibility() == View.VISIBLE
                && saved.length() > 100);
        // After the download, the book must be present in three places: the database, the
        // persisted assigned IDs and the in-memory viewIds.
        assertNotNull(DBConstants.dbHelper.getBookData("106"));
        assertTrue(PersistenceManager.getAssignedBookIds().contains("106"));
        assertTrue(AppConstants.viewIds.contains("106"));

        // The archive tap only raises a confirm dialog; pressing its positive button is what goes
        // ahead.
        item("106", R.id.explore_item_archive).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> state().equals("Get"));
        // The entry for 106 must still exist in bookDataDictionary, with no local path; a missing
        // entry would throw on the field access instead.
        assertEquals(null, AppConstants.bookDataDictionary.get("106").productLocalPath);
    }
}
