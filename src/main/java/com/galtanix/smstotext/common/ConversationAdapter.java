/*
 * Binds conversations into single-line list items whose text is the names of each thread's
 * recipients.
 */
package com.galtanix.smstotext.common;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.galtanix.commons.contacts.ContactCache;
import com.galtanix.commons.sms.SmsUri;

/**
 * One row a conversation, showing its recipients' names. The row's tag holds the thread id, which
 * the cursor's "_id" column gives.
 */
public class ConversationAdapter extends CursorAdapter {

	public ConversationAdapter(Context context, Cursor cursor) {
		// false turns off automatic requery of the cursor.
		super(context, cursor, false);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		int threadId = cursor.getInt(cursor.getColumnIndex("_id"));
		// The names come through two caches: SmsUri keeps recipient ids per thread, and
		// ContactHelper keeps names per address.
		view.setTag(Integer.valueOf(threadId));
		((TextView) view).setText(ContactCache.getInstance(context)
				.getDisplayNames(SmsUri.getRecipientIds(context, threadId)));
	}
}
