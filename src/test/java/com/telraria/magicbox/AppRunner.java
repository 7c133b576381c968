package com.telraria.magicbox;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.telraria.magicbox.authentication.activities.LoginActivity;
import com.telraria.magicbox.home.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.time.Duration;

import schoolserver.SchoolServer;

/**
 * Runs the app as its users run it here (README): starts the school server's stand-in on
 * 127.0.0.1:school.port (8080), opens the launcher under Robolectric with native graphics and
 * writes a PNG of each screen it shows to the screens folder (target/screens). Given the system
 * properties user and password it types them in, taps sign in and writes the home screen too.
 * Not a test: surefire runs it only when asked with -Dtest=AppRunner.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

    private final File screens = new File(System.getProperty("screens", "target/screens"));

    @Test
    public void run() throws Exception {
        SchoolServer server = SchoolServer.start(Integer.getInteger("school.port", 8080), Paths.get("stubs/server/data"));
        System.setProperty("school.address", "127.0.0.1:" + server.port());
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            shoot(login, "1-sign-in");
            String user = System.getProperty("user");
            if (user == null) {
                return;
            }
            login.userNameEditText.setText(user);
            login.passwordEditText.setText(System.getProperty("password", ""));
            login.signInButton.performClick();
            long end = System.currentTimeMillis() + 30000;
            while (shadowOf(login).peekNextStartedActivity() == null && login.messageTextView.getText().length() == 0
                    && login.passwordEditText.getError() == null && System.currentTimeMillis() < end) {
                idle(10);
            }
            Intent home = shadowOf(login).getNextStartedActivity();
            if (home == null) {
                shoot(login, "2-sign-in-error");
                return;
            }
            HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
            // The home chain: wait until its progress overlay hides.
            View progress = homeActivity.findViewById(R.id.home_progress_overlay);
            end = System.currentTimeMillis() + 60000;
            while (progress.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
                idle(10);
            }
            shoot(homeActivity, "2-home");
        } finally {
            server.stop();
        }
    }

    private static void idle(long ms) throws InterruptedException {
        // Robolectric's clock moves only when told: let it follow the real one.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(ms);
    }

    /** Draws the activity's window at the screen's size into screens/name.png. */
    private void shoot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        screens.mkdirs();
        File file = new File(screens, name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file.getAbsolutePath());
    }
}
