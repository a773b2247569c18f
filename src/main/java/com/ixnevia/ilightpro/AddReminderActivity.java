/*
 * Lets the user create, replace or delete a calendar event with a reminder, and returns the
 * outcome to the activity that started it. The caller passes title, description, beginTime and
 * endTime, and an event_id when an existing event is being edited. On API 14 and up, the activity
 * hands off to the calendar app's insert screen, and onActivityResult detects a save by comparing
 * the highest event id before and after. On older versions it shows its own form and writes events
 * and reminders straight to the calendar provider. It then returns RESULT_OK on save,
 * RESULT_FIRST_USER on delete, or RESULT_CANCELED.
 */
package com.ixnevia.ilightpro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.Editable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.Calendar;

import ixnevia.com.ilightpro.R;

@SuppressLint("NewApi")
public class AddReminderActivity extends Activity {
	/**
	 * Duration of the event in milliseconds, taken from endTime minus beginTime. It is kept so
	 * that moving the start keeps the same length: a 10:00 to 10:30 event gives 1,800,000, so a
	 * new 14:00 start ends at 14:30.
	 */
	private long eventLength;

	/** The calendar app's insert screen, opened on API 14 and up; it is also the result. */
	private Intent insertIntent;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        setContentView(R.layout.add_reminder);

        // API 14 and later use the system calendar's insert screen, and older versions fall
        // through to this activity's own form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Intent intent = getIntent();
            ContentResolver resolver = getContentResolver();

             String title = intent.getStringExtra("title");
             String description = intent.getStringExtra("description");
             long beginTime = intent.getLongExtra("beginTime", 0);
             long endTime = intent.getLongExtra("endTime", 0);

