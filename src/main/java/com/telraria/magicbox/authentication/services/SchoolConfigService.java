/*
 * Sends a bodiless GET to URL_SCHOOL_CONFIG after withLogin and has the answer parsed as a
 * SchoolConfigResponse from the library model package. getData ignores its params.
 */
package com.telraria.magicbox.authentication.services;

import com.telraria.magicbox.common.network.GsonWebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.library.model.SchoolConfigResponse;

/**
 * Loads the configuration of the user's school.
 */
public class SchoolConfigService extends GsonWebService {

    public SchoolConfigService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    @Override
    public void getData(Object... params) {
        get(withLogin(urls().URL_SCHOOL_CONFIG), SchoolConfigResponse.class);
    }
}
