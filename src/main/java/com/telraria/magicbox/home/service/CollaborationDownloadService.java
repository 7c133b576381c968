/*
 * Fetches the collaboration server's current modules: getData ignores its params, builds the base
 * URL from the stored tenant nucleiDomain and GETs the release-check path on it, parsing the reply
 * as CollaborationReleaseResponse.
 */
package com.telraria.magicbox.home.service;

import com.telraria.magicbox.common.network.GsonWebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceConstants;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.library.model.CollaborationReleaseResponse;

/**
 * Asks the collaboration server (the tenant's nucleiDomain) for its current modules.
 */
public class CollaborationDownloadService extends GsonWebService {

    public CollaborationDownloadService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    @Override
    public void getData(Object... params) {
        String domain = PersistenceManager.getTenantDetails(PersistenceConstants.KEY_NUCLEI_DOMAIN);
        // A domain stored without a scheme gets PROTOCOL prepended, e.g. "nuclei.example" becomes
        // PROTOCOL + "://nuclei.example"; one already starting with "http" is used as it is.
        if (domain != null && !domain.startsWith("http")) {
            domain = urls().PROTOCOL + "://" + domain;
        }
        get(domain + urls().URL_COLLABORATION_RELEASE_CHECK, CollaborationReleaseResponse.class);
    }
}
