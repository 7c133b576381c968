/*
 * Sends a bodiless GET to URL_GET_HEART_BEAT after withLogin and parses a MasterResponse. getData
 * ignores its params, so callers need pass nothing.
 */
package com.telraria.magicbox.authentication.services;

import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.network.GsonWebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * Tells the server the signed-in app is alive.
 */
public class HeartBeatService extends GsonWebService {

    public HeartBeatService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    @Override
    public void getData(Object... params) {
        get(withLogin(urls().URL_GET_HEART_BEAT), MasterResponse.class);
    }
}
