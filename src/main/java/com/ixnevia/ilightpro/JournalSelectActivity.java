/*
 * Shows a treatment journal. Past treatments from the local Usage table are grouped by timestamp
 * and listed with a running session count for each body part. Upcoming treatments are planned
 * either from calendar events linked in BodyPartUsageReminder or from each body part's latest
 * session. populateTreatments rebuilds both lists and runs again when a child activity returns a
 * result that needs it. Tapping a future row opens an action dialog that starts either the
 * reminder editor or the logging screen, and onActivityResult turns their results into
 * reminder-table updates. The futureTreatments list and the row indices passed to listeners and
 * intents must keep the same order, because the result handlers use those indices to find the
 * right row.
 */
package com.ixnevia.ilightpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ixnevia.com.ilightpro.R;

/**
 * Extends NavActivity, whose setupAboutButton and setupToneMatchButton are called during onCreate.
 */
public class JournalSelectActivity extends NavActivity
{
    /**
     * Writable handle opened in onCreate and closed in onDestroy. Every query, insert and delete
     * in this class goes through it, so none may run after onDestroy.
     */
    private SQLiteDatabase database;
    private TreatmentDatabaseHelper dbHelper;
    /**
     * Set by a future row's click just before showDialog(4) and cleared by the dialog's buttons,
     * so onPrepareDialog and the button handlers act on the row that was tapped.
     */
    private FutureItemClickListener selectedFutureItem;
    /**
     * Future groups in ascending time order, rebuilt by populateTreatments. Position n matches
     * child n of the future_treatments container, which is how the result handlers map itemIndex
     * back to a group.
     */
    private List<TreatmentGroup> futureTreatments;
    /**
     * Body part ids of the last group sent to the reminder editor. On Ice Cream Sandwich and
     * later, handleReminderSaved reads them from here rather than from the result intent.
     */
    int[] pendingBodyPartIds;

