package com.telraria.magicbox.authentication.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.ApkAssets;
import android.content.res.AssetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class TenantUIManagerTest {

    public static class JsonActivity extends Activity {
        static AssetManager assets;
        @Override
        public AssetManager getAssets() {
            return assets;
        }
    }

    @Test
    public void probe() throws Exception {
        File apk = File.createTempFile("tenant-ui", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/TenantUISettings.json"));
            zip.write("{\"isNavHeaderLine\":{\"Visibility\":true},\"isVoiceSearchEnable\":3,\"isAboutUsVisible\":{\"Visibility\":true}}".getBytes(StandardCharsets.UTF_8));
        }
        JsonActivity.assets = new AssetManager.Builder().addApkAssets(ApkAssets.loadFromPath(apk.getPath())).build();
        Activity activity = Robolectric.buildActivity(JsonActivity.class).get();
        TenantUIManager m = TenantUIManager.getInstance();
        m.parseTenantUISettingJSON(activity);
        assertTrue(m.isNavHeaderLine());
        assertFalse(m.isAboutUsVisible());
    }
}
