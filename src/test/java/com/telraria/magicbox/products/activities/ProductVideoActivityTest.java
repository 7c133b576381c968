/*
 * Runs ProductVideoActivity through its lifecycle with a controller and reads the ExoPlayer from
 * its PlayerView after each step. The test checks that the unescaped path loads and plays and that
 * a tap shows the description. It also checks that the position survives pause and resume and a
 * recreate, that landscape hides the app bar and drops the video's top margin, and that back
 * returns the path.
 */
package com.telraria.magicbox.products.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.telraria.magicbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ProductVideoActivityTest {

    private static Player player(ActivityController<ProductVideoActivity> controller) {
        // Idling first lets the activity's posted player work settle; the returned player can be
        // null, as after pause.
        shadowOf(Looper.getMainLooper()).idle();
        return ((PlayerView) controller.get().findViewById(R.id.video_view)).getPlayer();
    }

    @Test
    public void playsTheVideoAndKeepsItsPlace() {
        Intent intent = new Intent().putExtra("video_path", "/sdcard\\/clip7.mp4").putExtra("title", "Clip");
        ActivityController<ProductVideoActivity> controller = Robolectric.buildActivity(ProductVideoActivity.class, intent).setup();
        Player player = player(controller);
        // The escaped slash in the extra is gone from the loaded item's URI.
        assertEquals(Uri.parse("/sdcard/clip7.mp4"), player.getCurrentMediaItem().localConfiguration.uri);
        assertTrue(player.getPlayWhenReady());
        assertEquals("Clip", ((TextView) controller.get().findViewById(R.id.textViewVideoTitle)).getText().toString());

        // a tap (its down and up events) shows the description once
        View screen = controller.get().findViewById(R.id.video_view);
        // A down event and an up event 50 ms later, at the same point, form one tap.
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.textView_audioDescription).getVisibility());

        player.seekTo(7000);
        // Pausing detaches the player from the view; resuming attaches one that starts at the 7000
        // ms seeked to before.
        controller.pause();
        assertNull(player(controller));
        controller.resume();
        assertEquals(7000, player(controller).getCurrentPosition());

        player(controller).seekTo(9000);
        // Recreating the activity keeps both the 9000 ms position and playWhenReady.
        controller.recreate();
        assertEquals(9000, player(controller).getCurrentPosition());
        assertTrue(player(controller).getPlayWhenReady());

        View appBar = controller.get().findViewById(R.id.appBarLayout);
        View video = controller.get().findViewById(R.id.videoViewRL);
        // configurationChange delivers the new qualifiers to the activity; the app bar and video
        // views fetched beforehand are the ones checked after it.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(View.GONE, appBar.getVisibility());
        assertEquals(0, ((ViewGroup.MarginLayoutParams) video.getLayoutParams()).topMargin);
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(View.VISIBLE, appBar.getVisibility());
        assertEquals(controller.get().getResources().getDimensionPixelSize(R.dimen.action_bar_size), ((ViewGroup.MarginLayoutParams) video.getLayoutParams()).topMargin);

        controller.get().onBackPressed();
        // Back sets the result before finishing, so the shadow can read its code and path
        // afterwards.
        assertEquals(103, shadowOf(controller.get()).getResultCode());
        assertEquals("/sdcard/clip7.mp4", shadowOf(controller.get()).getResultIntent().getStringExtra("video_path"));
        controller.destroy();
    }
}
