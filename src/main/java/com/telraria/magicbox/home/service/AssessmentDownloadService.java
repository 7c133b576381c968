/*
 * Fetches the assessment player's location and version: getData ignores its params and GETs
 * URL_ASSESSMENT_DOWNLOAD, wrapped by withLogin, parsing the reply as AssessmentDownloadResponse
 * for the task code and listener passed to the superclass.
 */
package com.telraria.magicbox.home.service;

import com.telraria.magicbox.common.network.GsonWebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.products.model.AssessmentDownloadResponse;

/**
 * Asks where the current assessment player is and its version.
 */
public class AssessmentDownloadService extends GsonWebService {

    public AssessmentDownloadService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    @Override
    public void getData(Object... params) {
        get(withLogin(urls().URL_ASSESSMENT_DOWNLOAD), AssessmentDownloadResponse.class);
    }
}
