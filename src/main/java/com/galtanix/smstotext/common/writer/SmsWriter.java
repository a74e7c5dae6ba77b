/*
 * Is the contract of the TXT and CSV writers: write once per message, then close after the last
 * write.
 */
package com.galtanix.smstotext.common.writer;

import java.io.IOException;
import java.util.Date;

/**
 * Writes one record a message.
 */
public interface SmsWriter {

	void write(Date date, int type, String address, String name, CharSequence body) throws IOException;

	void close();
}
