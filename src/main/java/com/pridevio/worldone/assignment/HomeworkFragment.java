/*
 * Shows a student's homework and classwork grouped by date in an expandable list. When the view is
 * created, it reads the school, class and student IDs from the first row of the local SchoolParent
 * database and checks connectivity. Only then does it call loadHomework, which posts those IDs
 * through HttpPostTask. The response callback runs on the UI thread: it turns the date-keyed
 * subjects object into SectionGroup entries sorted newest first and installs a fresh
 * HomeworkExpandableAdapter. That callback writes to the views bound in onCreateView, so those
 * views must be set before any load starts.
 */
package com.pridevio.worldone.assignment;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.pridevio.worldone.NamedGroup;
import com.pridevio.worldone.R;
import com.pridevio.worldone.adapter.HomeworkExpandableAdapter;
import com.pridevio.worldone.ApiConfig;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.f.EventDetail;
import com.pridevio.worldone.f.SectionGroup;
import com.pridevio.worldone.network2.HttpPostTask;
import com.pridevio.worldone.storage.LocalPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeworkFragment extends Fragment {
    Button replyTopButton;
    Button replyButton;
    /**
     * Shown when the server reports a count of zero; replyLayout is shown instead when the count
     * is positive. Both keep their inflated visibility when the response has no count key.
     */
    ConstraintLayout emptyLayout;
    LinearLayout replyLayout;
    HomeworkExpandableAdapter adapter;
    LocalPreferences serverConfig;
    ExpandableListView listView;
    Button homeButton;
    private LinearLayout listContainer;
    ArrayList<String> headings = new ArrayList<>();
    ArrayList<String> subjectNames = new ArrayList<>();
    ArrayList<String> noteTexts = new ArrayList<>();
    ArrayList<String> classNoteTexts = new ArrayList<>();
    ArrayList<String> homeworkTexts = new ArrayList<>();
    ArrayList<String> dueDates = new ArrayList<>();
    /**
     * Holds one SectionGroup per date from the latest response, in display order. It is cleared at
     * the start of each loadHomework call, not when the response arrives.
     */
    ArrayList<SectionGroup> homeworkDays = new ArrayList<>();
    public ArrayList<NamedGroup.Section> groupItems = new ArrayList<>();
    ArrayList<String> subjectLabels = new ArrayList<>();
    ArrayList<Date> dates = new ArrayList<>();
    /**
     * Created anew in every onCreateView. loadHomework appends one NamedGroup per date, so entries
     * accumulate across loads until the view is created again.
     */
    public ArrayList<NamedGroup> groups;


    /**
     * Static, so every instance of the fragment shares it; it is set to the application context
     * each time a view is created.
     */
    private static Context appContext;
    boolean loading = false;
    boolean loaded = false;
    Boolean hasInternet = false;



    SQLiteDatabase database;

    ConnectionChecker checker;
    public static String[] teacherNames = {"Arun's Parents", "Meera Mam", "Kiran Sir", "Meera's Parents", "Arun's Parents"};
    public static String[] dateLabels = { "Mar 28", "Mar 25", "Mar 23", "Mar 20", "Mar 18"};

    String[] colorCodes = {"#c2185b","#ff9800","#00bcd4","#cddc39","#e91e63","#ffc107","#03a9f4","#39b885","#4caf50","#c2185b","#03a9f4","#673ab7","#00bcd4","#c2185b","#ff9800","#00bcd4","#cddc39", "#e91e63", "#ffc107","#03a9f4","#39b885","#4caf50", "#c2185b", "#03a9f4","#673ab7","#00bcd4"};

    /**
     * toList copies whatever the iterator still yields into a new ArrayList in iteration order, so
     * the JSON object's keys can be walked by index. An exhausted iterator gives an empty list.
     */
    @SuppressLint("InflateParams")

    public static List<String> toList(Iterator<String> itr) {
        List<String> list = new ArrayList<String>();
        while(itr.hasNext()){
            list.add(itr.next());
        }
        return list;
    }
    String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * Static and rebuilt in each onCreateView from the app's data directory. Together with
     * parentTableName it forms the database file path, so the file and the table it is queried for
     * share the name SchoolParent.
     */
    private static String databaseDir = "";
    private static String parentTableName = "SchoolParent";
    String databasePath;
    /**
     * Builds the request from schoolId, classId and studentId, which onCreateView fills from the
     * local database, and posts it asynchronously. The method returns before the response is
     * handled. Example body: {"school_id":"7","class_id":"3","student_id":"41"}.
     */
    public void loadHomework() {
        try {
            homeworkDays.clear();
            JSONObject jSendObj = new JSONObject();
            jSendObj.put("school_id", schoolId);
            jSendObj.put("class_id", classId);
            jSendObj.put("student_id", studentId);

            String url = serverConfig.getUrl() + ApiConfig.ExtraEndpoints.onlineHomework;

            Log.e("url", url);
            Log.e("sending",jSendObj.toString());
            new HttpPostTask(HomeworkFragment.this.getActivity(), jSendObj, url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        // HttpPostTask returns an empty string both for a non-200 status and for
                        // any network failure, so both cases end in this same toast.
                        if(response != null && !TextUtils.isEmpty(response)) {
                            Log.e("responseHW", response);
                            try {
                                JSONObject jObj = new JSONObject(response);
                                // The status key name comes from a string resource. If the reply
                                // lacks that key, getString throws and the inner catch only logs,
                                // so no new adapter is installed.
                                String status = jObj.getString(getString(R.string.resp));
                                // Visibility is toggled only when count is present, and before the
                                // status check. A reply with a failed status and a count of 0
                                // therefore still shows the empty layout.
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
                                // This local list shadows the dates field, so the field is not
                                // filled here.
                                ArrayList<Date> dates = new ArrayList<>();

                                if (status.equals("success")) {


                                    if (jObj.has("subjects")) {
                                        JSONObject jsubjects = jObj.getJSONObject("subjects");
                                        List<String> list = toList(jsubjects.keys());
                                        for(int i=0;i<list.size() ; i++){
                                            String key = list.get(i);
                                            // Each key of subjects must parse as dd/MM/yyyy. A key
                                            // that does not parse throws ParseException, which
                                            // aborts the rest of this response before any adapter
                                            // is set.
                                            Date dt = new SimpleDateFormat("dd/MM/yyyy").parse(key);
                                            dates.add(dt);
                                        }

                                        if(!dates.isEmpty()){
                                            // Sorts newest date first: keys 05/03/2021 and
                                            // 12/03/2021 end up ordered 12/03/2021, then
                                            // 05/03/2021.
                                            Collections.sort(dates, Collections.<Date>reverseOrder());
                                            for(int i=0;i<dates.size();i++){
                                                SectionGroup homeworkDay = new SectionGroup();
                                                // The sorted Date is formatted back with the same
                                                // pattern, and the result serves as both the group
                                                // title and the key for looking up that day's array.
                                                String date = new SimpleDateFormat("dd/MM/yyyy").format(dates.get(i));
                                                homeworkDay.setTitle(date);
                                                JSONArray eventsObj = jsubjects.getJSONArray(date);
                                                ArrayList<NamedGroup.Section> sections = new ArrayList<>();
                                                ArrayList<EventDetail> events = new ArrayList<>();
                                                for (int j = 0; j < eventsObj.length();j++) {
                                                    JSONObject jEvent = eventsObj.getJSONObject(j);
                                                    EventDetail event = new EventDetail();
                                                    String sName = jEvent.getString("subject_name");
                                                    String notes = jEvent.getString("notes");
                                                    String class_notes =  jEvent.getString("class_notes");
                                                    // A JSON null comes back from getString as the text
                                                    // "null", so it is treated like an empty string. Any
                                                    // other text is prefixed; for example, notes "Page
                                                    // 12" becomes "HomeWork - Page 12".
                                                    if (notes.equals("null") || notes.equals("")) {
                                                        event.setEndTime("");
                                                    } else {
                                                        event.setEndTime("HomeWork - " + notes);
                                                    }
                                                    if (class_notes.equals("null") || class_notes.equals("")) {
                                                        event.setNotes("");
                                                    } else {
                                                        event.setNotes("ClassWork - " + class_notes);
                                                    }

                                                    // The subject name goes into startTime, the homework
                                                    // text into endTime and the classwork text into
                                                    // notes. Every event gets organizer "1".
                                                    event.setStartTime(sName);
                                                    event.setOrganizer("1");
                                                    events.add(event);
                                                }
                                                homeworkDay.setItems(events);
                                                // Nothing is added to sections, so each NamedGroup
                                                // carries only its date. The adapter below is built
                                                // from homeworkDays alone.
                                                groups.add(new NamedGroup(date, sections));
                                                homeworkDays.add(homeworkDay);
                                            }
                                            // A new adapter replaces the previous one after every
                                            // successful parse that yields at least one date. When
                                            // there are no dates, the old adapter stays on the
                                            // list.
                                            adapter = new HomeworkExpandableAdapter(getActivity(), homeworkDays);
                                            listView.setAdapter(adapter);
                                        }
                                    }
                                } else {
                                    Toast.makeText(getActivity(), status + " else", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Log.e("exception ", ex.toString());
                            }

                        } else {
                                Toast.makeText(getActivity(), "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                            }
                    } catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }).execute();
        }catch (Exception ex){
            // Covers errors raised while building the request body or starting the task; failures
            // inside the response callback are caught within the callback itself.
            ex.printStackTrace();
        }
    }
    /**
     * These stay empty until onCreateView reads the first SchoolParent row. onCreateView skips
     * loading while schoolId or studentId is empty; classId is not checked.
     */
    String schoolId = "";
    String classId = "";
    String studentId = "";


    /**
     * Inflates the layout and binds the views first, because loadHomework's callback writes to
     * listView, emptyLayout and replyLayout. The IDs are read from the database before
     * loadHomework is called, so the request carries them.
     */
    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.p_homework, container, false);
        listContainer = (LinearLayout) v.findViewById(R.id.linear_listview);

        listView = (ExpandableListView)v.findViewById(R.id.list);
        replyTopButton = (Button) v.findViewById(R.id.btnReplyHw);
        emptyLayout = (ConstraintLayout) v.findViewById(R.id.rllay);
        replyLayout = (LinearLayout) v.findViewById(R.id.linerLay2);
        homeButton = (Button) v.findViewById(R.id.btnHome);
        replyButton = (Button) v.findViewById(R.id.ReplyHw);

        serverConfig = new LocalPreferences(getActivity());

        // Both reply buttons open the same HwReplyTabAct screen; the home button opens
        // GridActivity.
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
        appContext = getActivity().getApplicationContext();
        groups = new ArrayList<>();



        // The string lists are fields that outlive a destroyed view, so they are emptied here
        // before any new load.
        groups.clear();
        headings.clear();
        subjectNames.clear();
        noteTexts.clear();
        classNoteTexts.clear();
        Cursor c = null;
        try {
            // API 17 and later read the data directory from ApplicationInfo; older versions take
            // the parent of the files directory. Both yield the data directory followed by
            // /databases/.
            if (Build.VERSION.SDK_INT >= 17) {
                databaseDir = getActivity().getApplicationInfo().dataDir + "/databases/";
            } else {
                databaseDir = getActivity().getFilesDir().getParentFile().getPath() + "/databases/";
            }
            databasePath = databaseDir + parentTableName;
            // openOrCreateDatabase creates an empty file if none exists. The query then fails
            // because the table is missing, the catch swallows the error, and the IDs stay empty,
            // so no request is made.
            database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
            // perform database access
            c = database.rawQuery("select school_name,school_id,student_id,class_id from SchoolParent", null);
            // Only the first row is used. With no rows, moveToFirst returns false, getString
            // throws, and the IDs likewise stay empty.
            c.moveToFirst();
            String school_name = c.getString(c.getColumnIndex("school_name"));
            String school_id = c.getString(c.getColumnIndex("school_id"));
            schoolId = school_id;
            String student_id = c.getString(c.getColumnIndex("student_id"));
            Log.e("Details", student_id);
            String class_id = c.getString(c.getColumnIndex("class_id"));
            studentId = student_id;
            classId = class_id;
            c.close();
            database.close();
        }catch (Exception ex){
            ex.printStackTrace();
        } finally {
            // Closes the cursor and database only when the try block exited before it could close
            // them itself.
            if (c != null && !c.isClosed()) {
                c.close();
            }
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
        checker = new ConnectionChecker(getActivity());
        // Connectivity is checked once per view creation. When offline, a toast is shown and
        // nothing is loaded.
        hasInternet = checker.isConnected();
        if(this.hasInternet){
            if(schoolId.length()> 0 && studentId.length()>0){
                loadHomework();
            }
        }  else {
             Toast.makeText(getActivity(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
             }

        return v;
    }





}
