/*
 * Posts params[0] as the search body and has the answer parsed as an ExploreSearchProductResponse.
 */
package com.telraria.magicbox.authentication.services;

import com.telraria.magicbox.authentication.model.ExploreSearchProductResponse;
import com.telraria.magicbox.common.network.GsonWebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * Searches the school's store (the ExploreSearchProductRequest in params[0]).
 */
public class ExploreSearchProductService extends GsonWebService {

    public ExploreSearchProductService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    @Override
    public void getData(Object... params) {
        // Uses the same onApiHost-then-withLogin URL as ProductCatalogueLibraryNewService, which
        // builds its own request instead of taking params[0] and parses into
        // LibrarySearchProductResponse.
        post(withLogin(onApiHost(urls().URL_EXPLORE_SEARCH_PRODUCTS)), param(params, 0), ExploreSearchProductResponse.class);
    }
}
