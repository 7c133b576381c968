/*
 * Posts params[0] as the body to URL_MY_RESOURCES and has the answer parsed as a
 * MyResourcesCatalogueResponse.
 */
package com.telraria.magicbox.authentication.services;

import com.telraria.magicbox.authentication.model.MyResourcesCatalogueResponse;
import com.telraria.magicbox.common.network.GsonWebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * Loads the resources shared with the user.
 */
public class MyResourcesCatalogueService extends GsonWebService {

    public MyResourcesCatalogueService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    @Override
    public void getData(Object... params) {
        // The URL goes through neither withLogin nor onApiHost, unlike the explore search, which
        // posts in the same way.
        post(urls().URL_MY_RESOURCES, param(params, 0), MyResourcesCatalogueResponse.class);
    }
}
