/*
 * A browser over the device's folders. onCreate reads the allowed extensions and opens the stored
 * or default folder, and showFolder rebuilds the list. A click either descends into a folder or
 * returns the picked file. The entries list and the adapter's names are built in the same order,
 * so a clicked row's position indexes entries directly.
 */
package com.galtanix.commons.sdio;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Lists the folders and the files whose extension is in the "extension_filter" extra, starting in
 * the export folder. A picked file returns as the "file" extra with RESULT_OK.
 */
public class ChooseFileActivity extends ListActivity {

	/**
	 * The folder on screen; it is protected so ChooseFolderActivity can store it when its button
	 * is pressed.
	 */
	protected File folder;
	private final List<File> entries = new ArrayList<File>();
	private String[] extensions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		extensions = getIntent().getStringArrayExtra("extension_filter");
		// Without the extra no file matches, so only folders are listed.
		if (extensions == null) {
			extensions = new String[0];
		}
		showFolder(ChooseFolderActivity.getFolder(this, "/SMStoText"));
	}

	/**
	 * Lists the parent folder as "..", then the folders, then the matching files, each sorted by
	 * name.
	 */
	protected void showFolder(File newFolder) {
		folder = newFolder;
		setTitle(SdPaths.toDisplayPath(this, folder));
		entries.clear();
		List<String> names = new ArrayList<String>();
		if (folder.getParentFile() != null) {
			entries.add(folder.getParentFile());
			names.add("..");
		}
		File[] files = folder.listFiles();
		// listFiles gives null for an unreadable folder, which is then shown as empty.
		if (files == null) {
			files = new File[0];
		}
		Arrays.sort(files);
		for (File file : files) {
			if (file.isDirectory()) {
				entries.add(file);
				names.add(file.getName() + "/");
			}
		}
		for (File file : files) {
			if (file.isFile() && hasExtension(file)) {
				entries.add(file);
				names.add(file.getName());
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	private boolean hasExtension(File file) {
		// The name is lower-cased but the extensions are not, so "txt" matches Notes.TXT while
		// "TXT" matches nothing.
		String name = file.getName().toLowerCase(Locale.US);
		for (String extension : extensions) {
			if (name.endsWith("." + extension)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File entry = entries.get(position);
		if (entry.isDirectory()) {
			showFolder(entry);
		} else {
			setResult(RESULT_OK, new Intent().putExtra("file", entry));
			finish();
		}
	}
}
