package com.telraria.magicbox.common.persistance;

import android.content.Context;
import android.content.SharedPreferences;

import com.telraria.magicbox.application.MagicBoxApp;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * The app's stored settings, in SharedPreferences: the tenant's details and configuration and the
 * details the user signed in with.
 */
public class PersistenceManager {

    private static final String PREFS_TENANT_DETAILS = "tenant_details";
    private static final String PREFS_APP_TENANT_CONFIG = "app_tenant_config";
    private static final String PREFS_USER_LOGIN_DETAILS = "user_login_details";
    private static final String PREFS_LOGIN_DETAILS = "login_details";

    private static SharedPreferences preferences(String name) {
        return MagicBoxApp.appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * @return whether the tenant serves over https, stored under key with the tenant's details.
     */
    public static boolean getHttpsEnabled(String key) {
        return preferences(PREFS_TENANT_DETAILS).getBoolean(key, false);
    }

    public static String getTenantDetails(String key) {
        return preferences(PREFS_TENANT_DETAILS).getString(key, null);
    }

    /**
     * @return the tenant configuration the app was given (appId, tenantPrimaryDomain, ...).
     */
    public static Map<String, ?> getAppTenantConfigVal(Context context) {
        return context.getSharedPreferences(PREFS_APP_TENANT_CONFIG, Context.MODE_PRIVATE).getAll();
    }

    /**
     * @return what the user signed in with (userName, password, tenantName), or null.
     */
    public static String getUserLoginDetails(String key) {
        return preferences(PREFS_USER_LOGIN_DETAILS).getString(key, null);
    }

    /**
     * @return what the server's sign-in answer gave (token, userName, tenantName, ...), or null.
     */
    public static String getLoginDetails(String key) {
        return preferences(PREFS_LOGIN_DETAILS).getString(key, null);
    }

    /**
     * @return the ids of the books assigned to the signed-in user, stored as a JSON array.
     */
    public static ArrayList<String> getAssignedBookIds() {
        String json = getLoginDetails(PersistenceConstants.ASSIGNED_BOOK_IDS);
        ArrayList<String> ids = new ArrayList<>();
        if (json != null && !json.isEmpty()) {
            ids.addAll(Arrays.asList(new Gson().fromJson(json, String[].class)));
        }
        return ids;
    }
}
