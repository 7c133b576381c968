package com.telraria.magicbox.common.util;

import android.app.Activity;
import android.os.Bundle;

import com.telraria.magicbox.reader.interfaces.AssessmentWebInterface;

/**
 * Shows a quiz page (extra "url") over the whole screen; the page ends it through
 * JS_INTERFACE.dismissQuiz.
 */
public class WebViewPopUp extends Activity {

    public MagicBoxWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new MagicBoxWebView(this, null);
        setContentView(webView);
        webView.setWebInterface(new AssessmentWebInterface(this));
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
