/*
 * Counts the messages the current filters select. onPreExecute saves the three filters on the UI
 * thread, doInBackground runs SmsQuery off that thread, and onPostExecute shows the total. A task
 * instance can be executed only once, so each recount needs a new ImportSettings.
 */
package com.galtanix.smstotext.common;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

import com.galtanix.commons.util.DateFilter;
import com.galtanix.smstotext.R;

/**
 * Stores the filters, counts the messages they select and shows the count; the export button is
 * enabled only when there is at least one.
 */
public class ImportSettings extends AsyncTask<Void, Void, Integer> {

	private final Activity activity;
	private final ConversationFilter conversationFilter;
	private final DateFilter dateFilter;
	private final TypeFilter typeFilter;
	private final Button exportButton;
	private final TextView totalView;

	public ImportSettings(Activity activity, ConversationFilter conversationFilter, DateFilter dateFilter,
			TypeFilter typeFilter, Button exportButton, TextView totalView) {
		this.activity = activity;
		this.conversationFilter = conversationFilter;
		this.dateFilter = dateFilter;
		this.typeFilter = typeFilter;
		this.exportButton = exportButton;
		this.totalView = totalView;
	}

	@Override
	protected void onPreExecute() {
		// SmsQuery reads the filters from the preferences.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
		conversationFilter.saveThreadId(editor);
		dateFilter.saveDate(editor);
		typeFilter.saveType(editor);
		// commit finishes the write before this method returns, so the query in doInBackground
		// reads the new filters.
		editor.commit();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		Cursor cursor = SmsQuery.query(activity);
		try {
			return cursor.getCount();
		} finally {
			// The cursor is needed only for its count, and it is closed even if getCount throws.
			cursor.close();
		}
	}

	@Override
	protected void onPostExecute(Integer total) {
		totalView.setText(activity.getString(R.string.total_sms, total));
		// With zero matches the export button is disabled.
		exportButton.setEnabled(total > 0);
	}
}
