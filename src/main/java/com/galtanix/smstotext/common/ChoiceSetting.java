/*
 * Base for a preference row. The constructor hands the stored "file_type" value, or null, to the
 * subclass's setValue. onAttachedToWindow later finds the summary view and applies the value
 * again.
 */
package com.galtanix.smstotext.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A settings row with a summary, whose value is stored under "file_type".
 */
public abstract class ChoiceSetting extends LinearLayout {

	protected Context context;
	protected TextView summaryView;
	protected int selectedIndex;
	protected String extension;

	public ChoiceSetting(Context context) {
		this(context, null);
	}

	public ChoiceSetting(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		// summaryView is still null here, so setValue must cope with that.
		setValue(prefs.getString("file_type", null));
	}

	public abstract String getExtension();

	public abstract int getSummaryId();

	public abstract void setValue(String value);

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The null check makes this run only once, though a view can be attached more than once.
		if (summaryView == null) {
			summaryView = (TextView) findViewById(getSummaryId());
			// Re-applied so the summary is filled now that its view exists.
			setValue(getExtension());
		}
	}

	public void saveValue(SharedPreferences.Editor editor) {
		editor.putString("file_type", getExtension());
	}
}
