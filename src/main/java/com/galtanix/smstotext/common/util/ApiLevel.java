/*
 * Tells whether the device runs KitKat or later; SmsAppHelper uses this.
 */
package com.galtanix.smstotext.common.util;

import android.os.Build;

public class ApiLevel {

	public static boolean isKitKat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
}