    /**
     * Rebuilds both lists from scratch on each call. newTreatmentDate is the date of a treatment
     * just logged; when a body part restarts its count on exactly that date, the restart alert is
     * shown once the lists are built.
     */
    private void populateTreatments(long newTreatmentDate, int powerLevel, int numberOfFlashes, int productId)
    {
        final DateFormat dateFormat = android.text.format.DateFormat.getLongDateFormat(this);
        final CharSequence[] bodyParts = getResources().getTextArray(R.array.body_parts);
        final CharSequence[] ultraBodyParts = getResources().getTextArray(R.array.ultra_body_parts);
        
        // Keyed by UsedOn, so rows logged with the same timestamp merge into one group, and
        // iteration runs oldest first.
        TreeMap<Long, TreatmentGroup> pastTreatments = new TreeMap<Long, TreatmentGroup>();
        // Ordering by UsedOn and then BodyPartID keeps each group's parallel lists in body part
        // order.
        final String treatmentsSql = "SELECT UsedOn, PowerLevel, NumberOfFlashes, ProductId, BodyPartID FROM Usage ORDER BY UsedOn, BodyPartID, PowerLevel, NumberOfFlashes, ProductId";
        Cursor tmp = database.rawQuery(treatmentsSql, null);
        try
        {            
            if(tmp.moveToFirst())
            {
                do
                {
                    // Column 0 is the group key; a new group is created the first time a timestamp
                    // is seen.
                    TreatmentGroup usage = pastTreatments.get(tmp.getLong(0));
                    if(usage == null)
                    {
                        usage = new TreatmentGroup(tmp.getLong(0));
                        pastTreatments.put(tmp.getLong(0), usage);
                    }
                    // The four add calls must stay together so that index i in every list
                    // describes the same database row.
                    usage.addPowerLevel(tmp.getInt(1));
                    usage.addFlashCount(tmp.getInt(2));
                    usage.addProductId(tmp.getInt(3));
                    usage.addBodyPartId(tmp.getInt(4));
                }while(tmp.moveToNext());
            }
        }
        finally
        {
            tmp.close();
        }
        
        Calendar treatmentCal = Calendar.getInstance();
        // Sessions counted so far for each body part, indexed by id - 1, kept separately for ultra
        // (product 2) and classic. The counts carry on into the future list below, so numbering
        // continues past the history.
        int[] bodyPartCnts = new int[bodyParts.length];
        int[] ultraBodyPartCnts = new int[ultraBodyParts.length];
        // Time of the latest session for each body part, used to detect a gap long enough to
        // restart the count. Zero until the part is first seen.
        long[] bodyPartLastUse = new long[bodyParts.length];
        long[] ultraBodyPartLastUse = new long[ultraBodyParts.length];
        Calendar helperCal = Calendar.getInstance();
        String pastTmplt = getResources().getString(R.string.past_treatment_format);
        String restartTmplt = getResources().getString(R.string.past_treatment_restart_format);
        final LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        LinearLayout pastTreatmentsViewContainer = (LinearLayout)findViewById(R.id.past_treatments);
        // Clearing first lets repeated calls replace the rows instead of appending to them.
        pastTreatmentsViewContainer.removeAllViews();
        boolean restartEncountered = false;
        for(TreatmentGroup treatment : pastTreatments.values())
        {
            View view = inflater.inflate(R.layout.past_treatment_item, null);
            pastTreatmentsViewContainer.addView(view);
            
            treatmentCal.setTimeInMillis(treatment.getTimeMillis());
            
            // helperCal is the treatment date moved back 21 days; a previous session earlier than
            // that point counts as a lapse.
            helperCal.setTimeInMillis(treatment.getTimeMillis());
            helperCal.add(Calendar.DAY_OF_MONTH, -21);
            
            TextView tv = (TextView)view.findViewById(android.R.id.text1);
            tv.setText(dateFormat.format(treatmentCal.getTime()));
            int idx = 0;
            for(Integer bodyPartId : treatment.getBodyPartIds())
            {
                TextView bodyPart = (TextView)inflater.inflate(R.layout.simple_text_view, null);
                bodyPart.setPadding(16, 0, 0, 0);
                bodyPart.setTextColor(getResources().getColor(R.color.infoText));
                int id = bodyPartId;
                if(id < 1)//records without a valid body part id count as the first body part
                {
                    id = 1;
                }
                
                // Product id 2 selects the ultra name list and counters; any other id uses the
                // classic ones.
                if(treatment.productIds.get(idx) == 2)//ultra
                {
                    // Restart rule: a body part with one or two sessions so far, whose last
                    // session is more than 21 days before this one, starts over at 1. For example,
                    // sessions on day 0 and day 30 give helperCal day 9, which is after day 0, so
                    // the second session shows as a restart numbered 1. Sessions on day 0 and day
                    // 10 give day -11, so it shows as session 2. Once the count reaches 3 it is
                    // never reset here.
                    if((ultraBodyPartCnts[id - 1] == 1 || ultraBodyPartCnts[id - 1] == 2) && helperCal.getTimeInMillis() > ultraBodyPartLastUse[id - 1])
                    {
                        ultraBodyPartCnts[id - 1] = 0;//reset
                        String tst;
                        if(treatment.productIds.get(idx) == 2)
                        {
                        	tst = String.format(restartTmplt, ultraBodyParts[id - 1], ++ultraBodyPartCnts[id - 1], treatment.powerLevels.get(idx), treatment.flashCounts.get(idx));
                        }
                        else
                        {
                        	tst = String.format(restartTmplt, bodyParts[id - 1], ++ultraBodyPartCnts[id - 1], treatment.powerLevels.get(idx), treatment.flashCounts.get(idx));
                        }
                        bodyPart.setText(tst);
                        // Only a restart on the date just logged raises the alert; restarts
                        // further back in the history are shown but stay silent.
                        if(treatmentCal.getTimeInMillis() == newTreatmentDate)
                        {
                            restartEncountered = true;
                        }
                    }
                    else
                    {
                        String tst = String.format(pastTmplt, ultraBodyParts[id - 1], ++ultraBodyPartCnts[id - 1], treatment.powerLevels.get(idx), treatment.flashCounts.get(idx));
                        bodyPart.setText(tst);
                    }
                    // idx walks the parallel lists in step with the body part ids.
                    idx++;
                    // Recorded after the check, so the comparison above always sees the previous
                    // session of this body part.
                    ultraBodyPartLastUse[id - 1] = treatmentCal.getTimeInMillis();
                }
                else//classic
                {
                    // Same restart rule as the ultra branch, applied to the classic counters.
                    if((bodyPartCnts[id - 1] == 1 || bodyPartCnts[id - 1] == 2) && helperCal.getTimeInMillis() > bodyPartLastUse[id - 1])
                    {
                        bodyPartCnts[id - 1] = 0;//reset
                        String tst = String.format(restartTmplt, bodyParts[id - 1], ++bodyPartCnts[id - 1], treatment.powerLevels.get(idx), treatment.flashCounts.get(idx));
                        bodyPart.setText(tst);
                        if(treatmentCal.getTimeInMillis() == newTreatmentDate)
                        {
                            restartEncountered = true;
                        }
                    }
                    else
                    {
                        String tst = String.format(pastTmplt, bodyParts[id - 1], ++bodyPartCnts[id - 1], treatment.powerLevels.get(idx), treatment.flashCounts.get(idx));
                        bodyPart.setText(tst);
                    }
                    idx++;
                    bodyPartLastUse[id - 1] = treatmentCal.getTimeInMillis();
                }
                ((LinearLayout)view).addView(bodyPart);
            }
            // Tapping a past row reopens that date in the logging screen.
            view.setOnClickListener(new PastItemClickListener(treatment.getTimeMillis()));
        }

        String calendarContentPath = "calendar";
        // Devices from Froyo on use the com.android.calendar provider authority; older ones use
        // calendar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        {
            calendarContentPath = "com.android.calendar";
        }
        Uri EVENTS_URI = Uri.parse("content://" + calendarContentPath + "/events");

