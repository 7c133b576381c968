package com.telraria.magicbox.products.model;

/**
 * The product whose metadata is asked for again (13).
 */
public class ProductMetaDataUpdateRequest {
    public String productId;
}
