/*
 * Seeds the emoji handling preference with its default at start-up. The contains check keeps a
 * value the user already chose, and commit writes it synchronously.
 */
package com.galtanix.commons.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class EmojiSupport {

	/**
	 * Stores the default emoji handling, "0" (keep them), when none is stored yet.
	 */
	public static void init(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (!prefs.contains("emoji_handling2")) {
			prefs.edit().putString("emoji_handling2", "0").commit();
		}
	}
}
