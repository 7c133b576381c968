package com.telraria.magicbox.authentication.model;

import java.util.ArrayList;

/**
 * Body of the product searches (41, 45, 46): a page of products, or the given ids.
 */
public class ExploreSearchProductRequest {
    public int limit;
    public int offset;
    public ArrayList<Integer> productIds;
}
