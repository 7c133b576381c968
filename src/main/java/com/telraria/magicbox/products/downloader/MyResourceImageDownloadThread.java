/*
 * Subclass of ImageDownloadThread whose one change is handOn, which passes the finished request on
 * to the home presenter's My Resources step.
 */
package com.telraria.magicbox.products.downloader;

import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.model.ProductThumbnailDownloadRequest;

/**
 * ImageDownloadThread for a My Resources product: the chain goes on through
 * HomePresenter.myResourceThumbnailDownloadedDoNext.
 */
public class MyResourceImageDownloadThread extends ImageDownloadThread {

    public MyResourceImageDownloadThread(String thumbnailVersion, ProductThumbnailDownloadRequest request) {
        super(thumbnailVersion, request);
    }

    @Override
    protected void handOn() {
        // HomeActivity.homePresenter is a static field and must be set before this runs, or the
        // call throws NullPointerException.
        HomeActivity.homePresenter.myResourceThumbnailDownloadedDoNext(request);
    }
}
