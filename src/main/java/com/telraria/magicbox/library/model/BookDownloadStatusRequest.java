/*
 * Wraps the download status report in one nested object. The object is created with the request,
 * so callers set its fields directly without a null check.
 */
package com.telraria.magicbox.library.model;

/**
 * Body of the download status report (26): {"object":{...}}.
 */
public class BookDownloadStatusRequest {

    public StatusObject object = new StatusObject();

    public static class StatusObject {
        public String downloadStatus;
        public String deviceType;
        public String appId;
        public String productId;
        public String token;
        public String uuid;
        public String tenantName;
    }
}
