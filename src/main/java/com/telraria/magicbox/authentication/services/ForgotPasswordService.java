package com.telraria.magicbox.authentication.services;

import com.telraria.magicbox.authentication.model.ForgotPasswordResponse;
import com.telraria.magicbox.common.network.GsonWebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * Asks the server to mail a new password to the user name given (params[0]).
 */
public class ForgotPasswordService extends GsonWebService {

    public ForgotPasswordService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    @Override
    public void getData(Object... params) {
        get(urls().URL_FORGOT_PASSWORD + encode((String) param(params, 0)), ForgotPasswordResponse.class);
    }
}
