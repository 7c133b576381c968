/*
 * Shows one library book's details and controls and keeps them in step with the library's work on
 * that book. onCreate looks the book up by the BookID extra and binds its views into static
 * fields. When the library's adapter exists, onCreate also registers on it so each data change
 * redraws through showState. Each public static method below returns unless its book is the one
 * shown; otherwise it changes the views on the UI thread. The isExtractingText and
 * isFinalizingText flags carry the processing stage from one call to the next.
 */
package com.telraria.magicbox.library.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.ImageCache;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.library.utils.ProcessingDotsView;

import java.util.HashMap;

/**
 * A library book's details (title, author, reading level, description, thumbnail) with its
 * download/open, archive and update buttons, which go through the library's ProductManager.
 * While it is open (activityOpen), ProductManager and LibraryFragment drive its static views with
 * the book's download, extraction and finalising progress.
 */
public class ProductDescriptionActivity extends BaseActivity {

    /**
     * Intent extra key holding the bookID that is looked up in AppConstants.bookDataDictionary.
     */
    public static final String EXTRA_BOOK_ID = "BookID";

    /**
     * Set true in onResume and false in onPause; showState itself does not check it.
     */
    public static boolean activityOpen;
    /**
     * The live instance, which the static methods need for runOnUiThread and getString; it is
     * cleared when that same instance is destroyed.
     */
    public static ProductDescriptionActivity productDescriptionActivity;
    /**
     * The book shown; it is replaced by the finished BookData once finalising ends.
     */
    public static BookData bd;
    // The last download progress reported, in percent.
    public static int updatedValue;
    /**
     * Set when extraction starts and cleared when finalising starts; showState picks its
     * processing text from isFinalizingText alone.
     */
    public static boolean isExtractingText;
    public static boolean isFinalizingText;
    public static boolean themeDownloaded;

    /**
     * Static so the static update methods can reach them; they are bound again each time onCreate
     * runs.
     */
    public static FrameLayout updateIconFrameLayout;
    public static FrameLayout updateFrameLayout;
    public static Button mArchive;
    // progressBarFrameLayout shows the download, processingFrameLayout extracting/finalising.
    public static FrameLayout progressBarFrameLayout;
    public static FrameLayout processingFrameLayout;
    public static ProgressBar progressBar;
    public static TextView progressBarTextview;
    public static TextView progressBarStatusTextview;
    private static TextView processingTextView;
    private static ProcessingDotsView dotView;
    private static Button mDownload;

