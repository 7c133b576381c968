/*
 * Starts ProductAudioActivity under Robolectric's ShadowMediaPlayer with a registered track length
 * and captures the player's shadow when the activity creates it. The tests cover playback and the
 * pause toggle, the path returned on back, five-second seeks bounded by the track, and closing
 * with a toast when the track cannot load.
 */
package com.telraria.magicbox.products.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.telraria.magicbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ProductAudioActivityTest {

    private static final String PATH = "/sdcard/book7.mp3";

    /**
     * Static so start can register media info for it and tests can compare it with the activity's
     * data source; the two must match for the shadow player to find that info.
     */
    private static final DataSource SOURCE = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(PATH));
    private ShadowMediaPlayer player;

    private ProductAudioActivity start(int durationMs, String discription) {
        ShadowMediaPlayer.addMediaInfo(SOURCE, new MediaInfo(durationMs, 0));
        // The create listener stores the shadow of each player created, so after setup player
        // refers to the activity's player.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
        // The extra carries an escaped slash; the player's source and the returned path both equal
        // PATH, so the activity removes the backslash.
        Intent intent = new Intent().putExtra("audio_path", "/sdcard\\/book7.mp3").putExtra("title", "Song");
        // The extra key is spelled as the activity reads it; leaving it out hides the description
        // view.
        if (discription != null) intent.putExtra("discription", discription);
        return Robolectric.buildActivity(ProductAudioActivity.class, intent).setup().get();
    }

    @Test
    public void playsTheTrackAndReturnsThePath() {
        ProductAudioActivity activity = start(125000, "About the song");
        assertEquals(SOURCE, player.getDataSource());
        assertEquals(State.STARTED, player.getState());
        assertEquals("Song", activity.titleTextView.getText().toString());
        assertEquals("About the song", activity.descriptionTextview.getText().toString());

        // Five seconds of idling runs posted updates, so the duration label is filled before it is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals("02:00", activity.totalDuration.getText().toString());

        activity.findViewById(R.id.media_play).performClick();
        assertEquals(State.PAUSED, player.getState());
        activity.findViewById(R.id.media_play).performClick();
        assertEquals(State.STARTED, player.getState());

        activity.findViewById(R.id.imageView_back).performClick();
        assertEquals(102, shadowOf(activity).getResultCode());
        assertEquals(PATH, shadowOf(activity).getResultIntent().getStringExtra("audio_path"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void movesFiveSecondsOnlyInsideTheTrack() {
        ProductAudioActivity activity = start(8000, null);
        assertEquals(View.GONE, activity.descriptionTextview.getVisibility());

        int atStart = position();
        // With an 8000 ms track, rewinding at the start changes nothing and forward moves 0 to
        // 5000. A second forward, to 10000, would pass 8000 and is refused, and rewinding from
        // 5000 to 0 is refused too.
        activity.rewind(null);
        assertEquals(atStart, position());
        activity.forward(null);
        assertEquals(5000, position());
        activity.forward(null);
        assertEquals(5000, position());
        activity.rewind(null);
        assertEquals(5000, position());
    }

    @Test
    public void closesWhenTheTrackCannotBeLoaded() {
        // setDataSource on SOURCE now throws this IOException, which drives the failure case.
        ShadowMediaPlayer.addException(SOURCE, new IOException("unreadable"));
        ProductAudioActivity activity = start(125000, null);
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.audio_not_played), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Idles first so seeks posted by the activity take effect, then reads the position without the
     * shadow's state checks.
     */
    private int position() {
        shadowOf(Looper.getMainLooper()).idle();
        return player.getCurrentPositionRaw();
    }
}
