package com.telraria.magicbox.testing;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.core.content.FileProvider;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.SignInManager;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.SqliteHandler;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.home.presenter.HomePresenter;
import com.telraria.magicbox.library.fragments.LibraryFragment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import schoolserver.SchoolServer;

/**
 * Base of the tests that run against the school server's stand-in on loopback: starts it on a free
 * port, signs a user in as the launcher does, and waits with Robolectric's clock following the real one.
 */
public abstract class SchoolServerTest {

    protected SchoolServer server;

    @Before
    public void startServer() throws Exception {
        // Robolectric keeps the app's statics from test to test: start each with an empty library
        // in this test's own database and no licence.
        DBConstants.dbHelper.close();
        DBConstants.dbHelper = SqliteHandler.getInstance(MagicBoxApp.appContext);
        AppConstants.bookDataDictionary.clear();
        AppConstants.viewIds.clear();
        HomePresenter.updatingBookIds.clear();
        MagicBoxApp.loginDetails.getAssignedBookIds().clear();
        AppConstants.LICENSE_KEYCODE = 0;
        AppConstants.SORTING = 1;
        AppConstants.RESOURCE = 0;
        AppConstants.resourcesTab = false;
        LibraryFragment.subTab = "All";
        LibraryFragment.mLastClickTime = 0;
        AppConstants.exploreSearchDataDictionary.clear();
        AppConstants.productDownloads.clear();
        AppConstants.connectionPool.clear();
        AppConstants.bookIDGridItemDisable.clear();
        AppConstants.totalDownloadingContentDataSize = 0;
        // FileProvider keeps each authority's roots, which lie in the previous test's folders.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        server = SchoolServer.start(0, Paths.get("stubs/server/data"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs the user in through SignInManager, storing what the launcher stores. */
    protected void signIn(String userName, String password) throws InterruptedException {
        final boolean[] done = new boolean[1];
        new SignInManager(new SignInManager.SignInListener() {
            @Override
            public void onSignedIn() {
                done[0] = true;
            }

            @Override
            public void onSignInError(String message, ValidationError[] errors) {
                throw new AssertionError(message);
            }
        }).signIn("127.0.0.1:" + server.port(), userName, password);
        waitFor(() -> done[0]);
    }

    /** Opens home as the launcher does and waits until its chain hides the progress. */
    protected HomeActivity openHome() throws InterruptedException {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View overlay = home.findViewById(R.id.home_progress_overlay);
        waitFor(() -> overlay.getVisibility() == View.GONE);
        return home;
    }

    /**
     * Runs the main looper, moving its clock along, until done holds (at most 30 s of real time:
     * nanoTime, as Robolectric's clock moves currentTimeMillis on faster).
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + 30_000_000_000L;
        while (!done.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
