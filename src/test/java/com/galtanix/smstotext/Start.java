package com.galtanix.smstotext;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import phonestore.PhoneStoreProvider;

/**
 * Starts the app as the launcher would, on the stand-in phone store, and prints its main screen.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws InterruptedException {
		// The provider must exist before the activity starts so that the activity's queries find
		// it. One instance serves all three authorities, written semicolon-separated as in a
		// manifest.
		Robolectric.buildContentProvider(PhoneStoreProvider.class).create("sms;mms-sms;com.android.contacts");
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		SMStoTextActivity activity = Robolectric.buildActivity(SMStoTextActivity.class, launcher).setup().get();
		TextView total = (TextView) activity.findViewById(R.id.total_sms);
		// The count comes from a background task; the ad view is added a second after start.
		for (int i = 0; i < 500 && total.length() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// idleFor advances the paused main looper's clock, so work delayed by up to a second runs
		// without waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		System.out.println(activity.getString(R.string.app_name));
		int[] summaries = { R.id.conversation_filter_summary, R.id.date_filter_summary,
				R.id.type_filter_summary, R.id.file_type_summary, R.id.export_type_summary };
		// Titles pair with the summary views by index.
		String[] titles = { "Conversation", "Date", "Message type", "File type", "Export to" };
		for (int i = 0; i < summaries.length; i++) {
			System.out.println(titles[i] + ": " + ((TextView) activity.findViewById(summaries[i])).getText());
		}
		System.out.println(total.getText());
		Button export = (Button) activity.findViewById(R.id.export_button);
		System.out.println("[" + export.getText() + "] " + (export.isEnabled() ? "enabled" : "disabled"));
	}
}
