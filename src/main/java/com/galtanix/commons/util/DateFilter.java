/*
 * A custom row that mirrors the date filter preference. The constructor reads the stored on/off
 * flag, onFinishInflate finds the child views and shows that state, setEnable updates the box and
 * summary, and saveDate writes the flag back. The child views are found only in onFinishInflate,
 * so setEnable and setIconId must not be called before inflation has finished.
 */
package com.galtanix.commons.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtanix.smstotext.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * A row with an icon, a summary and a checkbox for the date filter. Whether it is on is stored
 * under "date_filter", the range (set by DateFilterActivity) under "date_from" and "date_to".
 * Checking the box runs the click listener, which picks the range; unchecking turns the filter off
 * and tells the checked listener.
 */
public class DateFilter extends LinearLayout {

	private final Context context;
	private TextView summaryView;
	private CheckBox checkBox;
	private ImageView iconView;
	/**
	 * Changes only through setEnable. Checking the box alone leaves it as it was until the caller
	 * calls setEnable(true) once the range is picked.
	 */
	private boolean enabled;
	private CompoundButton.OnCheckedChangeListener checkedChangeListener;
	private View.OnClickListener clickListener;

	public DateFilter(Context context) {
		this(context, null);
	}

	public DateFilter(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		enabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("date_filter", false);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		summaryView = (TextView) findViewById(R.id.date_filter_summary);
		iconView = (ImageView) findViewById(R.id.date_filter_icon);
		checkBox = (CheckBox) findViewById(R.id.date_filter_checkbox);
		checkBox.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The click has already toggled the box.
				if (checkBox.isChecked()) {
					if (clickListener != null) clickListener.onClick(v);
				} else {
					// Unchecking needs no picker: the filter goes off at once, and the checked
					// listener is told with false.
					setEnable(false);
					if (checkedChangeListener != null) checkedChangeListener.onCheckedChanged(checkBox, false);
				}
			}
		});
		// A tap on the row is a tap on the box.
		super.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				checkBox.performClick();
			}
		});
		// Applies the flag read in the constructor, now that the box and summary exist.
		setEnable(enabled);
	}

	public void setIconId(int iconId) {
		iconView.setImageResource(iconId);
	}

	/**
	 * Overriding keeps the row's own tap handler, set through super in onFinishInflate, from being
	 * replaced by callers.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		// Stored only: it runs when the box becomes checked.
		clickListener = l;
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		checkedChangeListener = listener;
	}

	/**
	 * Turns the filter on with the stored range, or off.
	 */
	public void setEnable(boolean enable) {
		enabled = enable;
		checkBox.setChecked(enable);
		if (enable) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			DateFormat format = DateFormatUtil.localDateFormat(context);
			// The stored range ends at 23:59:59.999 of the last day, so both ends format as the
			// days that were picked. A missing key reads 0 and shows the date of time 0.
			summaryView.setText(format.format(new Date(prefs.getLong("date_from", 0))) + " - "
					+ format.format(new Date(prefs.getLong("date_to", 0))));
		} else {
			summaryView.setText(R.string.filter_date_no);
		}
	}

	public void saveDate(SharedPreferences.Editor editor) {
		// Only the flag is written here; DateFilterActivity writes the range.
		editor.putBoolean("date_filter", enabled);
	}
}
