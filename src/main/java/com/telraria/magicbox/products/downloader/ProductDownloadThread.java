/*
 * Downloads one product file over HTTP to a given path and reports progress and the result to
 * ProductManager as maps of string entries. Except for thumbnails, it resumes from bytes already
 * on disk. doInBackground adds its expected size to the static
 * AppConstants.totalDownloadingContentDataSize, shared by all running downloads, to check free
 * space. onPostExecute or cancelDownload subtracts that share again. Progress is published only
 * for "Book" downloads, once per whole-percent change, and is forwarded on the main thread through
 * updateProgress. The final map goes to onProductDownloadCompleted.
 */
package com.telraria.magicbox.products.downloader;

import android.os.AsyncTask;
import android.util.Log;

import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.products.managers.ProductManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class ProductDownloadThread  extends AsyncTask<String, HashMap<String, String>, HashMap<String, String>> {

    private ProductManager prodAccess;
    /**
     * Bytes already on disk plus this response's content length; the same amount is added to the
     * shared total and later removed.
     */
    private long contentActualSize;
    FileOutputStream fos;
    private int productDownloadType;
    private InputStream is;
    private String oldThumbnailVersion;
    /**
     * Public so callers outside the task can reach the connection; cancelDownload disconnects it.
     */
    public HttpURLConnection ucon;

    public ProductDownloadThread(ProductManager prodAccess) {
        this.prodAccess = prodAccess;
    }

    @Override
    protected HashMap<String, String> doInBackground(String... params) {
        long downloadedSize = 0;
        // Parameters are URL, destination path, product id and folder type ("Thumbnails" and
        // "Book" change the behaviour).
        String downloadServerPath = params[0];
        String pathToWrite = params[1];
        String productIdToWrite = params[2];
        String folderPath = params[3];
        URL url;
        String mobileDownloadPath = downloadServerPath;
        if (!mobileDownloadPath.startsWith("http")) {
            mobileDownloadPath = "http://" + mobileDownloadPath;
            Log.e("HTTP Missing",  mobileDownloadPath);
        }
        HashMap<String, String> response = new HashMap<String, String>();
        File file;
        long totalFileSize, downloadedPreviousSize;
        try {
            file = new File(pathToWrite);
            // The destination must have a parent directory; it is created if missing.
            file.getParentFile().mkdirs();

            if (file.exists()) {
                // The existing length is the resume offset, for example 40000 bytes from an
                // interrupted run.
                downloadedSize = file.length();
                downloadedPreviousSize = file.length();
            } else {
                downloadedSize = 0;
                downloadedPreviousSize = 0;
            }
            Log.e("BOOK DWNLDRESUMESIZE", ""+downloadedSize+","+downloadedPreviousSize);
            if (downloadedSize == 0) {
                url = new URL(mobileDownloadPath);

            } else {
                url = new URL(mobileDownloadPath);
            }
            System.out.println("DownloadThread.doInBackground()---   " + url);
            ucon = (HttpURLConnection) url.openConnection();
            ucon.setRequestMethod("GET");
            // Resume a partial download from the bytes already on disk
            if (file.exists() && !folderPath.equalsIgnoreCase("Thumbnails")) {
                // With 40000 bytes on disk this sends "bytes=40000-". A server replies 206 with
                // only the rest, 200 with the whole file, or 416 when the offset is past the end.
                // Thumbnails are always fetched whole.
                ucon.setRequestProperty("Range", "bytes=" + downloadedSize + "-");

            }
            ucon.connect();

            // Error statuses make getInputStream throw. 416, which is also returned when the file
            // on disk is already complete, is kept as "416"; every other status is reported as
            // "-1".
            try {

                is = ucon.getInputStream();
            } catch (Exception e) {
                Log.e("===Exception called===", "=====input stream exception===== " + "ucon.getInputStream()");
                System.out.println(">>>>>>>>>>>>>>>>> RESPONSE CODE" + ucon.getResponseCode());

                response.put("Status", "Error");
                response.put("BookID", productIdToWrite);
                response.put("Path", pathToWrite);
                response.put("FILEURL", mobileDownloadPath);
                if (ucon.getResponseCode() == 416) {
                    response.put("ResponseCode", "416");
                } else {
                    response.put("ResponseCode", "-1");
                }
                response.put("SERVER_ERROR_CODE", "" + ucon.getResponseCode());

                e.printStackTrace();
                ucon.disconnect();
                return response;
            }

            byte[] buffer = new byte[1024];
            totalFileSize = ucon.getContentLength();
            // Example: 40000 bytes on disk and a content length of 60000 give 100000. An unknown
            // length (-1) lowers the sum by one.
            contentActualSize = downloadedSize + totalFileSize;
            AppConstants.totalDownloadingContentDataSize += contentActualSize;
            // Check free space on the device for all downloads in progress
            response.put("totalSize", String.valueOf(contentActualSize));
            // Checks the total of all running downloads, not only this one. "99999" signals too
            // little space, and onPostExecute still removes this task's share.
            boolean isFreeSpaceAvailableOnDevice = AppUtil.checkFreeMemoryAvailabilityOnDevice(AppConstants.totalDownloadingContentDataSize);
            if (!isFreeSpaceAvailableOnDevice) {
                response.put("Status", "Error");
                response.put("BookID", productIdToWrite);
                response.put("Path", pathToWrite);
                response.put("FILEURL", mobileDownloadPath);
                response.put("ResponseCode", "99999");
                return response;
            }

            // Status 211 is reported as an error with ResponseCode "211".
            if (ucon.getResponseCode() == 211) {
                response.put("Status", "Error");
                response.put("BookID", productIdToWrite);
                response.put("Path", pathToWrite);
                response.put("FILEURL", mobileDownloadPath);
                response.put("ResponseCode", "211");

                return response;
            }

            response.put("CONTENTFILESIZE", "" + totalFileSize);

            // Appends to the partial file only when resuming; fresh downloads and thumbnails
            // truncate it.
            if (downloadedPreviousSize == 0 || folderPath.equalsIgnoreCase("Thumbnails")) {
                fos = new FileOutputStream(file);
            } else {
                fos = new FileOutputStream(file,true);
            }
            long totalSize = downloadedPreviousSize;

            long percentage = 0;
            Log.d("----->", String.valueOf(ucon.getResponseCode()));
            if (ucon.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP || ucon.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
                // redirects are reported below without downloading
            } else {
                // A file whose length equals the full content length on a non-206 reply is treated
                // as complete and left unchanged.
                if (file.exists() && file.length() == totalFileSize && ucon.getResponseCode() != HttpURLConnection.HTTP_PARTIAL && !folderPath.equalsIgnoreCase("Thumbnails")) {

                    response.put("Status", "Already exists");
                    response.put("BookID", productIdToWrite);
                    response.put("Path", pathToWrite);
                    response.put("FILEURL", mobileDownloadPath);
                    fos.close();
                    return response;
                }


                if (is != null) {
                    long prevPercent = 0;

                    int dataLen = 0;
                    // After a cancel, the loop stops at the next chunk without writing it and
                    // leaves the partial file on disk, so a later run resumes from its length.
                    while ((dataLen = is.read(buffer)) > 0) {
                        if (isCancelled()) {
                            break;
                        }
                        fos.write(buffer, 0, dataLen);
                        totalSize = totalSize + dataLen;
                        // With 40000 bytes resumed, 60000 bytes expected in this response and
                        // 10000 received so far: (50000 × 100) / 100000 = 50.
                        percentage = (int) ((totalSize * 100) / (totalFileSize + downloadedPreviousSize));
                        if (folderPath.equals("Book")) {
                            if (percentage != prevPercent) {
                                prevPercent = percentage;
                                /*
                                 * UpdateStatus
                                 */
                                response.put("Status", "Downloading");
                                response.put("BookID", productIdToWrite);
                                response.put("Progress", "" + percentage);
                                response.put("FILEURL", mobileDownloadPath);
                                // The same map object is published and then filled with the final
                                // entries, so the receiver should read it right away.
                                publishProgress(response);
                            }
                        }
                    }
                }
            }

            try {
                if (ucon.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP || ucon.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
                    String locationHea = ucon.getHeaderField("Location");
                    System.out.println("Location>>>>> " + locationHea);
                    response.put("redirectPath", locationHea);
                    response.put("FILEURL", mobileDownloadPath);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            fos.flush();
            fos.close();

            try {
                response.put("ResponseCode", "" + ucon.getResponseCode());
                response.put("FILEURL", mobileDownloadPath);
            } catch (IOException e) {
                response.put("ResponseCode", "Offline");
                response.put("FILEURL", mobileDownloadPath);
                e.printStackTrace();
            }
            // A status of -1 means the reply was not valid HTTP; every other status, redirects
            // included, counts as Downloaded.
            if (ucon.getResponseCode() == -1) {
                response.put("Status", "Error");
            } else {
                response.put("Status", "Downloaded");
            }

            response.put("BookID", productIdToWrite);
            response.put("Path", pathToWrite);

        } catch (Exception e) {
            // Any failure, including a stream closed by cancelDownload, ends here. ResponseCode is
            // "Offline" when there is no connection or its status cannot be read.
            try {
                if (fos != null) fos.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            response.put("Status", "Error");
            response.put("BookID", productIdToWrite);
            response.put("Path", pathToWrite);
            response.put("FILEURL", mobileDownloadPath);
            try {
                response.put("ResponseCode", ucon == null ? "Offline" : "" + ucon.getResponseCode());
            } catch (IOException e1) {
                response.put("ResponseCode", "Offline");
                e1.printStackTrace();
            }

        }

        return response;

    }

    /**
     * Removes this task's share of the shared total only while the total is positive, then hands
     * the final map to the manager. Exceptions from the manager are caught so they do not reach
     * the main thread.
     */
    protected void onPostExecute(HashMap<String, String> updateMap) {

        super.onPostExecute(updateMap);
        try {
            if (AppConstants.totalDownloadingContentDataSize > 0) {
                AppConstants.totalDownloadingContentDataSize -= contentActualSize;
            }
            prodAccess.onProductDownloadCompleted(updateMap);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onProgressUpdate(HashMap<String, String>... updateMap) {
        super.onProgressUpdate(updateMap);
        try {
            // Progress is forwarded only when the connection reports a valid HTTP status.
            if (ucon.getResponseCode() != -1) {
                prodAccess.updateProgress(updateMap[0]);

            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * AsyncTask calls onCancelled instead of onPostExecute after cancel, so the size share is
     * removed here. That only happens once the stream has opened, because contentActualSize is set
     * shortly after that. Closing the stream makes a blocked read fail, and cancel(true) also
     * interrupts the worker thread.
     */
    public void cancelDownload() {
        if (is != null) {
            if (AppConstants.totalDownloadingContentDataSize > 0) {
                AppConstants.totalDownloadingContentDataSize -= contentActualSize;
            }
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (ucon != null) {
            ucon.disconnect();
        }

        cancel(true);
    }


}
