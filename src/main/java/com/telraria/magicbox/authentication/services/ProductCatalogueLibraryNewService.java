/*
 * Builds its own search request from the assigned book ids that PersistenceManager holds and
 * ignores its params. It posts the request to the explore search URL and caches the parsed answer
 * in a static field before the base class handles it.
 */
package com.telraria.magicbox.authentication.services;

import com.telraria.magicbox.authentication.model.ExploreSearchProductRequest;
import com.telraria.magicbox.authentication.model.LibrarySearchProductResponse;
import com.telraria.magicbox.common.network.GsonWebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;

import java.util.ArrayList;

/**
 * Searches the user's assigned products; the answer is kept in totalResponses.
 */
public class ProductCatalogueLibraryNewService extends GsonWebService {

    /**
     * Shared by all instances: each answer overwrites it, and it is null until the first one is
     * stored.
     */
    public static LibrarySearchProductResponse totalResponses;

    public ProductCatalogueLibraryNewService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    @Override
    public void getData(Object... params) {
        ExploreSearchProductRequest request = new ExploreSearchProductRequest();
        request.productIds = new ArrayList<>();
        for (String id : PersistenceManager.getAssignedBookIds()) {
            // Each stored id must be a decimal integer string. For example "42" becomes 42, while
            // an empty or non-numeric id throws NumberFormatException and no request is sent.
            request.productIds.add(Integer.parseInt(id));
        }
        // limit is set to the id count, e.g. three ids give limit 3 and no ids give limit 0.
        request.limit = request.productIds.size();
        post(withLogin(onApiHost(urls().URL_EXPLORE_SEARCH_PRODUCTS)), request, LibrarySearchProductResponse.class);
    }

    @Override
    public void onResponse(Object response) {
        // Stored before super.onResponse runs. A non-null response of any other type throws
        // ClassCastException here.
        totalResponses = (LibrarySearchProductResponse) response;
        super.onResponse(response);
    }
}
