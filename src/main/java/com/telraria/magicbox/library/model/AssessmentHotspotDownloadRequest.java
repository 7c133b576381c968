package com.telraria.magicbox.library.model;

/**
 * The book whose assessments are asked for (12, 50).
 */
public class AssessmentHotspotDownloadRequest {
    public String bookID;

    public void setBookID(String bookID) {
        this.bookID = bookID;
    }
}
