package com.telraria.magicbox.home.presenter;

import com.telraria.magicbox.R;
import com.telraria.magicbox.authentication.managers.SignInManager;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.home.activities.HomeActivity;

/**
 * The home screen's sync: signs the user in again (5) at the stored school, stores the token as
 * the sign-in does, then runs the home chain again. The sync button stops turning when the
 * sign-in has answered; a failure shows the server's error on the home screen.
 */
public class SyncPresenter implements SignInManager.SignInListener {

    public void sync(String userName, String password) {
        new SignInManager(this).getToken(userName, password);
    }

    @Override
    public void onSignedIn() {
        HomeActivity.syncImageButton.clearAnimation();
        HomeActivity.homePresenter.callProductCatalogueWebService();
    }

    @Override
    public void onSignInError(String message, ValidationError[] errors) {
        HomeActivity.syncImageButton.clearAnimation();
        if (message == null) {
            message = errors != null && errors.length > 0 ? errors[0].message : HomeActivity.homeActivity.getString(R.string.error_tech);
        }
        HomeActivity.homeActivity.showError(message);
    }
}
