/*
 * Re-runs the explore product search. The object in params[0] is posted unchanged to the search
 * URL, wrapped by withLogin and onApiHost, and the answer is read as LibrarySearchProductResponse.
 */
package com.telraria.magicbox.products.services;

import com.telraria.magicbox.authentication.model.LibrarySearchProductResponse;
import com.telraria.magicbox.common.network.GsonWebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * Searches the given products again (the ExploreSearchProductRequest in params[0]).
 */
public class ExploreProductMetaDataUpdateService extends GsonWebService {

    public ExploreProductMetaDataUpdateService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    @Override
    public void getData(Object... params) {
        post(withLogin(onApiHost(urls().URL_EXPLORE_SEARCH_PRODUCTS)), param(params, 0), LibrarySearchProductResponse.class);
    }
}