        String futureTmplt = getResources().getString(R.string.future_treatment_format);
        TreeMap<Long, TreatmentGroup> futureTreatments = new TreeMap<Long, TreatmentGroup>();
        long[] bodyPartFutureUse = new long[ultraBodyParts.length];
        // Event id for each body part (index id - 1), zero where there is none. If a body part has
        // several reminder rows, the last one read wins.
        long[] toBeDeleted = new long[ultraBodyParts.length];

        String sql = "SELECT BodyPartID, EventID FROM BodyPartUsageReminder";
        tmp = database.rawQuery(sql, null);
        try
        {
            if(tmp.moveToFirst())
            {
                do
                {
                    // Assumes BodyPartID is at least 1 and within the length of the ultra name
                    // list.
                    bodyPartFutureUse[tmp.getInt(0) - 1] = tmp.getLong(1);
                    toBeDeleted[tmp.getInt(0) - 1] = tmp.getLong(1);
                }while(tmp.moveToNext());
            }
        }
        finally
        {
            tmp.close();
        }

        for(int i = 0; i < toBeDeleted.length; i++)
        {
            if(toBeDeleted[i] != 0)
            {
                // The reminder rows for this event id are removed when the query no longer finds
                // the event. Otherwise the body part is planned on the event's start, with the
                // values of its latest past treatment, and the loop below skips it.
                Cursor cursor = getContentResolver().query(EVENTS_URI, new String[]{"_id", "dtstart"}, "_id=?", new String[]{String.valueOf(toBeDeleted[i])}, null);
                try
                {
                    if(cursor.moveToFirst())
                    {
                        TreatmentGroup latest = null;
                        // pastTreatments iterates oldest first, so the last match is the latest
                        // session of this body part.
                        for(TreatmentGroup past : pastTreatments.values())
                        {
                            if(past.hasBodyPartId(i + 1))
                            {
                                latest = past;
                            }
                        }
                        // As below, a body part with no past treatment is not planned.
                        if(latest != null)
                        {
                            // Body parts reminded by the same event share one group, keyed by the
                            // event's dtstart (column 1).
                            TreatmentGroup planned = futureTreatments.get(cursor.getLong(1));
                            if(planned == null)
                            {
                                planned = new TreatmentGroup(cursor.getLong(1));
                                futureTreatments.put(cursor.getLong(1), planned);
                            }
                            planned.setEventId(toBeDeleted[i]);
                            int idx = latest.indexOfBodyPartId(i + 1);
                            planned.addBodyPartId(i + 1);
                            planned.addPowerLevel(latest.powerLevels.get(idx));
                            planned.addFlashCount(latest.flashCounts.get(idx));
                            planned.addProductId(latest.productIds.get(idx));
                        }
                    }
                    else
                    {
                        database.delete("BodyPartUsageReminder", "EventID=?", new String[]{String.valueOf(toBeDeleted[i])});
                    }
                }
                finally
                {
                    cursor.close();
                }
            }
        }

