/*
 * Lists a folder product's children by scanning every entry of AppConstants.bookDataDictionary for
 * a book whose parent equals the bookID extra. Their names appear in a plain list under a toolbar
 * titled from the title extra. A tap hands the chosen BookData to LibraryRecyclerViewAdapter.open.
 */
package com.telraria.magicbox.library.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.library.adapters.LibraryRecyclerViewAdapter;

import java.util.ArrayList;

/**
 * Lists the products inside a folder product (extras title and bookID, the folder's id): the
 * user's products whose parent is that folder. A tap opens the product as the library grid does.
 */
public class FolderActivity extends BaseActivity {

    /**
     * Filled in step with titles, so a list position indexes the same book in both lists.
     */
    private final ArrayList<BookData> children = new ArrayList<BookData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder);
        setupToolbar(getIntent().getStringExtra("title"), true);

        String folderID = getIntent().getStringExtra("bookID");
        ArrayList<String> titles = new ArrayList<String>();
        for (BookData BD : AppConstants.bookDataDictionary.values()) {
            // A missing bookID extra matches nothing, which leaves the list empty so
            // folderEmptyText shows; the order follows the dictionary's iteration order.
            if (folderID != null && folderID.equals(BD.parent)) {
                children.add(BD);
                titles.add(BD.bookName);
            }
        }

        ListView listView = findViewById(R.id.folderListView);
        listView.setEmptyView(findViewById(R.id.folderEmptyText));
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LibraryRecyclerViewAdapter.open(children.get(position));
            }
        });
    }
}
