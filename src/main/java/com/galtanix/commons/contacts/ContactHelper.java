/*
 * Resolves phone numbers to contact display names through the platform's PhoneLookup table. Every
 * answer, found or not, stays in a map until flush is called. ContactCache calls it once per
 * recipient address, and all access to the map is synchronized on the instance.
 */
package com.galtanix.commons.contacts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

import java.util.HashMap;
import java.util.Map;

/**
 * Looks up contact names by phone number, caching each answer until flush.
 */
public class ContactHelper {

	private static ContactHelper instance;

	private final Context context;
	/**
	 * Holds null for numbers with no contact, so containsKey rather than a null get tells a
	 * looked-up miss from a number never asked.
	 */
	private final Map<String, String> names = new HashMap<String, String>();

	private ContactHelper(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized ContactHelper getInstance(Context context) {
		// A new application (a new process) gets a new instance.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new ContactHelper(context);
		}
		return instance;
	}

	/**
	 * The contact's display name, or null when no contact has the number.
	 */
	public synchronized String lookupName(String address) {
		if (address == null || address.length() == 0) {
			return null;
		}
		if (names.containsKey(address)) {
			return names.get(address);
		}
		String name = null;
		// The number is URI-encoded into the filter path, and only the first matching row's name
		// is used.
		Cursor cursor = context.getContentResolver().query(
				Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address)),
				new String[] { PhoneLookup.DISPLAY_NAME }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				name = cursor.getString(0);
			}
			cursor.close();
		}
		names.put(address, name);
		return name;
	}

	public synchronized void flush() {
		names.clear();
	}
}
