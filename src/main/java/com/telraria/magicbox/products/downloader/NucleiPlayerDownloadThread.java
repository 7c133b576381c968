/*
 * Downloads a zipped player package over HTTP into a temporary folder on external storage, then
 * unpacks it and installs it into the app's own player folder. doInBackground takes the URL, file
 * name and version, writes the zip and returns a map of string status entries. onPostExecute hands
 * that map and the temporary folder to unzipNucleiPlayer, which unzips, copies the result into
 * place through copyDirectory, records the version in shared preferences and deletes the temporary
 * folder. A Timer started before connecting closes the stream, file and connection unless it is
 * cancelled once the response stream opens or the task finishes.
 */
package com.telraria.magicbox.products.downloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UnZipper;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.home.contract.HomeContract;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class NucleiPlayerDownloadThread extends AsyncTask<String, Void, HashMap<String, String>> {

    private HomeActivity mActivity;
    /**
     * Temporary folder path set by doInBackground and read later by onPostExecute, so it is only
     * valid after the background step has run.
     */
    private String fileLocation;

    /**
     * The connection and both streams are fields rather than locals so the timer task, which runs
     * on the Timer's own thread, can close them.
     */
    private HttpURLConnection ucon;
    private InputStream is;
    private FileOutputStream fos;
    private String downloadServerPath;
    private String fileVersion;
    private String fileName;
    private HomeContract.View view;

    /**
     * Created once per task instance; a cancelled Timer cannot schedule again, so each instance
     * arms its timeout only once.
     */
    private Timer timeOutTimer;

    public NucleiPlayerDownloadThread (HomeActivity mActivity, HomeContract.View view){
        this.mActivity = mActivity;
        timeOutTimer = new Timer();
        this.view = view;
    }

    @Override
    protected HashMap<String, String> doInBackground(String... downloadPath) {

        // Expects URL, file name and version in that order; these reads sit outside the try, so a
        // shorter array throws out of doInBackground instead of producing an error map.
        downloadServerPath = downloadPath[0];
        fileName = downloadPath[1];
        fileVersion = downloadPath[2];
        // For a file name "player" the folder is <external storage>/Android/data/player_temp and
        // the zip is player_temp/player.zip.
        String systemFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + fileName + "_temp";
        fileLocation = systemFilePath;
        String systemFileZipPath = systemFilePath + "/" + fileName + ".zip";

        System.out.println("Nuclei Path downloadServerPath --- " + downloadServerPath);
        System.out.println("Nuclei Path systemFileZipPath --- " + systemFileZipPath);

        // Armed before connecting so a stalled connect or header read is also cut off after the
        // timeout.
        initTimeOutTimer();
        URL url;
        if (!downloadServerPath.startsWith("http")) {
            downloadServerPath = "http://" + downloadServerPath;
            Log.e("HTTP Missing",  downloadServerPath);
        }
        HashMap<String, String> response = new HashMap<String, String>();
        File file;
        long total = 0, totalFileSize;
        try {
            file = new File(systemFileZipPath);
            url = new URL(downloadServerPath);

            ucon = (HttpURLConnection) url.openConnection();
            ucon.setConnectTimeout(15000);
            ucon.setReadTimeout(15000);
            ucon.setRequestMethod("GET");

            // Removes a zip left by an earlier run so the new download starts from an empty file.
            if (file.exists()) {
                file.delete();
            }
            ucon.connect();

            // HttpURLConnection throws here for error statuses such as 404 or 416; the map then
            // keeps 416 as "416", folds every other status to "-1" and keeps the raw status in
            // SERVER_ERROR_CODE. The timer is not cancelled on this path, so onPostExecute does
            // it.
            try {
                is = ucon.getInputStream();
            } catch (Exception e) {
                Log.e("Exception called======","input stream exception ==== " + "ucon.getInputStream()");
                System.out.println(">>>>>>>>>>>>>>>>> RESPONSE CODE" + ucon.getResponseCode());

                response.put("Status", "Error");
                response.put("Path", systemFileZipPath);
                response.put("FILEURL", downloadServerPath);
                if (ucon.getResponseCode() == 416) {
                    response.put("ResponseCode", "416");
                } else {
                    response.put("ResponseCode", "-1");
                }
                response.put("SERVER_ERROR_CODE", "" + ucon.getResponseCode());

                e.printStackTrace();
                String responseCode = String.valueOf(ucon.getResponseCode());

                response.put("FILE_NAME", fileName);
                response.put("FILE_VERSION",fileVersion);
                return response;
            }

            byte[] buffer = new byte[1024];
            // getContentLength returns -1 when the server sends no length.
            totalFileSize = ucon.getContentLength();
            // Once the stream is open the timer is cancelled, so from here only the 15-second read
            // timeout limits a stalled transfer.
            if(timeOutTimer != null) {
                Log.e("Time Out Timer", "Cancelling time out timer, download Nuclei player begins");
                timeOutTimer.cancel();
            }
            System.out.println("============ file size ============  " + totalFileSize);

            response.put("CONTENTFILESIZE", "" + totalFileSize);

            if (file.exists() && file.length() == totalFileSize) {

                response.put("Status", "Already exists");
                response.put("Path", systemFileZipPath);
                response.put("FILEURL", downloadServerPath);
                String responseCode = String.valueOf(ucon.getResponseCode());
                response.put("FILE_NAME", fileName);
                response.put("FILE_VERSION",fileVersion);
                return response;
            }

            fos = new FileOutputStream(file);
            long totalSize = 0;

            if (is != null) {
                int dataLen = 0;
                // Copies in 1 KB chunks until read reports end of stream.
                while ((dataLen = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, dataLen);
                    totalSize = totalSize + dataLen;
                    long percentage = (totalSize * 100) / (totalFileSize + total);
                }
            }
            try {
                // For 302 or 301 the Location header is passed back as redirectPath.
                // HttpURLConnection follows same-protocol redirects by itself by default, so these
                // statuses mostly reach this point when a redirect changes protocol.
                if (ucon.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP || ucon.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
                    String locationHea = ucon.getHeaderField("Location");
                    System.out.println("Location>>>>> " + locationHea);
                    response.put("redirectPath", locationHea);
                    response.put("FILEURL", downloadServerPath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            fos.flush();
            fos.close();

            try {
                // Replaces any earlier ResponseCode with the actual HTTP status; "Offline" is used
                // if the status can no longer be read.
                response.put("ResponseCode", "" + ucon.getResponseCode());
                response.put("FILEURL", downloadServerPath);
            } catch (IOException e) {
                response.put("ResponseCode", "Offline");
                response.put("FILEURL", downloadServerPath);
                e.printStackTrace();
            }
            // getResponseCode gives -1 when the reply is not valid HTTP; every other status,
            // redirects included, is marked Downloaded.
            if (ucon.getResponseCode() == -1) {
                response.put("Status", "Error");
            } else {
                response.put("Status", "Downloaded");
            }

            response.put("Path", systemFileZipPath);

        } catch (Exception e) {
            // Any failure above, including a stream closed by the timeout task, lands here.
            // ResponseCode becomes "Offline" when no connection was made or its status cannot be
            // read.
            try {
                if (fos != null) fos.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            response.put("Status", "Error");
            response.put("Path", systemFileZipPath);
            response.put("FILEURL", downloadServerPath);
            try {
                response.put("ResponseCode", ucon == null ? "Offline" : "" + ucon.getResponseCode());
            } catch (IOException e1) {
                response.put("ResponseCode", "Offline");
                e1.printStackTrace();
            }
            String responseCode = "";
            try {
                responseCode = ucon == null ? "" : String.valueOf(ucon.getResponseCode());
            } catch (IOException e1) {
                e1.printStackTrace();
            }

        }
        // FILE_NAME and FILE_VERSION are added on every normal return path because
        // unzipNucleiPlayer builds its paths and preference entries from them.
        response.put("FILE_NAME", fileName);
        response.put("FILE_VERSION",fileVersion);
        return response;
    }

    /**
     * Schedules a one-shot task 15 seconds ahead that waits one more second, then closes the input
     * stream, the file stream and the connection. A read blocked in doInBackground then fails and
     * ends in the outer catch with Status "Error". A null connection only raises an exception that
     * the task catches.
     */
    private void initTimeOutTimer() {
        timeOutTimer.schedule(new TimerTask(){
            @Override
            public void run() {
                Log.e("Time Out Timer", "Time out timer start");
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.e("Time Out Timer", "Cancelling http connection");

                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    ucon.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 15000); //15 sec time out
    }

    protected void onPreExecute() {

        Log.e("Nuclei Download Init","onPreExecute start downloading Nuclei player");

    }

    @Override
    protected void onPostExecute(HashMap<String, String> downloadStatusMap) {
        Log.e("Nuclei Download Init","onPostExecute Nuclei player downloading complete");

        // Cancels the timeout for every result, including the early error return that skipped the
        // cancel in doInBackground.
        if (timeOutTimer != null) {
            Log.e("Time Out Timer", "Cancelling timeOutTimer onPostExecute");
            timeOutTimer.cancel();
        }

        unzipNucleiPlayer(fileLocation, downloadStatusMap);

    }

    /**
     * Installs only when Status is "Downloaded" and ResponseCode is "200", so a 206 or a redirect
     * is discarded. Status is compared first, so the "Already exists" map, which has no
     * ResponseCode, is rejected before ResponseCode is read. Each branch deletes the temporary
     * folder and hides the progress view.
     */
    public  void unzipNucleiPlayer(String playerDownloadDir, HashMap<String, String> downloadMapInfo){

        if (downloadMapInfo.get("Status").equals("Downloaded") && downloadMapInfo.get("ResponseCode").equalsIgnoreCase("200")) {

            // Extracts <dir>/<NAME>.zip into <dir>/<NAME>/.
            UnZipper unZipper = new UnZipper(playerDownloadDir + "/" + downloadMapInfo.get("FILE_NAME") + ".zip", playerDownloadDir + "/" + downloadMapInfo.get("FILE_NAME") + "/");

            boolean unZippedCorrect = unZipper.unzip();
            if(unZippedCorrect) {

                try {
                    // The cast requires the view to be a HomeActivity. The preferences file and
                    // the key stored in it are both named after the file name.
                    SharedPreferences prefs = ((HomeActivity) view).getSharedPreferences(downloadMapInfo.get("FILE_NAME"), Context.MODE_PRIVATE);

                    // The install location is <external
                    // storage>/Android/data/<package>/nuclei_player/<NAME>.
                    File tempPlayerDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/"+MagicBoxApp.appContext.getPackageName() + "/nuclei_player/" + downloadMapInfo.get("FILE_NAME"));
                    File unzipDir = new File(playerDownloadDir + "/" + downloadMapInfo.get("FILE_NAME"));

                    // An existing install loses its stored version and its files before the copy,
                    // so old and new files are never mixed.
                    if (tempPlayerDir.exists()) {

                        prefs.edit().clear().commit();

                        AppUtil.deleteDirectory(tempPlayerDir);

                    }

                    copyDirectory(unzipDir, tempPlayerDir);

                    // The version is recorded only after the copy has finished without an
                    // IOException.
                    prefs.edit().putString(downloadMapInfo.get("FILE_NAME"), downloadMapInfo.get("FILE_VERSION")).commit();

                } catch (IOException e) {

                    e.printStackTrace();

                    // A failed copy leaves a partial install, which is deleted here. Any earlier
                    // version entry was already cleared, so no version remains recorded.
                    File playerDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/"+MagicBoxApp.appContext.getPackageName() + "/nuclei_player/" + downloadMapInfo.get("FILE_NAME"));

                    AppUtil.deleteDirectory(playerDir);

                } finally {

                    // Runs whether or not the copy failed, removing both the zip and the unzipped
                    // temporary copy.
                    AppUtil.deleteDirectory(new File(playerDownloadDir));
                    AppLogs.e("Tobias", "44");
                    view.hideProgress();

                }
            }
            else{
                AppUtil.deleteDirectory(new File(playerDownloadDir));
                AppLogs.e("Tobias", "45");
                view.hideProgress();

            }


        } else {

            AppUtil.deleteDirectory(new File(playerDownloadDir));

            AppLogs.e("Tobias", "46");
            view.hideProgress();

        }

    }

    /**
     * Mirrors a file or directory tree recursively: directories are created with mkdirs and each
     * file is copied in 1 KB chunks, overwriting any target file. Throws IOException when a needed
     * directory cannot be created.
     */
    public  void copyDirectory(File sourceLocation, File targetLocation)
            throws IOException {

        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists() && !targetLocation.mkdirs()) {
                throw new IOException("Cannot create dir " + targetLocation.getAbsolutePath());
            }

            String[] children = sourceLocation.list();
            for (int i = 0; i < children.length; i++) {
                copyDirectory(new File(sourceLocation, children[i]),
                        new File(targetLocation, children[i]));
            }
        } else {

            // make sure the parent directory of the target file exists
            File directory = targetLocation.getParentFile();
            if (directory != null && !directory.exists() && !directory.mkdirs()) {
                throw new IOException("Cannot create dir " + directory.getAbsolutePath());
            }

            InputStream in = new FileInputStream(sourceLocation);
            OutputStream out = new FileOutputStream(targetLocation);

            // Copy the bits from instream to outstream
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        }
    }
}
