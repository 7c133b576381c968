package com.telraria.magicbox.authentication.model;

import com.telraria.magicbox.common.model.MasterResponse;

import java.util.Map;

/**
 * Answer of the module configuration (3): which modules the tenant shows, by visibility key
 * (MyResourcesVisibility, AssessmentVisibilty, NucleiVisibility, ...).
 */
public class TenantModuleConfigurationResponse extends MasterResponse {

    public int code;
    public Map<String, Boolean> modules;
}
