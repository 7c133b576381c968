package com.telraria.magicbox.common.model;

import java.io.Serializable;

/**
 * One entry of the JSON array the server sends with a 400.
 */
public class ValidationError implements Serializable {
    public String field;
    public String message;
}
