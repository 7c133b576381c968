package com.telraria.magicbox.products.databeans;

import java.util.HashMap;

/**
 * The stored book information of an indexed ePub, by the keys ProductManager.setePubExtractor
 * stores (productID, rendertype, title, orientation, ...).
 */
public class BookInfoDataBean {

    private final HashMap<String, String> info;

    public BookInfoDataBean(HashMap<String, String> info) {
        this.info = info;
    }

    /**
     * @return "true" for a reflowable book, "false" for a fixed-layout one.
     */
    public String getRenderType() {
        return info.get("rendertype");
    }
}
