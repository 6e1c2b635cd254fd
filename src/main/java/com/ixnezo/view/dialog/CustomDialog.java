package com.ixnezo.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * The app's message dialog, built in chained calls and shown with show(). It wraps an AlertDialog:
 * a title, a message or a view or a list of items, and up to two buttons. A button or an item
 * closes the dialog after its listener (if any) has run.
 */
public class CustomDialog implements CustomDialogInterface {
    private AlertDialog.Builder builder;
    private AlertDialog dialog;

    public CustomDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public CustomDialog setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public CustomDialog setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public CustomDialog setView(View view) {
        builder.setView(view);
        return this;
    }

    public CustomDialog setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public CustomDialog setPositiveButton(String text, OnClickListener listener) {
        builder.setPositiveButton(text, wrap(listener, null, text));
        return this;
    }

    public CustomDialog setNegativeButton(String text, OnClickListener listener) {
        builder.setNegativeButton(text, wrap(listener, null, text));
        return this;
    }

    /**
     * A list of items; the listener gets the position and the text of the tapped one.
     */
    public CustomDialog setItems(String[] items, OnClickListener listener) {
        builder.setItems(items, wrap(listener, items, null));
        return this;
    }

    public void show() {
        dialog = builder.create();
        dialog.show();
    }

    @Override
    public void dismiss() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    private DialogInterface.OnClickListener wrap(final OnClickListener listener, final String[] items, final String text) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null)
                    listener.onClick(CustomDialog.this, which, items != null ? items[which] : text);
                dismiss();
            }
        };
    }
}
