/*
 * Shows a student's progress report. onCreate reads the school, student, class and class-type ids
 * from the first row of the local SchoolParent table and posts them to the server's
 * progressReport.php. The callback in loadProgressReport fills the file list and decides whether
 * the graph button and the no-data layout show. On success it also saves the exam marks in shared
 * preferences, and the button that opens Graph_updated becomes visible only after that save.
 * Without a connection only a toast appears, and the graph button stays hidden.
 */
package com.pridevio.worldone.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.pridevio.worldone.BaseActivity;
import com.pridevio.worldone.ConnectionChecker;
import com.pridevio.worldone.Graph_updated;
import com.pridevio.worldone.R;
import com.pridevio.worldone.adapter.InvoiceListAdapter;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.f.Contact;
import com.pridevio.worldone.network2.HttpPostTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class ProgressnewActivity extends BaseActivity {

    TextView graphButton;
    LinearLayout noDataLayout;
    ListView reportsList;
    SharedPreferences prefs;
    SQLiteDatabase database;
    String schoolId, studentId, classId, classType;
    /**
     * Static, so every instance shares it; onCreate overwrites it before it is used.
     */
    private static String databaseDir = "";
    private static String databaseName = "SchoolParent";

    /**
     * Runs the POST through HttpPostTask and handles the reply in the listener. The listener
     * touches prefs and the bound views, so this runs only at the end of onCreate, after they are
     * set.
     */
    private void loadProgressReport(JSONObject data, String url) {
        new HttpPostTask(ProgressnewActivity.this, data, url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                // A null or empty reply only shows a toast; the list and both layouts keep their
                // current state.
                if (response != null && !response.equals("")) {
                    Log.e("ProgressReport", response);
                    try {
                        JSONObject object = new JSONObject(response);
                        // The status key comes from the string resource resp; if that key is
                        // missing, the call throws into the catch below.
                        String status = object.getString(getString(R.string.resp));
                        if (status.equals("success")) {
                            // Graph_updated reads this back: it drops every backslash and the outer quotes
                            JSONObject graphData = new JSONObject();
                            // getJSONObject throws when exam_marks is missing or is not an object.
                            // That happens before the reports are read, so the catch then shows
                            // the no-data layout even if reports were sent.
                            graphData.put("exam_marks", object.getJSONObject("exam_marks"));
                            prefs.edit().putString("graph_data", JSONObject.quote(graphData.toString())).apply();

                            JSONArray files = object.getJSONArray("reports");
                            ArrayList<Contact> reports = new ArrayList<>();
                            // Each report entry needs title, file_url and file_name strings; one
                            // missing key aborts the whole list through the catch.
                            for (int i = 0; i < files.length(); i++) {
                                Contact report = new Contact();
                                report.setName(files.getJSONObject(i).getString("title"));
                                report.setAddress(files.getJSONObject(i).getString("file_url"));
                                report.setPhone(files.getJSONObject(i).getString("file_name"));
                                reports.add(report);
                            }
                            reportsList.setAdapter(new InvoiceListAdapter(ProgressnewActivity.this, reports));
                            // Example: two files hide the no-data layout; zero files show it over
                            // an empty list.
                            noDataLayout.setVisibility(files.length() != 0 ? View.GONE : View.VISIBLE);
                            // The button shows only when exam_marks has at least one key; an empty
                            // object {} keeps it hidden.
                            graphButton.setVisibility(graphData.getJSONObject("exam_marks").length() != 0 ? View.VISIBLE : View.GONE);
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                            graphButton.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        // Any parse failure ends in the same visible state as a non-success
                        // status.
                        e.printStackTrace();
                        noDataLayout.setVisibility(View.VISIBLE);
                        graphButton.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(ProgressnewActivity.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                }
            }
        }).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress_new);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        actionBar.setTitle("PROGRESS REPORT");
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Mode 0 is Context.MODE_PRIVATE.
        prefs = getSharedPreferences("Progreaa_report_data", 0);
        graphButton = findViewById(R.id.tvGraph);
        reportsList = findViewById(R.id.lvReports);
        noDataLayout = findViewById(R.id.laynoData);
        // Stays hidden until a successful reply carries non-empty exam marks.
        graphButton.setVisibility(View.GONE);
        graphButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProgressnewActivity.this, Graph_updated.class));
            }
        });

        Cursor c = null;
        try {
            // Both branches yield the app's private data directory followed by databases/, where
            // the SchoolParent database file is opened.
            if (Build.VERSION.SDK_INT >= 17) {
                databaseDir = getApplicationInfo().dataDir + "/databases/";
            } else {
                databaseDir = getFilesDir().getParentFile().getPath() + "/databases/";
            }
            database = SQLiteDatabase.openOrCreateDatabase(databaseDir + databaseName, null);
            c = database.rawQuery("select school_id,student_id,class_id,class_type from SchoolParent", null);
            // The return value is ignored: with an empty table the getString calls throw, the
            // catch prints it and all four ids stay null.
            c.moveToFirst();
            schoolId = c.getString(c.getColumnIndex("school_id"));
            studentId = c.getString(c.getColumnIndex("student_id"));
            classId = c.getString(c.getColumnIndex("class_id"));
            classType = c.getString(c.getColumnIndex("class_type"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
            // Closed in finally so the handles are released whether or not the read succeeded.
            if (database != null) database.close();
        }

        if (new ConnectionChecker(this).isConnected()) {
            try {
                JSONObject object = new JSONObject();
                // org.json's put removes the key when the value is null, so any id the read failed
                // to load is simply absent from the request.
                object.put("school_id", schoolId);
                object.put("student_id", studentId);
                object.put("class_id", classId);
                object.put("class_type", classType);
                // settings is not declared in this class; it comes from BaseActivity and supplies
                // the server base URL.
                loadProgressReport(object, settings.getBaseUrl() + "progressReport.php");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "Please Check your internet connection", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation behaves like Back; the super call still runs and supplies the return
            // value.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
