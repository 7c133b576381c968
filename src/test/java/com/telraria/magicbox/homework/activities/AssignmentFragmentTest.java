/*
 * Drives AssignmentFragment, the web-view tab of home, with a shadow WebView that keeps the POST
 * it is given instead of loading it. The first test follows the whole path: the portal sign-in
 * POST, the server page fetched over HTTP, and an assessment link turned into the local player. It
 * then sends recorded audio back to the page as Base64, and ends with a close command that goes
 * back in history. The other tests open the fragment alone in a plain AppCompatActivity, with the
 * arguments home gives it. They check the alerts for a portal-v2 assessment link, the camera file
 * chooser, and the teacher's assessment bank.
 */
package com.telraria.magicbox.homework.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import org.robolectric.RuntimeEnvironment;

import com.telraria.magicbox.R;
import com.telraria.magicbox.assessment.utils.AssignmentJSInterface;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.reader.interfaces.AssessmentWebInterface;
import com.telraria.magicbox.testing.SchoolServerTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The assignments tab of home, the assessment it opens and the recording it sends back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AssignmentFragmentTest.PostingWebView.class)
public class AssignmentFragmentTest extends SchoolServerTest {

    /** A web view that keeps the last POST it was asked to send, as a page of its history. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * URL and body of the last postUrl call; null until the fragment posts.
         */
        String postedUrl;
        byte[] postedBody;

