package com.galtanix.smstotext.common.txtimport;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.provider.Telephony.Sms;

import com.galtanix.commons.emoji.EmojiParser;
import com.galtanix.commons.sms.SmsUri;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.regex.Pattern;

import com.galtanix.commons.io.Closeables;
import com.galtanix.smstotext.common.ImportSettings;

/**
 * The class <strong>TxtImportTask</strong> does asynchronous import from TXT to content provider in a background thread.
 */
public class TxtImportTask extends ImportTaskBase {
    private static final Pattern tabPattern = Pattern.compile("\t");
    //=================================================================================================================|=============================================
    // METHOD                      -> PARAMS                                            | PURPOSE                                         -> RESULT
    //=================================================================================================================|=============================================
    // CONSTRUCTOR                 -> Context, File, DateFormat, DateFormat, int, ImportSettings, String | Constructeur (appelant, fichier txt à importer, format date, format heure, nombre de lignes, paramètres d'import, balise)
    // importRows [OVERRIDED]      -> Void..                                            | Import du fichier
    //=================================================================================================================|=============================================
    
    //-----------------------------------------------------------------------------------------------------------------|---------------------------------------------
    // Contexte,  fichier TXT à importer, format date,  format heure,  nombre de lignes, paramètres d'import, Balise
    public TxtImportTask(Context c,      File f,               DateFormat d,  DateFormat t,  int rows,         ImportSettings s,    String tag) {
        super(c, f, d, t, rows, s, tag);
    }
    
    /* (non-Javadoc)
     * @see com.galtanix.smstotext.common.txtimport.ImportTaskBase#importRows(Void...)
     */
    @Override
    protected Boolean importRows(Void... params) {
        BufferedReader reader = null;
        String line;
        String[] rawRow;
        Date rowDate;
        Date rowTime;
        // Incremented in the byte-order-mark check on every line, it is the 1-based line number
        // sent as progress.
        int count = 0;
        
        // Get parsers and resolver:
        ContentResolver resolver = context.getContentResolver();
        // The time field parses to that time of day on the epoch date, shifted by the zone offset,
        // and adding the raw offset back leaves the bare time of day. At UTC+1, "10:00" gives
        // 32,400,000 ms; plus 3,600,000 that is 36,000,000, ten hours. This assumes both formats
        // use the same zone.
        long timeZoneOffset = dateFormat.getTimeZone().getRawOffset(); 
        
        try {
            // Open file:
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"), 8192);
            
            // Read & import line by line:
            while ((line = readRecord(reader)) != null) {
                // Strip byte-order-mark, if present:
                if (++count == 1 && line.length() > 0 && line.charAt(0) == '\ufeff') {
                    line = line.substring(1);
                }
                
                // Parse fields:
                rawRow = splitRecord(line);
                // Columns and types are not checked here. The file must first pass TxtValidateTask
                // with these same formats, which ensures at least five columns.
                rowDate = dateFormat.parse(rawRow[0]);
                rowTime = timeFormat.parse(rawRow[1]);
                addresses.add(rawRow[3]);
                
                // Insert into provider:
                ContentValues messageFields = new ContentValues();
                
                // Common fields of in- and out-messages:
                messageFields.put(Sms.ADDRESS, rawRow[3]);
                messageFields.put(Sms.DATE, rowDate.getTime() + rowTime.getTime() + timeZoneOffset);
                // Only a sixth column carries a body, so a five-column row gets an empty body.
                messageFields.put(Sms.BODY, rawRow.length == 6 ? EmojiParser.parse(rawRow[5], 0).toString() : "");
                messageFields.put(Sms.READ, 1);
                
                // Create in-message:
                if ("in".equals(rawRow[2])) {
                    messageFields.put(Sms.TYPE, Sms.MESSAGE_TYPE_INBOX);
                    resolver.insert(SmsUri.SMS_URI, messageFields);
                    
                    // Create draft message:
                } else if ("draft".equals(rawRow[2])) {
                    messageFields.put(Sms.TYPE, Sms.MESSAGE_TYPE_DRAFT);
                    resolver.insert(SmsUri.SMS_URI, messageFields);
                    
                    // Create out-message:
                } else {
                    // Any type other than "in" or "draft" lands here, and validation leaves only
                    // "out".
                    messageFields.put(Sms.TYPE, Sms.MESSAGE_TYPE_SENT);
                    resolver.insert(SmsUri.SMS_URI, messageFields);
                }
                
                // Update dialog progress:
                publishProgress(count);
            }
            
            // Reached only when every line was inserted. An exception skips finish() and returns
            // false, and rows already inserted stay in place.
            finish();
            
            return true;
        } catch (IOException e) {
            error = e.toString();
        }
        catch (ParseException e) {
            error = e.toString();
        }
        finally {
            //-- termine l'opération de Lecture du Fichier --------------------
            Closeables.closeQuietly(reader);
        }
        return false;
    }

    /**
     * Reads the next row, null at the end of the file; the CSV twin reads a record whose quoted
     * fields may span lines.
     */
    protected String readRecord(BufferedReader reader) throws IOException {
        return reader.readLine();
    }
    
    protected String[] splitRecord(String record) {
        return splitTxtRecord(record);
    }

    /**
     * Keeps empty fields at the end, so that a row without name and body still has 6 columns.
     */
    static String[] splitTxtRecord(String record) {
        return tabPattern.split(record, -1);
    }
}
