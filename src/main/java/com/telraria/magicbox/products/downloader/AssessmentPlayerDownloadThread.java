package com.telraria.magicbox.products.downloader;

import android.os.AsyncTask;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.UnZipper;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.home.contract.HomeContract;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the assessment player (arguments: its URL, the temp folder, its version) into the temp
 * folder, unzips it over the installed player and saves its version; the temp folder is then
 * removed. Whether or not that worked, the home chain goes on with HomePresenter.callNow.
 */
public class AssessmentPlayerDownloadThread extends AsyncTask<String, Void, Boolean> {

    private static final int TIMEOUT_MS = 15000;

    private final HomeActivity mActivity;
    private final HomeContract.View view;
    private String tempFolder;

    public AssessmentPlayerDownloadThread(HomeActivity mActivity, HomeContract.View view) {
        this.mActivity = mActivity;
        this.view = view;
    }

    @Override
    protected void onPreExecute() {
        view.updateProgress(mActivity.getString(R.string.home_assessment_player_download));
    }

    @Override
    protected Boolean doInBackground(String... params) {
        String playerUrl = params[0].startsWith("http") ? params[0] : "http://" + params[0];
        tempFolder = params[1];
        File zipFile = new File(tempFolder, AppConstants.ASSESSMENT_PLAYER_TEMP_FILE_NAME);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(playerUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                AppLogs.e("AssessmentPlayer", "download answered " + connection.getResponseCode());
                return false;
            }
            zipFile.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(zipFile);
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
            // The installed player is replaced only by a player that came whole.
            File playerFolder = new File(AppConstants.ASSESSMENT_PLAYER_UNZIP_FILE_PATH);
            if (playerFolder.exists()) {
                HomeActivity.homePresenter.removeItemFromPath(playerFolder);
            }
            if (!new UnZipper(zipFile.getAbsolutePath(), AppConstants.ASSESSMENT_PLAYER_UNZIP_FILE_PATH + "/").unzip()) {
                return false;
            }
            PersistenceManager.setAssessmentPlayerVersion(params[2]);
            return true;
        } catch (Exception e) {
            AppLogs.e("AssessmentPlayer", "download failed: " + e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            HomeActivity.homePresenter.removeItemFromPath(new File(tempFolder));
        }
    }

    @Override
    protected void onPostExecute(Boolean installed) {
        AppLogs.e("AssessmentPlayer", installed ? "installed" : "not installed");
        HomeActivity.homePresenter.callNow();
    }
}
