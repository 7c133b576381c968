package com.telraria.magicbox.products.managers;

import android.content.Context;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.PlayerView;

/**
 * Plays one video file in a PlayerView with ExoPlayer. The position is kept while the player is
 * torn down (reset) so that the next init goes on from there.
 */
public class PlayerManager {

    private ExoPlayer player;
    private PlayerView playerView;
    private long position;

    public PlayerManager(Context context) {
    }

    /**
     * Builds the player on playerView, prepares the file at path and plays it from the kept
     * position.
     */
    public void init(Context context, PlayerView playerView, String path) {
        reset();
        this.playerView = playerView;
        player = new ExoPlayer.Builder(context).build();
        playerView.setPlayer(player);
        player.setMediaItem(MediaItem.fromUri(path), position);
        player.setPlayWhenReady(true);
        player.prepare();
    }

    /** Tears the player down, keeping its position for the next init. */
    public void reset() {
        if (player != null) {
            position = player.getCurrentPosition();
            release();
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void seekTo(int positionMs) {
        position = positionMs;
        if (player != null) {
            player.seekTo(positionMs);
        }
    }

    public int getCurrentPosition() {
        if (player != null) {
            position = player.getCurrentPosition();
        }
        return (int) position;
    }

    public void release() {
        if (player != null) {
            playerView.setPlayer(null);
            player.release();
            player = null;
        }
    }
}
