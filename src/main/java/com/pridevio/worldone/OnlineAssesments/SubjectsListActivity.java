/*
 * Lists the current student's subjects for online assessments. onCreate reads the school and
 * student ids from the local SchoolParent database. If the device is connected, it posts them to
 * the subjects endpoint. loadSubjects then fills a plain text list with each subject_name, or
 * shows the no-data view and a toast when nothing usable comes back. Any failure reading the ids
 * ends onCreate before a request is made.
 */
package com.pridevio.worldone.OnlineAssesments;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.pridevio.worldone.BaseActivity;
import com.pridevio.worldone.ConnectionChecker;
import com.pridevio.worldone.R;
import com.pridevio.worldone.api.ApiEndpoints;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.network2.HttpPostTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubjectsListActivity extends BaseActivity {

    ListView subjectsList;
    TextView noDataView;
    ArrayList<String> subjectNames = new ArrayList<>();
    SQLiteDatabase database;
    String schoolId, studentId;
    /**
     * Static, so the path computed in onCreate is shared by every instance of this activity.
     */
    private static String databaseDir = "";
    private static String databaseName = "SchoolParent";

    /**
     * The response decides which of three messages the user sees. An empty or null body means the
     * server was not reached. A non-success status, a count of zero or less, or a parse error
     * shows the no-data view.
     */
    private void loadSubjects(JSONObject data, String url) {
        new HttpPostTask(SubjectsListActivity.this, data, url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                if (response != null && !response.equals("")) {
                    Log.e("getSubjects", response);
                    try {
                        JSONObject object = new JSONObject(response);
                        String status = object.getString("status");
                        int count = object.getInt("count");
                        // count is trusted only as a gate: once it is above zero, the list shows
                        // whatever the subjects array holds, even if its length differs.
                        if (status.equals("success") && count > 0) {
                            JSONArray subjects = object.getJSONArray("subjects");
                            // Clearing first keeps a repeated load from doubling the list.
                            subjectNames.clear();
                            for (int i = 0; i < subjects.length(); i++) {
                                subjectNames.add(subjects.getJSONObject(i).getString("subject_name"));
                            }
                            subjectsList.setAdapter(new ArrayAdapter<String>(SubjectsListActivity.this, android.R.layout.simple_list_item_1, subjectNames));
                            noDataView.setVisibility(View.GONE);
                        } else {
                            noDataView.setVisibility(View.VISIBLE);
                            Toast.makeText(SubjectsListActivity.this, "Subjects Not Available", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        noDataView.setVisibility(View.VISIBLE);
                        Toast.makeText(SubjectsListActivity.this, "Subjects Not Available", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SubjectsListActivity.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                }
            }
        }).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subjects_list);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        actionBar.setTitle("ONLINE ASSESMENTS");
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);

        subjectsList = findViewById(R.id.lvSubjects);
        noDataView = findViewById(R.id.tvNoSubjects);
        noDataView.setVisibility(View.GONE);

        try {
            // API 17 and later take the data directory from ApplicationInfo. Older builds rebuild
            // it from the files directory's parent. Both paths end in the app's databases folder.
            if (Build.VERSION.SDK_INT >= 17) {
                databaseDir = getApplicationInfo().dataDir + "/databases/";
            } else {
                databaseDir = getFilesDir().getParentFile().getPath() + "/databases/";
            }
            // Opening by full path creates an empty file if none exists. The query below then
            // fails, and the outer catch shows the toast and returns.
            database = SQLiteDatabase.openOrCreateDatabase(databaseDir + databaseName, null);
            Cursor c = null;
            try {
                c = database.rawQuery("select school_id,student_id from SchoolParent", null);
                // The moveToFirst result is not checked. On an empty table, getString throws, the
                // finally block closes the cursor and database, and the outer catch stops
                // onCreate.
                c.moveToFirst();
                schoolId = c.getString(c.getColumnIndex("school_id"));
                studentId = c.getString(c.getColumnIndex("student_id"));
            } finally {
                if (c != null) c.close();
                database.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Subjects Not Available", Toast.LENGTH_SHORT).show();
            return;
        }

        // The request is only sent when ConnectionChecker reports a connection; otherwise the list
        // stays empty with a toast.
        if (new ConnectionChecker(this).isConnected()) {
            try {
                JSONObject object = new JSONObject();
                object.put("school_id", schoolId);
                object.put("student_id", studentId);
                // The base URL comes from the settings field inherited from BaseActivity.
                loadSubjects(object, settings.getBaseUrl() + ApiEndpoints.subjects);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "Please Check your internet connection", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow acts like Back, and the superclass handler still runs afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
