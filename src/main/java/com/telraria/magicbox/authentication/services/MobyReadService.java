/*
 * Sends a bodiless GET to URL_GET_MOBY_READ after withLogin and parses the answer as a plain
 * MasterResponse. getData ignores its params and the class keeps no state.
 */
package com.telraria.magicbox.authentication.services;

import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.network.GsonWebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * Loads the MobyRead launch details.
 */
public class MobyReadService extends GsonWebService {

    public MobyReadService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    @Override
    public void getData(Object... params) {
        get(withLogin(urls().URL_GET_MOBY_READ), MasterResponse.class);
    }
}
