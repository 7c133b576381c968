/*
 * Base for services that build URLs on the API host, send JSON over the shared Volley queue and
 * hand back the Gson-parsed answer. Subclasses call get or post. post first turns the request
 * object into JSON and adds the stored login fields it lacks. send wraps the body in a GsonRequest
 * tagged with the service's tag, so the queue can cancel it by that tag. The parsed answer reaches
 * service.onResponse. The service is also the request's error listener, so network failures and
 * unparsable bodies go to it.
 */
package com.telraria.magicbox.common.network;

import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantManager;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.persistance.PersistenceConstants;
import com.telraria.magicbox.common.persistance.PersistenceManager;

import java.nio.charset.StandardCharsets;

/**
 * A WebService that sends one JSON request on the app's queue and parses the JSON answer with
 * Gson into its response class.
 */
public abstract class GsonWebService extends WebService {

    /**
     * Timeout of each attempt; GsonRequest allows no retries, so one 30-second attempt in all.
     */
    private static final int TIMEOUT_MS = 30000;

    public GsonWebService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    protected static WebConstant urls() {
        return MagicBoxApp.getAppInstance().getWebConstantInstance();
    }

    /**
     * Adds the stored token to a URL ending in "token=" (any case), the stored user name to one
     * ending in "userName=".
     */
    protected static String withLogin(String url) {
        // The token match ignores case, but the userName match does not: a URL ending "username="
        // comes back unchanged. A missing stored value appends "", leaving the URL ending in "=".
        if (url.toLowerCase().endsWith("token=")) {
            return url + encode(PersistenceManager.getLoginDetails(PersistenceConstants.KEY_TOKEN));
        }
        if (url.endsWith("userName=")) {
            return url + encode(PersistenceManager.getLoginDetails(PersistenceConstants.KEY_USERNAME));
        }
        return url;
    }

    /**
     * Puts a path without host on the API host: apiHostName of the tenant details, else the
     * tenant's primary domain, else the school address.
     */
    protected static String onApiHost(String path) {
        // Fallback order: apiHostName, then the tenant's primary domain, then BASE_URL. A bare
        // host gets PROTOCOL + "://" prefixed; one already starting with "http" is used as is.
        String host = PersistenceManager.getTenantDetails(PersistenceConstants.KEY_API_HOST_NAME);
        if (host == null || host.isEmpty()) {
            Object primary = PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get(PersistenceConstants.KEY_TENANT_PRIMARY_DOMAIN);
            host = primary == null ? null : primary.toString();
        }
        if (host == null || host.isEmpty()) {
            return urls().BASE_URL + path;
        }
        return (host.startsWith("http") ? host : urls().PROTOCOL + "://" + host) + path;
    }

    protected static String encode(String value) {
        // Null becomes "", so a URL never receives the text "null".
        return value == null ? "" : Uri.encode(value);
    }

    protected static Object param(Object[] params, int index) {
        // Returns null when params is null or too short, so optional positional arguments may be
        // omitted.
        return params != null && params.length > index ? params[index] : null;
    }

    /**
     * The caller's request object as JSON, with the stored login added where it has none.
     */
    protected static JsonObject loginBody(Object request) {
        // A non-object tree, such as a string or array, is wrapped under "value" so login fields
        // can sit beside it. A null request yields a body of login fields only.
        JsonElement tree = request == null ? new JsonObject() : new Gson().toJsonTree(request);
        JsonObject body = tree.isJsonObject() ? tree.getAsJsonObject() : new JsonObject();
        if (!tree.isJsonObject()) {
            body.add("value", tree);
        }
        // Fields already in the request win, and null stored values are skipped.
        addIfMissing(body, PersistenceConstants.KEY_TOKEN, PersistenceManager.getLoginDetails(PersistenceConstants.KEY_TOKEN));
        addIfMissing(body, PersistenceConstants.KEY_USERNAME, PersistenceManager.getLoginDetails(PersistenceConstants.KEY_USERNAME));
        addIfMissing(body, PersistenceConstants.KEY_TENANT_NAME, PersistenceManager.getLoginDetails(PersistenceConstants.KEY_TENANT_NAME));
        Object appId = PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get(PersistenceConstants.KEY_APP_ID);
        // The app id comes from the tenant config when present, else from TenantManager.
        addIfMissing(body, PersistenceConstants.KEY_APP_ID, appId != null ? appId.toString() : TenantManager.getInstance().getAppID());
        return body;
    }

    private static void addIfMissing(JsonObject body, String key, String value) {
        if (!body.has(key) && value != null) {
            body.addProperty(key, value);
        }
    }

    protected void get(String url, Class<? extends MasterResponse> responseClass) {
        // GET carries no body and no login fields; any login must go in the URL, for example
        // through withLogin.
        send(Request.Method.GET, url, null, responseClass);
    }

    protected void post(String url, Object request, Class<? extends MasterResponse> responseClass) {
        send(Request.Method.POST, url, loginBody(request).toString(), responseClass);
    }

    protected void send(int method, String url, String body, Class<? extends MasterResponse> responseClass) {
        GsonRequest request = new GsonRequest(method, url, body, responseClass, this);
        // Constructing AppHttpClient each time is cheap because its queue is static and built
        // once.
        new AppHttpClient(MagicBoxApp.appContext).addToRequestQueue(request, tag);
    }

    /**
     * Volley request whose answer Gson parses into the service's response class.
     */
    static class GsonRequest extends Request<MasterResponse> {
        private final String body;
        private final Class<? extends MasterResponse> responseClass;
        private final WebService service;

        GsonRequest(int method, String url, String body, Class<? extends MasterResponse> responseClass, WebService service) {
            super(method, url, service);
            this.body = body;
            this.responseClass = responseClass;
            this.service = service;
            // Caching is off, so every answer comes from the network.
            setShouldCache(false);
            // No retries, and a backoff multiplier of 1.
            setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        }

        @Override
        public String getBodyContentType() {
            return "application/json; charset=utf-8";
        }

        @Override
        public byte[] getBody() {
            // A null body, as for GET, sends no content.
            return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
        }

        @Override
        protected Response<MasterResponse> parseNetworkResponse(NetworkResponse response) {
            try {
                // Decodes with the charset from the Content-Type header, defaulting to UTF-8. Any
                // decoding or Gson failure becomes a ParseError.
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                return Response.success(new Gson().fromJson(json, responseClass), HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(MasterResponse response) {
            // Volley calls this only for successful parses, handing the typed answer back to the
            // service.
            service.onResponse(response);
        }
    }
}
