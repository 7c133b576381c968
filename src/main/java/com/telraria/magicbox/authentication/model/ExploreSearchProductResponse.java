package com.telraria.magicbox.authentication.model;

import com.telraria.magicbox.common.model.MasterResponse;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of the explore search (41): one page of the school's store.
 */
public class ExploreSearchProductResponse extends MasterResponse {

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

    /**
     * One filter a product belongs to: the filter's name and the product's values for it.
     */
    public static class FilterList implements Serializable {
        public String filterName;
        public ArrayList<String> filterValues;
    }
}
