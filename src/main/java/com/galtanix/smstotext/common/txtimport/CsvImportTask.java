/*
 * Supplies the CSV versions of TxtImportTask's two hooks, so that base class does all parsing and
 * inserting. readCsvRecord joins physical lines until the quotes balance, and splitCsvRecord then
 * cuts that record at commas outside quotes. CsvValidateTask calls the same static methods, so
 * validation and import see the same fields.
 */
package com.galtanix.smstotext.common.txtimport;

import android.content.Context;

import com.galtanix.smstotext.common.ImportSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Imports the records of a CSV file as CsvWriter writes them: the columns of the TXT file,
 * separated by commas, a quoted field's quotes doubled.
 */
public class CsvImportTask extends TxtImportTask {

    public CsvImportTask(Context c, File f, DateFormat d, DateFormat t, int rows, ImportSettings s, String tag) {
        super(c, f, d, t, rows, s, tag);
    }

    @Override
    protected String readRecord(BufferedReader reader) throws IOException {
        return readCsvRecord(reader);
    }

    @Override
    protected String[] splitRecord(String record) {
        return splitCsvRecord(record);
    }

    /**
     * Reads lines until the quotes are balanced, so that a quoted line break stays in its field.
     */
    static String readCsvRecord(BufferedReader reader) throws IOException {
        String record = reader.readLine();
        String next;
        // An odd quote count means a quoted field is still open. For the lines a,"b and c",d the
        // first line has one quote, so the second is joined on, giving a,"b\nc",d with two quotes.
        // Doubled quotes add two and leave the parity as it was. At end of file a record with an
        // open quote is returned as it stands.
        while (record != null && quoteCount(record) % 2 == 1 && (next = reader.readLine()) != null) {
            // readLine has dropped the break, so a single LF is put back whatever the file used,
            // and CR LF becomes LF.
            record += "\n" + next;
        }
        return record;
    }

    private static int quoteCount(String text) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '"') count++;
        }
        return count;
    }

    /**
     * Every field, empty ones at the end included.
     */
    static String[] splitCsvRecord(String record) {
        List<String> fields = new ArrayList<String>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < record.length(); i++) {
            char c = record.charAt(i);
            if (quoted) {
                if (c != '"') {
                    field.append(c);
                } else if (i + 1 < record.length() && record.charAt(i + 1) == '"') {
                    field.append('"');
                    i++;
                } else {
                    quoted = false;
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == ',') {
                fields.add(field.toString());
                field.setLength(0);
            } else {
                field.append(c);
            }
        }
        // The last field is added after the loop, so "a," splits to "a" and "", and an empty
        // record gives one empty field.
        fields.add(field.toString());
        return fields.toArray(new String[fields.size()]);
    }
}
