/*
 * Web-service task that fetches the assessment questions of one book with a GET and reads the
 * answer as AssessmentHotspotDownloadResponse.
 */
package com.telraria.magicbox.products.services;

import com.telraria.magicbox.authentication.model.AssessmentHotspotDownloadResponse;
import com.telraria.magicbox.common.network.GsonWebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.library.model.AssessmentHotspotDownloadRequest;

/**
 * Loads the assessment questions of a book (the AssessmentHotspotDownloadRequest in params[0]).
 */
public class AssessmentHotspotDownloadQuestionsService extends GsonWebService {

    public AssessmentHotspotDownloadQuestionsService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    @Override
    public void getData(Object... params) {
        // params[0] must be an AssessmentHotspotDownloadRequest, or the cast throws
        // ClassCastException. Its bookID is URL-encoded and appended to the questions URL.
        AssessmentHotspotDownloadRequest request = (AssessmentHotspotDownloadRequest) param(params, 0);
        get(withLogin(urls().URL_ASSESSMENT_HOTSPOT_DOWNLOAD_QUESTIONS + encode(request.bookID) + "&token="),
                AssessmentHotspotDownloadResponse.class);
    }
}
