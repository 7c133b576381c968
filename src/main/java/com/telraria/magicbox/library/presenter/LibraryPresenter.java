package com.telraria.magicbox.library.presenter;

import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.library.contract.LibraryContract;
import com.telraria.magicbox.library.filters.model.SaveFilterRequest;

import java.util.ArrayList;
import java.util.Map;

/**
 * Presenter of the library screen. The view is static so that the download and sync code can
 * refresh the library that is showing.
 */
public class LibraryPresenter implements LibraryContract.Presenter, WebServiceListener {

    public static LibraryContract.View view;

    public LibraryPresenter(LibraryContract.View view) {
        LibraryPresenter.view = view;
    }

    /**
     * Sends the filters of AppConstants.selectedFiltersList that have values chosen to the
     * save-filter service (55): to the DRM store when the tenant uses DRM, else to the catalogue.
     */
    @Override
    public void PersistFilterOnServer() {
        SaveFilterRequest request = new SaveFilterRequest();
        for (Map.Entry<String, ArrayList<String>> filter : AppConstants.selectedFiltersList.entrySet()) {
            if (filter.getValue() != null && !filter.getValue().isEmpty()) {
                request.filterList.add(new SaveFilterRequest.AppliedFilter(filter.getKey(), new ArrayList<String>(filter.getValue())));
                request.appliedFilterCount += filter.getValue().size();
            }
        }
        WebManager.getService(55, this).getData(request, TenantSettingsManager.getInstance().isDRMEnable());
    }

    @Override
    public void onServiceBegin(int taskCode) {
        AppLogs.d(AppLogs.TAG, "saving the library filter");
    }

    @Override
    public void onServiceSuccess(MasterResponse response, int taskCode) {
        AppLogs.d(AppLogs.TAG, "library filter saved on the server");
    }

    @Override
    public void onServiceError(String errorMessage, int taskCode, int errorCode) {
        AppLogs.e(AppLogs.TAG, "library filter not saved: " + errorMessage);
    }

    @Override
    public void onValidationError(ValidationError[] validationErrors, int taskCode) {
        AppLogs.e(AppLogs.TAG, "library filter refused by the server");
    }
}
