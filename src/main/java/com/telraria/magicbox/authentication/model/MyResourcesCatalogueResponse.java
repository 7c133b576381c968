package com.telraria.magicbox.authentication.model;

import com.telraria.magicbox.common.model.MasterResponse;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of My Resources (27): the resources shared with the user, in innerObjects.products.
 */
public class MyResourcesCatalogueResponse extends MasterResponse {

    public InnerObjects innerObjects;

    public static class InnerObjects implements Serializable {
        public int code;
        public ArrayList<Product> products;
    }

    public static class Product extends ProductFields<FilterList> {
        public String productId;
        public String isbn10;
        public String sysDate;
        public String thumbnailVersion;
        public String subStartDate;
        public String subExpiryDate;
        public int productOrder;
        public String launchToolId;
        public boolean folder;
        /** A plain string, or an object with parentId. */
        public Object parent;
    }

    /** This answer's filter of a product (BookData keeps each answer's type apart). */
    public static class FilterList extends ProductFields.FilterList {
    }
}
