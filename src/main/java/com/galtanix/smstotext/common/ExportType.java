/*
 * Row widget showing where an export goes: value 0 for the SD card, 1 for email and 2 for email
 * through SMTP. The value is read from and written to the "export_type" preference, and the
 * summary shows the matching entry of export_type_keys. Touches give press feedback only. The
 * value changes through setValue, which notifies the checked-change listener when it differs.
 */
package com.galtanix.smstotext.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtanix.smstotext.R;

public class ExportType extends LinearLayout {

	private Context context;
	private TextView summaryView;
	private int value;
	private boolean pressed;
	private boolean attached;
	private CompoundButton.OnCheckedChangeListener checkedChangeListener;

	public ExportType(Context context) {
		this(context, null);
	}

	public ExportType(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		// No listener is set yet, so loading the stored value here notifies nobody.
		setValue(prefs.getInt("export_type", 0));
	}

	public void saveValue(SharedPreferences.Editor editor) {
		editor.putInt("export_type", value);
	}

	public CharSequence getText() {

		// Any value other than 1 or 2 is described as an SD-card export.
		if (value == 1) {
			return context.getText(R.string.export_to_email);
		} else if (value == 2) {
			return context.getText(R.string.export_to_email_smtp);
		} else {
			return context.getText(R.string.export_to_sd_card);
		}
	}

	public int getValue() {
		return value;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (!attached) {
			attached = true;

			summaryView = (TextView) this.findViewById(R.id.export_type_summary);
			setValue(value);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		attached = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			setPressed(true);
			pressed = true;
		}

		// Same press tracking as the filter rows, but no click is performed on ACTION_UP.
		if (pressed) super.onTouchEvent(event);

		if (!isPressed()) {
			setPressed(false);
			pressed = false;
		}

		return pressed;
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		checkedChangeListener = listener;
	}

	public void setValue(int newValue) {
		// Values other than 1 and 2 are stored as 0. The listener is called with a null button and
		// true only when the requested value differs from the current one; for example, 5 while
		// the current value is 2 gives value 0 and a callback.
		boolean changed = newValue != this.value;

		if (changed) {
			if (newValue == 1) {
				this.value = 1;
			} else if (newValue == 2) {
				this.value = 2;
			} else {
				this.value = 0;
			}
			if (checkedChangeListener != null) checkedChangeListener.onCheckedChanged(null, true);
		}

		if (summaryView != null) {

			// The array is looked up by name at run time and indexed by value, so it needs at
			// least three entries.
			int id = getResources().getIdentifier("export_type_keys", "array", context.getPackageName());
			String[] types = getResources().getStringArray(id);
			summaryView.setText(types[this.value]);
		}
	}

}
