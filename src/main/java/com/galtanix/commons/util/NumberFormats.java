/*
 * Builds a DecimalFormat from a pattern and formats a long with a new format on every call.
 */
package com.galtanix.commons.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class NumberFormats {

	public static String format2(String pattern, long number) {
		return createFormat(pattern).format(number);
	}

	public static NumberFormat createFormat(String pattern) {
		return new DecimalFormat(pattern);
	}
}
