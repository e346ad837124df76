/*
 * Lists a student's assignments grouped by creation date. onCreateView binds the views and buttons
 * and reads the school, student and class ids from the first row of the local SchoolParent table.
 * When the device is online and the school and student ids are non-empty, it calls
 * loadAssignments. That method posts the ids to assignments.php. Its callback uses the count field
 * to choose between the empty layout and the reply bar, then groups the returned assignments into
 * SectionGroup days and hands them to a HomeworkExpandableAdapter.
 */
package com.pridevio.worldone.assignment;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.pridevio.worldone.ConnectionChecker;
import com.pridevio.worldone.GridActivity;
import com.pridevio.worldone.HomeWorkReply.HwReplyTabAct;
import com.pridevio.worldone.R;
import com.pridevio.worldone.adapter.HomeworkExpandableAdapter;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.f.EventDetail;
import com.pridevio.worldone.f.SectionGroup;
import com.pridevio.worldone.network2.HttpPostTask;
import com.pridevio.worldone.storage.LocalPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssignmentFragment extends Fragment {
    Button replyTopButton;
    Button replyButton;
    ConstraintLayout emptyLayout;
    LinearLayout replyLayout;
    HomeworkExpandableAdapter adapter;
    LocalPreferences serverConfig;
    ExpandableListView listView;
    Button homeButton;
    /**
     * Shared with the adapter built in loadAssignments; cleared before each request so repeated
     * loads don't stack duplicate days.
     */
    ArrayList<SectionGroup> assignmentDays = new ArrayList<>();
    SQLiteDatabase database;
    /**
     * Static, so every instance shares it; onCreateView rewrites it each time.
     */
    private static String databaseDir = "";
    private static String parentTableName = "SchoolParent";
    String databasePath;
    /**
     * These start empty so that, if the database read fails, the length checks in onCreateView
     * skip the request.
     */
    String schoolId = "";
    String classId = "";
    String studentId = "";

    public AssignmentFragment() {

    }

    /**
     * Needs serverConfig and the views bound in onCreateView, so it must run after them. If
     * building the request throws, the error is printed and no request is sent.
     */
    public void loadAssignments() {
        try {
            assignmentDays.clear();
            JSONObject jSendObj = new JSONObject();
            jSendObj.put("school_id", schoolId);
            jSendObj.put("class_id", classId);
            jSendObj.put("student_id", studentId);

            String url = serverConfig.getUrl() + "assignments.php";

            Log.e("url", url);
            new HttpPostTask(AssignmentFragment.this.getActivity(), jSendObj, url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        if (response != null && !TextUtils.isEmpty(response)) {
                            Log.e("responseAssignments", response);
                            JSONObject jObj = new JSONObject(response);
                            String status = jObj.getString(getString(R.string.resp));
                            // count is read whatever the status. Above zero shows the reply bar,
                            // zero or less shows the empty layout, and without a count field
                            // neither layout changes.
                            if (jObj.has("count")) {
                                int count = jObj.getInt("count");
                                if (count > 0) {
                                    emptyLayout.setVisibility(View.GONE);
                                    replyLayout.setVisibility(View.VISIBLE);
                                } else {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    replyLayout.setVisibility(View.GONE);
                                }
                            }
                            if (status.equals("success")) {
                                JSONArray assignments = jObj.getJSONArray("assignments");
                                // Keeps dates in first-seen order: entries dated A, B, A give
                                // group A with two items, then B with one.
                                LinkedHashMap<String, ArrayList<EventDetail>> byDate = new LinkedHashMap<>();
                                for (int i = 0; i < assignments.length(); i++) {
                                    JSONObject jAssignment = assignments.getJSONObject(i);
                                    // Only the separator changes, from dd-MM-yyyy to dd/MM/yyyy. A
                                    // created_date the parser can't read throws ParseException,
                                    // which ends the whole response in the outer catch before the
                                    // adapter is set.
                                    String date = new SimpleDateFormat("dd/MM/yyyy").format(
                                            new SimpleDateFormat("dd-MM-yyyy").parse(jAssignment.getString("created_date")));
                                    EventDetail event = new EventDetail();
                                    // startTime carries the subject name and endTime a summary
                                    // line; for example, title Essay with due date D becomes
                                    // "Assignment - Essay (Due Date - D)".
                                    event.setStartTime(jAssignment.getString("subject_name"));
                                    event.setEndTime("Assignment - " + jAssignment.getString("title")
                                            + " (Due Date - " + jAssignment.getString("due_date") + ")");
                                    String description = jAssignment.getString("description");
                                    // org.json's getString returns a JSON null as the text "null",
                                    // so both that and an empty description become empty notes.
                                    if (description.equals("null") || description.equals("")) {
                                        event.setNotes("");
                                    } else {
                                        event.setNotes(description);
                                    }
                                    event.setOrganizer("1");
                                    if (!byDate.containsKey(date)) {
                                        byDate.put(date, new ArrayList<EventDetail>());
                                    }
                                    byDate.get(date).add(event);
                                }
                                // Each date key becomes one SectionGroup titled with the
                                // reformatted date and holding that date's events in server order.
                                for (String date : byDate.keySet()) {
                                    SectionGroup assignmentDay = new SectionGroup();
                                    assignmentDay.setTitle(date);
                                    assignmentDay.setItems(byDate.get(date));
                                    assignmentDays.add(assignmentDay);
                                }
                                adapter = new HomeworkExpandableAdapter(getActivity(), assignmentDays);
                                listView.setAdapter(adapter);
                            } else {
                                // Any status other than success is shown raw in a toast; the
                                // layouts already chosen from count stay as they are.
                                Toast.makeText(getActivity(), status + " else", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A null or empty reply only shows a toast; the list keeps whatever
                            // adapter it had.
                            Toast.makeText(getActivity(), "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                        // A malformed reply or a missing key stops processing here, so no new
                        // adapter is set for this load.
                        ex.printStackTrace();
                    }
                }
            }).execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.p_homework, container, false);
        listView = (ExpandableListView) v.findViewById(R.id.list);
        replyTopButton = (Button) v.findViewById(R.id.btnReplyHw);
        emptyLayout = (ConstraintLayout) v.findViewById(R.id.rllay);
        replyLayout = (LinearLayout) v.findViewById(R.id.linerLay2);
        homeButton = (Button) v.findViewById(R.id.btnHome);
        replyButton = (Button) v.findViewById(R.id.ReplyHw);

        serverConfig = new LocalPreferences(getActivity());

        // Both reply buttons open the same HwReplyTabAct screen.
        replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), HwReplyTabAct.class);
                startActivity(i);
            }
        });
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), GridActivity.class);
                startActivity(i);
            }
        });
        replyTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), HwReplyTabAct.class);
                startActivity(i);
            }
        });

        try {
            if (Build.VERSION.SDK_INT >= 17) {
                databaseDir = getActivity().getApplicationInfo().dataDir + "/databases/";
            } else {
                databaseDir = getActivity().getFilesDir().getParentFile().getPath() + "/databases/";
            }
            // The database file has the same name as the table it queries.
            databasePath = databaseDir + parentTableName;
            database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
            Cursor c = database.rawQuery("select school_id,student_id,class_id from SchoolParent", null);
            try {
                // The result of moveToFirst is ignored; on an empty table getString throws, the
                // outer catch prints it and the ids stay empty strings.
                c.moveToFirst();
                schoolId = c.getString(c.getColumnIndex("school_id"));
                studentId = c.getString(c.getColumnIndex("student_id"));
                classId = c.getString(c.getColumnIndex("class_id"));
            } finally {
                c.close();
                database.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (new ConnectionChecker(getActivity()).isConnected()) {
            // classId isn't checked, so an empty one is still sent. The load repeats each time the
            // view is created, for example when the fragment returns from the back stack.
            if (schoolId.length() > 0 && studentId.length() > 0) {
                loadAssignments();
            }
        } else {
            Toast.makeText(getActivity(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
        }

        return v;
    }
}
