/*
 * Row widget that shows whether messages are limited to one conversation thread, using a checkbox
 * and a summary of the thread's participants. The thread id comes from the "conversation_filter"
 * preference, where -1 means no filter, and saveThreadId writes it back into a caller's editor.
 * Touches and Enter on the row click the checkbox. Switching it on calls the stored click listener
 * so the caller can pick a thread and pass it to setThreadId. Switching it off resets the id to -1
 * and notifies the checked-change listener.
 */
package com.galtanix.smstotext.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtanix.commons.contacts.ContactCache;
import com.galtanix.commons.sms.SmsUri;
import com.galtanix.smstotext.R;

public class ConversationFilter extends LinearLayout {

	private Context context;
	private TextView summaryView;
	private CheckBox checkBox;
	private boolean pressed;
	private boolean attached;
	private CompoundButton.OnCheckedChangeListener checkedChangeListener;
	private View.OnClickListener clickListener;
	/**
	 * -1 means no conversation filter, in this field, in the preference and in the checkbox state.
	 */
	private int threadId = -1;

	public ConversationFilter(Context context) {
		this(context, null);
	}

	public ConversationFilter(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		setThreadId(prefs.getInt("conversation_filter", -1));
	}

	public void saveThreadId(SharedPreferences.Editor editor) {
		// The key is removed rather than stored as -1, so a later read with default -1 gives the
		// same result.
		if (threadId != -1) {
			editor.putInt("conversation_filter", threadId);
		} else {
			editor.remove("conversation_filter");
		}
	}

	public int getThreadId() {
		return threadId;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Child views are looked up only on the first attach, and the current id is then reapplied
		// to them.
		if (!attached) {
			attached = true;

			summaryView = (TextView) this.findViewById(R.id.conversation_filter_summary);
			checkBox = (CheckBox) this.findViewById(R.id.conversation_filter_checkbox);
			checkBox.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					if (checkBox.isChecked()) {
						if (clickListener != null) clickListener.onClick(v);
					} else {
						setThreadId(-1);
						if (checkedChangeListener != null) checkedChangeListener.onCheckedChanged(checkBox, false);
					}
				}
			});
			checkBox.setClickable(false);
			setThreadId(threadId);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		attached = false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Enter and the D-pad centre key act like a tap on the row.
		if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			checkBox.performClick();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			setPressed(true);
			pressed = true;
		}

		// Forwards events only during a gesture that began with ACTION_DOWN here. When the row
		// stops being pressed the gesture ends, and no click fires on ACTION_UP.
		if (pressed) super.onTouchEvent(event);

		if (!isPressed()) {
			setPressed(false);
			pressed = false;
		}

		checkBox.setPressed(pressed);
		if (event.getAction() == MotionEvent.ACTION_UP && pressed) checkBox.performClick();

		return pressed;
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		checkedChangeListener = listener;
	}

	@Override
	public void setOnClickListener(OnClickListener l) {

		clickListener = l;

	}

	public void setThreadId(int threadId) {
		this.threadId = threadId;
		if (checkBox != null) {
			// The box is checked exactly when an id other than -1 is set.
			checkBox.setChecked(this.threadId != -1);
		}
		if (summaryView != null) {
			if (this.threadId != -1) {
				// The summary is the commons_yes string, a comma, and then the display names of
				// the thread's recipients. They are resolved from the thread id through SmsUri and
				// ContactCache on each call.
				summaryView.setText(context.getString(R.string.commons_yes) + ", "
						+ ContactCache.getInstance(context).getDisplayNames(SmsUri.getRecipientIds(context, this.threadId)));
			} else {
				summaryView.setText(context.getString(R.string.filter_conversation_no));
			}
		}
	}
}
