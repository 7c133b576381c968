/*
 * Wires the home screen in onCreate: the search box, sync button, bottom navigation, filter names
 * and HomePresenter, the first library fragment on a fresh start, and a catalogue request. Other
 * classes reach the screen through static fields that onCreate sets to the newest instance's
 * objects. Tabs switch through hide/show transactions committed at once, so each fragment keeps
 * its views and state while another shows; only the library and explore tabs repoint
 * ProductManager.fragment. The HomeContract callbacks each post their view work with
 * runOnUiThread, so presenters may call them from any thread.
 */
package com.telraria.magicbox.home.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.explore.fragments.ExploreFragment;
import com.telraria.magicbox.home.contract.HomeContract;
import com.telraria.magicbox.home.presenter.HomePresenter;
import com.telraria.magicbox.home.presenter.SyncPresenter;
import com.telraria.magicbox.home.views.LibrarySearchView;
import com.telraria.magicbox.homework.activities.AssignmentFragment;
import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.library.sort.SortingUtils;
import com.telraria.magicbox.products.managers.ProductManager;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.reader.model.GetAnnotationsResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The home screen: the library and explore tabs under a bottom navigation, the search box that
 * narrows the library by title, the sync button and the progress overlay of the sync chain that
 * HomePresenter runs from here.
 */
public class HomeActivity extends BaseActivity implements HomeContract.View {

    /**
     * Tags let tabs be found again after recreation; homework pages use their title string as
     * their tag.
     */
    private static final String TAG_LIBRARY = "library";
    private static final String TAG_EXPLORE = "explore";

    /**
     * Set in onCreate, so a reader gets the newest activity after a recreation and null before the
     * first onCreate.
     */
    public static HomeActivity homeActivity;
    public static HomePresenter homePresenter;
    public static LibrarySearchView searchView;
    /**
     * Whether the search box holds text, so the library keeps it open on a touch.
     */
    public static boolean isTextAvailableOnSearch = false;
    /**
     * Whether the bottom navigation shows (more than one tab); the grids keep clear of it.
     */
    public static boolean visibleBottomMenu = false;
    public static ImageButton syncImageButton;
    public static SyncPresenter syncPresenter;
    /**
     * Books whose reader theme is downloading, by theme id (written from the unzip worker).
     */
    public Map<Integer, BookData> readerThemeInfoData = Collections.synchronizedMap(new HashMap<Integer, BookData>());
    public int currentThemeDownloadingID = -1;

    private View progressOverlay;
    private TextView progressTextView;
    private BottomNavigationView bottomNavigationView;
    private ExploreFragment exploreFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        homeActivity = this;
        setupToolbar(getString(R.string.app_name), false);

        progressOverlay = findViewById(R.id.home_progress_overlay);
        progressTextView = findViewById(R.id.home_progress_text);

