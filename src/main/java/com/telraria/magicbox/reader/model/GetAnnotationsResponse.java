package com.telraria.magicbox.reader.model;

import com.telraria.magicbox.common.model.MasterResponse;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of the annotations fetch (23): the user's notes and highlights.
 */
public class GetAnnotationsResponse extends MasterResponse {

    public ArrayList<Annotation> annotations;

    public static class Annotation implements Serializable {
        public String productId;
        public int page;
        public String type;
        public String text;
    }
}
