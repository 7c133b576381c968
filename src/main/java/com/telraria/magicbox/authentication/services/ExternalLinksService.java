/*
 * Sends one GET and ignores any params passed to getData. The URL goes through withLogin and the
 * answer is parsed as an ExternalLinksResponse, with no state kept in this class.
 */
package com.telraria.magicbox.authentication.services;

import com.telraria.magicbox.authentication.model.ExternalLinksResponse;
import com.telraria.magicbox.common.network.GsonWebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * Loads the external links of the user's role.
 */
public class ExternalLinksService extends GsonWebService {

    public ExternalLinksService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    @Override
    public void getData(Object... params) {
        get(withLogin(urls().URL_EXTERNAL_LINKS), ExternalLinksResponse.class);
    }
}
