/*
 * Plays one audio track named by the intent extras "audio_path" and "title", with an optional
 * "discription" text. onCreate calls initializeViews, which finds the views, fills them through
 * getIntentData, prepares a MediaPlayer synchronously and starts playback at once. It then posts
 * updateSeekBarTime on durationHandler every 100 ms to move the seek bar and show the remaining
 * time. The isPlay flag is shared by play(), the seek bar listener and the completion listener to
 * decide whether playback resumes. Both the back arrow and the back key return the cleaned path
 * with result PRODUCT_RES_AUDIO, and onDestroy stops the update loop before releasing the player.
 */
package com.telraria.magicbox.products.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.reader.constants.ReaderConstants;

import java.util.concurrent.TimeUnit;

import me.anwarshahriar.calligrapher.Calligrapher;

public class ProductAudioActivity extends AppCompatActivity {

    private ImageView backImageView;

    private ImageButton mediaPlayButton;

    /**
     * Jump sizes in milliseconds used by forward and rewind.
     */
    private int backwardTime = 5000, forwardTime = 5000;

    /**
     * Both in milliseconds: finalTime is the track duration read after prepare, and timeElapsed is
     * the last position read from the player.
     */
    private double timeElapsed = 0, finalTime = 0;

    public TextView duration, totalDuration;
    private SeekBar seekbar;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted here run
     * on that thread and may touch views.
     */
    private Handler durationHandler = new Handler();

    private String audioPath, title;

    private MediaPlayer mediaPlayer;

    /**
     * True while playback should be running; the seek bar listener reads it to decide whether to
     * resume after a drag.
     */
    private boolean isPlay = false;

    public TextView titleTextView, descriptionTextview;

    /**
     * Mirrors whether the description panel frameLayout is shown.
     */
    private boolean descriptionVisibilty = false;

