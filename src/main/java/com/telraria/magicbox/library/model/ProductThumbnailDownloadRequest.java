package com.telraria.magicbox.library.model;

/**
 * A product's thumbnail: where it is served and the local file it is saved to.
 */
public class ProductThumbnailDownloadRequest {
    public String bookID;
    public String gridThumbnailPath;
    public String localUrl;

    public void setBookID(String bookID) {
        this.bookID = bookID;
    }

    public void setGridThumbnailPath(String gridThumbnailPath) {
        this.gridThumbnailPath = gridThumbnailPath;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getLocalUrl() {
        return localUrl;
    }
}
