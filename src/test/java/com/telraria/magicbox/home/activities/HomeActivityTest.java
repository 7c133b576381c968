package com.telraria.magicbox.home.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.testing.SchoolServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

/** J3: the home chain HomeActivity starts for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends SchoolServerTest {

    @Test
    public void licenceRefusedLoadsMyResourcesWithThumbnails() throws Exception {
        signIn("student1", "read123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View overlay = home.findViewById(R.id.home_progress_overlay);
        waitFor(() -> overlay.getVisibility() == View.GONE);
        assertEquals(Arrays.asList("201"), AppConstants.viewIds);
        assertTrue(new File(AppConstants.productThumbnailLibraryPath + "201" + AppConstants.pngExtension).length() > 100);
    }
}
