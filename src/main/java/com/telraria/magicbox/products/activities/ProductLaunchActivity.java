package com.telraria.magicbox.products.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.util.MagicBoxWebView;
import com.telraria.magicbox.explore.fragments.ExploreFragment;

/**
 * Shows a web product (game, simulation, course, HTML, the web reader) from its launch page,
 * AppConstants.launchPath, which ProductManager sets before the launch. Extras: title (or bookid,
 * the book whose name it shows), IsLandscapeOnly (keeps the screen in landscape) and IsGame (full
 * screen, without the toolbar).
 */
public class ProductLaunchActivity extends BaseActivity {

    public MagicBoxWebView productWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getBooleanExtra("IsLandscapeOnly", false))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.activity_product_launch);
        setupToolbar(intent.hasExtra("bookid") ? ExploreFragment.bookFor(intent.getStringExtra("bookid")).bookName
                : intent.getStringExtra("title"), true);
        if (intent.getBooleanExtra("IsGame", false))
            findViewById(R.id.toolbar).setVisibility(View.GONE);

        productWebView = findViewById(R.id.productWebView);
        productWebView.loadUrl(launchUrl());
    }

    /**
     * @return the page to open.
     */
    protected String launchUrl() {
        return AppConstants.launchPath;
    }

    @Override
    protected void onDestroy() {
        productWebView.loadUrl("about:blank");
        productWebView.destroy();
        super.onDestroy();
    }
}
