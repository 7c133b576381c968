/*
 * POSTs an access-code redemption and expects a MasterResponse. The URL is the redeem address
 * passed through onApiHost and then withLogin, and the body is built from params[0] by
 * ActivateProductService.accessCode.
 */
package com.telraria.magicbox.library.services;

import com.telraria.magicbox.authentication.services.ActivateProductService;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.network.GsonWebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * Redeems the access code given (params[0]).
 */
public class RedeemCodeService extends GsonWebService {

    public RedeemCodeService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    @Override
    public void getData(Object... params) {
        post(withLogin(onApiHost(urls().URL_REDEEM_ACCESS_CODE)), ActivateProductService.accessCode(param(params, 0)), MasterResponse.class);
    }
}
