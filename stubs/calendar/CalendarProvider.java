/*
 * An in-memory SQLite database stands in for the calendar provider's tables.
 */
package calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the phone's calendar provider (authority com.android.calendar), which the host
 * has none of: the events, reminders and calendars tables in an in-memory SQLite database, with
 * only the calls the app makes. Register it with Robolectric.setupContentProvider.
 */
public class CalendarProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE events (_id integer primary key autoincrement, calendar_id integer, title text, description text, dtstart integer, dtend integer, hasAlarm integer, visibility integer, accessLevel integer, availability integer)");
		db.execSQL("CREATE TABLE reminders (_id integer primary key autoincrement, event_id integer, method integer, minutes integer)");
		db.execSQL("CREATE TABLE calendars (_id integer primary key autoincrement, displayName text, selected integer, access_level integer)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query(uri.getPathSegments().get(0), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (uri.getPathSegments().size() > 1) {
			// events/<id>
			selection = "_id=?";
			selectionArgs = new String[] { uri.getLastPathSegment() };
		}
		return db.delete(uri.getPathSegments().get(0), selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// The platform calendar provider accepts updates to event rows, but this stub throws on
		// every update.
		throw new UnsupportedOperationException("the app updates no calendar rows");
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
