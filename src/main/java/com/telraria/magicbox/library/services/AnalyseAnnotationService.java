/*
 * Sends a GET for the logged-in user's annotation figures and expects a MasterResponse. The URL is
 * the analyse-annotation base followed by the encoded stored user name and a token query
 * parameter.
 */
package com.telraria.magicbox.library.services;

import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.network.GsonWebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceConstants;
import com.telraria.magicbox.common.persistance.PersistenceManager;

/**
 * Loads the user's annotation figures.
 */
public class AnalyseAnnotationService extends GsonWebService {

    public AnalyseAnnotationService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    /**
     * Ignores params. Both the user name and the token are read from the stored login details when
     * the call is made, so the request goes out for whoever is logged in at that moment.
     */
    @Override
    public void getData(Object... params) {
        get(urls().URL_ANALYSE_ANNOTATION + encode(PersistenceManager.getLoginDetails(PersistenceConstants.KEY_USERNAME)) + "?token=" + encode(PersistenceManager.getLoginDetails(PersistenceConstants.KEY_TOKEN)), MasterResponse.class);
    }
}
