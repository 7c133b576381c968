/*
 * Posts params[0] as the body to the TinCan web service address and parses the reply as a plain
 * MasterResponse. No other params are read.
 */
package com.telraria.magicbox.tincan.service;

import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.network.GsonWebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * Sends a TinCan statement (params[0]) to the learning record store.
 */
public class TincanService extends GsonWebService {

    public TincanService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    @Override
    public void getData(Object... params) {
        post(urls().URL_TIN_CAN_WEB_SERVICE, param(params, 0), MasterResponse.class);
    }
}
