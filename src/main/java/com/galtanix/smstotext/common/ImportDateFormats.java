/*
 * Reads the export settings from the default preferences and turns the stored strings into
 * formatters and numbers.
 */
package com.galtanix.smstotext.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galtanix.commons.util.DateFormatUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * The export settings: date and time formats, the hour shift of received messages and the emoji
 * handling.
 */
public class ImportDateFormats {

	/**
	 * The stored "date_format" pattern; "" is the device's format.
	 */
	public static DateFormat getDateFormat(Context context) {
		String pattern = prefs(context).getString("date_format", "yyyy-MM-dd");
		// A new SimpleDateFormat is built on each call, using the default locale.
		return pattern.length() == 0 ? DateFormatUtil.localDateFormat(context) : new SimpleDateFormat(pattern);
	}

	public static DateFormat getTimeFormat(Context context) {
		String pattern = prefs(context).getString("time_format", "HH:mm:ss");
		return pattern.length() == 0 ? DateFormatUtil.localTimeFormat(context) : new SimpleDateFormat(pattern);
	}

	public static int getFixInTimeHours(Context context) {
		// The value is stored as a string, so it must hold a decimal integer such as "-2";
		// otherwise parseInt throws NumberFormatException.
		return Integer.parseInt(prefs(context).getString("fix_in_time", "0"));
	}

	public static int getEmojiHandling(Context context) {
		// This is the same key that EmojiSupport.init seeds with "0".
		return Integer.parseInt(prefs(context).getString("emoji_handling2", "0"));
	}

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
}
