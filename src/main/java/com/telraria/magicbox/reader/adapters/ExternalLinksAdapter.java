/*
 * Lists external links as name-over-address rows drawn by ReaderTextAdapter.row. Each new adapter
 * replaces the static list, so code reading ExternalLinksAdapter.list by position sees the links
 * of the most recently built adapter.
 */
package com.telraria.magicbox.reader.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telraria.magicbox.authentication.model.ExternalLinksResponse;

import java.util.ArrayList;

/**
 * The external links rows (name over address). The list is static: a tap reads the row's link
 * from it by position.
 */
public class ExternalLinksAdapter extends BaseAdapter {

    /**
     * Static, so it is shared by every instance: building a second adapter also changes what the
     * first one counts and draws.
     */
    public static ArrayList<ExternalLinksResponse.MenuNameAndUrl> list = new ArrayList<ExternalLinksResponse.MenuNameAndUrl>();

    private final Context context;

    public ExternalLinksAdapter(Context context, ArrayList<ExternalLinksResponse.MenuNameAndUrl> links) {
        this.context = context;
        list = links;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id names a different link once the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return ReaderTextAdapter.row(context, convertView, parent, list.get(position).menuName, list.get(position).menuLink);
    }
}
