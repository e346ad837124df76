/*
 * Shows the signed-in student's online classes in a list. onCreate reads the student, school and
 * class ids from the first row of the local SchoolParent database, then fetchOnlineClasses posts
 * the student and school ids. After the configured loader delay, the reply is parsed into
 * classList, the shimmer placeholder is hidden, and a fresh OnlineClassAdapter is attached. The
 * refresh button shows the shimmer again and repeats the same request, while the home button and
 * the up arrow leave the screen. The ids read in onCreate feed every request and every adapter
 * built.
 */
package com.pridevio.worldone.OnlineClasses;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.worldone.BaseActivity;
import com.pridevio.worldone.R;
import com.pridevio.worldone.ResponseListener;
import com.pridevio.worldone.ApiConfig;
import com.pridevio.worldone.network2.LoadingHttpTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineActivity extends BaseActivity {


    RecyclerView recyclerView;

    LinearLayoutManager layoutManager;

    /**
     * Reused across fetches: each reply clears and refills this same list, and each new adapter is
     * handed it by reference.
     */
    ArrayList<OnlineClass> classList;

    OnlineClassAdapter adapter;

    SQLiteDatabase database;


    /**
     * Static, so it is recomputed on every onCreate and shared by all instances.
     */
    private static String databasesDir = "";
    /**
     * Used only as the database file name; the query names the SchoolParent table directly.
     */
    private static String tableName = "SchoolParent";
    String databasePath;


    Button refreshButton, homeButton;


    TextView noDataText;

    /**
     * These stay empty strings if the database read in onCreate fails.
     */
    String muteStatus = "";
    String loginStatus = "";
    String studentName = "";

    String userEmail = "";
    /**
     * These three start null and are filled only by the database read in onCreate; they are sent
     * with every request and passed to every adapter.
     */
    String classId;
    String studentId;

    String schoolId;

    ConstraintLayout rootLayout;

    LinearLayout shimmerLayout;

    TextView notifyText;

    /**
     * Must run before fetchOnlineClasses, whose callback writes classList and changes these views.
     */
    private void initViews() {
        recyclerView = findViewById(R.id.recycler_subjects);
        refreshButton = findViewById(R.id.btnRefresh);
        homeButton = findViewById(R.id.btnHome);
        notifyText = findViewById(R.id.tv_notifiy);
        noDataText = findViewById(R.id.tvnoData);
        rootLayout = findViewById(R.id.rllay);
        shimmerLayout = findViewById(R.id.shimmerFrame);

        classList = new ArrayList<>();
    }

    /**
     * Posts jsonObject to the parent online-classes endpoint under the base URL from settings. The
     * reply is handled in a Runnable posted with the loader_delay string parsed as milliseconds,
     * so that resource must hold a plain integer or parseLong throws.
     */
    private void fetchOnlineClasses(JSONObject jsonObject) {
        new LoadingHttpTask(this, jsonObject, settings.getUrl() + ApiConfig.ApiEndpoints.parentOnlineClasses,
                new ResponseListener() {
                    @Override
                    public void onResponse(final String response) {
                        // The result is shown after the configured loader delay
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject object = new JSONObject(response);

                                    shimmerLayout.setVisibility(View.GONE);

                                    // success is read as an int and turned into text. If this
                                    // throws, classList has not been cleared yet, so the previous
                                    // rows are shown again by the rebuild below.
                                    String status = String.valueOf(object.getInt("success"));

                                    // Cleared before any branch, so a status other than "1", a
                                    // missing classes key or an empty array leaves the list empty.
                                    classList.clear();

                                    // Only "1" can fill the list; "4" just reveals rootLayout and
                                    // hides refresh, and any other value changes no views.
                                    if (status.equals("1")) {

                                        if (object.has("classes")) {
                                            JSONArray jsonArray = object.getJSONArray("classes");
                                            // Only element 0 is checked; for an empty array isNull
                                            // returns true because the index has no value, so that
                                            // case takes the else branch.
                                            if (!jsonArray.isNull(0)) {
                                                refreshButton.setVisibility(View.VISIBLE);
                                                homeButton.setVisibility(View.GONE);
                                                recyclerView.setVisibility(View.VISIBLE);
                                                notifyText.setVisibility(View.GONE);
                                                noDataText.setVisibility(View.GONE);
                                                rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
                                                // Each element must carry all nine keys; a missing
                                                // one throws, which ends the loop but keeps the rows
                                                // already added.
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    // The id arrives as a number and is stored as text,
                                                    // and it is later sent as details_id.
                                                    String id = String.valueOf(jsonArray.getJSONObject(i).getInt("id"));
                                                    String subjectName = jsonArray.getJSONObject(i).getString("subject_name");
                                                    String startDate = jsonArray.getJSONObject(i).getString("start_date");
                                                    String startTime = jsonArray.getJSONObject(i).getString("start_time");
                                                    String endTime = jsonArray.getJSONObject(i).getString("end_time");
                                                    String teacherName = jsonArray.getJSONObject(i).getString("first_name");
                                                    String description = jsonArray.getJSONObject(i).getString("description");
                                                    String availability = jsonArray.getJSONObject(i).getString("availability");
                                                    String onlineId = jsonArray.getJSONObject(i).getString("online_class_id");

                                                    OnlineClass onlineClass = new OnlineClass();
                                                    onlineClass.setSubjectName(subjectName);
                                                    onlineClass.setStartDate(startDate);
                                                    onlineClass.setStartTime(startTime);
                                                    onlineClass.setId(id);
                                                    onlineClass.setOnlineClassId(onlineId);
                                                    onlineClass.setEndTime(endTime);
                                                    onlineClass.setAvailability(availability);
                                                    onlineClass.setDescription(description);
                                                    onlineClass.setTeacherName(teacherName);


                                                    classList.add(onlineClass);
                                                }
                                            } else {
                                                // Only rootLayout and refresh change here; the
                                                // recycler, no-data text and home button keep the
                                                // visibility they already had.
                                                rootLayout.setVisibility(View.VISIBLE);
                                                refreshButton.setVisibility(View.GONE);
                                            }
                                        }

                                    } else if (status.equals("4")) {
                                        rootLayout.setVisibility(View.VISIBLE);
                                        refreshButton.setVisibility(View.GONE);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Runs after both success and a parse failure, so every reply
                                // replaces the layout manager and adapter, even when classList is
                                // empty.
                                layoutManager = new LinearLayoutManager(OnlineActivity.this, LinearLayoutManager.VERTICAL, false);

                                recyclerView.setLayoutManager(layoutManager);

                                // Row changes never resize the RecyclerView itself, so it can skip
                                // re-measuring when items change.
                                recyclerView.setHasFixedSize(true);

                                // Each adapter gets the current ids; if the database read failed,
                                // schoolId, classId and studentId are still null here.
                                adapter = new OnlineClassAdapter(OnlineActivity.this, classList, schoolId, classId, studentId);

                                recyclerView.setAdapter(adapter);
                            }
                        }, Long.parseLong(getString(R.string.loader_delay)));
                    }
                }).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_online);


        // Assumes the theme supplies an action bar; getSupportActionBar would otherwise return
        // null and the next line would throw.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        actionBar.setTitle("Online Classes");
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayUseLogoEnabled(true);
        // The up arrow set here is handled in onOptionsItemSelected.
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);


        // Must come before the database read and the first fetch, which use classList and the
        // bound views.
        initViews();

        try {
            // API 17 and later take the app's dataDir; older versions derive the same directory
            // from the files directory's parent.
            if (Build.VERSION.SDK_INT >= 17) {
                databasesDir = this.getApplicationInfo().dataDir + "/databases/";
            } else {
                databasesDir = this.getFilesDir().getParentFile().getPath() + "/databases/";
            }


            databasePath = databasesDir + tableName;

            // openOrCreateDatabase creates an empty file if none exists; the query below then
            // throws on the missing table, and the ids stay unset.
            database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);


            Cursor cursor = database.rawQuery("select uemail,student_name,mute,ulogin,class_id,school_id,student_id from SchoolParent", null);
            // Only the first row is read. If there are no rows, getString throws and the catch
            // below leaves the remaining ids unset.
            cursor.moveToFirst();

            userEmail = cursor.getString(cursor.getColumnIndex("uemail"));
            studentName = cursor.getString(cursor.getColumnIndex("student_name"));
            muteStatus = cursor.getString(cursor.getColumnIndex("mute"));
            loginStatus = cursor.getString(cursor.getColumnIndex("ulogin"));
            classId = cursor.getString(cursor.getColumnIndex("class_id"));

            studentId = cursor.getString(cursor.getColumnIndex("student_id"));


            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));

            cursor.close();
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The request carries only the student and school ids; classId is used later, by the join
        // request.
        JSONObject object = new JSONObject();

        try {
            object.put("student_id", studentId);
            object.put("school_id", schoolId);
            fetchOnlineClasses(object);
        } catch (Exception e) {
            e.printStackTrace();
        }

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Refresh shows the shimmer again, and the reply callback hides it. Each tap starts a new
        // request, and each reply rebuilds the adapter.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shimmerLayout.setVisibility(View.VISIBLE);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("student_id", studentId);
                    jsonObject.put("school_id", schoolId);
                    fetchOnlineClasses(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like back, and the item is still passed to super, whose result is
        // returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
