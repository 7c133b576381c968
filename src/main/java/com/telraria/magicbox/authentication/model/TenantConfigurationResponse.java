package com.telraria.magicbox.authentication.model;

import com.telraria.magicbox.common.model.MasterResponse;

/**
 * Answer of the tenant configuration (2). The sign-in stores every field as the tenant's details
 * (PersistenceManager.setTenantDetails).
 */
public class TenantConfigurationResponse extends MasterResponse {

    public int code;
    public String tenantName;
    public String tenantId;
    public String appId;
    public boolean isDRMEnable;
    public boolean mReadOfflineEnable;
    public boolean tinCanEnable;
    public boolean httpsEnabled;
    public String apiHostName;
    public String tenantPrimaryDomain;
    public String serverPath;
    public String nucleiDomain;
    public String nucleiRealm;
}
