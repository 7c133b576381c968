package com.telraria.magicbox.authentication.model;

import com.telraria.magicbox.common.model.MasterResponse;

import java.io.Serializable;

/**
 * Answer of the token check (4): innerObjects.code is 200 for a valid token.
 */
public class ValidateTokenResponse extends MasterResponse {

    public InnerObjects innerObjects;

    public static class InnerObjects implements Serializable {
        public int code;
        public String message;
    }
}
