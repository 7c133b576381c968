/*
 * Binds each grid cell to the BookData that an id in AppConstants.viewIds keys in
 * AppConstants.bookDataDictionary, and sends the cell's taps to LibraryFragment's static
 * ProductManager. Download, processing and selection state all live in static AppConstants fields
 * that other code also changes. A cell shows such a change only after notifyData redraws the grid.
 * Selection mode starts on a long press and ends when toggleSelection removes the last selected
 * id.
 */
package com.telraria.magicbox.library.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.ImageCache;
import com.telraria.magicbox.library.activities.ProductDescriptionActivity;
import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.library.utils.LibraryRecyclerViewHolders;
import com.telraria.magicbox.products.managers.ProductManager;


/**
 * The library grid: one item per id of AppConstants.viewIds, drawn from
 * AppConstants.bookDataDictionary. A tap opens (or downloads) the book through the fragment's
 * ProductManager, the state icon downloads, pauses or archives it, the info icon opens its
 * description, and a long press starts selecting downloaded books for archiving.
 */
public class LibraryRecyclerViewAdapter extends RecyclerView.Adapter<LibraryRecyclerViewHolders> {

    /**
     * Launches the description screen, so the activity starts through the fragment.
     */
    private final LibraryFragment fragment;
    /**
     * Gives the Intent its context and the icon lookup its resources.
     */
    private final Activity activity;

    public LibraryRecyclerViewAdapter(LibraryFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    /**
     * Redraws the grid from the current viewIds and book data.
     */
    public void notifyData() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count comes from the id list, not from the dictionary.
        return AppConstants.viewIds.size();
    }

