/*
 * Looks up, once per item view, the child views that binding code fills for one book. These are
 * the thumbnail, the state and info icons, the title, the download-progress overlay with its bar
 * and text, the update overlay, the processing overlay with its text and animated dots, and the
 * selection marker. The fields are public and assigned once in the constructor.
 */
package com.telraria.magicbox.library.utils;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telraria.magicbox.R;

/**
 * The views of one book in the library grid (layout library_grid_item).
 */
public class LibraryRecyclerViewHolders extends RecyclerView.ViewHolder {

    public ImageView bookThumbnailImageView;
    public ImageView bookDownloadImageView;
    public ImageView bookInfoImageView;
    public TextView bookTitleTextView;
    // Download progress over the thumbnail.
    public FrameLayout bookThumbnailLayout;
    public ProgressBar mProgressBar;
    public TextView progressTextView;
    public FrameLayout mUpdateFrameLayout;
    // "Extracting" / "Finalizing" over the thumbnail.
    public FrameLayout mProcessingFrameLayout;
    public TextView processingTextView;
    /**
     * The view at this id must be a ProcessingDotsView, or the assignment in the constructor fails
     * with ClassCastException.
     */
    public ProcessingDotsView dotView;
    // Shown on books chosen for archiving in selection mode.
    public View selectionView;

    public LibraryRecyclerViewHolders(View itemView) {
        super(itemView);
        // findViewById returns null for an id missing from the inflated layout, and the field then
        // stays null, so binding code meets a NullPointerException on first use.
        bookThumbnailImageView = itemView.findViewById(R.id.library_item_thumbnail);
        bookDownloadImageView = itemView.findViewById(R.id.library_item_state);
        bookInfoImageView = itemView.findViewById(R.id.library_item_info);
        bookTitleTextView = itemView.findViewById(R.id.library_item_title);
        bookThumbnailLayout = itemView.findViewById(R.id.library_item_progress_layout);
        mProgressBar = itemView.findViewById(R.id.library_item_progress);
        progressTextView = itemView.findViewById(R.id.library_item_progress_text);
        mUpdateFrameLayout = itemView.findViewById(R.id.library_item_update);
        mProcessingFrameLayout = itemView.findViewById(R.id.library_item_processing);
        processingTextView = itemView.findViewById(R.id.library_item_processing_text);
        dotView = itemView.findViewById(R.id.library_item_processing_dots);
        selectionView = itemView.findViewById(R.id.library_item_selected);
    }
}
