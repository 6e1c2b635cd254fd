/*
 * Shows a dialog without a title, holding a progress bar and a text line from the
 * custom_progress_bar_dialog layout. setMsg changes that line at any time after construction.
 */
package com.ixnezo.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.galmevo.airplug.R;

/**
 * A busy dialog: a spinning progress bar and a line of text.
 */
public class CustomProgressBarDialog extends Dialog {
    private TextView tvMsg;

    public CustomProgressBarDialog(Context context) {
        super(context);
        // The no-title feature has to be requested before setContentView; Android rejects window
        // features requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_progress_bar_dialog);
        tvMsg = (TextView) findViewById(R.id.tv_progress_bar_dialog_msg);
    }

    public void setMsg(String msg) {
        tvMsg.setText(msg);
    }
}
