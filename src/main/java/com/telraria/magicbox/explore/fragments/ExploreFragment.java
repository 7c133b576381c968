/*
 * Mirrors AppConstants.exploreSearchDataDictionary in a grid and reads each product through
 * bookFor, so a library entry wins over the store listing. Taps drive the ProductManager, which is
 * made in onCreateView and kept in the static prodAccess. The public download, progress and
 * finalising methods record per-product labels in processingText and in the shared
 * AppConstants.bookIDGridItemDisable set, then redraw one item. Work that may come from other
 * threads goes through runOnUi, which drops it when the fragment has no activity or view. Covers
 * come from the saved library image, the cache of fetched covers or a Volley request.
 */
package com.telraria.magicbox.explore.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.ImageCache;
import com.telraria.magicbox.explore.activities.ExploreProductDescriptionActivity;
import com.telraria.magicbox.explore.contract.ExploreContract;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.products.managers.ProductManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * The explore tab: the products of the school's store (explore search, 41) in a grid with their
 * thumbnails. A tap gets a product into the library and downloads it through ProductManager, or
 * opens it once downloaded; its Archive button archives it; a long press shows its details.
 */
public class ExploreFragment extends Fragment implements ExploreContract.View {

    /**
     * Static so the details screen can use it; each onCreateView replaces it with a manager bound
     * to the new fragment.
     */
    public static ProductManager prodAccess;
    /**
     * LruCache's default sizeOf counts entries, so this keeps at most 50 covers whatever their
     * byte size; because it is static, covers outlive a recreated view and coverOf can read them.
     */
    private static final LruCache<String, Bitmap> thumbnails = new LruCache<String, Bitmap>(50);

