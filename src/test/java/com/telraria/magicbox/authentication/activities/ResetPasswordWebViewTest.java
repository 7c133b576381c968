/*
 * Robolectric tests for the reset-password web screen. Each test writes a temporary APK whose only
 * asset is a tenant settings JSON and has TenantUIManager parse it through a throwaway activity.
 * It then launches ResetPasswordWebView and inspects its web view through Robolectric shadows. The
 * first test covers the URL loaded for a given link and for an empty one, mailto handling, the
 * title and up navigation. The second drives the web view client's page callbacks by hand and
 * checks loader dialogs and the thread that announces the title.
 */
package com.telraria.magicbox.authentication.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ApkAssets;
import android.content.res.AssetManager;
import android.view.View;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.telraria.magicbox.R;
import com.telraria.magicbox.authentication.managers.TenantUIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordWebViewTest {

    /**
     * Settings source for the parser: getAssets returns whatever AssetManager open stored last, so
     * parsing reads the test's JSON instead of the app's bundled assets; the field is static and
     * must be set before the activity is built.
     */
    public static class JsonActivity extends Activity {
        static AssetManager assets;

        @Override
        public AssetManager getAssets() {
            return assets;
        }
    }

    /**
     * Order matters: the zip is closed before ApkAssets loads it, and the settings are parsed
     * before the activity under test is built, so the activity sees the new link; the link is
     * spliced into the JSON unescaped, so callers pass links without quotes or backslashes.
     */
    private static ResetPasswordWebView open(String link) throws Exception {
        File apk = File.createTempFile("tenant-ui", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/TenantUISettings.json"));
            // Shape the parser reads: a key mapped to an object with Visibility and Link; an empty
            // link gives Link:"", which the test expects to fall back to the bundled help page.
            zip.write(("{\"isResetPasswordInWebView\":{\"Visibility\":true,\"Link\":\"" + link + "\"}}").getBytes(StandardCharsets.UTF_8));
        }
        JsonActivity.assets = new AssetManager.Builder().addApkAssets(ApkAssets.loadFromPath(apk.getPath())).build();
        // get() without setup only constructs the activity, which is enough to serve as the
        // Context whose getAssets the parser uses.
        TenantUIManager.getInstance().parseTenantUISettingJSON(Robolectric.buildActivity(JsonActivity.class).get());
        return Robolectric.buildActivity(ResetPasswordWebView.class).setup().get();
    }

    @Test
    public void opensTheResetPageAndMailsFromIt() throws Exception {
        assertEquals("http://127.0.0.1:8080/reset", shadowOf(open("http://127.0.0.1:8080/reset").privacyPolicyWebView).getLastLoadedUrl());

        // With an empty link the bundled help page is loaded, and the check below reads the first
        // byte of that asset from the real app assets, since this activity does not override
        // getAssets.
        ResetPasswordWebView activity = open("");
        ShadowWebView web = shadowOf(activity.privacyPolicyWebView);
        assertEquals("file:///android_asset/html/help.html", web.getLastLoadedUrl());
        assertTrue(activity.getAssets().open("html/help.html").read() > 0);

        // Calling the client directly simulates tapping a mailto link; the activity is expected to
        // start an ACTION_SEND intent with the address as a one-element EXTRA_EMAIL array and the
        // subject query value as EXTRA_SUBJECT.
        web.getWebViewClient().shouldOverrideUrlLoading(activity.privacyPolicyWebView, "mailto:help@school.test?subject=Reset");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"help@school.test"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Reset", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        assertEquals("Forgot Password", activity.getSupportActionBar().getTitle());
        activity.onSupportNavigateUp();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRedirectLeavesNoLoaderAndTheTitleIsAnnouncedOnTheMainThread() throws Exception {
        ResetPasswordWebView activity = open("");
        WebViewClient client = shadowOf(activity.privacyPolicyWebView).getWebViewClient();
        // Copy-on-write list so announcements recorded from any thread are collected without
        // races; each entry is the thread that sent the accessibility event.
        List<Thread> announcers = new CopyOnWriteArrayList<>();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar title is shown in an AppCompatTextView child; replacing its delegate records
        // the calling thread instead of sending the event.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof AppCompatTextView) {
                toolbar.getChildAt(i).setAccessibilityDelegate(new View.AccessibilityDelegate() {
                    @Override
                    public void sendAccessibilityEvent(View host, int eventType) {
                        announcers.add(Thread.currentThread());
                    }
                });
            }
        }
        // Two onPageStarted calls before one onPageFinished simulate a redirect; afterwards every
        // dialog shown along the way must be dismissed, so no loader from the first start
        // survives.
        client.onPageStarted(activity.privacyPolicyWebView, "http://127.0.0.1:8080/reset", null);
        client.onPageStarted(activity.privacyPolicyWebView, "http://127.0.0.1:8080/reset/new", null);
        client.onPageFinished(activity.privacyPolicyWebView, "http://127.0.0.1:8080/reset/new");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
        // Both a real wait and a virtual-clock advance of the paused main looper, so an
        // announcement scheduled on a background thread or as a delayed main-thread task runs
        // before the check; exactly one, on the test's main thread, is expected.
        Thread.sleep(700);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(Collections.singletonList(Thread.currentThread()), announcers);
    }
}
