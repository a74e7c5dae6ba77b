/*
 * A dialog that collects a file name, builds folder/name.extension and hands the result to the
 * OnFileChosenListener. Callers must open it through show(String), which puts the checking handler
 * on the OK button; a plain show() leaves the button's default dismiss. choose creates the folder,
 * closes the dialog and then notifies the listener.
 */
package com.galtanix.commons.sdio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.galtanix.smstotext.R;

import java.io.File;

/**
 * Asks for a file name in the folder; the extension is added to it. An existing file is taken only
 * after the user confirms that it is overwritten.
 */
public class FileNameDialog extends AlertDialog {

	public interface OnFileChosenListener {
		void onFileChosen(File file, boolean overwrite);
	}

	private final File folder;
	private final String extension;
	private final EditText nameView;
	private OnFileChosenListener fileChosenListener;

	public FileNameDialog(Context context, File folder, String extension) {
		super(context);
		this.folder = folder;
		this.extension = extension;
		nameView = new EditText(context);
		nameView.setSingleLine();
		setTitle(R.string.file_name);
		setView(nameView);
		// The null listener still makes the button exist; its real handler is set in show(String).
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (OnClickListener) null);
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancel();
			}
		});
	}

	public void setOnFileChosenListener(OnFileChosenListener listener) {
		fileChosenListener = listener;
	}

	public void show(String defaultName) {
		nameView.setText(defaultName);
		// show() must come first: the buttons are only created when the dialog is shown, and
		// getButton returns null before that.
		show();
		// Replaces the button's own listener, which would dismiss the dialog before the name is
		// checked.
		getButton(BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = nameView.getText().toString().trim();
				// An empty or blank name keeps the dialog open and shows a toast.
				if (name.length() == 0) {
					Toast.makeText(getContext(), R.string.empty_file_name, Toast.LENGTH_SHORT).show();
					return;
				}
				// For example, the name "sms" with the extension "csv" gives sms.csv in folder.
				final File file = new File(folder, name + "." + extension);
				if (!file.exists()) {
					choose(file, false);
					return;
				}
				// Answering no closes only the confirmation, so the user can edit the name.
				new AlertDialog.Builder(getContext())
						.setMessage(getContext().getString(R.string.overwrite_file, file.getName()))
						.setPositiveButton(android.R.string.yes, new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								choose(file, true);
							}
						})
						.setNegativeButton(android.R.string.no, null)
						.show();
			}
		});
	}

	private void choose(File file, boolean overwrite) {
		// Creates any missing folders first, so the listener can write the file right away.
		folder.mkdirs();
		dismiss();
		if (fileChosenListener != null) {
			fileChosenListener.onFileChosen(file, overwrite);
		}
	}
}
