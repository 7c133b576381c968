package com.telraria.magicbox.home.contract;

/**
 * The home screen and the presenter that runs its sync chain.
 */
public interface HomeContract {

    interface View {
        void showProgress();

        void hideProgress();

        void updateProgress(String message);

        void showError(String errorMessage);

        /**
         * Shows message (a dialog number) for length (0 short, 1 long); isAlert shows it as an
         * alert to acknowledge instead of a passing note.
         */
        void showDialogMessage(int message, int length, boolean isAlert);

        /**
         * The catalogue has changed what the screen offers (e.g. the assessment products flag).
         */
        void refreshUIElements();
    }

    interface Presenter {
        void callProductCatalogueWebService();

        void callMyResourcesCatalogueWebService();
    }
}
