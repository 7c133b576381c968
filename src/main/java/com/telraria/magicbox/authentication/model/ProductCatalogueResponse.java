package com.telraria.magicbox.authentication.model;

import com.telraria.magicbox.common.model.MasterResponse;

import java.util.ArrayList;

/**
 * Answer of the product catalogue (9) and of the metadata refresh (13): the user's products.
 */
public class ProductCatalogueResponse extends MasterResponse {

    public ArrayList<ProductDetail> productDetail;

    public static class ProductDetail extends ProductFields<FilterList> {
        public String productId;
        public String isbn10;
        public String sysDate;
        public String thumbnailVersion;
        public String subStartDate;
        public String subExpiryDate;
        public int productOrder;
        public String launchToolId;
        public boolean folder;
        public boolean isFavorite;
        public boolean isAssigned;
        public String offlineDays;
    }

    /** This answer's filter of a product (BookData keeps each answer's type apart). */
    public static class FilterList extends ProductFields.FilterList {
    }
}
