/*
 * Signs student1 in, opens home and presses the sync button. It expects a new login token, viewIds
 * rebuilt to 201, the progress overlay gone and one annotation stored for the user in the native
 * reader database. The button's animation must be set during the sync and cleared once the sync
 * ends. A second test saves a wrong password before syncing, and expects the server's refusal text
 * in an alert with the spin stopped.
 */
package com.telraria.magicbox.home.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.testing.SchoolServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The home screen's sync button signs in again, reruns the home chain and fetches annotations. */
@RunWith(RobolectricTestRunner.class)
public class SyncPresenterTest extends SchoolServerTest {

    /**
     * Set by openStudentHome; both tests read it, along with overlay.
     */
    private HomeActivity home;
    private View overlay;

    private void openStudentHome() throws InterruptedException {
        signIn("student1", "read123");
        home = openHome();
        overlay = home.findViewById(R.id.home_progress_overlay);
    }

    @Test
    public void syncSignsInAgainRerunsChainAndStoresAnnotations() throws Exception {
        openStudentHome();
        String token = PersistenceManager.getLoginDetails("token");
        // viewIds is emptied, so finding 201 afterwards shows that the sync rebuilt it.
        AppConstants.viewIds = new ArrayList<String>();
        home.findViewById(R.id.home_sync_button).performClick();
        // The animation is already set when performClick returns, before any network reply.
        assertNotNull(HomeActivity.syncImageButton.getAnimation());
        // Single-value array passed as the selection arguments of both annotation queries.
        String[] user = {"student1"};
        // All four must hold at once: a token changed by the new sign-in, the chain rerun, the
        // overlay hidden and exactly one annotation row for student1.
        waitFor(() -> !token.equals(PersistenceManager.getLoginDetails("token"))
                && AppConstants.viewIds.equals(Arrays.asList("201")) && overlay.getVisibility() == View.GONE
                && NativeReaderDatabaseHandler.getInstance(home).getReadableDatabase()
                .rawQuery("SELECT productID FROM Annotations WHERE userName = ?", user).getCount() == 1);
        // Once the sync has ended, the button's animation is cleared.
        assertNull(HomeActivity.syncImageButton.getAnimation());
        Cursor cursor = NativeReaderDatabaseHandler.getInstance(home).getReadableDatabase()
                .rawQuery("SELECT productID, page, type, text FROM Annotations WHERE userName = ?", user);
        cursor.moveToFirst();
        // Columns are joined with spaces, so one assertion checks product 101, page 2, type
        // highlight and the note text.
        assertEquals("101 2 highlight Roots drink water", cursor.getString(0) + " " + cursor.getInt(1) + " " + cursor.getString(2) + " " + cursor.getString(3));
    }

    @Test
    public void refusedSignInShowsTheServersMessageAndStopsTheSpin() throws Exception {
        openStudentHome();
        // Saves wrong as the password that sync signs in with, so the new sign-in is refused.
        PersistenceManager.setUserLoginDetails(Collections.singletonMap("password", "wrong"));
        home.findViewById(R.id.home_sync_button).performClick();
        // The alert comes after the server replies, so the test waits for it to exist.
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
        TextView message = ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("The user name or password is wrong.", message.getText().toString());
        // A refused sign-in must stop the spin as well as alert.
        assertNull(HomeActivity.syncImageButton.getAnimation());
    }
}
