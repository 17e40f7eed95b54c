/*
 * Makes the keyboard's action key submit the password by clicking the dialog's OK button, so both
 * paths share PasswordConfirmListener.
 */
package com.melredex.kioskbootstrap;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TextView;

class PasswordEditorActionListener implements TextView.OnEditorActionListener {
	final MainActivity activity;
	final AlertDialog dialog;

	PasswordEditorActionListener(MainActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Returning true marks the action as handled, so the keyboard performs no default action
		// of its own.
		return true;
	}
}
