/*
 * Drives the journal and the log-treatment screen against the app's database. Tests seed Usage
 * rows with Screens.usage, build activities with Robolectric, click through the product,
 * body-part, power and flash steps with logBodyPart, and hand results back to the journal with
 * finish before reading its rows. They cover day grouping and per-product numbering, saving and
 * editing a day, date picking, deleting, restart numbering after a long gap, next-session dates
 * and the input limits.
 */
package com.ixnevia.ilightpro;

import static com.ixnevia.ilightpro.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import ixnevia.com.ilightpro.R;

/** The journal, logging a treatment, its date, editing and deleting a day. */
@RunWith(RobolectricTestRunner.class)
public class JournalTest {
	/**
	 * Positions in the product list that are also the stored ProductId values, as
	 * ultraProductListsTheUltraBodyParts checks for ULTRA.
	 */
	private static final int PRO = 0, ULTRA = 2;

	/**
	 * Counts every Usage row, whatever its day.
	 */
	private long usageRows() {
		return DatabaseUtils.queryNumEntries(db(), "Usage");
	}

	@Test
	public void journalGroupsDaysAndNumbersEachBodyPartPerProductLine() {
		// Day -20 has Upper Lip on PRO and Neck on ULTRA; day -10 adds a second of each and Upper
		// Lip on ULTRA, which is #1 because numbering is per body part and product line.
		usage(-20, 1, PRO);
		usage(-20, 2, ULTRA);
		usage(-10, 1, PRO);
		usage(-10, 2, ULTRA);
		usage(-10, 1, ULTRA);
		JournalSelectActivity journal = journal();

		List<List<String>> past = rows(journal, R.id.past_treatments);
		assertEquals(2, past.size());
		// past.get(1) is day -10, so days run oldest first, and within a day the last-added part
		// comes first.
		assertEquals(Arrays.asList(date(midnight(-10)), "Upper Lip #2, power 3, 50 flashes",
				"Upper Lip #1, power 3, 50 flashes", "Neck #2, power 3, 50 flashes"), past.get(1));
		assertEquals(20, rows(journal, R.id.future_treatments).size());
		// The first planned row is day -10 plus the 14-day gap, day +4.
		assertEquals(date(midnight(4)), rows(journal, R.id.future_treatments).get(0).get(0));
		assertEquals(View.VISIBLE, journal.findViewById(R.id.past_treatments_header).getVisibility());
		assertEquals(View.GONE, journal.findViewById(R.id.first_use_instructions).getVisibility());
		View log = journal.findViewById(R.id.log_treatment);
		// The scroller stops two row heights above the log button.
		assertEquals(log.getTop() - 2 * log.getHeight(), journal.findViewById(R.id.scroller).getScrollY());
	}

	@Test
	public void logTreatmentSavesEachBodyPartAndTheJournalShowsTheDay() {
		JournalSelectActivity journal = journal();
		journal.findViewById(R.id.log_treatment).performClick();
		Intent started = started(journal, LogTreatmentActivity.class);
		LogTreatmentActivity log = Robolectric.buildActivity(LogTreatmentActivity.class, started).setup().get();

		// Underarm at position 2 of PRO is saved with button1, and the body part list comes back
		// for the next part.
		logBodyPart(log, PRO, 2, 4, 120, android.R.id.button1);
		assertEquals(1, usageRows());
		assertTrue(log.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof BodyPartFragment);
		// Product -1 skips the product step, which is already chosen; button2 saves and finishes
		// with RESULT_OK.
		logBodyPart(log, -1, 0, 5, 80, android.R.id.button2);
		assertTrue(log.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(log).getResultCode());

		finish(journal, started, log);
		assertEquals(Arrays.asList(Arrays.asList(date(midnight(0)), "Upper Lip #1, power 5, 80 flashes",
				"Underarm #1, power 4, 120 flashes")), rows(journal, R.id.past_treatments));
	}

	@Test
	public void ultraProductListsTheUltraBodyParts() {
		LogTreatmentActivity log = Robolectric.buildActivity(LogTreatmentActivity.class).setup().get();
		logBodyPart(log, ULTRA, 11, 2, 10, android.R.id.button2);
		Cursor c = db().rawQuery("SELECT BodyPartID, ProductId FROM Usage", null);
		assertTrue(c.moveToFirst());
		// Position 11 of the ULTRA list stores BodyPartID 12, so list positions and ids differ
		// here.
		assertEquals(12, c.getInt(0));
		assertEquals(ULTRA, c.getInt(1));
		c.close();
	}

