/*
 * Hashes a string with MD5 and returns the 16 digest bytes as 32 hex characters, two per byte.
 */
package com.galtanix.commons.signature;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppSignature {

	/**
	 * Lower-case hex MD5 of the text's UTF-8 bytes.
	 */
	public static String hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException ex) {
			// Both exceptions are rethrown unchecked, since Java platforms are required to provide
			// MD5 and UTF-8.
			throw new IllegalStateException(ex);
		} catch (UnsupportedEncodingException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
