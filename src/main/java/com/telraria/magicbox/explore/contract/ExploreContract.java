package com.telraria.magicbox.explore.contract;

/**
 * The explore tab and the presenter that searches the school's store for it.
 */
public interface ExploreContract {

    interface View {
        /**
         * AppConstants.exploreSearchDataDictionary holds the products of the latest search.
         */
        void showExploreProducts();
    }

    interface Presenter {
        void setExploreView(View exploreView);

        void callExploreSearchProductService();
    }
}
