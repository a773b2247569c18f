package com.ixnevia.ilightpro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ListFragment;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ixnevia.com.ilightpro.R;

/** Drives the app's screens as a user would, for the tests. */
class Screens {
	/**
	 * Robolectric's Activity.showDialog calls onPrepareDialog before the dialog's onCreate has
	 * put its views in; this runs the platform's own showDialog, which creates them first.
	 */
	@Implements(Activity.class)
	public static class PlatformDialogs extends ShadowActivity {
		@RealObject
		private Activity activity;

		@Implementation
		protected boolean showDialog(int id, Bundle args) {
			return reflector(Platform.class, activity).showDialog(id, args);
		}

		@ForType(Activity.class)
		interface Platform {
			@Direct
			boolean showDialog(int id, Bundle args);
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static JournalSelectActivity journal() {
		return Robolectric.buildActivity(JournalSelectActivity.class).setup().get();
	}

	/** The intent that the activity started last, checked to open the given screen. */
	static Intent started(Activity from, Class<? extends Activity> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	static <T extends Activity> T open(Activity from, Class<T> screen) {
		return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
	}

	/** Taps the row at position in the list screen that the log screen shows. */
	static void pick(Activity log, int position) {
		idle();
		ListFragment list = (ListFragment) log.getFragmentManager().findFragmentById(R.id.fragment_container);
		list.getListView().performItemClick(null, position, position);
		idle();
	}

	static View powerFlash(Activity log) {
		return log.getFragmentManager().findFragmentById(R.id.fragment_container).getView();
	}

	/** Opens the power level or flash count dialog and enters the text; the dialog, if still open. */
	static DialogFragment enter(Activity log, int field, String text) {
		powerFlash(log).findViewById(field).performClick();
		idle();
		FragmentManager fm = log.getFragmentManager();
		EditText value = (EditText) ((DialogFragment) fm.findFragmentByTag("fragment_edit_name")).getView().findViewById(R.id.txt_edit_value);
		value.setText(text);
		value.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
		return (DialogFragment) fm.findFragmentByTag("fragment_edit_name");
	}

	/** Logs a body part of a product, ending with button1 (next) or button2 (done). */
	static void logBodyPart(Activity log, int product, int bodyPart, int power, int flashes, int button) {
		if (product >= 0) {
			pick(log, product);
		}
		pick(log, bodyPart);
		enter(log, R.id.power_level, String.valueOf(power));
		enter(log, R.id.number_of_flashes, String.valueOf(flashes));
		powerFlash(log).findViewById(button).performClick();
		idle();
	}

	/** Hands the finished activity's result back to the journal that started it. */
	static void finish(JournalSelectActivity journal, Intent started, Activity done) {
		shadowOf(journal).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		idle();
	}

	static long midnight(int daysFromToday) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, daysFromToday);
		return c.getTimeInMillis();
	}

	static String date(long millis) {
		return android.text.format.DateFormat.getLongDateFormat(RuntimeEnvironment.getApplication()).format(millis);
	}

	/** The app's own database, as its activities open it. */
	static SQLiteDatabase db() {
		return new TreatmentDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
	}

	/** A Usage row as LogTreatmentActivity writes it. */
	static void usage(int daysFromToday, int bodyPartId, int product) {
		SQLiteDatabase db = db();
		ContentValues values = new ContentValues();
		values.put("BodyPartID", bodyPartId);
		values.put("UsedOn", midnight(daysFromToday));
		values.put("PowerLevel", 3);
		values.put("NumberOfFlashes", 50);
		values.put("ProductId", product);
		db.insert("Usage", null, values);
		db.close();
	}

	/** The texts of one list of the journal: per row, the date and then its body parts. */
	static List<List<String>> rows(Activity journal, int list) {
		List<List<String>> rows = new ArrayList<List<String>>();
		ViewGroup container = (ViewGroup) journal.findViewById(list);
		for (int i = 0; i < container.getChildCount(); i++) {
			List<String> texts = new ArrayList<String>();
			collect(container.getChildAt(i), texts);
			rows.add(texts);
		}
		return rows;
	}

	private static void collect(View view, List<String> texts) {
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		} else if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			texts.add(((TextView) view).getText().toString());
		}
	}
}