	/** Opens the date dialog, picks the day and presses OK; the dialog. */
	private Dialog pickDate(LogTreatmentActivity log, long day) {
		log.findViewById(R.id.treatment_date).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(day);
		((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// Calendar months are 0-based, which is what updateDate expects; button1 is the dialog's
		// OK.
		dialog.findViewById(android.R.id.button1).performClick();
		return dialog;
	}

	@Test
	public void chosenPastDateIsTheSavedDay() {
		LogTreatmentActivity log = Robolectric.buildActivity(LogTreatmentActivity.class).setup().get();
		// A past day closes the dialog and fills in the shown date.
		assertFalse(pickDate(log, midnight(-3)).isShowing());
		assertEquals(date(midnight(-3)), ((TextView) log.findViewById(R.id.treatment_date_value)).getText().toString());

		logBodyPart(log, PRO, 0, 1, 1, android.R.id.button2);
		Cursor c = db().rawQuery("SELECT UsedOn FROM Usage", null);
		assertTrue(c.moveToFirst());
		// The stored UsedOn is the picked day's midnight.
		assertEquals(midnight(-3), c.getLong(0));
		c.close();
	}

	@Test
	public void futureDateResetsThePickerToToday() {
		LogTreatmentActivity log = Robolectric.buildActivity(LogTreatmentActivity.class).setup().get();
		// A future day keeps the dialog open, resets the picker to today and stores today's
		// midnight in new_treatment_date.
		Dialog dialog = pickDate(log, midnight(1));
		assertTrue(dialog.isShowing());
		DatePicker picker = (DatePicker) dialog.findViewById(R.id.datePicker);
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), picker.getDayOfMonth());
		assertEquals(midnight(0), log.getIntent().getLongExtra("new_treatment_date", 0));
	}

	/** The body part has one Usage row, with these values. */
	private void assertOneUsage(int bodyPartId, int power, int flashes) {
		Cursor c = db().rawQuery("SELECT PowerLevel, NumberOfFlashes FROM Usage WHERE BodyPartID = ?",
				new String[] { String.valueOf(bodyPartId) });
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(power, c.getInt(0));
		assertEquals(flashes, c.getInt(1));
		c.close();
	}

	@Test
	public void editingADayUpdatesItsRowAndDeletingRemovesTheDay() {
		usage(-2, 1, PRO);
		JournalSelectActivity journal = journal();
		((android.view.ViewGroup) journal.findViewById(R.id.past_treatments)).getChildAt(0).performClick();
		// Tapping a past row opens the log screen for that day in edit mode.
		Intent started = started(journal, LogTreatmentActivity.class);
		assertEquals(midnight(-2), started.getLongExtra("treatment_date", 0));

		LogTreatmentActivity edit = Robolectric.buildActivity(LogTreatmentActivity.class, started).setup().get();
		assertEquals("Upper Lip", edit.usages.get(0).toString());
		// Saving in edit mode overwrites the day's row instead of adding a second one.
		logBodyPart(edit, PRO, 0, 5, 200, android.R.id.button1);
		assertOneUsage(1, 5, 200);

		edit.findViewById(R.id.delete_treatment).performClick();
		// Confirms the delete; idle lets posted work finish before the rows are counted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, usageRows());
		finish(journal, started, edit);
		assertEquals(0, rows(journal, R.id.past_treatments).size());
		// With no days left the journal shows its first-use instructions.
		assertEquals(View.VISIBLE, journal.findViewById(R.id.first_use_instructions).getVisibility());
	}

	@Test
	public void editingADayUpdatesItsUltraBodyPartsTenToTwelve() {
		usage(-2, 12, ULTRA);
		JournalSelectActivity journal = journal();
		((android.view.ViewGroup) journal.findViewById(R.id.past_treatments)).getChildAt(0).performClick();
		LogTreatmentActivity edit = open(journal, LogTreatmentActivity.class);
		// Position 11 of ULTRA is body part 12, the seeded row, so the edit changes that row.
		logBodyPart(edit, ULTRA, 11, 4, 70, android.R.id.button2);
		assertOneUsage(12, 4, 70);
	}

