/*
 * Base class for the app's Robolectric tests. Before each test it registers a content provider
 * that answers the SMS, conversation and contacts authorities. Its helpers seed messages and
 * contacts, launch the main screen, and drive its rows, menus and dialogs. Tests call launch
 * first, since most helpers read the activity field it sets. Every helper that waits for
 * background work does so through await, which runs the main looper between checks.
 */
package com.galtanix.smstotext;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.galtanix.commons.sdio.ChooseFolderActivity;
import com.galtanix.commons.sms.SmsUri;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.function.Supplier;

import phonestore.PhoneStoreProvider;

/**
 * The host's part for the tests: the stand-in phone store, the main screen, and waiting for the
 * app's background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

	protected ActivityController<SMStoTextActivity> controller;
	protected SMStoTextActivity activity;

	@Before
	public void registerPhoneStore() {
		// Authorities are separated by semicolons. FiltersTest registers a list without mms-sms to
		// get a store that answers no conversation queries.
		Robolectric.buildContentProvider(PhoneStoreProvider.class).create("sms;mms-sms;com.android.contacts");
		// clearCache is static, so it keeps a value looked up in an earlier test from reaching
		// this one.
		SmsUri.clearCache();
	}

	protected static long time(int year, int month, int day, int hour, int minute, int second) {
		Calendar calendar = Calendar.getInstance();
		// clear drops the current time's fields and milliseconds, so the result depends only on
		// the arguments and the default time zone.
		calendar.clear();
		// Calendar months start at 0, so month 3 is passed as 2.
		calendar.set(year, month - 1, day, hour, minute, second);
		return calendar.getTimeInMillis();
	}

	/**
	 * type takes the Telephony Sms values: TxtWriter writes 1 as in, 3 as draft, and 2 or anything
	 * else as out.
	 */
	protected static void addSms(String address, long date, int type, String body) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("date", date);
		values.put("type", type);
		values.put("body", body);
		RuntimeEnvironment.getApplication().getContentResolver().insert(SmsUri.SMS_URI, values);
	}

	protected static void addContact(String name, String number) {
		ContentValues values = new ContentValues();
		values.put("display_name", name);
		values.put("number", number);
		RuntimeEnvironment.getApplication().getContentResolver()
				.insert(Uri.parse("content://com.android.contacts/contacts"), values);
	}

	protected SMStoTextActivity launch() {
		// setup runs create, start and resume, so the screen's first count has begun when it
		// returns.
		controller = Robolectric.buildActivity(SMStoTextActivity.class).setup();
		activity = controller.get();
		// launch treats the screen as ready once the total shows any text.
		await(() -> text(R.id.total_sms).length() > 0);
		return activity;
	}

	protected String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected void assertTotal(int total) {
		String expected = activity.getString(R.string.total_sms, total);
		// await gives up silently when time runs out, so the assertEquals is what reports a wrong
		// or late total.
		await(() -> expected.equals(text(R.id.total_sms)));
		assertEquals(expected, text(R.id.total_sms));
	}

	/** Runs the UI thread's work until the condition holds, for ten seconds at most. */
	protected static void await(Supplier<Boolean> condition) {
		// Up to 1000 rounds with a 10 ms sleep each. The loop ends as soon as the condition holds
		// and returns without failing when the rounds run out.
		for (int i = 0; i < 1000 && !condition.get(); i++) {
			// Runs the work queued on the main looper, where the results of background work are
			// delivered.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException ex) {
				throw new AssertionError(ex);
			}
		}
	}

	/** The started screen returns its result: the main screen pauses, gets it and resumes. */
	protected void returnResult(Intent request, int resultCode, Intent data) {
		// Pause, result, resume: the order a real activity goes through, so code in onResume sees
		// the result.
		controller.pause();
		shadowOf(activity).receiveResult(request, resultCode, data);
		controller.resume();
	}

	protected void selectMenu(int itemId) {
		// The PopupMenu only provides an empty Menu for the activity to fill as its options menu.
		Menu menu = new PopupMenu(activity, activity.findViewById(R.id.export_button)).getMenu();
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(itemId));
	}

	/** Picks the item of the single-choice dialog that the row opens. */
	protected void choose(int rowId, int item) {
		activity.findViewById(rowId).performClick();
		// Item indexes start at 0.
		shadowOf(latestDialog()).clickOnItem(item);
	}

	protected static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The export button, then OK in the file name dialog with its default name. */
	protected File startExport(String extension) {
		activity.findViewById(R.id.export_button).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Rebuilds the default name the dialog offers, today's date after sms_, inside the export
		// folder.
		String name = new SimpleDateFormat("'sms_'yyyyMMdd", Locale.US).format(new Date());
		return new File(ChooseFolderActivity.getFolder(activity, "/SMStoText"), name + "." + extension);
	}

	protected File export(String extension) {
		File file = startExport(extension);
		// The export runs on its own thread, and its success shows only as this toast.
		await(() -> activity.getString(R.string.export_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(activity.getString(R.string.export_success), ShadowToast.getTextOfLatestToast());
		return file;
	}

	protected static void clickItem(ListView list, int position) {
		// performItemClick needs a row view, so one is made from the adapter.
		list.performItemClick(list.getAdapter().getView(position, null, list), position,
				list.getItemIdAtPosition(position));
	}
}
