/*
 * Lists the student's online exam timetable in groups. onCreate clears the "ol_exam" preferences
 * and reads the school, class, class type and student ids from the first row of the local
 * SchoolParent database. It saves the student and school ids back into those preferences, then
 * calls fetchExams only when online and the first three ids are non-empty; the refresh button
 * repeats that check. fetchExams posts the ids as JSON and, after the loader_delay wait, turns
 * each key of the reply's "time_table" object into an ExamGroup shown through ExamsAdapter. An
 * empty layout shows when the server reports a count of zero.
 */
package com.pridevio.worldone.OnlineExams;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.worldone.BaseActivity;
import com.pridevio.worldone.ConnectionChecker;
import com.pridevio.worldone.GridActivity;
import com.pridevio.worldone.R;
import com.pridevio.worldone.ResponseListener;
import com.pridevio.worldone.ApiConfig;
import com.pridevio.worldone.network2.LoadingHttpTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class OnlineExamsActivity extends BaseActivity {
    /**
     * The static path is rebuilt in onCreate before use; databaseName matches the table name
     * queried from that file.
     */
    private static String databasePath = "", databaseName = "SchoolParent";
    RecyclerView examsRecycler;
    ArrayList<ExamGroup> exams = new ArrayList<>();
    Button homeButton, refreshButton;
    Boolean isConnected = false;
    ConnectionChecker connectionChecker;
    /**
     * The first three ids start empty, so the length checks in onCreate skip the fetch when the
     * database read fails; studentId starts null and is not checked.
     */
    String schoolId = "", classId = "", classType = "", studentId;
    ConstraintLayout emptyLayout;
    SQLiteDatabase database;
    LinearLayout loader;

    String databaseFilePath;
    List<String> examList;
    ExamsAdapter adapter;
    String imagesPath;
    SharedPreferences prefs;
    LinearLayoutManager layoutManager;


    static {
        // Runs once when the class loads, letting compat widgets inflate vector drawables from
        // resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Copies the remaining items of the iterator into a new list in the order it yields them; an
     * exhausted iterator gives an empty list.
     */
    public static List<String> toList(Iterator<String> iterator) {
        List<String> result = new ArrayList<String>();

        while (iterator.hasNext())
            result.add(iterator.next());

        return result;
    }

    public void fetchExams() {
        try{
            JSONObject requestData=new JSONObject();
            requestData.put("school_id",schoolId);
            requestData.put("class_id",classId);
            requestData.put("class_type",classType);
            requestData.put("student_id",studentId);

            final String baseURL = settings.getBaseUrl();
            // The endpoint URL is the stored base URL plus the path held in ApiConfig.
            final String url = baseURL + ApiConfig.onlineExamTimetable;

            new LoadingHttpTask(this, requestData, url, new ResponseListener() {
                @Override
                public void onResponse(final String response) {
                    Handler handler = new Handler();
                    // Handling is postponed by the number of milliseconds in the loader_delay
                    // string resource, which must hold a plain integer for parseLong.
                    long delay = Long.parseLong(getString(R.string.loader_delay));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                // The loader is hidden before any check, so it disappears on
                                // errors too.
                                loader.setVisibility(View.GONE);
                                if (response != null && !TextUtils.isEmpty(response)) {
                                    Log.e("OnlineExamsResponse", response);
                                    try {
                                        JSONObject exams_response = new JSONObject(response);
                                        JSONTokener tokener = new JSONTokener(response);
                                        JSONObject examInfo = (JSONObject) tokener.nextValue();
                                        // The status key name comes from the resp string resource;
                                        // any value other than "success" leaves the screen without
                                        // a message.
                                        if (exams_response.getString(getString(R.string.resp)).equals("success")) {
                                            loader.setVisibility(View.GONE);

                                            // getString coerces its value, so both "0" and a
                                            // numeric 0 in the reply select the empty layout.
                                            if (exams_response.getString("count").equals("0")) {
                                                emptyLayout.setVisibility(View.VISIBLE);
                                            } else {
                                                emptyLayout.setVisibility(View.GONE);
                                                examList = new ArrayList<String>();
                                                // Clearing first keeps a refresh from appending
                                                // duplicate groups.
                                                exams.clear();
                                                // A reply without images_path throws here and ends
                                                // in the error toast.
                                                imagesPath = exams_response.getString("images_path");
                                                List<String> names = new ArrayList<>();
                                                if (exams_response.has("time_table")) {
                                                    JSONObject time_table = exams_response.getJSONObject("time_table");
                                                    List<String> keys = toList(time_table.keys());
                                                    // A JSON null read with getString comes back as the
                                                    // text "null", so it is turned into an empty string
                                                    // before it reaches the adapter.
                                                    String overall_result = exams_response.getString("ole_overall_result");
                                                    if (overall_result.equals("null")) {
                                                        overall_result = "";
                                                    }
                                                    for (int i = 0; i < keys.size(); i++) {
                                                        // Group order follows the key order that keys()
                                                        // yields for the time_table object.
                                                        names.add(keys.get(i));
                                                    }
                                                    if (!names.isEmpty()) {
                                                        for (int i = 0; i < names.size(); i++) {
                                                            String name = names.get(i);
                                                            // Each timetable value must be an array; any other
                                                            // type throws, and the whole list fails with the
                                                            // error toast.
                                                            JSONArray examItems = time_table.getJSONArray(names.get(i));
                                                            ExamGroup group = new ExamGroup();
                                                            group.setName(name);
                                                            group.setItems(examItems);
                                                            exams.add(group);
                                                        }
                                                        // A new layout manager and adapter are set on each
                                                        // successful load, so the list shows only the groups
                                                        // just parsed.
                                                        layoutManager = new LinearLayoutManager(OnlineExamsActivity.this, LinearLayout.VERTICAL, false);
                                                        examsRecycler.setLayoutManager(layoutManager);
                                                        examsRecycler.setHasFixedSize(true);
                                                        adapter = new ExamsAdapter(OnlineExamsActivity.this, exams, schoolId, overall_result, imagesPath);
                                                        examsRecycler.setAdapter(adapter);

                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                        Toast.makeText(OnlineExamsActivity.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(OnlineExamsActivity.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception exception) {
                                // Catches failures outside the parse, such as the loader update,
                                // and only logs them.
                                exception.printStackTrace();
                            }
                        }
                    }, delay);
                }
            }).execute();
        }catch (Exception exception){
            // Errors while building the request stop it from being sent; they are only logged.
            exception.printStackTrace();
        }


    }

    @Override
    public void onBackPressed() {
        // Back closes this screen and opens GridActivity in its place.
        finish();
        startActivity(new Intent(OnlineExamsActivity.this, GridActivity.class));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_exams);

        ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        ab.setTitle("ONLINE EXAMS");
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setIcon(new ColorDrawable(Color.TRANSPARENT));
        ab.setDisplayUseLogoEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        ab.setDisplayHomeAsUpEnabled(true);

        //clear old cache data
         prefs=getSharedPreferences("ol_exam",0);
         // Removes every key in "ol_exam", including the exam name that ExamsAdapter stores on
         // taps, before the ids are written again below.
         prefs.edit().clear().apply();

        settings.setFlag("no");

        // The permission request is asynchronous, so the database read and fetch below go ahead
        // without waiting for the answer; 11 is the request code.
        ActivityCompat.requestPermissions(OnlineExamsActivity.this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        }, 11);

        Cursor cursor = null;
        try {
            // Both branches point at the app's private databases folder; API 17 and above read it
            // from ApplicationInfo.dataDir.
            databasePath = Build.VERSION.SDK_INT >= 17 ? getApplicationInfo().dataDir + "/databases/" : getFilesDir().getParentFile().getPath() + "/databases/";
            databaseFilePath = databasePath + databaseName;
            // Opens the file by absolute path and creates an empty one if none exists; in that
            // case the query fails and the catch runs.
            database = SQLiteDatabase.openOrCreateDatabase(databaseFilePath, null);
            cursor = database.rawQuery("select school_name,school_id,class_id,class_type,student_id from SchoolParent", null);
            // Only the first row is used; an empty table makes getString throw, so the ids keep
            // their defaults and no fetch happens.
            cursor.moveToFirst();
            cursor.getString(cursor.getColumnIndex("school_name"));
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            classId = cursor.getString(cursor.getColumnIndex("class_id"));
            classType = cursor.getString(cursor.getColumnIndex("class_type"));
            studentId = cursor.getString(cursor.getColumnIndex("student_id"));

            // Written after the clear above, so the preferences hold the ids just read.
            prefs.edit().putString("student_id",studentId).apply();
            prefs.edit().putString("school_id",schoolId).apply();
            cursor.close();
            database.close();
        } catch (Exception exception) {
            exception.printStackTrace();
            // The failure path closes whatever was opened before the error.
            if (cursor != null) cursor.close();
            if (database != null && database.isOpen()) database.close();
        }
        examsRecycler = findViewById(R.id.rvExams);
        refreshButton = findViewById(R.id.btnRefresh);
        emptyLayout = findViewById(R.id.rllay);
        loader = findViewById(R.id.shimmerFrame);
        homeButton = findViewById(R.id.btnHome);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnlineExamsActivity.this.finish();
            }
        });

        connectionChecker = new ConnectionChecker(getApplicationContext());
        isConnected = connectionChecker.isConnected();
        if (isConnected) {
            // studentId is not part of this check, so a null student id still reaches fetchExams.
            if (schoolId.length() > 0 && classId.length() > 0 && classType.length() > 0) {
                fetchExams();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
        }
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loader is shown before the connection check; fetchExams hides it once a
                // reply is handled.
                loader.setVisibility(View.VISIBLE);
                // Drops the old groups before the new request is sent.
                exams.clear();
                isConnected = connectionChecker.isConnected();
                if (isConnected) {
                    if (schoolId.length() > 0 && classId.length() > 0 && classType.length() > 0) {
                        fetchExams();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
                }
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow routes through onBackPressed, which also opens GridActivity.
        if (item.getItemId() == android.R.id.home)
            this.onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        // Adds nothing to the superclass, so the list is not reloaded when the user returns to
        // this screen.
        super.onRestart();
    }
}
