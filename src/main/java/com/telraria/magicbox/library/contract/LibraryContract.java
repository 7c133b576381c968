package com.telraria.magicbox.library.contract;

import java.util.HashMap;

/**
 * The library screen (LibraryFragment) and its presenter.
 */
public interface LibraryContract {

    interface View {
        void showProgress();

        void hideProgress();

        void showDialogMessage(int length, int message);

        void showError(String errorMessage);

        void refreshAdapter();

        void refreshAdapterAgain();

        void refreshUIElements();

        void updateProductDownloadProgress(HashMap<String, String> progressMap);

        void showProductDownloadProgressBar(String bookID);
    }

    interface Presenter {
        /**
         * Saves the applied library filters on the server.
         */
        void PersistFilterOnServer();
    }
}
