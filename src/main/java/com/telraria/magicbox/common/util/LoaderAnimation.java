/*
 * Builds the loader's content in code rather than from a layout file: a centred vertical column
 * holding a default progress wheel and, below it, a text line when a message is given.
 */
package com.telraria.magicbox.common.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telraria.magicbox.R;

/**
 * A loader: a spinning progress wheel, with the message under it when there is one.
 */
public class LoaderAnimation extends Dialog {

    public LoaderAnimation(Context context, String message) {
        super(context, R.style.LoaderOnlyTheme);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(context));
        // Null and empty messages both leave the wheel alone, so callers may pass either.
        if (message != null && !message.isEmpty()) {
            TextView text = new TextView(context);
            text.setText(message);
            layout.addView(text);
        }
        setContentView(layout);
    }
}
