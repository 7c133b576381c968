/*
 * Edits a copy of the library's applied filters, held in the static selectedFiltersList, through
 * check boxes built by collectGroups. The list is drawn at once from local data, then redrawn when
 * service 11 answers. Each redraw rebuilds every view from the copy, so checks survive it. Apply
 * writes the copy back to AppConstants and stores the value count. Clear all empties only the copy
 * and leaves AppConstants to the caller. Leaving by back changes nothing.
 */
package com.telraria.magicbox.library.filters.activities;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.library.filters.model.FilterResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * The library filters: the school's filter groups (service 11) and the values the user's books
 * carry, each value a check box. Apply makes the choice the library's filter (result RESULT_OK);
 * clear all returns RESULT_CLEAR_ALL, on which the library drops every filter.
 */
public class FilterListActivity extends BaseActivity implements WebServiceListener {

    /**
     * This value differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell the
     * three outcomes apart.
     */
    public static final int RESULT_CLEAR_ALL = 2;

    /**
     * The choice being edited: filter name to the values checked.
     */
    public static HashMap<String, ArrayList<String>> selectedFiltersList = new HashMap<String, ArrayList<String>>();

    private LinearLayout groupsLayout;
    private FilterResponse serverFilters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_list);
        setupToolbar(getString(R.string.library_filter_title), true);
        groupsLayout = findViewById(R.id.filter_groups);

        // Each list is copied, so checking boxes does not touch the applied filters before Apply.
        // The static map is reset on every open.
        selectedFiltersList.clear();
        for (Map.Entry<String, ArrayList<String>> filter : AppConstants.selectedFiltersList.entrySet()) {
            selectedFiltersList.put(filter.getKey(), new ArrayList<String>(filter.getValue()));
        }

        findViewById(R.id.filter_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is of values, not groups. Example: {Grade:[5,6], Subject:[Math]} gives
                // 3, and a group left with an empty list adds 0.
                int applied = 0;
                AppConstants.selectedFiltersList.clear();
                for (Map.Entry<String, ArrayList<String>> filter : selectedFiltersList.entrySet()) {
                    AppConstants.selectedFiltersList.put(filter.getKey(), new ArrayList<String>(filter.getValue()));
                    applied += filter.getValue().size();
                }
                AppConstants.appliedFilters = applied;
                PersistenceManager.setAppliedFilters(applied);
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.filter_clear_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AppConstants is left to the library, which drops every filter on
                // RESULT_CLEAR_ALL.
                selectedFiltersList.clear();
                setResult(RESULT_CLEAR_ALL);
                finish();
            }
        });

        // Local groups show first; onServiceSuccess redraws with the school's groups added.
        showGroups();
        WebManager.getService(11, this).getData();
    }

    /**
     * The groups to show, in order: the school's, then those only the books carry; the values of
     * each are sorted, and a value already chosen stays listed.
     */
    private LinkedHashMap<String, TreeSet<String>> collectGroups() {
        // Insertion order is kept: server groups in server order, then names only the books carry,
        // then groups that exist only in the choice. Each TreeSet sorts and de-duplicates its
        // values, so server values B, A plus a book's A give A, B.
        LinkedHashMap<String, TreeSet<String>> groups = new LinkedHashMap<String, TreeSet<String>>();
        if (serverFilters != null && serverFilters.filterList != null) {
            for (FilterResponse.Filter filter : serverFilters.filterList) {
                if (filter.name != null && filter.values != null) {
                    group(groups, filter.name).addAll(filter.values);
                }
            }
        }
        Cursor cursor = DBConstants.dbHelper.getReadableDatabase().rawQuery(
                "SELECT productId, filterName, filterValue FROM ProductFilters", null);
        try {
            while (cursor.moveToNext()) {
                // Rows for products that are not in the library are skipped.
                if (AppConstants.bookDataDictionary.containsKey(cursor.getString(0))) {
                    group(groups, cursor.getString(1)).add(cursor.getString(2));
                }
            }
        } finally {
            // The cursor is closed even if reading throws.
            cursor.close();
        }
        for (Map.Entry<String, ArrayList<String>> filter : selectedFiltersList.entrySet()) {
            // Chosen values are added so they can still be unchecked after the server and books
            // stop offering them. Empty lists are skipped so they add no bare header.
            if (!filter.getValue().isEmpty()) {
                group(groups, filter.getKey()).addAll(filter.getValue());
            }
        }
        return groups;
    }

    private static TreeSet<String> group(LinkedHashMap<String, TreeSet<String>> groups, String name) {
        TreeSet<String> values = groups.get(name);
        if (values == null) {
            values = new TreeSet<String>();
            groups.put(name, values);
        }
        return values;
    }

    private void showGroups() {
        // The old views are cleared first, or the second draw would duplicate every group.
        groupsLayout.removeAllViews();
        LinkedHashMap<String, TreeSet<String>> groups = collectGroups();
        findViewById(R.id.filter_empty).setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
        for (Map.Entry<String, TreeSet<String>> group : groups.entrySet()) {
            final String name = group.getKey();
            TextView header = new TextView(this);
            header.setText(name);
            header.setTypeface(Typeface.DEFAULT_BOLD);
            header.setTextSize(18);
            header.setPadding(0, 24, 0, 8);
            groupsLayout.addView(header);
            for (final String value : group.getValue()) {
                CheckBox box = new CheckBox(this);
                box.setText(value);
                ArrayList<String> chosen = selectedFiltersList.get(name);
                // The box is checked before its listener is attached, so setting the initial state
                // records nothing.
                box.setChecked(chosen != null && chosen.contains(value));
                box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean checked) {
                        ArrayList<String> values = selectedFiltersList.get(name);
                        if (values == null) {
                            values = new ArrayList<String>();
                            selectedFiltersList.put(name, values);
                        }
                        // Removing before adding keeps each value at most once. Unchecking leaves
                        // an empty list under the name.
                        values.remove(value);
                        if (checked) {
                            values.add(value);
                        }
                    }
                });
                groupsLayout.addView(box);
            }
        }
    }

    @Override
    public void onServiceBegin(int taskCode) {
        AppLogs.d(AppLogs.TAG, "loading the school's filters");
    }

    @Override
    public void onServiceSuccess(MasterResponse response, int taskCode) {
        // An answer arriving after the screen closes is dropped.
        if (isFinishing()) {
            return;
        }
        // FilterService parses service 11 into FilterResponse, so the cast matches it.
        serverFilters = (FilterResponse) response;
        showGroups();
    }

    @Override
    public void onServiceError(String errorMessage, int taskCode, int errorCode) {
        // The books' own filter values stay on show.
        AppLogs.e(AppLogs.TAG, "filters not loaded: " + errorMessage);
    }

    @Override
    public void onValidationError(ValidationError[] validationErrors, int taskCode) {
        AppLogs.e(AppLogs.TAG, "filters refused by the server");
    }
}