        TreatmentGroup treatment;
        Calendar nextUse = Calendar.getInstance();
        //for each body part where there isn't already a future reminder
        for(int i = 0; i < BodyPart.values().length; i++)
        {
            // The body part id is i + 1 for enum position i, so the number of enum constants sets
            // how many ids are planned.
            boolean hasNext = false;
            for(Map.Entry<Long, TreatmentGroup> entry : futureTreatments.entrySet())
            {
                if(entry.getValue().hasBodyPartId(i + 1))
                {
                    hasNext = true;
                    break;
                }
            }

            if(!hasNext)
            {
                // Scans every past group for the latest one containing this body part, copying its
                // power level, flash count and product for the plan.
                long lastTreatment = 0;
                int lastPowerLevel = 0, lastFlashCount = 0, lastProductId = 0;
                for(Map.Entry<Long, TreatmentGroup> entry : pastTreatments.entrySet())
                {
                    if(entry.getValue().hasBodyPartId(i + 1) && lastTreatment < entry.getKey())
                    {
                        lastTreatment = entry.getKey();
                        TreatmentGroup tmpTreatment = entry.getValue();
                        int idx = tmpTreatment.indexOfBodyPartId(i + 1);
                        if(idx > -1)
                        {
                            lastPowerLevel = tmpTreatment.powerLevels.get(idx);
                            lastFlashCount = tmpTreatment.flashCounts.get(idx);
                            lastProductId = tmpTreatment.productIds.get(idx);
                        }
                    }
                }
                // A body part with no past session keeps lastTreatment at 0 and gets no planned
                // row.
                if(lastTreatment != 0)
                {
                    nextUse.setTimeInMillis(lastTreatment);
                    // The ultra counter at index i chooses the interval. Under three sessions, the
                    // next session is 14 days after the last; otherwise it is 4 months after. For
                    // example, a last session on 1 March with a count of 2 plans 15 March, and
                    // with a count of 3 it plans 1 July.
                    if(ultraBodyPartCnts[i] < 3)
                    {
                        nextUse.add(Calendar.DAY_OF_MONTH, 14);
                    }
                    else
                    {
                        nextUse.add(Calendar.MONTH, 4);
                    }

                    // Body parts whose planned times match to the millisecond share one row.
                    treatment = futureTreatments.get(nextUse.getTimeInMillis());
                    if(treatment == null)
                    {
                        treatment = new TreatmentGroup(nextUse.getTimeInMillis());
                        futureTreatments.put(nextUse.getTimeInMillis(), treatment);
                    }
                    treatment.addBodyPartId(i + 1);
                    treatment.addPowerLevel(lastPowerLevel);
                    treatment.addFlashCount(lastFlashCount);
                    treatment.addProductId(lastProductId);
                }
            }
        }

        LinearLayout futureTreatmentsViewContainer = (LinearLayout)findViewById(R.id.future_treatments);
        futureTreatmentsViewContainer.removeAllViews();
        Calendar todayCal = Calendar.getInstance();
        // Midnight today plus 7 days. Future rows later than this point are labelled for a
        // reminder, and the action dialog hides logging for them.
        todayCal.set(Calendar.HOUR_OF_DAY, 0);
        todayCal.set(Calendar.MINUTE, 0);
        todayCal.set(Calendar.SECOND, 0);
        todayCal.set(Calendar.MILLISECOND, 0);
        todayCal.add(Calendar.DAY_OF_MONTH, 7);
        long oneWeekFromToday = todayCal.getTimeInMillis();
        for(TreatmentGroup futureTreatment : futureTreatments.values())
        {
            View view = inflater.inflate(R.layout.future_treatment_item, null);
            futureTreatmentsViewContainer.addView(view);

            todayCal.setTimeInMillis(futureTreatment.getTimeMillis());
            TextView tv = (TextView)view.findViewById(android.R.id.text1);
            tv.setText(dateFormat.format(todayCal.getTime()));

            String txt;
            int idx = 0;
            for(Integer bodyPartId : futureTreatment.getBodyPartIds())
            {
                Log.d("bodyPartId", bodyPartId + "");
                TextView bodyPart = (TextView)inflater.inflate(R.layout.simple_text_view, null);
                bodyPart.setTextColor(getResources().getColor(R.color.infoText));
                // The counters continue from the past loop, so a body part with two past sessions
                // shows its next one as 3.
                if(futureTreatment.productIds.get(idx) == 2)//ultra
                {
                    txt = String.format(futureTmplt, ultraBodyParts[bodyPartId - 1], ++ultraBodyPartCnts[bodyPartId - 1], futureTreatment.powerLevels.get(idx), futureTreatment.flashCounts.get(idx));
                }
                else//classic
                {
                    txt = String.format(futureTmplt, bodyParts[bodyPartId - 1], ++bodyPartCnts[bodyPartId - 1], futureTreatment.powerLevels.get(idx), futureTreatment.flashCounts.get(idx));
                }
                bodyPart.setText(txt);
                ((LinearLayout)view.findViewById(R.id.body_parts)).addView(bodyPart);
                idx++;
            }

            // A row backed by a calendar event offers editing, and a row more than a week out
            // offers a reminder; otherwise the layout's own button text stays.
            if(futureTreatment.getEventId() != 0)
            {
                ((TextView)view.findViewById(R.id.calendar_button)).setText(R.string.edit_calendar_event);
            }
            else if(futureTreatment.getTimeMillis() > oneWeekFromToday)
            {
                ((TextView)view.findViewById(R.id.calendar_button)).setText(R.string.set_reminder);
            }

            // The comma-separated body part names become the reminder title and description in
            // addToCalendar.
            StringBuilder summary = new StringBuilder();
            idx = 0;
            for(Integer bodyPartId : futureTreatment.getBodyPartIds())
            {
                if(summary.length() > 0)
                {
                    summary.append(", ");
                }
                if(futureTreatment.productIds.get(idx) == 2)//ultra
                {
                    summary.append(ultraBodyParts[bodyPartId - 1]);
                }
                else//classic
                {
                    summary.append(bodyParts[bodyPartId - 1]);
                }
                idx++;
            }
            // getChildCount() - 1 is the index of the row just added. It equals this group's
            // position in the futureTreatments list built below, because the container was cleared
            // and rows are added in map order.
            view.setOnClickListener(new FutureItemClickListener(futureTreatment, summary.toString(), futureTreatmentsViewContainer.getChildCount() - 1));
        }
        int cnt = 20 - futureTreatments.size();//pad the list with empty rows up to 20
        // cnt is zero or negative when 20 or more groups exist, so no blank rows are added then.
        while(cnt > 0)
        {
            View view = inflater.inflate(R.layout.future_treatment_item, null);
            futureTreatmentsViewContainer.addView(view);
            ((TextView)view.findViewById(android.R.id.text1)).setText("");
            // Blank rows hide their calendar button and get no click listener.
            view.findViewById(R.id.calendar_button).setVisibility(View.GONE);
            cnt--;
        }

