/*
 * Sends a bodiless GET to URL_VALIDATE_TOKEN after withLogin and parses a ValidateTokenResponse,
 * whose innerObjects carries the result. getData ignores its params.
 */
package com.telraria.magicbox.authentication.services;

import com.telraria.magicbox.authentication.model.ValidateTokenResponse;
import com.telraria.magicbox.common.network.GsonWebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * Checks that the stored token is still valid.
 */
public class ValidateTokenService extends GsonWebService {

    public ValidateTokenService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    @Override
    public void getData(Object... params) {
        get(withLogin(urls().URL_VALIDATE_TOKEN), ValidateTokenResponse.class);
    }
}
