/*
 * Posts params[0] to URL_PRODUCT_CATALOGUE and parses a ProductCatalogueResponse. The latest
 * parsed answer is kept in a static field before the base class handles it.
 */
package com.telraria.magicbox.authentication.services;

import com.telraria.magicbox.authentication.model.ProductCatalogueResponse;
import com.telraria.magicbox.common.network.GsonWebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * Loads the catalogue of the user's products; the answer is kept in totalResponses.
 */
public class ProductCatalogueService extends GsonWebService {

    /**
     * One value for the whole app: the newest answer from any instance replaces it, and it is null
     * before any has arrived.
     */
    public static ProductCatalogueResponse totalResponses;

    public ProductCatalogueService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    @Override
    public void getData(Object... params) {
        post(urls().URL_PRODUCT_CATALOGUE, param(params, 0), ProductCatalogueResponse.class);
    }

    @Override
    public void onResponse(Object response) {
        totalResponses = (ProductCatalogueResponse) response;
        super.onResponse(response);
    }
}
