/*
 * Shows the user's book library as a grid and keeps it in step with tab, sort, filter and
 * class/teacher resource choices. It also draws download, extraction and archive state on the grid
 * cells. Most shared state sits in static AppConstants fields. viewIds is the ordered list of book
 * IDs the adapter shows, bookDataDictionary maps an ID to its BookData, and SORTING holds the
 * chosen sort. A user action rebuilds viewIds, sorts it with SortingUtils, swaps between the grid
 * and the no-data layout, then calls refreshAdapter, which posts the adapter update to the UI
 * thread. The progress methods find a cell by treating a book's index in viewIds as its adapter
 * position.
 */
package com.telraria.magicbox.library.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.ImageCache;
import com.telraria.magicbox.common.util.LoaderAnimation;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.activities.ProductDescriptionActivity;
import com.telraria.magicbox.library.adapters.LibraryRecyclerViewAdapter;
import com.telraria.magicbox.library.contract.LibraryContract;
import com.telraria.magicbox.library.filters.activities.FilterListActivity;
import com.telraria.magicbox.library.presenter.LibraryPresenter;
import com.telraria.magicbox.library.sort.SortingUtils;
import com.telraria.magicbox.library.utils.GridAutofitLayoutManager;
import com.telraria.magicbox.library.utils.LibraryRecyclerViewHolders;
import com.telraria.magicbox.products.managers.ProductManager;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.database.AudioAnnotationsDBHandler;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Library screen fragment and the view side of LibraryContract. Many fields are static so that
 * other classes can reach the current instance, its buttons and its grid. newInstance and init
 * both store the instance in fragment, and the static views are rebound on each onCreateView
 * through init.
 */
public class LibraryFragment extends Fragment implements BottomNavigationView.OnNavigationItemSelectedListener, View.OnClickListener, LibraryContract.View {

    /**
     * Rebuilt on every onCreateView with this fragment, the shared DB helper, launchpadUtils and
     * the offline-read handler. Other classes read it through getProdAccess.
     */
    public static ProductManager prodAccess;
    /**
     * Set both by newInstance and by init, so it points to the fragment whose view was created
     * last.
     */
    public static LibraryFragment fragment;
    /**
     * Current top-bar tab. The code compares it case-insensitively against "All", "assigned" and
     * "favourite", so dataAsSubTab and onClick both rely on these exact values.
     */
    public static String subTab = "All";
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Static, so the one-second click debounce in onClick is shared by every instance of this
     * fragment.
     */
    public static long mLastClickTime;
    public LibraryRecyclerViewAdapter rcAdapter;
    public GridAutofitLayoutManager gridLayoutManager;
    public static RecyclerView recyclerView;
    /**
     * Defaults to 1 and is replaced by the ARG_COLUMN_COUNT argument in onCreate when arguments
     * are present.
     */
    private int mColumnCount = 1;
    /**
     * Starting value only; init overwrites it with dpToPx(180) before the layout manager is built.
     */
    private int mColumnWidth = 400;
    /**
     * Passed as the cell height to GridAutofitLayoutManager in init.
     */
    private int mColumnHeight = 600;
    /**
     * Stays null while no loader is showing. showProgress creates one only when this is empty, and
     * hideProgress resets it to null so the next call builds a fresh dialog.
     */
    private LoaderAnimation dialog = null;
    private LibraryPresenter libraryPresenter;
    public static RadioButton mFavButton;
    public static RadioButton mTitleButton;
    public static RadioButton mThemeButton;
    public static RadioButton mRecentButton;
    public static RadioButton mAuthorButton;
    public static RadioButton mFilterButton;
    public static Button mCustomFilter;
    public static RelativeLayout relativeLayout_noData;
    /**
     * Class and teacher resource toggles. Their look is driven by AppConstants.RESOURCE in
     * onCreateView and refreshAdapterAgain.
     */
    public static ToggleButton mClass, mTeacher;
    public static LinearLayout mResourcesTabs;
    private View view;
    private TextView noContentavailableTextview;
    /**
     * Parallel to topBarTexts: entry i is the tab button for topBarTexts.get(i). Filled by
     * dynamicTopBarElements.
     */
    public Button[] dynamicTopBarButtons;
    /**
     * Thin indicator strips under each tab button, same indexing as dynamicTopBarButtons. Only the
     * selected tab's strip is VISIBLE; the others are INVISIBLE so the layout keeps its height.
     */
    public TextView[] dynamicTopBarTextViews;
    public LinearLayout dynamicBottomButtonsLinearLayout;
    public ArrayList<String> topBarTexts = new ArrayList<>();
    /**
     * Index set by onClick (0, 1 or 2 for the three tab tags) and read by dynamicTopBarElements to
     * decide which indicator strip to show when the tabs are rebuilt.
     */
    public int top_bar_selected = 0;
    /**
     * Last progress value seen by updateProductDownloadProgress. It is compared with the new value
     * so that a database write happens only when the progress actually changed.
     */
    private int previous;
    private RelativeLayout bottomBar;
    private ReadOfflineDatabaseHandler mreadOfflineDBHandler;
    private View separator;
    /**
     * Two alternative sort/filter bars. refreshUIElements makes exactly one of them visible,
     * depending on the tenant's custom-filter setting.
     */
    public FrameLayout mRegularBar, mCustomBar;
    private LinearLayout mLlLibraryFilterBar;

