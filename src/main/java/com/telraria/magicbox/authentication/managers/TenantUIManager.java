/*
 * Loads a per-tenant UI configuration from the bundled asset TenantUISettings.json into one shared
 * instance and exposes it as boolean flags and URL strings. Callers get the instance through
 * getInstance, call parseTenantUISettingJSON with an Activity so its assets can be read, and then
 * query the getters. Before any parse every flag is false and every URL getter returns its
 * fallback. Parsing reads the whole asset into a string, walks each top-level key, takes that
 * entry's Visibility boolean and, for some keys, its Link string, and stores them in the matching
 * fields.
 */
package com.telraria.magicbox.authentication.managers;

import android.app.Activity;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class TenantUIManager {

    /**
     * The single shared instance, created on the first getInstance call; its fields keep their
     * values across repeated parse calls.
     */
    private static TenantUIManager tenantUIManager;

    /**
     * All flags start false, and a key absent from the JSON leaves its flag untouched: false on a
     * first parse, or the earlier value if parsing runs again.
     */
    private boolean isClassLinkLogInVisible, isSamlLogInVisible, isPearsonLtiVisible, isLoginFormHide, isNavHeaderLine, isHidePoweredByMagicBox, isHideCopyRightTextInsideAboutPopup, isCleverLogInVisible, isGoogleClassRoomLogInVisible, isGoogleClassSDKLogIn, isCampionSsoVisible, isVoiceSearchEnable, isLocalHelpVisible, isLocalCopyrightVisible, isAboutUsVisible, isPrivacyPolicyVisible, isToolbarApplyTheme, isUserConsentOnLoginVisible, isLoginPrivacyPolicyVisible, isLoginTermsAndConditionsVisible, isSupportScriptEnable, isResetPasswordInWebView;

    /**
     * URLs stay null until an entry with a matching key carries a Link; the getters below replace
     * null or empty values with fallbacks.
     */
    private String classLinkURL, samlURL, ltiURL, cleverURL, googleClassRoomURL, aboutUsURL, privacyPolicyURL, userAcceptanceURL, localHelpURL, copyRightURL, resetPasswordURL;

    /**
     * Top-level key names expected in the JSON. Because each is final and initialised with a
     * string literal, it is a constant variable, which is what allows these names to serve as case
     * labels in the switch inside parseTenantUISettingJSON.
     */
    private final String isClassLinkLogInVisibleString = "isClassLinkLogInVisible", isSamlLogInVisibleString = "isSamlLogInVisible", isPearsonLtiVisibleString = "isPearsonLtiVisible", isLoginFormHideString = "isLoginFormHide", isNavHeaderLineString = "isNavHeaderLine", isHidePoweredByMagicBoxString = "isHidePoweredByMagicBox", isHideCopyRightTextInsideAboutPopupString = "isHideCopyRightTextInsideAboutPopup", isCleverLogInVisibleString = "isCleverLogInVisible", isGoogleClassRoomLogInVisibleString = "isGoogleClassRoomLogInVisible", isGoogleClassSDKLogInString = "isGoogleClassSDKLogIn", isCampionSsoVisibleString = "isCampionSsoVisible",
    isVoiceSearchEnableString = "isVoiceSearchEnable", isLocalHelpVisibleString = "isLocalHelpVisible", isLocalCopyrightVisibleString = "isLocalCopyrightVisible",
    isAboutUsVisibleString = "isAboutUsVisible", isPrivacyPolicyVisibleString = "isPrivacyPolicyVisible", isToolbarApplyThemeString = "isToolbarApplyTheme", isUserConsentOnLoginVisibleString = "isUserConsentOnLoginVisible", isLoginPrivacyPolicyVisibleString = "isLoginPrivacyPolicyVisible", isLoginTermsAndConditionsVisibleString = "isLoginTermsAndConditionsVisible",
    isSupportScriptEnableString = "isSupportScriptEnable", isResetPasswordInWebViewString = "isResetPasswordInWebView";

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private TenantUIManager() {

    }

    /**
     * Creates the instance lazily on first call and returns the same object on every later call.
     */
    public static TenantUIManager getInstance() {
        if (tenantUIManager == null) {
            tenantUIManager = new TenantUIManager();
        }
        return tenantUIManager;
    }

    /**
     * Like the other boolean getters, returns the value set by the most recent parse, or false if
     * no parsed entry has set it.
     */
    public boolean isGoogleClassRoomLogInVisible() {
        return isGoogleClassRoomLogInVisible;
    }

    public boolean isGoogleClassSDKLogIn() {
        return isGoogleClassSDKLogIn;
    }

    public boolean isCampionSsoVisible() {
        return isCampionSsoVisible;
    }

    public boolean isVoiceSearchEnable() {
        return isVoiceSearchEnable;
    }

    public boolean isLocalHelpVisible() {
        return isLocalHelpVisible;
    }

    public boolean isLocalCopyrightVisible() {
        return isLocalCopyrightVisible;
    }

    public boolean isClassLinkLogInVisible() {
        return isClassLinkLogInVisible;
    }

    public boolean isSamlLogInVisible() {
        return isSamlLogInVisible;
    }

    public boolean isPearsonLtiVisible() {
        return isPearsonLtiVisible;
    }

    public boolean isLoginFormHide() {
        return isLoginFormHide;
    }

    public boolean isNavHeaderLine() {
        return isNavHeaderLine;
    }

    public boolean isHidePoweredByMagicBox() {
        return isHidePoweredByMagicBox;
    }

    public boolean isHideCopyRightTextInsideAboutPopup() {
        return isHideCopyRightTextInsideAboutPopup;
    }

    public boolean isCleverLogInVisible() {
        return isCleverLogInVisible;
    }

    public boolean isAboutUsVisible() {
        return isAboutUsVisible;
    }

    public boolean isPrivacyPolicyVisible() {
        return isPrivacyPolicyVisible;
    }

    public boolean isToolbarApplyTheme() {
        return isToolbarApplyTheme;
    }

    public boolean isUserConsentOnLoginVisible() {
        return isUserConsentOnLoginVisible;
    }

    public boolean isLoginPrivacyPolicyVisible() {
        return isLoginPrivacyPolicyVisible;
    }

    public boolean isLoginTermsAndConditionsVisible() {
        return isLoginTermsAndConditionsVisible;
    }

    public boolean isSupportScriptEnable() {
        return isSupportScriptEnable;
    }

    public boolean isResetPasswordInWebView() {
        return isResetPasswordInWebView;
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so callers never receive null; with no
     * Link configured, the result is "".
     */
    public String getAboutUsURL() {
        if (TextUtils.isEmpty(aboutUsURL)) {
            return "";
        }
        return aboutUsURL;
    }

    /**
     * Without a configured Link, falls back to a privacy page bundled under the app's
     * android_asset folder, which can be loaded as a file URL.
     */
    public String getPrivacyPolicyURL() {
        if (TextUtils.isEmpty(privacyPolicyURL)) {
            return "file:///android_asset/PrivacyHtml/privacy-policy.html";
        }
        return privacyPolicyURL;
    }

    /**
     * Filled from the Link of the isLoginTermsAndConditionsVisible entry, not from an entry with
     * its own key; it falls back to a bundled acceptance page.
     */
    public String getUserAcceptanceURL() {
        if (TextUtils.isEmpty(userAcceptanceURL)) {
            return "file:///android_asset/PrivacyHtml/user-acceptance.html";
        }
        return userAcceptanceURL;
    }

    public String getLocalHelpURL() {
        if (TextUtils.isEmpty(localHelpURL)) {
            return "file:///android_asset/html/help.html";
        }
        return localHelpURL;
    }

    /**
     * Falls back to the same bundled help page as getLocalHelpURL when the
     * isResetPasswordInWebView entry has no Link.
     */
    public String getResetPasswordURL() {
        if (TextUtils.isEmpty(resetPasswordURL)) {
            return "file:///android_asset/html/help.html";
        }
        return resetPasswordURL;
    }


    /**
     * Returns "" rather than a bundled page when unset, so callers must handle an empty string.
     */
    public String getCopyRightURL() {
        if (TextUtils.isEmpty(copyRightURL)) {
            return "";
        }
        return copyRightURL;
    }

    
    /**
     * This login-URL getter and those that follow return "" when the matching entry had no Link or
     * the file was not parsed.
     */
    public String getGoogleClassRoomURL() {
        if (TextUtils.isEmpty(googleClassRoomURL)) {
            return "";
        }
        return googleClassRoomURL;
    }

    public String getCleverURL() {
        if (TextUtils.isEmpty(cleverURL)) {
            return "";
        }
        return cleverURL;
    }

    public String getClassLinkURL() {
        if (TextUtils.isEmpty(classLinkURL)) {
            return "";
        }
        return classLinkURL;
    }

    
    public String getSamlURL() {

        if (TextUtils.isEmpty(samlURL)) {
            return "";
        }
        return samlURL;
    }

    public String getLtiURL() {

        if (TextUtils.isEmpty(ltiURL)) {
            return "";
        }
        return ltiURL;
    }

    /**
     * Reads the whole asset as one UTF-8 string. The buffer is sized from available() and filled
     * by a single read call. json is assigned only after every step succeeds, so any exception in
     * either catch path leads to a null return.
     */
    private String loadJSONFromAsset(Activity activity) {
        String json = null;
        try {
            InputStream is = activity.getAssets().open("TenantUISettings.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;

    }

    public void parseTenantUISettingJSON(Activity activity) {
        try {

            // The asset must hold a single JSON object at the top level; otherwise a JSONException
            // goes to the catch below, and the fields stay as they were.
            JSONObject jsonObject = new JSONObject(loadJSONFromAsset(activity));
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String currentKey = keys.next();
                // Each top-level value must itself be an object. A non-object value throws
                // JSONException, which ends the loop: keys already handled keep their new values,
                // and keys not yet visited are skipped.
                JSONObject currentValueSetting = jsonObject.getJSONObject(currentKey);
                boolean currentValueBoolean;
                // A missing Visibility counts as false. getBoolean also accepts the strings "true"
                // and "false"; any other value throws JSONException and ends the parse.
                if (currentValueSetting.has("Visibility")) {
                    currentValueBoolean = currentValueSetting.getBoolean("Visibility");
                } else {
                    currentValueBoolean = false;
                }

                // No default branch, so unknown keys are ignored. Example:
                // {"isAboutUsVisible":{"Visibility":true,"Link":"u"}} sets isAboutUsVisible to
                // true and aboutUsURL to "u", while {"isVoiceSearchEnable":{}} sets
                // isVoiceSearchEnable to false.
                switch (currentKey) {

                    case isClassLinkLogInVisibleString:
                        isClassLinkLogInVisible = currentValueBoolean;
                        // Link is read only when present, so an entry without one keeps any
                        // earlier URL, and the getter fallback still applies.
                        if (currentValueSetting.has("Link")) {
                            classLinkURL = currentValueSetting.getString("Link");
                        }

                        break;
                    case isSamlLogInVisibleString:
                        isSamlLogInVisible = currentValueBoolean;
                        if (currentValueSetting.has("Link")) {
                            samlURL = currentValueSetting.getString("Link");
                        }
                        break;
                    case isPearsonLtiVisibleString:
                        isPearsonLtiVisible = currentValueBoolean;
                        if (currentValueSetting.has("Link")) {
                            ltiURL = currentValueSetting.getString("Link");
                        }
                        break;
                    // This flag and the next several have no Link field; the entry's Visibility
                    // value alone decides them.
                    case isLoginFormHideString:
                        isLoginFormHide = currentValueBoolean;
                        break;
                    case isNavHeaderLineString:
                        isNavHeaderLine = currentValueBoolean;
                        break;
                    case isHidePoweredByMagicBoxString:
                        isHidePoweredByMagicBox = currentValueBoolean;
                        break;
                    case isHideCopyRightTextInsideAboutPopupString:
                        isHideCopyRightTextInsideAboutPopup = currentValueBoolean;
                        break;
                    case isCleverLogInVisibleString:
                        isCleverLogInVisible = currentValueBoolean;
                        if (currentValueSetting.has("Link")) {
                            cleverURL = currentValueSetting.getString("Link");
                        }
                        break;
                    case isGoogleClassRoomLogInVisibleString:
                        isGoogleClassRoomLogInVisible = currentValueBoolean;
                        if (currentValueSetting.has("Link")) {
                            googleClassRoomURL = currentValueSetting.getString("Link");
                        }
                        break;
                    case isGoogleClassSDKLogInString:
                        isGoogleClassSDKLogIn = currentValueBoolean;
                        break;
                    case isCampionSsoVisibleString:
                        isCampionSsoVisible = currentValueBoolean;
                        break;
                    case isVoiceSearchEnableString:
                        isVoiceSearchEnable = currentValueBoolean;
                        break;
                    case isLocalHelpVisibleString:
                        isLocalHelpVisible = currentValueBoolean;
                        if (currentValueSetting.has("Link")) {
                            localHelpURL = currentValueSetting.getString("Link");
                        }
                        break;
                    case isLocalCopyrightVisibleString:
                        isLocalCopyrightVisible = currentValueBoolean;
                        if (currentValueSetting.has("Link")) {
                            copyRightURL = currentValueSetting.getString("Link");
                        }
                        break;
                    case isAboutUsVisibleString:
                        isAboutUsVisible = currentValueBoolean;
                        if (currentValueSetting.has("Link")) {
                            aboutUsURL = currentValueSetting.getString("Link");
                        }
                        break;
                    case isPrivacyPolicyVisibleString:
                        isPrivacyPolicyVisible = currentValueBoolean;
                        if (currentValueSetting.has("Link")) {
                            privacyPolicyURL = currentValueSetting.getString("Link");
                        }
                        break;
                    case isToolbarApplyThemeString:
                        isToolbarApplyTheme = currentValueBoolean;
                        break;
                    case isUserConsentOnLoginVisibleString:
                        isUserConsentOnLoginVisible = currentValueBoolean;
                        break;
                    case isLoginPrivacyPolicyVisibleString:
                        isLoginPrivacyPolicyVisible = currentValueBoolean;
                        break;
                    // This entry also supplies userAcceptanceURL, which getUserAcceptanceURL
                    // returns.
                    case isLoginTermsAndConditionsVisibleString:
                        isLoginTermsAndConditionsVisible = currentValueBoolean;
                        if (currentValueSetting.has("Link")) {
                            userAcceptanceURL = currentValueSetting.getString("Link");
                        }
                        break;
                    case isSupportScriptEnableString:
                        isSupportScriptEnable = currentValueBoolean;
                        break;
                    // Its Link becomes resetPasswordURL, which getResetPasswordURL falls back
                    // from.
                    case isResetPasswordInWebViewString:
                        isResetPasswordInWebView = currentValueBoolean;
                        if (currentValueSetting.has("Link")) {
                            resetPasswordURL = currentValueSetting.getString("Link");
                        }
                        break;
                }

            }
        } catch (JSONException e) {
            // JSON errors are only logged. Whatever was assigned before the failure stays in
            // place, and callers get no signal that parsing stopped early.
            e.printStackTrace();
        }
    }

}
