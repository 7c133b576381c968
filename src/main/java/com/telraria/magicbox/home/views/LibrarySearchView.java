/*
 * Builds the home search box in code as a horizontal row: a single-line text field that takes the
 * spare width, followed by a close button. The box starts hidden. openSearch shows it and focuses
 * the field. closeSearch empties the field, drops focus and hides the box. isOpen reports
 * visibility. Every text change is passed as a plain string to the single listener set through
 * setOnQueryChangeListener.
 */
package com.telraria.magicbox.home.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.telraria.magicbox.R;

/**
 * The home screen's search box: a text field with a close button, shown when the search is
 * opened. Each change of the text goes to the query listener.
 */
public class LibrarySearchView extends LinearLayout {

    public interface OnQueryChangeListener {
        void onQueryChange(String query);
    }

    private final EditText queryEditText;
    /**
     * Only one listener is held: a later call replaces it, and text changes made before any
     * listener is set are dropped.
     */
    private OnQueryChangeListener listener;

    public LibrarySearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        queryEditText = new EditText(context);
        queryEditText.setSingleLine(true);
        queryEditText.setHint(R.string.home_search_hint);
        // Width 0 with weight 1 lets the field fill whatever space the close button, sized to its
        // content, leaves over.
        addView(queryEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ImageButton closeButton = new ImageButton(context);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setContentDescription(context.getString(R.string.home_search_close));
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
            }
        });
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        queryEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.onQueryChange(s.toString());
                }
            }
        });
        // Hidden from the start, so isOpen stays false until openSearch is called.
        setVisibility(GONE);
    }

    public void setOnQueryChangeListener(OnQueryChangeListener listener) {
        this.listener = listener;
    }

    public boolean isOpen() {
        return getVisibility() == VISIBLE;
    }

    public void openSearch() {
        setVisibility(VISIBLE);
        setFocusableInTouchMode(true);
        queryEditText.requestFocus();
    }

    /**
     * Clears the text (so the listener sees the empty query), hides the box and the keyboard.
     */
    public void closeSearch() {
        queryEditText.setText("");
        queryEditText.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The keyboard is dismissed through this view's window token; when no input manager is
            // returned, this step is skipped.
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        setVisibility(GONE);
    }

    public String getQuery() {
        // Returns the field's current text, which is empty after closeSearch.
        return queryEditText.getText().toString();
    }
}
