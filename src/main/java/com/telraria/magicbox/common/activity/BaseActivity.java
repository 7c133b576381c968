package com.telraria.magicbox.common.activity;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telraria.magicbox.R;

/**
 * Base of the screens that show the layout's toolbar as their action bar.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Makes the layout's R.id.toolbar the action bar with the given title and, if showBack, a back
     * button that acts as the back key.
     */
    public void setupToolbar(String title, boolean showBack) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(showBack);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
