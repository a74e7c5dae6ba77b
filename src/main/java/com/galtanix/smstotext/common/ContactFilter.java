/*
 * Row widget that shows whether messages are filtered to one contact, using a checkbox and a
 * summary line. The constructor restores the chosen Person from the "contact_filter" lookup id
 * through ContactCache. Child views are bound on first attach, and touches or Enter on the row are
 * routed to a checkbox click. Unchecking clears the person and notifies the checked-change
 * listener. Checking calls the stored click listener, so the caller can supply a person through
 * setPeople.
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
import com.galtanix.commons.contacts.Person;
import com.galtanix.smstotext.R;

public class ContactFilter extends LinearLayout {

	private Context context;
	private TextView summaryView;
	private CheckBox checkBox;
	/**
	 * The filtered contact, or null when no contact filter is set.
	 */
	private Person people;
	private boolean pressed;
	private boolean attached;
	private CompoundButton.OnCheckedChangeListener checkedChangeListener;
	private View.OnClickListener clickListener;

	public ContactFilter(Context context) {
		this(context, null);
	}

	public ContactFilter(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		int lookupId = prefs.getInt("contact_filter", -1);
		if (lookupId != -1) {
			setPeople(ContactCache.getInstance(this.context).getPerson(lookupId));
		} else {
			setPeople(null);
		}
	}

	public Person getPeople() {
		return people;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Guards the one-time lookup of child views and listener setup. The flag is reset on
		// detach, so the next attach repeats it.
		if (!attached) {
			attached = true;

			summaryView = (TextView) this.findViewById(R.id.contact_filter_summary);
			checkBox = (CheckBox) this.findViewById(R.id.contact_filter_checkbox);
			checkBox.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					// performClick has already toggled the box, so checked here means the user
					// just switched it on.
					if (checkBox.isChecked()) {
						if (clickListener != null) clickListener.onClick(v);
					} else {
						setPeople(null);
						if (checkedChangeListener != null) checkedChangeListener.onCheckedChanged(checkBox, false);
					}
				}
			});
			// The checkbox takes no touches itself; onTouchEvent and onKeyUp drive it from the
			// whole row.
			checkBox.setClickable(false);
			setPeople(people);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		attached = false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			checkBox.performClick();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// A press starts only on ACTION_DOWN. After that, events reach the superclass only while
		// pressed, and once the row is no longer pressed the local flag drops, so a later
		// ACTION_UP does not click. Returning true keeps the rest of the gesture coming here.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			setPressed(true);
			pressed = true;
		}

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

	/**
	 * Stores the listener instead of registering it on the row, so it runs only when the checkbox
	 * is switched on.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {

		clickListener = l;

	}

	/**
	 * May run before attach, while the views are still null. The value is kept, and
	 * onAttachedToWindow later applies it to the views.
	 */
	public void setPeople(Person people) {
		this.people = people;
		if (checkBox != null) {
			checkBox.setChecked(this.people != null);
		}
		if (summaryView != null) {
			if (this.people != null) {
				summaryView.setText(context.getString(R.string.commons_yes) + ", " + this.people);
			} else {
				summaryView.setText(context.getString(R.string.filter_contact_no));
			}
		}
	}

}
