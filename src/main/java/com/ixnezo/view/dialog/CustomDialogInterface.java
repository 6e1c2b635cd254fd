package com.ixnezo.view.dialog;

/**
 * What a button or item listener of the app's dialogs gets: the dialog, to close it.
 */
public interface CustomDialogInterface {

    void dismiss();

    interface OnClickListener {
        /**
         * @param dialog the dialog (null when the click did not come from a dialog)
         * @param which  the item position, or the DialogInterface.BUTTON_* of a button
         * @param item   the item's or the button's text
         */
        void onClick(CustomDialogInterface dialog, int which, CharSequence item);
    }
}
