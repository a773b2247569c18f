/*
 * Exercises the journal's future-treatment actions against a CalendarProvider registered under the
 * calendar authority. Each test seeds Usage and BodyPartUsageReminder rows and calendar events,
 * opens the journal, taps the first future row, and follows the started intents through
 * AddReminderActivity or LogTreatmentActivity, passing results back by hand with finish. The tests
 * check that a saved event is linked to its body part, an edited reminder drops its old event only
 * once a replacement exists, logging a planned day removes its event and reminders, and a deleted
 * event loses its link.
 */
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
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import calendar.CalendarProvider;
import ixnevia.com.ilightpro.R;

/** A future row's actions, logging it and putting it in the calendar. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Screens.PlatformDialogs.class)
public class CalendarTest {
	/**
	 * The provider's reminders table; event() adds one row here per event so tests can check
	 * reminders vanish with their event.
	 */
	private static final Uri REMINDERS = Uri.parse("content://com.android.calendar/reminders");
	private ContentResolver calendar;

	/**
	 * Runs before every test, since Robolectric sets up a fresh application for each one and the
	 * provider must be registered again.
	 */
	@Before
	public void registerCalendar() {
		Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
		calendar = RuntimeEnvironment.getApplication().getContentResolver();
	}

	/**
	 * Inserts an event in calendar 1 starting at dtstart plus one reminder for it, and returns the
	 * event id parsed from the URI that insert returns.
	 */
	private long event(long dtstart) {
		ContentValues values = new ContentValues();
		values.put("calendar_id", 1);
		values.put("dtstart", dtstart);
		long id = ContentUris.parseId(calendar.insert(CalendarContract.Events.CONTENT_URI, values));
		values = new ContentValues();
		values.put("event_id", id);
		calendar.insert(REMINDERS, values);
		return id;
	}

	/**
	 * Counts every row of a provider table; used to check events and reminders after the
	 * activities delete them.
	 */
	private int count(Uri table) {
		Cursor c = calendar.query(table, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** A BodyPartUsageReminder row, as the journal stores it for a saved event. */
	private void reminder(int bodyPartId, long eventId) {
		SQLiteDatabase db = db();
		ContentValues values = new ContentValues();
		values.put("BodyPartID", bodyPartId);
		values.put("EventID", eventId);
		db.insert("BodyPartUsageReminder", null, values);
		db.close();
	}

	/** Taps the first future row and returns its actions dialog. */
	private AlertDialog actions(JournalSelectActivity journal) {
		((ViewGroup) journal.findViewById(R.id.future_treatments)).getChildAt(0).performClick();
		// The latest alert dialog is the actions dialog that the row click has just shown.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The calendar app's insert screen returns without a result, having saved an event or not. */
	private void calendarReturns(AddReminderActivity reminder, Intent insert) {
		// Delivers the result for the insert intent that AddReminderActivity started; tests insert
		// the saved event, or not, before calling this.
		shadowOf(reminder).receiveResult(insert, Activity.RESULT_CANCELED, null);
	}

	/**
	 * Day -3 plus the 14-day gap puts the planned row at day +11, still ahead, so the convert
	 * action stays hidden here.
	 */
	@Test
	public void calendarButtonOpensTheInsertScreenAndStoresTheSavedEvent() {
		usage(-3, 1, 0);
		// An earlier, unlinked event already in the calendar; the assertions below require the
		// stored link to point at the later event instead.
		event(midnight(-30));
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
		// The begin and end times pass unchanged from the journal's intent to the calendar insert
		// intent.
		long begin = started.getLongExtra("beginTime", 0);
		assertEquals(begin, insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		assertEquals(started.getLongExtra("endTime", 0), insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
		// Stands in for the user saving in the calendar app: an event at the proposed begin time
		// exists before the result comes back.
		long saved = event(begin);
		calendarReturns(reminder, insert);
		assertEquals(Activity.RESULT_OK, shadowOf(reminder).getResultCode());
		assertArrayEquals(new int[] { 1 }, shadowOf(reminder).getResultIntent().getIntArrayExtra("bodyPartIds"));

		// Once the journal gets the RESULT_OK with body part 1, exactly one BodyPartUsageReminder
		// row links that part to the saved event.
		finish(journal, started, reminder);
		Cursor c = db().rawQuery("SELECT BodyPartID, EventID FROM BodyPartUsageReminder", null);
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getInt(0));
		assertEquals(saved, c.getLong(1));
		assertEquals(1, c.getCount());
		c.close();
		// The row now takes its date from the linked event and offers to edit it.
		assertEquals(Arrays.asList(date(begin), "Upper Lip #2 planned, power 3, 50 flashes", "Edit calendar event"),
				rows(journal, R.id.future_treatments).get(0));
	}

	/**
	 * The old event id rides in the intent; a first run that saves nothing leaves it alone, and a
	 * second run that finds a new event deletes the old one.
	 */
	@Test
	public void editingAReminderDeletesTheOldEventOnlyOnceTheNewOneIsSaved() {
		usage(-3, 1, 0);
		long old = event(midnight(12));
		reminder(1, old);
		JournalSelectActivity journal = journal();
		AlertDialog actions = actions(journal);
		assertEquals("Edit reminder", ((TextView) actions.findViewById(R.id.calendar_button)).getText().toString());
		actions.findViewById(R.id.calendar_button).performClick();
		Intent started = started(journal, AddReminderActivity.class);
		// Carried so AddReminderActivity knows which event to replace.
		assertEquals(old, started.getLongExtra("event_id", 0));

		// First run: no new event appears, so the result is cancelled and the calendar still holds
		// only the old event.
		AddReminderActivity discarded = Robolectric.buildActivity(AddReminderActivity.class, started).setup().get();
		calendarReturns(discarded, shadowOf(discarded).getNextStartedActivity());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(discarded).getResultCode());
		assertEquals(1, count(CalendarContract.Events.CONTENT_URI));

		AddReminderActivity edited = Robolectric.buildActivity(AddReminderActivity.class, started).setup().get();
		// Second run: a replacement exists when the result arrives, so the old event is gone and
		// the replacement is the single remaining row.
		long replacement = event(midnight(12));
		calendarReturns(edited, shadowOf(edited).getNextStartedActivity());
		assertEquals(1, count(CalendarContract.Events.CONTENT_URI));
		Cursor left = calendar.query(CalendarContract.Events.CONTENT_URI, new String[] { "_id" }, null, null, null);
		assertTrue(left.moveToFirst());
		assertEquals(replacement, left.getLong(0));
		left.close();
		finish(journal, started, edited);
		// The link is repointed from the old event to the replacement rather than a second row
		// being added.
		Cursor c = db().rawQuery("SELECT EventID FROM BodyPartUsageReminder", null);
		assertTrue(c.moveToFirst());
		assertEquals(replacement, c.getLong(0));
		assertEquals(1, c.getCount());
		c.close();
	}

	/**
	 * The linked event at day -1 sets the planned date, which has passed, so the convert action
	 * shows.
	 */
	@Test
	public void loggingAFutureTreatmentSavesTheDayOnceAndDeletesItsEvent() {
		usage(-10, 1, 0);
		long planned = event(midnight(-1));
		reminder(1, planned);
		JournalSelectActivity journal = journal();
		AlertDialog actions = actions(journal);
		assertEquals(View.VISIBLE, actions.findViewById(R.id.convert_to_past_treatment).getVisibility());
		actions.findViewById(R.id.convert_to_past_treatment).performClick();
		Intent started = started(journal, LogTreatmentActivity.class);
		assertArrayEquals(new int[] { 1 }, started.getIntArrayExtra("body_parts"));
		// The treatment date is the event's day, not the 14-day default after day -10.
		assertEquals(midnight(-1), started.getLongExtra("treatment_date", 0));
		assertEquals(planned, started.getLongExtra("event_id", 0));

		// a first try saves the body part and goes back, so the journal keeps the row
		LogTreatmentActivity first = Robolectric.buildActivity(LogTreatmentActivity.class, started).setup().get();
		// button1 saves this body part and stays on the log screen for the next one.
		logBodyPart(first, 0, 0, 2, 40, android.R.id.button1);
		first.onBackPressed();
		finish(journal, started, first);
		// Second attempt from the same row, this time ending with button2.
		actions(journal).findViewById(R.id.convert_to_past_treatment).performClick();
		started = started(journal, LogTreatmentActivity.class);
		LogTreatmentActivity log = Robolectric.buildActivity(LogTreatmentActivity.class, started).setup().get();
		logBodyPart(log, 0, 0, 3, 60, android.R.id.button2);
		finish(journal, started, log);
		// Both attempts together leave a single Usage row on day -1.
		assertEquals(1, DatabaseUtils.queryNumEntries(db(), "Usage", "UsedOn = ?", new String[] { String.valueOf(midnight(-1)) }));
		// Day -10 and day -1.
		assertEquals(2, rows(journal, R.id.past_treatments).size());
		// After the logged day, neither the event nor its reminder remains.
		assertEquals(0, count(CalendarContract.Events.CONTENT_URI));
		assertEquals(0, count(REMINDERS));
	}

	/**
	 * While the event exists the row follows it to day +9; after it is deleted the row falls back
	 * to day -3 plus 14, day +11.
	 */
	@Test
	public void journalPlansABodyPartOnItsEventUntilTheEventIsGone() {
		usage(-3, 11, 2);
		long planned = event(midnight(9));
		reminder(11, planned);
		assertEquals(Arrays.asList(date(midnight(9)), "Lower Legs #2 planned, power 3, 50 flashes", "Edit calendar event"),
				rows(journal(), R.id.future_treatments).get(0));

		calendar.delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, planned), null, null);
		assertEquals(date(midnight(11)), rows(journal(), R.id.future_treatments).get(0).get(0));
		// Opening the journal with the event gone also removes the stale link row.
		assertEquals(0, DatabaseUtils.queryNumEntries(db(), "BodyPartUsageReminder"));
	}
}
