package com.telraria.magicbox.authentication.model;

import com.telraria.magicbox.common.model.MasterResponse;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of the external links (38): the menu of links for the user's role.
 */
public class ExternalLinksResponse extends MasterResponse {

    public UserTypeUrlLinkSrvRes userTypeUrlLinkSrvRes;

    public static class UserTypeUrlLinkSrvRes implements Serializable {
        public Integer code;
        public ArrayList<MenuNameAndUrl> menuNameAndUrl;
    }

    public static class MenuNameAndUrl implements Serializable {
        public String menuName;
        public String menuLink;
    }
}
