package com.telraria.magicbox.authentication.services;

import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.network.GsonWebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * Marks a product as favourite or not (the request object in params[0]).
 */
public class AddFavoriteService extends GsonWebService {

    public AddFavoriteService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    @Override
    public void getData(Object... params) {
        post(withLogin(urls().URL_ADD_FAVORITE), param(params, 0), MasterResponse.class);
    }
}
