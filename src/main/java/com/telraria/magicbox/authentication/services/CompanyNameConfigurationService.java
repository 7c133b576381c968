/*
 * Issues a GET whose URL is URL_COMPANY_NAME_CONFIGURATION followed by the text
 * android&companyName= and the encoded company name from params[0], and parses a MasterResponse.
 */
package com.telraria.magicbox.authentication.services;

import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.network.GsonWebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * Loads the tenant configuration of the company name given (params[0]).
 */
public class CompanyNameConfigurationService extends GsonWebService {

    public CompanyNameConfigurationService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    /**
     * params[0] is cast, so it must be a String or null; any other type throws ClassCastException
     * before the request is sent.
     */
    @Override
    public void getData(Object... params) {
        get(urls().URL_COMPANY_NAME_CONFIGURATION + "android&companyName=" + encode((String) param(params, 0)), MasterResponse.class);
    }
}
