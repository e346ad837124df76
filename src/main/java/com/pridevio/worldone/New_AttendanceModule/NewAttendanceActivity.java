/*
 * Shows a student's attendance summary and a list by month. onCreate wires the views and the
 * action bar, then loadAttendance reads the stored user record and calls fetchAttendance.
 * fetchAttendance posts the school, student and class ids to the attendance report endpoint. The
 * reply is handled after the loader_delay wait: the loader is hidden, the overall totals fill the
 * header views, and each month's records become MonthAttendance objects shown through
 * MonthListAdapter. A status other than success, or a reply that cannot be read, shows a short
 * toast instead.
 */
package com.pridevio.worldone.New_AttendanceModule;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.worldone.BaseActivity;
import com.pridevio.worldone.R;
import com.pridevio.worldone.ResponseListener;
import com.pridevio.worldone.ApiConfig;
import com.pridevio.worldone.network2.LoadingHttpTask;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewAttendanceActivity extends BaseActivity{

    /**
     * Created once in onCreate and filled by fetchAttendance; this class only adds to it and never
     * clears it.
     */
    ArrayList<MonthAttendance> months;
    /**
     * Reassigned for each month while parsing, so after the loop it holds only the last month's
     * entries.
     */
    ArrayList<AttendanceStats> details;

    RecyclerView attendanceRecycler;
    TextView percentageView, presentView, workingDaysView;
    String overallPercentage, presentDays, totalWorkingDays;

    MonthListAdapter monthAdapter;

    LinearLayout loaderLayout;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_attendance);
        //initialize
        attendanceRecycler = findViewById(R.id.attandence_recycle);
        presentView = findViewById(R.id.newpresent);
        loaderLayout = findViewById(R.id.shimmerFrame);
        workingDaysView = findViewById(R.id.newtotlworking);
        percentageView = findViewById(R.id.newpercentage);

        months = new ArrayList<>();

        //ToolBar Custom
        ActionBar bar = getSupportActionBar();
        bar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        bar.setTitle("ABSENTEEISM");
        bar.setDisplayShowHomeEnabled(true);
        bar.setDisplayShowTitleEnabled(true);
        bar.setIcon(new ColorDrawable(0));
        bar.setDisplayUseLogoEnabled(true);
        bar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        bar.setDisplayHomeAsUpEnabled(true);


        loadAttendance();

    }

    private void fetchAttendance(String schoolId, String studentId, String classId) {
        try {
            JSONObject postdata = new JSONObject();
            postdata.put("student_id", studentId);
            postdata.put("school_id", schoolId);
            postdata.put("class_id", classId);
            // settings comes from BaseActivity; the report path is appended to its base URL.
            String FETCH_MONTHS_URL = settings.getBaseUrl() + ApiConfig.studentAbsentsReport;
            LoadingHttpTask loadingHttpTask = new LoadingHttpTask(this,postdata,FETCH_MONTHS_URL, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    // Waits loader_delay milliseconds, parsed from a string resource, before
                    // touching the views, so the loader stays up at least that long after the
                    // reply arrives.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                //pass the response to jsonobject
                                JSONObject responseObject = new JSONObject(response);
                                String status = responseObject.getString("status");
                                // Hidden before the status check so it goes away on both success
                                // and failure; the catch below hides it again for parse errors
                                // that happen before this line.
                                loaderLayout.setVisibility(View.GONE);
                                //check for status
                                if(status.equals("success")){
                                    //access objects
                                    JSONObject reportObject = responseObject.getJSONObject("attendance_report");
                                    JSONObject totalInfo = responseObject.getJSONObject("total");

                                    //get total info
                                    presentDays = totalInfo.getString("present_days");
                                    presentView.setText(presentDays);

                                    totalWorkingDays = totalInfo.getString("total_working_days");
                                    workingDaysView.setText(totalWorkingDays);

                                    // The keys overal_percentge and percentge are read exactly as
                                    // spelled and must match the server's keys.
                                    overallPercentage = totalInfo.getString("overal_percentge");
                                    percentageView.setText(overallPercentage);

                                    //iterate records of each month
                                    Iterator iterator = reportObject.keys();
                                    // Each key of attendance_report is a month name mapped to an
                                    // array of records, taken in the order keys() returns them.
                                    while (iterator.hasNext()){
                                        MonthAttendance monthObject = new MonthAttendance();
                                        String monthName = (String) iterator.next();
                                        monthObject.setMonthName(monthName);

                                        //attendance record
                                        JSONArray recordsArray = reportObject.getJSONArray(monthName);
                                        details = new ArrayList<>();
                                        for (int i = 0; i < recordsArray.length(); i++){
                                            JSONObject dateObject = recordsArray.getJSONObject(i);

                                            AttendanceStats monthlyDetails = new AttendanceStats();
                                            monthlyDetails.setWorkingDays(dateObject.getString("working_days"));
                                            monthlyDetails.setPercentage(dateObject.getString("percentge"));
                                            monthlyDetails.setPresent(dateObject.getString("present"));
                                            // Links the entry back to its month, so the month and
                                            // the entry refer to each other.
                                            monthlyDetails.setMonth(monthObject);
                                            // getString returns JSON text even when month_report
                                            // is a nested object, and MonthReport later parses
                                            // that text back into date and status pairs.
                                            monthlyDetails.setMonthReport(dateObject.getString("month_report"));

                                            details.add(monthlyDetails);
                                        }
                                        monthObject.setDays(details);



                                        months.add(monthObject);


                                    }

                                    //pass to adapter
                                    monthAdapter = new MonthListAdapter(NewAttendanceActivity.this,  months, details);

                                    //reccycleview
                                    attendanceRecycler.setHasFixedSize(true);
                                    attendanceRecycler.setLayoutManager(new LinearLayoutManager(NewAttendanceActivity.this, RecyclerView.VERTICAL, false));
                                    attendanceRecycler.setAdapter(monthAdapter);

                                }
                                else {
                                    // With any status other than exactly success, the header and
                                    // the list stay empty.
                                    Toast.makeText(NewAttendanceActivity.this, "No Attendance Details Available", Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // After an error partway through, months may already hold some
                                // entries, but no adapter is set, so none of them are shown;
                                // header values set before the error stay on screen.
                                loaderLayout.setVisibility(View.GONE);
                                Toast.makeText(NewAttendanceActivity.this, "No Attendance Details Available", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, Long.parseLong(getString(R.string.loader_delay)));


                }
            });
            loadingHttpTask.execute();

        } catch (JSONException e) {
            // An error here is only logged; the loader is hidden only by the response handler.
            e.printStackTrace();
        }
    }

    private void loadAttendance() {
        // user_data is expected to be a JSON array whose first object carries school_id,
        // student_id and class_id.
        SharedPreferences preferences = getSharedPreferences("Users", MODE_PRIVATE);
        String userData = preferences.getString("user_data", "");
        try {
            JSONArray jsonarray = new JSONArray(userData);
            JSONObject studentdata = jsonarray.getJSONObject(0);
            fetchAttendance(studentdata.getString("school_id"), studentdata.getString("student_id"), studentdata.getString("class_id"));
        } catch (JSONException e) {
            // With no stored user or a missing id, the error is only logged, no request is made
            // and the loader is never hidden.
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id belongs to the up arrow enabled in onCreate.
        if(item.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }


}
