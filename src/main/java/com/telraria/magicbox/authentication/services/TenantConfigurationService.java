/*
 * Sends a GET to URL_TENANT_CONFIGURATION as urls() gives it, with neither withLogin nor
 * onApiHost, and parses a TenantConfigurationResponse. getData ignores its params.
 */
package com.telraria.magicbox.authentication.services;

import com.telraria.magicbox.authentication.model.TenantConfigurationResponse;
import com.telraria.magicbox.common.network.GsonWebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * Loads the tenant configuration of the app id.
 */
public class TenantConfigurationService extends GsonWebService {

    public TenantConfigurationService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    @Override
    public void getData(Object... params) {
        get(urls().URL_TENANT_CONFIGURATION, TenantConfigurationResponse.class);
    }
}
