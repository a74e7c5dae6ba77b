/*
 * Turns a conversation's recipient ids into one readable line of names. SmsUri resolves the ids to
 * addresses, and ContactHelper maps each address to a contact name, falling back to the address
 * itself. One instance is kept per application context.
 */
package com.galtanix.commons.contacts;

import android.content.Context;
import android.text.TextUtils;

import com.galtanix.commons.sms.SmsUri;

import java.util.ArrayList;
import java.util.List;

/**
 * Names the recipients of conversations.
 */
public class ContactCache {

	private static ContactCache instance;

	private final Context context;

	private ContactCache(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized ContactCache getInstance(Context context) {
		// A new application (a new process) gets a new instance.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new ContactCache(context);
		}
		return instance;
	}

	/**
	 * The contact names of the recipients, or their addresses where there is no contact,
	 * separated by ", ".
	 */
	public String getDisplayNames(String recipientIds) {
		ContactHelper contactHelper = ContactHelper.getInstance(context);
		List<String> names = new ArrayList<String>();
		for (String address : SmsUri.getAddresses(context, recipientIds)) {
			String name = contactHelper.lookupName(address);
			names.add(name != null ? name : address);
		}
		// An empty id string yields no addresses and so an empty result. Ids with no canonical
		// address row are dropped inside SmsUri, so they never appear here.
		return TextUtils.join(", ", names);
	}
}
