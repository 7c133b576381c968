/*
 * Sends a GET to URL_SSO_VALIDATE_USER with the URL-encoded params[0] appended and parses a
 * MasterResponse. params[0] is cast to String, so any other non-null type throws
 * ClassCastException before the request is sent.
 */
package com.telraria.magicbox.authentication.services;

import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.network.GsonWebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * Checks that the user name given (params[0]) is known for single sign-on.
 */
public class SSOValidateUserService extends GsonWebService {

    public SSOValidateUserService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    @Override
    public void getData(Object... params) {
        get(urls().URL_SSO_VALIDATE_USER + encode((String) param(params, 0)), MasterResponse.class);
    }
}
