package com.telraria.magicbox.authentication.model;

import com.telraria.magicbox.common.model.MasterResponse;

/**
 * Answer of the forgot-password request (1): the server's message for the user.
 */
public class ForgotPasswordResponse extends MasterResponse {

    public int code;
    public String message;
}
