/*
 * A GsonWebService subclass whose only request is one POST; the task code and listener pass
 * straight to the base class.
 */
package com.telraria.magicbox.authentication.services;

import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.network.GsonWebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * Loads the user's favourite or assigned products (an optional request in params[0]).
 */
public class ActivateLibraryProductService extends GsonWebService {

    public ActivateLibraryProductService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    @Override
    public void getData(Object... params) {
        // The URL goes through onApiHost first and then withLogin, and params[0] is posted as it
        // is given.
        post(withLogin(onApiHost(urls().URL_FAVORITE_OR_ASSIGNED_PRODUCTS)), param(params, 0), MasterResponse.class);
    }
}