    /**
     * The column count is stored in the arguments Bundle so that onCreate can read it back,
     * including after the system recreates the fragment. The new instance is also published in the
     * static fragment field.
     */
    public static LibraryFragment newInstance(int columnCount) {
        fragment = new LibraryFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Created with no Looper argument, so it binds to the looper of the thread that constructs the
     * fragment. Messages and posted runnables from archiveSelectedBooks' worker thread therefore
     * run there. A message ends selection mode, clears the selected IDs and refreshes the grid. A
     * non-zero what carries the numeric ID of a book archived right after a download.
     */
    Handler archiveRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AppConstants.isSelectionMode = false;
            AppConstants.selectionLinkedHashSet.clear();
            if (msg.what != 0) {
                // what holds the book ID as an int, and it is turned back into the String key of
                // bookDataDictionary. For example, what 1234 looks up "1234".
                BookData bd = AppConstants.bookDataDictionary.get(String.valueOf(msg.what));
                prodAccess.productAccessedFor(bd, -1);
                if (ProductDescriptionActivity.activityOpen) {
                    // Keeps an open product description screen pointing at the same updated
                    // BookData.
                    ProductDescriptionActivity.bd = bd;
                }
            }
            refreshAdapter();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setRetainInstance(true) keeps this fragment object across configuration changes. Fields
        // such as rcAdapter and libraryPresenter survive while onCreateView rebuilds the views.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view must be inflated before init, because init finds every child view through this
        // field.
        view = inflater.inflate(R.layout.fragment_library_list, container, false);
        init();
        launchpadUtils = AppUtil.getAppUtilInstance(getActivity());
        mreadOfflineDBHandler = ReadOfflineDatabaseHandler.getInstance(MagicBoxApp.appContext);
        // Built after init, so the adapter and presenter created in init exist before the
        // ProductManager is given this fragment.
        prodAccess = new ProductManager(this, DBConstants.dbHelper, launchpadUtils, mreadOfflineDBHandler);

        // Restores toggle styling from the stored resource choice. Only 0 and 1 restyle the
        // toggles here; any other value leaves them as inflated.
        if (AppConstants.RESOURCE == 0) {
            mTeacher.setChecked(false);
            mClass.setBackgroundResource(R.drawable.class_resources_on);
            mClass.setTextColor(getResources().getColor(R.color.colorWhite));
            mTeacher.setBackgroundResource(R.drawable.class_teacher_resources_off);
            mTeacher.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else if (AppConstants.RESOURCE == 1) {
            mClass.setChecked(false);
            mTeacher.setBackgroundResource(R.drawable.class_resources_on);
            mTeacher.setTextColor(getResources().getColor(R.color.colorWhite));
            mClass.setBackgroundResource(R.drawable.class_teacher_resources_off);
            mClass.setTextColor(getResources().getColor(R.color.colorPrimary));
        }
        // Class tab: selects it, clears the teacher toggle, stores RESOURCE 0 and rebuilds the
        // list for the current tab through refreshAdapterAgain.
        mClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTeacher.setChecked(false);
                mClass.setChecked(true);
                mClass.setBackgroundResource(R.drawable.class_resources_on);
                mClass.setTextColor(getResources().getColor(R.color.colorWhite));
                mTeacher.setBackgroundResource(R.drawable.class_teacher_resources_off);
                mTeacher.setTextColor(getResources().getColor(R.color.colorPrimary));
                AppConstants.RESOURCE = 0;
                AppConstants.resourcesTab = true;
                refreshAdapterAgain();
            }
        });
        // Teacher tab: mirrors the class handler but stores RESOURCE 2 before rebuilding the list.
        mTeacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mClass.setChecked(false);
                mTeacher.setChecked(true);
                mClass.setBackgroundResource(R.drawable.class_resources_off);
                mClass.setTextColor(getResources().getColor(R.color.colorPrimary));
                mTeacher.setBackgroundResource(R.drawable.class_teacher_resources_on);
                mTeacher.setTextColor(getResources().getColor(R.color.colorWhite));
                AppConstants.RESOURCE = 2;
                AppConstants.resourcesTab = true;
                refreshAdapterAgain();
            }
        });
        // on touch: hide the keyboard and close or unfocus the search view
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                UIUtil.hideSoftKeyboard(view);
                // An open search with no text is closed outright. Otherwise the query is kept and
                // only focus is removed, so typed text is not lost by touching the grid.
                if (HomeActivity.searchView.isOpen() && !HomeActivity.isTextAvailableOnSearch) {
                    HomeActivity.searchView.closeSearch();
                } else {
                    HomeActivity.searchView.setFocusableInTouchMode(false);
                    HomeActivity.searchView.clearFocus();
                }

                // Returning false lets the RecyclerView still handle the touch for scrolling and
                // item clicks.
                return false;
            }
        });

        AppLogs.e("------>"+mLlLibraryFilterBar.getBackground());
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        item.getItemId();
        // no implementation
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the grid or the no-data layout from the assigned book list, then again from
        // viewIds.
        if (MagicBoxApp.loginDetails.getAssignedBookIds() != null && MagicBoxApp.loginDetails.getAssignedBookIds().size() > 0) {
            relativeLayout_noData.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
            relativeLayout_noData.setVisibility(View.VISIBLE);
        }
        // This check runs last, so it decides the final visibility. The no-data layout shows only
        // when viewIds exists and is empty; a null viewIds shows the grid.
        if (AppConstants.viewIds != null && AppConstants.viewIds.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            relativeLayout_noData.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            relativeLayout_noData.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_CLEAR_ALL is checked first, so a clear-all from the filter screen wins whatever
        // the request code. The other branches cover request code 101, reader launches with 102
        // and applied filters with 2.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == FilterListActivity.RESULT_CLEAR_ALL) {
            // Clears filters in every place they are kept: the in-memory list, the filter screen's
            // static list and persisted storage. It then zeroes the applied-filter count in
            // preferences and in memory.
            AppConstants.selectedFiltersList.clear();
            FilterListActivity.selectedFiltersList.clear();
            PersistenceManager.clearUserProductFilterData();
            DBConstants.dbHelper.getFilterQueryString();
            PersistenceManager.setAppliedFilters(0);
            AppConstants.appliedFilters = 0;
            if (mCustomFilter != null) {
                mCustomFilter.setText(AppUtil.getStringResourceByName(R.string.text_custom_filter));
            }
            AppConstants.showTitle = AppConstants.defaultTitle;
            // Resets the display flags in key order and stops at key 2. Keys 0 and 1 become false,
            // key 2 gets the default title flag, and later keys keep their values. With a map of
            // size 5, keys 3 and 4 are untouched.
            for (int i = 0; i < AppConstants.displayMainDataMap.size(); i++) {
                if (i == 2) {
                    AppConstants.displayMainDataMap.put(i, AppConstants.showTitle);
                    break;
                } else {
                    AppConstants.displayMainDataMap.put(i, false);
                }

            }
            // Rebuilds the list for the current tab without filters, then orders it by the stored
            // sort choice.
            AppConstants.viewIds = dataAsSubTab();
            SortingUtils.sortBooks(AppConstants.SORTING);
            if (AppConstants.viewIds.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                relativeLayout_noData.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                relativeLayout_noData.setVisibility(View.GONE);
            }

            refreshAdapter();
            // appliedFilters was set to 0 above, so the home screen's filter list data is
            // reinitialised here.
            if (AppConstants.appliedFilters == 0) {
                HomeActivity.initializeFilterListData();
            }
            // Returns the filter button to its unselected look. The drawable is swapped only on
            // layouts that are not portrait-only.
            mFilterButton.setChecked(false);
            mFilterButton.setTextColor(getResources().getColor(R.color.color_black_bottom));
            if (!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                mFilterButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_filter_selector, 0, 0, 0);
            }
            //Sync the persisted Filters to server.
            libraryPresenter.PersistFilterOnServer();
            // Marks the filters as no longer pending sync once the presenter has been asked to
            // persist them.
            AppConstants.IS_FILTER_SNYC = false;
        } else if (requestCode == 101) {
            // Request 101: records the time spent on the product and clears the launched flag in
            // the shared AppUtil instance.
            prodAccess.updateTimeTakenOnProduct();
            AppUtil.getAppUtilInstance(getActivity()).simulationLaunched = false;
        } else if (resultCode != Activity.RESULT_CANCELED && requestCode == 102) {
            // Request 102 with a non-cancelled result: only RESULT_NO_PAGES produces a user
            // message, an OK-only alert.
            if (resultCode == ReaderLaunchActivity.RESULT_NO_PAGES) {
                UIUtil.showAlertDialog(getActivity(), -1, getString(R.string.app_name), getString(R.string.no_supported_program), null, null, null, null, null, getString(R.string.text_ok), false);
            }
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            // Request 2 with RESULT_OK means filters were applied. The custom filter label shows
            // the count, e.g. 3 filters gives the label text followed by " (3)".
            if (TenantSettingsManager.getInstance().isCustomFilterVisible()) {
                if (AppConstants.appliedFilters > 0) {
                    mCustomFilter.setText(AppUtil.getStringResourceByName(R.string.text_custom_filter) + " (" + AppConstants.appliedFilters + ")");
                } else {
                    mCustomFilter.setText(AppUtil.getStringResourceByName(R.string.text_custom_filter));
                }
            }
            SortingUtils.sortBooks(AppConstants.SORTING);
            // The sort after dataAsSubTab is the one that orders the rebuilt list.
            AppConstants.viewIds = dataAsSubTab();
            SortingUtils.sortBooks(AppConstants.SORTING);
            if (AppConstants.viewIds.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                relativeLayout_noData.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                relativeLayout_noData.setVisibility(View.GONE);
            }
            refreshAdapter();
            // Shows the filter button as active while filters are applied, with the selected
            // drawable on layouts that are not portrait-only.
            mFilterButton.setChecked(true);
            if (!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                mFilterButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_icon_filter_selected, 0, 0, 0);
            }
            // Pushes the newly applied filters through the presenter, then clears the pending-sync
            // flag.
            libraryPresenter.PersistFilterOnServer();
            AppConstants.IS_FILTER_SNYC = false;
        }

    }

    @Override
    public void onClick(View view) {
        // Drops any click within 1000 ms of the last accepted one. With the last click at 5000 ms,
        // a click at 5600 ms is ignored and one at 6000 ms is handled.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        // Fixed bar buttons are matched by view ID here. Dynamic top-bar tabs carry a String tag
        // and are matched in the tag switch below. Both switches run for every accepted click.
        switch (view.getId()) {

            case R.id.lib_bar_fav_btn:
                // Favourites button: only recolours itself and refreshes the grid; viewIds is left
                // as it is.
                ToggleStatusFav();
                refreshAdapter();
                break;
            case R.id.lib_bar_filter_btn:
                // Both filter buttons open the same filter screen with request code 2, which
                // onActivityResult matches to apply the result.
                Intent filterIntent = new Intent(getActivity(), FilterListActivity.class);
                filterIntent.putExtra("fragment", "My Library");
                startActivityForResult(filterIntent, 2);
                break;
            case R.id.lib_bar_filter_btn_custom:
                filterIntent = new Intent(getActivity(), FilterListActivity.class);
                filterIntent.putExtra("fragment", "My Library");
                startActivityForResult(filterIntent, 2);
                break;
            case R.id.lib_bar_sort_title:
                ToggleStatusTitle();
                break;
            case R.id.lib_bar_sort_time:
                ToggleStatusTime();
                break;
            case R.id.lib_bar_sort_theme:
                ToggleStatusTheme();
                break;
            case R.id.lib_bar_sort_author:
                ToggleStatusAuthor();
                break;
        }

        if (view.getTag() != null) {
            switch ((String) view.getTag()) {
                case "My Books":
                    top_bar_selected = 0;
                    // Shows the strip under the "My Books" tab (or an "All Books" text) and hides
                    // the others. An exception for one index is logged and the loop continues.
                    for (int i = 0; i < dynamicTopBarTextViews.length; i++) {
                        try {
                            if (topBarTexts.get(i).equalsIgnoreCase("My Books") || topBarTexts.get(i).equalsIgnoreCase("All Books")) {
                                dynamicTopBarTextViews[i].setVisibility(View.VISIBLE);
                            } else {
                                dynamicTopBarTextViews[i].setVisibility(View.INVISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Rebuilds only when switching from another tab, so tapping the active tab
                    // again does nothing.
                    if (!subTab.equalsIgnoreCase("All")) {
                        // Clearing empties the previous list object itself before viewIds is
                        // pointed at the fresh display IDs.
                        AppConstants.viewIds.clear();
                        AppConstants.viewIds = DBConstants.dbHelper.getDisplayProductIds();
                        SortingUtils.sortBooks(AppConstants.SORTING);
                        subTab = "All";
                        if (AppConstants.viewIds.size() == 0) {
                            recyclerView.setVisibility(View.GONE);
                            relativeLayout_noData.setVisibility(View.VISIBLE);
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            relativeLayout_noData.setVisibility(View.GONE);
                        }
                        refreshAdapter();
                    }
                    break;
                case "My Assigned Books":
                    top_bar_selected = 1;
                    for(int i=0;i<dynamicTopBarTextViews.length;i++){
                        try {
                            if(topBarTexts.get(i).equalsIgnoreCase("My Assigned Books")){
                                dynamicTopBarTextViews[i].setVisibility(View.VISIBLE);
                            }else{
                                dynamicTopBarTextViews[i].setVisibility(View.INVISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Assigned tab: keeps display IDs whose BookData isAssigned parses as true.
                    // Boolean.parseBoolean is true only for "true" in any case, so null or other
                    // text excludes the book.
                    if (!subTab.equalsIgnoreCase("assigned")) {
                        AppConstants.viewIds.clear();
                        AppConstants.viewIds = DBConstants.dbHelper.getDisplayProductIds();
                        ArrayList<String> tempData = new ArrayList<>();
                        // tempData follows the dictionary's iteration order; sortBooks then puts
                        // it in the stored sort order.
                        Iterator itr = AppConstants.bookDataDictionary.entrySet().iterator();
                        while (itr.hasNext()) {
                            Map.Entry<String,BookData> pair = (Map.Entry) itr.next();
                            if(AppConstants.viewIds.contains(pair.getValue().bookID) && Boolean.parseBoolean(pair.getValue().isAssigned)){
                                tempData.add(pair.getValue().bookID);
                            }
                        }
                        AppConstants.viewIds.clear();
                        AppConstants.viewIds = tempData;
                        SortingUtils.sortBooks(AppConstants.SORTING);
                        subTab = "assigned";
                        if (AppConstants.viewIds.size() == 0) {
                            recyclerView.setVisibility(View.GONE);
                            relativeLayout_noData.setVisibility(View.VISIBLE);
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            relativeLayout_noData.setVisibility(View.GONE);
                        }
                        refreshAdapter();
                    }
                    break;
                case "My Favorites":
                    top_bar_selected = 2;
                    for(int i=0;i<dynamicTopBarTextViews.length;i++){
                        try {
                            if(topBarTexts.get(i).equalsIgnoreCase("My Favorites")){
                                dynamicTopBarTextViews[i].setVisibility(View.VISIBLE);
                            }else{
                                dynamicTopBarTextViews[i].setVisibility(View.INVISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Favourites tab: same rebuild as the assigned tab, filtered on isFavorite
                    // instead of isAssigned.
                    if (!subTab.equalsIgnoreCase("favourite")) {
                        AppConstants.viewIds.clear();
                        AppConstants.viewIds = DBConstants.dbHelper.getDisplayProductIds();
                        ArrayList<String> tempData = new ArrayList<>();
                        Iterator itr = AppConstants.bookDataDictionary.entrySet().iterator();
                        while (itr.hasNext()) {
                            Map.Entry<String,BookData> pair = (Map.Entry) itr.next();
                            if(AppConstants.viewIds.contains(pair.getValue().bookID) && Boolean.parseBoolean(pair.getValue().isFavorite)){
                                tempData.add(pair.getValue().bookID);
                            }
                        }
                        AppConstants.viewIds.clear();
                        AppConstants.viewIds = tempData;
                        SortingUtils.sortBooks(AppConstants.SORTING);
                        subTab = "favourite";
                        if (AppConstants.viewIds.size() == 0) {
                            recyclerView.setVisibility(View.GONE);
                            relativeLayout_noData.setVisibility(View.VISIBLE);
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            relativeLayout_noData.setVisibility(View.GONE);
                        }

                        refreshAdapter();
                    }
                    break;
            }
        }
    }

    /**
     * Author sort: highlights its button, blackens the other sort buttons, stores SORT_AUTHOR in
     * SORTING so later rebuilds reuse it, re-sorts viewIds and refreshes.
     */
    private void ToggleStatusAuthor() {
        mTitleButton.setTextColor(getResources().getColor(R.color.black));
        mRecentButton.setTextColor(getResources().getColor(R.color.black));
        mThemeButton.setTextColor(getResources().getColor(R.color.black));
        mAuthorButton.setTextColor(getResources().getColor(R.color.filter_selected_text_color));
        AppConstants.SORTING = SortingUtils.SORT_AUTHOR;
        SortingUtils.sortBooks(SortingUtils.SORT_AUTHOR);
        refreshAdapter();
    }

    /**
     * The theme button maps to SORT_PRODUCT_ORDER. It is stored in SORTING and applied at once,
     * like the other sort toggles.
     */
    private void ToggleStatusTheme() {
        mTitleButton.setTextColor(getResources().getColor(R.color.black));
        mRecentButton.setTextColor(getResources().getColor(R.color.black));
        mAuthorButton.setTextColor(getResources().getColor(R.color.black));
        mThemeButton.setTextColor(getResources().getColor(R.color.filter_selected_text_color));
        AppConstants.SORTING = SortingUtils.SORT_PRODUCT_ORDER;
        SortingUtils.sortBooks(SortingUtils.SORT_PRODUCT_ORDER);
        refreshAdapter();
    }

    /**
     * Recent sort: stores and applies SORT_RECENT with the same highlight pattern.
     */
    private void ToggleStatusTime() {
        mTitleButton.setTextColor(getResources().getColor(R.color.black));
        mThemeButton.setTextColor(getResources().getColor(R.color.black));
        mAuthorButton.setTextColor(getResources().getColor(R.color.black));
        mRecentButton.setTextColor(getResources().getColor(R.color.filter_selected_text_color));
        AppConstants.SORTING = SortingUtils.SORT_RECENT;
        SortingUtils.sortBooks(SortingUtils.SORT_RECENT);
        refreshAdapter();
    }

    /**
     * Title sort: stores and applies SORT_TITLE; init also shows this button as selected at start.
     */
    private void ToggleStatusTitle() {
        mRecentButton.setTextColor(getResources().getColor(R.color.black));
        mThemeButton.setTextColor(getResources().getColor(R.color.black));
        mAuthorButton.setTextColor(getResources().getColor(R.color.black));
        mTitleButton.setTextColor(getResources().getColor(R.color.filter_selected_text_color));
        AppConstants.SORTING = SortingUtils.SORT_TITLE;
        SortingUtils.sortBooks(SortingUtils.SORT_TITLE);
        refreshAdapter();
    }

    /**
     * Only recolours the favourites button from its checked state (accent when checked, black when
     * not). Any list change comes from the caller's refresh.
     */
    private void ToggleStatusFav() {
        if (mFavButton.isChecked()) {
            mFavButton.setTextColor(getResources().getColor(R.color.colorAccent));
        } else {
            mFavButton.setTextColor(getResources().getColor(R.color.black));
        }
    }

    @Override
    public void showProgress() {

        // Creates a loader only when none is held, so repeated calls do not stack dialogs. The
        // loader cannot be dismissed by the user.
        if (AppUtil.isObjectEmpty(dialog)) {
            dialog = new LoaderAnimation(getActivity(), "");
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    public void hideProgress() {
        // Safe to call when no loader is showing; dialog is reset to null either way.
        if (dialog != null)
            dialog.dismiss();
        dialog = null;
    }


    /**
     * Contract callbacks with no behaviour in this fragment.
     */
    @Override
    public void showDialogMessage(int length, int message) {
    }

    @Override
    public void showError(String errorMessage) {
    }

    /**
     * Returns a new ID list for the current subTab; callers assign it back to viewIds. For
     * "favourite" and "assigned" it fetches the display IDs, keeps those flagged true in their
     * BookData, and clears the fetched list held by viewIds. "All" clears viewIds and returns a
     * fresh display ID list. Any other subTab value returns an empty list and leaves viewIds as it
     * is.
     */
    public ArrayList<String> dataAsSubTab() {
        ArrayList<String> tempData = new ArrayList<>();
        if (subTab.equalsIgnoreCase("favourite")) {
            AppConstants.viewIds.clear();
            AppConstants.viewIds = DBConstants.dbHelper.getDisplayProductIds();
            tempData = new ArrayList<>();
            Iterator itr = AppConstants.bookDataDictionary.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<String,BookData> pair = (Map.Entry) itr.next();
                if(AppConstants.viewIds.contains(pair.getValue().bookID) && Boolean.parseBoolean(pair.getValue().isFavorite)){
                    tempData.add(pair.getValue().bookID);
                }
            }
            // This clears the fetched display list now held in viewIds; the filtered tempData is a
            // separate list and is returned intact.
            AppConstants.viewIds.clear();
            return tempData;
        } else if (subTab.equalsIgnoreCase("assigned")) {
            AppConstants.viewIds.clear();
            AppConstants.viewIds = DBConstants.dbHelper.getDisplayProductIds();
            tempData = new ArrayList<>();
            Iterator itr = AppConstants.bookDataDictionary.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<String,BookData> pair = (Map.Entry) itr.next();
                if(AppConstants.viewIds.contains(pair.getValue().bookID) && Boolean.parseBoolean(pair.getValue().isAssigned)){
                    tempData.add(pair.getValue().bookID);
                }
            }
            AppConstants.viewIds.clear();
            return tempData;
        } else {
            if (subTab.equalsIgnoreCase("All")) {
                AppConstants.viewIds.clear();
                tempData = DBConstants.dbHelper.getDisplayProductIds();
            }
            return tempData;
        }

    }

    @Override
    public synchronized void refreshAdapter() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    AppLogs.e("called in library with altest size " + AppConstants.viewIds.size());
                    rcAdapter.notifyData();
                    if (mCustomFilter != null) {
                        if (AppConstants.appliedFilters > 0) {
                            mCustomFilter.setText(AppUtil.getStringResourceByName(R.string.text_custom_filter) + " (" + AppConstants.appliedFilters + ")");

                        } else {
                            mCustomFilter.setText(AppUtil.getStringResourceByName(R.string.text_custom_filter));
                        }
                    }
                    try {
                        // An exception from the cast or the layout update is logged, and the
                        // adapter refresh already done still stands.
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                        if (HomeActivity.visibleBottomMenu) {
                            params.bottomMargin = (int) getActivity().getApplicationContext().getResources().getDimension(R.dimen.action_bar_size);
                        } else {
                            params.bottomMargin = 0;
                        }
                        recyclerView.setLayoutParams(params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public synchronized void refreshAdapterAgain() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    AppConstants.viewIds = dataAsSubTab();
                    SortingUtils.sortBooks(SortingUtils.getDefaultSortFilter());
                    AppLogs.e("refreshAdapterAgain " + AppConstants.viewIds.size());
                    rcAdapter.notifyData();
                    if (AppConstants.RESOURCE == 0) {
                        mTeacher.setChecked(false);
                        mClass.setBackgroundResource(R.drawable.class_resources_on);
                        mClass.setTextColor(getResources().getColor(R.color.colorWhite));
                        mTeacher.setBackgroundResource(R.drawable.class_teacher_resources_off);
                        mTeacher.setTextColor(getResources().getColor(R.color.colorPrimary));
                    } else if (AppConstants.RESOURCE == 1) {
                        mClass.setChecked(false);
                        mTeacher.setBackgroundResource(R.drawable.class_resources_on);
                        mTeacher.setTextColor(getResources().getColor(R.color.colorWhite));
                        mClass.setBackgroundResource(R.drawable.class_teacher_resources_off);
                        mClass.setTextColor(getResources().getColor(R.color.colorPrimary));
                    }
                    if (AppConstants.viewIds.size() > 0) {
                        relativeLayout_noData.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        relativeLayout_noData.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public void updateProductDownloadProgress(final HashMap<String, String> progressMap) {
        final String bookId = progressMap.get("BookID");
        final BookData BD = AppConstants.bookDataDictionary.get(bookId);
        try {
            if(progressMap.get("Progress") != null && !progressMap.get("Progress").equals("null")){
                BD.progress = Integer.parseInt(progressMap.get("Progress"));
                ProductDescriptionActivity.updatedValue = Integer.parseInt(progressMap.get("Progress"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            // Writes to the database on a new thread only when the value changed and is a multiple
            // of 10. From 37 to 40 writes; 40 again is skipped because it equals previous; 41 is
            // skipped.
            if (previous != BD.progress) {
                if (BD.progress % 10 == 0) {
                    new Thread() {
                        public void run() {
                            DBConstants.dbHelper.updateProduct(BD, false);
                        }
                    }.start();
                }
            }
            previous = BD.progress;
            if (AppConstants.viewIds.contains(bookId)) {
                // findViewHolderForAdapterPosition returns null for a cell that is not laid out,
                // so off-screen books only get the updated BookData.
                LibraryRecyclerViewHolders holder = (LibraryRecyclerViewHolders) recyclerView.findViewHolderForAdapterPosition(AppConstants.viewIds.indexOf(bookId));
                if (holder != null && progressMap.get("Progress") != null && !progressMap.get("Progress").equals("null")) {
                    // A progress of 0 or below is shown as "0%".
                    if(BD.progress > 0){
                        holder.progressTextView.setText(BD.progress + "%");
                    } else{
                        holder.progressTextView.setText("0%");
                    }
                    holder.mProgressBar.setProgress(BD.progress);
                    ProductDescriptionActivity.updatedValue = BD.progress;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateThemeDownloadProgress(final HashMap<String, String> progressMap) {
        // Same cell update as updateProductDownloadProgress, but posted to the UI thread and
        // without the database write or the description-screen value. It calls getActivity()
        // without a null check, so the fragment must be attached when it is called.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                AppLogs.e("coming here again and again");
                final String bookId = progressMap.get("BookID");
                final BookData BD = AppConstants.bookDataDictionary.get(bookId);
                try {
                    if (progressMap.get("Progress") != null && !progressMap.get("Progress").equals("null")) {
                        BD.progress = Integer.parseInt(progressMap.get("Progress"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    if (AppConstants.viewIds.contains(bookId)) {
                        LibraryRecyclerViewHolders holder = (LibraryRecyclerViewHolders) recyclerView.findViewHolderForAdapterPosition(AppConstants.viewIds.indexOf(bookId));
                        if (holder != null && progressMap.get("Progress") != null && !progressMap.get("Progress").equals("null")) {
                            if(BD.progress > 0){
                                holder.progressTextView.setText(BD.progress + "%");
                            } else{
                                holder.progressTextView.setText("0%");
                            }

                            holder.mProgressBar.setProgress(BD.progress);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void showProductDownloadProgressBar(String bookID) {
        // Puts a visible cell into the downloading state: cancel icon, update frame hidden,
        // thumbnail overlay and progress shown.
        BookData bd = AppConstants.bookDataDictionary.get(bookID);
        if (AppConstants.viewIds.contains(bookID)) {
            LibraryRecyclerViewHolders holder = (LibraryRecyclerViewHolders) recyclerView.findViewHolderForAdapterPosition(AppConstants.viewIds.indexOf(bookID));
            if (holder != null) {
                holder.bookDownloadImageView.setImageBitmap
                        (ImageCache.getImage(R.drawable.ic_book_cancel_normal, getResources()));
                holder.mUpdateFrameLayout.setVisibility(View.GONE);
                holder.bookThumbnailLayout.setVisibility(View.VISIBLE);
                holder.mProgressBar.setVisibility(View.VISIBLE);
                holder.progressTextView.setVisibility(View.VISIBLE);
                holder.mProgressBar.setProgress(bd.progress);
                // A progress of -1, which archiveSelectedBooks stores, is shown as "0%"; 0 and up
                // show the value itself.
                if (bd.progress >= 0) {
                    holder.progressTextView.setText(bd.progress + "%");
                } else {
                    holder.progressTextView.setText("0%");
                }
            }
        }

    }

    public void hideProductDownloadProgressBar(String bookID, boolean isDonwloadStop) {
        // Puts back the download icon and the current progress. With isDonwloadStop it hides the
        // progress views and, unless isAvlToTeachers is 2, shows the extracting overlay with its
        // dot animation. Exceptions are logged.
        try {
            BookData bd = AppConstants.bookDataDictionary.get(bookID);
            if (AppConstants.viewIds.contains(bookID)) {
                LibraryRecyclerViewHolders holder = (LibraryRecyclerViewHolders) recyclerView.findViewHolderForAdapterPosition(AppConstants.viewIds.indexOf(bookID));
                if (holder != null) {
                    holder.bookDownloadImageView.setImageBitmap
                            (ImageCache.getImage(R.drawable.ic_book_download_normal, getResources()));
                    holder.mProgressBar.setVisibility(View.VISIBLE);
                    holder.mProgressBar.setProgress(bd.progress);
                    if (bd.progress > 0) {
                        holder.progressTextView.setText(bd.progress + "%");
                    } else {
                        holder.progressTextView.setText("0%");
                    }
                    if (isDonwloadStop) {
                        holder.bookDownloadImageView.setImageBitmap
                                (ImageCache.getImage(R.drawable.ic_book_cancel_normal, getResources()));
                        holder.mProgressBar.setVisibility(View.GONE);
                        holder.bookThumbnailLayout.setVisibility(View.GONE);
                        holder.progressTextView.setVisibility(View.GONE);
                        if (bd.isAvlToTeachers == 2) {
                            return;
                        } else {
                            ProductDescriptionActivity.isExtractingText = true;
                            holder.mProcessingFrameLayout.setVisibility(View.VISIBLE);
                            holder.processingTextView.setText(AppUtil.getStringResourceByName(R.string.text_extracting));
                            holder.dotView.startAnimation();
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showProductDownloadProgressBarAndViewProduct(BookData bd) {
        if (AppConstants.viewIds.contains(bd.bookID)) {
            LibraryRecyclerViewHolders holder = (LibraryRecyclerViewHolders) recyclerView.findViewHolderForAdapterPosition(AppConstants.viewIds.indexOf(bd.bookID));
            if (holder != null) {
                holder.bookDownloadImageView.setImageBitmap
                        (ImageCache.getImage(R.drawable.ic_book_cancel_normal, getResources()));
                // Moves the static description-screen flags from extracting to finalizing, then
                // shows the finalizing overlay on the cell.
                ProductDescriptionActivity.isExtractingText = false;
                ProductDescriptionActivity.isFinalizingText = true;
                holder.mProcessingFrameLayout.setVisibility(View.VISIBLE);
                holder.processingTextView.setText(AppUtil.getStringResourceByName(R.string.text_finalizing));
                // The animation is started only when dotView reports isStop() as false.
                if (!holder.dotView.isStop()) {
                    holder.dotView.startAnimation();
                }
            }
        }
    }

    public void hideProductDownloadProgressBarAndViewProduct(BookData bd) {
        // bookIDGridItemDisable holds books that are not yet extracted. It is updated even when
        // the cell is off-screen, and only the visible cell's icon and overlay are changed.
        if (AppConstants.viewIds.contains(bd.bookID)) {
            LibraryRecyclerViewHolders holder = (LibraryRecyclerViewHolders) recyclerView.findViewHolderForAdapterPosition(AppConstants.viewIds.indexOf(bd.bookID));
            if (holder == null) {
                if (!bd.isProductExtracted()) {
                    AppConstants.bookIDGridItemDisable.add(bd.bookID);
                } else {
                    AppConstants.bookIDGridItemDisable.remove(bd.bookID);
                }
                return;
            }
            if (!bd.isProductExtracted()) {
                holder.bookDownloadImageView.setImageBitmap
                        (ImageCache.getImage(R.drawable.ic_book_cancel_normal, getResources()));
                AppConstants.bookIDGridItemDisable.add(bd.bookID);
            } else {
                // Once extracted, clears finalizing, marks the theme downloaded, shows the archive
                // icon and removes the processing overlay.
                ProductDescriptionActivity.isFinalizingText = false;
                ProductDescriptionActivity.themeDownloaded = true;
                holder.bookDownloadImageView.setImageBitmap
                        (ImageCache.getImage(R.drawable.ic_book_archive_normal, getResources()));
                AppConstants.bookIDGridItemDisable.remove(bd.bookID);
                holder.mProcessingFrameLayout.setVisibility(View.GONE);
                holder.dotView.clearAnimation();

            }
        }
    }

    /**
     * This method deletes the products from the device and archives them
     *
     * @param booksIDHashSet
     * @param isAfterDownload
     */
    public void archiveSelectedBooks(final LinkedHashSet<String> booksIDHashSet, final boolean isAfterDownload) {
        // A null set does nothing, not even a refresh. An empty set, or one left empty after
        // filtering, still sends message 0, so selection mode ends and the grid refreshes.
        if (booksIDHashSet != null) {
            if (booksIDHashSet.size() > 0) {
                // Loops over a copy so that removing from the caller's set does not break
                // iteration. Books with no local path are not on the device and are dropped from
                // the caller's set.
                for (String bookID : new LinkedHashSet<String>(booksIDHashSet)) {
                    if (AppConstants.bookDataDictionary.get(bookID).productLocalPath == null) {
                        booksIDHashSet.remove(bookID);
                    }
                }
                if (booksIDHashSet.size() > 0) {
                    // File deletion and database cleanup run on a worker thread. UI-bound work
                    // goes through archiveRefreshHandler.
                    new Thread() {
                        public void run() {
                            // Holds the last ID parsed in the loop, or 0 if every book was
                            // skipped. After the loop it becomes the handler message: for {"12",
                            // "57"} it sends 57 when isAfterDownload is set.
                            int bookID = 0;
                            System.out.println("booksIDHashSet size " + booksIDHashSet.size());
                            for (String ID : booksIDHashSet) {
                                // Books still marked disabled (not extracted) are skipped
                                // entirely, including the extra-data row and the refresh below.
                                if (AppConstants.bookIDGridItemDisable.contains(ID)) {
                                    continue;
                                }
                                // IDs must be numeric strings; a non-numeric ID throws here on the
                                // worker thread.
                                bookID = Integer.parseInt(ID);
                                System.out.println("archiving book id" + ID);
                                final BookData bookData = AppConstants.bookDataDictionary.get(ID);
                                if (bookData.productLocalPath != null) {
                                    // .htm products and external-resource products keep their
                                    // files; only their extra-data row and list entry are handled
                                    // below.
                                    if (!bookData.productLocalPath.endsWith(".htm") && !AppUtil.isExternalResourceProduct(bookData)) {
                                        AppUtil.deleteFile(bookData.productLocalPath);
                                        // Deletes the product path and the .zip named after its
                                        // parent folder. For "/data/books/123/content" the zip
                                        // path is "/data/books/123.zip".
                                        AppUtil.deleteFile(bookData.productLocalPath.substring(0, bookData.productLocalPath.lastIndexOf("/")) + ".zip");
                                        // Marks the book as not downloaded: no local path,
                                        // progress -1, not extracted, no pending content version,
                                        // no forced update.
                                        bookData.productLocalPath = null;
                                        bookData.progress = -1;
                                        bookData.setProductExtracted("FALSE");
                                        bookData.newContentVersion = "";
                                        bookData.forceUpdate = "false";
                                        // The database update runs on its own thread. The open
                                        // description screen is pointed at the same BookData.
                                        new Thread() {
                                            public void run() {
                                                DBConstants.dbHelper.updateProduct(bookData, false);
                                                if (ProductDescriptionActivity.activityOpen) {
                                                    ProductDescriptionActivity.bd = bookData;
                                                }
                                            }

                                        }.start();
                                        // The native reader data is cleared on the handler's
                                        // thread, while audio annotations and assessment data are
                                        // cleared right here on the worker thread.
                                        archiveRefreshHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                NativeReaderDatabaseHandler.getInstance(MagicBoxApp.appContext).clearData(bookData.bookID);
                                            }
                                        });
                                        AudioAnnotationsDBHandler.getInstance(MagicBoxApp.appContext).clearData(bookData.bookID);
                                        AudioAnnotationsDBHandler.getInstance(MagicBoxApp.appContext).clearTeacherAudioData(bookData.bookID);
                                        mreadOfflineDBHandler.deleteAssessmentsData(bookData.bookID);
                                    }
                                }

                                // Writes the user's extra-data row with "false" for every book
                                // that was not skipped, whether or not its files were deleted.
                                DBConstants.dbHelper.insertProductUserExtraData(bookData, PersistenceManager.getLoginDetails("userName"), "false");
                                if (!TenantSettingsManager.getInstance().isDRMEnable()) {
                                    // The String argument selects ArrayList.remove(Object), so the
                                    // element is removed and not an index. When DRM is enabled the
                                    // book stays listed. The list is changed on the UI thread,
                                    // which the grid reads it on.
                                    final String archivedID = String.valueOf(bookID);
                                    archiveRefreshHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            AppConstants.viewIds.remove(archivedID);
                                        }
                                    });
                                }
                                // Refreshes through the presenter's static view reference after
                                // each book, so the grid updates while the batch runs.
                                LibraryPresenter.view.refreshAdapter();
                            }
                            // After a download the last book's ID goes to the handler, which
                            // records the access; otherwise 0 only resets selection and refreshes.
                            if (isAfterDownload) {
                                archiveRefreshHandler.sendEmptyMessage(bookID);
                            } else {
                                archiveRefreshHandler.sendEmptyMessage(0);
                            }
                        }
                    }.start();
                } else {
                    archiveRefreshHandler.sendEmptyMessage(0);
                }
            } else {
                archiveRefreshHandler.sendEmptyMessage(0);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshView();
    }

    public void refreshView() {
        // Waits for the next global layout so that the RecyclerView's measured width is valid. The
        // listener removes itself, so it runs once per refreshView call.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                                                         @Override
                                                                         public void onGlobalLayout() {
                                                                             try {
                                                                                 rcAdapter.notifyDataSetChanged();
                                                                                 recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(
                                                                                         this);
                                                                                 int viewWidth = recyclerView.getMeasuredWidth();
                                                                                 // This holder is built only to read and log the
                                                                                 // thumbnail's measured size; it is not added to the
                                                                                 // grid.
                                                                                 LibraryRecyclerViewHolders holder = new LibraryRecyclerViewHolders(recyclerView);
                                                                                 int thumbnailWidth = holder.bookThumbnailImageView.getMeasuredWidth();
                                                                                 int thumbnailHeight = holder.bookThumbnailImageView.getMeasuredHeight();
                                                                                 AppLogs.e("new viewWidth" + thumbnailWidth);
                                                                                 AppLogs.e("new viewHeight" + thumbnailHeight);
                                                                                 final float cardviewWidth = dpToPx(180);
                                                                                 AppLogs.e("new cardViewWidth" + cardviewWidth);
                                                                                 // cardviewWidth is a float, so this is float
                                                                                 // division before flooring. A 1080 px grid with 360
                                                                                 // px cards gives 3 columns. A grid narrower than one
                                                                                 // card gives 0, and the span count is then left
                                                                                 // unchanged.
                                                                                 int noOfColumns = (int) Math.floor(viewWidth / cardviewWidth);
                                                                                 AppLogs.e("new span count" + noOfColumns);
                                                                                 if (noOfColumns > 0) {
                                                                                     gridLayoutManager.setSpanCount(noOfColumns);
                                                                                 }
                                                                                 gridLayoutManager.requestLayout();
                                                                             } catch (Exception e) {
                                                                                 e.printStackTrace();
                                                                             }
                                                                         }
                                                                     }
        );
    }

    public static ProductManager getProdAccess() {
        return prodAccess;
    }

    /**
     * Binds views, builds the layout manager, adapter and presenter, and applies tenant UI
     * settings. It needs view to be inflated first; onCreateView calls it right after inflation.
     */
    public void init() {
        AppUtil.getAllBooks();
        // The 180 dp card width, turned into pixels, is the column width the autofit layout
        // manager works from.
        mColumnWidth = dpToPx(180);
        AppLogs.e("cardViewWidth " + mColumnWidth);
        gridLayoutManager = new GridAutofitLayoutManager(getActivity(), mColumnWidth, mColumnHeight);
        recyclerView = view.findViewById(R.id.recycler_view_library);
        noContentavailableTextview = view.findViewById(R.id.no_content_available);
        relativeLayout_noData = view.findViewById(R.id.relativeLayout_no_data);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);


        mResourcesTabs = view.findViewById(R.id.view_resources_tabs);
        mClass = view.findViewById(R.id.button_class);
        mTeacher = view.findViewById(R.id.button_teacher);
        // Leaves room at the bottom for the home screen's bottom menu when it is visible.
        if (HomeActivity.visibleBottomMenu) {
            setMargins(recyclerView, 0, 0, 0, (int) getResources().getDimension(R.dimen.action_bar_size));
        } else {
            setMargins(recyclerView, 0, 0, 0, 0);
        }

        // The spacing decoration is built with the span count read at this point.
        int spanCount = gridLayoutManager.getSpanCount();
        AppLogs.e("spanCount "+spanCount);
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.grid_layout_margin);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacingInPixels, true));

        try {
            // A missing assigned-book list or login details throws here; the exception is logged
            // and visibility stays as inflated.
            if (MagicBoxApp.loginDetails.getAssignedBookIds().size() > 0) {
                relativeLayout_noData.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.GONE);
                relativeLayout_noData.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        rcAdapter = new LibraryRecyclerViewAdapter(this, getActivity());
        // The adapter is also published in AppConstants for other classes to notify.
        AppConstants.libraryRecyclerViewAdapter = rcAdapter;
        recyclerView.setAdapter(rcAdapter);
        separator = view.findViewById(R.id.view_separator);

        mFilterButton = view.findViewById(R.id.lib_bar_filter_btn);
        mFilterButton.setOnClickListener(this);

        mTitleButton = view.findViewById(R.id.lib_bar_sort_title);
        mThemeButton = view.findViewById(R.id.lib_bar_sort_theme);
        mRecentButton = view.findViewById(R.id.lib_bar_sort_time);
        mAuthorButton = view.findViewById(R.id.lib_bar_sort_author);
        mFavButton = view.findViewById(R.id.lib_bar_fav_btn);
        mTitleButton.setChecked(true);
        mTitleButton.setTextColor(getResources().getColor(R.color.filter_selected_text_color));
        mTitleButton.setOnClickListener(this);
        mThemeButton.setOnClickListener(this);
        mRecentButton.setOnClickListener(this);
        mAuthorButton.setOnClickListener(this);
        mFavButton.setOnClickListener(this);

        mLlLibraryFilterBar = view.findViewById(R.id.lib_filter_bar_top);
        mRegularBar = view.findViewById(R.id.fl_sorting);
        mCustomBar = view.findViewById(R.id.fl_sorting_custom);
        libraryPresenter = new LibraryPresenter(this);
        // Must run after the bars, buttons and separator above are bound, since it changes their
        // visibility and binds the custom filter button.
        refreshUIElements();
        fragment = this;
        // Applies the stored sort choice to the current viewIds before the first draw.
        SortingUtils.sortBooks(AppConstants.SORTING);
    }

    @Override
    public void refreshUIElements() {
        if (TenantSettingsManager.getInstance().isCustomFilterVisible()) {
            mCustomBar.setVisibility(View.VISIBLE);
            mRegularBar.setVisibility(View.GONE);
            // mCustomFilter is bound only here, so it stays null when the custom bar is never
            // shown. That is why the other label updates check it for null.
            mCustomFilter = view.findViewById(R.id.lib_bar_filter_btn_custom);
            mCustomFilter.setOnClickListener(this);
            dynamicTopBarElements();
            if (TenantSettingsManager.getInstance().isFiltersVisible()) {
                separator.setVisibility(View.VISIBLE);
                mCustomFilter.setVisibility(View.VISIBLE);
            } else {
                separator.setVisibility(View.GONE);
                mCustomFilter.setVisibility(View.GONE);
            }
            if (TenantSettingsManager.getInstance().isFavoriteVisible()) {
                mFavButton.setVisibility(View.VISIBLE);
                view.findViewById(R.id.view_separator1).setVisibility(View.VISIBLE);
            } else {
                mFavButton.setVisibility(View.GONE);
                view.findViewById(R.id.view_separator1).setVisibility(View.GONE);
            }
            if (TenantSettingsManager.getInstance().isAuthorSortVisible()) {
                mAuthorButton.setVisibility(View.VISIBLE);
            } else {
                mAuthorButton.setVisibility(View.GONE);
            }
        } else {
            mRegularBar.setVisibility(View.VISIBLE);
            mCustomBar.setVisibility(View.GONE);
            mLlLibraryFilterBar.setBackgroundColor(getResources().getColor(R.color.color_library_sorting_filter_bar));
            if (TenantSettingsManager.getInstance().isFiltersVisible()) {
                separator.setVisibility(View.VISIBLE);
                mFilterButton.setVisibility(View.VISIBLE);
            } else {
                separator.setVisibility(View.GONE);
                mFilterButton.setVisibility(View.GONE);
            }
            if (TenantSettingsManager.getInstance().isProductOrderSortVisible()) {
                mThemeButton.setVisibility(View.VISIBLE);
            } else {
                mThemeButton.setVisibility(View.GONE);
            }
            if (TenantSettingsManager.getInstance().isTitleSortVisible()) {
                mTitleButton.setVisibility(View.VISIBLE);
            } else {
                mTitleButton.setVisibility(View.GONE);
            }
            if (TenantSettingsManager.getInstance().isRecentSortVisible()) {
                mRecentButton.setVisibility(View.VISIBLE);
            } else {
                mRecentButton.setVisibility(View.GONE);
            }
            if (TenantSettingsManager.getInstance().isFavoriteVisible()) {
                mFavButton.setVisibility(View.VISIBLE);
                view.findViewById(R.id.view_separator1).setVisibility(View.VISIBLE);
            } else {
                mFavButton.setVisibility(View.GONE);
                view.findViewById(R.id.view_separator1).setVisibility(View.GONE);
            }
            if (TenantSettingsManager.getInstance().isAuthorSortVisible()) {
                mAuthorButton.setVisibility(View.VISIBLE);
            } else {
                mAuthorButton.setVisibility(View.GONE);
            }
        }
        if (mCustomFilter != null) {
            if (AppConstants.appliedFilters > 0) {
                mCustomFilter.setText(AppUtil.getStringResourceByName(R.string.text_custom_filter) + " (" + AppConstants.appliedFilters + ")");
            } else {
                mCustomFilter.setText(AppUtil.getStringResourceByName(R.string.text_custom_filter));
            }
        }

        // Resource tabs are shown only to students and individual learners, and then only if the
        // tenant enables them.
        if (!LoginDetailsManager.isStudent() && !LoginDetailsManager.isIndividualLearner()) {
            mResourcesTabs.setVisibility(View.GONE);
        } else {
            if (TenantSettingsManager.getInstance().isMyResourcesVisible()) {
                mResourcesTabs.setVisibility(View.VISIBLE);
            } else {
                mResourcesTabs.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the top tabs from scratch: old views are removed and both arrays are reallocated to
     * the tab count. "My Books" is always first. "My Assigned Books" is added for learners when
     * the tenant enables it, and "My Favorites" when favourites are enabled.
     */
    public void dynamicTopBarElements() {
        topBarTexts.clear();
        dynamicBottomButtonsLinearLayout = view.findViewById(R.id.top_navigation_custom);
        dynamicBottomButtonsLinearLayout.removeAllViews();
        topBarTexts.add("My Books");
        if ((TenantSettingsManager.getInstance().isAssignedBooksVisible())
                && (LoginDetailsManager.isIndividualLearner() || LoginDetailsManager.isStudent())) {
            topBarTexts.add("My Assigned Books");
        }
        if (TenantSettingsManager.getInstance().isFavoriteVisible()) {
            topBarTexts.add("My Favorites");
        }
        dynamicTopBarButtons = new Button[topBarTexts.size()];
        dynamicTopBarTextViews = new TextView[topBarTexts.size()];
        LinearLayout.LayoutParams linLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < topBarTexts.size(); i++) {
            // Each tab is a vertical LinearLayout holding the button above its indicator strip,
            // aligned to the bottom of the bar.
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams tabLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tabLayoutParam.gravity = Gravity.BOTTOM;
            layout.setLayoutParams(tabLayoutParam);

            dynamicTopBarTextViews[i] = new TextView(getActivity());
            // The indicator strip is 5 px tall.
            dynamicTopBarTextViews[i].setHeight(5);
            dynamicTopBarTextViews[i].setBackgroundResource(R.drawable.selected_tab_indicator_topbar);

            dynamicTopBarButtons[i] = new Button(getActivity());
            dynamicTopBarButtons[i].setTextColor(getResources().getColor(R.color.colorLibraryTopBarText));
            dynamicTopBarButtons[i].setText(topBarTexts.get(i));
            dynamicTopBarButtons[i].setTextSize(16);

            dynamicTopBarButtons[i].setCompoundDrawablePadding(5);
            if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                // Horizontal padding is 40 px on portrait-only layouts and 20 px otherwise.
                dynamicTopBarButtons[i].setPadding(40, 0, 40, 0);
            } else {
                dynamicTopBarButtons[i].setPadding(20, 0, 20, 0);
            }
            dynamicTopBarButtons[i].setBackgroundColor(Color.TRANSPARENT);
            dynamicTopBarButtons[i].setOnClickListener(this);
            // The tag equals the tab text; onClick switches on these exact tags.
            if (topBarTexts.get(i).equalsIgnoreCase("My Books")) {
                dynamicTopBarButtons[i].setTag("My Books");
                dynamicTopBarButtons[i].setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_allbooks, 0, 0, 0);
            } else if (topBarTexts.get(i).equalsIgnoreCase("My Assigned Books")) {
                dynamicTopBarButtons[i].setTag("My Assigned Books");
                dynamicTopBarButtons[i].setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_assigned, 0, 0, 0);
            } else if (topBarTexts.get(i).equalsIgnoreCase("My Favorites")) {
                dynamicTopBarButtons[i].setTag("My Favorites");
                dynamicTopBarButtons[i].setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_myfav, 0, 0, 0);
            }
            dynamicTopBarButtons[i].setLayoutParams(linLayoutParam);
            layout.addView(dynamicTopBarButtons[i]);
            layout.addView(dynamicTopBarTextViews[i]);
            dynamicBottomButtonsLinearLayout.addView(layout);
        }

        // With a single tab the loop is skipped, so its strip keeps the default VISIBLE state.
        // Otherwise only the strip at top_bar_selected is shown.
        if (dynamicTopBarButtons.length != 1)
            for (int i = 0; i < dynamicTopBarTextViews.length; i++) {
                if (i == top_bar_selected) {
                    dynamicTopBarTextViews[i].setVisibility(View.VISIBLE);
                } else {
                    dynamicTopBarTextViews[i].setVisibility(View.INVISIBLE);
                }
            }
    }

    /**
     * Scales by the screen's measured horizontal dpi (xdpi) over DENSITY_DEFAULT (160), then
     * rounds. With xdpi 401, 180 dp gives 180 × 401 / 160 = 451.125, so 451 px.
     */
    public int dpToPx(int dp) {
        float px = dp * (getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(px);
    }

    /**
     * Shared AppUtil instance fetched in onCreateView and passed to the ProductManager.
     */
    private AppUtil launchpadUtils;

    /**
     * Applies the margins only when the view's layout params support margins; otherwise it does
     * nothing.
     */
    private void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Item decoration that gives grid cells even gaps. The span count is fixed when it is created,
     * and all arithmetic is integer, so odd remainders are truncated.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column
            if (includeEdge) {
                // With edges, the left and right insets add up to spacing between every pair of
                // columns and equal spacing at the outer edges. With spacing 30 and 3 columns:
                // column 0 gets 30/10, column 1 20/20, column 2 10/30.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                // The first row gets a top gap, except the item at layout position 0, whose top is
                // set back to 0. Every item gets a bottom gap of spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                if (parent.getChildLayoutPosition(view) == 0) {
                    outRect.top = 0;
                }
                outRect.bottom = spacing; // item bottom

            } else {
                // Without edges the outer sides get nothing. With spacing 30 and 3 columns: column
                // 0 gets 0/20, column 1 10/10, column 2 20/0. Only rows after the first get a top
                // gap.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
