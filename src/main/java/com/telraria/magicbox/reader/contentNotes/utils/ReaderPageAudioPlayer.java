/*
 * Shows a centred popup that plays one audio file from a given millisecond offset. The first tap
 * creates and prepares a MediaPlayer, and later taps pause or resume it; finishing the file or
 * closing releases the player, so the next tap starts again from the offset. The player, button,
 * path and offset are shared by the popup's listeners and the public methods, so
 * getAudioRecorderPlayer must run before playAudio, cancelAudioPlaying or closeDialog.
 */
package com.telraria.magicbox.reader.contentNotes.utils;

import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telraria.magicbox.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * The popup that plays a recorded audio file from a position (milliseconds), with play/pause
 * and close.
 */
public class ReaderPageAudioPlayer {

    private PopupWindow popupWindow;
    private MediaPlayer player;
    private Button playButton;
    private String audioPath;
    private int startPosition;

    public PopupWindow getAudioRecorderPlayer(View anchor, Object host, String audioPath, String title, String playPosition,
                                              String hotspotId, String parentId, HashMap<String, String> audioMap, boolean isAssessment) {
        this.audioPath = audioPath;
        try {
            // playPosition is in milliseconds; text that is not a whole number, such as "" or
            // "1.5", makes playback start at 0.
            startPosition = Integer.parseInt(playPosition);
        } catch (NumberFormatException e) {
            startPosition = 0;
        }
        View view = LayoutInflater.from(anchor.getContext()).inflate(R.layout.reader_audio_player, null);
        ((TextView) view.findViewById(R.id.audioPlayerTitle)).setText(title.equals("") ? new File(audioPath).getName() : title);
        playButton = view.findViewById(R.id.audioPlayerButton);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null player means nothing is prepared yet or the last play has ended, so a new
                // one is built; otherwise the tap only toggles pause and resume.
                if (player == null) {
                    playAudio();
                } else if (player.isPlaying()) {
                    player.pause();
                    playButton.setText(R.string.audio_play);
                } else {
                    player.start();
                    playButton.setText(R.string.audio_pause);
                }
            }
        });
        view.findViewById(R.id.audioPlayerClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        return popupWindow;
    }

    public void playAudio() {
        player = new MediaPlayer();
        try {
            player.setDataSource(audioPath);
            // prepare runs synchronously on the calling thread. If setting the source or preparing
            // fails, the player is released and cleared so a later tap builds a fresh one, and the
            // failure is rethrown unchecked to the caller.
            player.prepare();
        } catch (IOException e) {
            player.release();
            player = null;
            throw new IllegalStateException("Audio not playable: " + audioPath, e);
        }
        // Each new player seeks to the stored offset, so a replay after completion starts there,
        // not at the beginning of the file.
        player.seekTo(startPosition);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Reaching the end releases the player and resets the button label, leaving the
                // popup ready for another play.
                cancelAudioPlaying();
            }
        });
        player.start();
        playButton.setText(R.string.audio_pause);
    }

    public void cancelAudioPlaying() {
        if (player != null) {
            player.release();
            player = null;
        }
        // The label is reset even when there was no player to release.
        playButton.setText(R.string.audio_play);
    }

    public void closeDialog() {
        cancelAudioPlaying();
        // Playback is released before the popup goes away, so the sound stops with it.
        popupWindow.dismiss();
    }
}
