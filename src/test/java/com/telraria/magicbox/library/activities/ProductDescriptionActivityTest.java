/*
 * Drives a library book's details screen end to end against the test school server. It signs in,
 * taps book 101's info button in the home grid and builds the details activity from the intent the
 * home screen started. It then starts the download and polls until the archive button appears,
 * recording each processing label shown. Finally it archives the book through the confirmation
 * dialog and checks that the shared book record has lost its local path.
 */
package com.telraria.magicbox.library.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.testing.SchoolServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.util.HashSet;
import java.util.Set;

/** A library book's details screen downloads it, mirrors its progress and archives it. */
@RunWith(RobolectricTestRunner.class)
public class ProductDescriptionActivityTest extends SchoolServerTest {

    @Test
    public void downloadMirrorsProgressThenArchives() throws Exception {
        signIn("student1", "read123");
        AppConstants.LICENSE_KEYCODE = 200;
        // Registers StatFs block counts for the app files path (100000 total, 50000 free and
        // available), so any space query the download makes on that path reads them.
        ShadowStatFs.registerStats(AppConstants.APP_FILES_PATH, 100000, 50000, 50000);
        HomeActivity home = openHome();
        RecyclerView grid = home.findViewById(R.id.recycler_view_library);
        // The grid's adapter positions follow AppConstants.viewIds, so the index of id 101 in that
        // list is the book's position in the grid.
        int position = AppConstants.viewIds.indexOf("101");
        grid.scrollToPosition(position);
        // Idling after the scroll lets the grid lay out and bind that row; without it the view
        // holder lookup below can return null.
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.library_item_info).performClick();
        ActivityController<ProductDescriptionActivity> controller =
                Robolectric.buildActivity(ProductDescriptionActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        ProductDescriptionActivity details = controller.get();
        assertEquals("Plants and Seeds", ((TextView) details.findViewById(R.id.description_title)).getText().toString());
        TextView download = details.findViewById(R.id.description_download);
        View archive = details.findViewById(R.id.description_archive);
        TextView processing = details.findViewById(R.id.description_processing_text);

        download.performClick();
        assertEquals("Pause", download.getText().toString());
        assertEquals(View.VISIBLE, details.findViewById(R.id.description_progress_layout).getVisibility());
        Set<String> seen = new HashSet<>();
        // Each poll records the processing label, or an empty string while it is hidden, so the
        // set shows which phases were caught before the archive button became visible.
        waitFor(() -> {
            seen.add(processing.getVisibility() == View.VISIBLE ? processing.getText().toString() : "");
            return archive.getVisibility() == View.VISIBLE;
        });
        // Either phase is accepted because polling can miss a short one; the set itself is the
        // failure message.
        assertTrue(seen.toString(), seen.contains("Extracting") || seen.contains("Finalizing"));
        assertEquals("Open", download.getText().toString());

        archive.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> download.getText().toString().equals("Download"));
        assertEquals(View.GONE, archive.getVisibility());
        assertNull(AppConstants.bookDataDictionary.get("101").productLocalPath);
        // Runs the rest of the lifecycle so the details activity is torn down before the next
        // test.
        controller.pause().stop().destroy();
    }
}
