package com.telraria.magicbox.authentication.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.ApkAssets;
import android.content.res.AssetManager;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.authentication.managers.TenantUIManager;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.home.activities.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private SchoolServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 is passed and the real port is read back through server.port(), so no test
        // hard-codes it.
        server = SchoolServer.start(0, Paths.get("stubs/server/data"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Drains the main looper and sleeps in turns so that replies from the network side get
     * delivered, giving up after 15 seconds. The final assert fails the test on a timeout instead
     * of returning quietly.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // idle runs only the tasks already due on the paused looper, and the sleep gives
            // background work time to post more.
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens the launcher and types the stand-in's address, the user name and the password. */
    LoginActivity type(String userName, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.schoolAddressEditText.setText("127.0.0.1:" + server.port());
        login.userNameEditText.setText(userName);
        login.passwordEditText.setText(password);
        return login;
    }

    private static Intent started(LoginActivity login) {
        // peek leaves the intent queued, unlike getNextStartedActivity, which removes it, so
        // waitFor can call this repeatedly.
        return shadowOf(login).peekNextStartedActivity();
    }

    @Test
    public void signsInReachesHomeAndARestartOpensHome() throws Exception {
        Intent home = null;
        // Both users run the same flow, and home keeps the second user's intent for the restart
        // part below.
        for (String[] user : new String[][]{{"teacher1", "teach123"}, {"student1", "read123"}}) {
            // Signed out: the launcher shows its form.
            MagicBoxApp.appContext.getSharedPreferences("login_details", Context.MODE_PRIVATE).edit().clear().commit();
            LoginActivity login = type(user[0], user[1]);
            login.signInButton.performClick();
            waitFor(() -> started(login) != null);
            home = shadowOf(login).getNextStartedActivity();
            assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
            assertTrue(login.isFinishing());
            assertEquals(server.tokenOf(user[0]), PersistenceManager.getLoginDetails("token"));
            assertEquals(user[1], PersistenceManager.getUserLoginDetails("password"));
            assertEquals("greenfield", TenantSettingsManager.getInstance().tenantName());
        }
        // The stand-in grants no licence; the student's products and the tenant's switches are kept.
        assertNotEquals(200, AppConstants.LICENSE_KEYCODE);
        // These checks run after the loop, so they describe the last user signed in.
        assertEquals(Arrays.asList("101", "102", "103", "104"), PersistenceManager.getAssignedBookIds());
        assertTrue(TenantSettingsManager.getInstance().isDRMEnable());
        assertTrue(TenantSettingsManager.getInstance().isMyResourcesVisible());
        assertFalse(TenantSettingsManager.getInstance().isCustomFilterVisible());

        // Home runs the chain: with the licence refused, My Resources fill the library.
        AppConstants.bookDataDictionary.clear();
        Robolectric.buildActivity(HomeActivity.class, home).setup();
        // Key 201 is not among the assigned ids 101 to 104, so its arrival shows that the My
        // Resources path filled the library.
        waitFor(() -> AppConstants.bookDataDictionary.containsKey("201"));

        // A restart: memory is gone, the stored sign-in opens home at once with the same school.
        MagicBoxApp.getAppInstance().setWebConstantInstance(null);
        MagicBoxApp.loginDetails = new LoginDetailsManager();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), started(again).getComponent().getClassName());
        // A null sign-in button shows that the form's views were never bound before the launcher
        // moved on.
        assertNull(again.signInButton);
        assertEquals("http://127.0.0.1:" + server.port(), MagicBoxApp.getAppInstance().getWebConstantInstance().BASE_URL);
        assertEquals(4, MagicBoxApp.loginDetails.getAssignedBookIds().size());
    }

    @Test
    public void anEmptyFieldOrAWrongPasswordStaysWithItsError() throws Exception {
        LoginActivity empty = type("student1", "");
        empty.signInButton.performClick();
        // The empty password is rejected without a request, so it is checked at once without
        // waitFor, and the filled-in user name carries no error.
        assertEquals(empty.getString(R.string.error_field_required), empty.passwordEditText.getError().toString());
        assertNull(empty.userNameEditText.getError());

        LoginActivity wrong = type("student1", "nope");
        wrong.signInButton.performClick();
        // A wrong password needs the server round trip, hence the wait.
        waitFor(() -> wrong.passwordEditText.getError() != null);
        assertEquals("The user name or password is wrong.", wrong.passwordEditText.getError().toString());
        assertTrue(wrong.signInButton.isEnabled());
        assertFalse(wrong.isFinishing());
        assertNull(started(wrong));
        // Robolectric gives each test fresh preferences, so a null token shows that the refused
        // sign-in stored none.
        assertNull(PersistenceManager.getLoginDetails("token"));
    }

    /** Settings whose reset password is no web page. */
    private static void noResetPage() throws Exception {
        // Builds a temporary one-entry apk whose only asset is a TenantUISettings.json that turns
        // the web-view reset off.
        File apk = File.createTempFile("tenant-ui", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/TenantUISettings.json"));
            zip.write("{\"isResetPasswordInWebView\":{\"Visibility\":false}}".getBytes(StandardCharsets.UTF_8));
        }
        // The assets are handed to JsonActivity through its static field before the activity is
        // built for the parse below.
        ResetPasswordWebViewTest.JsonActivity.assets = new AssetManager.Builder().addApkAssets(ApkAssets.loadFromPath(apk.getPath())).build();
        TenantUIManager.getInstance().parseTenantUISettingJSON(Robolectric.buildActivity(ResetPasswordWebViewTest.JsonActivity.class).get());
    }

    @Test
    public void forgotPasswordOpensTheResetPageOrSendsTheRequestAsTheSettingsSay() throws Exception {
        LoginActivity login = type("student1", "");
        login.findViewById(R.id.forgotPasswordTextView).performClick();
        // With the default settings, the link opens the reset page activity.
        assertEquals(ResetPasswordWebView.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // After noResetPage, the same link sends a reset request instead, and its reply lands in
        // the message text.
        noResetPage();
        login.findViewById(R.id.forgotPasswordTextView).performClick();
        waitFor(() -> login.messageTextView.getText().length() > 0);
        assertEquals("A new password was sent to Asha's mail.", login.messageTextView.getText().toString());

        // An unknown user gets its error on the user name field and starts no activity.
        login.userNameEditText.setText("nobody");
        login.findViewById(R.id.forgotPasswordTextView).performClick();
        waitFor(() -> login.userNameEditText.getError() != null);
        assertEquals("No user with that name", login.userNameEditText.getError().toString());
        assertNull(started(login));
    }
}
