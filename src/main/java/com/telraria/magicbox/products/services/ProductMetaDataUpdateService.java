/*
 * Posts the request in params[0] to the product catalogue URL and reads the answer as
 * ProductCatalogueResponse, without the withLogin or onApiHost wrapping the explore search uses.
 */
package com.telraria.magicbox.products.services;

import com.telraria.magicbox.authentication.model.ProductCatalogueResponse;
import com.telraria.magicbox.common.network.GsonWebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * Loads a product's catalogue entry again (the ProductMetaDataUpdateRequest in params[0]).
 */
public class ProductMetaDataUpdateService extends GsonWebService {

    public ProductMetaDataUpdateService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    @Override
    public void getData(Object... params) {
        post(urls().URL_PRODUCT_CATALOGUE, param(params, 0), ProductCatalogueResponse.class);
    }
}
