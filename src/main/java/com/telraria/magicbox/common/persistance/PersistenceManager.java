package com.telraria.magicbox.common.persistance;

import android.content.Context;
import android.content.SharedPreferences;

import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.util.AppLogs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.telraria.magicbox.R;
import com.telraria.magicbox.library.model.UpdateConcurrencyOnProductArchiveRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app's stored settings, in SharedPreferences: the tenant's details and configuration and the
 * details the user signed in with.
 */
public class PersistenceManager {

    private static final String PREFS_TENANT_DETAILS = "tenant_details";
    private static final String PREFS_APP_TENANT_CONFIG = "app_tenant_config";
    private static final String PREFS_USER_LOGIN_DETAILS = "user_login_details";
    private static final String PREFS_LOGIN_DETAILS = "login_details";
    private static final String PREFS_TENANT_MODULE_CONFIG = "tenant_module_config";
    private static final String PREFS_APP_DATA = "app_data";
    private static final String PREFS_USER_PRODUCT_FILTER = "user_product_filter";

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
     * @return every field the server's sign-in answer gave, by name.
     */
    public static Map<String, ?> getLoginDetails() {
        return preferences(PREFS_LOGIN_DETAILS).getAll();
    }

    /**
     * @return the key of the single sign-on the user signed in through, or "" (this very
     * constant) when the user signed in with a password.
     */
    public static String getSsoKey(Context context) {
        return context.getSharedPreferences(PREFS_LOGIN_DETAILS, Context.MODE_PRIVATE).getString(PersistenceConstants.KEY_FOR_SSO, "");
    }

    public static String getSamlKey(Context context) {
        return context.getSharedPreferences(PREFS_LOGIN_DETAILS, Context.MODE_PRIVATE).getString(PersistenceConstants.KEY_FOR_SAML, "");
    }

    public static String getClassLinkKey(Context context) {
        return context.getSharedPreferences(PREFS_LOGIN_DETAILS, Context.MODE_PRIVATE).getString(PersistenceConstants.KEY_FOR_CLASS_LINK, "");
    }

    public static String getCleverKey(Context context) {
        return context.getSharedPreferences(PREFS_LOGIN_DETAILS, Context.MODE_PRIVATE).getString(PersistenceConstants.KEY_FOR_CLEVER, "");
    }

    /**
     * @return the external links answer (service 38) as JSON, or "" when none is stored.
     */
    public static String getExternalLinks() {
        return preferences(PREFS_LOGIN_DETAILS).getString("externalLinks", "");
    }

    public static void setExternalLinks(String json) {
        preferences(PREFS_LOGIN_DETAILS).edit().putString("externalLinks", json).commit();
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

    /**
     * Appends the ids to the stored ids of the books assigned to the signed-in user.
     */
    public static void addAssignedBookIds(ArrayList<String> ids) {
        ArrayList<String> stored = getAssignedBookIds();
        stored.addAll(ids);
        preferences(PREFS_LOGIN_DETAILS).edit().putString(PersistenceConstants.ASSIGNED_BOOK_IDS, new Gson().toJson(stored)).commit();
    }

    /**
     * Stores the school configuration's collaboration (nuclei) visibility with the tenant's module
     * configuration.
     */
    public static void updateTenantModuleConfigurationDetails(boolean nucleiVisibility) {
        preferences(PREFS_TENANT_MODULE_CONFIG).edit().putBoolean(PersistenceConstants.KEY_VISIBILITY_NUCLEI, nucleiVisibility).commit();
    }

    /**
     * @return the version of the installed assessment player, or "" when none is installed.
     */
    public static String getAssessmentPlayerVersion() {
        return preferences(PREFS_APP_DATA).getString("assessmentPlayerVersion", "");
    }

    public static void setAssessmentPlayerVersion(String version) {
        preferences(PREFS_APP_DATA).edit().putString("assessmentPlayerVersion", version).commit();
    }

    /**
     * @return whether the user's catalogue holds an assessment product.
     */
    public static boolean isAssessmentTypeProductAvailable() {
        return preferences(PREFS_LOGIN_DETAILS).getBoolean(PersistenceConstants.IS_ASSESSMENT_TYPE_PRODUCT_AVAILABLE, false);
    }

    public static void setAssessmentTypeProductAvailable(boolean available) {
        preferences(PREFS_LOGIN_DETAILS).edit().putBoolean(PersistenceConstants.IS_ASSESSMENT_TYPE_PRODUCT_AVAILABLE, available).commit();
    }

    /**
     * @return the SCORM launch data answer (service 37) as JSON, or "" when none is stored.
     */
    public static String getScormLaunchData() {
        return preferences(PREFS_LOGIN_DETAILS).getString("scormLaunchData", "");
    }

    public static void setScormLaunchData(String json) {
        preferences(PREFS_LOGIN_DETAILS).edit().putString("scormLaunchData", json).commit();
    }

    /**
     * @return the archive reports (service 52) not sent yet because the device was offline.
     */
    public static List<UpdateConcurrencyOnProductArchiveRequest> getConcurrencyProductDetailsToArchive() {
        String json = preferences(PREFS_LOGIN_DETAILS).getString(PersistenceConstants.KEY_CONCURRENCY_ARCHIVE_BOOK_DATA, null);
        List<UpdateConcurrencyOnProductArchiveRequest> list = json == null ? null
                : new Gson().<List<UpdateConcurrencyOnProductArchiveRequest>>fromJson(json, new TypeToken<List<UpdateConcurrencyOnProductArchiveRequest>>() {}.getType());
        return list == null ? new ArrayList<UpdateConcurrencyOnProductArchiveRequest>() : list;
    }

    public static void persistConcurrencyProductDetailsToArchive(List<UpdateConcurrencyOnProductArchiveRequest> list) {
        preferences(PREFS_LOGIN_DETAILS).edit().putString(PersistenceConstants.KEY_CONCURRENCY_ARCHIVE_BOOK_DATA, new Gson().toJson(list)).commit();
    }

    /**
     * @return the number of filter values applied to the library.
     */
    public static int getAppliedFilters() {
        return preferences(PREFS_USER_PRODUCT_FILTER).getInt(PersistenceConstants.KEY_FILTER_APPLIED_COUNT, 0);
    }

    public static void setAppliedFilters(int count) {
        preferences(PREFS_USER_PRODUCT_FILTER).edit().putInt(PersistenceConstants.KEY_FILTER_APPLIED_COUNT, count).commit();
    }

    /**
     * Forgets the user's stored library filters.
     */
    public static void clearUserProductFilterData() {
        preferences(PREFS_USER_PRODUCT_FILTER).edit().clear().commit();
    }

    /**
     * Stores what the reader is opened with: the signed-in user's name, tenant and token and the
     * device's view (phone or tablet), as JSON.
     */
    public static void setReaderConfigurationDetails() {
        JSONObject config = new JSONObject();
        try {
            config.put(PersistenceConstants.KEY_USERNAME, getLoginDetails(PersistenceConstants.KEY_USERNAME));
            config.put(PersistenceConstants.KEY_TENANT_NAME, getLoginDetails(PersistenceConstants.KEY_TENANT_NAME));
            config.put(PersistenceConstants.KEY_TOKEN, getLoginDetails(PersistenceConstants.KEY_TOKEN));
            config.put(PersistenceConstants.KEY_VIEW_TYPE, MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)
                    ? PersistenceConstants.KEY_DEVICE_TYPE_PHONE : PersistenceConstants.KEY_DEVICE_TYPE);
        } catch (JSONException e) {
            AppLogs.e("PersistenceManager", e.toString());
        }
        preferences(PREFS_APP_DATA).edit().putString(PersistenceConstants.KEY_CONFIG_READER_JSON, config.toString()).commit();
    }

