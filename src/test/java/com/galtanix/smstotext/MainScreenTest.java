/*
 * Launches the main screen over a message store set up by the harness and checks the total and the
 * export button: two stored messages give a total of 2 and an enabled button with its label, and
 * an empty store gives 0 and a disabled button.
 */
package com.galtanix.smstotext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainScreenTest extends AppHarness {

	@Test
	public void totalCountsTheStoredMessagesAndEnablesExport() {
		addSms("+111", time(2026, 3, 1, 10, 0, 0), 1, "Hi");
		addSms("+222", time(2026, 3, 2, 11, 0, 0), 2, "Bye");
		launch();

		assertTotal(2);
		assertTrue(activity.findViewById(R.id.export_button).isEnabled());
		assertEquals("Export to SD card", text(R.id.export_button));
	}

	@Test
	public void emptyStoreDisablesExport() {
		launch();

		assertTotal(0);
		assertFalse(activity.findViewById(R.id.export_button).isEnabled());
	}
}
