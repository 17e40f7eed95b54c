/*
 * Checks the typed text against a fixed password when OK is pressed, opening the menu on an exact
 * match and otherwise sending the bootstrap back with a short toast.
 */
package com.melredex.kioskbootstrap;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

class PasswordConfirmListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final EditText passwordInput;

    PasswordConfirmListener(MainActivity activity, EditText editText) {
        this.activity = activity;
        this.passwordInput = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Exact, case-sensitive comparison with no trimming, so a trailing space fails.
        if (passwordInput.getText().toString().equals("<kiosk-password>")) {
            MainActivity.onPasswordAccepted(activity);
        } else {
            MainActivity.onPasswordRejected(activity);
            Toast.makeText(activity, "Incorrect password", Toast.LENGTH_SHORT).show();
        }
    }
}
