package com.telraria.magicbox.authentication.model;

import com.telraria.magicbox.common.model.MasterResponse;

/**
 * Answer of service 37: the learning record store SCORM courses report to (kept as JSON by
 * PersistenceManager.setScormLaunchData and read by ScormLaunchDataActivity).
 */
public class ScormLaunchDataResponse extends MasterResponse {
    public int code;
    public String endpoint;
    public String authUser;
    public String actor;
}
