/*
 * Checks the main screen's filter rows and that all choices persist. Each test seeds three
 * messages of different types and dates, sets a filter through its row and the screen that row
 * opens, and asserts the summary text and the total. The conversation and date screens are built
 * as real activities from the intent the main screen started, and their result is passed back with
 * returnResult.
 */
package com.galtanix.smstotext;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.galtanix.commons.util.DateFilterActivity;
import com.galtanix.smstotext.common.ConversationListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import phonestore.PhoneStoreProvider;

public class FiltersTest extends AppHarness {

	private void addMessages() {
		addContact("Alice", "+111");
		// Three types across two conversations and separate days, so each filter can narrow the
		// total to one.
		addSms("+111", time(2026, 3, 1, 10, 0, 0), 1, "Hi");
		addSms("+222", time(2026, 3, 5, 23, 0, 0), 2, "Bye");
		addSms("+222", time(2026, 3, 10, 9, 0, 0), 3, "Draft");
	}

	/**
	 * The intent the main screen last started, needed to pass a result back for it.
	 */
	private Intent request;

	private ListView openConversationList() {
		activity.findViewById(R.id.conversation_filter_checkbox).performClick();
		request = shadowOf(activity).getNextStartedActivity();
		// Builds the conversation screen from that intent, as the system would.
		return Robolectric.buildActivity(ConversationListActivity.class, request).setup().get().getListView();
	}

	private void pick(ListView list, int position) {
		clickItem(list, position);
		Activity conversations = (Activity) list.getContext();
		// The result code and intent that the list set on the click are passed back unchanged.
		returnResult(request, shadowOf(conversations).getResultCode(), shadowOf(conversations).getResultIntent());
	}

	@Test
	public void conversationFilterLimitsTheTotalToThePickedConversation() {
		addMessages();
		launch();
		ListView list = openConversationList();
		// The conversation without a contact shows its number; the contact's conversation shows
		// the name.
		assertEquals(2, list.getCount());
		assertEquals("+222", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		assertEquals("Alice", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
		// Position 1 keeps only the contact's conversation, which holds the single received
		// message.
		pick(list, 1);

		assertEquals("Yes, Alice", text(R.id.conversation_filter_summary));
		assertTotal(1);

		// Unchecking clears the filter
		activity.findViewById(R.id.conversation_filter_checkbox).performClick();
		assertEquals("No, all conversations", text(R.id.conversation_filter_summary));
		assertTotal(3);

		// So does leaving the list without a pick
		openConversationList();
		// A cancelled result with no intent turns the filter off, as unchecking does.
		returnResult(request, Activity.RESULT_CANCELED, null);
		assertEquals("No, all conversations", text(R.id.conversation_filter_summary));
	}

	@Test
	public void conversationListFallsBackToTheSmsThreads() {
		// A phone whose store answers no conversation queries
		ShadowContentResolver.reset();
		// Reset first, so the provider registered in the harness setup is gone before the narrower
		// one is registered.
		Robolectric.buildContentProvider(PhoneStoreProvider.class).create("sms;com.android.contacts");
		addMessages();
		launch();

		ListView list = openConversationList();

		assertEquals(2, list.getCount());
		// Without conversation queries the list still has one row per conversation, built from the
		// SMS rows and told apart by their tags.
		assertEquals(2, list.getAdapter().getView(0, null, list).getTag());
		assertEquals(1, list.getAdapter().getView(1, null, list).getTag());
	}

	@Test
	public void dateFilterLimitsTheTotalToTheRange() {
		addMessages();
		launch();
		activity.findViewById(R.id.date_filter_checkbox).performClick();
		request = shadowOf(activity).getNextStartedActivity();
		DateFilterActivity dates = Robolectric.buildActivity(DateFilterActivity.class, request).setup().get();
		((DatePicker) dates.findViewById(R.id.date_from)).updateDate(2026, 2, 2);
		((DatePicker) dates.findViewById(R.id.date_to)).updateDate(2026, 2, 5);
		// The picker's months start at 0, so 2 is the third month. Only the sent message falls in
		// range. It is at 23:00 on the range's last day, so the end day counts in full.
		dates.findViewById(R.id.date_ok).performClick();
		// No intent comes back. choicesSurviveARestart shows that the range lives in the date_from
		// and date_to preferences.
		returnResult(request, shadowOf(dates).getResultCode(), null);

		// The summary uses the short date format of the test locale.
		assertEquals("3/2/26 - 3/5/26", text(R.id.date_filter_summary));
		assertTotal(1);

		// Unchecking clears it; cancel in the picker leaves it off
		activity.findViewById(R.id.date_filter_checkbox).performClick();
		assertTotal(3);
		// Checking again opens the picker anew, and cancelling it leaves the filter off.
		activity.findViewById(R.id.date_filter_checkbox).performClick();
		request = shadowOf(activity).getNextStartedActivity();
		dates = Robolectric.buildActivity(DateFilterActivity.class, request).setup().get();
		dates.findViewById(R.id.date_cancel).performClick();
		returnResult(request, shadowOf(dates).getResultCode(), null);
		assertEquals("No, all dates", text(R.id.date_filter_summary));
		assertTotal(3);
	}

	@Test
	public void typeFilterLimitsTheTotalToTheType() {
		addMessages();
		launch();

		// Item 2 of the type filter is Sent, which only the one sent message matches.
		choose(R.id.type_filter, 2);

		assertEquals("Sent", text(R.id.type_filter_summary));
		assertTotal(1);
	}

	@Test
	public void choicesSurviveARestart() {
		addMessages();
		// The range is seeded in preferences, so an OK from the date screen, which is never built
		// here, keeps it as stored.
		PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
				.putLong("date_from", time(2026, 3, 1, 0, 0, 0)).putLong("date_to", time(2026, 3, 31, 0, 0, 0)).commit();
		launch();
		// Position 0 is the conversation without a contact.
		pick(openConversationList(), 0);
		activity.findViewById(R.id.date_filter_checkbox).performClick();
		returnResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
		// Item 3 is Drafts; together with that conversation, the total is 1.
		choose(R.id.type_filter, 3);
		choose(R.id.file_type, 1);
		choose(R.id.export_type, 1);
		assertTotal(1);
		// A full shutdown, so the next launch shows only what the app stored, not state held by
		// the old activity.
		controller.pause().stop().destroy();

		launch();

		assertEquals("Yes, +222", text(R.id.conversation_filter_summary));
		assertEquals("3/1/26 - 3/31/26", text(R.id.date_filter_summary));
		assertEquals("Drafts", text(R.id.type_filter_summary));
		assertEquals("CSV, comma separated", text(R.id.file_type_summary));
		assertEquals("Email", text(R.id.export_type_summary));
		assertEquals("Export to email", text(R.id.export_button));
		assertTotal(1);
	}
}
