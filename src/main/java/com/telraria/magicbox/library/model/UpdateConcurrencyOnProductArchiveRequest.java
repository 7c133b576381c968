package com.telraria.magicbox.library.model;

/**
 * Release of a product's concurrent use when it is archived (52).
 */
public class UpdateConcurrencyOnProductArchiveRequest {
    public String appId;
    public String token;
    public String bookID;
}
