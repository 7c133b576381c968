/*
 * Edits the user's account at a product's outside tool. onCreate fills the fields from the intent
 * extras. Save builds a request map from those extras and the edited fields and hands it to web
 * service 22, with this activity as the listener. Success closes the screen with RESULT_OK; an
 * error or a validation failure re-enables Save and shows a toast.
 */
package com.telraria.magicbox.library.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;

import java.util.HashMap;

/**
 * The user's account at a product's outside tool, as the tool provider info (21) returned it
 * (extras bookID, toolId, toolType, toolName, providerUserName, providerUserPassword); Save sends
 * the edited account to the save provider info service (22) and closes the screen when it is saved.
 */
public class PSSXActivity extends BaseActivity implements WebServiceListener {

    private EditText userNameEditText;
    private EditText passwordEditText;
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pssx);
        final Intent intent = getIntent();
        setupToolbar(intent.getStringExtra("toolName"), true);

        ((TextView) findViewById(R.id.pssxToolType)).setText(intent.getStringExtra("toolType"));
        userNameEditText = findViewById(R.id.pssxUserName);
        passwordEditText = findViewById(R.id.pssxPassword);
        saveButton = findViewById(R.id.pssxSaveButton);
        userNameEditText.setText(intent.getStringExtra("providerUserName"));
        passwordEditText.setText(intent.getStringExtra("providerUserPassword"));

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> request = new HashMap<String, String>();
                // The toolId extra is sent under the key toolID, while bookID and toolType pass
                // through unchanged from the extras.
                request.put("toolID", intent.getStringExtra("toolId"));
                request.put("bookID", intent.getStringExtra("bookID"));
                request.put("toolType", intent.getStringExtra("toolType"));
                // The user name is trimmed, but the password is sent exactly as typed.
                request.put("providerUserName", userNameEditText.getText().toString().trim());
                request.put("providerUserPassword", passwordEditText.getText().toString());
                // Save stays disabled while the request is pending, so a second tap cannot send it
                // twice; both error callbacks turn it back on.
                saveButton.setEnabled(false);
                WebManager.getService(22, PSSXActivity.this).getData(request);
            }
        });
    }

    @Override
    public void onServiceBegin(int taskCode) {
    }

    @Override
    public void onServiceSuccess(MasterResponse response, int taskCode) {
        Toast.makeText(this, R.string.pssx_saved, Toast.LENGTH_LONG).show();
        // RESULT_OK tells the screen that started this one that the account was saved.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onServiceError(String errorMessage, int taskCode, int errorCode) {
        saveButton.setEnabled(true);
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onValidationError(ValidationError[] validationErrors, int taskCode) {
        saveButton.setEnabled(true);
        // Shows the first validation message, or the generic technical error when the array is
        // null or empty.
        Toast.makeText(this, validationErrors != null && validationErrors.length > 0 ? validationErrors[0].message
                : getString(R.string.error_tech), Toast.LENGTH_LONG).show();
    }
}
