package com.telraria.magicbox.products.epubExtractor;

/**
 * One table-of-contents entry of an ePub: its title, its target (path from the book's folder,
 * with any fragment), the title of its top-level parent and the id of the table-of-contents file.
 */
public class TOCDataBean {

    private String productID;
    private String href;
    private String title;
    private String parent1;
    private String parent2;
    private String contentID;

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getParent1() {
        return parent1;
    }

    public void setParent1(String parent1) {
        this.parent1 = parent1;
    }

    public String getParent2() {
        return parent2;
    }

    public void setParent2(String parent2) {
        this.parent2 = parent2;
    }

    public String getContentID() {
        return contentID;
    }

    public void setContentID(String contentID) {
        this.contentID = contentID;
    }
}
