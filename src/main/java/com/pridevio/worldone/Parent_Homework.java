/*
 * Shows a parent the homework for their child's class as a three-level expandable list: dates,
 * then subjects, then note text. onCreate reads the school and class ids from a local SQLite
 * database and checks connectivity. If both ids are present, it calls loadHomework, which posts
 * them to the homework endpoint. The response callback groups the reply by date, newest first,
 * into homeworkDays, and then calls populateHomeworkList to inflate the rows. populateHomeworkList
 * writes into listContainer, which onCreate assigns only after starting the request.
 */
package com.pridevio.worldone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.pridevio.worldone.api.ApiEndpoints;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.network2.HttpPostTask;
import com.pridevio.worldone.views.RoundedLetterView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Parent_Homework extends BaseActivity
{

    /**
     * Vertical container in the p_homework layout that receives one inflated view per date; it
     * stays null until the last line of onCreate runs.
     */
    private LinearLayout listContainer;
    private static String dbDir = "";
    SQLiteDatabase database;
    String dbPath;
    private static String dbName = "SchoolParent";
    /**
     * One NamedGroup per date; each section in it is one subject, holding one item with that
     * subject's notes.
     */
    public ArrayList<NamedGroup> homeworkDays;
    public ArrayList<NamedGroup.Section> subjects = new ArrayList<NamedGroup.Section>();
    ArrayList<String> names = new ArrayList<String>();
    ArrayList<Date> dates = new ArrayList<Date>();
    TextView textViewName, textViewTitle, textViewItemName;
    String subjectName, noteTitle, noteText;
    /**
     * A single flag shared by every date row for the initial visibility; each touch toggles its
     * own row based on that row's current visibility.
     */
    boolean expanded = false;
    boolean flag = false;
    ConnectionChecker internetChecker;
    Boolean connected = false;

    String schoolId = "", class_id = "";
    /**
     * Badge colours indexed by a subject's position within its date; the 26 entries match the
     * length of alphabet, which bounds the index.
     */
    String[] colors = new String[]{
            "#c2185b",
            "#ff9800",
            "#00bcd4",
            "#cddc39",
            "#e91e63",
            "#ffc107",
            "#03a9f4",
            "#39b885",
            "#4caf50",

            "#c2185b",
            "#03a9f4",
            "#673ab7",
            "#00bcd4",
            "#c2185b",
            "#ff9800",
            "#00bcd4",
            "#cddc39",
            "#e91e63",
            "#ffc107",
            "#03a9f4",
            "#39b885",
            "#4caf50",
            "#c2185b",
            "#03a9f4",
            "#673ab7",
            "#00bcd4",
    };

    /**
     * Used only for its length (26) as the bound on which subject positions get a colour from
     * colors.
     */
    String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    static {
        // allow vector drawables to be loaded from resources
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    /**
     * Builds the whole view tree from homeworkDays, appending to listContainer rather than
     * clearing it, so calling it twice would duplicate rows. textViewName, textViewTitle and
     * textViewItemName are fields, so after the loops they refer only to the last rows inflated.
     */
    @SuppressLint("InflateParams") private void populateHomeworkList() {
        for (int i = 0; i < homeworkDays.size(); i++) {
            // inflate parent
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
            // Passing a null parent means the root layout params from the XML are not applied
            // until addView attaches the row.
            final View addView = inflater.inflate(R.layout.p_homewrk_listitem, null);

            textViewName = (TextView) addView.findViewById(R.id.textViewName);
            final RelativeLayout linearFirst = (RelativeLayout) addView.findViewById(R.id.linearFirst);
            final ImageView imageFirstArrow = (ImageView) addView.findViewById(R.id.imageFirstArrow);
            final LinearLayout linearSrcoll = (LinearLayout) addView.findViewById(R.id.linear_scroll);

            // The first row follows the current value of expanded; touches then change the shared
            // flag, so a row added later starts in whatever state the flag holds.
            if (!expanded) {
                linearSrcoll.setVisibility(View.GONE);
                imageFirstArrow.setImageResource(R.drawable.ic_right_arrow);
            } else {
                linearSrcoll.setVisibility(View.VISIBLE);
                imageFirstArrow.setImageResource(R.drawable.ic_down_arrow);

            }
            // Touching the header toggles its subject container and arrow icon. Returning false
            // leaves the event unconsumed, so other handlers on the view still receive it.
            linearFirst.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch (View view, MotionEvent event){
                    if(linearSrcoll.getVisibility() != View.VISIBLE) {
                        expanded = true;
                        imageFirstArrow.setImageResource(R.drawable.ic_down_arrow);
                        linearSrcoll.setVisibility(View.VISIBLE);
                    }  else {
                        expanded = false;
                        imageFirstArrow.setImageResource(R.drawable.ic_right_arrow);
                        linearSrcoll.setVisibility(View.GONE);
                    }
                    return false;
                }
            });

            subjectName = homeworkDays.get(i).getName();
            textViewName.setText(subjectName);


            // Adds one subject row per section into this date's collapsible container.
            for (int j = 0; j < homeworkDays.get(i).getSections().size(); j++) {
                LayoutInflater inflaterSecond = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
                final View addViewSecond = inflaterSecond.inflate(R.layout.p_homework_listitem1, null);
                RoundedLetterView rlvTextView = (RoundedLetterView) addViewSecond.findViewById(R.id.rlv_name_view);
                textViewTitle = (TextView) addViewSecond.findViewById(R.id.textViewTitle);
                final RelativeLayout linearSecond = (RelativeLayout) addViewSecond.findViewById(R.id.linearSecond);
                final ImageView imageSecondArrow = (ImageView) addViewSecond.findViewById(R.id.imageSecondArrow);
                final LinearLayout linearSrcollThird = (LinearLayout) addViewSecond.findViewById(R.id.linear_scroll_third);

                noteTitle = homeworkDays.get(i).getSections().get(j).getName();
                textViewTitle.setText(noteTitle);
                ((RoundedLetterView) rlvTextView).setTitleText(noteTitle.length() == 0 ? "A" : noteTitle.substring(0, 1).toUpperCase());
                ((RoundedLetterView) rlvTextView).setBackgroundColor(j < alphabet.toCharArray().length ? Color.parseColor(colors[j]) : Color.DKGRAY);

                // Adds one text row per item into this subject's inner container; the server reply
                // always yields exactly one item per subject.
                for (int k = 0; k < homeworkDays.get(i).getSections().get(j).getItems().size(); k++){
                    LayoutInflater inflaterThird = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
                    final View addViewThird = inflaterThird.inflate(R.layout.p_homework_listitem2, null);

                    textViewItemName = (TextView) addViewThird.findViewById(R.id.textViewItemName);

                    noteText = homeworkDays.get(i).getSections().get(j).getItems().get(k).getTitle();
                    textViewItemName.setText(noteText);

                    linearSrcollThird.addView(addViewThird);
                }

                linearSrcoll.addView(addViewSecond);

            }
            listContainer.addView(addView);
        }

    }

    /**
     * Copies the remaining elements into a new list in iteration order, leaving the iterator
     * exhausted; an empty iterator yields an empty list.
     */
    public static List<String> iteratorToList(@NonNull Iterator<String> iterator) {
        List<String> result = new ArrayList<String>();
        while (iterator.hasNext()) {
            result.add(iterator.next());
        }
        return result;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_homework);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        actionBar.setTitle("HOMEWORK");
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setIcon(new ColorDrawable(0));
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);

        try
        {
            // From API 17 the app's data directory comes from ApplicationInfo; older versions take
            // the parent of the files directory. Either way "/databases/" is appended, so dbPath
            // is the default database file named SchoolParent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                dbDir = getApplicationInfo().dataDir;
                dbDir += "/databases/";
            } else {
                dbDir = getFilesDir().getParentFile().getPath();
                dbDir += "/databases/";
            }
            dbPath = dbDir + dbName;


            database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
            // dbName is used both as the database file name and as the table name queried here.
            String selectqry = "select school_name,school_id,class_id from " + dbName;

            Cursor cru = database.rawQuery(selectqry, null);
            try {
            // Only the first row is read; if the table is empty, the getString calls throw, the
            // catch below logs it, and both ids stay empty.
            cru.moveToFirst();

            cru.getString(cru.getColumnIndex("school_name"));
            schoolId = cru.getString(cru.getColumnIndex("school_id"));
            class_id = cru.getString(cru.getColumnIndex("class_id"));

            } finally {
                // Cursor and database are closed whether or not a step above throws.
                cru.close();
                database.close();
            }
        }

        catch (Exception e) {
            e.printStackTrace();
        }

        homeworkDays = new ArrayList<NamedGroup>();
        // clear all the key and values
        homeworkDays.clear();

        // check the internet connection and get the result from server
        internetChecker = new ConnectionChecker(getApplicationContext());

        connected = internetChecker.isConnected();
        if (connected) {

            // The request is sent only when both ids were read. If the database read failed while
            // online, nothing is loaded and a message is shown.
            if (class_id.length() > 0 && schoolId.length() > 0) {
                loadHomework();
            } else {
                Toast.makeText(getApplicationContext(), "Something Went Wrong, Please Try Again", Toast.LENGTH_LONG).show();
            }

        } else {
            // tell the user there is no internet connection
            Context context = getApplicationContext();
            CharSequence text = "Please Check your internet connection";
            int duration = Toast.LENGTH_LONG;
            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
        }



        // Assigned after loadHomework has been started, so populateHomeworkList must not run
        // before this line; it runs only from the response callback.
        listContainer = (LinearLayout) findViewById(R.id.linear_listview);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The Up arrow acts like Back. The call then falls through to the superclass for every
        // item.
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends school_id and class_id as a JSON body. On a success reply it fills homeworkDays and
     * renders it; otherwise it shows a toast. Exceptions while building the request are only
     * logged.
     */
    public void loadHomework()
    {
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("school_id", schoolId);
            jObj.put("class_id", class_id);

            // The base URL is the string returned by settings.getUrl(), with the
            // homework path appended.
            String url = settings.getUrl() + ApiEndpoints.homework;
            Log.e("url", url);
            Log.e("sending", jObj.toString());
            new HttpPostTask(this, jObj, url, new ResponseListener() {
                @Override
                public void onResponse(final String response) {

                    try {
                        if (response != null && !TextUtils.isEmpty(response)) {
                            Log.e("response", response);
                            try {
                                JSONObject object = new JSONObject(response);
                                Log.v("job", "job" + object);
                                // The status field is looked up under the key held in the resp
                                // string resource; only the exact value "success" leads to
                                // parsing.
                                String result = object.getString(getString(R.string.resp));

                                if (result.equals("success")) {
                                    // subjects maps date strings in dd/MM/yyyy form to arrays of
                                    // entries with subject_name and notes.
                                    JSONObject jsonObject = object.getJSONObject("subjects");
                                    Log.v("jobj", "jobj" + jsonObject);
                                    List<String> keys = iteratorToList(jsonObject.keys());
                                    List<Date> dates = new ArrayList<Date>();

                                    for (int i = 0; i < keys.size(); i++) {
                                        String key = keys.get(i);

                                        // The keys are parsed into Dates so they can be sorted
                                        // chronologically, because sorting the raw strings would
                                        // order them by day of month first.
                                        Date dt2 = new SimpleDateFormat("dd/MM/yyyy").parse(key);
                                        dates.add(dt2);
                                    }

                                    if (!dates.isEmpty()) {
                                        // newest date first
                                        Collections.sort(dates, Collections.reverseOrder());
                                        Log.v("jobadsort", dates.toString());

                                        for (int i = 0; i < dates.size(); i++) {
                                            // The JSON key is rebuilt by formatting the date. A
                                            // key that is not zero-padded parses but formats
                                            // differently, so getJSONArray throws and the inner
                                            // catch abandons the rest of the response.
                                            String key = new SimpleDateFormat("dd/MM/yyyy").format(dates.get(i));

                                            JSONArray jsonArray = jsonObject.getJSONArray(key);

                                            String subName = "";
                                            String notes = "";
                                            ArrayList<NamedGroup.Section> list = new ArrayList<NamedGroup.Section>();
                                            // Each array entry becomes its own subject section, so
                                            // the same subject appearing twice under one date
                                            // gives two rows.
                                            for (int j = 0; j < jsonArray.length(); j++) {
                                                JSONObject child = jsonArray.getJSONObject(j);
                                                subName = child.getString("subject_name");
                                                notes = child.getString("notes");

                                                //Create the item list of the subject
                                                ArrayList<NamedGroup.Section.Item> slist = new ArrayList<NamedGroup.Section.Item>();
                                                // Each section holds one item carrying the notes
                                                // text, with an empty second argument.
                                                slist.add(new NamedGroup.Section.Item(notes, ""));

                                                //Add that group to a list of groups
                                                list.add(new NamedGroup.Section(subName, slist));
                                            }

                                            homeworkDays.add(new NamedGroup(key, list));
                                        }
                                        // Runs only after every date has been added, so the list
                                        // is built in a single pass over the complete data.
                                        populateHomeworkList();
                                    } else {
                                        // A success reply whose subjects object has no keys shows
                                        // "Empty" and renders nothing.
                                        Context context = Parent_Homework.this;
                                        CharSequence text = "Empty";
                                        int duration = Toast.LENGTH_SHORT;
                                        Toast toast = Toast.makeText(context, text, duration);
                                        toast.show();

                                    }
                                } else {


                                    Context context = Parent_Homework.this;
                                    // Any other status is shown to the user as its raw value
                                    // followed by " else".
                                    CharSequence text = result + " else";
                                    int duration = Toast.LENGTH_SHORT;
                                    Toast toast = Toast.makeText(context, text, duration);
                                    toast.show();

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (!homeworkDays.isEmpty() && listContainer.getChildCount() == 0) {
                                    populateHomeworkList();
                                }
                                Toast.makeText(Parent_Homework.this, "Unable to contact server.Please Try Again", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            // A null or empty response body is treated as a failure to reach the
                            // server.
                            Context context = Parent_Homework.this;
                            CharSequence text = "Unable to contact server." + "Please Try Again";
                            int duration = Toast.LENGTH_LONG;
                            Toast toast = Toast.makeText(context, text, duration);
                            toast.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