	@Test
	public void deleteThatRemovesNothingShowsTheError() {
		// Flagged as an existing day but with no Usage rows, so the delete removes nothing.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LogTreatmentActivity.class)
				.putExtra("treatment_date", midnight(-5)).putExtra("already_exists", true);
		LogTreatmentActivity edit = Robolectric.buildActivity(LogTreatmentActivity.class, intent).setup().get();
		edit.findViewById(R.id.delete_treatment).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The failed delete shows the save error toast and the screen stays open.
		assertEquals(edit.getString(R.string.unableToSaveUsageData), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
	}

	@Test
	public void restartAfterMoreThan21DaysNumbersFromOneAndAlerts() {
		// The last use was 50 days ago, over 21 days, so today's session restarts at #1.
		usage(-60, 1, PRO);
		usage(-50, 1, PRO);
		JournalSelectActivity journal = journal();
		// No alert as the journal opens; it appears only after the new day is logged.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		journal.findViewById(R.id.log_treatment).performClick();
		Intent started = started(journal, LogTreatmentActivity.class);
		LogTreatmentActivity log = Robolectric.buildActivity(LogTreatmentActivity.class, started).setup().get();
		logBodyPart(log, PRO, 0, 3, 50, android.R.id.button2);
		finish(journal, started, log);

		// The third past row is today's.
		assertEquals("Upper Lip #1 (restarted), power 3, 50 flashes", rows(journal, R.id.past_treatments).get(2).get(1));
		assertEquals(journal.getString(R.string.past_treatment_restart_alert_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void nextSessionIn14DaysBeforeThreeSessionsAnd4MonthsAfter() {
		// Chin (3) has two sessions, Sideburns (4) three.
		usage(-30, 3, ULTRA);
		usage(-20, 3, ULTRA);
		usage(-30, 4, ULTRA);
		usage(-20, 4, ULTRA);
		usage(-10, 4, ULTRA);
		List<List<String>> future = rows(journal(), R.id.future_treatments);
		Calendar fourMonths = Calendar.getInstance();
		fourMonths.setTimeInMillis(midnight(-10));
		fourMonths.add(Calendar.MONTH, 4);
		// Under three sessions the next is 14 days after day -20, day -6.
		assertEquals(Arrays.asList(date(midnight(-6)), "Chin #3 planned, power 3, 50 flashes", "Add to calendar"), future.get(0));
		// From the third session on, the gap is four months after day -10, built with Calendar.add
		// so month lengths match.
		assertEquals(Arrays.asList(date(fourMonths.getTimeInMillis()), "Sideburns #4 planned, power 3, 50 flashes", "Set reminder"), future.get(1));
	}

	@Test
	public void powerAndFlashDialogsKeepOutOfRangeValuesOut() {
		LogTreatmentActivity log = Robolectric.buildActivity(LogTreatmentActivity.class).setup().get();
		pick(log, PRO);
		pick(log, 0);
		// Empty, too low and too high power values each give the same toast and leave the dialog
		// open, so it is dismissed by hand.
		for (String bad : new String[] { "", "0", "6" }) {
			DialogFragment open = enter(log, R.id.power_level, bad);
			assertEquals("Enter a value between 1 and 5", ShadowToast.getTextOfLatestToast());
			open.dismiss();
		}
		// 201 is one above the flash limit, so the dialog stays open.
		assertNotNull(enter(log, R.id.number_of_flashes, "201"));
		assertEquals("Enter a value between 1 and 200", ShadowToast.getTextOfLatestToast());
		// Refused values leave both fields at 0.
		assertEquals(0, log.getPowerLevel());
		assertEquals(0, log.getFlashCount());
	}

	@Test
	public void savingWithoutValuesShowsAToastAndSavesNothing() {
		LogTreatmentActivity log = Robolectric.buildActivity(LogTreatmentActivity.class).setup().get();
		pick(log, PRO);
		pick(log, 0);
		// Saving with both fields still 0 gives a toast and writes no row.
		powerFlash(log).findViewById(android.R.id.button1).performClick();
		assertEquals("Enter a value for Power Level and Number of Flashes", ShadowToast.getTextOfLatestToast());
		assertEquals(0, usageRows());
	}
}
