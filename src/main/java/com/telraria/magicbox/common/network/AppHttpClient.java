package com.telraria.magicbox.common.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue. Every instance shares it; requests carry the tag of the
 * service that sent them so that they can be cancelled by that tag.
 */
public class AppHttpClient {

    private static RequestQueue requestQueue;

    public AppHttpClient(Context context) {
        synchronized (AppHttpClient.class) {
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context.getApplicationContext());
            }
        }
    }

    public void addToRequestQueue(Request<?> request, String tag) {
        request.setTag(tag);
        requestQueue.add(request);
    }

    public void cancelRequests(String tag) {
        requestQueue.cancelAll(tag);
    }
}
