package com.telraria.magicbox.library.filters.model;

import java.util.ArrayList;

/**
 * Body of the save-filter service (55): the filters the user applied to the library.
 */
public class SaveFilterRequest {
    public ArrayList<AppliedFilter> filterList = new ArrayList<AppliedFilter>();
    public int appliedFilterCount;

    public static class AppliedFilter {
        public String filterName;
        public ArrayList<String> filterValues;

        public AppliedFilter(String filterName, ArrayList<String> filterValues) {
            this.filterName = filterName;
            this.filterValues = filterValues;
        }
    }
}
