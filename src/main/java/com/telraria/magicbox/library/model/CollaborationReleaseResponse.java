package com.telraria.magicbox.library.model;

import com.telraria.magicbox.common.model.MasterResponse;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of the collaboration release check (30): the current version and path of each module.
 */
public class CollaborationReleaseResponse extends MasterResponse {

    public ArrayList<Module> module;

    public static class Module implements Serializable {
        public String name;
        public String version;
        public String path;
    }
}
