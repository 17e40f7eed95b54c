/*
 * Handles the password dialog's negative button by cancelling the dialog, which then fires that
 * dialog's cancel listener.
 */
package com.melredex.kioskbootstrap;

import android.content.DialogInterface;

class DialogCancelClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    DialogCancelClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }
}
