/*
 * Wraps the platform's formatter factories, so callers get java.text formats that follow the
 * device's date and time settings.
 */
package com.galtanix.commons.util;

import android.content.Context;

import java.text.DateFormat;

/**
 * The device's own date and time formats.
 */
public class DateFormatUtil {

	public static DateFormat localDateFormat(Context context) {
		return android.text.format.DateFormat.getDateFormat(context);
	}

	public static DateFormat localTimeFormat(Context context) {
		return android.text.format.DateFormat.getTimeFormat(context);
	}
}
