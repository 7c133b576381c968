package com.telraria.magicbox.products.managers;


import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.library.utils.LibraryRecyclerViewHolders;
import com.telraria.magicbox.testing.SchoolServerTest;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Paths;

/** Base of the product tests: student1's library with the licence granted, its rows and alerts. */
public abstract class ProductTest extends SchoolServerTest {

    protected HomeActivity home;

    /** Signs student1 in with the licence granted and opens home until its chain ends. */
    protected void openLicensedHome() throws Exception {
        // AppConstants keeps the folders of the first test of this sandbox: this test's storage
        // follows them.
        AppUtil.deleteDirectory(new File(AppConstants.ProductLocation));
        ShadowEnvironment.setExternalStoragePublicDirectory(Paths.get(AppConstants.APP_FILES_PATH.replace("/Android/data/com.telraria.magicbox", "")));
        signIn("student1", "read123");
        AppConstants.LICENSE_KEYCODE = 200;
        ShadowStatFs.registerStats(AppConstants.APP_FILES_PATH, 100000, 50000, 50000);
        home = openHome();
    }

    @After
    public void dismissAlert() {
        UIUtil.dismissDialog();
    }

    /** The grid row of the book, scrolled into view. */
    protected LibraryRecyclerViewHolders row(String bookID) {
        RecyclerView grid = LibraryFragment.recyclerView;
        grid.scrollToPosition(AppConstants.viewIds.indexOf(bookID));
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
        return (LibraryRecyclerViewHolders) grid.findViewHolderForAdapterPosition(AppConstants.viewIds.indexOf(bookID));
    }

    /** Taps the book's cover (the grid ignores a tap within a second of the last one). */
    protected void tap(String bookID) {
        LibraryFragment.mLastClickTime = 0;
        row(bookID).bookThumbnailImageView.performClick();
    }

    /** The message of the alert showing, or null. */
    protected static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected String string(int id) {
        return home.getString(id);
    }
}
