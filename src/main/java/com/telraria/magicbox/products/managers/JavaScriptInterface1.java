/*
 * Takes TinCan statements from the page's JavaScript and stores each one as a row of the
 * ProductTincanInformation table.
 */
package com.telraria.magicbox.products.managers;

import android.content.ContentValues;
import android.webkit.JavascriptInterface;

import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.util.AppLogs;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * JS_INTERFACE of the product analytics page (assets/tincan/index.html): keeps each TinCan
 * statement the page hands over in the offline database until it is sent.
 */
public class JavaScriptInterface1 {

    /**
     * The annotation exposes this method to the page's JavaScript, and WebView calls it on a
     * background thread of its own, not the UI thread.
     */
    @JavascriptInterface
    public void insertTinCanStatement(String statement) {
        try {
            // The argument arrives URL-encoded, and the decoded JSON text is stored as is.
            String json = URLDecoder.decode(statement, "UTF-8");
            ContentValues values = new ContentValues();
            values.put("TinCanType", "");
            // optString gives "" when the statement has no id. Text that is not a JSON object
            // throws JSONException, so nothing is inserted and the error is only logged.
            values.put("Transaction_ID", new JSONObject(json).optString("id"));
            values.put("TinCanObject", json);
            ReadOfflineDatabaseHandler.getInstance(MagicBoxApp.appContext).getWritableDatabase()
                    .insert("ProductTincanInformation", null, values);
        } catch (UnsupportedEncodingException | JSONException e) {
            AppLogs.e("TinCan", "Statement not stored: " + e.getMessage());
        }
    }
}
