package com.telraria.magicbox.library.services;

import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.network.GsonWebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * Saves the user's account at a product's outside tool (the request in params[0]).
 */
public class SaveUserProviderInfoService extends GsonWebService {

    public SaveUserProviderInfoService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    @Override
    public void getData(Object... params) {
        post(urls().URL_SAVE_USER_PROVIDER_INFO, param(params, 0), MasterResponse.class);
    }
}
