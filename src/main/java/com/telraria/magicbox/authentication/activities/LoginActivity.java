/*
 * Every launch parses the tenant UI settings, then either restores the stored sign-in and leaves
 * for home, or builds the form. The sign-in runs through SignInManager, which answers through
 * onSignedIn or onSignInError. The forgot-password request answers this activity directly as its
 * WebServiceListener, and its failures reuse onSignInError, so both requests report errors on the
 * same fields and message line.
 */
package com.telraria.magicbox.authentication.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telraria.magicbox.R;
import com.telraria.magicbox.authentication.managers.SignInManager;
import com.telraria.magicbox.authentication.managers.TenantUIManager;
import com.telraria.magicbox.authentication.model.ForgotPasswordResponse;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.StaticWebConstants;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.home.activities.HomeActivity;

/**
 * The launcher: signs a user in with the school address, user name and password, then opens the
 * home screen. A user who is signed in goes straight to home. The school address starts as the
 * system property school.address, else R.string.default_school_address.
 */
public class LoginActivity extends AppCompatActivity implements SignInManager.SignInListener,
        WebServiceListener {

    public EditText schoolAddressEditText;
    public EditText userNameEditText;
    public EditText passwordEditText;
    public Button signInButton;
    public TextView messageTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before the signed-in check, so it happens even when the activity goes straight
        // to home.
        TenantUIManager.getInstance().parseTenantUISettingJSON(this);
        if (SignInManager.isSignedIn()) {
            // resume sets up the school's WebConstant, the licence code and the product ids in
            // memory from storage; without it home would open with none of these set.
            SignInManager.resume();
            openHome();
            // Returning before setContentView leaves the view fields null, which is harmless only
            // because the activity is already finishing.
            return;
        }
        setContentView(R.layout.activity_login);
        schoolAddressEditText = findViewById(R.id.schoolAddressEditText);
        userNameEditText = findViewById(R.id.userNameEditText);
        passwordEditText = findViewById(R.id.passwordEditText);
        signInButton = findViewById(R.id.signInButton);
        messageTextView = findViewById(R.id.messageTextView);
        schoolAddressEditText.setText(System.getProperty("school.address", getString(R.string.default_school_address)));
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        findViewById(R.id.forgotPasswordTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPassword();
            }
        });
    }

    private void signIn() {
        messageTextView.setText("");
        // & rather than &&: every empty field shows its error.
        if (isFilled(schoolAddressEditText) & isFilled(userNameEditText) & isFilled(passwordEditText)) {
            // The button stays disabled while the tenant, module and token requests run in turn.
            // onSignInError enables it again; on success the activity finishes instead.
            signInButton.setEnabled(false);
            new SignInManager(this).signIn(text(schoolAddressEditText), text(userNameEditText), text(passwordEditText));
        }
    }

    /**
     * Opens the reset page when the tenant's settings say so, else asks the server (1) to send a
     * new password to the user name typed.
     */
    private void forgotPassword() {
        messageTextView.setText("");
        if (TenantUIManager.getInstance().isResetPasswordInWebView()) {
            startActivity(new Intent(this, ResetPasswordWebView.class));
        } else if (isFilled(schoolAddressEditText) & isFilled(userNameEditText)) {
            // The request goes to the school typed, so that school's WebConstant must be set
            // before the service is fetched.
            SignInManager.useSchool(text(schoolAddressEditText));
            WebManager.getService(StaticWebConstants.WS_CODE_FORGOT_PASSWORD, this).getData(text(userNameEditText));
        }
    }

    private static String text(EditText field) {
        // Trimming makes a field of only spaces count as empty in isFilled, and surrounding spaces
        // are never sent.
        return field.getText().toString().trim();
    }

    private boolean isFilled(EditText field) {
        if (text(field).isEmpty()) {
            field.setError(getString(R.string.error_field_required));
            return false;
        }
        return true;
    }

    private void openHome() {
        startActivity(new Intent(this, HomeActivity.class));
        // finish takes the login screen off the back stack, so back from home leaves the app.
        finish();
    }

    @Override
    public void onSignedIn() {
        openHome();
    }

    /**
     * Shows each field error on its field (the message line when the field is not on this screen),
     * any other failure on the message line.
     */
    @Override
    public void onSignInError(String message, ValidationError[] errors) {
        signInButton.setEnabled(true);
        if (errors == null || errors.length == 0) {
            // A failure with no text, such as a validation call with an empty array, falls back to
            // error_tech.
            messageTextView.setText(message != null ? message : getString(R.string.error_tech));
            return;
        }
        for (ValidationError error : errors) {
            if ("password".equalsIgnoreCase(error.field)) {
                passwordEditText.setError(error.message);
            } else if ("userName".equalsIgnoreCase(error.field)) {
                userNameEditText.setError(error.message);
            } else {
                // Each such error overwrites the message line, so with several unmatched fields
                // only the last one shows.
                messageTextView.setText(error.message);
            }
        }
    }

    @Override
    public void onServiceBegin(int taskCode) {
    }

    @Override
    public void onServiceSuccess(MasterResponse response, int taskCode) {
        // Only the forgot-password request uses this activity as its listener, so the cast holds
        // for the answers that reach here.
        messageTextView.setText(((ForgotPasswordResponse) response).message);
    }

    @Override
    public void onServiceError(String errorMessage, int taskCode, int errorCode) {
        onSignInError(errorMessage, null);
    }

    @Override
    public void onValidationError(ValidationError[] validationErrors, int taskCode) {
        onSignInError(null, validationErrors);
    }
}
