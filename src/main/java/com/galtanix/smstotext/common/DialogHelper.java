/*
 * Builds the main screen's choice dialogs, plus the about dialog. Each choice dialog is a
 * single-choice list whose pick is written straight into the given model object before the dialog
 * closes. The post methods let work on another thread reach the UI through a Handler. Each obtains
 * a message with a fixed what code, 3 for a toast and 1 for an error, and sends it to that
 * handler, whose handleMessage must use the same codes.
 */
package com.galtanix.smstotext.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import com.galtanix.smstotext.FileType;
import com.galtanix.smstotext.R;

import java.util.Arrays;

/**
 * The main screen's dialogs, and the messages that the export posts to its handler.
 */
public class DialogHelper {

	/**
	 * Without smtp the last choice, email through SMTP, is left out.
	 */
	public static AlertDialog createExportTypeDialog(Activity activity, final ExportType exportType,
			final Button exportButton, int keysId, boolean smtp) {
		String[] keys = activity.getResources().getStringArray(keysId);
		if (!smtp) {
			// Keeps only the first two labels, so from a keys array of three the SMTP entry
			// disappears. The stored value must then be 0 or 1 to show as checked.
			keys = Arrays.copyOf(keys, 2);
		}
		return new AlertDialog.Builder(activity)
				.setTitle(R.string.export_type)
				.setSingleChoiceItems(keys, exportType.getValue(), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						exportType.setValue(which);
						exportButton.setText(exportType.getText());
						dialog.dismiss();
					}
				}).create();
	}

	public static AlertDialog createFileTypeDialog(Activity activity, final FileType fileType, int keysId,
			int valuesId) {
		// values and the keysId labels are parallel arrays: the picked position selects the stored
		// value, so position 1 stores values[1].
		final String[] values = activity.getResources().getStringArray(valuesId);
		return new AlertDialog.Builder(activity)
				.setTitle(R.string.file_type)
				.setSingleChoiceItems(keysId, fileType.selectedIndex, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						fileType.setValue(values[which]);
						dialog.dismiss();
					}
				}).create();
	}

	public static AlertDialog createTypeFilterDialog(Activity activity, final TypeFilter typeFilter) {
		return new AlertDialog.Builder(activity)
				.setTitle(R.string.filter_type)
				.setSingleChoiceItems(R.array.type_filter_keys, typeFilter.getType(),
						new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The list position is the type code itself.
						typeFilter.setType(which);
						dialog.dismiss();
					}
				}).create();
	}

	/**
	 * The app's name, icon and version, with a button that opens the other package in the store.
	 */
	public static AlertDialog createAboutDialog(final Activity activity, int nameId, int iconId,
			final String proPackage) {
		String version;
		try {
			// The versionName of this package; "?" is shown if the package manager cannot find it.
			version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException ex) {
			version = "?";
		}
		return new AlertDialog.Builder(activity)
				.setTitle(nameId)
				.setIcon(iconId)
				.setMessage(activity.getString(R.string.about_version, version))
				.setPositiveButton(android.R.string.ok, null)
				.setNeutralButton(R.string.about_pro, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_VIEW on a market details URI opens the store page for proPackage.
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + proPackage)));
					}
				}).create();
	}

	/**
	 * Message 3: a toast of the string resource in arg1.
	 */
	public static void postToast(Handler handler, int resId) {
		// obtain takes a message from the shared pool instead of allocating a new one.
		Message message = Message.obtain(handler, 3);
		message.arg1 = resId;
		message.sendToTarget();
	}

	/**
	 * Message 1: the error text in obj.
	 */
	public static void postError(Handler handler, String text) {
		Message.obtain(handler, 1, text).sendToTarget();
	}
}
