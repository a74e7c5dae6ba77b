// Stand-in for the phone's message and contact store, which Robolectric lacks: one SQLite-backed
// provider for the authorities "sms", "mms-sms" and "com.android.contacts". The start and the tests
// register it; the app's manifest does not.
package phonestore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class PhoneStoreProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// A null name gives an in-memory database, so messages vanish with the provider, unlike
		// the phone's persistent store.
		db = new SQLiteOpenHelper(getContext(), null, null, 1) {

			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT,"
						+ " date INTEGER, type INTEGER, body TEXT, read INTEGER DEFAULT 0,"
						+ " status INTEGER DEFAULT -1, service_center TEXT)");
				db.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY, address TEXT UNIQUE)");
				db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY, recipient_ids TEXT UNIQUE,"
						+ " date INTEGER DEFAULT 0)");
				db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, number TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		return true;
	}

	/**
	 * sms (with or without "inbox"), mms-sms/conversations, mms-sms/canonical-addresses and
	 * com.android.contacts/phone_lookup/NUMBER.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String authority = uri.getAuthority();
		String table;
		if ("sms".equals(authority)) {
			table = "sms";
			if ("inbox".equals(uri.getLastPathSegment())) {
				selection = selection == null ? "type = 1" : "(" + selection + ") AND type = 1";
			}
		} else if ("com.android.contacts".equals(authority)) {
			table = "contacts";
			// Lookup is an exact string match on the number, unlike Android's phone_lookup, which
			// also matches differently formatted numbers.
			selection = "number = ?";
			selectionArgs = new String[] { uri.getLastPathSegment() };
		} else if ("conversations".equals(uri.getPathSegments().get(0))) {
			table = "threads";
		} else {
			table = "canonical_addresses";
		}
		return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	/**
	 * A message (type 1 for sms/inbox) gets the thread of its address, or a new one; a contact is a
	 * display_name and a number.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if ("com.android.contacts".equals(uri.getAuthority())) {
			return ContentUris.withAppendedId(uri, db.insert("contacts", null, values));
		}
		values = new ContentValues(values);
		if ("inbox".equals(uri.getLastPathSegment()) || !values.containsKey("type")) {
			values.put("type", 1);
		}
		long threadId = threadOf(values.getAsString("address"));
		values.put("thread_id", threadId);
		db.execSQL("UPDATE threads SET date = max(date, ?) WHERE _id = ?",
				new Object[] { values.getAsLong("date"), threadId });
		return ContentUris.withAppendedId(Uri.parse("content://sms"), db.insert("sms", null, values));
	}

	private long threadOf(String address) {
		ContentValues canonical = new ContentValues();
		canonical.put("address", address);
		db.insertWithOnConflict("canonical_addresses", null, canonical, SQLiteDatabase.CONFLICT_IGNORE);
		ContentValues thread = new ContentValues();
		thread.put("recipient_ids", idOf("SELECT _id FROM canonical_addresses WHERE address = ?", address));
		db.insertWithOnConflict("threads", null, thread, SQLiteDatabase.CONFLICT_IGNORE);
		return Long.parseLong(idOf("SELECT _id FROM threads WHERE recipient_ids = ?", thread.getAsString("recipient_ids")));
	}

	private String idOf(String sql, String arg) {
		Cursor cursor = db.rawQuery(sql, new String[] { arg });
		try {
			cursor.moveToFirst();
			return cursor.getString(0);
		} finally {
			cursor.close();
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Android's SMS provider supports updates and deletes; this stub throws for both.
		throw new UnsupportedOperationException("not used by the app");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("not used by the app");
	}

	@Override
	public String getType(Uri uri) {
		// Android's providers return MIME types here; this stub gives null.
		return null;
	}
}
