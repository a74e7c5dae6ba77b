/*
 * Exercises the screens around the main one. The settings screen is checked for the summary of
 * each stored value, and for rebuilding the second sort list when the first sort changes. The
 * folder chooser, started from settings, sets where a later export is written. The about dialog,
 * an SMS delivery broadcast and the send-to screen are each checked on their own. Each test builds
 * its activities with Robolectric and reads the results back from views, dialogs or the message
 * store.
 */
package com.galtanix.smstotext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.provider.Telephony;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galtanix.commons.sdio.ChooseFolderActivity;
import com.galtanix.commons.sms.SmsUri;
import com.galtanix.smstotext.common.MessageSendToActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Calendar;

public class ScreensTest extends AppHarness {

	@Test
	public void settingsShowTheStoredValuesAndRebuildTheSecondSort() {
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity settings = controller.get();
		// Summaries line up with keys by index. The date format summary shows a sample date in the
		// current year, so the expected text is built from the clock at run time rather than
		// fixed.
		String[] summaries = { "/SMStoText", "Keep emoji", Calendar.getInstance().get(Calendar.YEAR) + "-12-31",
				"13:00:00", "LF (Android, Linux, Mac)", "0 h", "Date ascending", "Undefined" };
		String[] keys = { "folder", "emoji_handling2", "date_format", "time_format", "new_line", "fix_in_time",
				"sort1", "sort2" };
		for (int i = 0; i < keys.length; i++) {
			assertEquals(summaries[i], settings.findPreference(keys[i]).getSummary().toString());
		}

		((ListPreference) settings.findPreference("fix_in_time")).setValue("2");
		// A summary follows a new value at once: the value "2" reads as "+2 h" with a note on
		// received messages, where the stored "0" gave "0 h".
		assertEquals("+2 h (shifts the time of received messages)", settings.findPreference("fix_in_time").getSummary());
		ListPreference sort2 = (ListPreference) settings.findPreference("sort2");
		// Type descending is picked first so that the next step can show the second sort losing
		// it.
		sort2.setValue("type DESC");
		assertEquals("Type descending", sort2.getSummary());
		// Sorting by type first leaves no type choice for the second sort
		((ListPreference) settings.findPreference("sort1")).setValue("type ASC");
		// With type taken by the first sort, seven entries remain and "Date ascending" sits at
		// index 1. The earlier "type DESC" is no longer an entry, so the value is cleared to the
		// empty string, whose summary is "Undefined".
		assertEquals(7, sort2.getEntries().length);
		assertEquals("Date ascending", sort2.getEntries()[1]);
		assertEquals("", sort2.getValue());
		assertEquals("Undefined", sort2.getSummary());
	}

	@Test
	public void chosenFolderIsWhereTheNextExportGoes() {
		// The Backup folder is made before the chooser opens, so it is listed beside "..".
		new File(Environment.getExternalStorageDirectory(), "Backup").mkdirs();
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		Preference folder = controller.get().findPreference("folder");
		// The preference's click listener is called directly. Robolectric does not launch started
		// activities by itself, so the intent is taken from the shadow and used to build the
		// chooser.
		folder.getOnPreferenceClickListener().onPreferenceClick(folder);
		Intent request = shadowOf(controller.get()).getNextStartedActivity();
		ListView list = Robolectric.buildActivity(ChooseFolderActivity.class, request).setup().get().getListView();
		clickItem(list, 0);
		assertEquals("..", list.getItemAtPosition(0));
		assertEquals("Backup/", list.getItemAtPosition(1));
		// "Backup/" is opened at item 1. The last adapter row is then clicked through its own view
		// rather than through the list's item click, and that choice is what settings then show.
		clickItem(list, 1);
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		// The summary is read only after settings is paused and resumed, as when returning from
		// the chooser.
		controller.pause().resume();
		assertEquals("/Backup", folder.getSummary());

		addSms("+111", time(2026, 3, 1, 10, 0, 0), 1, "Hi");
		launch();
		// The export after launch must land in the chosen folder, which ties the setting to the
		// file it writes.
		File file = export("txt");
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Backup"), file.getParentFile());
		assertTrue(file.exists());
	}

	@Test
	public void aboutShowsTheNameIconAndVersion() {
		launch();

		// The about entry is picked from the options menu, and the checks read the most recently
		// shown dialog.
		selectMenu(R.id.menu_about);

		assertEquals("SMS to Text", shadowOf(latestDialog()).getTitle());
		assertEquals("Version 1.0", shadowOf(latestDialog()).getMessage());
		assertEquals(R.drawable.ic_launcher, shadowOf(latestDialog()).getIconId());
	}

	@Test
	public void deliveredSmsIsStoredInTheInbox() {
		// A GSM SMS-DELIVER from +31641600986: "How are you?"
		byte[] pdu = new java.math.BigInteger("07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07", 16).toByteArray();
		// The broadcast carries the PDU in a one-element "pdus" array with the format "3gpp", the
		// extras the platform's SMS delivery intent uses.
		Intent deliver = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION)
				.putExtra("pdus", new Object[] { pdu }).putExtra("format", "3gpp");

		RuntimeEnvironment.getApplication().sendBroadcast(deliver);
		// sendBroadcast only queues delivery. Idling the main looper runs the receiver, so its
		// insert is done before the query.
		shadowOf(Looper.getMainLooper()).idle();

		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(SmsUri.SMS_URI,
				new String[] { "address", "type", "body", "read" }, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals("+31641600986", cursor.getString(0));
		// Type 1 is the inbox and read 0 means unread. A count of 1 shows that exactly one row was
		// written.
		assertEquals(1, cursor.getInt(1));
		assertEquals("How are you?", cursor.getString(2));
		assertEquals(0, cursor.getInt(3));
		assertEquals(1, cursor.getCount());
	}

	@Test
	public void sendToOpensItsScreen() {
		// The send-to screen is built from an ACTION_SENDTO intent with an smsto: address.
		MessageSendToActivity sendTo = Robolectric.buildActivity(MessageSendToActivity.class,
				new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:123"))).setup().get();

		ViewGroup content = (ViewGroup) sendTo.findViewById(android.R.id.content);
		// Its first content child must be a text view showing the message_sendto string.
		assertEquals(sendTo.getString(R.string.message_sendto), ((TextView) content.getChildAt(0)).getText().toString());
	}
}
