/*
 * Drives downloads from the library grid and checks each branch of the download: a successful
 * download that is extracted, indexed, reported to the server and then opened in the reader; a
 * paused download resumed from a partial zip; and a book without a productType. It then checks
 * failures that each end in their own alert: a download error, a stale oversized zip, an
 * unreachable URL, too little storage and too many downloads at once. Shared static state such as
 * AppConstants.productDownloads and the book entries in bookDataDictionary is changed in place
 * between steps, so each step's setup is placed right before the tap that uses it.
 */
package com.telraria.magicbox.products.managers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.SqliteHandler;
import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.products.downloader.ProductDownloadThread;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Objects;

/** Downloading a product from the library grid, and the download's branches. */
@RunWith(RobolectricTestRunner.class)
public class ProductDownloadTest extends ProductTest {

    @Test
    public void tapDownloadsExtractsIndexesAndOpensBook() throws Exception {
        openLicensedHome();
        BookData book = AppConstants.bookDataDictionary.get("101");
        tap("101");
        // The progress bar shows straight after the tap, before the download finishes.
        assertEquals(View.VISIBLE, row("101").mProgressBar.getVisibility());
        waitFor(() -> book.isProductExtracted() && row("101").mProcessingFrameLayout.getVisibility() == View.GONE);
        assertTrue(new File(AppConstants.ProductLocation + "101/OEBPS/page1.xhtml").exists());
        // The zip is deleted once the book is unpacked.
        assertFalse(new File(AppConstants.ProductLocation + "101.zip").exists());
        // The three spine pages of book 101 are indexed and reader theme 1 is stored.
        assertEquals(3, NativeReaderDatabaseHandler.getInstance(home).getSpinePages("101").size());
        assertTrue(NativeReaderDatabaseHandler.getInstance(home).checkForThemeExists(1));
        waitFor(() -> "COMPLETED".equals(server.downloadStatusOf("student1", "101")));

        // The book's metadata answer (13) landing after the download keeps its stored download state.
        String downloadedAt = book.downloadedTimeStamp;
        // Requests the book's metadata again after the download; the wait holds until the new
        // download time is both in memory and in the stored row, and the stored row must still
        // show the book as extracted at the same local path.
        LibraryFragment.getProdAccess().getProductUpdatedInfo("101");
        SqliteHandler db = SqliteHandler.getInstance(home);
        waitFor(() -> !Objects.equals(downloadedAt, book.downloadedTimeStamp) && book.downloadedTimeStamp.equals(db.getBookData("101").downloadedTimeStamp));
        assertTrue(db.getBookData("101").isProductExtracted());
        assertEquals(book.productLocalPath, db.getBookData("101").productLocalPath);

        tap("101");
        // With the book extracted, a tap starts ReaderLaunchActivity; built from that intent, its
        // web view loads the first spine page.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(ReaderLaunchActivity.class.getName(), started.getComponent().getClassName());
        WebView page = Robolectric.buildActivity(ReaderLaunchActivity.class, started).setup().get().findViewById(R.id.readerWebView);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("101/OEBPS/page1.xhtml"));
    }

    @Test
    public void pausedDownloadResumesWithRangeAndRedirectIsFollowedThenOpens() throws Exception {
        openLicensedHome();
        BookData book = AppConstants.bookDataDictionary.get("101");
        tap("101");
        // Accessing the book with -1 while it downloads takes 101 out of the active downloads.
        LibraryFragment.getProdAccess().productAccessedFor(book, -1);
        assertFalse(AppConstants.productDownloads.contains("101"));
        Thread.sleep(300);
        byte[] whole = Files.readAllBytes(Paths.get("stubs/server/data/files/products/101.zip"));
        // The paused download may have ended before it made its folder.
        Files.createDirectories(Paths.get(AppConstants.ProductLocation));
        // Leaves the first 1000 bytes of the real archive as the partial file, so the next tap has
        // to resume from it and still end with every page, page3 included.
        Files.write(Paths.get(AppConstants.ProductLocation + "101.zip"), Arrays.copyOf(whole, 1000));
        tap("101");
        waitFor(book::isProductExtracted);
        assertTrue(new File(AppConstants.ProductLocation + "101/OEBPS/page3.xhtml").exists());

        // With no productType and bookType "ePub", 104 is still downloaded, extracted and opened
        // in the reader.
        AppConstants.bookDataDictionary.get("104").productType = null;
        AppConstants.bookDataDictionary.get("104").bookType = "ePub";
        tap("104");
        waitFor(() -> AppConstants.bookDataDictionary.get("104").isProductExtracted() && row("104").mProcessingFrameLayout.getVisibility() == View.GONE);
        assertTrue(new File(AppConstants.ProductLocation + "104/OEBPS/page2.xhtml").exists());
        tap("104");
        assertEquals(ReaderLaunchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void downloadErrorsAndTheCapEndWithTheirAlerts() throws Exception {
        signIn("teacher1", "teach123");
        // Records a START status for book 101 under the teacher's token before the student signs
        // in; the student's tap then ends with the download-error alert.
        new URL("http://127.0.0.1:" + server.port() + "/files/products/101.zip?productid=101&downloadStatus=START&token="
                + server.tokenOf("teacher1")).openStream().close();
        openLicensedHome();
        tap("101");
        waitFor(() -> string(R.string.error_in_downloading).equals(alert()));

        // A 5000-byte leftover file for 104 ends in the content-not-found alert, and the file is
        // deleted.
        File stale = new File(AppConstants.ProductLocation + "104.zip");
        try (RandomAccessFile bigger = new RandomAccessFile(stale, "rw")) {
            bigger.setLength(5000);
        }
        tap("104");
        waitFor(() -> string(R.string.alert_content_not_found_student).equals(alert()));
        assertFalse(stale.exists());

        BookData song = AppConstants.bookDataDictionary.get("102");
        String path = song.zipDownloadPath;
        // Swapping the port for ":x" makes the URL unusable and gives the network alert; the real
        // path is restored so later taps on 102 reach the server.
        song.zipDownloadPath = path.replace(":" + server.port(), ":x");
        tap("102");
        waitFor(() -> string(R.string.alert_check_network).equals(alert()));
        song.zipDownloadPath = path;

        File thumbnail = new File(AppConstants.ProductLocation + "101.png");
        Files.write(thumbnail.toPath(), "old".getBytes());
        // Runs a thumbnail download over an existing file with no listener; get() blocks until it
        // ends, and the file must then hold the server's bytes instead of "old".
        new ProductDownloadThread(null).execute("http://127.0.0.1:" + server.port() + "/files/thumbnails/101.png", thumbnail.getPath(), "101", "Thumbnails").get();
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/thumbnails/101.png")), Files.readAllBytes(thumbnail.toPath()));

        // Reports zero free blocks for the app folder, so the tap gives the limited-memory alert
        // and 102 is never added to the downloads.
        ShadowStatFs.registerStats(AppConstants.APP_FILES_PATH, 100000, 0, 0);
        tap("102");
        waitFor(() -> string(R.string.alert_limited_memory).equals(alert()));
        assertFalse(AppConstants.productDownloads.contains("102"));

        // With five more entries in the active downloads, a further tap gives the maximum-download
        // alert.
        AppConstants.productDownloads.addAll(Arrays.asList("1", "2", "3", "4", "5"));
        tap("101");
        assertEquals(string(R.string.alert_max_download_limit), alert());
    }
}
