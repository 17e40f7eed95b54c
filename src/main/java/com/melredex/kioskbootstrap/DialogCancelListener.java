/*
 * Runs whenever the password dialog is cancelled, by the negative button or the back key, and
 * treats that as a rejected password.
 */
package com.melredex.kioskbootstrap;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
    final MainActivity activity;

    DialogCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        MainActivity.onPasswordRejected(activity);
    }
}
