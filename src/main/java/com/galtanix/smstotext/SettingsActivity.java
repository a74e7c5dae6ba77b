/*
 * Shows the app's preference screen from R.xml.settings and keeps each list preference's summary
 * in step with its stored value. onCreate looks up the preferences, fills the date and time format
 * lists with previews of one fixed reference date, and builds the second sort list from the first.
 * While the screen is in the foreground the activity listens for shared-preference changes and
 * refreshes only the summary tied to the changed key. onResume refreshes all of them, which covers
 * changes made while paused, such as a folder picked in ChooseFolderActivity.
 */
package com.galtanix.smstotext;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.galtanix.commons.emoji.EmojiSupport;
import com.galtanix.commons.sdio.ChooseFolderActivity;
import com.galtanix.commons.sdio.SdPaths;
import com.galtanix.smstotext.common.ImportDateFormats;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private Preference folderPreference;
	private ListPreference emojiHandlingPreference;
	private ListPreference dateFormatPreference;
	private ListPreference timeFormatPreference;
	private ListPreference newLinePreference;
	private ListPreference fixInTimePreference;
	private ListPreference sort1Preference;
	private ListPreference sort2Preference;
	/**
	 * Fixed sample moment used by the date and time previews and summaries; it is set once in
	 * onCreate.
	 */
	private Date referenceDate;
	/**
	 * Display labels and stored values of the sort options, loaded from resources in onCreate. The
	 * two arrays are read in parallel by index, and updateSortEntries uses indices 0 to 7.
	 */
	private String[] sortKeys;
	private String[] sortValues;

	private void updateFolderSummary() {

		// Runs only from onResume, since the folder key has no case in onSharedPreferenceChanged.
		// The summary is the folder from ChooseFolderActivity.getFolder, converted for display by
		// SdPaths.
		folderPreference.setSummary(SdPaths.toDisplayPath(this, ChooseFolderActivity.getFolder(this, "/SMStoText")));
	}

	private void updateEmojiHandlingSummary() {

		// The stored value is a numeric string used directly as an index into emoji_handling_sums,
		// so value "2" shows summaries[2].
		String[] summaries = getResources().getStringArray(R.array.emoji_handling_sums);
		emojiHandlingPreference
				.setSummary(summaries[Integer.parseInt(emojiHandlingPreference.getValue())]);
	}

	private void updateDateFormatSummary() {

		// Shows the chosen pattern as it renders the reference date, not the pattern text itself.
		dateFormatPreference.setSummary(ImportDateFormats
				.getDateFormat(this).format(referenceDate));
	}

	private void updateTimeFormatSummary() {

		timeFormatPreference.setSummary(ImportDateFormats
				.getTimeFormat(this).format(referenceDate));
	}

	private void updateNewLineSummary() {

		newLinePreference.setSummary(newLinePreference.getEntry());
	}

	private void updateFixInTimeSummary() {

		// Value "0" shows only the entry label. Any other value, for example "1", shows the label,
		// a space, and then the fix_in_time_warn text.
		if (fixInTimePreference.getValue().equals("0")) {
			fixInTimePreference.setSummary(fixInTimePreference.getEntry());
		} else {
			fixInTimePreference.setSummary(fixInTimePreference.getEntry() + " "
					+ getString(R.string.fix_in_time_warn));
		}
	}

	private void updateSort1Summary() {

		sort1Preference.setSummary(sort1Preference.getEntry());
	}

	private void updateSort2Summary() {

		sort2Preference.setSummary(sort2Preference.getEntry());
	}

	/**
	 * Rebuilds the sort2 choices from the current sort1 value. Slot 0 is always the undefined
	 * entry with value "". Slots 1 to 6 take six of the eight sortKeys/sortValues pairs and leave
	 * out the two indices tied to the sort1 prefix: 0–1 for date, 2–3 for type, 4–5 for address
	 * and 6–7 for _id. Example: a sort1 value starting with "type" gives indices 0, 1, 4, 5, 6, 7.
	 */
	private void updateSortEntries() {

		String[] entries = new String[7];
		String[] entryValues = new String[7];
		entries[0] = getString(R.string.undefined);
		entryValues[0] = "";

		String sort1 = sort1Preference.getValue();
		if (sort1.startsWith("date")) {
			entries[1] = sortKeys[2];
			entryValues[1] = sortValues[2];
			entries[2] = sortKeys[3];
			entryValues[2] = sortValues[3];
			entries[3] = sortKeys[4];
			entryValues[3] = sortValues[4];
			entries[4] = sortKeys[5];
			entryValues[4] = sortValues[5];
			entries[5] = sortKeys[6];
			entryValues[5] = sortValues[6];
			entries[6] = sortKeys[7];
			entryValues[6] = sortValues[7];
		} else if (sort1.startsWith("type")) {
			entries[1] = sortKeys[0];
			entryValues[1] = sortValues[0];
			entries[2] = sortKeys[1];
			entryValues[2] = sortValues[1];
			entries[3] = sortKeys[4];
			entryValues[3] = sortValues[4];
			entries[4] = sortKeys[5];
			entryValues[4] = sortValues[5];
			entries[5] = sortKeys[6];
			entryValues[5] = sortValues[6];
			entries[6] = sortKeys[7];
			entryValues[6] = sortValues[7];
		} else if (sort1.startsWith("address")) {
			entries[1] = sortKeys[0];
			entryValues[1] = sortValues[0];
			entries[2] = sortKeys[1];
			entryValues[2] = sortValues[1];
			entries[3] = sortKeys[2];
			entryValues[3] = sortValues[2];
			entries[4] = sortKeys[3];
			entryValues[4] = sortValues[3];
			entries[5] = sortKeys[6];
			entryValues[5] = sortValues[6];
			entries[6] = sortKeys[7];
			entryValues[6] = sortValues[7];
		} else if (sort1.startsWith("_id")) {
			entries[1] = sortKeys[0];
			entryValues[1] = sortValues[0];
			entries[2] = sortKeys[1];
			entryValues[2] = sortValues[1];
			entries[3] = sortKeys[2];
			entryValues[3] = sortValues[2];
			entries[4] = sortKeys[3];
			entryValues[4] = sortValues[3];
			entries[5] = sortKeys[4];
			entryValues[5] = sortValues[4];
			entries[6] = sortKeys[5];
			entryValues[6] = sortValues[5];
		}

		sort2Preference.setEntries(entries);
		sort2Preference.setEntryValues(entryValues);

		// If the stored sort2 value is no longer among the new choices, it is reset to "", the
		// undefined entry. While the listener is registered, this write also fires
		// onSharedPreferenceChanged for sort2 and refreshes its summary.
		if (sort2Preference.findIndexOfValue(sort2Preference.getValue()) == -1) {
			sort2Preference.setValue("");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);

		Calendar calendar = Calendar.getInstance();
		// Dec 31 13:00:00 of the current year: the day and month cannot be confused, and hour 13
		// differs between 12- and 24-hour patterns.
		calendar.set(calendar.get(Calendar.YEAR), Calendar.DECEMBER, 31, 13, 0, 0);
		referenceDate = calendar.getTime();

		// finding preferences
		folderPreference = findPreference("folder");
		emojiHandlingPreference = (ListPreference) findPreference("emoji_handling2");
		dateFormatPreference = (ListPreference) findPreference("date_format");
		timeFormatPreference = (ListPreference) findPreference("time_format");
		newLinePreference = (ListPreference) findPreference("new_line");
		fixInTimePreference = (ListPreference) findPreference("fix_in_time");
		sort1Preference = (ListPreference) findPreference("sort1");
		sort2Preference = (ListPreference) findPreference("sort2");

		// setting listeners
		folderPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {

				startActivity(new Intent().setClass(SettingsActivity.this, ChooseFolderActivity.class));
				return true;
			}
		});

		String[] entryValues = getResources().getStringArray(R.array.date_format_values);
		// Index 0 is labelled with the system-setting string instead of a preview. Every other
		// entry is its own pattern applied to the reference date in Locale.US.
		String[] entries = new String[entryValues.length];
		entries[0] = getString(R.string.system_setting);
		for (int i = 1; i < entries.length; i++) {
			entries[i] = new SimpleDateFormat(entryValues[i], Locale.US).format(referenceDate);
		}
		dateFormatPreference.setEntries(entries);
		dateFormatPreference.setEntryValues(R.array.date_format_values);
		// Gives the list a stored value on first run, so the summary and formatting have a pattern
		// to use.
		if (dateFormatPreference.getValue() == null) dateFormatPreference.setValue("yyyy-MM-dd");

		entryValues = getResources().getStringArray(R.array.time_format_values);
		entries = new String[entryValues.length];
		entries[0] = getString(R.string.system_setting);
		for (int i = 1; i < entries.length; i++) {
			entries[i] = new SimpleDateFormat(entryValues[i], Locale.US).format(referenceDate);
		}
		timeFormatPreference.setEntries(entries);
		timeFormatPreference.setEntryValues(R.array.time_format_values);
		if (timeFormatPreference.getValue() == null) timeFormatPreference.setValue("HH:mm:ss");

		// Must be loaded before updateSortEntries, which indexes into both arrays.
		sortKeys = getResources().getStringArray(R.array.sort_keys);
		sortValues = getResources().getStringArray(R.array.sort_values);
		updateSortEntries();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so change callbacks arrive only while the
		// screen is in the foreground.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		EmojiSupport.init(this);

		// Refreshes every summary, because the listener did not hear changes made while paused.
		updateFolderSummary();
		updateEmojiHandlingSummary();
		updateDateFormatSummary();
		updateTimeFormatSummary();
		updateNewLineSummary();
		updateFixInTimeSummary();
		updateSort1Summary();
		updateSort2Summary();
	}

	/**
	 * Dispatches on the changed key to the matching summary update. Keys without a case, including
	 * folder, are ignored here.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		if (key.equals("emoji_handling2")) {
			updateEmojiHandlingSummary();
		} else if (key.equals("date_format")) {
			updateDateFormatSummary();
		} else if (key.equals("time_format")) {
			updateTimeFormatSummary();
		} else if (key.equals("new_line")) {
			updateNewLineSummary();
		} else if (key.equals("fix_in_time")) {
			updateFixInTimeSummary();
		} else if (key.equals("sort1")) {
			updateSort1Summary();
			// A new first sort key changes which second keys are allowed, so the sort2 list is
			// rebuilt after the sort1 summary.
			updateSortEntries();
		} else if (key.equals("sort2")) {
			updateSort2Summary();
		}
	}
}
