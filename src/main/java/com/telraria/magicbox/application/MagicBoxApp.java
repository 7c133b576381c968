/*
 * Keeps process-wide static handles to the running Application, so other code can reach a Context
 * and this instance without passing them around. It also holds one WebConstant that callers supply
 * through the setter. Both statics stay null until onCreate runs, so any read before then sees
 * null.
 */
package com.telraria.magicbox.application;

import android.app.Application;
import android.content.Context;

import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.common.constants.ResponseCodes;
import com.telraria.magicbox.common.network.ConnectivityReceiver;
import com.telraria.magicbox.common.network.WebConstant;

/**
 * Application class
 */

public class MagicBoxApp extends Application implements ResponseCodes {

    //************************* Variables *******************************

    public static Context appContext;
    public static MagicBoxApp magicBoxApp;
    /**
     * Created once when the class loads, independently of onCreate, so it exists even before
     * appContext is set.
     */
    public static LoginDetailsManager loginDetails = new LoginDetailsManager();
    public WebConstant webConstant;

    //************************* Methods *********************************

    @Override
    public void onCreate() {
        super.onCreate();
        // Set after super.onCreate so both statics point at this instance for the rest of the
        // process.
        appContext = this;
        magicBoxApp = this;
    }

    /**
     * @return instance of MagicBoxApp
     */
    public static MagicBoxApp getAppInstance() {
        // Returns null if called before onCreate has run.
        return magicBoxApp;
    }

    /**
     * Sets instance of WebConstant.
     * @param pWebConstant instance of WebConstant
     */
    public void setWebConstantInstance(final WebConstant pWebConstant) {
        this.webConstant = pWebConstant;
    }

    /**
     * @return Returns instance of WebConstant.
     */
    public WebConstant getWebConstantInstance() {
        // Null until setWebConstantInstance has been called.
        return webConstant;
    }

    /**
     * Set ConnectivityReceiverListener instance for LISTENER
     *
     * @param connectivityReceiverListener instance of ConnectivityReceiver.ConnectivityReceiverListener
     */
    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener connectivityReceiverListener) {
        // Writes a static field on ConnectivityReceiver, so only the most recently set listener is
        // kept and a later call replaces an earlier one.
        ConnectivityReceiver.connectivityReceiverListener = connectivityReceiverListener;
    }
}
