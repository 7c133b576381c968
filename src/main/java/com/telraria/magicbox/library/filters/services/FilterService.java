/*
 * Fetches the school's filter groups with a GET on URL_GET_FILTER that carries the login. The body
 * is parsed into FilterResponse for the listener under the constructor's task code.
 */
package com.telraria.magicbox.library.filters.services;

import com.telraria.magicbox.common.network.GsonWebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.library.filters.model.FilterResponse;

/**
 * Loads the filters of the school's library.
 */
public class FilterService extends GsonWebService {

    public FilterService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    @Override
    public void getData(Object... params) {
        get(withLogin(urls().URL_GET_FILTER), FilterResponse.class);
    }
}
