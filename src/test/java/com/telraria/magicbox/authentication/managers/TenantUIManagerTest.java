/*
 * Tests of TenantUIManager's settings parsing. Before each test its static instance is cleared by
 * reflection, so getInstance builds a fresh manager and no flags leak between tests. Settings come
 * either from the app's bundled assets or from a temporary APK holding JSON written by the test.
 * The tests check defaults before any parse, flags and fallback URLs from the bundled file, and
 * how a second parse merges with the first.
 */
package com.telraria.magicbox.authentication.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.ApkAssets;
import android.content.res.AssetManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class TenantUIManagerTest {

    /** An activity whose assets hold a TenantUISettings.json that the test wrote. */
    public static class SettingsActivity extends Activity {
        /**
         * Static so activityWithSettings can set it before the activity is constructed; every
         * SettingsActivity returns the last one stored.
         */
        static AssetManager assets;

        @Override
        public AssetManager getAssets() {
            return assets;
        }
    }

    @Before
    public void newInstance() throws Exception {
        // The manager is shared through a static field, so without clearing it one test's parsed
        // values would carry into the next.
        Field instance = TenantUIManager.class.getDeclaredField("tenantUIManager");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Writes the JSON as assets/TenantUISettings.json in a temporary APK deleted when the JVM
     * exits, and returns an unstarted activity that serves those assets.
     */
    private Activity activityWithSettings(String json) throws Exception {
        File apk = File.createTempFile("tenant-ui", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/TenantUISettings.json"));
            zip.write(json.getBytes(StandardCharsets.UTF_8));
        }
        SettingsActivity.assets = new AssetManager.Builder().addApkAssets(ApkAssets.loadFromPath(apk.getPath())).build();
        return Robolectric.buildActivity(SettingsActivity.class).get();
    }

    @Test
    public void bundledSettingsSetFlagsAndFallBackToBundledPages() {
        TenantUIManager manager = TenantUIManager.getInstance();
        // Before any parse the reset URL already falls back to the bundled help page.
        assertEquals("file:///android_asset/html/help.html", manager.getResetPasswordURL());

        // A plain Activity reads Robolectric's app assets, so this parses the bundled
        // TenantUISettings.json.
        manager.parseTenantUISettingJSON(Robolectric.buildActivity(Activity.class).get());

        assertTrue(manager.isResetPasswordInWebView());
        assertTrue(manager.isPrivacyPolicyVisible());
        assertTrue(manager.isLocalHelpVisible());
        assertFalse(manager.isCleverLogInVisible());
        assertFalse(manager.isLoginFormHide());
        assertEquals("file:///android_asset/html/help.html", manager.getResetPasswordURL());
        assertEquals("file:///android_asset/PrivacyHtml/privacy-policy.html", manager.getPrivacyPolicyURL());
        assertEquals("file:///android_asset/PrivacyHtml/user-acceptance.html", manager.getUserAcceptanceURL());
        assertEquals("", manager.getCleverURL());
    }

    @Test
    public void laterParseKeepsAbsentLinksAndStopsAtAValueThatIsNoObject() throws Exception {
        TenantUIManager manager = TenantUIManager.getInstance();
        // First parse: the terms link is what getUserAcceptanceURL returns, an empty reset Link
        // still falls back to the bundled help page, and an unknown key is skipped without
        // failing.
        manager.parseTenantUISettingJSON(activityWithSettings("{"
                + "\"isAboutUsVisible\": {\"Visibility\": true, \"Link\": \"http://school.test/about\"},"
                + "\"isLoginTermsAndConditionsVisible\": {\"Visibility\": true, \"Link\": \"http://school.test/terms\"},"
                + "\"isUserConsentOnLoginVisible\": {\"Visibility\": true, \"Link\": \"http://school.test/consent\"},"
                + "\"isResetPasswordInWebView\": {\"Visibility\": true, \"Link\": \"\"},"
                + "\"unknownKey\": {\"Visibility\": true}}"));
        assertTrue(manager.isAboutUsVisible());
        assertEquals("http://school.test/about", manager.getAboutUsURL());
        assertEquals("http://school.test/terms", manager.getUserAcceptanceURL());
        assertTrue(manager.isUserConsentOnLoginVisible());
        assertEquals("file:///android_asset/html/help.html", manager.getResetPasswordURL());

        // Second parse over the same manager: an empty object turns About Us off but keeps its
        // earlier link, terms keeps its earlier value, and after the non-object value 3 the test
        // expects isNavHeaderLine to stay false despite Visibility true.
        manager.parseTenantUISettingJSON(activityWithSettings("{"
                + "\"isAboutUsVisible\": {},"
                + "\"isVoiceSearchEnable\": 3,"
                + "\"isNavHeaderLine\": {\"Visibility\": true}}"));
        assertFalse(manager.isAboutUsVisible());
        assertEquals("http://school.test/about", manager.getAboutUsURL());
        assertFalse(manager.isVoiceSearchEnable());
        assertFalse(manager.isNavHeaderLine());
        assertTrue(manager.isLoginTermsAndConditionsVisible());
    }
}