    /**
     * Kept so onDestroy can unregister the observer from the same adapter.
     */
    private RecyclerView.Adapter<?> libraryAdapter;
    private RecyclerView.AdapterDataObserver libraryObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_description);
        bd = AppConstants.bookDataDictionary.get(getIntent().getStringExtra(EXTRA_BOOK_ID));
        // An unknown or missing book id closes the screen at once, before the instance or its
        // views are bound.
        if (bd == null) {
            finish();
            return;
        }
        productDescriptionActivity = this;
        setupToolbar(bd.bookName, true);

        updateIconFrameLayout = findViewById(R.id.description_update_icon);
        updateFrameLayout = findViewById(R.id.description_update_layout);
        mArchive = findViewById(R.id.description_archive);
        mDownload = findViewById(R.id.description_download);
        progressBarFrameLayout = findViewById(R.id.description_progress_layout);
        processingFrameLayout = findViewById(R.id.description_processing_layout);
        progressBar = findViewById(R.id.description_progress);
        progressBarTextview = findViewById(R.id.description_progress_percent);
        progressBarStatusTextview = findViewById(R.id.description_progress_status);
        processingTextView = findViewById(R.id.description_processing_text);
        dotView = findViewById(R.id.description_processing_dots);

        ((TextView) findViewById(R.id.description_title)).setText(bd.bookName);
        ((TextView) findViewById(R.id.description_author)).setText(getString(R.string.library_description_author, text(bd.authorName)));
        // A null or empty readingLevel falls back to guidedReadingLevelTitle, e.g. readingLevel ""
        // with the title "Level J" shows Level J.
        String level = bd.readingLevel != null && !bd.readingLevel.equals("") ? bd.readingLevel : bd.guidedReadingLevelTitle;
        ((TextView) findViewById(R.id.description_reading_level)).setText(getString(R.string.library_description_reading_level, text(level)));
        ((TextView) findViewById(R.id.description_text)).setText(text(bd.description));
        // The thumbnail is looked up at productThumbnailLibraryPath + bookID + pngExtension; if it
        // is not found, the placeholder drawable is shown.
        Bitmap thumbnail = ImageCache.getImage(AppConstants.productThumbnailLibraryPath + bd.bookID + AppConstants.pngExtension);
        ImageView thumbnailView = findViewById(R.id.description_thumbnail);
        if (thumbnail != null) {
            thumbnailView.setImageBitmap(thumbnail);
        } else {
            thumbnailView.setImageResource(R.drawable.library_thumbnail_placeholder);
        }

        // Opens the book, or downloads it (a second tap pauses the download).
        mDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showState runs right after this call and redraws from whatever state
                // productAccessedFor has left.
                LibraryFragment.getProdAccess().productAccessedFor(bd, -1);
                showState();
            }
        });
        mArchive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first: Yes archives the book as corrupted content and
                // dismisses the dialog, while No only dismisses it.
                UIUtil.showAlertDialog(ProductDescriptionActivity.this, -1, getString(R.string.library_archive_title),
                        getString(R.string.library_archive_message), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LibraryFragment.getProdAccess().archiveCorruptedContent(bd.bookID);
                                UIUtil.dismissDialog();
                            }
                        }, getString(R.string.library_yes), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UIUtil.dismissDialog();
                            }
                        }, getString(R.string.library_no), null, null, true);
            }
        });
        // Archives the book and downloads its new version.
        findViewById(R.id.description_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Online, the update starts and its button, badge and Archive are hidden at once;
                // offline, only an alert with an OK button is shown and nothing else changes.
                if (AppUtil.isInternetAvailableOnDevice()) {
                    LibraryFragment.getProdAccess().acrhiveAndDownloadContent(bd.bookID);
                    updateFrameLayout.setVisibility(View.GONE);
                    updateIconFrameLayout.setVisibility(View.GONE);
                    mArchive.setVisibility(View.GONE);
                } else {
                    UIUtil.showAlertDialog(ProductDescriptionActivity.this, -1, getString(R.string.app_name),
                            getString(R.string.library_offline_message), null, null, null, null,
                            null, getString(R.string.library_ok), false);
                }
            }
        });

        // The library's refreshes (after a pause, an archive or an extraction) redraw this screen.
        if (LibraryFragment.fragment != null && LibraryFragment.fragment.rcAdapter != null) {
            libraryAdapter = LibraryFragment.fragment.rcAdapter;
            libraryObserver = new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    showState();
                }
            };
            // When the library fragment or its adapter is absent, no observer is registered, and
            // the screen changes only through the static calls and onResume.
            libraryAdapter.registerAdapterDataObserver(libraryObserver);
        }
    }

    /**
     * Treats null and the literal string "null" as empty, e.g. a missing author shows the author
     * label with nothing after it.
     */
    private static String text(String value) {
        return value == null || value.equals("null") ? "" : value;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Takes back the static reference on return, since another instance may have taken it
        // while this one was hidden.
        productDescriptionActivity = this;
        activityOpen = true;
        showState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityOpen = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so that library refreshes stop calling showState for this screen.
        if (libraryAdapter != null) {
            libraryAdapter.unregisterAdapterDataObserver(libraryObserver);
        }
        // Only the instance that the static still points to clears it and stops the dots, so an
        // older screen closing leaves a newer one's reference alone.
        if (productDescriptionActivity == this) {
            productDescriptionActivity = null;
            dotView.clearAnimation();
        }
    }

    /**
     * Shows the book's state as the library knows it: downloading, paused, extracting or
     * finalising, downloaded (with an update when a new version is out) or not downloaded.
     */
    private static void showState() {
        // Nothing can be drawn before onCreate has bound both a book and the instance.
        if (productDescriptionActivity == null || bd == null) {
            return;
        }
        // The state comes from two library lists and one field: productDownloads means
        // downloading, bookIDGridItemDisable means extracting or finalising, and a non-empty
        // productLocalPath means downloaded.
        boolean downloading = AppConstants.productDownloads.contains(bd.bookID);
        boolean processing = AppConstants.bookIDGridItemDisable.contains(bd.bookID);
        boolean downloaded = bd.productLocalPath != null && !bd.productLocalPath.equals("");
        // Paused means some progress but none of the other states, e.g. progress 40 with no
        // download running shows the bar at 40% and a Resume button.
        boolean paused = !downloading && !downloaded && !processing && bd.progress > 0;

        progressBarFrameLayout.setVisibility(downloading || paused ? View.VISIBLE : View.GONE);
        // Negative progress is shown as 0%.
        showProgress(Math.max(0, bd.progress));
        // Processing takes precedence over everything else: showProcessing hides the bar set just
        // above, along with Download, Archive and the update controls.
        if (processing) {
            showProcessing(isFinalizingText ? R.string.text_finalizing : R.string.text_extracting);
        } else {
            hideProcessing();
        }
        mDownload.setVisibility(processing ? View.GONE : View.VISIBLE);
        // The button text is chosen in this order: Pause, Open, Resume, Download.
        mDownload.setText(downloading ? R.string.library_pause : downloaded ? R.string.library_open
                : paused ? R.string.library_resume : R.string.library_download);
        mArchive.setVisibility(downloaded && !processing ? View.VISIBLE : View.GONE);
        // An update shows only for a downloaded, idle book whose non-empty newContentVersion
        // differs from contentVersion, e.g. 3 against 4 shows it, while 4 against 4 does not.
        boolean updateAvailable = downloaded && !processing && bd.newContentVersion != null
                && !bd.newContentVersion.equals("") && !bd.newContentVersion.equals(bd.contentVersion);
        updateFrameLayout.setVisibility(updateAvailable ? View.VISIBLE : View.GONE);
        updateIconFrameLayout.setVisibility(updateAvailable ? View.VISIBLE : View.GONE);
    }

    private static void showProgress(int progress) {
        progressBar.setProgress(progress);
        progressBarTextview.setText(progress + "%");
        // getString needs productDescriptionActivity set, which every caller's guard ensures
        // before reaching this line.
        progressBarStatusTextview.setText(productDescriptionActivity.getString(R.string.library_downloaded_percent, progress));
    }

    private static void showProcessing(int textId) {
        progressBarFrameLayout.setVisibility(View.GONE);
        processingFrameLayout.setVisibility(View.VISIBLE);
        processingTextView.setText(AppUtil.getStringResourceByName(textId));
        // The dots are started only when stopped, so repeated calls do not restart the animation.
        if (dotView.isStop()) {
            dotView.startAnimation();
        }
        mDownload.setVisibility(View.GONE);
        mArchive.setVisibility(View.GONE);
        updateFrameLayout.setVisibility(View.GONE);
        updateIconFrameLayout.setVisibility(View.GONE);
    }

    private static void hideProcessing() {
        processingFrameLayout.setVisibility(View.GONE);
        dotView.clearAnimation();
    }

    /**
     * Guards every public static method: the screen must exist and show this exact book, so
     * progress reported for other books is ignored.
     */
    private static boolean isShown(String bookID) {
        return productDescriptionActivity != null && bd != null && bd.bookID.equals(bookID);
    }

    private static void onScreen(Runnable change) {
        // Views may only be changed on the UI thread, so each change is posted through the live
        // instance.
        productDescriptionActivity.runOnUiThread(change);
    }

    /**
     * The book's download started or resumed.
     */
    public static void showProductDownloadProgressBar(final String bookID) {
        if (!isShown(bookID)) {
            return;
        }
        onScreen(new Runnable() {
            @Override
            public void run() {
                // Resets to the download view: any processing overlay goes, the bar and both texts
                // show the book's stored progress, the button offers Pause, and Archive and the
                // update controls are hidden.
                hideProcessing();
                progressBarFrameLayout.setVisibility(View.VISIBLE);
                progressBarTextview.setVisibility(View.VISIBLE);
                progressBarStatusTextview.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                showProgress(Math.max(0, bd.progress));
                mDownload.setText(R.string.library_pause);
                mArchive.setVisibility(View.GONE);
                updateFrameLayout.setVisibility(View.GONE);
                updateIconFrameLayout.setVisibility(View.GONE);
            }
        });
    }

    public static void updateProductDownloadProgress(final HashMap<String, String> progressMap) {
        if (!isShown(progressMap.get("BookID"))) {
            return;
        }
        try {
            // A missing or non-numeric Progress value drops the update, because parseInt throws
            // NumberFormatException for null as well; e.g. "57" shows 57%.
            updatedValue = Integer.parseInt(progressMap.get("Progress"));
        } catch (NumberFormatException e) {
            return;
        }
        onScreen(new Runnable() {
            @Override
            public void run() {
                showProgress(Math.max(0, updatedValue));
            }
        });
    }

    /**
     * The download stopped: isDownloaded when it completed (extraction follows unless the book is
     * a plain file), otherwise it failed or paused and can be started again.
     */
    public static void hideProductDownloadProgressBar(final String bookID, final boolean isDownloaded) {
        if (!isShown(bookID)) {
            return;
        }
        onScreen(new Runnable() {
            @Override
            public void run() {
                // A completed download of a book whose isAvlToTeachers is not 2 moves straight to
                // the extracting overlay. Any other case redraws from library state, e.g. a book
                // no longer in productDownloads with progress 30 shows Resume.
                if (isDownloaded && bd.isAvlToTeachers != 2) {
                    isExtractingText = true;
                    showProcessing(R.string.text_extracting);
                } else {
                    showState();
                }
            }
        });
    }

    /**
     * The book is extracted and is being finalised (indexed, its reader theme installed).
     */
    public static void showProductDownloadProgressBarAndViewProduct(final BookData book) {
        if (!isShown(book.bookID)) {
            return;
        }
        onScreen(new Runnable() {
            @Override
            public void run() {
                // Moves the stage flags from extracting to finalising, so a redraw in between
                // keeps the finalising text.
                isExtractingText = false;
                isFinalizingText = true;
                showProcessing(R.string.text_finalizing);
            }
        });
    }

    /**
     * Finalising ended: an extracted book is ready to open.
     */
    public static void hideProductDownloadProgressBarAndViewProduct(final BookData book) {
        if (!isShown(book.bookID)) {
            return;
        }
        onScreen(new Runnable() {
            @Override
            public void run() {
                // Only an extracted book clears the finalising flag and replaces bd, so showState
                // then draws from the finished BookData; otherwise the current state is redrawn as
                // it stands.
                if (book.isProductExtracted()) {
                    isFinalizingText = false;
                    bd = book;
                }
                showState();
            }
        });
    }
}
