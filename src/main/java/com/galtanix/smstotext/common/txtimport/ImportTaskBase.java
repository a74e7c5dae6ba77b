/*
 * Inserts a validated file's rows on a background thread behind a modal progress dialog, then
 * reports and cleans up on the UI thread. onPreExecute sizes the dialog to rows, and importRows
 * runs in the background and may publish progress. onPostExecute dismisses the dialog and shows
 * the success text or error. It then asks for the earlier default SMS app back when tag is set,
 * and always starts the settings task. Subclasses fill addresses and error while importing.
 */
package com.galtanix.smstotext.common.txtimport;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.galtanix.commons.notify.Notifier;
import com.galtanix.commons.sms.SmsUri;
import com.galtanix.smstotext.R;
import com.galtanix.smstotext.common.ImportSettings;
import com.galtanix.smstotext.common.smsapp.SmsAppHelper;

import java.io.File;
import java.text.DateFormat;
import java.util.HashSet;
import java.util.Set;

/**
 * Imports the rows of a validated file in the background, with a progress dialog of one step a
 * row. At the end it reports the result, gives the default SMS app named by the tag back and
 * counts the messages again through the import settings.
 */
public abstract class ImportTaskBase extends AsyncTask<Void, Integer, Boolean> {

	protected final Context context;
	protected final File file;
	protected final DateFormat dateFormat;
	protected final DateFormat timeFormat;
	protected final ImportSettings settings;
	protected final String tag;
	/**
	 * Taken from validation. It sets the dialog maximum and is the row number in the success text,
	 * not a count kept while inserting.
	 */
	protected final int rows;
	protected String error;
	/** The distinct addresses of the imported rows. */
	protected final Set<String> addresses = new HashSet<String>();
	private ProgressDialog progressDialog;

	public ImportTaskBase(Context c, File f, DateFormat d, DateFormat t, int rows, ImportSettings s, String tag) {
		this.context = c;
		this.file = f;
		this.dateFormat = d;
		this.timeFormat = t;
		this.rows = rows;
		this.settings = s;
		this.tag = tag;
	}

	/**
	 * Inserts the rows; true when all were inserted, else false with error set.
	 */
	protected abstract Boolean importRows(Void... params);

	/**
	 * Called after the last row: the new messages may have started conversations.
	 */
	protected void finish() {
		// Drops whatever SmsUri has cached, so later lookups are made afresh after the inserts.
		SmsUri.clearCache();
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(context);
		// The user cannot dismiss it with Back; only onPostExecute dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.setMax(rows);
		progressDialog.setMessage(context.getString(R.string.importing, file.getName()));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return importRows(params);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Uses only the first published value, as an absolute position against the maximum of
		// rows, not as an increment.
		progressDialog.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Boolean success) {
		progressDialog.dismiss();
		// success is unboxed here, so importRows must not return null. On success the text gets
		// rows and the number of distinct addresses: three rows from two numbers give 3 and 2.
		Notifier.show((Activity) context, success
				? context.getString(R.string.import_success, rows, addresses.size())
				: error);
		if (tag != null) {
			SmsAppHelper.restoreDefault(context, tag);
		}
		// Starts on success and on failure alike, since a failed import may still have inserted
		// rows first.
		settings.execute();
	}
}
