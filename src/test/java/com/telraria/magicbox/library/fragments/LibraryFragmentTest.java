/*
 * Tests the home screen's library grid through the fragment's static views and the shared
 * AppConstants.viewIds list, which each check compares in order with the expected book ids. Each
 * test signs in through open, which can turn on the custom top bar in preferences before the home
 * screen is built. Controls are tapped through click, so the fragment's tap guard never drops a
 * tap. Filters go through a real FilterListActivity whose result is handed back to the home screen
 * by hand, and the filter saved on the test server is then awaited.
 */
package com.telraria.magicbox.library.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.filters.activities.FilterListActivity;
import com.telraria.magicbox.testing.SchoolServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

/** The library grid, its sorts, sub-tabs, resource toggle, filters, search and empty state. */
@RunWith(RobolectricTestRunner.class)
public class LibraryFragmentTest extends SchoolServerTest {

    /**
     * Set by open and read by filter, which looks up the activity the home screen started for a
     * result.
     */
    private HomeActivity home;

    /** Signs in, passes the licence check as a licensed user would and waits for the home chain. */
    private void open(String user, String password, boolean customBar) throws Exception {
        signIn(user, password);
        AppConstants.LICENSE_KEYCODE = 200;
        if (customBar) {
            // Written before openHome so the fragment finds the flag when it is created;
            // subTabsAndResourceToggleSwitchTheBooks needs it for its dynamic top bar buttons.
            org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("tenant_module_config", 0)
                    .edit().putBoolean("CustomFilterVisibility", true).commit();
        }
        home = openHome();
    }

    /** Taps the view once the fragment's one-second tap guard has passed. */
    private static void click(View view) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        view.performClick();
        // Idling again runs the work the tap posted, before the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Checks three views of one state: the id order, the adapter's item count, and the empty-state
     * layout, which must be visible only when no ids are expected.
     */
    private static void assertShown(String... ids) {
        assertEquals(Arrays.asList(ids), AppConstants.viewIds);
        assertEquals(ids.length, LibraryFragment.recyclerView.getAdapter().getItemCount());
        assertEquals(ids.length == 0 ? View.VISIBLE : View.GONE, LibraryFragment.relativeLayout_noData.getVisibility());
    }

    @Test
    public void gridShowsTheLicensedBooksByTitleWithTheirCovers() throws Exception {
        open("student1", "read123", false);
        assertShown("104", "103", "102", "101", "201");
        ViewGroup first = (ViewGroup) LibraryFragment.recyclerView.getChildAt(0);
        assertEquals("Castles of Old", ((TextView) first.findViewById(R.id.library_item_title)).getText().toString());
        ImageView cover = first.findViewById(R.id.library_item_thumbnail);
        assertTrue(cover.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void sortsReorderTheGrid() throws Exception {
        open("student1", "read123", false);
        click(LibraryFragment.mThemeButton);
        assertShown("101", "102", "103", "104", "201");
        click(LibraryFragment.mAuthorButton);
        assertShown("201", "102", "101", "103", "104");
        DBConstants.dbHelper.updateDate(AppConstants.bookDataDictionary.get("103")); // as opening it does
        // Book 103 now has the newest date, so it comes first under the recent sort; only that
        // first id is checked, because the order of the others rests on their stored dates.
        click(LibraryFragment.mRecentButton);
        assertEquals("103", AppConstants.viewIds.get(0));
        click(LibraryFragment.mTitleButton);
        assertShown("104", "103", "102", "101", "201");
    }

    @Test
    public void subTabsAndResourceToggleSwitchTheBooks() throws Exception {
        open("student1", "read123", true);
        LibraryFragment library = LibraryFragment.fragment;
        assertEquals(Arrays.asList("My Books", "My Assigned Books", "My Favorites"), library.topBarTexts);
        click(library.dynamicTopBarButtons[1]);
        assertShown("104", "103", "102", "101");
        click(library.dynamicTopBarButtons[2]);
        assertShown("102");
        click(library.dynamicTopBarButtons[0]);
        assertShown("104", "103", "102", "101", "201");
        // The teacher and class toggles split the books: 201 alone under teacher, the other four
        // under class.
        click(LibraryFragment.mTeacher);
        assertShown("201");
        click(LibraryFragment.mClass);
        assertShown("104", "103", "102", "101");
    }

    /** Opens the filters from the library's filter button and returns the screen's answer to it. */
    private void filter(String value) {
        click(LibraryFragment.mFilterButton);
        // The filter screen is started for a result, so its intent comes from the home shadow's
        // record of activities started that way.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        FilterListActivity filters = Robolectric.buildActivity(FilterListActivity.class, intent).setup().get();
        LinearLayout groups = filters.findViewById(R.id.filter_groups);
        // Taps every group row whose text equals the value; a null value matches none and leads to
        // clear all instead.
        for (int i = 0; i < groups.getChildCount(); i++) {
            if (((TextView) groups.getChildAt(i)).getText().toString().equals(value)) {
                groups.getChildAt(i).performClick();
            }
        }
        filters.findViewById(value == null ? R.id.filter_clear_all : R.id.filter_apply).performClick();
        // Robolectric does not pass results between activities on its own, so the filter screen's
        // result code is handed to the home screen here, with no data intent.
        shadowOf(home).receiveResult(intent, shadowOf(filters).getResultCode(), null);
    }

    @Test
    public void filterNarrowsTheGridAndClearAllRestoresIt() throws Exception {
        open("student1", "read123", false);
        filter("History");
        assertShown("104");
        assertTrue(LibraryFragment.mFilterButton.isChecked());
        // Waits until the test server's saved filter for student1 mentions History, so the save is
        // checked as well as the grid.
        waitFor(() -> String.valueOf(server.savedFilter("drm", "student1")).contains("History"));
        filter(null);
        assertShown("104", "103", "102", "101", "201");
        waitFor(() -> !String.valueOf(server.savedFilter("drm", "student1")).contains("History"));
    }

    @Test
    public void searchNarrowsToTitlesContainingTheText() throws Exception {
        open("student1", "read123", false);
        click(home.findViewById(R.id.home_search_button));
        ((TextView) ((ViewGroup) HomeActivity.searchView).getChildAt(0)).setText("AN");
        assertShown("102", "101");
        HomeActivity.searchView.closeSearch();
        assertShown("104", "103", "102", "101", "201");
    }

    @Test
    public void noBooksShowsTheEmptyState() throws Exception {
        // student2 has no books on the test server, so the grid is emptied and hidden.
        open("student2", "read456", false);
        assertShown();
        assertEquals(View.GONE, LibraryFragment.recyclerView.getVisibility());
    }
}
