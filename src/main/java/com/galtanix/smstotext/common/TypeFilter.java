/*
 * Row widget showing which message type filter applies, held as 0 to 3 and stored under
 * "type_filter". The constructor loads the stored value and the first attach binds the summary
 * view. setType normalizes its input, notifies the checked-change listener on a change and shows
 * the matching type_filter_keys entry.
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

public class TypeFilter extends LinearLayout {

	private Context context;
	private TextView summaryView;
	/**
	 * Starts at -1, so the constructor's first setType with any stored value from 0 to 3 counts as
	 * a change.
	 */
	private int type = -1;
	private boolean pressed;
	private boolean attached;
	private CompoundButton.OnCheckedChangeListener checkedChangeListener;

	public TypeFilter(Context context) {
		this(context, null);
	}

	public TypeFilter(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		setType(prefs.getInt("type_filter", 0));
	}

	public void saveType(SharedPreferences.Editor editor) {
		editor.putInt("type_filter", type);
	}

	public int getType() {
		return type;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (!attached) {
			attached = true;

			summaryView = (TextView) this.findViewById(R.id.type_filter_summary);
			setType(type);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		attached = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Only tracks press state for visual feedback; the row performs no click of its own.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			setPressed(true);
			pressed = true;
		}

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

	public void setType(int newValue) {

		// 1, 2 and 3 are kept, and any other changed value becomes 0; for example, 7 gives 0. The
		// listener gets a null button and true.
		boolean changed = newValue != this.type;

		if (changed) {
			if (newValue == 1) {
				this.type = 1;
			} else if (newValue == 2) {
				this.type = 2;
			} else if (newValue == 3) {
				this.type = 3;
			} else {
				this.type = 0;
			}
			if (checkedChangeListener != null) checkedChangeListener.onCheckedChanged(null, true);
		}

		if (summaryView != null) {

			String[] types = getResources().getStringArray(R.array.type_filter_keys);
			// type_filter_keys is indexed directly by the type, so it needs entries for 0 to 3.
			summaryView.setText(types[this.type]);
		}
	}

}
