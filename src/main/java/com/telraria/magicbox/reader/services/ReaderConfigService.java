/*
 * Issues a GET of the reader configuration address wrapped by withLogin. No params are read, and
 * the reply is parsed as a plain MasterResponse.
 */
package com.telraria.magicbox.reader.services;

import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.network.GsonWebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * Loads the reader configuration.
 */
public class ReaderConfigService extends GsonWebService {

    public ReaderConfigService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    @Override
    public void getData(Object... params) {
        get(withLogin(urls().URL_READER_CONFIG), MasterResponse.class);
    }
}
