/*
 * Posts params[0] to URL_GET_USER_FILTER after onApiHost but without withLogin, and parses a
 * MasterResponse. SaveDRMPersistenceFilterService writes the non-DRM filter through both onApiHost
 * and withLogin.
 */
package com.telraria.magicbox.authentication.services;

import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.network.GsonWebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * Loads the library filter the user saved.
 */
public class GetUserProductFilterService extends GsonWebService {

    public GetUserProductFilterService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    @Override
    public void getData(Object... params) {
        post(onApiHost(urls().URL_GET_USER_FILTER), param(params, 0), MasterResponse.class);
    }
}
