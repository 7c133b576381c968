package com.telraria.magicbox.reader.activities;

import android.net.Uri;

import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.products.activities.ProductLaunchActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Opens a SCORM course at its start page (extra "path", the course's indexmb.html) with the
 * learning record store of the stored SCORM launch data (service 37: endpoint, authUser, actor)
 * as the xAPI launch parameters endpoint, auth, actor and activity_id (extra "bookId").
 */
public class ScormLaunchDataActivity extends ProductLaunchActivity {

    @Override
    protected String launchUrl() {
        String url = Uri.fromFile(new File(getIntent().getStringExtra("path"))).toString();
        try {
            JSONObject lrs = new JSONObject(PersistenceManager.getScormLaunchData());
            url += "?endpoint=" + Uri.encode(lrs.optString("endpoint"))
                    + "&auth=" + Uri.encode(lrs.optString("authUser"))
                    + "&actor=" + Uri.encode(lrs.optString("actor"))
                    + "&activity_id=" + Uri.encode(getIntent().getStringExtra("bookId"));
        } catch (JSONException e) {
            AppLogs.e("SCORM", "Launch data not readable: " + e.getMessage());
        }
        return url;
    }
}
