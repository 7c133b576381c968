/*
 * Runs a centred popup that records the microphone into an AAC file in the app's cache. A tap
 * starts MediaRecorder and a once-a-second tick on the main looper; a second tap, or the tick
 * reaching the time limit, stops it and hands the file path to the host's
 * uploadAudioAssessmentFile. Cancel or close stops any recording in progress and deletes the file.
 * The recorder field is non-null only while recording, and getAudioRecorder must run first since
 * it sets the file, views and host the other methods use.
 */
package com.telraria.magicbox.reader.contentNotes.utils;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.homework.activities.AssignmentFragment;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * The audio recording popup of a page or an assessment: record starts the microphone, stop (or
 * the time limit) ends it and hands the file to the host's uploadAudioAssessmentFile.
 */
public class ReaderPageAudioRecorder {

    /** Where the recording goes: the app's cache, named after the file name given. */
    public File audioFile;

    private Object host;
    private PopupWindow popupWindow;
    private MediaRecorder recorder;
    private Button recordButton;
    private TextView timerText;
    private int seconds;
    private int timeLimit;
    /**
     * Bound to the main looper so tick can update the timer text.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The timer shows minutes and seconds, e.g. 75 seconds shows 1 and 15. With a limit of
            // 30 the 30th tick stops the recording; a limit of 0 never stops it this way.
            seconds++;
            timerText.setText(timerText.getContext().getString(R.string.audio_rec_time, seconds / 60, seconds % 60));
            if (timeLimit > 0 && seconds >= timeLimit)
                stopRecording();
            else
                handler.postDelayed(this, 1000);
        }
    };

    /**
     * Shows the popup over the anchor. host is the AssignmentFragment or ReaderLaunchActivity that
     * gets the file; timeLimit is in seconds (none when not a number).
     */
    public PopupWindow getAudioRecorder(View anchor, Object host, String pageNumber, String fileName, String hotspotId,
                                        String recordingType, HashMap<String, String> audioMap, boolean isAssessment,
                                        String parentId, String timeLimit) {
        this.host = host;
        try {
            // A missing or non-numeric limit, such as "" or null, gives 0, meaning no limit.
            this.timeLimit = Integer.parseInt(timeLimit);
        } catch (NumberFormatException e) {
            this.timeLimit = 0;
        }
        // The same fileName always maps to the same cache file, so a new recording overwrites the
        // last one; the .m4a ending matches the MPEG_4 and AAC settings below.
        audioFile = new File(anchor.getContext().getCacheDir(), fileName + ".m4a");
        View view = LayoutInflater.from(anchor.getContext()).inflate(R.layout.reader_audio_recorder, null);
        timerText = view.findViewById(R.id.audioRecTimer);
        recordButton = view.findViewById(R.id.audioRecButton);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recorder being null is the not-recording state, so the one button both
                // starts and stops.
                if (recorder == null)
                    startRecording();
                else
                    stopRecording();
            }
        });
        view.findViewById(R.id.audioRecCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        return popupWindow;
    }

    private void startRecording() {
        recorder = new MediaRecorder();
        // MediaRecorder needs this order: source, output format, encoder, output file, then
        // prepare and start; setting them out of order throws IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(audioFile.getPath());
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            AppLogs.e("AudioRecorder", "Recording not started: " + e);
            recorder.release();
            recorder = null;
            return;
        }
        // The count restarts at 0 for each recording, and the first tick comes one second after
        // start.
        seconds = 0;
        recordButton.setText(R.string.audio_rec_stop);
        handler.postDelayed(tick, 1000);
    }

    private void stopRecording() {
        // The pending tick is removed first, so it cannot run stopRecording again after the
        // recorder has been cleared.
        handler.removeCallbacks(tick);
        try {
            // stop throws a RuntimeException when nothing valid was recorded, e.g. stopping right
            // after starting; it is logged and the recorder is still released.
            recorder.stop();
        } catch (RuntimeException e) {
            AppLogs.e("AudioRecorder", "Recording too short: " + e);
        }
        recorder.release();
        recorder = null;
        recordButton.setText(R.string.audio_rec_start);
        // A host of any other type receives nothing, and the file stays in the cache.
        if (host instanceof AssignmentFragment)
            ((AssignmentFragment) host).uploadAudioAssessmentFile(audioFile.getPath());
        else if (host instanceof ReaderLaunchActivity)
            ((ReaderLaunchActivity) host).uploadAudioAssessmentFile(audioFile.getPath());
    }

    /** Stops a recording going on and throws it away. */
    public void cancelAudioRecording() {
        // Unlike stopRecording, no host is told, and the file is deleted only when a recording was
        // going on.
        handler.removeCallbacks(tick);
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                AppLogs.e("AudioRecorder", "Recording stopped early: " + e);
            }
            recorder.release();
            recorder = null;
            audioFile.delete();
        }
    }

    public void closeDialog() {
        cancelAudioRecording();
        // Cancelling first means a live recording is thrown away rather than handed to the host.
        popupWindow.dismiss();
    }
}
