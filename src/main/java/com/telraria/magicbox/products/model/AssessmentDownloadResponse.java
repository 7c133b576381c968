package com.telraria.magicbox.products.model;

import com.telraria.magicbox.common.model.MasterResponse;

import java.io.Serializable;

/**
 * Answer of the assessment player check (29): where the current player is and its version.
 */
public class AssessmentDownloadResponse extends MasterResponse {

    public InnerObjects innerObjects;

    public static class InnerObjects implements Serializable {
        public int code;
        public String playerPath;
        public int playerVersion;
    }
}
