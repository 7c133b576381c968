/*
 * Holds the server's answer to the school configuration request: a code and a nested flag saying
 * whether nuclei are visible, both exposed through getters only.
 */
package com.telraria.magicbox.library.model;

import com.telraria.magicbox.common.model.MasterResponse;

import java.io.Serializable;

/**
 * Answer of the school configuration (33).
 */
public class SchoolConfigResponse extends MasterResponse {

    /**
     * Has no setter, so it stays null unless filled from outside this class; callers check it
     * before reading the code or visibility.
     */
    private SchoolConfig object;

    public SchoolConfig getObject() {
        return object;
    }

    public static class SchoolConfig implements Serializable {
        private Integer code;
        private NucleiVisibility nucleiVisibility;

        public Integer getCode() {
            return code;
        }

        /**
         * May be null.
         */
        public NucleiVisibility getNucleiVisibility() {
            return nucleiVisibility;
        }
    }

    public static class NucleiVisibility implements Serializable {
        private boolean visibilty;

        /**
         * Reads a primitive, so an absent value reads as false.
         */
        public boolean getVisibilty() {
            return visibilty;
        }
    }
}
