/*
 * Gives every activity the same light device-default theme with a dark action bar.
 */
package com.galtanix.commons.theme;

import android.app.Activity;

public class ThemeHelper {

	/**
	 * Sets the app's theme; call before setContentView.
	 */
	public static void apply(Activity activity) {
		activity.setTheme(android.R.style.Theme_DeviceDefault_Light_DarkActionBar);
	}
}
