/*
 * Writes messages as text records. The constructor reads the date and time formats and the
 * line-ending setting once, and opens the file. write turns each message into six fields, and
 * close flushes and closes. Subclasses change the format only through separator and escape, which
 * write calls for every field.
 */
package com.galtanix.smstotext.common.writer;

import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.Telephony.Sms;

import com.galtanix.commons.io.Closeables;
import com.galtanix.smstotext.common.ImportDateFormats;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.util.Date;

/**
 * A UTF-8 file, one message a line, with tab-separated fields: date, time, in/out/draft, address,
 * name, body. Tabs and line breaks inside a field become spaces. Lines end in CR LF when the
 * "new_line" setting is "1", else in LF.
 */
public class TxtWriter implements SmsWriter {

	private final Writer writer;
	private final DateFormat dateFormat;
	private final DateFormat timeFormat;
	private final String newLine;

	public TxtWriter(Context context, File file) throws IOException {
		dateFormat = ImportDateFormats.getDateFormat(context);
		timeFormat = ImportDateFormats.getTimeFormat(context);
		// Any value other than "1", a missing one included, gives LF. ExportTest sets "1" and gets
		// CR LF after each CSV record.
		newLine = "1".equals(PreferenceManager.getDefaultSharedPreferences(context).getString("new_line", "0"))
				? "\r\n" : "\n";
		// Opening the stream truncates an existing file.
		writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
	}

	@Override
	public void write(Date date, int type, String address, String name, CharSequence body) throws IOException {
		// Types other than received and draft, such as outbox or failed, are sent ones.
		String typeName = type == Sms.MESSAGE_TYPE_INBOX ? "in" : type == Sms.MESSAGE_TYPE_DRAFT ? "draft" : "out";
		// A null name becomes an empty field, so a number without a contact still gives six
		// fields.
		String[] fields = { dateFormat.format(date), timeFormat.format(date), typeName, address,
				name == null ? "" : name, body.toString() };
		for (int i = 0; i < fields.length; i++) {
			// The separator goes before every field but the first, so a record always has five
			// separators.
			if (i > 0) {
				writer.write(separator());
			}
			writer.write(escape(fields[i]));
		}
		// escape keeps line breaks inside a field from ending the record, so only this one does.
		writer.write(newLine);
	}

	protected char separator() {
		return '\t';
	}

	protected String escape(String field) {
		// CR LF is matched first, so it becomes one space rather than two. "Hi,\tthere\nyou"
		// becomes "Hi, there you".
		return field.replaceAll("\r\n|[\t\r\n]", " ");
	}

	@Override
	public void close() {
		// closeQuietly swallows errors, which is why close declares no exception.
		Closeables.closeQuietly(writer);
	}
}
