/*
 * Sends a GET to URL_TENANT_MODULE_CONFIGURATION without withLogin or onApiHost and parses the
 * answer as a TenantModuleConfigurationResponse. getData ignores any params and the class holds no
 * state.
 */
package com.telraria.magicbox.authentication.services;

import com.telraria.magicbox.authentication.model.TenantModuleConfigurationResponse;
import com.telraria.magicbox.common.network.GsonWebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * Loads which modules the tenant shows.
 */
public class TenantModuleConfigurationService extends GsonWebService {

    public TenantModuleConfigurationService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    @Override
    public void getData(Object... params) {
        get(urls().URL_TENANT_MODULE_CONFIGURATION, TenantModuleConfigurationResponse.class);
    }
}
