/*
 * Releases a product's concurrent-use hold when it is archived. A GET is sent whose query carries
 * the request's token, its bookID sent as productId, and its appId, each encoded, and a
 * MasterResponse is expected.
 */
package com.telraria.magicbox.library.services;

import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.network.GsonWebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.library.model.UpdateConcurrencyOnProductArchiveRequest;

/**
 * Releases the concurrent use of an archived product (the UpdateConcurrencyOnProductArchiveRequest in params[0]).
 */
public class UpdateConcurrencyOnProductArchive extends GsonWebService {

    public UpdateConcurrencyOnProductArchive(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    @Override
    public void getData(Object... params) {
        // params[0] must be an UpdateConcurrencyOnProductArchiveRequest, or the cast throws
        // ClassCastException. The base URL has to end where a query parameter can start, because
        // "token=" is appended directly with no separator.
        UpdateConcurrencyOnProductArchiveRequest request = (UpdateConcurrencyOnProductArchiveRequest) param(params, 0);
        get(urls().URL_ARCHIVE_BOOK_RELEASE_CONCURRENCY + "token=" + encode(request.token) + "&productId=" + encode(request.bookID)
                + "&appId=" + encode(request.appId), MasterResponse.class);
    }
}
