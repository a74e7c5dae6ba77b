package com.galtanix.smstotext.common.txtimport;

import android.content.Context;

import com.galtanix.commons.io.Closeables;
import com.galtanix.commons.util.DateFormatUtil;
import com.galtanix.smstotext.R;
import com.galtanix.smstotext.common.ImportDateFormats;
import com.galtanix.smstotext.common.ImportSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * The class <strong>TxtValidateTask</strong> does asynchronous validate per TXT content in a background thread.
 */
public class TxtValidateTask extends FileTaskBase {
    //=================================================================================================================|=============================================
    // METHOD                      -> PARAMS                                            | PURPOSE                                         -> RESULT
    //=================================================================================================================|=============================================
    // CONSTRUCTOR                 -> Context, File, ImportSettings, String             | Constructeur (appelant, fichier txt à importer, paramètres d'import, balise)
    // validate [OVERRIDED]        -> Void..                                            | Validation du fichier                           -> nombre de lignes ou -1
    //=================================================================================================================|=============================================
    
    //-----------------------------------------------------------------------------------------------------------------|---------------------------------------------
    // Contexte,  Fichier TXT à importer,  Paramètres d'import, Balise
    public TxtValidateTask(Context c,      File file,            ImportSettings s,   String t) {
        super(c, file, s, t);
    }
    
    /* (non-Javadoc)
     * @see com.galtanix.smstotext.common.txtimport.FileTaskBase#validate(Void...)
     */
    @Override
    protected Integer validate(Void... params) {
        BufferedReader reader = null;
        String line;
        int lineNo;
        int rowCount;
        
        String[] dateFormatValues = context.getResources().getStringArray(R.array.date_format_values);
        String[] timeFormatValues = context.getResources().getStringArray(R.array.time_format_values);
        String[] rowValues;
        boolean dateFallback = false;
        boolean timeFallback = false;
        int dfvIdx = -1;
        int tfvIdx = -1;
        DateFormat tmpDateFormat;
        DateFormat tmpTimeFormat;
        
        // Each pass tries another date/time format combination until all lines parse:
        retry:
        while (true) {
            // Index -1 selects the import default format, 0 the device's locale format, and 1
            // upward the pattern at that index in the resource array, so array entry 0 is never
            // used as a pattern.
            if (dfvIdx > 0) {
                tmpDateFormat = new SimpleDateFormat(dateFormatValues[dfvIdx]);
            } else if (dfvIdx == 0) {
                tmpDateFormat = DateFormatUtil.localDateFormat(context);
            } else {
                tmpDateFormat = ImportDateFormats.getDateFormat(context);
            }
            // Strict parsing makes a wrong format fail (month 13, say) instead of rolling over,
            // which is what drives the search to the next format.
            tmpDateFormat.setLenient(false);
            
            if (tfvIdx > 0) {
                tmpTimeFormat = new SimpleDateFormat(timeFormatValues[tfvIdx]);
            } else if (tfvIdx == 0) {
                tmpTimeFormat = DateFormatUtil.localTimeFormat(context);
            } else {
                tmpTimeFormat = ImportDateFormats.getTimeFormat(context);
            }
            tmpTimeFormat.setLenient(false);
            
            rowCount = 0;
            
            // Open file:
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"), 8192);
                
                // Read & validate line by line:
                for (int i = 0; (line = readRecord(reader)) != null; i++) {
                    lineNo = i + 1;
                    
                    // Strip byte-order-mark, if present:
                    if (lineNo == 1 && line.length() > 0 && line.charAt(0) == '\ufeff') {
                        line = line.substring(1);
                    }
                    
                    // Empty fields at the end are kept, so a row written with an empty name and
                    // body has 6 columns, and an empty line gives 1 column and fails the check below.
                    rowValues = splitRecord(line);
                    
                    // Format ok?
                    if (rowValues.length < 5 || rowValues.length > 6) throw new IOException(
                            context.getString(R.string.invalid_columns_txt, rowValues.length, lineNo, line.replaceAll("\\t", "<TAB>")));
                    
                    // Valid date/time/type?
                    try {
                        // Only the start of the field has to match; trailing text is accepted.
                        tmpDateFormat.parse(rowValues[0]);
                    } catch (ParseException e) {
                        // A failure on any line moves on to the next date format and rereads the
                        // whole file, so the kept format must parse every line. After the last
                        // array entry, the default format is tried once more with fallback set,
                        // and a failure then ends validation naming the line.
                        dfvIdx++;
                        if (dfvIdx < dateFormatValues.length && !dateFallback) {
                            // Continuing leaves the try block, so the finally closes this pass's
                            // reader before the file is reopened.
                            continue retry;
                        } else if (dateFallback) {
                            throw new IOException(context.getString(R.string.invalid_date_txt, lineNo, rowValues[0]));
                        } else {
                            dfvIdx = -1;
                            dateFallback = true;
                            continue retry;
                        }
                    }
                    try {
                        tmpTimeFormat.parse(rowValues[1]);
                    } catch (ParseException e) {
                        // Time formats are searched the same way, independently of the date index.
                        tfvIdx++;
                        if (tfvIdx < timeFormatValues.length && !timeFallback) {
                            continue retry;
                        } else if (timeFallback) {
                            throw new IOException(context.getString(R.string.invalid_time_txt, lineNo, rowValues[1]));
                        } else {
                            tfvIdx = -1;
                            timeFallback = true;
                            continue retry;
                        }
                    }
                    if (!rowValues[2].equals("in") && !rowValues[2].equals("out") && !rowValues[2].equals("draft")) throw new IOException(context.getString(R.string.invalid_type_txt, lineNo, rowValues[2]));
                    rowCount++;
                }
                
                // Looks all lines correctly.
                dateFormat = tmpDateFormat;
                // The fields are set only after every line passes.
                timeFormat = tmpTimeFormat;
                return rowCount;
                
            } catch (IOException e) {
                error = e.toString();
            } finally {
                //-- termine l'opération de Lecture du Fichier --------------------
                Closeables.closeQuietly(reader);
            }
            // Reached only after an I/O error or an invalid line, with error holding the message.
            return -1;
        }
    }
    
    @Override
    protected void onValidated(int nbrOfElements) {
        // Lance l'IMPORT ASYNCHRONE devant suivre la validation :
        new TxtImportTask(context, file, dateFormat, timeFormat, nbrOfElements, settings, tag).execute();
    }

    /**
     * Reads the next row, null at the end of the file; the CSV twin reads a record whose quoted
     * fields may span lines.
     */
    protected String readRecord(BufferedReader reader) throws IOException {
        return reader.readLine();
    }
    
    /**
     * The same fields as the import reads.
     */
    protected String[] splitRecord(String record) {
        return TxtImportTask.splitTxtRecord(record);
    }
}
