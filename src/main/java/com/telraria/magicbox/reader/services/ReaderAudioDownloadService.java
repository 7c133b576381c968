/*
 * Issues a GET for a product's page audio. The product id from params[0] and the stored user name
 * are URL-encoded into the query before withLogin wraps the address. The reply is parsed as a
 * plain MasterResponse, so the caller's listener gets no audio-specific fields.
 */
package com.telraria.magicbox.reader.services;

import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.network.GsonWebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceConstants;
import com.telraria.magicbox.common.persistance.PersistenceManager;

/**
 * Loads the page audio of the product whose id is in params[0].
 */
public class ReaderAudioDownloadService extends GsonWebService {

    public ReaderAudioDownloadService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    @Override
    public void getData(Object... params) {
        get(withLogin(urls().URL_DOWNLOAD_AUDIO_FILE + encode(String.valueOf(param(params, 0))) + "&userName=" + encode(PersistenceManager.getLoginDetails(PersistenceConstants.KEY_USERNAME))
                + "&token="), MasterResponse.class);
    }
}
