/*
 * Closes the dialog whose positive button was pressed; it is used for the invalid-link alert shown
 * after join attempts.
 */
package com.pridevio.worldone.OnlineClasses;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    private final JoinResponseCallback callback;

    DismissDialogListener(JoinResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
