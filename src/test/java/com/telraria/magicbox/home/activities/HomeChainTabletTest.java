/*
 * Runs the home chain on a large-screen configuration, with LICENSE_KEYCODE 200 and student1
 * signed in, and checks each later step. These steps are: fetching assessments for downloaded
 * books, unpacking or downloading the assessment player, installing collaboration modules and
 * removing products whose subscription has ended. Each test starts from emptied app-files and
 * player folders, seeds database rows, saved versions or server outages, then calls openHome.
 * Module versions are read from SharedPreferences files named after each module; the player
 * version comes from PersistenceManager. The last test switches to a normal-size screen, where the
 * chain stops before the assessment and module steps.
 */
package com.telraria.magicbox.home.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.products.downloader.NucleiPlayerDownloadThread;
import com.telraria.magicbox.testing.SchoolServerTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.LocalDate;

/** The home chain on a tablet, licensed: assessments, assessment player, collaboration modules, expiry. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class HomeChainTabletTest extends SchoolServerTest {

    /**
     * The assignment date the tests use as current for book 101: a download stored with this same
     * date gets no assessments fetched.
     */
    private static final String SERVER_DATE = "2026-01-01 00:00:00";

    /**
     * ARS/index.html under the player unzip folder; its presence shows the player is installed.
     */
    private File player;

    @Before
    public void clean() throws Exception {
        // App statics and folders outlive a test in this sandbox.
        AppUtil.deleteDirectory(new File(AppConstants.APP_FILES_PATH));
        // The folder is made again after the deletion, so code that writes into it finds it there.
        new File(AppConstants.APP_FILES_PATH).mkdirs();
        player = new File(AppConstants.ASSESSMENT_PLAYER_UNZIP_FILE_PATH, "ARS/index.html");
        // Clearing the player folder keeps a player left by an earlier test from passing isFile()
        // checks or failing exists() checks.
        AppUtil.deleteDirectory(new File(AppConstants.ASSESSMENT_PLAYER_UNZIP_FILE_PATH));
        signIn("student1", "read123");
        // Set in @Before, so every test runs licensed unless it changes the code itself.
        AppConstants.LICENSE_KEYCODE = 200;
    }

    private String module(String name) {
        // Each module's version lives in a preferences file named after the module, under a key of
        // the same name; null means no version was stored.
        return MagicBoxApp.appContext.getSharedPreferences(name, Context.MODE_PRIVATE).getString(name, null);
    }

    private File moduleFolder(String name) {
        // Install folder of a module under external storage, by the module's name.
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.telraria.magicbox/nuclei_player/" + name);
    }

    /** Book 101 as ProductManager leaves it after a download, with its assignment date then. */
    private void downloaded(String assignmentDate) {
        // A finished download is two rows: the product row, and user extra data flagging it true
        // for student1.
        BookData bd = new BookData();
        bd.bookID = "101";
        bd.bookName = "Plants and Seeds";
        bd.productType = "ePub";
        bd.assignmentModifiedDate = assignmentDate;
        DBConstants.dbHelper.insertProduct(bd);
        DBConstants.dbHelper.insertProductUserExtraData(bd, "student1", "true");
    }

    private int storedAssessments(String bookId) {
        // Counts the rows in ProductAssessmentsHotSpot for the product, closing the cursor before
        // returning.
        Cursor c = ReadOfflineDatabaseHandler.getInstance(MagicBoxApp.appContext).getReadableDatabase()
                .rawQuery("SELECT title FROM ProductAssessmentsHotSpot WHERE productId = ?", new String[]{bookId});
        int count = c.getCount();
        c.close();
        return count;
    }

    @Test
    public void assessmentsOfADownloadedBookWithANewAssignmentDateAreStored() throws Exception {
        // 2025-06-01 differs from SERVER_DATE, so the chain treats the assignment as changed and
        // stores the book's one assessment.
        downloaded("2025-06-01 00:00:00");
        openHome();
        assertEquals(1, storedAssessments("101"));
        // nucleiclient at version 4 shows the chain has reached the collaboration step.
        waitFor(() -> "4".equals(module("nucleiclient")));

        // the book archived, a later refresh has no book to update and goes on to the player check
        DBConstants.dbHelper.insertProductUserExtraData(DBConstants.dbHelper.getBookData("101"), "student1", "false");
        // A saved version 2 is below the server's 3, so the rerun's player check downloads the
        // player and saves 3.
        PersistenceManager.setAssessmentPlayerVersion("2");
        // Reruns the assessment step through the static presenter of the home that is open.
        HomeActivity.homePresenter.UpdateAssessments();
        waitFor(() -> "3".equals(PersistenceManager.getAssessmentPlayerVersion()));
    }

    @Test
    public void unchangedAssignmentDateFetchesNoAssessments() throws Exception {
        downloaded(SERVER_DATE);
        openHome();
        assertEquals(0, storedAssessments("101"));
    }

    @Test
    public void bundledPlayerIsUnpackedWhenNoVersionIsSaved() throws Exception {
        openHome();
        // With no saved version, the bundled player is unpacked, ASSESSMENT_VERSION is saved as
        // its version, and the temp path is gone.
        assertTrue(player.isFile());
        assertEquals(AppConstants.ASSESSMENT_VERSION, PersistenceManager.getAssessmentPlayerVersion());
        assertFalse(new File(AppConstants.ASSESSMENT_PLAYER_TEMP_PATH).exists());
    }

    @Test
    public void sameSavedPlayerVersionGoesOnToCollaboration() throws Exception {
        // A saved version 3 equals the server's, so no player is fetched or unpacked, yet the
        // chain still goes on to the modules.
        PersistenceManager.setAssessmentPlayerVersion("3");
        openHome();
        waitFor(() -> "4".equals(module("nucleiclient")));
        assertFalse(player.exists());
    }

    @Test
    public void higherServerPlayerVersionIsDownloaded() throws Exception {
        PersistenceManager.setAssessmentPlayerVersion("2");
        openHome();
        waitFor(() -> "3".equals(PersistenceManager.getAssessmentPlayerVersion()));
        assertTrue(player.isFile());
    }

    @Test
    public void failedPlayerDownloadKeepsTheSavedVersionAndGoesOn() throws Exception {
        PersistenceManager.setAssessmentPlayerVersion("2");
        // A player zip that fails to download must leave the saved version and folder as they
        // were.
        server.setDown("/files/assessment_player.zip", true);
        openHome();
        waitFor(() -> "4".equals(module("nucleiclient")));
        assertEquals("2", PersistenceManager.getAssessmentPlayerVersion());
        assertFalse(player.exists());
    }

    @Test
    public void failedMyResourcesGoesOnToTheAssessmentSteps() throws Exception {
        server.setDown("/services/catalog/getMyResources.json", true);
        openHome();
        // Even with getMyResources down, the chain still reaches the player step and saves version
        // 3.
        assertEquals("3", PersistenceManager.getAssessmentPlayerVersion());
    }

    @Test
    public void failedPlayerCheckGoesOnToCollaboration() throws Exception {
        server.setDown("/services/secure/assessment/rendering/", true);
        openHome();
        waitFor(() -> "4".equals(module("nucleiclient")));
        // With the player check failing, no version is saved, so it stays the empty string while
        // the modules are still installed.
        assertEquals("", PersistenceManager.getAssessmentPlayerVersion());
    }

    @Test
    public void collaborationModulesAreInstalledWithTheirVersions() throws Exception {
        openHome();
        // Each module stores its own version: nucleiclient 4, native 2, ncWidgets 1.
        waitFor(() -> "4".equals(module("nucleiclient")) && "2".equals(module("native"))
                && "1".equals(module("ncWidgets")));
        assertTrue(new File(moduleFolder("native"), "index.html").isFile());
    }

    @Test
    public void moduleOfTheSameVersionIsKeptAndAFailedOneStoresNoVersion() throws Exception {
        // A stored nucleiclient version of 4 equals the server's, so that module is skipped and no
        // folder is made for it.
        MagicBoxApp.appContext.getSharedPreferences("nucleiclient", Context.MODE_PRIVATE).edit().putString("nucleiclient", "4").commit();
        server.setDown("/nuclei/files/nuclei/native.zip", true);
        HomeActivity home = openHome();
        // a module's temp folder goes once its download has ended, installed or not
        waitFor(() -> "1".equals(module("ncWidgets"))
                && !new File(Environment.getExternalStorageDirectory(), "Android/data/native_temp").exists());
        assertFalse(moduleFolder("nucleiclient").exists());
        assertNull(module("native"));
        assertFalse(moduleFolder("native").exists());
        // Runs the download thread directly on a URL whose port cannot be parsed; the result map
        // reports Status as Error.
        assertEquals("Error", new NucleiPlayerDownloadThread(home, home).execute("http://127.0.0.1:x/native.zip", "native", "2").get().get("Status"));
    }

    @Test
    public void productsWhoseSubscriptionExpiredAreRemoved() throws Exception {
        // The content folder of 106 must go along with its database row and thumbnail once its
        // subscription has expired.
        File content = new File(AppConstants.ProductLocation + "106");
        content.mkdirs();
        for (String id : new String[]{"106", "107"}) {
            BookData bd = new BookData();
            bd.bookID = id;
            bd.productType = "ePub";
            // 106 expires yesterday and 107 tomorrow, both as ISO yyyy-MM-dd from
            // LocalDate.toString, so only 106 is past its date.
            bd.SUBExpiryDate = id.equals("106") ? LocalDate.now().minusDays(1).toString() : LocalDate.now().plusDays(1).toString();
            bd.productLocalPath = AppConstants.ProductLocation + id;
            DBConstants.dbHelper.insertProduct(bd);
            // The thumbnail folder must exist before createNewFile, which needs the parent
            // directory.
            new File(AppConstants.productThumbnailLibraryFolder).mkdirs();
            new File(AppConstants.productThumbnailLibraryPath + id + AppConstants.pngExtension).createNewFile();
        }
        openHome();
        // Removal runs after openHome returns, so the test waits for the 106 row to go before
        // checking files.
        waitFor(() -> DBConstants.dbHelper.getBookData("106") == null);
        assertFalse(content.exists());
        assertFalse(new File(AppConstants.productThumbnailLibraryPath + "106" + AppConstants.pngExtension).exists());
        assertNotNull(DBConstants.dbHelper.getBookData("107"));
        assertTrue(new File(AppConstants.productThumbnailLibraryPath + "107" + AppConstants.pngExtension).exists());
    }

    @Test
    @Config(qualifiers = "normal")
    public void phoneStopsAfterTheLibrarySteps() throws Exception {
        downloaded("2025-06-01 00:00:00");
        openHome();
        // Even with a changed assignment date, a phone stores no assessments, saves no player
        // version and records no module version.
        assertEquals(0, storedAssessments("101"));
        assertEquals("", PersistenceManager.getAssessmentPlayerVersion());
        assertNull(module("nucleiclient"));
    }
}
