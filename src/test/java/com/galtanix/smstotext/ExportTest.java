/*
 * Exercises the export path end to end. The tests seed messages, launch the main screen, start the
 * export button and its file name dialog, then compare the written file line by line or byte by
 * byte. Other cases cover the dialog's checks, cancel and destroy while the export thread runs,
 * and the email route. Two tests hold ContactHelper's monitor to keep the export thread inside its
 * first message while the UI acts.
 */
package com.galtanix.smstotext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.galtanix.commons.contacts.ContactHelper;
import com.galtanix.commons.sdio.ChooseFolderActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class ExportTest extends AppHarness {

	private void addMessages() {
		addContact("Alice", "+111");
		// Messages are inserted out of date order to show that the export sorts them. Type 2 is
		// sent, 1 received and 3 draft.
		addSms("+222", time(2026, 3, 2, 11, 0, 0), 2, "Bye \uD83D\uDE00");
		// A comma, a tab and a line feed: TXT must flatten them and CSV must quote them.
		addSms("+111", time(2026, 3, 1, 10, 0, 0), 1, "Hi,\tthere\nyou");
		// Quotes in the body exercise CSV quote doubling.
		addSms("+222", time(2026, 3, 3, 12, 0, 0), 3, "Draft \"x\"");
	}

	@Test
	public void txtExportWritesOneLinePerMessageInDateOrder() throws Exception {
		addMessages();
		// With "emoji_handling2" at "1", the emoji is written as its code point in brackets, as
		// the second expected line shows.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putString("emoji_handling2", "1").commit();
		launch();
		assertTotal(3);

		File file = export("txt");

		// The received message comes first although it was inserted second, so the default order
		// is by date, oldest first. The number without a contact gets an empty name between two
		// tabs.
		assertEquals(Arrays.asList(
				"2026-03-01\t10:00:00\tin\t+111\tAlice\tHi, there you",
				"2026-03-02\t11:00:00\tout\t+222\t\tBye [U+1F600]",
				"2026-03-03\t12:00:00\tdraft\t+222\t\tDraft \"x\""),
				Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
		// Index 0 is the file name dialog and 1 is the export progress dialog, which must be
		// closed once the success toast shows.
		assertFalse(((ProgressDialog) ShadowDialog.getShownDialogs().get(1)).isShowing());
	}

	@Test
	public void csvExportQuotesFieldsAndFollowsTheSettings() throws Exception {
		addMessages();
		// "fix_in_time" at "2" moves the received message from 10:00 to 12:00, while sent and
		// draft keep their times. "new_line" at "1" gives CR LF, and "sort1" at "date DESC" puts
		// the newest message first.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putString("fix_in_time", "2").putString("new_line", "1").putString("sort1", "date DESC").commit();
		launch();
		// Item 1 of the file type dialog is CSV.
		choose(R.id.file_type, 1);
		assertEquals("CSV, comma separated", text(R.id.file_type_summary));

		File file = export("csv");

		// The draft is quoted for its quotes, which are doubled. The emoji body has nothing to
		// quote and stays bare. The received body is quoted for its comma and line feed, and its
		// tab is kept.
		assertEquals("2026-03-03,12:00:00,draft,+222,,\"Draft \"\"x\"\"\"\r\n"
				+ "2026-03-02,11:00:00,out,+222,,Bye \uD83D\uDE00\r\n"
				+ "2026-03-01,12:00:00,in,+111,Alice,\"Hi,\tthere\nyou\"\r\n",
				new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void fileNameDialogRefusesAnEmptyNameAndAsksBeforeOverwriting() throws Exception {
		addMessages();
		launch();
		assertTotal(3);
		// Cancelling the dialog releases the export lock: the button opens the dialog again
		activity.findViewById(R.id.export_button).performClick();
		ShadowDialog.getLatestDialog().cancel();
		// The cancel is handled on the main looper, so it must run before the next click.
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.export_button).performClick();
		AlertDialog names = (AlertDialog) ShadowDialog.getLatestDialog();
		// One cancelled dialog plus the new one: the second click got a fresh dialog.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		EditText name = (EditText) shadowOf(names).getView();

		// An empty name shows a toast and keeps the dialog open.
		name.setText("");
		names.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Please enter a file name", ShadowToast.getTextOfLatestToast());
		assertTrue(names.isShowing());

		File folder = ChooseFolderActivity.getFolder(activity, "/SMStoText");
		folder.mkdirs();
		File file = new File(folder, "old.txt");
		// One byte of content shows afterwards whether the refused overwrite left the file alone.
		Files.write(file.toPath(), "x".getBytes(StandardCharsets.UTF_8));
		// The extension comes from the file type, so "old" names old.txt.
		name.setText("old");
		names.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("old.txt exists. Overwrite it?", shadowOf(latestDialog()).getMessage());
		// Answering no returns to the name dialog, which is still showing, and the file keeps its
		// content.
		latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(names.isShowing());
		assertEquals("x", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

		// Answering yes this time overwrites the file with the three messages.
		names.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> activity.getString(R.string.export_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, Files.readAllLines(file.toPath(), StandardCharsets.UTF_8).size());
	}

	@Test
	public void cancelStopsAtTheNextMessageAndDeletesThePartialFile() throws Exception {
		addMessages();
		launch();
		assertTotal(3);
		File file;
		// Holding the contact lookup keeps the export thread inside its first message.
		ContactHelper contacts = ContactHelper.getInstance(activity);
		// By the time the file exists, the export thread is waiting on the monitor, so the cancel
		// arrives before any message is written.
		synchronized (contacts) {
			file = startExport("txt");
			await(() -> file.exists());
			assertTrue(file.exists());
			ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
			// The negative button is the cancel. The export thread can act on it only after this
			// block releases the monitor.
			progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		}
		// The "Cancel" toast signals that the export stopped.
		await(() -> "Cancel".equals(ShadowToast.getTextOfLatestToast()));

		assertEquals("Cancel", ShadowToast.getTextOfLatestToast());
		// Deletion may come after the toast, so the test waits for it as well.
		await(() -> !file.exists());
		assertFalse(file.exists());
		// The export lock is free again: the button opens a new file name dialog.
		activity.findViewById(R.id.export_button).performClick();
		// Three dialogs: the first name dialog, its progress dialog, and the new name dialog.
		assertEquals(3, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void destroyDuringAnExportEndsTheExportThread() throws Exception {
		addMessages();
		launch();
		assertTotal(3);
		// The thread object already exists after launch, before any export starts, so the worker
		// is read from the private field now.
		Field field = SMStoTextActivity.class.getDeclaredField("exportThread");
		field.setAccessible(true);
		Thread worker = (Thread) field.get(activity);
		ContactHelper contacts = ContactHelper.getInstance(activity);
		synchronized (contacts) {
			File file = startExport("txt");
			await(() -> file.exists());
			// The screen is destroyed while the worker waits on the monitor, so the worker must
			// notice the destroy once the monitor is released.
			controller.destroy();
		}
		// Waits up to five seconds; isAlive then tells whether the thread ended.
		worker.join(5000);
		assertFalse(worker.isAlive());
	}

	@Test
	public void emailExportHandsTheFileToAnEmailApp() {
		addMessages();
		launch();
		// Item 1 of the export type dialog is email, and the button text follows the choice.
		choose(R.id.export_type, 1);
		assertEquals("Export to email", text(R.id.export_button));
		assertEquals(2, latestDialog().getListView().getCount());

		File file = export("txt");

		// The chooser starts only after the file is written, so the test waits for a started
		// activity.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The chooser carries the send intent in EXTRA_INTENT, whose stream is a file URI to the
		// exported file.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertNotNull(send);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
