/*
 * A two-picker screen that turns a chosen span of days into millisecond bounds. onCreate preloads
 * the pickers from the stored range, and the OK handler converts both picked days with getDate
 * before storing them.
 */
package com.galtanix.commons.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.DatePicker;

import com.galtanix.smstotext.R;

import java.util.Calendar;

/**
 * Picks the from and to dates of the date filter. OK stores the range, from the start of the first
 * day to the end of the last, as "date_from" and "date_to" and returns RESULT_OK; cancel returns
 * RESULT_CANCELED.
 */
public class DateFilterActivity extends Activity {

	private DatePicker fromPicker;
	private DatePicker toPicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_filter);
		fromPicker = (DatePicker) findViewById(R.id.date_from);
		toPicker = (DatePicker) findViewById(R.id.date_to);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		long now = System.currentTimeMillis();
		// With no stored range, both pickers show today.
		setDate(fromPicker, prefs.getLong("date_from", now));
		setDate(toPicker, prefs.getLong("date_to", now));

		findViewById(R.id.date_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Calendar from = getDate(fromPicker);
				Calendar to = getDate(toPicker);
				// Adding a day and later subtracting 1 ms makes the end inclusive. A to day of the
				// 5th gives the 6th at 00:00 minus 1 ms, which is 23:59:59.999 on the 5th. add
				// also rolls over month ends.
				to.add(Calendar.DAY_OF_MONTH, 1);
				PreferenceManager.getDefaultSharedPreferences(DateFilterActivity.this).edit()
						.putLong("date_from", from.getTimeInMillis())
						.putLong("date_to", to.getTimeInMillis() - 1)
						.commit();
				// commit is synchronous, so the caller sees the new range when it handles
				// RESULT_OK.
				setResult(RESULT_OK);
				finish();
			}
		});
		findViewById(R.id.date_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	private static void setDate(DatePicker picker, long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * The picker's day at 00:00.
	 */
	private static Calendar getDate(DatePicker picker) {
		Calendar calendar = Calendar.getInstance();
		// clear resets the time fields to zero, so the result is midnight in the default time
		// zone. Months are zero-based in both DatePicker and Calendar.
		calendar.clear();
		calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
		return calendar;
	}
}
