package com.telraria.magicbox.common.network;

import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;

/**
 * Receives the events of a WebService, each with the service's task code.
 */
public interface WebServiceListener {

    void onServiceBegin(int taskCode);

    void onServiceSuccess(MasterResponse response, int taskCode);

    void onServiceError(String errorMessage, int taskCode, int errorCode);

    void onValidationError(ValidationError[] validationErrors, int taskCode);
}