    /**
     * @return what setReaderConfigurationDetails stored last, or null.
     */
    public static String getReaderConfigurationDetails() {
        return preferences(PREFS_APP_DATA).getString(PersistenceConstants.KEY_CONFIG_READER_JSON, null);
    }

    /**
     * Stores the tenant configuration answer (empty fields remove theirs) as the tenant's details (booleans as booleans, the
     * rest as text) and as the app's tenant configuration (every value as text).
     */
    public static void setTenantDetails(Object tenantConfiguration) {
        SharedPreferences.Editor details = preferences(PREFS_TENANT_DETAILS).edit();
        SharedPreferences.Editor config = preferences(PREFS_APP_TENANT_CONFIG).edit();
        for (Map.Entry<String, JsonElement> entry : fields(tenantConfiguration)) {
            JsonElement value = entry.getValue();
            if (value.isJsonNull()) {
                details.remove(entry.getKey());
                config.remove(entry.getKey());
                continue;
            }
            String text = value.isJsonPrimitive() ? value.getAsString() : value.toString();
            if (value.isJsonPrimitive() && ((JsonPrimitive) value).isBoolean()) {
                details.putBoolean(entry.getKey(), value.getAsBoolean());
            } else {
                details.putString(entry.getKey(), text);
            }
            config.putString(entry.getKey(), text);
        }
        details.commit();
        config.commit();
    }

    /**
     * Replaces the stored module visibilities with those of the module configuration answer.
     */
    public static void setTenantModuleConfigurationDetails(Map<String, Boolean> modules) {
        SharedPreferences.Editor editor = preferences(PREFS_TENANT_MODULE_CONFIG).edit().clear();
        for (Map.Entry<String, Boolean> module : modules.entrySet()) {
            editor.putBoolean(module.getKey(), Boolean.TRUE.equals(module.getValue()));
        }
        editor.commit();
    }

    /**
     * @return whether the tenant shows the module stored under key (false when none is stored).
     */
    public static boolean getTenantModuleConfigurationDetails(String key) {
        return preferences(PREFS_TENANT_MODULE_CONFIG).getBoolean(key, false);
    }

    /**
     * Stores the fields of a sign-in answer (or of a map) with the login details, each as text
     * (lists and objects as JSON); an empty field removes its stored value.
     */
    public static void setLoginDetails(Object answer) {
        putText(PREFS_LOGIN_DETAILS, answer);
    }

    /**
     * Stores what the user signed in with (userName, password, tenantName, token, ...).
     */
    public static void setUserLoginDetails(Map<String, String> details) {
        putText(PREFS_USER_LOGIN_DETAILS, details);
    }

    /**
     * The answer's fields, an empty one as JSON null (which removes the stored value).
     */
    private static Set<Map.Entry<String, JsonElement>> fields(Object answer) {
        return new GsonBuilder().serializeNulls().create().toJsonTree(answer).getAsJsonObject().entrySet();
    }

    private static void putText(String name, Object values) {
        SharedPreferences.Editor editor = preferences(name).edit();
        for (Map.Entry<String, JsonElement> entry : fields(values)) {
            JsonElement value = entry.getValue();
            if (value.isJsonNull()) {
                editor.remove(entry.getKey());
                continue;
            }
            editor.putString(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        editor.commit();
    }
}