    @Override
    public LibraryRecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_grid_item, parent, false);
        return new LibraryRecyclerViewHolders(view);
    }

    @Override
    public void onBindViewHolder(final LibraryRecyclerViewHolders holder, int position) {
        // The position indexes viewIds, and that id is the key into the dictionary.
        final BookData bd = AppConstants.bookDataDictionary.get(AppConstants.viewIds.get(position));
        // An id with no book data returns before any view or listener is set.
        if (bd == null) {
            return;
        }
        holder.bookTitleTextView.setText(bd.bookName);
        bindThumbnail(holder, bd);
        bindState(holder, bd);

        holder.bookThumbnailImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In selection mode a tap only toggles the book, with no debounce and no disabled
                // check.
                if (AppConstants.isSelectionMode) {
                    toggleSelection(bd);
                } else if (tapAllowed(bd)) {
                    open(bd);
                }
            }
        });
        holder.bookThumbnailImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed for books that are not on the
                // device or are being processed.
                if (!isDownloaded(bd) || AppConstants.bookIDGridItemDisable.contains(bd.bookID)) {
                    return false;
                }
                // The pressed book becomes the first selection, and the whole grid redraws so
                // every cell shows its selection state.
                AppConstants.isSelectionMode = true;
                AppConstants.selectionLinkedHashSet.add(bd.bookID);
                notifyData();
                return true;
            }
        });
        // On a downloaded book this asks to archive it (with the books selected); otherwise it
        // starts the download, or pauses it when it runs.
        holder.bookDownloadImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tapAllowed(bd)) {
                    // This passes 0, where open passes -1 for a thumbnail tap.
                    LibraryFragment.getProdAccess().productAccessedFor(bd, 0);
                }
            }
        });
        holder.bookInfoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info icon skips both the debounce and the disabled check, so it also works
                // while a book is processing.
                Intent intent = new Intent(activity, ProductDescriptionActivity.class);
                intent.putExtra(ProductDescriptionActivity.EXTRA_BOOK_ID, bd.bookID);
                fragment.startActivity(intent);
            }
        });
    }

    /**
     * Opens the book as its kind asks: LTI tools validate the token (4) first, PSS tools ask for
     * the provider account (21), folders list their children and links open in the browser;
     * everything else downloads or opens through productAccessedFor.
     */
    public static void open(BookData bd) {
        // The method is static, so code holding no adapter can open a book through the fragment's
        // shared manager.
        ProductManager manager = LibraryFragment.getProdAccess();
        // A null type counts as empty and falls through to the folder check or the default. The
        // order matters: a folder whose type is "link" opens as a folder. "LTI_TOOL" must match
        // case exactly, while "pssx" reaches onPssPssxClick.
        String type = bd.productType == null ? "" : bd.productType;
        if (type.equals("LTI_TOOL")) {
            manager.onLTIClick(bd.bookID);
        } else if (type.equalsIgnoreCase("PSS") || type.equalsIgnoreCase("PSSX")) {
            manager.onPssPssxClick(bd.bookID);
        } else if ("true".equalsIgnoreCase(bd.folder)) {
            manager.onFolderClick(bd.bookName, bd.bookID);
        } else if (type.equalsIgnoreCase("link")) {
            manager.onLinkClick(bd.bookName, bd.zipDownloadPath);
        } else {
            manager.productAccessedFor(bd, -1);
        }
    }

    /**
     * The check uses the static mLastClickTime shared with LibraryFragment. Only an allowed tap
     * records its time. Example: a tap at 5000 ms passes and records 5000. A tap at 5600 fails
     * (600 < 1000) and records nothing. A tap at 6001 passes.
     */
    private boolean tapAllowed(BookData bd) {
        // Books being extracted or finalised are disabled; LibraryFragment's one-second debounce
        // applies to grid taps too.
        if (AppConstants.bookIDGridItemDisable.contains(bd.bookID)
                || SystemClock.elapsedRealtime() - LibraryFragment.mLastClickTime < 1000) {
            return false;
        }
        LibraryFragment.mLastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    private void toggleSelection(BookData bd) {
        // remove returns true when the book was already selected, which deselects it. Otherwise
        // the book is added only if it is downloaded.
        if (!AppConstants.selectionLinkedHashSet.remove(bd.bookID) && isDownloaded(bd)) {
            AppConstants.selectionLinkedHashSet.add(bd.bookID);
        }
        // Removing the last selected book ends selection mode.
        if (AppConstants.selectionLinkedHashSet.isEmpty()) {
            AppConstants.isSelectionMode = false;
        }
        notifyData();
    }

    /**
     * A non-empty local path means the book's files are on the device.
     */
    private static boolean isDownloaded(BookData bd) {
        return bd.productLocalPath != null && !bd.productLocalPath.equals("");
    }

    private void bindThumbnail(LibraryRecyclerViewHolders holder, BookData bd) {
        // The cache key joins the thumbnail folder, the book id and the png extension.
        Bitmap bitmap = ImageCache.getImage(AppConstants.productThumbnailLibraryPath + bd.bookID + AppConstants.pngExtension);
        if (bitmap != null) {
            holder.bookThumbnailImageView.setImageBitmap(bitmap);
        } else {
            // The placeholder also clears the image a recycled cell kept from its previous book.
            holder.bookThumbnailImageView.setImageResource(R.drawable.library_thumbnail_placeholder);
        }
    }

    private void bindState(LibraryRecyclerViewHolders holder, BookData bd) {
        boolean downloading = AppConstants.productDownloads.contains(bd.bookID);
        boolean processing = AppConstants.bookIDGridItemDisable.contains(bd.bookID);
        boolean downloaded = isDownloaded(bd);
        // Downloading or processing shows the cancel icon, even on a downloaded book. Otherwise a
        // downloaded book shows archive and any other book shows download.
        int icon = downloading || processing ? R.drawable.ic_book_cancel_normal
                : downloaded ? R.drawable.ic_book_archive_normal : R.drawable.ic_book_download_normal;
        holder.bookDownloadImageView.setImageBitmap(ImageCache.getImage(icon, activity.getResources()));

        // A paused download keeps its progress on show until it resumes.
        boolean showProgress = downloading || (!downloaded && !processing && bd.progress > 0);
        // Negative progress is shown as 0, so -1 displays "0%".
        int progress = Math.max(0, bd.progress);
        holder.bookThumbnailLayout.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        holder.mProgressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        holder.progressTextView.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        holder.mProgressBar.setProgress(progress);
        holder.progressTextView.setText(progress + "%");

        if (processing) {
            holder.mProcessingFrameLayout.setVisibility(View.VISIBLE);
            // The label reads one static flag, so every processing cell shows the same word.
            holder.processingTextView.setText(AppUtil.getStringResourceByName(ProductDescriptionActivity.isFinalizingText
                    ? R.string.text_finalizing : R.string.text_extracting));
            // The animation starts only when stopped, so redraws do not restart it.
            if (holder.dotView.isStop()) {
                holder.dotView.startAnimation();
            }
        } else {
            holder.mProcessingFrameLayout.setVisibility(View.GONE);
            holder.dotView.clearAnimation();
        }

        // Example: newContentVersion "3" against contentVersion "2" shows the badge, while "2"
        // against "2" or an empty value hides it. The badge is also hidden while processing.
        boolean updateAvailable = downloaded && !processing && bd.newContentVersion != null
                && !bd.newContentVersion.equals("") && !bd.newContentVersion.equals(bd.contentVersion);
        holder.mUpdateFrameLayout.setVisibility(updateAvailable ? View.VISIBLE : View.GONE);

        // The overlay needs both the mode and membership in the set.
        boolean selected = AppConstants.isSelectionMode && AppConstants.selectionLinkedHashSet.contains(bd.bookID);
        holder.selectionView.setVisibility(selected ? View.VISIBLE : View.GONE);
        // Processing cells are dimmed to 60% opacity.
        holder.itemView.setAlpha(processing ? 0.6f : 1f);
    }
}
