/*
 * Posts to the annotations endpoint and parses the reply as GetAnnotationsResponse. A non-null
 * params[0] becomes a single productId field by way of String.valueOf, and a missing or null first
 * param sends a null body.
 */
package com.telraria.magicbox.reader.services;

import com.telraria.magicbox.common.network.GsonWebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.reader.model.GetAnnotationsResponse;

import java.util.Collections;

/**
 * Loads the user's annotations (of the product whose id is in params[0], or all).
 */
public class GetAnnotationsService extends GsonWebService {

    public GetAnnotationsService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    @Override
    public void getData(Object... params) {
        post(urls().URL_GET_ANNOTATIONS, param(params, 0) == null ? null : Collections.singletonMap("productId", String.valueOf(param(params, 0))), GetAnnotationsResponse.class);
    }
}
