/*
 * Shows a message to the user by passing it to MessageUtils.showMessage.
 */
package com.galtanix.commons.notify;

import android.app.Activity;

import com.galtanix.commons.ui.MessageUtils;

public class Notifier {

	public static void show(Activity activity, String message) {
		MessageUtils.showMessage(activity, message);
	}
}
