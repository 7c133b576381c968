/*
 * Posts params[0] unchanged to URL_AES_KEY and parses the answer as a MasterResponse. The URL is
 * used just as urls() gives it, without withLogin or onApiHost.
 */
package com.telraria.magicbox.authentication.services;

import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.network.GsonWebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * Fetches the key of the encrypted content database.
 */
public class GetAESKeyService extends GsonWebService {

    public GetAESKeyService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    @Override
    public void getData(Object... params) {
        post(urls().URL_AES_KEY, param(params, 0), MasterResponse.class);
    }
}
