/*
 * Builds one query on the SMS table from the filter preferences. Each active condition is joined
 * with AND, and its values are passed as selection arguments.
 */
package com.galtanix.smstotext.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.galtanix.commons.sms.SmsUri;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages that the stored filters select, in the stored sort order.
 */
public class SmsQuery {

	/**
	 * Columns: 0 thread_id, 1 address, 2 date, 3 type, 4 body.
	 */
	public static Cursor query(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		List<String> conditions = new ArrayList<String>();
		List<String> args = new ArrayList<String>();

		int threadId = prefs.getInt("conversation_filter", -1);
		// -1 means all conversations.
		if (threadId != -1) {
			conditions.add("thread_id = ?");
			args.add(String.valueOf(threadId));
		}
		if (prefs.getBoolean("date_filter", false)) {
			// Both bounds are inclusive, matching the range DateFilterActivity stores.
			conditions.add("date >= ? AND date <= ?");
			args.add(String.valueOf(prefs.getLong("date_from", 0)));
			args.add(String.valueOf(prefs.getLong("date_to", 0)));
		}
		int type = prefs.getInt("type_filter", 0);
		// Only types 1 to 3 filter; 0 or any other value selects every type.
		if (type >= 1 && type <= 3) {
			conditions.add("type = ?");
			args.add(String.valueOf(type));
		}

		String order = prefs.getString("sort1", "date ASC");
		String sort2 = prefs.getString("sort2", "");
		if (sort2.length() > 0) {
			// For example, sort1 "date ASC" and sort2 "address DESC" give "date ASC, address
			// DESC".
			order += ", " + sort2;
		}
		// With no condition the selection is null and the argument array is empty, so every
		// message is returned.
		return context.getContentResolver().query(SmsUri.SMS_URI,
				new String[] { "thread_id", "address", "date", "type", "body" },
				conditions.isEmpty() ? null : TextUtils.join(" AND ", conditions),
				args.toArray(new String[args.size()]), order);
	}
}
