/*
 * Runs TxtValidateTask's checks over CSV records by routing both hooks to CsvImportTask's static
 * reader and splitter, so validation checks the same records the import will read.
 */
package com.galtanix.smstotext.common.txtimport;

import android.content.Context;

import com.galtanix.smstotext.common.ImportSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;

/**
 * Validates a CSV file as TxtValidateTask does a TXT file, then starts CsvImportTask.
 */
public class CsvValidateTask extends TxtValidateTask {

    public CsvValidateTask(Context c, File file, ImportSettings s, String t) {
        super(c, file, s, t);
    }

    @Override
    protected String readRecord(BufferedReader reader) throws IOException {
        return CsvImportTask.readCsvRecord(reader);
    }

    @Override
    protected String[] splitRecord(String record) {
        return CsvImportTask.splitCsvRecord(record);
    }

    @Override
    protected void onValidated(int nbrOfElements) {
        // Runs on the UI thread after validation succeeds. The formats held in the base fields,
        // the row count and the tag all pass to the import, which starts at once.
        new CsvImportTask(context, file, dateFormat, timeFormat, nbrOfElements, settings, tag).execute();
    }
}
