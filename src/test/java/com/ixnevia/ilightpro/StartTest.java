/*
 * Robolectric tests of the app's start and shared screen parts. They check that the launcher
 * intent opens the journal screen, which shows the first-use instructions and hides past
 * treatments. They check that the nav bar marks the current screen's button and starts the other
 * screens. They also check that scroll values set on the compat accessibility record land on the
 * wrapped event.
 */
package com.ixnevia.ilightpro;

import static com.ixnevia.ilightpro.Screens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.accessibility.AccessibilityEventCompat;
import android.support.v4.view.accessibility.AccessibilityRecordCompat;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ixnevia.com.ilightpro.R;

/** The start, the nav bar and the accessibility record. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherOpensTheJournalWithFirstUseInstructions() {
		Context context = RuntimeEnvironment.getApplication();
		// If the manifest declared no launcher activity this would be null, and the next line
		// would fail with a NullPointerException, not an assertion.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(JournalSelectActivity.class.getName(), launch.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, so the layout is inflated
		// before the visibility checks.
		Activity journal = Robolectric.buildActivity(JournalSelectActivity.class, launch).setup().get();
		assertEquals(View.VISIBLE, journal.findViewById(R.id.first_use_instructions).getVisibility());
		assertEquals(View.GONE, journal.findViewById(R.id.past_treatments).getVisibility());
	}

	@Test
	public void navBarMarksItsScreenAndOpensTheOthers() {
		JournalSelectActivity journal = journal();
		// The journal's own nav button is add_treatment_btn, so it alone should be selected on
		// this screen.
		assertTrue(journal.findViewById(R.id.add_treatment_btn).isSelected());
		assertFalse(journal.findViewById(R.id.about_btn).isSelected());

		journal.findViewById(R.id.tone_match_btn).performClick();
		assertTrue(open(journal, TonePickerActivity.class).findViewById(R.id.tone_match_btn).isSelected());
		// Both clicks are made on the journal activity, not on the tone picker it started, so each
		// one checks a start from the journal.
		journal.findViewById(R.id.about_btn).performClick();
		AboutMainActivity about = open(journal, AboutMainActivity.class);
		assertTrue(about.findViewById(R.id.about_btn).isSelected());
		assertFalse(about.findViewById(R.id.add_treatment_btn).isSelected());
		about.findViewById(R.id.add_treatment_btn).performClick();
		started(about, JournalSelectActivity.class);
	}

	@Test
	public void accessibilityRecordTakesEachSetter() {
		// The record wraps this event rather than holding its own fields, so each setter below
		// must write through to the event.
		AccessibilityEvent event = AccessibilityEvent.obtain();
		AccessibilityRecordCompat record = AccessibilityEventCompat.asRecord(event);
		record.setScrollable(true);
		record.setScrollX(3);
		record.setScrollY(4);
		record.setMaxScrollX(30);
		record.setMaxScrollY(40);
		// Each value is read back from the event, not the record, which is what shows the setters
		// passed through.
		assertTrue(event.isScrollable());
		assertEquals(3, event.getScrollX());
		assertEquals(4, event.getScrollY());
		assertEquals(30, event.getMaxScrollX());
		assertEquals(40, event.getMaxScrollY());
	}
}
