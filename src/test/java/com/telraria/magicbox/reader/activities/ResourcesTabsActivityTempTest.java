/*
 * Opens book 101 in the reader as a finished download would, then checks the resources screen
 * reached from the reader menu, the reader's assessment view and the calls its TinCan handler
 * sends. openBook signs in, places the zip, waits for the assessment data, the theme and the
 * extraction, and builds the reader with tenant tracking on or off. The tablet run signs in the
 * teacher with tracking on and gets an Assessment tab; the phone run signs in the student with
 * tracking off and gets none. ResourcesTabsActivityTemp keeps its list, tab buttons and toggle
 * layout in static fields, so each new screen build replaces them, and they are read only after
 * the build they belong to.
 */
package com.telraria.magicbox.reader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.WebViewPopUp;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.reader.interfaces.AssessmentWebInterface;
import com.telraria.magicbox.testing.SchoolServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The reader's resources screen, TinCan reports and assessment view. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTabsActivityTempTest extends SchoolServerTest {

    /**
     * Signs in, puts book 101's zip where its download leaves it, goes on as a finished download
     * does (assessments 12/50, extraction, reader theme) and opens it as a tap on its cover does,
     * with the tenant's TinCan tracking on or off.
     */
    private ReaderLaunchActivity openBook(String user, String password, boolean tinCan) throws Exception {
        signIn(user, password);
        AppConstants.LICENSE_KEYCODE = 200;
        HomeActivity home = openHome();
        BookData book = AppConstants.bookDataDictionary.get("101");
        // Points the book at the zip path a finished download leaves, and copies the packaged
        // archive there.
        book.productLocalPath = AppConstants.ProductLocation + "101.zip";
        new File(AppConstants.ProductLocation).mkdirs();
        Files.copy(Paths.get("stubs/server/data/files/products/101.zip"), Paths.get(book.productLocalPath), StandardCopyOption.REPLACE_EXISTING);
        // Runs the rest of the download chain; the wait holds until theme 1 is both in the
        // database and unpacked on disk and the book is extracted.
        LibraryFragment.getProdAccess().getAssessmentJsonData(book);
        waitFor(() -> NativeReaderDatabaseHandler.getInstance(home).checkForThemeExists(1)
                && new File(AppConstants.themeZipPath + "1/theme.json").exists() && book.isProductExtracted());
        // Accessing with -1 opens the book as a cover tap does; the launch can come later, so the
        // test waits for the started activity.
        LibraryFragment.getProdAccess().productAccessedFor(book, -1);
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ReaderLaunchActivity.class.getName(), intent.getComponent().getClassName());
        // The tracking flag is written just before the reader is built, and it decides whether the
        // reader gets a TinCan web view (null when off).
        RuntimeEnvironment.getApplication().getSharedPreferences("app_tenant_config", Context.MODE_PRIVATE).edit()
                .putString("tinCanEnable", String.valueOf(tinCan)).commit();
        return Robolectric.buildActivity(ReaderLaunchActivity.class, intent).setup().get();
    }

    private static String row(ListView list, int position) {
        // Builds a fresh row from the adapter with no view to reuse, so it reflects the adapter's
        // current data.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.resourceRowTitle)).getText().toString();
    }

    /** Taps the row as a finger does (the list's item click). */
    private static void tap(ListView list, int position) {
        // Passes a freshly built row with the position as both position and id, so the list's
        // item-click listener runs as it would for a finger tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Waits, running the view's animation on Robolectric's clock as frames would, until done holds. */
    private static void animateUntil(View view, BooleanSupplier done) throws Exception {
        // Each poll advances the view's current animation to the current animation clock, so the
        // animation can reach its end and its end-of-animation changes to the views take effect
        // while the condition is checked.
        waitFor(() -> {
            if (view.getAnimation() != null)
                view.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
            return done.getAsBoolean();
        });
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletResourcesJumpToAssessmentAndReportTimes() throws Exception {
        ReaderLaunchActivity reader = openBook("teacher1", "teach123", true);
        PersistenceManager.setAssessmentPlayerVersion("3"); // as the chain leaves it once the player is installed
        // The Link tab is built from the external links, so the test waits until they are stored.
        waitFor(() -> !PersistenceManager.getExternalLinks().equals(""));
        shadowOf(reader).clickMenuItem(R.id.reader_menu_resources);
        ResourcesTabsActivityTemp screen = Robolectric.buildActivity(ResourcesTabsActivityTemp.class,
                shadowOf(reader).getNextStartedActivity()).setup().get();
        // For the teacher on a large screen with tracking on, Assessment comes first among the
        // five kinds.
        assertEquals(Arrays.asList("Assessment", "Text", "Image", "Audio", "Link"), screen.tabs);
        ListView list = ResourcesTabsActivityTemp.listViewAssessments;
        assertEquals("What do seeds need?", row(list, 0));

        // Button 1 is the Text tab with one row; the teacher radio button switches to the
        // teacher's text, and "all" shows both rows.
        ResourcesTabsActivityTemp.dynamicButtons[1].performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Glossary: seed", row(list, 0));
        screen.teacherResourcesRadioButton.performClick();
        assertEquals("Lesson notes: germination", row(list, 0));
        screen.allResourcesRadioButton.performClick();
        assertEquals(2, list.getAdapter().getCount());

        // Button 4 is the Link tab; a browser activity is registered for the link's view intent so
        // the tap has something to start, and the started intent must carry the same URI.
        ResourcesTabsActivityTemp.dynamicButtons[4].performClick();
        assertEquals("Lesson plans", row(list, 0));
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://lessons.example.org"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.example.browser";
        info.activityInfo.name = "Browser";
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(browser, info);
        tap(list, 0);
        assertEquals(browser.getData(), shadowOf(screen).getNextStartedActivity().getData());

        // opened again after the Link tab, the screen acts on the assessment rows it shows
        shadowOf(reader).clickMenuItem(R.id.reader_menu_resources);
        screen = Robolectric.buildActivity(ResourcesTabsActivityTemp.class, shadowOf(reader).getNextStartedActivity()).setup().get();
        // Tapping an assessment row closes the screen, and the reader shows the assessment view
        // with assignment 9001, question 1 and product 101 in its URL, after an attempt call has
        // gone to TinCan.
        tap(ResourcesTabsActivityTemp.listViewAssessments, 0);
        assertTrue(screen.isFinishing());
        waitFor(() -> reader.assessmentWebView.getVisibility() == View.VISIBLE);
        assertTrue(shadowOf(reader.assessmentWebView).getLastLoadedUrl().contains("&assignmentID=9001&questionID=1&productID=101&"));
        ShadowWebView tinCan = shadowOf(reader.tinCanHandler.webView);
        assertTrue(tinCan.getLastLoadedUrl().startsWith("javascript:AnalyticsManager.setProductResourceAttemptData('','9001','"));

        AssessmentWebInterface page = (AssessmentWebInterface) shadowOf(reader.assessmentWebView).getJavascriptInterface("JS_INTERFACE");
        reader.audioPlayerPopupWindow = new PopupWindow(reader); // a player popup, no recorder yet
        // A recording command asks for the microphone permission.
        page.executeCommand("AUDIO_RECORDING?timlimt=30");
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(reader).getLastRequestedPermission().requestedPermissions[0]);
        // Maximize hides the toolbar and bottom bar once its animation ends; minimize brings the
        // toolbar back and leaves the assessment view 65 high.
        page.executeCommand("maximize");
        animateUntil(reader.assessmentWebView, () -> reader.toolbar.getVisibility() == View.GONE && reader.bottomBar.getVisibility() == View.GONE);
        page.executeCommand("minimize");
        animateUntil(reader.assessmentWebView, () -> reader.toolbar.getVisibility() == View.VISIBLE && reader.assessmentWebView.getLayoutParams().height == 65);
        // Five seconds pass before close, and close then sends the time spent on assignment 9001
        // to TinCan.
        Thread.sleep(5000);
        page.executeCommand("close");
        waitFor(() -> reader.assessmentWebView.getVisibility() == View.GONE);
        assertTrue(tinCan.getLastLoadedUrl().startsWith("javascript:AnalyticsManager.setProductResourceTimeSpentData('9001','"));

        // Moving to page 1 sends its page data, with page1.xhtml given twice.
        reader.moveToPage(1);
        assertTrue(tinCan.getLastLoadedUrl().startsWith("javascript:AnalyticsManager.setPageData('page1.xhtml','page1.xhtml','"));
        // A statement whose id holds an apostrophe is sent URL-encoded; the parameterized lookup
        // must find it stored as decoded JSON.
        reader.tinCanHandler.insertTinCanStatement(URLEncoder.encode("{\"id\":\"st'1\",\"verb\":{}}", "UTF-8"));
        Cursor stored = ReadOfflineDatabaseHandler.getInstance(reader).getReadableDatabase()
                .rawQuery("SELECT TinCanObject FROM ProductTincanInformation WHERE Transaction_ID = ?", new String[]{"st'1"});
        assertTrue(stored.moveToFirst());
        assertEquals("{\"id\":\"st'1\",\"verb\":{}}", stored.getString(0));
        stored.close();

        // a book of audio alone: its tab (kind 3) is button 1, and the toggle reloads it
        reader.listTitleData.retainAll(Arrays.asList("Audio"));
        shadowOf(reader).clickMenuItem(R.id.reader_menu_resources);
        screen = Robolectric.buildActivity(ResourcesTabsActivityTemp.class, shadowOf(reader).getNextStartedActivity()).setup().get();
        ResourcesTabsActivityTemp.dynamicButtons[1].performClick();
        assertEquals("Read-along: seeds", row(ResourcesTabsActivityTemp.listViewAssessments, 0));
        screen.teacherResourcesRadioButton.performClick();
        // No audio is marked for teachers, so the teacher toggle empties the list.
        assertEquals(0, ResourcesTabsActivityTemp.listViewAssessments.getAdapter().getCount());
    }

    @Test
    public void phoneListsKindsWithoutAssessmentAndJumpsToThePageOfAFixedLayoutBook() throws Exception {
        ReaderLaunchActivity reader = openBook("student1", "read123", false);
        // With tracking off, the reader has no TinCan web view.
        assertNull(reader.tinCanHandler.webView);
        reader.openedResource("9001", "assessment_player/ARS/index.html?assignmentID=9001");
        Thread.sleep(5000);
        reader.closeAssessmentView(); // with tracking off the time goes nowhere
        // Marks the book as fixed-layout, so tapping an image resource moves to its page.
        reader.isReflowable = false;
        waitFor(() -> !PersistenceManager.getExternalLinks().equals(""));
        shadowOf(reader).clickMenuItem(R.id.reader_menu_resources);
        ResourcesTabsActivityTemp screen = Robolectric.buildActivity(ResourcesTabsActivityTemp.class,
                shadowOf(reader).getNextStartedActivity()).setup().get();
        // For the student on a phone with tracking off there is no Assessment tab, and Text is
        // shown first with one row.
        assertEquals(Arrays.asList("Text", "Image", "Audio", "Link"), screen.tabs);
        ListView list = ResourcesTabsActivityTemp.listViewAssessments;
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Glossary: seed", row(list, 0));
        ResourcesTabsActivityTemp.dynamicButtons[1].performClick();
        // The Image tab hides the teacher/all toggle; tapping its row moves the reader to page 2
        // of 3.
        assertEquals(View.GONE, ResourcesTabsActivityTemp.mToggleLayout.getVisibility());
        assertEquals("A bean sprouting", row(list, 0));
        tap(list, 0);
        TextView page = reader.findViewById(R.id.readerPageNumber);
        waitFor(() -> page.getText().toString().equals(reader.getString(R.string.reader_page_number, 2, 3)));

        // a book whose first kind is Image starts on it, and the toggle keeps it
        reader.listTitleData.remove("Text");
        shadowOf(reader).clickMenuItem(R.id.reader_menu_resources);
        screen = Robolectric.buildActivity(ResourcesTabsActivityTemp.class, shadowOf(reader).getNextStartedActivity()).setup().get();
        screen.teacherResourcesRadioButton.performClick();
        // With Text gone, Image is button 0; the teacher toggle keeps its row, and the selected
        // button's text is white.
        assertEquals("A bean sprouting", row(ResourcesTabsActivityTemp.listViewAssessments, 0));
        assertEquals(Color.WHITE, ResourcesTabsActivityTemp.dynamicButtons[0].getCurrentTextColor());

        // a book with no resources and no links shows no tabs
        reader.listTitleData.clear();
        PersistenceManager.setExternalLinks("");
        shadowOf(reader).clickMenuItem(R.id.reader_menu_resources);
        Robolectric.buildActivity(ResourcesTabsActivityTemp.class, shadowOf(reader).getNextStartedActivity()).setup();
        // With no resource kinds and no links, the screen builds no tab buttons.
        assertEquals(0, ResourcesTabsActivityTemp.dynamicButtons.length);

        // Builds a quiz popup on a blank page; dismissQuiz called through the interface must
        // finish it.
        WebViewPopUp quiz = Robolectric.buildActivity(WebViewPopUp.class, new Intent().putExtra("url", "about:blank")).setup().get();
        new AssessmentWebInterface(reader, null, quiz).dismissQuiz("{}");
        assertTrue(quiz.isFinishing());
    }
}
