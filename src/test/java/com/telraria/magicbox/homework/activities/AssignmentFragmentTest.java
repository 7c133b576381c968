package com.telraria.magicbox.homework.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.telraria.magicbox.R;
import com.telraria.magicbox.assessment.utils.AssignmentJSInterface;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.testing.SchoolServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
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

/** J11: the assignments tab of home, the assessment it opens and the recording it sends back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AssignmentFragmentTest.PostingWebView.class)
public class AssignmentFragmentTest extends SchoolServerTest {

    /** A web view that keeps the last POST it was asked to send, as a page of its history. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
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
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void assignmentsTabOpensAssessmentAndSendsRecordingBack() throws Exception {
        signIn("student1", "read123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> home.findViewById(R.id.home_progress_overlay).getVisibility() == View.GONE);
        PersistenceManager.setAssessmentPlayerVersion("3"); // as the chain leaves it once the player is installed
        home.findViewById(R.id.navigation_assignments).performClick();
        AssignmentFragment tab = (AssignmentFragment) home.getSupportFragmentManager().findFragmentByTag("ASSIGNMENT");
        PostingWebView web = (PostingWebView) shadowOf((WebView) tab.assignmentWebView);
        assertEquals("http://127.0.0.1:" + server.port() + "/security/users/userlogin.htm?usertoken=" + server.tokenOf("student1"), web.postedUrl);
        String page = fetch(web.postedUrl, web.postedBody);
        assertTrue(page, page.contains("launchpad/index.html") && page.contains("#/assignments"));

        Matcher link = Pattern.compile("href=\"([^\"]+)\">What do seeds need\\?").matcher(page);
        assertTrue(page, link.find());
        web.getWebViewClient().shouldInterceptRequest(tab.assignmentWebView, link.group(1));
        waitFor(() -> String.valueOf(web.getLastLoadedUrl()).contains("/assessment_player/ARS/index.html?lsType=android"));
        assertTrue(web.getLastLoadedUrl().contains("&assignmentID=9001&username=student1&"));
        web.pushEntryToHistory(web.getLastLoadedUrl());

        AssignmentJSInterface page2app = new AssignmentJSInterface(home);
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        page2app.executeCommand("AUDIO_RECORDING?timlimt=30");
        waitFor(() -> tab.audioRecPopupWindow != null && tab.audioRecPopupWindow.isShowing());
        View recorder = tab.audioRecPopupWindow.getContentView();
        recorder.findViewById(R.id.audioRecButton).performClick();
        Files.write(tab.readerAudioRecorder.audioFile.toPath(), new byte[]{1, 2, 3, 4});
        recorder.findViewById(R.id.audioRecButton).performClick();
        assertEquals("javascript:_objCommunicationBridge.completeAudioRecordingB64('"
                + Base64.getEncoder().encodeToString(new byte[]{1, 2, 3, 4}) + "')", web.getLastLoadedUrl());

        page2app.executeCommand("close");
        waitFor(() -> web.getGoBackInvocations() == 1);
        assertEquals(web.postedUrl, tab.assignmentWebView.getOriginalUrl());
    }
}
