package com.telraria.magicbox.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The app's web view for local product pages: JavaScript, DOM storage and file access on, links
 * kept inside the view. Pages reach the app through the "JS_INTERFACE" object.
 */
public class MagicBoxWebView extends WebView {

    public static final String INTERFACE_NAME = "JS_INTERFACE";

    @SuppressLint("SetJavaScriptEnabled")
    public MagicBoxWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        setWebViewClient(new WebViewClient());
    }

    /**
     * Hands the page the given object's @JavascriptInterface methods as JS_INTERFACE.
     */
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void setWebInterface(Object webInterface) {
        addJavascriptInterface(webInterface, INTERFACE_NAME);
    }
}
