/*
 * Downloads books through the library grid and then archives them in three ways: through the
 * selection prompt, directly after the library fragment has been removed, and when the offline-use
 * limit or a forced update is reached. An archived book shows as a null local path, a deleted
 * folder, progress back at -1 and no download status left on the server. The helpers come from
 * ProductTest, and each click first resets LibraryFragment's last-click time, because the grid
 * ignores a click that follows the previous one too soon.
 */
package com.telraria.magicbox.products.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.SqliteHandler;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.library.fragments.LibraryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Archiving and updating downloaded books. */
@RunWith(RobolectricTestRunner.class)
public class ProductArchiveTest extends ProductTest {

    /**
     * Waits until the book is extracted and the unzip pool has no active task, then idles the main
     * looper so the row updates posted by the download run before the next step.
     */
    private BookData download(String bookID) throws Exception {
        BookData book = AppConstants.bookDataDictionary.get(bookID);
        tap(bookID);
        waitFor(() -> book.isProductExtracted() && LibraryFragment.getProdAccess().unzipThreadPoolExecutor.getActiveCount() == 0);
        shadowOf(getMainLooper()).idle();
        return book;
    }

    /**
     * Presses the positive button of the latest dialog, so it must follow a step that has just
     * shown an alert.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void archivePromptArchivesTheSelectedBooksAndReleasesConcurrency() throws Exception {
        openLicensedHome();
        BookData plants = download("101");
        BookData castles = download("104");
        // Long-pressing 104 starts a selection; the click on 101's download icon then shows the
        // archive prompt, and confirming it archives both books.
        row("104").bookThumbnailImageView.performLongClick();
        LibraryFragment.mLastClickTime = 0;
        row("101").bookDownloadImageView.performClick();
        assertEquals(string(R.string.alert_content_archive), alert());
        confirm();
        waitFor(() -> plants.productLocalPath == null && castles.productLocalPath == null && !AppConstants.isSelectionMode);
        assertFalse(new File(AppConstants.ProductLocation + "101").exists());
        assertFalse(new File(AppConstants.ProductLocation + "104").exists());
        assertEquals(-1, plants.progress);
        // The server drops the student's download status for 101 once the archive is done.
        waitFor(() -> server.downloadStatusOf("student1", "101") == null);
    }

    @Test
    public void archiveGoesOnAfterTheLibraryIsLeftAndDropsTheBooksOnTheMainThread() throws Exception {
        openLicensedHome();
        BookData plants = download("101");
        BookData castles = download("104");
        MagicBoxApp.appContext.getSharedPreferences("app_tenant_config", Context.MODE_PRIVATE).edit().putString("isDRMEnable", "false").commit();
        List<Thread> removers = new CopyOnWriteArrayList<>();
        // Replaces viewIds with a list that records the thread of each remove call, so the test
        // can check where the books are dropped from the grid.
        AppConstants.viewIds = new ArrayList<String>(AppConstants.viewIds) {
            @Override
            public boolean remove(Object id) {
                removers.add(Thread.currentThread());
                return super.remove(id);
            }
        };
        LibraryFragment library = LibraryFragment.fragment;
        // The fragment is removed synchronously before archiving starts, so the archive runs with
        // the library already gone.
        home.getSupportFragmentManager().beginTransaction().remove(library).commitNow();
        library.archiveSelectedBooks(new LinkedHashSet<>(Arrays.asList("101", "104")), false);
        waitFor(() -> plants.productLocalPath == null && castles.productLocalPath == null && !AppConstants.viewIds.contains("104"));
        // Two removals, one per book, both on the test's own thread.
        assertEquals(Arrays.asList(Thread.currentThread(), Thread.currentThread()), removers);
    }

    @Test
    public void exhaustedOfflineDaysArchiveAndForcedUpdateDownloadsAgain() throws Exception {
        openLicensedHome();
        BookData plants = download("101");
        Thread.sleep(300);
        // Setting the stored download time to "1" puts the download far in the past, so the next
        // tap reports the offline-use limit and archives the book.
        plants.downloadedTimeStamp = "1";
        SqliteHandler.getInstance(home).updateProduct(plants, false);
        tap("101");
        assertEquals(string(R.string.offline_use_limit_reached), alert());
        waitFor(() -> plants.productLocalPath == null);

        download("101");
        // A newer version with the force flag makes the next tap show the force-update prompt;
        // once confirmed, the flag turns "false", the book is downloaded and extracted again and
        // newContentVersion is cleared.
        plants.newContentVersion = "3";
        plants.forceUpdate = "true";
        tap("101");
        assertEquals(string(R.string.alert_force_update), alert());
        confirm();
        waitFor(() -> "false".equals(plants.forceUpdate));
        waitFor(() -> plants.isProductExtracted() && !AppConstants.bookIDGridItemDisable.contains("101"));
        assertEquals("", plants.newContentVersion);

        // With no active network, accessing the book with 0 shows a prompt; confirming it archives
        // the book and queues 101 in PersistenceManager's list of concurrency products to archive.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LibraryFragment.getProdAccess().productAccessedFor(plants, 0);
        confirm();
        waitFor(() -> plants.productLocalPath == null);
        assertEquals("101", PersistenceManager.getConcurrencyProductDetailsToArchive().get(0).bookID);
    }
}
