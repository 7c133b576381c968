/*
 * Turns a list of JSON rows into title-and-page views for the resources list, and provides the row
 * builder that ExternalLinksAdapter also uses. The list is kept by reference rather than copied,
 * which is what lets AssessmentAdapter pass in a list view over the reader's current data.
 */
package com.telraria.magicbox.reader.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telraria.magicbox.R;

import org.json.JSONObject;

import java.util.List;

/**
 * Rows of the resources screen: each resource's title and the page it sits on.
 */
public class ReaderTextAdapter extends BaseAdapter {

    private final Context context;
    private final List<JSONObject> rows;

    public ReaderTextAdapter(Context context, List<JSONObject> rows) {
        this.context = context;
        this.rows = rows;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject row = rows.get(position);
        // optString gives "" when pageNum is missing, and the detail is then left empty instead of
        // formatted; a pageNum of "12" becomes the reader_resource_page text with 12 filled in.
        String page = row.optString("pageNum");
        return row(context, convertView, parent, row.optString("title"), page.equals("") ? "" : context.getString(R.string.reader_resource_page, page));
    }

    /** A row of the resources list showing the title over the detail. */
    static View row(Context context, View convertView, ViewGroup parent, String title, String detail) {
        // A recycled row is reused as it is; only its two texts are set again, so any other state
        // of that view carries over.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.reader_resource_row, parent, false);
        ((TextView) view.findViewById(R.id.resourceRowTitle)).setText(title);
        ((TextView) view.findViewById(R.id.resourceRowDetail)).setText(detail);
        return view;
    }
}
