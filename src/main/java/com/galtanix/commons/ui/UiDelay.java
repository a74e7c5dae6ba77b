/*
 * Posts work to the main looper, so the task runs on the UI thread whichever thread calls
 * postDelayed. The finishing check happens when the delay ends, not when the task is posted.
 */
package com.galtanix.commons.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UiDelay {

	/**
	 * Runs the task on the UI thread after the delay, unless the activity is finishing by then.
	 */
	public static void postDelayed(final Activity activity, long delayMillis, final Runnable task) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!activity.isFinishing()) {
					task.run();
				}
			}
		}, delayMillis);
	}
}
