package com.telraria.magicbox.authentication.managers;

import com.google.gson.Gson;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.model.GetTokenResponse;
import com.telraria.magicbox.authentication.model.TenantModuleConfigurationResponse;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.StaticWebConstants;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceConstants;
import com.telraria.magicbox.common.persistance.PersistenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Signs a user in to the school at an address: tenant configuration (2), module configuration (3),
 * then the token (5). Each answer is stored as the app reads it back (PersistenceManager, which
 * TenantManager and TenantSettingsManager read), then the school's WebConstant, the licence code
 * and the user's product ids are set up in memory. The launcher signs in with it, the sync asks
 * for the token again.
 */
public class SignInManager implements WebServiceListener, StaticWebConstants {

    public interface SignInListener {
        void onSignedIn();

        /**
         * @param message the failure's text when the server gave no field errors
         * @param errors  the server's field errors, or null
         */
        void onSignInError(String message, ValidationError[] errors);
    }

    /** The school address the user signed in at, kept with the user's login details. */
    public static final String KEY_SCHOOL_ADDRESS = "schoolAddress";

    private final SignInListener listener;
    private String address;
    private String userName;
    private String password;

    public SignInManager(SignInListener listener) {
        this.listener = listener;
    }

    public static boolean isSignedIn() {
        return PersistenceManager.getLoginDetails(PersistenceConstants.KEY_TOKEN) != null
                && PersistenceManager.getUserLoginDetails(KEY_SCHOOL_ADDRESS) != null;
    }

    /**
     * Makes the app's requests go to the school at address (host[:port]).
     */
    public static void useSchool(String address) {
        MagicBoxApp.getAppInstance().setWebConstantInstance(WebConstant.getInstance(address));
    }

    /**
     * Sets up in memory what the stored sign-in gives: the school's WebConstant, the licence code
     * (AppConstants.LICENSE_KEYCODE) and the product ids the token answer listed, which also
     * replace the stored assigned ids.
     */
    public static void resume() {
        Gson gson = new Gson();
        useSchool(PersistenceManager.getUserLoginDetails(KEY_SCHOOL_ADDRESS));
        GetTokenResponse.Licensing licence = gson.fromJson(
                PersistenceManager.getLoginDetails(PersistenceConstants.KEY_LICENSINGSRVRES), GetTokenResponse.Licensing.class);
        AppConstants.LICENSE_KEYCODE = licence == null ? 0 : licence.code;
        String[] ids = gson.fromJson(PersistenceManager.getLoginDetails(PersistenceConstants.KEY_PRODUCTSIDS), String[].class);
        ArrayList<String> productIds = ids == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(ids));
        MagicBoxApp.loginDetails = new LoginDetailsManager();
        MagicBoxApp.loginDetails.addAssignedBookIds(productIds);
        PersistenceManager.setLoginDetails(Collections.singletonMap(PersistenceConstants.ASSIGNED_BOOK_IDS, gson.toJson(productIds)));
    }

    /**
     * Signs in at the school address with the user name and password: 2, 3, then 5.
     */
    public void signIn(String address, String userName, String password) {
        this.address = address;
        this.userName = userName;
        this.password = password;
        useSchool(address);
        WebManager.getService(WS_CODE_TENANT_CONFIGURATION, this).getData();
    }

    /**
     * Asks the stored school for a new token (5) and stores it as the sign-in does.
     */
    public void getToken(String userName, String password) {
        this.address = PersistenceManager.getUserLoginDetails(KEY_SCHOOL_ADDRESS);
        this.userName = userName;
        this.password = password;
        useSchool(address);
        WebManager.getService(WS_CODE_GET_TOKEN, this).getData(userName, password);
    }

    private void storeToken(GetTokenResponse answer) {
        PersistenceManager.setLoginDetails(answer);
        Map<String, String> user = new HashMap<String, String>();
        user.put(PersistenceConstants.KEY_USERNAME, userName);
        user.put(PersistenceConstants.KEY_PASSWORD, password);
        user.put(PersistenceConstants.KEY_TENANT_NAME, answer.tenantName);
        user.put(PersistenceConstants.KEY_TOKEN, answer.token);
        user.put(KEY_SCHOOL_ADDRESS, address);
        PersistenceManager.setUserLoginDetails(user);
        resume();
    }

    @Override
    public void onServiceBegin(int taskCode) {
    }

    @Override
    public void onServiceSuccess(MasterResponse masterResponse, int taskCode) {
        if (taskCode == WS_CODE_TENANT_CONFIGURATION) {
            PersistenceManager.setTenantDetails(masterResponse);
            // https and the app id of the stored configuration change the school's URLs.
            useSchool(address);
            WebManager.getService(WS_CODE_TENANT_MODULE_CONFIGURATION, this).getData();
        } else if (taskCode == WS_CODE_TENANT_MODULE_CONFIGURATION) {
            PersistenceManager.setTenantModuleConfigurationDetails(((TenantModuleConfigurationResponse) masterResponse).modules);
            WebManager.getService(WS_CODE_GET_TOKEN, this).getData(userName, password);
        } else if (taskCode == WS_CODE_GET_TOKEN) {
            storeToken((GetTokenResponse) masterResponse);
            listener.onSignedIn();
        }
    }

    @Override
    public void onServiceError(String errorMsg, int taskCode, int errorCode) {
        listener.onSignInError(errorMsg, null);
    }

    @Override
    public void onValidationError(ValidationError[] errors, int taskCode) {
        listener.onSignInError(null, errors);
    }
}
