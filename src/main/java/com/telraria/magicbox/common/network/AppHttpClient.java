package com.telraria.magicbox.common.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The app's one Volley request queue. Every instance shares it; requests carry the tag of the
 * service that sent them so that they can be cancelled by that tag.
 */
public class AppHttpClient {

    private static RequestQueue requestQueue;

    public AppHttpClient(Context context) {
        synchronized (AppHttpClient.class) {
            if (requestQueue == null) {
                File cache = new File(context.getApplicationContext().getCacheDir(), "volley");
                requestQueue = new RequestQueue(new DiskBasedCache(cache), new BasicNetwork(new HurlStack()));
                requestQueue.start();
            }
        }
    }

    public void addToRequestQueue(Request<?> request, String tag) {
        request.setTag(tag);
        requestQueue.add(request);
    }

    /**
     * Cancels every queued or running request whose tag equals the one given (Volley's
     * cancelAll(Object) would match only the same String instance).
     */
    public void cancelRequests(final String tag) {
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return tag.equals(request.getTag());
            }
        });
    }
}
