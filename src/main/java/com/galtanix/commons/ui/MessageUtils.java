/*
 * Shows a plain message dialog. The OK button has no listener, so pressing it only dismisses the
 * dialog.
 */
package com.galtanix.commons.ui;

import android.app.Activity;
import android.app.AlertDialog;

public class MessageUtils {

	/**
	 * Shows the text in a dialog with an OK button.
	 */
	public static void showMessage(Activity activity, String message) {
		new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
