package com.telraria.magicbox.explore.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.explore.fragments.ExploreFragment;


/**
 * Details of a store product from the explore tab (the "BookID" extra): title, author, reading
 * level, description and thumbnail, with a button that downloads or opens it and one that
 * archives it, both through the explore tab's ProductManager. While it is open, ProductManager
 * tells it when a download stops and the explore grid's refreshes redraw it.
 */
public class ExploreProductDescriptionActivity extends BaseActivity {

    public static boolean activityOpen = false;
    /**
     * Whether the product is being finalised (its reader theme installing) after extraction.
     */
    public static boolean isFinalizingText = false;
    private static ExploreProductDescriptionActivity openActivity;

    private String bookID;
    private ProgressBar progressBar;
    private TextView statusTextView;
    private Button actionButton;
    private Button archiveButton;
    private ImageView thumbnail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore_product_description);
        bookID = getIntent().getStringExtra("BookID");
        BookData bd = ExploreFragment.bookFor(bookID);
        setupToolbar(bd.bookName, true);

        ((TextView) findViewById(R.id.explore_description_title)).setText(bd.bookName);
        ((TextView) findViewById(R.id.explore_description_author)).setText(bd.authorName);
        ((TextView) findViewById(R.id.explore_description_reading_level)).setText(bd.readingLevel);
        ((TextView) findViewById(R.id.explore_description_text)).setText(bd.description);
        thumbnail = findViewById(R.id.explore_description_thumbnail);
        progressBar = findViewById(R.id.explore_description_progress);
        statusTextView = findViewById(R.id.explore_description_status);
        actionButton = findViewById(R.id.explore_description_action);
        archiveButton = findViewById(R.id.explore_description_archive);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExploreFragment.prodAccess.productAccessedFor(ExploreFragment.bookFor(bookID), -1);
                showState();
            }
        });
        archiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExploreFragment.prodAccess.archiveCorruptedContent(bookID);
                archiveButton.setVisibility(View.GONE);
            }
        });
        showState();
    }

    /**
     * Downloading, extracting (a downloaded zip not yet extracted), finalising (extracted, still
     * disabled on the grid), downloaded or not; and its cover (ExploreFragment.coverOf).
     */
    private void showState() {
        BookData bd = ExploreFragment.bookFor(bookID);
        boolean downloading = AppConstants.productDownloads.contains(bookID);
        boolean downloaded = bd.productLocalPath != null && !bd.productLocalPath.isEmpty();
        boolean extracting = downloaded && !downloading && !bd.isProductExtracted();
        boolean finalizing = downloaded && bd.isProductExtracted() && AppConstants.bookIDGridItemDisable.contains(bookID);
        progressBar.setVisibility(downloading || extracting || finalizing ? View.VISIBLE : View.GONE);
        statusTextView.setVisibility(downloading || extracting || finalizing ? View.VISIBLE : View.GONE);
        statusTextView.setText(finalizing ? R.string.text_finalizing : extracting ? R.string.text_extracting : R.string.explore_state_downloading);
        actionButton.setVisibility(extracting || finalizing ? View.GONE : View.VISIBLE);
        actionButton.setText(downloading ? R.string.explore_action_pause : downloaded ? R.string.explore_state_open : R.string.explore_state_get);
        archiveButton.setVisibility(downloaded && !downloading && !extracting && !finalizing ? View.VISIBLE : View.GONE);
        Bitmap cover = ExploreFragment.coverOf(bookID);
        if (cover != null) {
            thumbnail.setImageBitmap(cover);
        }
    }

    /**
     * A download of the product shown has stopped: finished (isDownloaded) or paused.
     */
    public static void hideProductDownloadProgressBar(final String bookId, boolean isDownloaded) {
        if (openActivity != null && bookId.equals(openActivity.bookID)) {
            refresh();
        }
    }

    /**
     * Shows the open screen's product as it stands now; on any thread.
     */
    public static void refresh() {
        final ExploreProductDescriptionActivity activity = openActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showState();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityOpen = true;
        openActivity = this;
        showState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityOpen = false;
        openActivity = null;
    }
}
