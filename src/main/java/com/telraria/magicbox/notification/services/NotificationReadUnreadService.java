/*
 * POSTs params[0], a read or unread change for one notification, to the read-unread URL passed
 * through withLogin, and expects a MasterResponse.
 */
package com.telraria.magicbox.notification.services;

import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.network.GsonWebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * Marks one notification read or unread (the request in params[0]).
 */
public class NotificationReadUnreadService extends GsonWebService {

    public NotificationReadUnreadService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    @Override
    public void getData(Object... params) {
        // The body is sent as given; its type is not checked here.
        post(withLogin(urls().URL_GET_NOTIFICATION_READ_UNREAD), param(params, 0), MasterResponse.class);
    }
}
