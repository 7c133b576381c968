package com.telraria.magicbox.authentication.model;

import com.telraria.magicbox.common.model.MasterResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * Answer of the book's assessment hotspots (12) and questions (50); innerObjects.code is 200 when
 * the book has them.
 */
public class AssessmentHotspotDownloadResponse extends MasterResponse {

    public InnerObjects innerObjects;

    public static class InnerObjects implements Serializable {
        public int code;
        /** The book the assessments belong to (the request's content_id). */
        public String contentId;
        /** One entry per assessment: assessmentId, questionId, pageNum, title, ... */
        public ArrayList<Map<String, Object>> assessments;
    }
}
