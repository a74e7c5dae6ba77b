/*
 * Holds the chosen export format as a choice setting. A stored value maps to csv or txt, and the
 * shown summary is kept in step with it. The class also creates the matching writer for an export.
 */
package com.galtanix.smstotext;

import android.content.Context;
import android.util.AttributeSet;

import com.galtanix.smstotext.common.ChoiceSetting;
import com.galtanix.smstotext.common.writer.CsvWriter;
import com.galtanix.smstotext.common.writer.SmsWriter;
import com.galtanix.smstotext.common.writer.TxtWriter;

import java.io.File;
import java.io.IOException;

public class FileType extends ChoiceSetting {

	public FileType(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FileType(Context context) {
		super(context);
	}

	/**
	 * The inherited extension picks the writer: csv gives a CsvWriter, and anything else,
	 * including a null extension, gives a TxtWriter.
	 */
	public SmsWriter createWriter(File outFile, int totalSms) throws IOException {
		return "csv".equals(extension) 
				? new CsvWriter(context, outFile)
				: new TxtWriter(context, outFile);
	}

	@Override
	public String getExtension() {
		return extension;
	}

	@Override
	public int getSummaryId() {
		return R.id.file_type_summary;
	}

	@Override
	public void setValue(String value) {
		// Only the exact string csv selects index 1. Every other value, null included, falls back
		// to index 0 with extension txt.
		if ("csv".equals(value)) {
			selectedIndex = 1;
			extension = "csv";
		} else {
			selectedIndex = 0;
			extension = "txt";
		}
		// The summary is updated only once the view exists. The index chosen above picks the line
		// from file_type_sums, so index 1 shows that array's second entry.
		if (summaryView != null) {
			String[] sums = getResources().getStringArray(R.array.file_type_sums);
			summaryView.setText(sums[selectedIndex]);
		}
	}
}
