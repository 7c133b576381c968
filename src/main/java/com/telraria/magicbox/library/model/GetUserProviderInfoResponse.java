package com.telraria.magicbox.library.model;

import com.telraria.magicbox.common.model.MasterResponse;

import java.io.Serializable;

/**
 * Answer of the tool provider info (21): the user's account at the product's outside tool.
 */
public class GetUserProviderInfoResponse extends MasterResponse {

    public ExternalToolValueServiceRes externalToolValueServiceRes;

    public static class ExternalToolValueServiceRes implements Serializable {
        public int code;
        public ThirdPartyUserInfoVO thirdPartyUserInfoVO;
    }

    public static class ThirdPartyUserInfoVO implements Serializable {
        public String toolType;
        public String toolName;
        public String providerUserName;
        public String providerUserPassword;
    }
}
