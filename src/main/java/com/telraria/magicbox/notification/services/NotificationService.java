/*
 * Sends a GET for the user's first page of notifications to the notification URL passed through
 * withLogin, and expects a MasterResponse.
 */
package com.telraria.magicbox.notification.services;

import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.network.GsonWebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * Loads the user's first page of notifications.
 */
public class NotificationService extends GsonWebService {

    public NotificationService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    /**
     * params is ignored, so no page number is sent.
     */
    @Override
    public void getData(Object... params) {
        get(withLogin(urls().URL_GET_NOTIFICATION), MasterResponse.class);
    }
}
