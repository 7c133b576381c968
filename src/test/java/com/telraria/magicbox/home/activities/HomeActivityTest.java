/*
 * Runs the start-up chain of HomeActivity for a signed-in user under different licence and server
 * states. Each test checks what ends up in AppConstants.viewIds and in the thumbnail library. With
 * no licence code set, student1 gets only product 201. With LICENSE_KEYCODE 200 and DRM on, the
 * catalogue also brings 101 to 104. With DRM switched off in the tenant preferences, teacher1 gets
 * 101, 105, 201 and 202. With the server stopped, viewIds stays empty and an error dialog shows.
 */
package com.telraria.magicbox.home.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.testing.SchoolServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.TreeSet;

/** The home chain HomeActivity starts for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends SchoolServerTest {

    /**
     * A thumbnail counts only if its library PNG holds more than 100 bytes; File.length() gives 0
     * for a missing file, so absent and empty files both fail.
     */
    private static boolean hasThumbnail(String bookId) {
        return new File(AppConstants.productThumbnailLibraryPath + bookId + AppConstants.pngExtension).length() > 100;
    }

    @Test
    public void licenceRefusedLoadsMyResourcesWithThumbnails() throws Exception {
        signIn("student1", "read123");
        openHome();
        assertEquals(Arrays.asList("201"), AppConstants.viewIds);
        assertTrue(hasThumbnail("201"));
    }

    @Test
    public void licensedCatalogueWithDrmThenSchoolConfig() throws Exception {
        signIn("student1", "read123");
        // Code 200 takes the licensed catalogue path, on top of the user's own resources.
        AppConstants.LICENSE_KEYCODE = 200;
        // The school configuration (33) stores the collaboration visibility again.
        PersistenceManager.updateTenantModuleConfigurationDetails(false);
        openHome();
        assertTrue(TenantSettingsManager.getInstance().isDRMEnable());
        // Both sides go through a TreeSet, so the check ignores the order in which IDs were added.
        assertEquals(new TreeSet<>(Arrays.asList("101", "102", "103", "104", "201")), new TreeSet<>(AppConstants.viewIds));
        for (String id : AppConstants.viewIds) {
            // The ID is the assertion message, so a failure names the product whose thumbnail is
            // missing.
            assertTrue(id, hasThumbnail(id));
        }
        // Collaboration visibility is set after openHome has returned, so it is polled rather than
        // asserted at once.
        waitFor(() -> TenantSettingsManager.getInstance().isCollaborationVisible());
    }

    @Test
    public void licensedCatalogueWithoutDrmUsesTheLibraryService() throws Exception {
        signIn("teacher1", "teach123");
        AppConstants.LICENSE_KEYCODE = 200;
        // Storing the string false under isDRMEnable in app_tenant_config switches the chain to
        // its non-DRM path; commit() writes synchronously, so home reads the new value.
        MagicBoxApp.appContext.getSharedPreferences("app_tenant_config", Context.MODE_PRIVATE)
                .edit().putString("isDRMEnable", "false").commit();
        openHome();
        assertFalse(TenantSettingsManager.getInstance().isDRMEnable());
        assertEquals(new TreeSet<>(Arrays.asList("101", "105", "201", "202")), new TreeSet<>(AppConstants.viewIds));
    }

    @Test
    public void failedCatalogueMovesToMyResourcesAndThenShowsTheError() throws Exception {
        signIn("student1", "read123");
        AppConstants.LICENSE_KEYCODE = 200;
        // With the server stopped, every request the chain makes fails.
        server.stop();
        openHome();
        assertTrue(AppConstants.viewIds.isEmpty());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
