package com.telraria.magicbox.authentication.model;

import com.telraria.magicbox.common.model.MasterResponse;

import java.util.ArrayList;

/**
 * Answer of the library product search (45) and of its metadata refresh (46): the assigned products.
 */
public class LibrarySearchProductResponse extends MasterResponse {

    public int totalCount;
    public ArrayList<ProductDetail> productDetail;

    public static class ProductDetail extends ProductFields<FilterList> {
        public int productId;
        public int thumbnailVersion;
        public int launchToolId;
        public String contentGroupName;
        public boolean favourite;
        public boolean assigned;
    }

    /** This answer's filter of a product (BookData keeps each answer's type apart). */
    public static class FilterList extends ProductFields.FilterList {
    }
}