        searchView = findViewById(R.id.home_search_view);
        searchView.setOnQueryChangeListener(new LibrarySearchView.OnQueryChangeListener() {
            @Override
            public void onQueryChange(String query) {
                // Every text change reruns the whole search from the sub-tab's ids.
                searchLibrary(query);
            }
        });
        findViewById(R.id.home_search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search only narrows the library, so the button switches there and checks its
                // menu item before opening the box.
                showTab(TAG_LIBRARY);
                bottomNavigationView.getMenu().findItem(R.id.navigation_library).setChecked(true);
                searchView.openSearch();
            }
        });

        syncPresenter = new SyncPresenter();
        syncImageButton = findViewById(R.id.home_sync_button);
        syncImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation rotation = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.button_rotate);
                // An infinite repeat count keeps the icon turning; nothing here stops it except
                // clearAnimation in hideProgress.
                rotation.setRepeatCount(Animation.INFINITE);
                syncImageButton.startAnimation(rotation);
                syncPresenter.sync(PersistenceManager.getUserLoginDetails("userName"), PersistenceManager.getUserLoginDetails("password"));
                // Annotations are fetched alongside the sync through their own request, whatever
                // the sync's outcome.
                syncAnnotations();
            }
        });

        bottomNavigationView = findViewById(R.id.home_bottom_navigation);
        // The item is removed before the menu is counted, so the visibility check and the grids'
        // padding see the final menu.
        if (!TenantSettingsManager.getInstance().isAssessmentVisible()) {
            bottomNavigationView.getMenu().removeItem(R.id.navigation_assessments);
        }
        visibleBottomMenu = bottomNavigationView.getMenu().size() > 1;
        bottomNavigationView.setVisibility(visibleBottomMenu ? View.VISIBLE : View.GONE);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Homework items open their own pages; any other item shows explore, and
                // everything else falls back to the library.
                if (item.getItemId() == R.id.navigation_assignments || item.getItemId() == R.id.navigation_assessments) {
                    showHomeworkTab(item.getItemId() == R.id.navigation_assignments ? "ASSIGNMENT" : "ASSESSMENT");
                    return true;
                }
                showTab(item.getItemId() == R.id.navigation_explore ? TAG_EXPLORE : TAG_LIBRARY);
                return true;
            }
        });

        // Filter names load before the library fragment is added, so its first draw starts with
        // every filter empty.
        initializeFilterListData();
        homePresenter = new HomePresenter(this);
        // On recreation the fragment manager restores the fragments itself, so the library is
        // added only on a fresh start; commitNow makes it findable by tag before the next line
        // runs.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.home_fragment_container, LibraryFragment.newInstance(1), TAG_LIBRARY)
                    .commitNow();
        }
        // Picks up a restored explore tab so showTab shows it instead of adding a second one; null
        // on a fresh start or before its first showing.
        exploreFragment = (ExploreFragment) getSupportFragmentManager().findFragmentByTag(TAG_EXPLORE);
        homePresenter.callProductCatalogueWebService();
    }

    /**
     * Shows the tab's fragment and hides the other one, keeping both alive, and points
     * ProductManager's progress routing at the one shown.
     */
    private void showTab(String tag) {
        Fragment library = getSupportFragmentManager().findFragmentByTag(TAG_LIBRARY);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (TAG_EXPLORE.equals(tag)) {
            // Search belongs to the library, so it closes when explore is shown.
            if (searchView.isOpen()) {
                searchView.closeSearch();
            }
            // Explore is made on its first showing; afterwards the same instance is shown again
            // with its state.
            if (exploreFragment == null) {
                exploreFragment = new ExploreFragment();
                transaction.add(R.id.home_fragment_container, exploreFragment, TAG_EXPLORE);
            } else {
                transaction.show(exploreFragment);
            }
            if (library != null) {
                transaction.hide(library);
            }
            ProductManager.fragment = exploreFragment;
        } else {
            if (exploreFragment != null) {
                transaction.hide(exploreFragment);
            }
            // With no library fragment, ProductManager.fragment keeps whatever it pointed at
            // before.
            if (library != null) {
                transaction.show(library);
                ProductManager.fragment = library;
            }
        }
        // Homework pages are hidden too, since showHomeworkTab may have left one of them showing.
        for (Fragment homework : getSupportFragmentManager().getFragments()) {
            if (homework instanceof AssignmentFragment) {
                transaction.hide(homework);
            }
        }
        // commitNow applies the transaction before returning, so later lookups by tag see the
        // result.
        transaction.commitNow();
    }

    /**
     * Shows the assignments ("ASSIGNMENT") or assessments ("ASSESSMENT") page, made on its first
     * showing, and hides the other tabs.
     */
    private void showHomeworkTab(String title) {
        if (searchView.isOpen()) {
            searchView.closeSearch();
        }
        Fragment tab = getSupportFragmentManager().findFragmentByTag(title);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Every other fragment is hidden, library and explore included, while
        // ProductManager.fragment is left unchanged.
        for (Fragment other : getSupportFragmentManager().getFragments()) {
            if (other != tab) {
                transaction.hide(other);
            }
        }
        if (tab == null) {
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("bookID", "0");
            args.putString("selectedAssignment", "0");
            tab = AssignmentFragment.newInstance(0);
            // Arguments are set before the fragment is added, so they are there when it starts.
            tab.setArguments(args);
            transaction.add(R.id.home_fragment_container, tab, title);
        } else {
            transaction.show(tab);
        }
        transaction.commitNow();
    }

    /**
     * Narrows the library's ids of the current sub-tab to the books whose title contains the
     * query (ignoring case); an empty query restores them all.
     */
    private void searchLibrary(String query) {
        // The query is trimmed and lowercased once and matched against each lowercased title: "
        // Moon " becomes "moon" and finds a book titled "Goodnight Moon".
        String text = query.trim().toLowerCase();
        // Set before the readiness check, so it reflects the box even when the library cannot be
        // narrowed yet.
        isTextAvailableOnSearch = text.length() > 0;
        LibraryFragment library = LibraryFragment.fragment;
        if (library == null || library.rcAdapter == null) {
            return;
        }
        // The search starts from the current sub-tab's ids, so it never widens beyond that
        // sub-tab.
        ArrayList<String> ids = library.dataAsSubTab();
        if (isTextAvailableOnSearch) {
            ArrayList<String> found = new ArrayList<String>();
            for (String id : ids) {
                BookData bd = AppConstants.bookDataDictionary.get(id);
                // Ids missing from the dictionary or with no title are left out.
                if (bd != null && bd.bookName != null && bd.bookName.toLowerCase().contains(text)) {
                    found.add(id);
                }
            }
            ids = found;
        }
        AppConstants.viewIds = ids;
        // The found ids are sorted in the current order before the grid redraws.
        SortingUtils.sortBooks(AppConstants.SORTING);
        // An empty result hides the grid and shows the no-data view instead.
        LibraryFragment.recyclerView.setVisibility(ids.isEmpty() ? View.GONE : View.VISIBLE);
        LibraryFragment.relativeLayout_noData.setVisibility(ids.isEmpty() ? View.VISIBLE : View.GONE);
        library.refreshAdapter();
    }

    /**
     * Redraws the library grid and, once opened, the explore grid.
     */
    public void refreshAdapter() {
        // Either grid may not exist yet; each is redrawn only when it does.
        if (LibraryFragment.fragment != null) {
            LibraryFragment.fragment.refreshAdapter();
        }
        if (exploreFragment != null) {
            exploreFragment.refreshAdapter();
        }
    }

    /**
     * Starts every filter of the user's products with nothing chosen, so the library shows all.
     */
    public static void initializeFilterListData() {
        // The map is cleared first so names no longer in the database don't linger; DISTINCT gives
        // one key per name even when several rows share it.
        AppConstants.selectedFiltersList.clear();
        Cursor cursor = DBConstants.dbHelper.getReadableDatabase().rawQuery("SELECT DISTINCT filterName FROM ProductFilters", null);
        try {
            while (cursor.moveToNext()) {
                AppConstants.selectedFiltersList.put(cursor.getString(0), new ArrayList<String>());
            }
        } finally {
            // The cursor is closed even when reading a row throws.
            cursor.close();
        }
    }

    /**
     * Fetches the user's annotations (23) into the reader database.
     */
    public static void syncAnnotations() {
        WebManager.getService(23, new WebServiceListener() {
            @Override
            public void onServiceBegin(int taskCode) {
            }

            @Override
            public void onServiceSuccess(MasterResponse response, int taskCode) {
                GetAnnotationsResponse answer = (GetAnnotationsResponse) response;
                // A response without an annotations list writes nothing.
                if (answer.annotations != null) {
                    // Rows are stored under the saved login user name.
                    NativeReaderDatabaseHandler.getInstance(MagicBoxApp.appContext)
                            .insertAnnotations(PersistenceManager.getLoginDetails("userName"), answer.annotations);
                }
            }

            @Override
            public void onServiceError(String errorMessage, int taskCode, int errorCode) {
                // Failures are only logged; nothing is shown to the user.
                AppLogs.e("syncAnnotations", errorMessage);
            }

            @Override
            public void onValidationError(ValidationError[] validationErrors, int taskCode) {
            }
        }).getData();
    }

    @Override
    public void showProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressOverlay.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void updateProgress(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressTextView.setText(message);
            }
        });
    }

    /**
     * Hides the overlay and ends a sync's spin: the chain has run to its end.
     */
    @Override
    public void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressOverlay.setVisibility(View.GONE);
                syncImageButton.clearAnimation();
            }
        });
    }

    @Override
    public void showError(final String errorMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A finishing activity gets no dialog; the message is dropped rather than shown on
                // a closing window.
                if (isFinishing()) {
                    return;
                }
                // A null message falls back to a generic unknown-error string.
                new AlertDialog.Builder(HomeActivity.this)
                        .setTitle(R.string.app_name)
                        .setMessage(errorMessage != null ? errorMessage : getString(R.string.home_error_unknown))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }

    /**
     * Message 8 is the answer to saving the user's provider details (22); length 0 is a short
     * note, any other a long one; isAlert asks for an OK instead.
     */
    @Override
    public void showDialogMessage(final int message, final int length, final boolean isAlert) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any message other than 8 shows the generic done text; for example, message 3
                // with length 0 and isAlert false shows that text as a short toast.
                String text = getString(message == 8 ? R.string.home_msg_provider_saved : R.string.home_msg_done);
                if (isAlert) {
                    new AlertDialog.Builder(HomeActivity.this).setMessage(text).setPositiveButton(android.R.string.ok, null).show();
                } else {
                    Toast.makeText(HomeActivity.this, text, length == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void refreshUIElements() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skipped when the library fragment is absent or has no view to update.
                if (LibraryFragment.fragment != null && LibraryFragment.fragment.getView() != null) {
                    LibraryFragment.fragment.refreshUIElements();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search; only a further press reaches the default handling.
        if (searchView.isOpen()) {
            searchView.closeSearch();
        } else {
            super.onBackPressed();
        }
    }
}
