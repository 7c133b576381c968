/*
 * Picks one of two save URLs from params[1] and posts the filter in params[0] to it, parsing a
 * MasterResponse.
 */
package com.telraria.magicbox.authentication.services;

import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.network.GsonWebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * Saves the library filter in params[0]; params[1] Boolean.FALSE saves it for a tenant without DRM.
 */
public class SaveDRMPersistenceFilterService extends GsonWebService {

    public SaveDRMPersistenceFilterService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    @Override
    public void getData(Object... params) {
        // Only Boolean.FALSE picks the non-DRM URL. True, null or the String "false" all pick the
        // DRM URL, which is used unwrapped.
        String url = Boolean.FALSE.equals(param(params, 1))
                ? withLogin(onApiHost(urls().URL_NON_DRM_SAVE_PERSISTENT_FILTER))
                : urls().URL_DRM_SAVE_PERSISTENT_FILTER;
        post(url, param(params, 0), MasterResponse.class);
    }
}
