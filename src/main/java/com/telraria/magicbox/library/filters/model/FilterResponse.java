package com.telraria.magicbox.library.filters.model;

import com.telraria.magicbox.common.model.MasterResponse;

import java.util.ArrayList;

/**
 * Answer of the filters service (11): the school's filter groups, each with its values.
 */
public class FilterResponse extends MasterResponse {
    public int code;
    public ArrayList<Filter> filterList;

    public static class Filter {
        public String name;
        public ArrayList<String> values;
    }
}
