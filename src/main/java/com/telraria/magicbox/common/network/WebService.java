/*
 * Base class for network calls that turns Volley success and error callbacks into
 * WebServiceListener events, each tagged with the service's task code. A subclass implements
 * getData to issue its request. The result then arrives in onResponse or onErrorResponse, which
 * forward it together with taskCode, so one listener can tell several services apart. The
 * constructor reports onServiceBegin right away, so the start event comes before any data call.
 */
package com.telraria.magicbox.common.network;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.util.AppLogs;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Implements the raw Volley listener types, which is why onResponse receives a plain Object and
 * has to cast it.
 */
public abstract class WebService implements Response.Listener, Response.ErrorListener {

    protected int taskCode;
    protected WebServiceListener serviceListener = null;

    protected String tag;

    public WebService(int taskCode, WebServiceListener listener) {
        this.taskCode = taskCode;
        this.serviceListener = listener;
        // The tag is the decimal text of the code: code 29 gives "29", the same string that
        // WebManager.cancelService cancels by.
        tag =String.valueOf(taskCode);
        // The listener may be null; the begin, success and error callbacks are then skipped, and
        // only the error logging still runs.
        if (serviceListener != null) {
            serviceListener.onServiceBegin(taskCode);
        }
    }

    public abstract void getData(Object... params);
    @Override
    public void onResponse(Object response) {
        if (serviceListener != null) {
            // Assumes every successful response is a MasterResponse; any other object makes this
            // cast throw ClassCastException.
            serviceListener.onServiceSuccess((MasterResponse) response, taskCode);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            AppLogs.d(AppLogs.TAG, error.toString());
            if (serviceListener != null) {
                // The HTTP status checks come before the Volley error-class checks. A 400 is
                // always reported as validation errors, and a 302 as a time-out with code 10,
                // whatever the error's class. Otherwise TimeoutError gives code 1, NetworkError
                // code 2, and everything else the technical message with code 1, so code 1 alone
                // does not separate time-outs from other failures.
                if (error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                    ValidationError validationErrors[] = null;
                    try {
                        String jsonText = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                        validationErrors = getValidationError(jsonText);
                    } catch (Exception ignored) {
                    }
                    if (serviceListener != null) {
                        serviceListener.onValidationError(validationErrors, taskCode);
                    }
                } else if (error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                    serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_time_out), taskCode, 10);
                } else if (error instanceof TimeoutError) {
                    serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_time_out), taskCode, 1);
                } else if (error instanceof NetworkError) {
                    serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_network), taskCode, 2);
                } else {
                    serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Expects the body to be a JSON array of ValidationError objects. A null body returns null
     * without invoking Gson.
     */
    private ValidationError[] getValidationError(String jsonText) {
        Gson gson = new Gson();
        ValidationError errors[] = null;
        if (jsonText != null) {
            errors = gson.fromJson(jsonText, ValidationError[].class);
        }
        return errors;
    }
}
