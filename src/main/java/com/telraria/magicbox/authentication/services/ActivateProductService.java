/*
 * Posts an access code to URL_ACTIVATE_PRODUCT and parses the answer as a MasterResponse.
 * accessCode shapes the request body and is public static, so it can be called without an
 * instance.
 */
package com.telraria.magicbox.authentication.services;

import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.network.GsonWebService;
import com.telraria.magicbox.common.network.WebServiceListener;

import java.util.Collections;

/**
 * Activates the access code given (params[0]).
 */
public class ActivateProductService extends GsonWebService {

    public ActivateProductService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    @Override
    public void getData(Object... params) {
        post(urls().URL_ACTIVATE_PRODUCT, accessCode(param(params, 0)), MasterResponse.class);
    }

    public static Object accessCode(Object code) {
        // A String becomes a one-entry map, e.g. "ABC" gives {accessCode=ABC}. Any other object,
        // null included, is returned unchanged as the body.
        return code instanceof String ? Collections.singletonMap("accessCode", code) : code;
    }
}
