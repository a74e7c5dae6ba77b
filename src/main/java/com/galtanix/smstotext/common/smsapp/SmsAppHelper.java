/*
 * Checks whether this app holds the default SMS role, reads which package holds it, and starts the
 * system request to hand the role to a given package. FileTaskBase and ImportTaskBase call
 * restoreDefault to give the role back after a run.
 */
package com.galtanix.smstotext.common.smsapp;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;

import com.galtanix.smstotext.common.util.ApiLevel;

/**
 * Since KitKat only the default SMS app may write to the message store.
 */
public class SmsAppHelper {

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static boolean isDefault(Context context) {
		// Below KitKat every app counts as default, so callers need not check the API level first.
		return !ApiLevel.isKitKat()
				|| context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context));
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static String getDefaultPackage(Context context) {
		return Telephony.Sms.getDefaultSmsPackage(context);
	}

	/**
	 * Asks the user to make the package the default SMS app again.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void restoreDefault(Context context, String packageName) {
		// This only asks the user, who may refuse; the default is unchanged when the call returns.
		Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
		intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName);
		context.startActivity(intent);
	}
}
