/*
 * Reuses the file browser to pick a folder. getFolder gives the start folder that
 * ChooseFileActivity also uses, and the footer button saves whichever folder is shown at that
 * moment as the "folder" preference.
 */
package com.galtanix.commons.sdio;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.galtanix.smstotext.R;

import java.io.File;

/**
 * Lists the folders only; the button below them stores the shown folder under "folder".
 */
public class ChooseFolderActivity extends ChooseFileActivity {

	/**
	 * The stored folder, else defaultPath under the external storage.
	 */
	public static File getFolder(Context context, String defaultPath) {
		String folder = PreferenceManager.getDefaultSharedPreferences(context).getString("folder", null);
		// A stored path is returned as is, even if that folder no longer exists.
		return folder != null ? new File(folder)
				: new File(Environment.getExternalStorageDirectory(), defaultPath);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button chooseButton = new Button(this);
		chooseButton.setText(R.string.choose_folder);
		chooseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// folder is the superclass field that showFolder updates, so navigating before
				// pressing changes what is stored. commit finishes the write before finish.
				PreferenceManager.getDefaultSharedPreferences(ChooseFolderActivity.this).edit()
						.putString("folder", folder.getAbsolutePath()).commit();
				setResult(RESULT_OK);
				finish();
			}
		});
		getListView().addFooterView(chooseButton);
	}
}
