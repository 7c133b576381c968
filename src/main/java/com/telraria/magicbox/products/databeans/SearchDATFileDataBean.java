package com.telraria.magicbox.products.databeans;

/**
 * The plain text of one reading-order page of an ePub, which the reader's search looks in.
 */
public class SearchDATFileDataBean {

    private final String productID;
    private final String contentID;
    private final String href;
    private final String text;

    public SearchDATFileDataBean(String productID, String contentID, String href, String text) {
        this.productID = productID;
        this.contentID = contentID;
        this.href = href;
        this.text = text;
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

    public String getText() {
        return text;
    }
}
