package com.telraria.magicbox.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

/**
 * The app's alert dialogs (one shows at a time) and keyboard helpers.
 */
public class UIUtil {

    private static AlertDialog dialog;

    /**
     * Shows an alert in place of the one showing. Each button shows only when it has a label; a
     * button with a listener runs it (the listener closes the alert with dismissDialog when it
     * should), one without closes the alert.
     *
     * @param iconId a drawable id for the title, or -1 for none
     */
    public static void showAlertDialog(Activity activity, int iconId, String title, String message,
                                       View.OnClickListener positiveListener, String positiveLabel,
                                       View.OnClickListener negativeListener, String negativeLabel,
                                       View.OnClickListener neutralListener, String neutralLabel,
                                       boolean cancelable) {
        dismissDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable);
        if (iconId > 0) {
            builder.setIcon(iconId);
        }
        if (positiveLabel != null) {
            builder.setPositiveButton(positiveLabel, null);
        }
        if (negativeLabel != null) {
            builder.setNegativeButton(negativeLabel, null);
        }
        if (neutralLabel != null) {
            builder.setNeutralButton(neutralLabel, null);
        }
        dialog = builder.show();
        setListener(AlertDialog.BUTTON_POSITIVE, positiveListener);
        setListener(AlertDialog.BUTTON_NEGATIVE, negativeListener);
        setListener(AlertDialog.BUTTON_NEUTRAL, neutralListener);
    }

    private static void setListener(int which, View.OnClickListener listener) {
        Button button = dialog.getButton(which);
        if (button != null && listener != null) {
            button.setOnClickListener(listener);
        }
    }

    /** Closes the alert showAlertDialog last showed, if it still shows. */
    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public static void hideSoftKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
