/*
 * Closes a stream without a checked exception: null is ignored and an IOException is swallowed,
 * while runtime exceptions still propagate.
 */
package com.galtanix.commons.io;

import java.io.Closeable;
import java.io.IOException;

public class Closeables {

	/**
	 * Closes the stream, if any, and ignores a failure to close it.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ex) {
				// nothing to do: the stream is given up either way
			}
		}
	}
}
