package com.telraria.magicbox.home.interfaces;

import android.app.Activity;

/**
 * Object given to the privacy, user-acceptance and help pages as JS_INTERFACE.
 */
public class PrivacyPolicyJSInterface {

    private final Activity mActivity;

    public PrivacyPolicyJSInterface(Activity activity) {
        mActivity = activity;
    }
}
