package com.telraria.magicbox.products.epubExtractor;

/**
 * One manifest item of an ePub: its id, its path from the book's folder and its media type.
 */
public class ContentInfo {

    private final String productID;
    private final String contentID;
    private final String href;
    private final String type;

    public ContentInfo(String productID, String contentID, String href, String type) {
        this.productID = productID;
        this.contentID = contentID;
        this.href = href;
        this.type = type;
    }

    public String getProductID() {
        return productID;
    }

    public String getContentID() {
        return contentID;
    }

    public String getHref() {
        return href;
    }

    public String getType() {
        return type;
    }
}
