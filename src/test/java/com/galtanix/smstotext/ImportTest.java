/*
 * Drives the import path. Files are exported by the app or written by hand into the export folder,
 * then picked through the import menu and the file chooser screen. Results are checked by reading
 * the SMS table and the latest dialog's message. The cases cover the chooser's listing, TXT and
 * CSV round trips with date format detection, bad lines that import nothing, and the default SMS
 * app switch and restore around an import.
 */
package com.galtanix.smstotext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.widget.ListView;

import com.galtanix.commons.sdio.ChooseFileActivity;
import com.galtanix.commons.sdio.ChooseFolderActivity;
import com.galtanix.commons.sms.SmsUri;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephony;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImportTest extends AppHarness {

	/**
	 * A comma, quotes and an emoji in one body, so both formats must escape it and read it back
	 * unchanged.
	 */
	private static final String BODY = "Hi, \"you\" \uD83D\uDE00";

	private static List<String> messages() {
		List<String> rows = new ArrayList<String>();
		// Ordered by _id, so rows come in insertion order and imported copies follow the
		// originals.
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(SmsUri.SMS_URI,
				new String[] { "address", "type", "date", "body" }, null, null, "_id");
		while (cursor.moveToNext()) {
			// The date is cut to seconds, because the text formats keep only seconds; milliseconds
			// would differ after a round trip.
			rows.add(cursor.getString(0) + "|" + cursor.getInt(1) + "|" + cursor.getLong(2) / 1000 + "|" + cursor.getString(3));
		}
		cursor.close();
		return rows;
	}

	/** Menu, import: the file picker lists the export folder; the picked file goes back to the app. */
	private Intent pickFile(File file) {
		selectMenu(R.id.menu_import_sms);
		Intent pick = shadowOf(activity).getNextStartedActivity();
		ChooseFileActivity chooser = Robolectric.buildActivity(ChooseFileActivity.class, pick).setup().get();
		ListView list = chooser.getListView();
		// Clicks the entry whose name matches. If none matches, no pick is made and the chooser's
		// result is returned as it stands.
		for (int i = 0; i < list.getCount(); i++) {
			if (file.getName().equals(list.getItemAtPosition(i))) {
				clickItem(list, i);
			}
		}
		// Passing the chooser's result back starts the import.
		returnResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		return pick;
	}

	private File importBack(String extension, int fileTypeItem) {
		// With the app already the default SMS app, the import starts without asking to switch.
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Odd seconds and times at both edges of a day check that nothing is rounded or shifted;
		// the draft has an empty body.
		addSms("+111", time(2026, 3, 1, 10, 0, 7), 1, BODY);
		addSms("+222", time(2026, 7, 2, 23, 59, 59), 2, "Bye");
		addSms("+222", time(2026, 12, 3, 0, 0, 1), 3, "");
		List<String> before = messages();
		launch();
		choose(R.id.file_type, fileTypeItem);
		File file = export(extension);
		// The import searches the format that the file was written with.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().remove("date_format").commit();

		pickFile(file);
		// Three rows from two distinct numbers give the 3 and 2 of the success text.
		String done = activity.getString(R.string.import_success, 3, 2);
		// The import reports in a dialog, whose message is polled until it matches.
		await(() -> latestDialog() != null && done.equals(shadowOf(latestDialog()).getMessage()));

		assertEquals(done, shadowOf(latestDialog()).getMessage());
		List<String> after = messages();
		// The originals are untouched, and three copies follow them with equal address, type,
		// second and body.
		assertEquals(before, after.subList(0, 3));
		assertEquals(before, after.subList(3, 6));
		// Six in all shows that the screen counted again after the import.
		assertTotal(6);
		return file;
	}

	private static List<Object> items(ListView list) {
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < list.getCount(); i++) {
			items.add(list.getItemAtPosition(i));
		}
		return items;
	}

	@Test
	public void filePickerListsFoldersAndTextFilesOfTheExportFolder() throws Exception {
		launch();
		File folder = ChooseFolderActivity.getFolder(activity, "/SMStoText");
		new File(folder, "old").mkdirs();
		// An upper-case extension and a non-text file test the filter; the file in the subfolder
		// shows only inside it.
		for (String name : new String[] { "a.txt", "b.CSV", "c.jpg", "old/d.csv" }) {
			new File(folder, name).createNewFile();
		}
		selectMenu(R.id.menu_import_sms);
		ChooseFileActivity chooser = Robolectric.buildActivity(ChooseFileActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		ListView list = chooser.getListView();
		// The parent entry comes first, then folders with a trailing slash, then text files. c.jpg
		// is left out, and the extension's case is ignored.
		assertEquals(Arrays.asList("..", "old/", "a.txt", "b.CSV"), items(list));

		// Item 1 opens the subfolder, item 0 goes back up, and position 3, b.CSV, picks that file.
		clickItem(list, 1);
		assertEquals(Arrays.asList("..", "d.csv"), items(list));
		clickItem(list, 0);
		clickItem(list, 3);

		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		// The picked file is returned as a serializable File in the "file" extra.
		assertEquals(new File(folder, "b.CSV"), shadowOf(chooser).getResultIntent().getSerializableExtra("file"));
	}

	@Test
	public void txtRoundTripImportsTheSameMessages() {
		importBack("txt", 0);
	}

	@Test
	public void csvRoundTripFindsTheDateFormatAndImportsTheSameMessages() throws Exception {
		// The export is written in a format that is not the default, and the preference is removed
		// before the import reads it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("date_format", "dd.MM.yyyy").commit();
		File file = importBack("csv", 1);
		// The first record shows the export really used dd.MM.yyyy.
		assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).startsWith("01.03.2026,10:00:07,in,"));
	}

	@Test
	public void fileWithABadLineImportsNothing() throws Exception {
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(RuntimeEnvironment.getApplication().getPackageName());
		launch();
		File folder = ChooseFolderActivity.getFolder(activity, "/SMStoText");
		folder.mkdirs();
		String[][] cases = {
				{ "2026-03-01\t10:00:00\tin\t+111\tAlice\tHi\textra", activity.getString(R.string.invalid_columns_txt, 7, 2,
						"2026-03-01<TAB>10:00:00<TAB>in<TAB>+111<TAB>Alice<TAB>Hi<TAB>extra") },
				{ "2026-03-01\t25:61:00\tin\t+111\tAlice\tHi", activity.getString(R.string.invalid_time_txt, 2, "25:61:00") },
				{ "2026-13-45\t10:00:00\tin\t+111\tAlice\tHi", activity.getString(R.string.invalid_date_txt, 2, "2026-13-45") },
				{ "2026-03-01\t10:00:00\tsent\t+111\tAlice\tHi", activity.getString(R.string.invalid_type_txt, 2, "sent") } };
		for (String[] bad : cases) {
			File file = new File(folder, "bad.txt");
			// The file is rewritten for each case. Zero rows afterwards shows that the good first
			// line was not imported either.
			Files.write(file.toPath(), ("2026-03-01\t09:00:00\tout\t+111\t\tOk\n" + bad[0] + "\n").getBytes(StandardCharsets.UTF_8));
			pickFile(file);
			// The dialog shows the IOException's string, class name included.
			String expected = "java.io.IOException: " + bad[1];
			await(() -> latestDialog() != null && expected.equals(shadowOf(latestDialog()).getMessage()));

			assertEquals(expected, shadowOf(latestDialog()).getMessage());
			assertEquals(0, messages().size());
		}
	}

	@Test
	public void importAsksToBeTheDefaultSmsAppAndGivesItBack() {
		// Another package holds the default, so the import must ask to switch first.
		ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.other.sms");
		addSms("+111", time(2026, 3, 1, 10, 0, 0), 1, "Hi");
		launch();
		File file = export("txt");

		// Refused: nothing is imported
		pickFile(file);
		// The switch request names the app's own package.
		Intent change = shadowOf(activity).getNextStartedActivity();
		assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, change.getAction());
		assertEquals(activity.getPackageName(), change.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
		// Refusing cancels the import: only the exported message remains, and no restore request
		// follows.
		returnResult(change, Activity.RESULT_CANCELED, null);
		assertEquals(1, messages().size());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Accepted: the import runs, then the previous app is asked back
		pickFile(file);
		change = shadowOf(activity).getNextStartedActivity();
		// The shadow is switched before the result comes back, as if the user had accepted.
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(activity.getPackageName());
		returnResult(change, Activity.RESULT_OK, null);
		// The restore request is started after the background import ends.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);

		assertEquals(2, messages().size());
		Intent restore = shadowOf(activity).getNextStartedActivity();
		assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, restore.getAction());
		// The restore names the package that was default before, carried through as the tag.
		assertEquals("com.other.sms", restore.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
	}
}
