/*
 * Exports messages read through SmsQuery to a txt or csv file and imports such files back. Clicks
 * and activity results run on the UI thread, while one long-lived ExportThread polls a volatile
 * state, writes rows and reports through the weakly bound handler with numbered messages. A
 * ReentrantLock, taken by the export button and released when the file dialog is cancelled or the
 * progress dialog is dismissed, keeps a second export from starting. Filter changes and idle
 * resumes run ImportSettings over the current filters, and these are saved to shared preferences
 * on pause. Importing may first make this app the default SMS app.
 */
package com.galtanix.smstotext;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.provider.Telephony.Sms;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.galtanix.commons.ui.UiDelay;
import com.galtanix.commons.notify.Notifier;
import com.galtanix.commons.contacts.ContactHelper;
import com.galtanix.commons.theme.ThemeHelper;
import com.galtanix.commons.emoji.EmojiParser;
import com.galtanix.commons.signature.AppSignature;
import com.galtanix.commons.sms.SmsUri;
import com.galtanix.commons.sdio.ChooseFileActivity;
import com.galtanix.commons.sdio.ChooseFolderActivity;
import com.galtanix.commons.sdio.FileNameDialog;
import com.galtanix.commons.util.DateFilter;
import com.galtanix.commons.util.DateFilterActivity;
import com.galtanix.smstotext.common.ConversationFilter;
import com.galtanix.smstotext.common.ConversationListActivity;
import com.galtanix.smstotext.common.DialogHelper;
import com.galtanix.smstotext.common.ExportType;
import com.galtanix.smstotext.common.ImportDateFormats;
import com.galtanix.smstotext.common.ImportSettings;
import com.galtanix.smstotext.common.smsapp.SmsAppHelper;
import com.galtanix.smstotext.common.SmsQuery;
import com.galtanix.smstotext.common.TypeFilter;
import com.galtanix.smstotext.common.writer.SmsWriter;
import com.galtanix.smstotext.common.txtimport.CsvValidateTask;
import com.galtanix.smstotext.common.txtimport.TxtValidateTask;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

public class SMStoTextActivity extends Activity {

	/**
	 * The field is initialized while the activity is built on the main thread, so the no-argument
	 * Handler constructor binds it to the main looper. Every message posted by the export thread
	 * is therefore handled on the UI thread.
	 */
	private final Handler handler = new ActivityHandler(this);

	private ContactHelper contactHelper;
	private AdView adView;
	
	private ConversationFilter conversationFilter;
	private DateFilter dateFilter;
	private TypeFilter typeFilter;
	private FileType fileType;
	private ExportType exportType;
	
	private Button exportButton;
	private TextView totalSmsView;
	private ProgressDialog progressDialog;
	
	private ExportThread exportThread;
	/**
	 * The UI thread holds this lock for the span of one export, from the export button click until
	 * the file dialog is cancelled or the progress dialog is dismissed. While it is held, a
	 * further click is ignored.
	 */
	private final ReentrantLock exportLock = new ReentrantLock();
	/**
	 * These two fields are set only while the user is asked to make this app the default SMS app
	 * (request code 3). The result handler uses them and then clears the pending file whether the
	 * user agreed or not.
	 */
	private String savedSmsPackage;
	private File pendingFile;

