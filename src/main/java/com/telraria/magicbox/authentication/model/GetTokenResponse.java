package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of the sign-in (5): the token and the user's details, the ids of the products the user
 * has and the licence check (licensingSrvRes.code is 200 when a licence is granted).
 */
public class GetTokenResponse extends MasterResponse {

    public int code;
    public String token;
    public String userName;
    public String firstName;
    public String lastName;
    public String role;
    @SerializedName("login_type")
    public int loginType;
    public String tenantName;
    public String userStatus;
    public String sysDate;
    public ArrayList<String> productsIds;
    public Licensing licensingSrvRes;

    public static class Licensing implements Serializable {
        public int code;
        public String message;
    }
}
