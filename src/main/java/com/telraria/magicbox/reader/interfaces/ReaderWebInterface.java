/*
 * Bridges a call from the reader page's JavaScript to the native side. The page passes an
 * assessment id and a question id, and the handler then runs on the UI thread of the hosting
 * ReaderLaunchActivity. It either shows an alert that no assessment player is installed, or builds
 * a file URL to the local player with login, tenant, language and product as query parameters,
 * loads it into the activity's assessment web view and makes that view visible. The page view's
 * context must be a ReaderLaunchActivity, or the cast throws.
 */
package com.telraria.magicbox.reader.interfaces;

import android.view.View;
import android.webkit.JavascriptInterface;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.MagicBoxWebView;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.homework.activities.AssignmentFragment;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.constants.ReaderConstants;

/**
 * JS_INTERFACE of the reader's page: getAssessmentValue opens an assessment of the book in the
 * local assessment player over the page.
 */
public class ReaderWebInterface {

    private final MagicBoxWebView pageView;

    public ReaderWebInterface(MagicBoxWebView pageView) {
        this.pageView = pageView;
    }

    @JavascriptInterface
    public void getAssessmentValue(final String assessmentId, final String questionId) {
        // The cast runs on the JavaScript bridge thread, before anything is posted.
        final ReaderLaunchActivity reader = (ReaderLaunchActivity) pageView.getContext();
        // JavascriptInterface methods are called off the UI thread, while views may be touched
        // only on it, so the work is posted.
        reader.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String version = PersistenceManager.getAssessmentPlayerVersion();
                // An empty stored version is taken to mean no installed player: an OK-only alert
                // is shown and nothing loads.
                if (version.equals("")) {
                    UIUtil.showAlertDialog(reader, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.alert_assessment_player_not_available), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), true);
                    return;
                }
                WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
                String player = ReaderConstants.basePackagePath + "/assessment_player/ARS/index.html";
                // The version goes into the _ parameter, so the URL changes whenever the stored
                // player version changes.
                String url = "file://" + player + "?lsType=android"
                        + "&domain=" + webConstant.URL_ASSESSMENT + PersistenceManager.getLoginDetails("tenantName")
                        + "&lang=" + AppConstants.deviceLanguageCode
                        + "&assignmentID=" + assessmentId
                        + "&questionID=" + questionId
                        + "&productID=" + reader.productID
                        + "&username=" + PersistenceManager.getLoginDetails("userName")
                        + "&ws=false&integrated=true&showHeader=true"
                        + "&_=" + version
                        + "&token=" + PersistenceManager.getLoginDetails("token")
                        + "&isNativeAudioRecording=true";
                // A new bridge with no fragment is attached before loading, so the player's script
                // can reach it from its first page.
                reader.assessmentWebView.setWebInterface(new AssessmentWebInterface(reader, (AssignmentFragment) null));
                reader.assessmentWebView.loadUrl(url);
                reader.assessmentWebView.setVisibility(View.VISIBLE);
                // openedResource gets the player path with only the assignment id, not the full
                // URL that carries the token.
                reader.openedResource(assessmentId, player + "?assignmentID=" + assessmentId);
            }
        });
    }
}
