/*
 * Shortens paths for display by cutting off the external storage root.
 */
package com.galtanix.commons.sdio;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class SdPaths {

	/**
	 * The path below the external storage, like "/SMStoText", or the whole path for a file
	 * elsewhere.
	 */
	public static String toDisplayPath(Context context, File file) {
		String root = Environment.getExternalStorageDirectory().getAbsolutePath();
		String path = file.getAbsolutePath();
		if (path.equals(root)) {
			return "/";
		}
		// The "/" in the prefix test keeps a sibling such as root + "2/x" whole. root + "/a/b"
		// becomes "/a/b".
		return path.startsWith(root + "/") ? path.substring(root.length()) : path;
	}
}
