/*
 * Turns an incoming SMS broadcast into rows in an inbox content provider, only when
 * ApiLevel.isKitKat() holds and the intent carries extras. The PDUs are parsed into messages once,
 * and each message is then written as an unread inbox row through the context's content resolver.
 */
package com.galtanix.smstotext.common;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.util.Log;

import com.galtanix.commons.sms.SmsContract;
import com.galtanix.smstotext.common.util.ApiLevel;

public class MessageReceiver extends BroadcastReceiver {

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onReceive(Context context, Intent intent) {
        // Without extras there are no PDUs to parse, so the broadcast is ignored.
        if (ApiLevel.isKitKat() && intent.getExtras() != null) {
            SmsMessage[] messages = null;
            try {
                messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
                // An empty parse result ends the broadcast before any resolver work.
                if (messages == null || messages.length == 0) {
                    return;
                }
            } catch (Throwable th) {
                Log.e(MessageReceiver.class.getSimpleName(), null, th);
            }
            ContentResolver resolver = context.getContentResolver();
            // messages stays null when the PDUs could not be parsed
            if (messages != null) {
                // The framework yields one SmsMessage per PDU, so a message sent in three parts
                // becomes three separate rows.
                for (int i = 0; i < messages.length; i++) {
                    // Each insert has its own try, so one failing message is logged and the loop
                    // goes on.
                    try {
                        ContentValues values = new ContentValues();
                        values.put("address", messages[i].getOriginatingAddress());
                        // This is the timestamp carried in the PDU, not the time of receipt.
                        values.put("date", messages[i].getTimestampMillis());
                        values.put("body", messages[i].getMessageBody());
                        // Type 1 is an inbox message and read 0 leaves it unread.
                        values.put("type", "1");
                        values.put("read", 0);
                        values.put("status", Telephony.Sms.STATUS_NONE);
                        values.put("service_center", messages[i].getServiceCenterAddress());
                        resolver.insert(SmsContract.INBOX, values);
                    } catch (Throwable th) {
                        Log.e(MessageReceiver.class.getSimpleName(), null, th);
                    }
                }
            }
        }
    }

}
