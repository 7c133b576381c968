/*
 * Builds a new two-entry map, ssoType saml and ssoCode from params[0], and posts it to
 * URL_GET_TOKEN without withLogin, parsing the answer as a MasterResponse.
 */
package com.telraria.magicbox.authentication.services;

import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.network.GsonWebService;
import com.telraria.magicbox.common.network.WebServiceListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs in with the saml single sign-on code given (params[0]).
 */
public class SamlLoginService extends GsonWebService {

    public SamlLoginService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    @Override
    public void getData(Object... params) {
        Map<String, Object> request = new HashMap<>();
        // Only this ssoType value sets the class apart from the other single sign-on services.
        request.put("ssoType", "saml");
        request.put("ssoCode", param(params, 0));
        post(urls().URL_GET_TOKEN, request, MasterResponse.class);
    }
}
