/*
 * Builds its view in code: a dialog with no title that cannot be cancelled, showing a spinner with
 * a text beside it. setMessage changes the text at any time.
 */
package com.brabevio.sdk.oversea.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a message, shown while a request runs.
 */
public class LoadingDialog extends Dialog {
    private final TextView messageText;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key and outside taps do not close it, so whoever shows it must dismiss it when
        // the request ends.
        setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        // Padding values are raw pixels, not density-scaled.
        layout.setPadding(32, 32, 32, 32);
        layout.addView(new ProgressBar(context));
        messageText = new TextView(context);
        messageText.setPadding(24, 0, 0, 0);
        layout.addView(messageText);
        setContentView(layout);
    }

    public void setMessage(String msg) {
        messageText.setText(msg);
    }
}
