package com.telraria.magicbox.products.downloader;

import android.os.AsyncTask;

import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.library.model.ProductThumbnailDownloadRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Downloads a catalogue product's thumbnail. Arguments: the thumbnail URL, the local file, the
 * book id and the kind ("Thumbnails"). Whether or not the file came, the home chain then goes on
 * (HomePresenter.thumbnailDownloadedDoNext). A refreshed thumbnail (a version given) also has its
 * new version stored.
 */
public class ImageDownloadThread extends AsyncTask<String, Void, Boolean> {

    private static final int TIMEOUT_MS = 15000;

    protected final String thumbnailVersion;
    protected final ProductThumbnailDownloadRequest request;

    public ImageDownloadThread(String thumbnailVersion, ProductThumbnailDownloadRequest request) {
        this.thumbnailVersion = thumbnailVersion;
        this.request = request;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return download(params[0], new File(params[1]), params[2]);
    }

    /**
     * Downloads url into file through a ".part" file, so that file appears only whole.
     *
     * @return whether the server answered 200 and the file came whole
     */
    static boolean download(String url, File file, String what) {
        File partFile = new File(file.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                AppLogs.e("Download", what + " answered " + connection.getResponseCode());
                return false;
            }
            file.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(partFile);
            try {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            } finally {
                in.close();
                out.close();
            }
            return partFile.renameTo(file);
        } catch (Exception e) {
            AppLogs.e("Download", what + ": " + e);
            partFile.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean downloaded) {
        if (downloaded && thumbnailVersion != null && !thumbnailVersion.isEmpty() && LibraryFragment.getProdAccess() != null) {
            HashMap<String, String> downloadData = new HashMap<String, String>();
            downloadData.put("BookID", request.bookID);
            LibraryFragment.getProdAccess().updateDataForThumbnailDownload(downloadData);
        }
        handOn();
    }

    protected void handOn() {
        HomeActivity.homePresenter.thumbnailDownloadedDoNext(request);
    }
}
