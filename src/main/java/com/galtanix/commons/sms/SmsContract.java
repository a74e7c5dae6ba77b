/*
 * Holds the content URI of the SMS inbox for queries.
 */
package com.galtanix.commons.sms;

import android.net.Uri;

public class SmsContract {

	public static final Uri INBOX = Uri.parse("content://sms/inbox");
}
