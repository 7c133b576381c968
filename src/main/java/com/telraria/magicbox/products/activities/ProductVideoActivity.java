/*
 * Plays a video named by the intent extra "video_path" through a PlayerManager bound to a
 * PlayerView, with a title and an optional description. onCreate reads the extras, finds the views
 * and creates the manager once. Each onResume calls init on it, onPause resets it and onDestroy
 * releases it. The playback position travels through saved instance state under "Position". Touch,
 * click and configuration handlers share the descriptionVisibilty flag to show or hide the
 * description and title, and orientation changes move the video below or over the app bar.
 */
package com.telraria.magicbox.products.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.appbar.AppBarLayout;
import com.telraria.magicbox.R;
import com.telraria.magicbox.products.managers.PlayerManager;
import com.telraria.magicbox.reader.constants.ReaderConstants;

import me.anwarshahriar.calligrapher.Calligrapher;

public class ProductVideoActivity extends Activity {
    private MediaController mediaControls;
    private ProgressDialog progressDialog;
    /**
     * Position read back from the saved state and passed to player.seekTo.
     */
    private int position = 0;
    private String title;
    private String videoPath;
    private ImageView backImageView;
    private AppBarLayout appBarLayout;
    private TextView titleTextView, descriptionTextview;
    private FrameLayout frameLayout;
    private RelativeLayout rLayout;
    private PlayerManager player;
    private PlayerView playerView;
    /**
     * Flipped by the touch listener at the end of each gesture; the click listener then reads it
     * to show or hide the title.
     */
    private boolean descriptionVisibilty = false;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_panel_reader);
        Calligrapher calligrapher = new Calligrapher(this);
        calligrapher.setFont(this, "fonts/Nunito-Regular.ttf", true);
        // A failure anywhere in this block is printed and the rest of the block is skipped; only
        // fields assigned before the failure are set.
        try {
            videoPath = getIntent().getExtras().getString("video_path");
            title = getIntent().getExtras().getString("title");
            // Removes every backslash, as the audio screen does; for example "a\/b.mp4" becomes
            // "a/b.mp4".
            videoPath = videoPath.replaceAll("\\\\", "");
            playerView = findViewById(R.id.video_view);
            // Created once here; its lifecycle calls are spread over onResume, onPause and
            // onDestroy.
            player = new PlayerManager(this);
            backImageView = findViewById(R.id.imageView_back);
            titleTextView = findViewById(R.id.textViewVideoTitle);
            frameLayout = findViewById(R.id.framLayout_audioDescription);
            descriptionTextview = findViewById(R.id.textView_audioDescription);
            rLayout = findViewById(R.id.videoViewRL);
            appBarLayout = findViewById(R.id.appBarLayout);
            toolbar = findViewById(R.id.toolbar);

            //  accessibility
            try {
                Runnable runnable = new Runnable() {
                    public void run() {

                        titleTextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    }
                };
                // Runs once, one second later, on the main thread.
                new Handler().postDelayed(runnable, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The description text shows only when the extra is present; otherwise it is hidden
            // and the flag starts false.
            if (getIntent().hasExtra("discription")) {
                descriptionTextview.setText(getIntent().getExtras().getString("discription"));
                descriptionVisibilty = true;
            } else {
                descriptionVisibilty = false;
                descriptionTextview.setVisibility(View.GONE);
            }
            if (mediaControls == null) {
                mediaControls = new MediaController(this);
            }

            // create a progress dialog for loading the video file
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                // set a message for the progress bar
                progressDialog.setMessage("Loading Prepare...");
                // set the progress bar not cancelable on users' touch
                progressDialog.setCancelable(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Returns the cleaned path under "video_path" with code PRODUCT_RES_VIDEO, the same as
        // onBackPressed.
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent();
                intent.putExtra("video_path", videoPath);
                setResult(ReaderConstants.PRODUCT_RES_VIDEO, intent);
                finish();


            }
        });


    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("video_path", videoPath);
        setResult(ReaderConstants.PRODUCT_RES_VIDEO, intent);
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resets the player on every pause; onResume builds it again with init.
        player.reset();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title and the description panel are refreshed on each return to the foreground.
        titleTextView.setText(title);
        frameLayout.setVisibility(View.VISIBLE);
        // Sets up playback for the path on every resume, pairing with the reset in onPause.
        player.init(this, playerView, videoPath);
        playerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only the end of a gesture toggles; its down and move events leave it as it is.
                if (motionEvent.getAction() != MotionEvent.ACTION_UP)
                    return false;
                if (descriptionVisibilty) {
                    descriptionVisibilty = false;
                    descriptionTextview.setVisibility(View.GONE);
                } else {
                    descriptionVisibilty = true;
                    descriptionTextview.setVisibility(View.VISIBLE);
                }
                // Returning false leaves the event to the view's own handling, so the click
                // listener below can still fire. This listener toggles the flag once a gesture
                // ends; the click listener then shows the title as the flag says.
                return false;
            }
        });

        // Reads the flag the touch listener already flipped for this tap. For example, with the
        // flag true, a tap sets it false and hides the description, and this listener then hides
        // the title.
        playerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The assignments here leave the flag as it was; only the title's visibility
                // changes.
                if (!descriptionVisibilty) {
                    descriptionVisibilty = false;
                    titleTextView.setVisibility(View.GONE);
                } else {
                    descriptionVisibilty = true;
                    titleTextView.setVisibility(View.VISIBLE);
                }
            }
        });

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // In landscape the app bar is hidden and the video container loses its top margin. In
        // portrait the bar returns and the top margin equals action_bar_size, so the video sits
        // below it.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            appBarLayout.setVisibility(View.GONE);
            descriptionVisibilty = true;
            frameLayout.setVisibility(View.VISIBLE);
            setMargins(rLayout, 0, 0, 0, 0);

        } else {

            appBarLayout.setVisibility(View.VISIBLE);
            // Both orientations show the description panel and set the flag to true.
            descriptionVisibilty = true;
            frameLayout.setVisibility(View.VISIBLE);

            // getDimension returns pixels as a float; the cast truncates any fraction.
            int actionSize = (int) getResources().getDimension(R.dimen.action_bar_size);

            setMargins(rLayout, 0, actionSize, 0, 0);

        }
        super.onConfigurationChanged(newConfig);
    }

    // Stores the current playback position and pauses the player.
    @Override
    public void onSaveInstanceState(Bundle state) {
        // The position is stored after the superclass saves its state and is read back under the
        // same key in onRestoreInstanceState.
        super.onSaveInstanceState(state);
        // Store current position.
        state.putInt("Position", player.getCurrentPosition());
        // Pauses after storing, so the saved value is the last position played.
        player.pause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Get saved position.
        position = savedInstanceState.getInt("Position");
        player.seekTo(position);
    }

    private void setMargins(View view, int left, int top, int right, int bottom) {
        // Changes nothing unless the view's layout params support margins.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            // Requests a new layout pass so the changed margins take effect.
            view.requestLayout();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the player before the superclass tears down the activity.
        player.release();
        super.onDestroy();
    }

}
