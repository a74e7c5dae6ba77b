/*
 * Turns TxtWriter's format into CSV through its two hooks: the separator becomes a comma, and a
 * field is quoted only when it must be, in the form CsvImportTask reads back.
 */
package com.galtanix.smstotext.common.writer;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * The fields of TxtWriter, separated by commas. A field with a comma, a quote or a line break is
 * quoted, its quotes doubled.
 */
public class CsvWriter extends TxtWriter {

	public CsvWriter(Context context, File file) throws IOException {
		super(context, file);
	}

	@Override
	protected char separator() {
		return ',';
	}

	@Override
	protected String escape(String field) {
		// A lone CR is quoted too, so no line break can end a record early. The body a"b becomes
		// "a""b".
		if (field.indexOf(',') < 0 && field.indexOf('"') < 0 && field.indexOf('\n') < 0 && field.indexOf('\r') < 0) {
			return field;
		}
		return '"' + field.replace("\"", "\"\"") + '"';
	}
}
