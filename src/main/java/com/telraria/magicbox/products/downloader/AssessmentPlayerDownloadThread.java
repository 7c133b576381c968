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

/**
 * Downloads the assessment player (arguments: its URL, the temp folder, its version) into the temp
 * folder, unzips it over the installed player and saves its version; the temp folder is then
 * removed. Whether or not that worked, the home chain goes on with
 * HomePresenter.continueAfterAssessmentPlayer.
 */
public class AssessmentPlayerDownloadThread extends AsyncTask<String, Void, Boolean> {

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
        try {
            if (!ImageDownloadThread.download(playerUrl, zipFile, "assessment player")) {
                return false;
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
            HomeActivity.homePresenter.removeItemFromPath(new File(tempFolder));
        }
    }

    @Override
    protected void onPostExecute(Boolean installed) {
        AppLogs.e("AssessmentPlayer", installed ? "installed" : "not installed");
        HomeActivity.homePresenter.continueAfterAssessmentPlayer();
    }
}