        Button logBtn = (Button)findViewById(R.id.log_treatment);
        // With no history, the first-use instructions replace the past list and both headers.
        if(pastTreatments.isEmpty())
        {
            findViewById(R.id.past_treatments_header).setVisibility(View.GONE);
            findViewById(R.id.past_treatments).setVisibility(View.GONE);
            findViewById(R.id.first_use_instructions).setVisibility(View.VISIBLE);
            logBtn.setText(R.string.log_treatment);
            findViewById(R.id.future_treatments_header).setVisibility(View.GONE);
        }
        else
        {
            findViewById(R.id.past_treatments_header).setVisibility(View.VISIBLE);
            findViewById(R.id.past_treatments).setVisibility(View.VISIBLE);
            findViewById(R.id.first_use_instructions).setVisibility(View.GONE);
            logBtn.setText(R.string.log_treatment);
            findViewById(R.id.future_treatments_header).setVisibility(View.VISIBLE);
        }
        // Copied from the TreeMap so the field keeps the same ascending order as the rows on
        // screen.
        this.futureTreatments = new ArrayList<TreatmentGroup>(futureTreatments.values());

        if(restartEncountered)
        {
            // Raised only after both lists are rebuilt.
            showDialog(1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request codes: 1 comes from the log button and past rows, 2 from the reminder editor,
        // and 3 from logging a future row.
        switch(requestCode)
        {
            case 2:
                if(resultCode == Activity.RESULT_OK)
                {
                    // A saved reminder updates its row in place and skips the full rebuild unless
                    // the event's time moved.
                    handleReminderSaved(data);
                    return;
                }
                else if(resultCode == Activity.RESULT_FIRST_USER)
                {
                    // RESULT_FIRST_USER means the reminder was removed. The event id is parsed
                    // from the last path segment of the returned data URI, so data and its URI
                    // must be present.
                    handleReminderDeleted(data, Integer.parseInt(data.getData().getLastPathSegment()), data.getIntArrayExtra("bodyPartIds"));
                    populateTreatments(0, 0, 0, 0);
                }
                break;
            // Case 3 has no break. After deleting the event, it falls through to case 1, which
            // rebuilds the lists from the returned extras when the result is OK.
            case 3:
                if(resultCode == Activity.RESULT_OK && data.getLongExtra("event_id", 0) != 0)
                {
                    handleEventDeleted(data);
                }
            case 1:
                if(resultCode == Activity.RESULT_OK)
                {
                    // new_treatment_date lets the rebuild detect a restart on the date just
                    // logged.
                    populateTreatments(data.getLongExtra("new_treatment_date", 0), data.getIntExtra("powerLevel", 0), data.getIntExtra("numberOfFlashes", 0), data.getIntExtra("productId", 0));
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Records which body parts the saved calendar event reminds about, first removing the rows of
     * any event it replaced.
     */
    protected void handleReminderSaved(Intent data)
    {
        Uri uri = data.getData();
        long eventId;
        long oldEventId;
        int[] bodyPartIds;
        // From Ice Cream Sandwich on, the new id comes from the newEvent_id extra and the body
        // parts from pendingBodyPartIds. Earlier versions read the id from the data URI's last
        // path segment and the parts from the intent.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            eventId = data.getLongExtra("newEvent_id", 0);
            oldEventId = data.getLongExtra("oldEvent_id", 0);
            bodyPartIds = pendingBodyPartIds;
        }
        else
        {
            eventId = Long.parseLong(uri.getLastPathSegment());
            oldEventId = data.getLongExtra("oldEvent_id", 0);
            bodyPartIds = data.getIntArrayExtra("bodyPartIds");
        }
        if(oldEventId != 0)
        {
            database.delete("BodyPartUsageReminder", "EventID=?", new String[]{String.valueOf(oldEventId)});
        }
        // One ContentValues is reused, with BodyPartID overwritten on each pass, so each insert
        // writes one row pairing the event with one body part.
        ContentValues values = new ContentValues(2);
        values.put("EventID", eventId);
        for(int bodyPartId : bodyPartIds)
        {
            values.put("BodyPartID", bodyPartId);
            database.insert("BodyPartUsageReminder", null, values);
        }

        // itemIndex is the row position passed by addToCalendar; -1 means there is no row to
        // update.
        int index = data.getIntExtra("itemIndex", -1);
        if(index >= 0)
        {
            TreatmentGroup treatment = futureTreatments.get(index);
            treatment.setEventId(eventId);
            // If the event's begin time differs from the group's time, both lists are rebuilt so
            // the group moves to its new date. Otherwise only the button text changes.
            if(treatment.getTimeMillis() != data.getLongExtra("beginTime", 0))
            {
                populateTreatments(0, 0, 0, 0);
            }
            else
            {
                LinearLayout futureTreatmentsViewContainer = (LinearLayout)findViewById(R.id.future_treatments);
                View view = futureTreatmentsViewContainer.getChildAt(index);
                ((TextView)view.findViewById(R.id.calendar_button)).setText(R.string.edit_calendar_event);
            }
        }
    }
    /**
     * Removes the reminder rows that pair eventId with each given body part; bodyPartIds must not
     * be null. When itemIndex is given, that row's group loses its event id and its button offers
     * adding to the calendar again.
     */
    protected void handleReminderDeleted(Intent data, long eventId, int[] bodyPartIds)
    {
        for(int bodyPartId : bodyPartIds)
        {
            database.delete("BodyPartUsageReminder", "BodyPartID = ? AND EventID = ?", new String[]{String.valueOf(bodyPartId),String.valueOf(eventId)});
        }
        int index = data.getIntExtra("itemIndex", -1);
        if(index >= 0)
        {
            TreatmentGroup treatment = futureTreatments.get(index);
            treatment.setEventId(0);

            LinearLayout futureTreatmentsViewContainer = (LinearLayout)findViewById(R.id.future_treatments);
            View view = futureTreatmentsViewContainer.getChildAt(index);
            ((TextView)view.findViewById(R.id.calendar_button)).setText(R.string.add_to_calendar);
        }
    }
    protected void handleEventDeleted(Intent data)
    {
        //removes the calendar event and its reminders, then forgets the stored reminder rows
        long eventId = data.getLongExtra("event_id", 0);
        Uri eventsUri = Uri.parse("content://calendar/events");
        Uri remindersUri = Uri.parse("content://calendar/reminders");
        // The same provider authority switch as in populateTreatments.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
            eventsUri = Uri.parse("content://com.android.calendar/events");
            remindersUri = Uri.parse("content://com.android.calendar/reminders");
        }
        // Reminders are removed before the event they point to.
        getContentResolver().delete(remindersUri, "event_id = ?", new String[]{String.valueOf(eventId)});
        int eventDeleted = getContentResolver().delete(eventsUri, "_id=?", new String[]{String.valueOf(eventId)});
        if(eventDeleted == 0)//eventDeleted == number of events deleted
        {
            Toast.makeText(getApplicationContext(), "Unable to delete event from calendar", Toast.LENGTH_LONG).show();
        }
        // Runs even when the event delete failed, using the body_parts extra of the result.
        handleReminderDeleted(data, eventId, data.getIntArrayExtra("body_parts"));
    }

    @Override
    public void onBackPressed()
	{
		// Only defers to the parent's back handling.
		super.onBackPressed();
	}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the framework requires window features to be
        // requested first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.journal_select);
        setupAboutButton();
		setupToneMatchButton();

        dbHelper = new TreatmentDatabaseHelper(this);
        // Opened once here and used by all later calls until onDestroy.
        database = dbHelper.getWritableDatabase();

        // Initial build; the zero date does not stand for a treatment just logged.
        populateTreatments(0, 0, 0, 0);
        Button selectBtn = (Button)findViewById(R.id.log_treatment);
        selectBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(getApplicationContext(), LogTreatmentActivity.class);
                // Request code 1 makes a successful result rebuild the lists.
                startActivityForResult(intent, 1);
            }
        });
        ((AutoCenterScrollView)findViewById(R.id.scroller)).setOnLayoutListener(new AutoCenterScrollView.OnLayoutListener()
        {
            @Override
            public void onLayoutDone(boolean changed, int l, int t, int r, int b)
            {
                // Runs after each layout of the scroller and scrolls so the log button sits about
                // two button heights below the top of the visible area.
                Button selectBtn = (Button)findViewById(R.id.log_treatment);
                ((ScrollView)findViewById(R.id.scroller)).scrollTo(0, selectBtn.getTop() - selectBtn.getHeight() * 2);//start it higher up
            }
        });
    }
    
    @Override
    protected void onDestroy()
    {
        // Null if onCreate did not reach the point where the database is opened.
        if(database != null)
        {
            database.close();
        }
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Builds dialogs by id for showDialog: 3 is the no-calendar alert, 4 the future row
        // actions and 1 the restart alert. The activity keeps each created dialog and reuses it on
        // later shows, so per-row state is applied in onPrepareDialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch(id)
        {
            case 3:
                builder.setMessage(R.string.no_calendars_alert)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.dismiss();
                            }
                        });
                break;
            case 4:
                View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.future_treatment_actions, null);
                builder.setView(view).setCancelable(true)
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.cancel();
                                selectedFutureItem = null;
                            }
                        });

                // Created here so the custom view's buttons can dismiss this dialog before they
                // act.
                final Dialog dialog = builder.create();
                view.findViewById(R.id.convert_to_past_treatment).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        dialog.dismiss();
                        // Reads the row set by the click that opened the dialog, then clears it.
                        selectedFutureItem.logTreatment();
                        selectedFutureItem = null;
                    }
                });
                view.findViewById(R.id.calendar_button).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        dialog.dismiss();
                        selectedFutureItem.addToCalendar();
                        selectedFutureItem = null;
                    }
                });
                return dialog;
            case 1:
            	builder.setTitle(R.string.past_treatment_restart_alert_title)
            		.setMessage(R.string.past_treatment_restart_alert)
            		.setCancelable(true)
            		.setNegativeButton(R.string.past_treatment_restart_alert_btn, new DialogInterface.OnClickListener()
            		{
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.dismiss();
                        }
                    });
            	break;
            default:
                return super.onCreateDialog(id);
        }
        return builder.create();
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog)
    {
        if(id == 4)
        {
            // Hides the log button for rows later than a week from today's midnight (for example,
            // a row 10 days out) and labels the calendar button by whether the group already has
            // an event.
            Calendar todayCal = Calendar.getInstance();
            todayCal.set(Calendar.HOUR_OF_DAY, 0);
            todayCal.set(Calendar.MINUTE, 0);
            todayCal.set(Calendar.SECOND, 0);
            todayCal.set(Calendar.MILLISECOND, 0);
            todayCal.add(Calendar.DAY_OF_MONTH, 7);
            long oneWeekFromToday = todayCal.getTimeInMillis();
            long treatmentDate = selectedFutureItem.getTreatment().getTimeMillis();

            dialog.findViewById(R.id.convert_to_past_treatment).setVisibility(treatmentDate > oneWeekFromToday ? View.GONE : View.VISIBLE);
            ((Button)dialog.findViewById(R.id.calendar_button)).setText(selectedFutureItem.getTreatment().getEventId() == 0 ? R.string.set_reminder_in_calendar : R.string.edit_reminder);
        }
        super.onPrepareDialog(id, dialog);
    }

    private class PastItemClickListener implements View.OnClickListener
    {
        /**
         * Remembers a past group's time so its row can reopen that date.
         */
        private long treatmentTime;
        public PastItemClickListener(long treatmentTime)
        {
            this.treatmentTime = treatmentTime;
        }
        @Override
        public void onClick(View view)
        {
            Intent intent = new Intent(getApplicationContext(), LogTreatmentActivity.class);
            intent.putExtra("treatment_date", treatmentTime);
            intent.putExtra("already_exists", true);
            // Request code 1 rebuilds the lists on a successful result.
            startActivityForResult(intent, 1);
        }
    }
    private class FutureItemClickListener implements View.OnClickListener
    {
        /**
         * Binds a future group, its name summary and its row index for use by the action dialog.
         */
        private TreatmentGroup treatment;
        private String summary;
        private int itemIndex;
        public FutureItemClickListener(TreatmentGroup treatment, String summary, int itemIndex)
        {
            this.treatment = treatment;
            this.summary = summary;
            this.itemIndex = itemIndex;
        }
        protected TreatmentGroup getTreatment()
        {
            return treatment;
        }

        protected void addToCalendar()
        {
            // Opens the reminder editor with a one-hour slot.
            Intent intent = new Intent(getApplicationContext(), AddReminderActivity.class);
            intent.putExtra("event_id", treatment.getEventId());
            intent.putExtra("title", getResources().getString(R.string.reminder_title_tmplt, summary));
            intent.putExtra("description", summary);
            Calendar cal = Calendar.getInstance();
            Calendar today = Calendar.getInstance();
            cal.setTimeInMillis(treatment.getTimeMillis());
            // A new reminder starts on the planned day at the current hour, on the hour. An
            // existing event keeps the group's time, which is the event's start. For example, a
            // group planned for 15 March and opened at 14:37 gives 15 March 14:00 to 15:00.
            if(treatment.getEventId() == 0)
            {
                cal.set(Calendar.HOUR_OF_DAY, today.get(Calendar.HOUR_OF_DAY));
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
            }
            intent.putExtra("beginTime", cal.getTimeInMillis());
            cal.add(Calendar.MINUTE, 60);
            intent.putExtra("endTime", cal.getTimeInMillis());
            intent.putExtra("bodyPartIds", treatment.getBodyPartIds());
            // Saved for the Ice Cream Sandwich path of handleReminderSaved.
            pendingBodyPartIds = treatment.getBodyPartIds();
            intent.putExtra("itemIndex", itemIndex);

            // Request code 2 routes the result to the reminder handlers.
            startActivityForResult(intent, 2);
        }
        protected void logTreatment()
        {
            Intent intent = new Intent(getApplicationContext(), LogTreatmentActivity.class);
            Calendar today = Calendar.getInstance();
            // A planned date later than now is replaced by now, so the date handed to logging is
            // never in the future.
            if(today.getTimeInMillis() < treatment.getTimeMillis())
            {
                intent.putExtra("treatment_date", today.getTimeInMillis());
            }
            else
            {
                intent.putExtra("treatment_date", treatment.getTimeMillis());
            }
            intent.putExtra("event_id", treatment.getEventId());
            intent.putExtra("body_parts", treatment.getBodyPartIds());
            // Request code 3 lets the result delete the group's calendar event before the rebuild.
            startActivityForResult(intent, 3);
        }

        @Override
        public void onClick(View view)
        {
            // Stored before showDialog so onPrepareDialog and the dialog buttons can read it.
            selectedFutureItem = this;
            showDialog(4);
        }
    }
    private static class TreatmentGroup implements Serializable
    {
        /**
         * Zero unless a calendar event is attached to the group.
         */
        private long eventId;
        private long timeMillis;
        /**
         * The four lists are parallel: entry i in each describes the same body part, so every add
         * call for one part must be made together.
         */
        private List<Integer> bodyPartIds;
        private List<Integer> powerLevels;
        private List<Integer> flashCounts;
        private List<Integer> productIds;
        public TreatmentGroup(long timeMillis)
        {
            this.timeMillis = timeMillis;
            bodyPartIds = new ArrayList<Integer>();
            powerLevels = new ArrayList<Integer>();
            flashCounts = new ArrayList<Integer>();
            productIds = new ArrayList<Integer>();
        }
        public long getTimeMillis()
        {
            return timeMillis;
        }
        public void addBodyPartId(int bodyPartId)
        {
            bodyPartIds.add(bodyPartId);
        }
        public void setEventId(long eventId)
        {
            this.eventId = eventId;
        }
        public void addPowerLevel(int powerLevel)
        {
            powerLevels.add(powerLevel);
        }
        public int[] getBodyPartIds()
        {
            // Returns a fresh array, so callers cannot change the list through it.
            int[] tmp = new int[bodyPartIds.size()];
            for(int i = 0; i < tmp.length; i++)
            {
                tmp[i] = bodyPartIds.get(i);
            }
            return tmp;
        }
        public long getEventId()
        {
            return eventId;
        }
        public void addProductId(int productId) {
        	productIds.add(productId);
        }
        public void addFlashCount(int flashCount) {
        	flashCounts.add(flashCount);
        }
        public boolean hasBodyPartId(int id)
        {
            for(Integer pid : bodyPartIds)
            {
                // The Integer element unboxes for the comparison, so values are compared, not
                // references.
                if(pid == id)
                {
                    return true;
                }
            }
            return false;
        }
        public int indexOfBodyPartId(int id)
        {
            // Returns the first matching position, or -1 if the part is absent; callers use it to
            // read the parallel lists.
            for(int i = 0; i < bodyPartIds.size(); i++)
            {
                if(bodyPartIds.get(i) == id)
                {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * Only the number of constants is read here: the planner walks body part ids 1 to 12. The
     * ultra counters are indexed by the same positions, so ultra_body_parts needs at least that
     * many entries.
     */
    public enum BodyPart
    {
        UPPER_LIP(0, 0),
        NECK(0, 0),
        CHIN(0, 0),
        SIDEBURNS(0, 0),
        CHEEKS(0, 0),
        UNDERARM(0, 0),
        ARMS(0, 0),
        CHEST(0, 0),
        STOMACH(0, 0),
        BIKINI_AREA(0, 0),
        LOWER_LEGS(0, 0),
        UPPER_LEGS(0, 0);

        private int code;
        private int level;

        BodyPart(int code, int level)
        {
            this.code = code;
            this.level = level;
        }
    }
}