        @Implementation
        protected void postUrl(String url, byte[] body) {
            postedUrl = url;
            postedBody = body;
            pushEntryToHistory(url);
        }
    }

    /** Sends the POST as the web view would and gives the page the server answers. */
    private static String fetch(String url, byte[] body) throws Exception {
        // The body is sent to the same local server the web view would have used.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // setDoOutput(true) makes HttpURLConnection send the request as a POST carrying the body.
        c.setDoOutput(true);
        // The output stream is closed before reading, so the whole body is sent before the answer
        // is read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        try (InputStream in = c.getInputStream()) {
            // The answer is read whole and decoded as UTF-8 for the string checks that follow.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void assignmentsTabOpensAssessmentAndSendsRecordingBack() throws Exception {
        signIn("student1", "read123");
        HomeActivity home = openHome();
        PersistenceManager.setAssessmentPlayerVersion("3"); // as the chain leaves it once the player is installed
        home.findViewById(R.id.navigation_assignments).performClick();
        // The tab is found by the ASSIGNMENT tag that home uses when adding it.
        AssignmentFragment tab = (AssignmentFragment) home.getSupportFragmentManager().findFragmentByTag("ASSIGNMENT");
        PostingWebView web = (PostingWebView) shadowOf(tab.assignmentWebView);
        // The sign-in URL carries student1's token as a query parameter, on the port of the test
        // server.
        assertEquals("http://127.0.0.1:" + server.port() + "/security/users/userlogin.htm?usertoken=" + server.tokenOf("student1"), web.postedUrl);
        // The POST is sent over real HTTP because the shadow web view loads nothing.
        String page = fetch(web.postedUrl, web.postedBody);
        assertTrue(page, page.contains("launchpad/index.html") && page.contains("#/assignments"));

        // Takes the href of the anchor whose text is What do seeds need? on the returned page.
        Matcher link = Pattern.compile("href=\"([^\"]+)\">What do seeds need\\?").matcher(page);
        assertTrue(page, link.find());
        // Passing the link to the client's shouldInterceptRequest acts as the page's request for
        // it; the client answers by loading the local player.
        web.getWebViewClient().shouldInterceptRequest(tab.assignmentWebView, link.group(1));
        waitFor(() -> String.valueOf(web.getLastLoadedUrl()).contains("/assessment_player/ARS/index.html?lsType=android"));
        // The player URL carries assignment ID 9001 and the user name as query parameters.
        assertTrue(web.getLastLoadedUrl().contains("&assignmentID=9001&username=student1&"));
        // Pushing the player URL into history gives the later close a page to go back from.
        web.pushEntryToHistory(web.getLastLoadedUrl());

        // AssignmentJSInterface is the bridge the page calls into; commands are given to it
        // directly, as the page would give them.
        AssignmentJSInterface page2app = new AssignmentJSInterface(home);
        // Granting RECORD_AUDIO lets the recording command open its popup without a permission
        // request.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The time limit rides as a query parameter, here 30.
        page2app.executeCommand("AUDIO_RECORDING?timlimt=30");
        waitFor(() -> tab.audioRecPopupWindow != null && tab.audioRecPopupWindow.isShowing());
        View recorder = tab.audioRecPopupWindow.getContentView();
        recorder.findViewById(R.id.audioRecButton).performClick();
        // Four known bytes are written into the recorder's file between the start and stop taps,
        // so the Base64 sent to the page can be checked exactly.
        Files.write(tab.readerAudioRecorder.audioFile.toPath(), new byte[]{1, 2, 3, 4});
        recorder.findViewById(R.id.audioRecButton).performClick();
        // Stopping hands the file to the page through a javascript: URL that calls
        // completeAudioRecordingB64 with the file's Base64.
        assertEquals("javascript:_objCommunicationBridge.completeAudioRecordingB64('"
                + Base64.getEncoder().encodeToString(new byte[]{1, 2, 3, 4}) + "')", web.getLastLoadedUrl());
        // Keeping the first popup lets the wait below check that a second command builds a new
        // popup rather than showing the old one.
        PopupWindow first = tab.audioRecPopupWindow;
        page2app.executeCommand("AUDIO_RECORDING?timlimt=30");
        waitFor(() -> tab.audioRecPopupWindow != first && tab.audioRecPopupWindow.isShowing());

        page2app.executeCommand("close");
        // close sends the web view back exactly once in its history.
        waitFor(() -> web.getGoBackInvocations() == 1);
        // After going back, the original URL is the portal sign-in page again.
        assertEquals(web.postedUrl, tab.assignmentWebView.getOriginalUrl());
    }

    /** Shows the tab as HomeActivity does, with the arguments it gives, in a plain screen. */
    private static AssignmentFragment open(String title) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup, because AppCompat views need an AppCompat theme when they
        // inflate.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("bookID", "0");
        args.putString("selectedAssignment", "0");
        // Position 0 with bookID and selectedAssignment both 0 mirrors the arguments home passes
        // for the tab.
        AssignmentFragment tab = AssignmentFragment.newInstance(0);
        tab.setArguments(args);
        // commitNow attaches the fragment at once, so its web view exists when open returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return tab;
    }

    /** The message of the alert shown last ("" while the loader shows). */
    private static String alert() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** UIUtil keeps its alert in a static: closed while its screen lives, so the next test starts clean. */
    @After
    public void closeAlert() {
        UIUtil.dismissDialog();
    }

    @Test
    public void portalV2AssessmentLinkAlertsForNoPlayerNoNetworkAndRefusedTokenThenChecksAgain() throws Exception {
        signIn("student1", "read123");
        Context app = RuntimeEnvironment.getApplication();
        // studentPortalV2Enabled turns the posted body toward the student portal's pending
        // homework page, with the tenant in its parameters.
        app.getSharedPreferences("app_tenant_config", Context.MODE_PRIVATE).edit().putString("studentPortalV2Enabled", "true").commit();
        AssignmentFragment tab = open("ASSIGNMENT");
        PostingWebView web = (PostingWebView) shadowOf(tab.assignmentWebView);
        String body = new String(web.postedBody, StandardCharsets.UTF_8);
        assertTrue(body, body.contains("&landingPage=studentportal/index.html&landingPageParam=isNative=true|tenant=greenfield#dashboard/homework/homeworkpending"));
        // The assessment link that each step below passes to the client.
        String link = "http://127.0.0.1:" + server.port() + "/assessment/index.html?lsType=web&assignmentID=9001";

        // With an empty saved player version, the tab alerts that the player is not available.
        PersistenceManager.setAssessmentPlayerVersion("");
        web.getWebViewClient().shouldInterceptRequest(tab.assignmentWebView, link);
        waitFor(() -> alert().equals(app.getString(R.string.alert_assessment_player_not_available)));

        PersistenceManager.setAssessmentPlayerVersion("3");
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network makes the tab see no connection; the old info is kept so it can be
        // put back.
        shadowOf(network).setActiveNetworkInfo(null);
        web.getWebViewClient().shouldInterceptRequest(tab.assignmentWebView, link);
        waitFor(() -> alert().equals(app.getString(R.string.alert_check_network)));

        shadowOf(network).setActiveNetworkInfo(online);
        // With an expired token, validation refuses it; the tab alerts and loads no page.
        app.getSharedPreferences("login_details", Context.MODE_PRIVATE).edit().putString("token", "expired").commit();
        web.getWebViewClient().shouldInterceptRequest(tab.assignmentWebView, link);
        waitFor(() -> alert().equals(app.getString(R.string.alert_lti_token_validation)));
        // No page was loaded at any step so far.
        assertEquals(null, web.getLastLoadedUrl());

        // each later tap checks the token again: the service down alerts, then back it opens the player
        app.getSharedPreferences("login_details", Context.MODE_PRIVATE).edit().putString("token", server.tokenOf("student1")).commit();
        // With the validation service down, the alert is the app's message for code 503.
        server.setDown("/services/secure/authenticate/validateToken.json", true);
        web.getWebViewClient().shouldInterceptRequest(tab.assignmentWebView, link);
        waitFor(() -> alert().equals(AppUtil.getErrorMessage(503)));
        server.setDown("/services/secure/authenticate/validateToken.json", false);
        web.getWebViewClient().shouldInterceptRequest(tab.assignmentWebView, link);
        // With the valid token and the service back, the same link now opens the local player.
        waitFor(() -> String.valueOf(web.getLastLoadedUrl()).contains("/assessment_player/ARS/index.html?lsType=android"));
    }

    @Test
    public void fileChooserSharesThePhotoFileAndGivesThePageThePhotoTaken() throws Exception {
        signIn("student1", "read123");
        AssignmentFragment tab = open("ASSIGNMENT");
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath()); // as on a device
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        // A camera activity is registered for ACTION_IMAGE_CAPTURE, so the chooser can offer a
        // capture intent.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(tab.getActivity().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // One-slot holder that lets the callback lambda store the URIs it receives.
        Uri[][] chosen = new Uri[1][];
        // Opening the file chooser starts a chooser activity for result on the tab's activity.
        shadowOf(tab.assignmentWebView).getWebChromeClient().onShowFileChooser(tab.assignmentWebView, uris -> chosen[0] = uris, null);
        Intent chooser = shadowOf(tab.getActivity()).getNextStartedActivityForResult().intent;
        // The capture intent is the first of the chooser's initial intents; the URI it asks the
        // camera to write to must have the content scheme.
        Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());

        tab.onActivityResult(1, Activity.RESULT_OK, new Intent()); // a camera that answers with no data
        assertNotNull(chosen[0]);
        // The page receives the URI the camera was told to write to, matched by its last path
        // segment.
        assertEquals(output.getLastPathSegment(), chosen[0][0].getLastPathSegment());
    }

    @Test
    public void teachersAssessmentsTabOpensTheAssessmentBank() throws Exception {
        signIn("teacher1", "teach123");
        AssignmentFragment tab = open("ASSESSMENT");
        PostingWebView web = (PostingWebView) shadowOf(tab.assignmentWebView);
        // The teacher's ASSESSMENT tab posts the same sign-in URL, with hideHeaderFooter=true
        // added.
        assertEquals("http://127.0.0.1:" + server.port() + "/security/users/userlogin.htm?usertoken=" + server.tokenOf("teacher1")
                + "&hideHeaderFooter=true", web.postedUrl);
        String page = fetch(web.postedUrl, web.postedBody);
        // The returned page links the assessment bank and an entry for assignment 9002.
        assertTrue(page, page.contains("assessment/authoring/assessment-bank.htm") && page.contains("assignmentID=9002\">Main idea"));

        // the page's recording command while a player popup exists and no recorder yet opens one
        shadowOf(tab.getActivity().getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A player popup is set by hand, so the command runs with a player popup present and no
        // recorder yet.
        tab.audioPlayerPopupWindow = new PopupWindow(tab.getActivity());
        // Here the command goes through AssessmentWebInterface, built on the fragment, instead of
        // AssignmentJSInterface.
        new AssessmentWebInterface(tab).executeCommand("AUDIO_RECORDING?timlimt=30");
        waitFor(() -> tab.audioRecPopupWindow != null && tab.audioRecPopupWindow.isShowing());
    }
}
