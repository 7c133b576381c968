/*
 * Fetches a reader theme zip over HTTP into a per-folder file on the calling thread, sending a
 * percent report to the ProductManager each time the whole-number percent changes. The URL, theme
 * id, folder and manager are fixed when the executor is built, and startThemeDownload takes only
 * the book id that tags the progress and result maps. The result map starts in its error state and
 * is moved to success only after the copy loop ends without an exception, so an early return or an
 * IOException leaves it as an error.
 */
package com.telraria.magicbox.reader.downloader;

import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.products.managers.ProductManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Downloads a reader theme's zip to AppConstants.themeZipPath + folderName + "/" + themeId +
 * ".zip", where ProductManager.readerThemeDownloadInit unzips and installs it. Progress goes to
 * ProductManager.updateThemeProgress as BookID, Status "Downloading" and Progress (percent).
 */
public class ThemeDownloadExecutor {

    private final String downloadUrl;
    private final String themeId;
    private final String folderName;
    private final ProductManager productManager;

    public ThemeDownloadExecutor(String downloadUrl, String themeId, String folderName, ProductManager productManager) {
        this.downloadUrl = downloadUrl;
        this.themeId = themeId;
        this.folderName = folderName;
        this.productManager = productManager;
    }

    /**
     * Downloads on the calling thread and blocks until the download ends.
     *
     * @return BookID, Path, ResponseCode (the HTTP status, "-1" when there was none) and Status:
     * "Downloaded" when the whole zip came with 200, else "Error".
     */
    public HashMap<String, String> startThemeDownload(String bookID) {
        HashMap<String, String> result = new HashMap<String, String>();
        // themeZipPath and folderName are joined directly, so themeZipPath must end with a
        // separator for the zip to land in its own folder.
        File zip = new File(AppConstants.themeZipPath + folderName, themeId + ".zip");
        result.put("BookID", bookID);
        result.put("Path", zip.getPath());
        // Defaults are stored first so that every exit, including the IOException branch, returns
        // a complete map.
        result.put("ResponseCode", "-1");
        result.put("Status", "Error");
        HttpURLConnection connection = null;
        try {
            // The return value of mkdirs is ignored, so a folder that cannot be made shows up
            // later as an IOException from FileOutputStream.
            zip.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
            // getResponseCode sends the request, and a connection failure throws here, which
            // leaves ResponseCode at "-1".
            int responseCode = connection.getResponseCode();
            result.put("ResponseCode", String.valueOf(responseCode));
            // Any code other than 200 returns at once with the code recorded and no file written.
            if (responseCode != HttpURLConnection.HTTP_OK)
                return result;

            // getContentLength gives -1 when the server sends no length, and then every progress
            // report says 0.
            long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(zip);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int read;
                int shown = -1;
                // read returns -1 at the end of the stream, and the > 0 test also stops on a
                // zero-byte read.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                    done += read;
                    // Example: with total 40000, after two reads done is 16384, and
                    // 16384*100/40000 gives 40 by integer division. The long arithmetic keeps
                    // done*100 from overflowing for large files.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    // shown starts at -1, so the first chunk always reports, and later chunks
                    // report only when the integer percent changes.
                    if (percent != shown) {
                        shown = percent;
                        HashMap<String, String> progress = new HashMap<String, String>();
                        progress.put("BookID", bookID);
                        progress.put("Status", "Downloading");
                        progress.put("Progress", String.valueOf(percent));
                        productManager.updateThemeProgress(progress);
                    }
                }
            } finally {
                // Closing in the finally releases the file even when a read or write throws, and
                // that exception still reaches the outer catch.
                in.close();
                out.close();
            }
            result.put("Status", "Downloaded");
        } catch (IOException e) {
            // The failure is only logged, and the caller sees Status still "Error" in the returned
            // map.
            AppLogs.e("Theme Download", "Reader theme " + themeId + " not downloaded: " + e.getMessage());
        } finally {
            // This also runs on the non-200 early return, so the connection is released on every
            // path.
            if (connection != null)
                connection.disconnect();
        }
        return result;
    }
}
