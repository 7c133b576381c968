package com.telraria.magicbox.library.model;

/**
 * Body of the tool provider info (21).
 */
public class GetUserProviderInfoRequest {
    public String toolID;
    public String bookID;
}