    /**
     * Ids in the dictionary's key order, which are also the adapter's positions; the list is
     * cleared and refilled only inside refreshAdapter's UI runnable, so the adapter never sees it
     * half built.
     */
    private final ArrayList<String> exploreIds = new ArrayList<String>();
    /**
     * String resource of the state shown on a product being extracted or finalised, by id.
     */
    private final HashMap<String, Integer> processingText = new HashMap<String, Integer>();
    private RecyclerView recyclerView;
    private TextView emptyTextView;
    private ExploreAdapter adapter;
    /**
     * Kept so onDestroyView can unregister the observer from the same adapter it was registered
     * with.
     */
    private RecyclerView.Adapter<?> libraryAdapter;
    /**
     * The library's refreshes (after an archive, a pause or an extraction) redraw this grid too.
     */
    private final RecyclerView.AdapterDataObserver libraryObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            // Only whole-data changes reach here; AdapterDataObserver's range callbacks are left
            // empty, so item-level notifications from the library do not redraw this grid.
            refreshAdapter();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_explore, container, false);
        recyclerView = view.findViewById(R.id.recycler_view_explore);
        emptyTextView = view.findViewById(R.id.explore_no_products);
        // One column per 180 dp of width, at least one: 600 dp gives 600 / 180 = 3 columns, and
        // 170 dp gives 0, which is raised to 1.
        int columns = Math.max(1, getResources().getConfiguration().screenWidthDp / 180);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columns));
        // Bottom padding keeps the last row clear of the navigation bar when it shows.
        if (HomeActivity.visibleBottomMenu) {
            recyclerView.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.action_bar_size));
        }
        adapter = new ExploreAdapter();
        recyclerView.setAdapter(adapter);

        prodAccess = new ProductManager(this, DBConstants.dbHelper, AppUtil.getAppUtilInstance(getActivity()),
                ReadOfflineDatabaseHandler.getInstance(MagicBoxApp.appContext));
        // Registering as the presenter's explore view comes before any search request below, so
        // the result can reach showExploreProducts.
        HomeActivity.homePresenter.setExploreView(this);
        // The library fragment or its adapter may not exist yet; then the observer is never
        // registered and library refreshes do not reach this grid.
        if (LibraryFragment.fragment != null && LibraryFragment.fragment.rcAdapter != null) {
            libraryAdapter = LibraryFragment.fragment.rcAdapter;
            libraryAdapter.registerAdapterDataObserver(libraryObserver);
        }
        // Results of an earlier search are reused, so a recreated tab fills at once; only an empty
        // dictionary sends a new request.
        if (AppConstants.exploreSearchDataDictionary.isEmpty()) {
            HomeActivity.homePresenter.callExploreSearchProductService();
        } else {
            showExploreProducts();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView; without it each recreated view would add
        // one more observer, and every library refresh would run refreshAdapter once for each view
        // ever made.
        if (libraryAdapter != null) {
            libraryAdapter.unregisterAdapterDataObserver(libraryObserver);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the tab again rebuilds the grid, picking up changes made while it was hidden.
        if (!hidden) {
            refreshAdapter();
        }
    }

    @Override
    public void showExploreProducts() {
        refreshAdapter();
    }

    /**
     * Redraws the grid from AppConstants.exploreSearchDataDictionary, and the product's details
     * when they are open; on any thread.
     */
    public void refreshAdapter() {
        // Posting to the UI thread lets network and worker callbacks call this; a fragment with no
        // activity or view ignores the call.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                exploreIds.clear();
                exploreIds.addAll(AppConstants.exploreSearchDataDictionary.keySet());
                adapter.notifyDataSetChanged();
                emptyTextView.setVisibility(exploreIds.isEmpty() ? View.VISIBLE : View.GONE);
                recyclerView.setVisibility(exploreIds.isEmpty() ? View.GONE : View.VISIBLE);
                // The details screen redraws from the same data when it is open.
                ExploreProductDescriptionActivity.refresh();
            }
        });
    }

    /**
     * The product as the library holds it once it is there (its download state), else as the
     * store lists it.
     */
    public static BookData bookFor(String bookID) {
        BookData bd = AppConstants.bookDataDictionary.get(bookID);
        // Null when neither map holds the id; the library map is read first on every call.
        return bd != null ? bd : AppConstants.exploreSearchDataDictionary.get(bookID);
    }

    private void runOnUi(Runnable runnable) {
        // Without an activity or view the runnable is dropped rather than queued, so it never runs
        // after a later reattach.
        if (getActivity() != null && recyclerView != null) {
            getActivity().runOnUiThread(runnable);
        }
    }

    private void redraw(final String bookID) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // The position is looked up when the runnable runs, since refreshAdapter may have
                // rebuilt the list after posting; an id no longer listed is skipped.
                int position = exploreIds.indexOf(bookID);
                if (position >= 0) {
                    adapter.notifyItemChanged(position);
                }
            }
        });
    }

    public void showProductDownloadProgressBar(String bookID) {
        // A restarted download drops any extracting or finalising label, which onBindViewHolder
        // would otherwise show ahead of the percentage.
        processingText.remove(bookID);
        redraw(bookID);
    }

    /**
     * isDownloaded: the download has ended and the product is being extracted (unless it is a
     * plain file, isAvlToTeachers 2); otherwise it was paused.
     */
    public void hideProductDownloadProgressBar(String bookID, boolean isDownloaded) {
        BookData bd = bookFor(bookID);
        // A pause records nothing, so the redraw shows the paused state and percentage from
        // bd.progress, or the open state when a local path is set.
        if (isDownloaded && bd != null && bd.isAvlToTeachers != 2) {
            processingText.put(bookID, R.string.text_extracting);
        }
        redraw(bookID);
    }

    public void updateProductDownloadProgress(HashMap<String, String> progressMap) {
        updateProgress(progressMap);
    }

    public void updateThemeDownloadProgress(HashMap<String, String> progressMap) {
        updateProgress(progressMap);
    }

    private void updateProgress(HashMap<String, String> progressMap) {
        // Product and theme progress share this path and write the same BookData.progress field,
        // so both show on the product's item.
        String bookID = progressMap.get("BookID");
        BookData bd = bookFor(bookID);
        String progress = progressMap.get("Progress");
        // A missing value and the literal text "null" are skipped; any other non-numeric text
        // makes Integer.parseInt throw NumberFormatException out of this method.
        if (bd != null && progress != null && !progress.equals("null")) {
            bd.progress = Integer.parseInt(progress);
            redraw(bookID);
        }
    }

    public void showProductDownloadProgressBarAndViewProduct(BookData bd) {
        // The static flag is shared with the details screen and is cleared below once an extracted
        // product is reported ready.
        ExploreProductDescriptionActivity.isFinalizingText = true;
        processingText.put(bd.bookID, R.string.text_finalizing);
        redraw(bd.bookID);
    }

    /**
     * An extracted product is ready: its item is enabled again; one not extracted stays disabled.
     */
    public void hideProductDownloadProgressBarAndViewProduct(BookData bd) {
        if (bd.isProductExtracted()) {
            ExploreProductDescriptionActivity.isFinalizingText = false;
            AppConstants.bookIDGridItemDisable.remove(bd.bookID);
            processingText.remove(bd.bookID);
        } else {
            // Keeping the id disabled makes the item ignore taps and hide its Archive button; any
            // label already in processingText stays.
            AppConstants.bookIDGridItemDisable.add(bd.bookID);
        }
        redraw(bd.bookID);
    }

    /**
     * The library archives the books (it holds their files and rows); the grid then shows them
     * as not downloaded.
     */
    public void archiveSelectedBooks(LinkedHashSet<String> booksIDHashSet, boolean isAfterDownload) {
        if (LibraryFragment.fragment != null) {
            LibraryFragment.fragment.archiveSelectedBooks(booksIDHashSet, isAfterDownload);
        }
        // The grid refreshes whether or not the library exists, so its items reread bookFor and
        // show the archived products' new state.
        refreshAdapter();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            prodAccess.updateTimeTakenOnProduct();
            AppUtil.getAppUtilInstance(getActivity()).simulationLaunched = false;
        }
    }

    /** The product's saved thumbnail, else the cover this grid loaded for it; null when neither is. */
    public static Bitmap coverOf(String bookID) {
        // ImageCache returns null when the saved file is absent, and then the cover that
        // loadThumbnail fetched is used; a product with neither yields null.
        Bitmap saved = ImageCache.getImage(AppConstants.productThumbnailLibraryPath + bookID + AppConstants.pngExtension);
        return saved != null ? saved : thumbnails.get(bookID);
    }

    private void loadThumbnail(final BookData bd, final ImageView imageView) {
        // The tag records which product this recycled view now shows; the response listener checks
        // it so a late image never lands on a view rebound to another product.
        imageView.setTag(bd.bookID);
        // The fetched cover is tried before the saved file here, the reverse of the order coverOf
        // uses.
        Bitmap bitmap = thumbnails.get(bd.bookID);
        if (bitmap == null) {
            bitmap = ImageCache.getImage(AppConstants.productThumbnailLibraryPath + bd.bookID + AppConstants.pngExtension);
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        // The placeholder replaces any previous product's image while the request runs, and stays
        // when there is no URL.
        imageView.setImageResource(android.R.drawable.ic_menu_gallery);
        if (bd.gridThumbnailPath == null || bd.gridThumbnailPath.isEmpty()) {
            return;
        }
        // A max width and height of 0 tell Volley not to scale; RGB_565 takes 2 bytes per pixel
        // instead of ARGB_8888's 4 and has no alpha.
        ImageRequest request = new ImageRequest(bd.gridThumbnailPath, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                // The cover is cached even when the view has moved on, so the next bind finds it.
                thumbnails.put(bd.bookID, response);
                if (bd.bookID.equals(imageView.getTag())) {
                    imageView.setImageBitmap(response);
                }
            }
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            // Errors are ignored; the placeholder stays and the next bind of this product sends
            // the request again.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        new AppHttpClient(MagicBoxApp.appContext).addToRequestQueue(request, "exploreThumbnails");
    }

    class ExploreViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnailImageView;
        final TextView titleTextView;
        final TextView stateTextView;
        final ProgressBar progressBar;
        final View archiveButton;

        ExploreViewHolder(View itemView) {
            super(itemView);
            thumbnailImageView = itemView.findViewById(R.id.explore_item_thumbnail);
            titleTextView = itemView.findViewById(R.id.explore_item_title);
            stateTextView = itemView.findViewById(R.id.explore_item_state);
            progressBar = itemView.findViewById(R.id.explore_item_progress);
            archiveButton = itemView.findViewById(R.id.explore_item_archive);
        }
    }

    class ExploreAdapter extends RecyclerView.Adapter<ExploreViewHolder> {

        @Override
        public ExploreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ExploreViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_grid_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ExploreViewHolder holder, int position) {
            final String bookID = exploreIds.get(position);
            final BookData bd = bookFor(bookID);
            holder.titleTextView.setText(bd.bookName);
            loadThumbnail(bd, holder.thumbnailImageView);
            boolean downloading = AppConstants.productDownloads.contains(bookID);
            holder.progressBar.setVisibility(downloading ? View.VISIBLE : View.GONE);
            // Negative progress is shown as 0.
            holder.progressBar.setProgress(Math.max(bd.progress, 0));
            boolean downloaded = bd.productLocalPath != null && !bd.productLocalPath.isEmpty();
            // Covers both a label recorded here and the shared disabled set, so Archive also hides
            // for items disabled elsewhere.
            boolean processing = processingText.containsKey(bookID) || AppConstants.bookIDGridItemDisable.contains(bookID);
            holder.archiveButton.setVisibility(downloaded && !downloading && !processing ? View.VISIBLE : View.GONE);
            // Labels go in priority order: processing label, download percentage, open, paused,
            // get. For example, progress 40 with no download running and no local path gives the
            // paused string formatted with 40.
            if (processingText.containsKey(bookID)) {
                holder.stateTextView.setText(processingText.get(bookID));
            } else if (downloading) {
                holder.stateTextView.setText(Math.max(bd.progress, 0) + "%");
            } else if (downloaded) {
                holder.stateTextView.setText(R.string.explore_state_open);
            } else if (bd.progress > 0) {
                holder.stateTextView.setText(getString(R.string.explore_state_paused, bd.progress));
            } else {
                holder.stateTextView.setText(R.string.explore_state_get);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled items ignore taps; otherwise the manager acts on the product and
                    // the item redraws to show the result.
                    if (!AppConstants.bookIDGridItemDisable.contains(bookID)) {
                        prodAccess.productAccessedFor(bookFor(bookID), -1);
                        redraw(bookID);
                    }
                }
            });
            // Asks to archive the downloaded product (ProductManager's explore branch).
            holder.archiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prodAccess.productAccessedFor(bookFor(bookID), 0);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Intent intent = new Intent(getActivity(), ExploreProductDescriptionActivity.class);
                    intent.putExtra("BookID", bookID);
                    startActivity(intent);
                    // Returning true consumes the long press, so the tap listener does not fire as
                    // well.
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return exploreIds.size();
        }
    }
}
