/*
 * Sends a GET to the withLogin form of URL_SCORM_LAUNCH_DATA and parses a ScormLaunchDataResponse.
 * A productId query parameter is added only when params[0] is not null.
 */
package com.telraria.magicbox.authentication.services;

import com.telraria.magicbox.authentication.model.ScormLaunchDataResponse;
import com.telraria.magicbox.common.network.GsonWebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * Loads the learning record store details for SCORM courses (product id in params[0]).
 */
public class ScormLaunchDataService extends GsonWebService {

    public ScormLaunchDataService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    @Override
    public void getData(Object... params) {
        String url = withLogin(urls().URL_SCORM_LAUNCH_DATA);
        if (param(params, 0) != null) {
            // The id may be of any type: String.valueOf turns 123 into "123" before encoding.
            // Joining with & needs the URL to hold a query already.
            url += "&productId=" + encode(String.valueOf(param(params, 0)));
        }
        get(url, ScormLaunchDataResponse.class);
    }
}
