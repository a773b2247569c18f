package com.ixnevia.ilightpro;

import static com.ixnevia.ilightpro.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import calendar.CalendarProvider;
import ixnevia.com.ilightpro.R;

/** Jobs 6 and 7: a future row's actions, logging it and putting it in the calendar. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Screens.PlatformDialogs.class)
public class CalendarTest {
	private static final Uri REMINDERS = Uri.parse("content://com.android.calendar/reminders");
	private ContentResolver calendar;

	@Before
	public void registerCalendar() {
		Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
		calendar = RuntimeEnvironment.getApplication().getContentResolver();
	}

	private long event(int calendarId) {
		ContentValues values = new ContentValues();
		values.put("calendar_id", calendarId);
		long id = ContentUris.parseId(calendar.insert(CalendarContract.Events.CONTENT_URI, values));
		values = new ContentValues();
		values.put("event_id", id);
		calendar.insert(REMINDERS, values);
		return id;
	}

	private int count(Uri table) {
		Cursor c = calendar.query(table, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** Taps the first future row and returns its actions dialog. */
	private AlertDialog actions(JournalSelectActivity journal) {
		((ViewGroup) journal.findViewById(R.id.future_treatments)).getChildAt(0).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void calendarButtonOpensTheInsertScreenAndStoresTheReminder() {
		usage(-3, 1, 0);
		long newest = event(1);
		JournalSelectActivity journal = journal();
		AlertDialog actions = actions(journal);
		assertEquals(View.GONE, actions.findViewById(R.id.convert_to_past_treatment).getVisibility());
		actions.findViewById(R.id.calendar_button).performClick();
		Intent started = started(journal, AddReminderActivity.class);
		assertEquals("Treatment: Upper Lip", started.getStringExtra("title"));

		AddReminderActivity reminder = Robolectric.buildActivity(AddReminderActivity.class, started).setup().get();
		Intent insert = shadowOf(reminder).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals("vnd.android.cursor.item/event", insert.getType());
		assertEquals("Upper Lip", insert.getStringExtra(CalendarContract.Events.DESCRIPTION));
		assertEquals(started.getLongExtra("beginTime", 0), insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		assertEquals(started.getLongExtra("endTime", 0), insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
		assertEquals(Activity.RESULT_OK, shadowOf(reminder).getResultCode());

		finish(journal, started, reminder);
		Cursor c = db().rawQuery("SELECT BodyPartID, EventID FROM BodyPartUsageReminder", null);
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getInt(0));
		assertEquals(newest, c.getLong(1));
		assertEquals(1, c.getCount());
		c.close();
	}

	@Test
	public void editingAReminderDeletesTheOldEventFirst() {
		long old = event(1);
		Intent edit = new Intent(RuntimeEnvironment.getApplication(), AddReminderActivity.class).putExtra("event_id", old);
		Robolectric.buildActivity(AddReminderActivity.class, edit).setup();
		assertEquals(0, count(CalendarContract.Events.CONTENT_URI));
	}

	@Test
	public void loggingAFutureTreatmentSavesTheDayAndDeletesItsEvent() {
		usage(-10, 1, 0);
		JournalSelectActivity journal = journal();
		AlertDialog actions = actions(journal);
		assertEquals(View.VISIBLE, actions.findViewById(R.id.convert_to_past_treatment).getVisibility());
		actions.findViewById(R.id.convert_to_past_treatment).performClick();
		Intent started = started(journal, LogTreatmentActivity.class);
		assertArrayEquals(new int[] { 1 }, started.getIntArrayExtra("body_parts"));
		assertTrue(started.getLongExtra("treatment_date", 0) <= System.currentTimeMillis());
		// a row whose reminder is in the calendar carries its event
		started.putExtra("event_id", event(1));

		LogTreatmentActivity log = Robolectric.buildActivity(LogTreatmentActivity.class, started).setup().get();
		logBodyPart(log, 0, 0, 2, 40, android.R.id.button2);
		finish(journal, started, log);
		assertEquals(2, rows(journal, R.id.past_treatments).size());
		assertEquals(0, count(CalendarContract.Events.CONTENT_URI));
		assertEquals(0, count(REMINDERS));
	}

	@Test
	public void journalRebuildsWithAReminderOnAnUltraBodyPartAboveNine() {
		usage(-3, 11, 2);
		SQLiteDatabase db = db();
		ContentValues reminder = new ContentValues();
		reminder.put("BodyPartID", 11);
		reminder.put("EventID", event(1));
		db.insert("BodyPartUsageReminder", null, reminder);
		db.close();

		assertEquals(date(midnight(11)), rows(journal(), R.id.future_treatments).get(0).get(0));
	}
}
