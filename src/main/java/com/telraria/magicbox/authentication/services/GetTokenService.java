/*
 * Builds a two-field sign-in body from params[0] and params[1] and posts it to URL_GET_TOKEN, the
 * URL the single sign-on services here also post to.
 */
package com.telraria.magicbox.authentication.services;

import com.telraria.magicbox.authentication.model.GetTokenResponse;
import com.telraria.magicbox.common.network.GsonWebService;
import com.telraria.magicbox.common.network.WebServiceListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs in with the user name and password given (params[0], params[1]).
 */
public class GetTokenService extends GsonWebService {

    public GetTokenService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    @Override
    public void getData(Object... params) {
        Map<String, Object> request = new HashMap<>();
        request.put("userName", param(params, 0));
        request.put("password", param(params, 1));
        // Only this sign-in parses into GetTokenResponse; the single sign-on services use
        // MasterResponse.
        post(urls().URL_GET_TOKEN, request, GetTokenResponse.class);
    }
}
