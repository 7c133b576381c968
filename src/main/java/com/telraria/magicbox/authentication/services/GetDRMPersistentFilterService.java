/*
 * Posts params[0] as the body to URL_DRM_GET_PERSISTENT_FILTER and reads a MasterResponse. The URL
 * is taken from urls() as it stands, whereas GetUserProductFilterService, the other filter load,
 * wraps its URL in onApiHost.
 */
package com.telraria.magicbox.authentication.services;

import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.network.GsonWebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * Loads the library filter the user saved, for DRM tenants.
 */
public class GetDRMPersistentFilterService extends GsonWebService {

    public GetDRMPersistentFilterService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    @Override
    public void getData(Object... params) {
        post(urls().URL_DRM_GET_PERSISTENT_FILTER, param(params, 0), MasterResponse.class);
    }
}