    private FrameLayout frameLayout;
    private LinearLayout linearLayoutBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_audio);
        Calligrapher calligrapher = new Calligrapher(this);
        calligrapher.setFont(this, "fonts/Nunito-Regular.ttf", true);
        Log.d("MagicBox", "onCreate ");
        initializeViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume shows the panel again and sets the flag to match, whatever getIntentData
        // decided; tapping the background then toggles it.
        frameLayout.setVisibility(View.VISIBLE);
        descriptionVisibilty = true;

        linearLayoutBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (descriptionVisibilty) {

                    descriptionVisibilty = false;
                    frameLayout.setVisibility(View.GONE);

                } else {
                    descriptionVisibilty = true;
                    frameLayout.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    private void getIntentData() {
        // Only the description is checked with hasExtra; the path and title are read directly from
        // the extras.
        audioPath = getIntent().getExtras().getString("audio_path");

        title = getIntent().getExtras().getString("title");

        if (getIntent().hasExtra("discription")) {
            descriptionTextview.setText(getIntent().getExtras().getString("discription"));
            descriptionVisibilty = true;
        } else {
            descriptionVisibilty = false;
            descriptionTextview.setVisibility(View.GONE);
        }

        // The regex "\\\\" matches one literal backslash, so every backslash is removed; for
        // example "a\/b.mp3" becomes "a/b.mp3".
        audioPath = audioPath.replaceAll("\\\\", "");

        titleTextView.setText(title);

        // The same result as onBackPressed: the cleaned path comes back under "audio_path" with
        // code PRODUCT_RES_AUDIO.
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent();
                intent.putExtra("audio_path", audioPath);
                setResult(ReaderConstants.PRODUCT_RES_AUDIO, intent);
                finish();

            }
        });


    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("audio_path", audioPath);
        setResult(ReaderConstants.PRODUCT_RES_AUDIO, intent);
        finish();
    }




    /**
     * Order matters here: the views are looked up before getIntentData writes into them. The
     * player is prepared before finalTime sets the seek bar maximum.
     */
    public void initializeViews() {

        backImageView = findViewById(R.id.imageView_back);
        titleTextView = findViewById(R.id.textViewVideoTitle);
        duration = findViewById(R.id.songDuration);
        totalDuration = findViewById(R.id.totalDuration);
        seekbar = findViewById(R.id.seekBar);
        mediaPlayButton = findViewById(R.id.media_play);
        frameLayout = findViewById(R.id.framLayout_audioDescription);
        descriptionTextview = findViewById(R.id.textView_audioDescription);
        linearLayoutBackground = findViewById(R.id.layout_backgroundImage);


        // Labelled as pause from the start because playback begins immediately further down.
        mediaPlayButton.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_PAGE_RESOURCES_PAUSE_BTN_LABEL));


        // accessibility
        try {
            // Sends a focus event for the title one second after setup, so accessibility services
            // move to it.
            Runnable runnable = new Runnable() {
                public void run() {
                    titleTextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
            };
            // Runs once, one second later, on the main thread.
            durationHandler.postDelayed(runnable, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Must follow the findViewById calls, since it sets the title and description texts.
        getIntentData();

        if (audioPath != null) {
            Uri myUri = Uri.parse(audioPath);
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(getApplicationContext(), myUri);
                // prepare() blocks until the source is ready, so getDuration on the next line
                // returns the real length.
                mediaPlayer.prepare();
                finalTime = mediaPlayer.getDuration();


            } catch (Exception e) {
                e.printStackTrace();
                // The track could not be loaded: nothing is played and the screen closes.
                Toast.makeText(this, R.string.audio_not_played, Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        }


        // Seek bar units are milliseconds.
        seekbar.setMax((int) finalTime);

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // This also fires for the update loop's own setProgress calls. When playback is
                // stopped, each change pauses the player again.
                seekBar.setProgress(i);
                AppLogs.e("Progress of Media Player :" + i);

                if (!isPlay) {
                    mediaPlayer.pause();
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback halts while the thumb is dragged.
                mediaPlayer.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Converts the thumb position to milliseconds, then resumes only if playback was
                // running before the drag.
                mediaPlayer.seekTo(getSeekToProgress());
                if (!isPlay) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.start();
                }

            }
        });

        // Playback starts as soon as the track is prepared, so the button shows the pause icon and
        // isPlay is set.
        mediaPlayer.start();
        mediaPlayButton.setImageResource(android.R.drawable.ic_media_pause);
        isPlay = true;

        timeElapsed = mediaPlayer.getCurrentPosition();
        seekbar.setProgress((int) timeElapsed);

        seekbar.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_PAGE_RESOURCES_SEEK_BAR_LABEL) + " " + AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_PAGE_RESOURCES_SEEK_BAR_HINT));
        // Starts the 100 ms update loop in updateSeekBarTime.
        durationHandler.postDelayed(updateSeekBarTime, 100);


        // when the song is over
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

                // Resets the flag, the bar and the icon so the next tap on play starts the track
                // again.
                isPlay = false;
                seekbar.setProgress(0);
                mediaPlayButton.setImageResource(android.R.drawable.ic_media_play);
            }
        });
    }

    /**
     * Scales progress by the bar maximum to a share of the track. For example, progress 30000 of
     * max 120000 gives 0.25 × 120000 = 30000 ms. Because the maximum was set from the duration,
     * the result matches the progress up to rounding.
     */
    private int getSeekToProgress() {
        double fraction = seekbar.getProgress() * (1.0 / seekbar.getMax());
        double result = fraction * mediaPlayer.getDuration();

        return (int) result;
    }
    // handler to change seekBarTime
    private Runnable updateSeekBarTime = new Runnable() {
        // Reposts itself every 100 ms until onDestroy removes it, keeping the bar and the
        // remaining-time text in step with the player.
        public void run() {
            //get current position
            timeElapsed = mediaPlayer.getCurrentPosition();
            //set seekbar progress
            seekbar.setProgress((int) timeElapsed);
            //set time remaing
            double timeRemaining = finalTime - timeElapsed;
            // Formats the remaining milliseconds as mm:ss. For example, 125000 ms gives 2 whole
            // minutes and 125 − 120 = 5 seconds, which prints as "02:05".
            totalDuration.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining), TimeUnit.MILLISECONDS.toSeconds((long) timeRemaining) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining))));

            AppLogs.e("time Remaining : " + timeRemaining);
            durationHandler.postDelayed(this, 100);
        }
    };

    //play mp3 song
    public void play(View view) {

        // Toggles playback and swaps both the icon and the spoken label. The resume branch also
        // re-reads the position and posts the update runnable.
        if (isPlay) {
            isPlay = false;
            mediaPlayButton.setImageResource(android.R.drawable.ic_media_play);
            mediaPlayer.pause();
            //Play button
            mediaPlayButton.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_PAGE_RESOURCES_PLAY_BTN_LABEL));
        } else {

            mediaPlayButton.setImageResource(android.R.drawable.ic_media_pause);
            isPlay = true;
            mediaPlayer.start();
            //Pause button
            mediaPlayButton.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_PAGE_RESOURCES_PAUSE_BTN_LABEL));

            timeElapsed = mediaPlayer.getCurrentPosition();
            seekbar.setProgress((int) timeElapsed);
            durationHandler.postDelayed(updateSeekBarTime, 100);
        }
    }


    //pause mp3 song
    public void pause(View view) {
        // Pauses only the player; isPlay, the icon and the label are left as they are.
        mediaPlayer.pause();
    }

    //fast foward 5 seconds
    public void forward(View view) {
        // Seeks only if the target stays within the track. At 118000 of 120000 ms, 123000 exceeds
        // finalTime, so nothing happens. timeElapsed is refreshed by the update loop, so the jump
        // is relative to the current position.
        if ((timeElapsed + forwardTime) <= finalTime) {
            timeElapsed = timeElapsed + forwardTime;

            //seek to the exact second of the track
            mediaPlayer.seekTo((int) timeElapsed);
        }
    }

    public void rewind(View view) {
        // The test is strictly greater than zero. At 5000 ms the result 0 fails it, and at 3000 ms
        // nothing moves either.
        if ((timeElapsed - backwardTime) > 0) {
            timeElapsed = timeElapsed - backwardTime;

            //seek to the exact second of the track
            mediaPlayer.seekTo((int) timeElapsed);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only logs; the layout is left unchanged.
        Log.d("MagicBox", "onConfigurationChanged ");


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The update loop is removed before release so the runnable does not query a released
        // player.
        durationHandler.removeCallbacks(updateSeekBarTime);
        mediaPlayer.release();
    }

}
