/*
 * Activity that only shows the message_sendto layout.
 */
package com.galtanix.smstotext.common;

import android.app.Activity;
import android.os.Bundle;

import com.galtanix.smstotext.R;

public class MessageSendToActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_sendto);
	}

}