             insertIntent = new Intent(Intent.ACTION_INSERT);
             insertIntent.setType("vnd.android.cursor.item/event");
             // bodyPartIds and itemIndex are not used by the calendar. They ride along on
             // insertIntent because insertIntent itself becomes the result, which hands them back
             // to the caller.
             insertIntent.putExtra("bodyPartIds", intent.getIntArrayExtra("bodyPartIds"));
             insertIntent.putExtra("itemIndex", intent.getIntExtra("itemIndex", -1));
             insertIntent.putExtra(Events.TITLE, title);
             insertIntent.putExtra(Events.DESCRIPTION, description);
             insertIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime);
             insertIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
             insertIntent.putExtra(Events.ACCESS_LEVEL, Events.ACCESS_PRIVATE );
             insertIntent.putExtra(Events.AVAILABILITY, Events.AVAILABILITY_BUSY);

            // Reads the highest event id present before the insert screen saves anything;
            // onActivityResult compares it with the highest id after.
            Cursor cursor = resolver.query(Events.CONTENT_URI, new String[] {"MAX(_id) as max_id"}, null, null, "_id");
            cursor.moveToFirst();
            long highestEventId = cursor.getLong(cursor.getColumnIndex("max_id"));
            cursor.close();
            // Stored on insertIntent so that onActivityResult can read it back. For example, if
            // 120 is stored here and the highest id is still 120 afterwards, nothing was saved.
            insertIntent.putExtra("newEvent_id", highestEventId);

            // This activity waits for the calendar app, and finishes in onActivityResult.
            startActivityForResult(insertIntent, 1);
        } else {
            // Base URL of the calendar provider depends on the Android version.
            String calBaseURL = "content://calendar/";
            // Devices from API 8 up use the com.android.calendar authority. Anything older keeps
            // the plain calendar authority set just above.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO)
                calBaseURL = "content://com.android.calendar/";

            final Uri eventsUri = Uri.parse(calBaseURL + "events");
            final Uri remindersUri = Uri.parse(calBaseURL + "reminders");
            Uri calendarsUri = Uri.parse(calBaseURL + "calendars");
            // Lists only calendars that are selected and meet the access_level threshold in the
            // selection string. The managed cursor feeds the calendar spinner, and it is walked
            // again below to preselect the calendar of the event being edited.
            Cursor cursor = managedQuery(calendarsUri, new String[] { "_id", "displayName" }, "selected = 1 AND access_level >= 700", null, null);
            SimpleCursorAdapter cursorAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, cursor, new String[] { "displayName" }, new int[] { android.R.id.text1} );
            cursorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            Spinner spinner = (Spinner)findViewById(R.id.calendars);
            spinner.setAdapter(cursorAdapter);

            ((EditText)findViewById(R.id.eventTitle)).setText(getIntent().getStringExtra("title"));
            ((EditText)findViewById(R.id.eventDescr)).setText(getIntent().getStringExtra("description"));

            // A missing beginTime defaults to 0, which shows the epoch start in the date field.
            Calendar date = Calendar.getInstance();
            date.setTimeInMillis(getIntent().getLongExtra("beginTime", 0));
            ((EditText)findViewById(R.id.startDate)).setText(DateFormat.getDateTimeInstance().format(date.getTime()));

            // A missing endTime also defaults to 0, which would make the duration negative.
            this.eventLength = getIntent().getLongExtra("endTime", 0) - date.getTimeInMillis();

            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(AddReminderActivity.this, android.R.layout.simple_spinner_item, android.R.id.text1, getResources().getTextArray(R.array.reminderOptions));
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ((Spinner)findViewById(R.id.reminder)).setAdapter(adapter);

            ((Button)findViewById(android.R.id.button1)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Everything is read from the views at click time, so edits made in the form
                    // are what gets saved.
                    Editable title = ((EditText)findViewById(R.id.eventTitle)).getText();
                    Editable descr = ((EditText)findViewById(R.id.eventDescr)).getText();
                    String startDate = ((EditText)findViewById(R.id.startDate)).getText().toString();
                    Calendar date = Calendar.getInstance();
                    // The start date must parse back in the same default date-time format used to
                    // fill the field. If it does not parse, the click does nothing and the form
                    // stays open.
                    try {
                        date.setTime(DateFormat.getDateTimeInstance().parse(startDate));
                    } catch (Exception e) {
                        return;
                    }

                    // Set the calendar related data on the result intent.
                    Intent intent = getIntent();
                    intent.putExtra("title", title.toString());
                    intent.putExtra("description", descr.toString());
                    intent.putExtra("beginTime", date.getTimeInMillis());
                    // The end keeps the original duration: new start plus eventLength.
                    intent.putExtra("endTime", date.getTimeInMillis() + eventLength);

                    long event_id = getIntent().getLongExtra("event_id", 0);
                    // A nonzero event_id means the form is editing an existing event. Its
                    // reminders are deleted before the event itself.
                    if (event_id != 0) {
                        // Pass back the old event_id and replace the old event.
                        intent.putExtra("oldEvent_id", event_id);
                        getContentResolver().delete(remindersUri, "event_id = ?", new String[] {String.valueOf(event_id)});
                        int rowsDeleted = getContentResolver().delete(eventsUri, "_id=?", new String[] {String.valueOf(event_id)});
                        // If no event row was deleted, the save stops before inserting, so a
                        // failed replace never leaves a duplicate event.
                        if (rowsDeleted == 0) {
                            Toast.makeText(getApplicationContext(), "Unable to replace event", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }

                    //  insert event
                    ContentValues values = new ContentValues();
                    // With a cursor adapter, the selected item id is the _id of the chosen
                    // calendar row.
                    values.put(Events.CALENDAR_ID, ((Spinner)findViewById(R.id.calendars)).getSelectedItemId());
                    values.put(Events.TITLE, title.toString());
                    values.put(Events.DESCRIPTION, descr.toString());
                    values.put(Events.DTSTART, date.getTimeInMillis());
                    values.put(Events.DTEND, date.getTimeInMillis() + eventLength);
                    values.put("visibility", 2);
                    values.put(Events.HAS_ALARM, 1);
                    Uri uri = getContentResolver().insert(eventsUri, values);
                    // The provider returns the new event's URI, and its last path segment is the
                    // numeric event id.
                    event_id = Long.parseLong(uri.getLastPathSegment());

                    // Add the new reminder and send back the new event info.
                    values = new ContentValues(); 
                    values.put(Reminders.EVENT_ID, event_id); 
                    values.put(Reminders.METHOD, Reminders.METHOD_ALERT); 
                    // The spinner position maps to minutes in steps of 15: position 0 gives 15,
                    // and position 2 gives 45. This is the inverse of the minutes-to-position
                    // mapping used when editing.
                    values.put(Reminders.MINUTES, (((Spinner)findViewById(R.id.reminder)).getSelectedItemPosition() + 1) * 15); 
                    getContentResolver().insert(remindersUri, values);
                    intent.putExtra("event_id", event_id);
                    // The result carries the new event id as an extra and the event URI as data.
                    // When an event was replaced, it also carries oldEvent_id.
                    intent.setData(uri);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
    	    });

    	    // Set up the delete button if the user was editing an existing reminder.
    	    long event_id = getIntent().getLongExtra("event_id", 0);
    	    // Editing mode: preselect the event's calendar and reminder, and show the delete
    	    // button.
    	    if (event_id != 0) {

                ContentResolver resolver = getContentResolver(); 
                Cursor cur = resolver.query(eventsUri, new String[] {"_id", "calendar_id"}, "_id=?", new String[] {String.valueOf(event_id)}, null);
                try {
                    // Set the calendar correctly.
                    while (cur.moveToNext()) { 
                        long calId = cur.getLong(1);
                        // This walks the calendar cursor, counting positions until its _id matches
                        // the event's calendar_id. The cursor is then moved back to the first row,
                        // because the spinner's adapter shares it.
                        if (cursor.moveToFirst()) {
                            int i = 0;
                            while (true) {
                                if (cursor.getLong(0) == calId) {
                                    ((Spinner)findViewById(R.id.calendars)).setSelection(i);
                                    break;
                                }
                                if (!cursor.moveToNext())
                                    break;
                                i++;
                            }
                        }
                        cursor.moveToFirst();
                        // Only the first matching event row is used.
                        break;
                    }
                } finally {
                    cur.close();
                }

                // Set the reminder spinner correctly.
                cur  = getContentResolver().query(remindersUri, new String[] { "_id", "minutes" }, "event_id = ?", new String[] {String.valueOf(event_id)}, null);
                try {
                    while (cur.moveToNext()) { 
	                    int minutes = cur.getInt(1);
	                    // Reminder values of 15, 30, 45 and 60 minutes select positions 0 to 3.
	                    // Any other value leaves the spinner at its default first entry.
	                    if (minutes == 15) {
	                        ((Spinner)findViewById(R.id.reminder)).setSelection(0);
	                        break;
	                    } else if (minutes == 30) {
	                        ((Spinner)findViewById(R.id.reminder)).setSelection(1);
	                        break;
	                    } else if (minutes == 45) {
	                        ((Spinner)findViewById(R.id.reminder)).setSelection(2);
	                        break;
	                    } else if (minutes == 60) {
	                        ((Spinner)findViewById(R.id.reminder)).setSelection(3);
	                        break;
	                    }
                    }
	            } finally {
	                cur.close();
	            }

    	        // The delete button is shown and tinted red only when editing. Pressing it opens
    	        // confirmation dialog 1.
    	        findViewById(android.R.id.button3).setVisibility(View.VISIBLE);
                findViewById(android.R.id.button3).getBackground().setColorFilter(android.graphics.Color.RED, android.graphics.PorterDuff.Mode.MULTIPLY);
                ((Button)findViewById(android.R.id.button3)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
	                    showDialog(1);
	                }
	            });
	        }

	        ((Button)findViewById(android.R.id.button2)).setOnClickListener(new View.OnClickListener() {
    	        public void onClick(View v) {
	               // Cancel returns RESULT_CANCELED without touching the calendar.
	               setResult(Activity.RESULT_CANCELED);
	               finish(); 
	            }
	        });
		}
	}
	
	/**
	 * The insert screen returns no result: a new highest event id means the user saved the event
	 * there, which then replaces the old one. Otherwise nothing changes and the result is
	 * RESULT_CANCELED.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The same highest-id query as in onCreate, taken after the calendar app has returned.
        ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(Events.CONTENT_URI, new String[] {"MAX(_id) as max_id"}, null, null, "_id");
        cursor.moveToFirst();
        long newEventId = cursor.getLong(cursor.getColumnIndex("max_id"));
        cursor.close();
        if (newEventId == insertIntent.getLongExtra("newEvent_id", 0)) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        // The id that was just detected replaces the earlier highest id, so the caller receives
        // the new event's id.
        insertIntent.putExtra("newEvent_id", newEventId);

        long event_id = getIntent().getLongExtra("event_id", 0);
        // When editing, the old event is removed. Only events with calendar_id 1 are searched for
        // a matching _id, and the first match is deleted.
        if (event_id != 0) {
            insertIntent.putExtra("oldEvent_id", event_id);
            Uri eventsUri = Uri.parse("content://com.android.calendar/events");
            cursor = resolver.query(eventsUri, new String[]{CalendarContract.Events._ID}, "calendar_id=1", null, null);
            while (cursor.moveToNext()) {
                long calendarEventId = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events._ID));
                if (calendarEventId == event_id) {
                    Uri deleteUri = ContentUris.withAppendedId(eventsUri, calendarEventId);
                    resolver.delete(deleteUri, null, null);
                    break;
                }
            }
            cursor.close();
        }

        // insertIntent is returned as the result, with newEvent_id, oldEvent_id when an event was
        // replaced, and the carried-through extras.
        setResult(Activity.RESULT_OK, insertIntent);
        finish();
	}

	@Override
	public Dialog onCreateDialog(int id) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);

	    // Only dialog id 1 is built here: the delete confirmation. Any other id goes to the
	    // default handling.
	    switch (id) {
	    case 1:
		  builder.setMessage(R.string.confirm_delete_reminder)
		  .setCancelable(true)
		  .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	                Uri eventsUri = Uri.parse("content://calendar/events");
	                Uri remindersUri = Uri.parse("content://calendar/reminders");
	                // The provider authority is chosen by API level, the same way as in the form
	                // setup.
	                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
	                    eventsUri = Uri.parse("content://com.android.calendar/events");
	                    remindersUri = Uri.parse("content://com.android.calendar/reminders");
	                }
	                
		            long event_id = getIntent().getLongExtra("event_id", 0);
                    // Reminders are deleted before their event, matching the order used when
                    // replacing an event.
                    getContentResolver().delete(remindersUri, "event_id = ?", new String[] {String.valueOf(event_id)});
	                Uri deleteUri = Uri.withAppendedPath(eventsUri, String.valueOf(event_id));
	                int rowsDeleted = getContentResolver().delete(eventsUri, "_id=?", new String[] {String.valueOf(event_id)});
	                // If no event row was deleted, the activity stays open and shows a toast.
	                if (rowsDeleted == 0) {
	                    Toast.makeText(getApplicationContext(), "Unable to delete event", Toast.LENGTH_LONG).show();
	                    return;
	                }

	                Intent intent = getIntent();
	                intent.setData(deleteUri);
	                // RESULT_FIRST_USER tells the caller the event was deleted. The deleted
	                // event's URI is in the data.
	                setResult(Activity.RESULT_FIRST_USER, intent);
	                finish();
	            }
	       }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	                // Declining just closes the dialog and leaves the form as it was.
	                dialog.cancel();
	                dialog.dismiss();
	           }
          });
        
        return builder.create();
	 }
	 
	 return super.onCreateDialog(id);
  }
}
