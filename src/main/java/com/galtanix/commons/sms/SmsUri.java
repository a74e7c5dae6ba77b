/*
 * Reads the phone's message store. getRecipientIds maps a thread to the canonical address ids of
 * its recipients, getAddresses turns those ids into addresses, and getAddress chains the two. Only
 * the thread lookup is cached, in a static map guarded by the class lock; clearCache empties it so
 * later calls query again.
 */
package com.galtanix.commons.sms;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SMS and conversation tables of the phone's message store.
 */
public class SmsUri {

	public static final Uri SMS_URI = Uri.parse("content://sms");
	public static final Uri CONVERSATIONS_URI = Uri.parse("content://mms-sms/conversations?simple=true");
	private static final Uri CANONICAL_ADDRESSES_URI = Uri.parse("content://mms-sms/canonical-addresses");

	/**
	 * Also stores "" for threads that were not found, so a missing thread is queried only once
	 * until clearCache.
	 */
	private static final Map<Integer, String> recipientIdsCache = new HashMap<Integer, String>();

	/**
	 * The space-separated canonical address ids of the thread's recipients, "" when the thread is
	 * not found.
	 */
	public static synchronized String getRecipientIds(Context context, int threadId) {
		String recipientIds = recipientIdsCache.get(threadId);
		if (recipientIds == null) {
			recipientIds = "";
			Cursor cursor = context.getContentResolver().query(CONVERSATIONS_URI,
					new String[] { "_id", "recipient_ids" }, "_id = ?",
					new String[] { String.valueOf(threadId) }, null);
			if (cursor != null) {
				// A null recipient_ids column also counts as not found.
				if (cursor.moveToFirst() && !cursor.isNull(1)) {
					recipientIds = cursor.getString(1);
				}
				cursor.close();
			}
			recipientIdsCache.put(threadId, recipientIds);
		}
		return recipientIds;
	}

	/**
	 * The addresses behind space-separated canonical address ids, in their order.
	 */
	public static List<String> getAddresses(Context context, String recipientIds) {
		List<String> addresses = new ArrayList<String>();
		// Trimmed and split on runs of spaces, so " 3  7 " gives ids 3 and 7. An empty string
		// splits to a single "", which is skipped.
		for (String id : recipientIds.trim().split(" +")) {
			if (id.length() == 0) {
				continue;
			}
			Cursor cursor = context.getContentResolver().query(CANONICAL_ADDRESSES_URI,
					new String[] { "address" }, "_id = ?", new String[] { id }, null);
			if (cursor != null) {
				// An id with no canonical row is dropped, so the list can be shorter than the id
				// list.
				if (cursor.moveToFirst()) {
					addresses.add(cursor.getString(0));
				}
				cursor.close();
			}
		}
		return addresses;
	}

	/**
	 * The thread's addresses, separated by ";".
	 */
	public static String getAddress(Context context, int threadId) {
		return TextUtils.join(";", getAddresses(context, getRecipientIds(context, threadId)));
	}

	public static synchronized void clearCache() {
		recipientIdsCache.clear();
	}
}
