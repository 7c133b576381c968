package com.telraria.magicbox.authentication.managers;

import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.persistance.PersistenceManager;

/**
 * The tenant this build of the app belongs to.
 */
public class TenantManager {

    private static TenantManager tenantManager;

    private TenantManager() {
    }

    public static TenantManager getInstance() {
        if (tenantManager == null) {
            tenantManager = new TenantManager();
        }
        return tenantManager;
    }

    /**
     * The app id the tenant configuration is asked for when the stored configuration has none:
     * the installed app's id (the generated BuildConfig keeps another build's).
     */
    public String getAppID() {
        return MagicBoxApp.appContext.getPackageName();
    }

    /**
     * The tenant's own server, or null when the sign-in stored none.
     */
    public String getServerPath() {
        return PersistenceManager.getTenantDetails("serverPath");
    }

    /**
     * Whether the tenant records TinCan statements, as its stored configuration says.
     */
    public boolean isTinCanEnable() {
        return Boolean.parseBoolean(String.valueOf(PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("tinCanEnable")));
    }
}
