/*
 * Fetches a product thumbnail with a custom Volley GET rather than the base class's JSON path. The
 * raw bytes are written to the request's local file, and completion is reported as an empty
 * MasterResponse through the service's own onResponse. The request is queued under the service's
 * tag with caching off.
 */
package com.telraria.magicbox.library.services;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.GsonWebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.library.model.ProductThumbnailDownloadRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads a product's thumbnail (the ProductThumbnailDownloadRequest in params[0]) to its local
 * file.
 */
public class ProductThumbnailDownloadService extends GsonWebService {

    public ProductThumbnailDownloadService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    @Override
    public void getData(Object... params) {
        final ProductThumbnailDownloadRequest request = (ProductThumbnailDownloadRequest) param(params, 0);
        // gridThumbnailPath is the URL, and this service is the error listener, so network
        // failures reach it the same way they do for other services.
        Request<MasterResponse> download = new Request<MasterResponse>(Request.Method.GET, request.gridThumbnailPath, this) {
            @Override
            protected Response<MasterResponse> parseNetworkResponse(NetworkResponse response) {
                // Missing parent folders are created first. The result of mkdirs is ignored, so if
                // they cannot be made the failure surfaces as an IOException when the file is
                // opened.
                File file = new File(request.getLocalUrl());
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                // Runs inside parseNetworkResponse, off the main thread. A write failure becomes a
                // ParseError, which is delivered as an error and not as success.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(response.data);
                } catch (IOException e) {
                    return Response.error(new ParseError(e));
                }
                // Success carries an empty MasterResponse, since the useful result is the file on
                // disk.
                return Response.success(new MasterResponse(), HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(MasterResponse response) {
                onResponse(response);
            }
        };
        // With caching off, each call fetches the image again and rewrites the file.
        download.setShouldCache(false);
        new AppHttpClient(MagicBoxApp.appContext).addToRequestQueue(download, tag);
    }
}
