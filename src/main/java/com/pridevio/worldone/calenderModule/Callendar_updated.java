/*
 * Runs the calendar screen. onCreate reads school, class and student ids from a local SQLite table
 * and posts them to a calendar endpoint. loadCalendarEvents turns each returned item into a
 * coloured Event on the CompactCalendarView, then creates the RecyclerView adapter with the
 * current month's events. Day clicks and month scrolls ask the calendar view for that month's
 * events and rebuild dayKeys as dd-MM-yyyy strings parallel to the list. They then push the list
 * into the adapter and mark events on the matching date as selected. selectedEvents, dayKeys and
 * eventAdapter are shared by the network callback and both listeners.
 */
package com.pridevio.worldone.calenderModule;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.pridevio.worldone.BaseActivity;
import com.pridevio.worldone.ConnectionChecker;
import com.pridevio.worldone.GridActivity;
import com.pridevio.worldone.R;
import com.pridevio.worldone.ResponseListener;
import com.pridevio.worldone.f.EventDetail;
import com.pridevio.worldone.network2.LoadingHttpTask;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Callendar_updated extends BaseActivity {

    /**
     * Filled in by onCreate with the app's databases directory.
     */
    private static String databaseDirectory = "";
    /**
     * Used as the database file name and as the table name in the query.
     */
    private static String schoolParentTable = "SchoolParent";
    TextView titleView, dateView;
    CompactCalendarView calendarView;
    /**
     * Seven Monday-first labels, to match setFirstDayOfWeek(Calendar.MONDAY).
     */
    String[] dayNames = new String[]{"Mon",
            "Tue",
            "Wed",
            "Thu",
            "Fri",
            "Sat",
            "Sun"};
    /**
     * selectedEvents holds whichever list was last handed to the adapter.
     */
    List<Event> events = new ArrayList<>(), selectedEvents;
    CalendarEventAdapter eventAdapter;
    ListView eventsList;
    RecyclerView commentsRecycler;
    SQLiteDatabase database;
    String databasePath;
    String schoolName = "", classId = "", schoolId = "", studentId = "";
    /**
     * Backs the ExpandableEventsAdapter; onMonthScroll clears it.
     */
    ArrayList<EventGroup> groups = new ArrayList<EventGroup>();
    ExpandableListView expandableList;
    ExpandableEventsAdapter groupAdapter;
    /**
     * Holds one dd-MM-yyyy key per shown event, in list order, so indexOf(date) gives the list
     * position of the first event on that date, or -1 if there is none.
     */
    ArrayList<String> dayKeys = new ArrayList<String>();

    /**
     * Posts the ids and handles the JSON reply in the listener. On success each item of
     * calendarEvents becomes one calendar Event, and then the list and adapter are set up.
     */
    private void loadCalendarEvents(JSONObject object, String serviceUrl) {
        new LoadingHttpTask(Callendar_updated.this, object, serviceUrl, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.e("Callender_Updated", response);
                // A null or empty reply, or any exception while parsing, only shows a retry toast.
                if (response != null && !response.equals("")) {
                    try {
                        JSONObject object = new JSONObject(response);
                        // Any other status value is ignored without a message.
                        if (object.getString("status").equals("success")) {
                            JSONArray daysList = object.getJSONArray("calendarEvents");
                            DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                            DateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
                            DateFormat dayFormat = new SimpleDateFormat("dd-MMM-yyyy");
                            for (int j = 0; j < daysList.length(); j++) {
                                JSONObject day = daysList.getJSONObject(j);
                                EventDetail eventDetail = new EventDetail();
                                Event event = null;
                                // Types map as follows: 1 Holiday yellow, 2 Attendance red, 3
                                // Event green, 4 Exam blue; type 4 takes its label text from
                                // "subject" instead of "title". Location becomes
                                // "<dd-MMM-yyyy>\n<Label> - <text>,<type>", the form the adapter
                                // splits on the comma. Room gets the dd-MM-yyyy key that
                                // highlightDate compares, and subject "1" starts the event
                                // unselected.
                                if (day.getString("type").equals("1")) {
                                    eventDetail.setLocation(dayFormat.format(inputFormat.parse(day.getString("start"))) + "\nHoliday - " + day.getString("title") + "," + day.getString("type"));
                                    eventDetail.setSubject("1");
                                    eventDetail.setRoom(outputFormat.format(inputFormat.parse(day.getString("start"))));
                                    event = new Event(Callendar_updated.this.getResources().getColor(R.color.yello), toMillis(day.getString("start")), eventDetail);
                                    eventDetail.setPriority(day.getString("description"));
                                } else if (day.getString("type").equals("2")) {
                                    eventDetail.setLocation(dayFormat.format(inputFormat.parse(day.getString("start"))) + "\nAttendance - " + day.getString("title") + "," + day.getString("type"));
                                    eventDetail.setSubject("1");
                                    eventDetail.setRoom(outputFormat.format(inputFormat.parse(day.getString("start"))));
                                    event = new Event(Callendar_updated.this.getResources().getColor(R.color.red), toMillis(day.getString("start")), eventDetail);
                                    eventDetail.setPriority(day.getString("description"));
                                } else if (day.getString("type").equals("3")) {
                                    eventDetail.setLocation(dayFormat.format(inputFormat.parse(day.getString("start"))) + "\nEvent - " + day.getString("title") + "," + day.getString("type"));
                                    eventDetail.setSubject("1");
                                    eventDetail.setRoom(outputFormat.format(inputFormat.parse(day.getString("start"))));
                                    event = new Event(Callendar_updated.this.getResources().getColor(R.color.green2), toMillis(day.getString("start")), eventDetail);
                                    eventDetail.setPriority(day.getString("description"));
                                } else if (day.getString("type").equals("4")) {
                                    eventDetail.setPriority(day.getString("description"));
                                    eventDetail.setLocation(dayFormat.format(inputFormat.parse(day.getString("start"))) + "\nExam - " + day.getString("subject") + "," + day.getString("type"));
                                    eventDetail.setSubject("1");
                                    eventDetail.setRoom(outputFormat.format(inputFormat.parse(day.getString("start"))));
                                    event = new Event(Callendar_updated.this.getResources().getColor(R.color.blue), toMillis(day.getString("start")), eventDetail);
                                }

                                calendarView.addEvent(event);
                            }
                            calendarView.setSelected(true);
                            // Today's events only seed the adapter's constructor; the block below
                            // replaces them with the whole current month.
                            selectedEvents = calendarView.getEvents(Calendar.getInstance().getTimeInMillis());
                            eventAdapter = new CalendarEventAdapter(Callendar_updated.this, selectedEvents);
                            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                            commentsRecycler.setLayoutManager(mLayoutManager);
                            commentsRecycler.setItemAnimator(new DefaultItemAnimator());
                            commentsRecycler.setAdapter(eventAdapter);
                            eventsList.setFocusableInTouchMode(false);

                            try {
                                // Loads every event in the current month into the list, with a
                                // toast when there are none.
                                selectedEvents = calendarView.getEventsForMonth(new Date());
                                if (eventAdapter != null) {
                                    if (selectedEvents.isEmpty()) {
                                        eventAdapter.updateEvents(Callendar_updated.this, selectedEvents);
                                        Toast.makeText(Callendar_updated.this, "No Events Found !", Toast.LENGTH_SHORT).show();
                                    } else {
                                        eventAdapter.updateEvents(Callendar_updated.this, selectedEvents);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(Callendar_updated.this, "Please Retry", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(Callendar_updated.this, "Please Retry", Toast.LENGTH_SHORT).show();
                }
            }
        }).execute();
    }


    //Set list view height
    private void adjustListHeight(ExpandableListView myListView, int selectedGroupPosition) {
        // Sets an explicit height on the list so it can sit inside another scrolling layout. It
        // measures every group header, and the children of each group that will be open once the
        // click is handled. Because the click listener runs before the list toggles the group, the
        // clicked group counts as open when it is currently collapsed, and as closed when it is
        // open. Passing -1 means no group is being toggled.
        ExpandableListAdapter listAdapter = myListView.getExpandableListAdapter();
        int totalHeight = 0;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(myListView.getWidth(), View.MeasureSpec.EXACTLY);
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            View groupItem = listAdapter.getGroupView(i, false, null, myListView);
            groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += groupItem.getMeasuredHeight();
            if ((myListView.isGroupExpanded(i) && i != selectedGroupPosition) || (!myListView.isGroupExpanded(i) && i == selectedGroupPosition)) {
                for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                    View listItem = listAdapter.getChildView(i, j, false, null, myListView);
                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                    totalHeight += listItem.getMeasuredHeight();
                }
            }
        }
        ViewGroup.LayoutParams params = myListView.getLayoutParams();
        // Adds one divider between each pair of groups. With no groups the count is -1, so a
        // divider of 2 gives 0 + 2 * -1 = -2, and the floor below applies.
        int height = totalHeight
                + (myListView.getDividerHeight() * (listAdapter.getGroupCount() - 1));
        // Any computed height under 10 px becomes 200 px.
        if (height < 10)
            height = 200;
        params.height = height;
        myListView.setLayoutParams(params);
        myListView.requestLayout();
    }


    //Set List Item Highlighted
    private void highlightItem(int index) {
        // getChildAt counts the currently attached child views, not adapter positions. It returns
        // null when there is no child at that index, and the method then does nothing.
        View v = commentsRecycler.getChildAt(index);
        if (v == null)
            return;
        LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.linear);
        linearLayout.setBackgroundColor(Color.RED);
        // Asks the adapter to rebind that position; onBindViewHolder then sets the container
        // background again from the event's subject.
        eventAdapter.notifyItemChanged(index);
    }

    @Override
    public void onBackPressed() {
        // Closes this screen and opens GridActivity, so back always leads to the grid screen
        // instead of the previous screen.
        finish();
        startActivity(new Intent(Callendar_updated.this, GridActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callendar_updated);
        titleView = (TextView) findViewById(R.id.c_title);
        dateView = (TextView) findViewById(R.id.date);
        eventsList = (ListView) findViewById(R.id.events_list);
        expandableList = (ExpandableListView) findViewById(R.id.list);
        commentsRecycler = (RecyclerView) findViewById(R.id.comments);

        ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        ab.setTitle("CALENDAR");
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setIcon(new ColorDrawable(Color.TRANSPARENT));
        ab.setDisplayUseLogoEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        ab.setDisplayHomeAsUpEnabled(true);

        try {
            // On API 17 and later the path comes from dataDir; earlier versions use the parent of
            // the files directory. Both end in /databases/.
            databaseDirectory = (Build.VERSION.SDK_INT >= 17) ? getApplicationInfo().dataDir + "/databases/" : getFilesDir().getParentFile().getPath() + "/databases/";
            databasePath = databaseDirectory + schoolParentTable;
            database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
            Cursor cursor = database.rawQuery("select school_name,school_id,class_id,student_id,gcm_id from " + schoolParentTable, null);
            Log.e("schol name", DatabaseUtils.dumpCursorToString(cursor));
            // Only the first row is read. If the table is empty or missing, the ids stay as empty
            // strings and those are sent.
            if (cursor.moveToFirst()) {
                schoolName = cursor.getString(cursor.getColumnIndex("school_name"));
                schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
                studentId = cursor.getString(cursor.getColumnIndex("student_id"));
                classId = cursor.getString(cursor.getColumnIndex("class_id"));
            }
            cursor.close();
            database.close();
        } catch(Exception e){
            e.printStackTrace();
        }

        // Without a connection no request is made, and the calendar shows no events.
        if (new ConnectionChecker(this).isConnected()) {
            try {
                JSONObject object = new JSONObject();
                object.put("school_id", schoolId);
                object.put("class_id", classId);
                object.put("student_id", studentId);
                loadCalendarEvents(object, settings.getUrl() + "get-calendar-notifications.php");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(Callendar_updated.this, "Please Check your internet connectivity", Toast.LENGTH_SHORT).show();
        }

        // The network callback uses calendarView, which is only assigned here, after the request
        // has been started.
        calendarView = (CompactCalendarView) findViewById(R.id.compactcalendar_view);
        calendarView.setFirstDayOfWeek(Calendar.MONDAY);
        calendarView.setDayColumnNames(dayNames);
        // Shows the current month as MMM-yyyy; onMonthScroll replaces it on each scroll.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM-yyyy");
        String title = sdf.format(new Date());
        titleView.setText(title);


        groupAdapter = new ExpandableEventsAdapter(Callendar_updated.this, groups);
        expandableList.setAdapter(groupAdapter);
        adjustListHeight(expandableList, -1);
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView listView, View view, int groupPos, long l) {
                // Height is worked out first; returning false then lets the list do its default
                // expand or collapse.
                adjustListHeight(listView, groupPos);
                return false;
            }
        });

        calendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                // Writes the clicked day to dateView as dd-MMM-yyyy.
                formatDateLabel(dateClicked);
                // Date's toString text is parsed back with the US-locale pattern and reformatted
                // as dd-MM-yyyy, matching the room keys set in loadCalendarEvents.
                final SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd kk:mm:ss zzz yyyy", Locale.US);
                final SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy");
                try {
                    String dateHigLighed = sdf2.format(sdf.parse("" + dateClicked));
                    // Loads the whole month of the clicked day; the clicked day is marked through
                    // highlightDate and not filtered.
                    selectedEvents = calendarView.getEventsForMonth(dateClicked);
                    // The adapter only exists after the network reply, so clicks made before it
                    // arrive change nothing but the date label.
                    if (eventAdapter != null) {
                        if (selectedEvents.isEmpty()) {
                            eventAdapter.updateEvents(Callendar_updated.this, selectedEvents);
                            Toast.makeText(Callendar_updated.this, "No Events Found !", Toast.LENGTH_SHORT).show();
                        } else {
                            Log.e("smoothScrollTo", dateHigLighed + "Day was clicked: " + dayKeys.toString() + " with events " + dayKeys.indexOf(dateHigLighed));
                            eventAdapter.updateEvents(Callendar_updated.this, selectedEvents);
                            Calendar cal = Calendar.getInstance();
                            SimpleDateFormat event_date = new SimpleDateFormat("dd-mm-yyyy");
                            // Collect a dd-MM-yyyy key for every event shown
                            for (int n = 0; n < selectedEvents.size(); n++) {
                                cal.setTimeInMillis(selectedEvents.get(n).getTimeInMillis());
                                // Builds the dd-MM-yyyy key by hand, padding the day and month to
                                // two digits; MONTH is zero-based, hence the +1. Example: day 5
                                // with MONTH 2 gives "05-03-" followed by the year.
                                String userDate = ((cal.get(Calendar.DAY_OF_MONTH) < 10) ? "0" + cal.get(Calendar.DAY_OF_MONTH) : "" + cal.get(Calendar.DAY_OF_MONTH)) +
                                        "-" + (((cal.get(Calendar.MONTH) + 1) < 10) ? "0" + (cal.get(Calendar.MONTH) + 1) : "" + (cal.get(Calendar.MONTH) + 1))
                                        + "-" + cal.get(Calendar.YEAR);
                                dayKeys.add(userDate);
                            }
                            // Sets subject "2" on events whose room equals the clicked date and
                            // "1" on all others. The index is the first matching list position, or
                            // -1.
                            eventAdapter.highlightDate(dayKeys.indexOf(dateHigLighed), dateHigLighed);
                            commentsRecycler.smoothScrollToPosition(dayKeys.indexOf(dateHigLighed));
                            eventsList.setOnScrollListener(new AbsListView.OnScrollListener() {
                                @Override
                                public void onScrollStateChanged(AbsListView view, int scrollState) {
                                }

                                @Override
                                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                                }
                            });
                            // Colours the attached row at that index, if one exists, then scrolls
                            // there.
                            highlightItem(dayKeys.indexOf(dateHigLighed));
                            commentsRecycler.smoothScrollToPosition(dayKeys.indexOf(dateHigLighed));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                // Cleared first so the keys built below line up with the new month's list
                // positions.
                dayKeys.clear();
                formatDateLabel(firstDayOfNewMonth);
                Log.d("TAG2", "Month was scrolled to: " + firstDayOfNewMonth);
                final SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd kk:mm:ss zzz yyyy", Locale.US);
                final SimpleDateFormat sdf2 = new SimpleDateFormat("MMM-yyyy");
                try {
                    // The new month's first day, as MMM-yyyy, becomes the title.
                    String monthHigLighed = sdf2.format(sdf.parse("" + firstDayOfNewMonth));
                    titleView.setText("" + monthHigLighed);
                    selectedEvents = calendarView.getEventsForMonth(firstDayOfNewMonth);
                    Log.e("TAG1", "onMonthScroll : " + firstDayOfNewMonth + " with events " + selectedEvents);
                    if (calendarView != null) {
                        groups.clear();
                        if (selectedEvents.isEmpty()) {
                            // With an empty month the list is still replaced, so the previous
                            // month's rows disappear.
                            eventAdapter.updateEvents(Callendar_updated.this, selectedEvents);
                            Toast.makeText(Callendar_updated.this, "No Events Found !", Toast.LENGTH_SHORT).show();
                        } else {
                            Calendar cal = Calendar.getInstance();
                            SimpleDateFormat event_date = new SimpleDateFormat("dd-mm-yyyy");
                            for (int n = 0; n < selectedEvents.size(); n++) {
                                cal.setTimeInMillis(selectedEvents.get(n).getTimeInMillis());
                                String userDate = ((cal.get(Calendar.DAY_OF_MONTH) < 10) ? "0" + cal.get(Calendar.DAY_OF_MONTH) : "" + cal.get(Calendar.DAY_OF_MONTH)) +
                                        "-" + (((cal.get(Calendar.MONTH) + 1) < 10) ? "0" + (cal.get(Calendar.MONTH) + 1) : "" + (cal.get(Calendar.MONTH) + 1))
                                        + "-" + cal.get(Calendar.YEAR);
                                dayKeys.add(userDate);
                            }
                            eventAdapter.updateEvents(Callendar_updated.this, selectedEvents);
                            commentsRecycler.smoothScrollToPosition(dayKeys.indexOf(monthHigLighed));

                            final SimpleDateFormat sdf3 = new SimpleDateFormat("EEE MMM dd kk:mm:ss zzz yyyy", Locale.US);
                            final SimpleDateFormat sdf4 = new SimpleDateFormat("dd-MM-yyyy");
                            try {
                                // Marks events on the new month's first day as selected; if none
                                // fall on that day, every event gets subject "1".
                                String dateHigLighed = sdf4.format(sdf3.parse("" + firstDayOfNewMonth));
                                eventsList.invalidateViews();
                                eventAdapter.highlightDate(dayKeys.indexOf(dateHigLighed), dateHigLighed);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar home arrow behaves the same as back.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Parses a yyyy-MM-dd string as midnight in the default time zone and returns epoch
     * milliseconds. A parse failure returns 0.
     */
    public long toMillis(String date) {

        try {

            // Instantiating the SimpleDateFormat class
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

            // Parsing the given String to Date object
            Date date2 = formatter.parse(date);
            long millis = date2.getTime();
            System.out.println("Date in milli :: " + millis);
            return millis;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Turns Date's toString text into dd-MMM-yyyy, shows it in dateView and returns it. On a parse
     * failure the label is left unchanged and "" is returned.
     */
    public String formatDateLabel(Date firstDayOfNewMonth) {
        final SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd kk:mm:ss zzz yyyy", Locale.US);
        final SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MMM-yyyy");
        String formattedDate = "";
        try {
            formattedDate = sdf2.format(sdf.parse("" + firstDayOfNewMonth));
            dateView.setText("" + formattedDate);
        } catch (ParseException e) {
            e.printStackTrace();
            Log.d("ParseException", "Events: " + e);
        }
        return formattedDate;
    }

}