	/**
	 * Opens the file-name dialog in the folder returned by ChooseFolderActivity for /SMStoText. It
	 * proposes a name of sms_ followed by today's date as yyyyMMdd. Choosing a file starts the
	 * export, and cancelling releases the lock that the export button took.
	 */
	private void chooseExportFolder() {
		File rootDir = ChooseFolderActivity.getFolder(this, "/SMStoText");
		FileNameDialog fileDialog = new FileNameDialog(this, rootDir, fileType.getExtension());
		fileDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Only the thread that took the lock may unlock it, because ReentrantLock.unlock
				// throws IllegalMonitorStateException for any other thread. The check also makes a
				// call after the hold is gone do nothing.
				if (exportLock.isHeldByCurrentThread()) {
					exportLock.unlock();
				}
			}
		});
		fileDialog.setOnFileChosenListener(new FileNameDialog.OnFileChosenListener() {

			@Override
			public void onFileChosen(File file, boolean overwrite) {
				exportToFile(file);
			}
		});
		SimpleDateFormat format = new SimpleDateFormat("'sms_'yyyyMMdd", Locale.US);
		fileDialog.show(format.format(new Date()));
	}

	/**
	 * The rows of SmsQuery's cursor are counted to size the progress bar, then the cursor and file
	 * go to the waiting export thread. That thread closes the cursor in its finally block.
	 */
	private void exportToFile(File file) {
		Cursor smsCursor = SmsQuery.query(this);
		progressDialog = new ProgressDialog(this);
		// Back presses cannot close the dialog. Its Cancel button only sets the cancel request,
		// which the export loop checks before each row.
		progressDialog.setCancelable(false);
		progressDialog.setMax(smsCursor.getCount());
		progressDialog.setMessage(getString(R.string.exporting, file.getName()));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				exportThread.setState(ExportThread.STATUS_CANCEL_REQUEST);
			}
		});
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Dismissal ends an export on the UI side, so the hold taken by the export button
				// is released here and the next click can start a new export.
				if (exportLock.isHeldByCurrentThread()) {
					exportLock.unlock();
				}
			}
		});
		progressDialog.show();
		exportThread.begin(smsCursor, file);
	}

	/**
	 * The validator is chosen by file name. A name ending in csv after lowercasing, such as
	 * Backup.CSV, goes to CsvValidateTask, and anything else goes to TxtValidateTask.
	 * defaultPackage is null when this app already was the default SMS app.
	 */
	private void startConversion(File importFile, String defaultPackage) {
		if (importFile.getName().toLowerCase(Locale.US).endsWith("csv")) {
			CsvValidateTask task = new CsvValidateTask(this, importFile,
					new ImportSettings(this, conversationFilter, dateFilter, typeFilter, exportButton, totalSmsView),
					defaultPackage);
			task.execute();
		} else {
			TxtValidateTask task = new TxtValidateTask(this, importFile, 
					new ImportSettings(this, conversationFilter, dateFilter, typeFilter, exportButton, totalSmsView),
					defaultPackage);
			task.execute();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: 0 is the import file chooser, 1 the conversation list, 2 the date filter
		// screen and 3 the system prompt to change the default SMS app.
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				// The chooser returns the picked file as a serializable extra named file.
				File file = (File) data.getSerializableExtra("file");
				if (SmsAppHelper.isDefault(this)) {
					startConversion(file, null);
				} else {
					// Become the default SMS app before importing, remembering the previous one
					savedSmsPackage = SmsAppHelper.getDefaultPackage(this);
					pendingFile = file;
					Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
					intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, getPackageName());
					startActivityForResult(intent, 3);
				}
			}
			break;

		case 1:
			if (resultCode == RESULT_OK) {
				// A missing extra here, or any result other than OK in the else branch, sets the
				// thread id to -1.
				int threadId = data.getIntExtra("thread_id", -1);
				conversationFilter.setThreadId(threadId);
			} else {
				conversationFilter.setThreadId(-1);
			}
			break;

		case 2:
			// The date filter is enabled only when the date screen returns OK, and any other
			// result disables it.
			dateFilter.setEnable(resultCode == RESULT_OK);
			break;

		case 3:
			if (resultCode == RESULT_OK) {
				// pendingFile and savedSmsPackage were stored in case 0 before the prompt was
				// shown. The file reference is cleared after use.
				startConversion(pendingFile, savedSmsPackage);
				pendingFile = null;
			} else {
				// When the user refuses the change, nothing is imported and both saved values are
				// dropped.
				savedSmsPackage = null;
				pendingFile = null;
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Integrity check on the app name
		if (!AppSignature.hash(getString(R.string.app_name)).equals("037f880c7ab48e0abe5c52524499039e")) {
			finish();
		}
		ThemeHelper.apply(this);
		setContentView(R.layout.main);
		
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		final AdRequest adRequest = 
				new AdRequest.Builder().build();
		// Adding the banner to ad_layout and loading it are deferred by 1000 ms through UiDelay.
		// The AdRequest is built once beforehand and captured as final.
		UiDelay.postDelayed(this, 1000, new Runnable() {

			@Override
			public void run() {
				((LinearLayout)findViewById(R.id.ad_layout)).addView(adView);
				adView.loadAd(adRequest);
			}
		});
		contactHelper = ContactHelper.getInstance(this);
		// One export thread is started per activity and lives until onDestroy sets the exit state.
		// Between exports it idles in a one-second sleep loop.
		exportThread = new ExportThread();
		exportThread.start();
		
		totalSmsView = (TextView) findViewById(R.id.total_sms);
		
		exportButton = (Button) findViewById(R.id.export_button);
		exportButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignore the click while an export is already in progress
				exportLock.lock();
				// If the UI thread already holds the lock from an earlier click, this lock()
				// succeeds reentrantly with a hold count of 2, so the extra hold is dropped at
				// once. A count of 1 means no export was running, and the lock stays held for the
				// new one.
				if (exportLock.getHoldCount() > 1) {
					exportLock.unlock();
				} else {
					chooseExportFolder();
				}
			}
		});
		
		conversationFilter = (ConversationFilter) findViewById(R.id.conversation_filter);
		conversationFilter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent().setClass(SMStoTextActivity.this, 
						ConversationListActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		// Any checkbox change reruns ImportSettings with all current filters, the export button
		// and the count view. The date and type filter listeners below do the same.
		conversationFilter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ImportSettings importTask = new ImportSettings(SMStoTextActivity.this, 
						conversationFilter, dateFilter, typeFilter, exportButton, totalSmsView);
				importTask.execute();
			}
		});
		
		dateFilter = (DateFilter) findViewById(R.id.date_filter);
		dateFilter.setIconId(R.drawable.date);
		dateFilter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent().setClass(SMStoTextActivity.this,
						DateFilterActivity.class);
				startActivityForResult(intent, 2);
			}
		});
		dateFilter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ImportSettings importTask = new ImportSettings(SMStoTextActivity.this, 
						conversationFilter, dateFilter, typeFilter, exportButton, totalSmsView);
				importTask.execute();
			}
		});
		
		typeFilter = (TypeFilter) findViewById(R.id.type_filter);
		typeFilter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(4);
			}
		});
		typeFilter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ImportSettings importTask = new ImportSettings(SMStoTextActivity.this, 
						conversationFilter, dateFilter, typeFilter, exportButton, totalSmsView);
				importTask.execute();
			}
		});
		
		fileType = (FileType) findViewById(R.id.file_type);
		fileType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(3);
			}
		});
		
		exportType = (ExportType) findViewById(R.id.export_type);
		exportType.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(2);
			}
		});
		// The button starts with the export type's text, and the export type dialog is also handed
		// the button.
		exportButton.setText(exportType.getText());
	}

	/**
	 * Dialog ids passed to showDialog are 1 about, 2 export type, 3 file type and 4 type filter,
	 * and any other id yields null. The framework calls this only the first time an id is shown
	 * and reuses that dialog afterwards.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog;
		switch (id) {
		case 2:
			dialog = DialogHelper.createExportTypeDialog(this, exportType, exportButton,
					R.array.export_type_keys, false);
			break;

		case 3:
			dialog = DialogHelper.createFileTypeDialog(this, fileType,
					R.array.file_type_keys, R.array.file_type_values);
			break;

		case 4:
			dialog = DialogHelper.createTypeFilterDialog(this, typeFilter);
			break;

		case 1:
			dialog = DialogHelper.createAboutDialog(this, R.string.app_name,
					R.drawable.ic_launcher, "com.galtanix.smstotextpro");
			break;

		default:
			dialog = null;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// The exit state ends the worker loop at its next state check, and once set it cannot be
		// overwritten. An export in progress does not check for exit, so it runs to the end of its
		// rows first.
		exportThread.setState(ExportThread.STATUS_EXIT);
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		// The chooser is limited to txt and csv extensions, and its result comes back as request
		// code 0.
		case R.id.menu_import_sms:
			Intent intent = new Intent().setClass(this,
					ChooseFileActivity.class);
			intent.putExtra("extension_filter", new String[] {"txt", "csv"});
			startActivityForResult(intent, 0);
			break;
			
		case R.id.menu_settings:
			startActivity(new Intent().setClass(this, SettingsActivity.class));
			break;
			
		case R.id.menu_about:
			showDialog(1);
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		// The contact cache is flushed only in the waiting state, because the export thread calls
		// lookupName on the same helper for every row.
		if (exportThread.isIdle()) {
			contactHelper.flush();
		}
		// Each filter and choice writes its value into one editor. commit then stores them all
		// synchronously before the activity pauses.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		conversationFilter.saveThreadId(editor);
		dateFilter.saveDate(editor);
		typeFilter.saveType(editor);
		fileType.saveValue(editor);
		exportType.saveValue(editor);
		editor.commit();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
		// isIdle is true only in the waiting state, so this task is skipped during an export, a
		// pending cancel or after exit.
		if (exportThread.isIdle()) {
			ImportSettings task = new ImportSettings(this, conversationFilter, 
				dateFilter, typeFilter, exportButton, totalSmsView);
			task.execute();
		}
	}

	/**
	 * A worker driven by a polled state. WAITING sleeps a second at a time, a cancel request seen
	 * between exports shows the cancel toast and returns to WAITING, and EXIT ends the thread.
	 * EXPORTING writes every row of the cursor handed over by begin.
	 */
	private class ExportThread extends Thread {

		public static final int STATUS_WAITING = 1;
		public static final int STATUS_EXPORTING = 2;
		public static final int STATUS_CANCEL_REQUEST = 3;
		public static final int STATUS_EXIT = 4;

		/**
		 * The state is written only through synchronized setState but read without a lock in
		 * run(), so volatile makes each new value visible to the worker.
		 */
		private volatile int state = STATUS_WAITING;
		private Cursor cursor;
		private File outputFile;

		private ExportThread() {
			super("Process Thread");
		}

		public synchronized void setState(int status) {
			// Exit is final: an export that ends after onDestroy must not return the loop to waiting.
			if (state != STATUS_EXIT) {
				this.state = status;
			}
		}

		/**
		 * The cursor and file are stored before setState writes the volatile state. A worker that
		 * reads EXPORTING therefore also sees both fields.
		 */
		public void begin(Cursor cursor, File outputFile) {
			this.cursor = cursor;
			this.outputFile = outputFile;
			setState(STATUS_EXPORTING);
		}

		public synchronized boolean isIdle() {
			return state == STATUS_WAITING;
		}

		@Override
		public void run() {
			// Background priority keeps the export from competing with the UI thread for CPU time.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			while (true) {
				if (state == STATUS_WAITING) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ex) {
					}
				} else if (state == STATUS_CANCEL_REQUEST) {
					DialogHelper.postToast(handler, android.R.string.cancel);
					setState(STATUS_WAITING);
				} else if (state == STATUS_EXIT) {
					break;
				} else if (state == STATUS_EXPORTING) {
					SmsWriter writer = null;
					int emojiHandling = ImportDateFormats.getEmojiHandling(SMStoTextActivity.this);
					try {
						writer = fileType.createWriter(outputFile, cursor.getCount());
						// The hour setting is converted to milliseconds. A setting of 2 gives
						// 7200000 ms, which is added only to the time of inbox messages, while
						// other types keep the stored time.
						int gmt = ImportDateFormats.getFixInTimeHours(SMStoTextActivity.this);
						gmt *= 3600000;
						Date date = new Date();
						int progress = 0;
						// The do-while writes the first row before moveToNext advances. The loop
						// ends when moveToNext returns false, which leaves the cursor after the
						// last row.
						cursor.moveToFirst();
						do {
							// The cancel request is checked once per row, so a stop takes effect
							// before the next message is written. It leaves the cursor short of
							// its end.
							if (state == STATUS_CANCEL_REQUEST) {
								DialogHelper.postToast(handler, android.R.string.cancel);
								break;
							}
							int type = cursor.getInt(3);
							if (type == Sms.MESSAGE_TYPE_INBOX) {
								date.setTime(cursor.getLong(2)+gmt);
							} else {
								date.setTime(cursor.getLong(2));
							}
							// Column 1 holds the address string. When it is null, the int in
							// column 0 goes to SmsUri.getAddress, and when both are null the
							// address stays empty.
							String address = "";
							if (!cursor.isNull(1)) {
								address = cursor.getString(1);
							} else if (!cursor.isNull(0)) {
								address = SmsUri.getAddress(SMStoTextActivity.this, 
										cursor.getInt(0));
							}
							// A null body is written as an empty string. Any other body passes
							// through EmojiParser with the handling read once before the loop.
							CharSequence body = "";
							if (!cursor.isNull(4)) {
								String nativeBody = cursor.getString(4);
								body = EmojiParser.parse(nativeBody, emojiHandling);
							}
							// The contact name comes from ContactHelper.lookupName on the same
							// address, including an empty one.
							writer.write(date, type, address,
									contactHelper.lookupName(address),
									body);
							// Each written row posts message 2 with the running count. The handler
							// moves the bar to 1, 2 and so on up to the cursor's row count, and
							// uptimeMillis as the send time queues it for immediate delivery.
							Message msg = Message.obtain(handler, 2);
							msg.arg1 = ++progress;
							handler.sendMessageAtTime(msg, SystemClock.uptimeMillis());
						} while (cursor.moveToNext());
					} catch (Exception ex) {
						// Any exception, from creating the writer to writing a row, dismisses the
						// progress dialog and posts the exception text as an error. The finally
						// block then decides by cursor position whether the file is kept.
						progressDialog.dismiss();
						DialogHelper.postError(handler, ex.toString());
					} finally {
						if (writer != null) {
							writer.close();
						}
						// This is read before close(). It is true when the row loop ran past the
						// last row and false after a cancel break, so only a completed loop leads
						// to the success toast.
						boolean eof = cursor.isAfterLast();
						cursor.close();
						cursor = null;
						if (eof) {
							progressDialog.dismiss();
							DialogHelper.postToast(handler, R.string.export_success);
							// Export type 1: the written file goes to an email app
							if (exportType.getValue() == 1) {
								Message.obtain(handler, 4, outputFile).sendToTarget();
							}
						} else {
							// Remove the partial file of an unfinished export
							if (outputFile != null && outputFile.exists()) {
								outputFile.delete();
							}
						}
					}
					// Goes back to idle after success, cancel or error, so the next export can
					// start; an exit requested meanwhile stays.
					setState(STATUS_WAITING);
				}
			}
		}
	}

	/**
	 * A static handler that holds the activity through a WeakReference, so queued messages do not
	 * keep a destroyed activity reachable. Messages that arrive after the activity is collected
	 * are dropped.
	 */
	private static class ActivityHandler extends Handler {

		private WeakReference<SMStoTextActivity> activityRef;

		private ActivityHandler(SMStoTextActivity activity) {
			activityRef = new WeakReference<SMStoTextActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SMStoTextActivity activity = activityRef.get();
			if (activity != null) {
				// 2 updates progress, 3 shows a toast whose arg1 is a string resource id, 1 shows
				// the String in obj, 4 hands the File in obj to an email app.
				if (msg.what == 2) {
					activity.progressDialog.setProgress(msg.arg1);
				} else if (msg.what == 3) {
					Toast.makeText(activity, msg.arg1, Toast.LENGTH_SHORT).show();
				} else if (msg.what == 1) {
					Notifier.show(activity, (String) msg.obj); 
				} else if (msg.what == 4) {
					// The file URI goes in EXTRA_STREAM with type text/plain. createChooser with a
					// null title lets the user pick the receiving app.
					Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
							.putExtra(Intent.EXTRA_STREAM, Uri.fromFile((File) msg.obj));
					activity.startActivity(Intent.createChooser(intent, null));
				}
			}
		}
	}
}
