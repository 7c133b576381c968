/*
 * Every getter reads storage afresh through one of two helpers, so values change as soon as the
 * sign-in or a later configuration stores new ones. tenantConfig looks a key up in the stored
 * tenant configuration map and turns it into text. module reads one visibility flag of the module
 * configuration. The single instance holds no state of its own.
 */
package com.telraria.magicbox.authentication.managers;

import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.persistance.PersistenceConstants;
import com.telraria.magicbox.common.persistance.PersistenceManager;

/**
 * The tenant's settings as the sign-in stored them: the tenant configuration (2) for the tenant's
 * switches, the module configuration (3) for which parts of the app show. Nothing stored reads as
 * false.
 */
public class TenantSettingsManager {

    private static TenantSettingsManager tenantSettingsManager;

    private TenantSettingsManager() {
    }

    public static TenantSettingsManager getInstance() {
        if (tenantSettingsManager == null) {
            tenantSettingsManager = new TenantSettingsManager();
        }
        return tenantSettingsManager;
    }

    private static String tenantConfig(String key) {
        Object value = PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get(key);
        // A missing key stays null rather than becoming the text "null", so getAppID can tell it
        // apart from a stored id. toString lets a value stored as a Boolean or as a String parse
        // the same way.
        return value == null ? null : value.toString();
    }

    private static boolean module(String key) {
        return PersistenceManager.getTenantModuleConfigurationDetails(key);
    }

    public boolean isDRMEnable() {
        // Boolean.parseBoolean gives true only for "true" in any letter case: a stored Boolean
        // true gives "true" and reads true, while null or "yes" read false.
        return Boolean.parseBoolean(tenantConfig("isDRMEnable"));
    }

    public boolean isTinCanEnable() {
        return Boolean.parseBoolean(tenantConfig("tinCanEnable"));
    }

    public boolean isMReadOfflineEnable() {
        return Boolean.parseBoolean(tenantConfig("mReadOfflineEnable"));
    }

    /**
     * The app id of the tenant configuration, or the build's when none is stored.
     */
    public String getAppID() {
        String appId = tenantConfig(PersistenceConstants.KEY_APP_ID);
        // With no app id stored, for example before the first tenant configuration is saved, the
        // installed app's package name is used.
        return appId != null ? appId : TenantManager.getInstance().getAppID();
    }

    public String tenantName() {
        // This may be null when no tenant name is stored.
        return tenantConfig(PersistenceConstants.KEY_TENANT_NAME);
    }

    public boolean isMyResourcesVisible() {
        return module("MyResourcesVisibility");
    }

    public boolean isAssessmentVisible() {
        return module(PersistenceConstants.KEY_VISIBILITY_ASSESSMENT);
    }

    /**
     * The collaboration modules are the nuclei player's; the school configuration (33) updates
     * this visibility after sign-in.
     */
    public boolean isCollaborationVisible() {
        // The collaboration switch is read from the nuclei visibility key, not from a key of its
        // own.
        return module(PersistenceConstants.KEY_VISIBILITY_NUCLEI);
    }

    public boolean isCustomFilterVisible() {
        return module("CustomFilterVisibility");
    }

    public boolean isFiltersVisible() {
        return module(PersistenceConstants.KEY_VISIBILITY_FILTERS);
    }

    public boolean isFavoriteVisible() {
        return module("FavoriteVisibility");
    }

    public boolean isAuthorSortVisible() {
        return module("AuthorSortVisibility");
    }

    public boolean isProductOrderSortVisible() {
        return module(PersistenceConstants.KEY_VISIBILITY_PRODUCT_ORDER_SORT);
    }

    public boolean isTitleSortVisible() {
        return module(PersistenceConstants.KEY_VISIBILITY_TENANT_TITLE_SORT);
    }

    public boolean isRecentSortVisible() {
        return module(PersistenceConstants.KEY_VISIBILITY_RECENT_SORT);
    }

    public boolean isAssignedBooksVisible() {
        return module("AssignedBooksVisibility");
    }
}
