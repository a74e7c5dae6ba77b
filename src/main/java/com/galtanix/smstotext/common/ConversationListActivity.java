/*
 * Lists SMS conversation threads, newest first, and returns the picked thread's id to the calling
 * activity. The list first comes from the conversations URI. If that fails in any way, the
 * distinct thread ids of the SMS table are used instead, and a message reports both errors when
 * neither works. A tap puts the row's thread id into the result under "thread_id" and finishes.
 */
package com.galtanix.smstotext.common;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.galtanix.commons.emoji.EmojiSupport;
import com.galtanix.commons.sms.SmsUri;
import com.galtanix.commons.ui.MessageUtils;
import com.galtanix.smstotext.R;

public class ConversationListActivity extends ListActivity {

	private Cursor cursor;
	private SQLiteDatabase database;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.conversation_list);
		EmojiSupport.init(this);

		try {
			cursor = this.getContentResolver().query(SmsUri.CONVERSATIONS_URI, new String[] { "_id", "recipient_ids" },
					null, null, "date DESC");
			// Any exception here, including one from reading the count, moves on to the fallback.
			// An empty result leaves the list without an adapter.
			if (cursor.getCount() > 0) {
				ConversationAdapter adapter = new ConversationAdapter(this, cursor);
				setListAdapter(adapter);
			}
		} catch (Exception error) {

			// Fall back to the distinct thread ids of the SMS table
			try {
				// thread_id is aliased to _id to match the id column of the first query.
				cursor = this.getContentResolver().query(SmsUri.SMS_URI, new String[] { "DISTINCT thread_id AS _id" }, null,
						null, "date DESC");
				if (cursor.getCount() > 0) {
					ConversationAdapter adapter = new ConversationAdapter(this, cursor);
					setListAdapter(adapter);
				}
			} catch (Exception error2) {

				// Report both failures
				MessageUtils.showMessage(this,
						getString(R.string.cannot_load_conversation, error.toString(), error2
								.toString()));
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (cursor != null) cursor.close();
		if (database != null) database.close();
		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		// The row view's tag holds the thread id as an Integer.
		bundle.putInt("thread_id", (Integer) v.getTag());
		intent.putExtras(bundle);

		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cached SMS data is dropped each time the list leaves the foreground.
		SmsUri.clearCache();
	}

}
