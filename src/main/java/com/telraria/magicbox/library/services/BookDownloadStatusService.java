/*
 * POSTs the first parameter, a download-status report for a product, to the book-download-status
 * URL and expects a MasterResponse.
 */
package com.telraria.magicbox.library.services;

import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.network.GsonWebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * Reports a product's download status (the BookDownloadStatusRequest in params[0]).
 */
public class BookDownloadStatusService extends GsonWebService {

    public BookDownloadStatusService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    @Override
    public void getData(Object... params) {
        // The body is whatever param(params, 0) gives; nothing here checks its type.
        post(urls().URL_BOOK_DOWNLOAD_STATUS, param(params, 0), MasterResponse.class);
    }
}
