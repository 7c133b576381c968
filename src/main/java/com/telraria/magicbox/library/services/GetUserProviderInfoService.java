package com.telraria.magicbox.library.services;

import com.telraria.magicbox.common.network.GsonWebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.library.model.GetUserProviderInfoResponse;

/**
 * Loads the user's account at a product's outside tool (the GetUserProviderInfoRequest in params[0]).
 */
public class GetUserProviderInfoService extends GsonWebService {

    public GetUserProviderInfoService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    @Override
    public void getData(Object... params) {
        post(urls().URL_GET_USER_PROVIDER_INFO, param(params, 0), GetUserProviderInfoResponse.class);
    }
}
