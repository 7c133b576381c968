/*
 * Sends a GET to the select-all-read URL passed through withLogin so that all the user's
 * notifications are marked read, and expects a MasterResponse.
 */
package com.telraria.magicbox.notification.services;

import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.network.GsonWebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * Marks all the user's notifications read.
 */
public class NotificationSelectAllService extends GsonWebService {

    public NotificationSelectAllService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    /**
     * params is ignored.
     */
    @Override
    public void getData(Object... params) {
        get(withLogin(urls().URL_SELECT_ALL_NOTIFICATION_READ), MasterResponse.class);
    }
}
