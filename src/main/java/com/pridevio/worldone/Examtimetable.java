/*
 * Fetches the exam timetable for the parent's class from the server and shows it as an expandable
 * list. onCreate reads the school id, class id and class type from the first row of the local
 * SchoolParent SQLite table. If the device is online and all three are non-empty, loadTimetable
 * posts them as JSON. After a delay taken from a string resource, the reply is parsed into
 * examGroups: one NamedGroup per key of time_table, one Section per exam and one Item holding its
 * notes. populateList then inflates a row per group with its sections nested beneath, and touching
 * a group row shows or hides them.
 */
package com.pridevio.worldone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.api.ApiEndpoints;
import com.pridevio.worldone.network2.HttpPostTask;
import com.pridevio.worldone.views.RoundedLetterView;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Examtimetable extends BaseActivity {
    private final static String databaseName = "SchoolParent";
    /**
     * Set in onCreate to the app's databases folder before the database file path is built from
     * it.
     */
    private static String databaseDir = "";
    /**
     * Filled by the response handler in loadTimetable and read by populateList; entries are only
     * ever added, never removed after onCreate.
     */
    public ArrayList<NamedGroup> examGroups;
    /**
     * Shared by every group row: a row's touch listener writes it, and populateList reads it when
     * it builds each row, so rows built later start in the last toggled state.
     */
    boolean expanded = false;
    boolean loaded = false;
    Boolean connected = false;
    /**
     * Stays empty if the database read fails, which makes the length check in onCreate skip the
     * request.
     */
    String schoolId = "";
    String classId = "";
    String classType = "";
    String databaseFile;
    ConnectionChecker networkChecker;
    ConstraintLayout emptyLayout;
    RelativeLayout mainLayout;
    Button homeButton;
    LinearLayout shimmerLayout;
    SQLiteDatabase database;
    ArrayList<String> stringList = new ArrayList<>();
    private LinearLayout listLayout;
    TextView groupTitleView;
    TextView subjectTitleView;
    TextView subtitleView;
    TextView itemNameView;
    String groupName;
    String subjectName;
    String itemNotes;

    static {
        // Runs once when the class loads, so the setting is in place before any instance inflates
        // its layouts.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    //populate the list items
    @SuppressLint("InflateParams")
    private void populateList() {

        // Each group becomes one inflated view appended to listLayout; earlier rows are not
        // removed first, so each call adds to what is already shown.
        for (int i = 0; i < examGroups.size(); i++) {
            //adding group view
            LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = vi.inflate(R.layout.p_homewrk_listitem, null);

            //initializing the view controls
            groupTitleView = view.findViewById(R.id.textViewName);
            final RelativeLayout linearLayout1 = view.findViewById(R.id.linearFirst);
            final ImageView imageView1 = view.findViewById(R.id.imageFirstArrow);
            final LinearLayout childListView = view.findViewById(R.id.linear_scroll);

            //set visibility of arrow
            if (!expanded) {
                childListView.setVisibility(View.GONE);
                imageView1.setImageResource(R.drawable.ic_right_arrow);
            } else {
                childListView.setVisibility(View.VISIBLE);
                imageView1.setImageResource(R.drawable.ic_down_arrow);
            }

            //attaching touch listener for expanding and collapsing items
            linearLayout1.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Toggles on the current visibility of this row's own section container and
                    // records the new state in expanded; returning false leaves the event
                    // unconsumed.
                    if (childListView.getVisibility() != View.VISIBLE) {
                        expanded = true;
                        imageView1.setImageResource(R.drawable.ic_down_arrow);
                        childListView.setVisibility(View.VISIBLE);
                    } else {
                        expanded = false;
                        imageView1.setImageResource(R.drawable.ic_right_arrow);
                        childListView.setVisibility(View.GONE);
                    }
                    return false;
                }
            });

            groupName = examGroups.get(i).getName();
            groupTitleView.setText(groupName);

            // Each section of the group gets its own inflated view, placed inside the group's
            // section container.
            for (int j = 0; j < examGroups.get(i).getSections().size(); j++) {

                //adding section view with the title and subtitle
                LayoutInflater vi2 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View secondView = vi2.inflate(R.layout.p_homework_listitem1, null);
                //initializing the view controls
                subjectTitleView = secondView.findViewById(R.id.textViewTitle);
                subtitleView = secondView.findViewById(R.id.textViewTitle2);
                RoundedLetterView textView = secondView.findViewById(R.id.rlv_name_view);
                textView.setVisibility(View.GONE);
                final RelativeLayout linearLayout2 = secondView.findViewById(R.id.linearSecond);
                final ImageView imageView2 = secondView.findViewById(R.id.imageSecondArrow);
                final LinearLayout childListView2 = secondView.findViewById(R.id.linear_scroll_third);

                subjectName = examGroups.get(i).getSections().get(j).getName();
                subjectTitleView.setText(subjectName);

                // Each item's title is written to the section's subtitle, so with several items
                // the last one is what stays shown; loadTimetable builds exactly one item per
                // section.
                for (int k = 0; k < examGroups.get(i).getSections().get(j).getItems().size(); k++) {
                    //inflating the item view and showing the item's notes in the subtitle
                    LayoutInflater vi3 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View innerview = vi3.inflate(R.layout.p_homework_listitem2, null);
                    //initializing the view controls
                    itemNameView = innerview.findViewById(R.id.textViewItemName);
                    itemNotes = examGroups.get(i).getSections().get(j).getItems().get(k).getTitle();
                    subtitleView.setText(itemNotes);
                }
                //add to parent layout
                childListView.addView(secondView);
            }
            listLayout.addView(view);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        Intent in = new Intent(this, GridActivity.class);
        startActivity(in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.examtt);

        ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        ab.setTitle("EXAMS");
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setIcon(new ColorDrawable(Color.TRANSPARENT));
        ab.setDisplayUseLogoEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        ab.setDisplayHomeAsUpEnabled(true);

        try {
            // From API 17 the data directory comes from ApplicationInfo; older versions use the
            // parent of the files directory. Both resolve to the app's databases folder.
            if (Build.VERSION.SDK_INT >= 17)
                databaseDir = getApplicationInfo().dataDir + "/databases/";
            else
                databaseDir = getFilesDir().getParentFile().getPath()
                        + "/databases/";

            databaseFile = databaseDir + databaseName;
            // If the file or table does not exist, the query below throws; the catch only logs it,
            // so the three ids stay empty and no request is made.
            database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
            String query = "select school_name,school_id,class_id,class_type from SchoolParent";
            Cursor cursor = database.rawQuery(query, null);
            // Only the first row is read; moveToFirst on an empty table leaves the cursor
            // unpositioned and getString throws into the same catch.
            cursor.moveToFirst();
            String schoolName = cursor.getString(cursor
                    .getColumnIndex("school_name"));
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            classId = cursor.getString(cursor.getColumnIndex("class_id"));
            classType = cursor.getString(cursor.getColumnIndex("class_type"));
            cursor.close();
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //initialize the array list
        examGroups = new ArrayList<>();
        examGroups.clear();

        //check network connection
        networkChecker = new ConnectionChecker(getApplicationContext());
        connected = networkChecker.isConnected();
        if (connected) {
            // The request needs all three values; if any is empty nothing is fetched and no
            // message is shown.
            if (schoolId.length() > 0 && classId.length() > 0 && classType.length() > 0) {
                loadTimetable();
            }
        } else {
            // Offline, only a toast is shown and loadTimetable is never called.
            Toast.makeText(getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
        }

        listLayout = findViewById(R.id.linear_listview);
        emptyLayout = findViewById(R.id.rllay);
        mainLayout = findViewById(R.id.rlay);
        shimmerLayout = findViewById(R.id.shimmerFrame);
        homeButton = findViewById(R.id.btnHome);

        //attach onclick listener to home button
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the back key and the action bar arrow, this button only finishes the
                // screen without starting GridActivity.
                finish();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Take appropriate action for each action item click
        switch (item.getItemId()) {
            // The up arrow is routed through onBackPressed so it also returns to GridActivity; the
            // item is still passed on to the superclass afterwards.
            case android.R.id.home://back button
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends school_id, class_id and class_type as JSON to the exam timetable endpoint and turns a
     * successful reply into examGroups before drawing the list.
     */
    public void loadTimetable() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("school_id", schoolId);
            jsonObject.put("class_id", classId);
            jsonObject.put("class_type", classType);
            // settings comes from BaseActivity and supplies the base URL that the endpoint path is
            // appended to.
            String req_url = settings.getBaseUrl() + ApiEndpoints.examTimetable;
            Log.e("url", req_url);
            Log.e("sending", jsonObject.toString());
            HttpPostTask examTimetable = new HttpPostTask(this, jsonObject,
                    req_url, new ResponseListener() {
                @Override
                public void onResponse(final String response) {
                    Log.e("Response", response);
                    try {
                        // A null or empty reply only shows a toast; the shimmer is hidden only on
                        // the non-empty path.
                        if (response != null && !TextUtils.isEmpty(response)) {
                            // The delay value is parsed from a string resource; a non-numeric
                            // value throws here and is caught by the outer catch. The delayed task
                            // uses views that onCreate assigns after calling loadTimetable, so it
                            // needs to run after onCreate has returned.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    shimmerLayout.setVisibility(View.GONE);
                                    try {
                                        // The same reply is parsed twice: reader supplies the
                                        // status and count, result supplies time_table.
                                        JSONObject reader = new JSONObject(response);
                                        JSONObject result = (JSONObject) new JSONTokener(response).nextValue();
                                        // The status key name comes from a string resource; any
                                        // value other than "success" leaves the screen unchanged
                                        // apart from the hidden shimmer.
                                        String success = reader.getString(getString(R.string.resp));
                                        if (success.equals("success")) {
                                            String count = reader.getString("count");
                                            // count is compared as text; a reply whose count is
                                            // "0" shows the empty layout and skips parsing, yet
                                            // populateList still runs over whatever examGroups
                                            // already holds.
                                            if (count.equals("0")) {
                                                emptyLayout.setVisibility(View.VISIBLE);
                                                mainLayout.setVisibility(View.GONE);
                                            } else {
                                                emptyLayout.setVisibility(View.GONE);
                                                mainLayout.setVisibility(View.VISIBLE);
                                                JSONObject timetable = result.getJSONObject("time_table");
                                                // Each key of time_table becomes a group title, and
                                                // its array holds that group's exams.
                                                Iterator<String> iterator = timetable.keys();
                                                while (iterator.hasNext()) {
                                                    String key = iterator.next();
                                                    JSONArray innerarr = timetable.getJSONArray(key);
                                                    ArrayList<NamedGroup.Section> sections = new ArrayList<>();
                                                    for (int s = 0; s < innerarr.length(); s++) {
                                                        JSONObject innerobject = innerarr.getJSONObject(s);
                                                        // getString throws if a field is missing, which
                                                        // aborts the whole parse into the catch below before
                                                        // populateList runs, so groups added earlier in the
                                                        // loop are never drawn.
                                                        String sb = innerobject.getString("subject_name");
                                                        String ed = innerobject.getString("exam_date");
                                                        String notes = innerobject.getString("notes");
                                                        ArrayList<NamedGroup.Section.Item> items = new ArrayList<NamedGroup.Section.Item>();
                                                        // The notes become the item's title, and the second
                                                        // value is always an empty string.
                                                        NamedGroup.Section.Item sitem = new NamedGroup.Section.Item(notes, "");
                                                        items.add(sitem);
                                                        // The section title is the date and subject joined
                                                        // by four spaces, e.g. exam_date "E1" and
                                                        // subject_name "Maths" give "E1    Maths".
                                                        NamedGroup.Section sec = new NamedGroup.Section(ed + "    " + sb, items);
                                                        sections.add(sec);
                                                    }

                                                    examGroups.add(new NamedGroup(key, sections));
                                                }
                                            }
                                            // populate the list
                                            populateList();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, Long.parseLong(getString(R.string.loader_delay)));
                        } else {
                            Toast.makeText(Examtimetable.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Starts the request; the listener above receives the reply text once it arrives.
            examTimetable.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
