package com.telraria.magicbox.authentication.model;

import java.io.Serializable;
import java.util.ArrayList;

public class LibrarySearchProductResponse {

    /**
     * One filter of a product: its name (for example "Grade") and the product's values for it.
     */
    public static class FilterList implements Serializable {
        public String filterName;
        public ArrayList<String> filterValues;
    }
}
