/*
 * Runs a file check on a background thread and acts on its result on the UI thread. doInBackground
 * only calls validate. onPostExecute either passes a non-negative row count to onValidated, or
 * shows error and asks for the earlier default SMS app back. A subclass must set error before
 * returning -1, since the failure branch shows it as it is.
 */
package com.galtanix.smstotext.common.txtimport;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.galtanix.commons.notify.Notifier;
import com.galtanix.smstotext.common.ImportSettings;
import com.galtanix.smstotext.common.smsapp.SmsAppHelper;

import java.io.File;
import java.text.DateFormat;

/**
 * Validates a file in the background. With the row count it hands on to onValidated; on -1 it
 * shows the error and gives the default SMS app named by the tag back.
 */
public abstract class FileTaskBase extends AsyncTask<Void, Void, Integer> {

	protected final Context context;
	protected final File file;
	protected final ImportSettings settings;
	/** The default SMS app before the import, or null when it need not be restored. */
	protected final String tag;
	/**
	 * The constructor does not set these. CsvValidateTask's onValidated passes whatever they hold
	 * on to the import.
	 */
	protected DateFormat dateFormat;
	protected DateFormat timeFormat;
	protected String error;

	public FileTaskBase(Context c, File file, ImportSettings s, String t) {
		this.context = c;
		this.file = file;
		this.settings = s;
		this.tag = t;
	}

	/**
	 * The number of rows, or -1 with error set.
	 */
	protected abstract Integer validate(Void... params);

	protected abstract void onValidated(int rows);

	@Override
	protected Integer doInBackground(Void... params) {
		return validate(params);
	}

	@Override
	protected void onPostExecute(Integer rows) {
		// Zero rows still counts as success; only a negative count is a failure.
		if (rows >= 0) {
			onValidated(rows);
		} else {
			// The cast requires the task to be built with an Activity, not an application context.
			Notifier.show((Activity) context, error);
			// A null tag means the default SMS app was not switched for this run, so there is
			// nothing to ask back.
			if (tag != null) {
				SmsAppHelper.restoreDefault(context, tag);
			}
		}
	}
}
