/*
 * Lists the daily attendance of one month. It reads the month's report JSON from the launching
 * Intent and turns each key of that JSON object into a DayAttendance, with the key as the date and
 * the value as the status. It shows the list through MonthReportAdapter in a vertical list. The up
 * arrow in the action bar returns to the previous screen.
 */
package com.pridevio.worldone.New_AttendanceModule;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.worldone.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MonthReport extends AppCompatActivity {

    RecyclerView recyclerView;
    ArrayList<DayAttendance> reportItems;
    String monthName;
    String monthReportJson;
    MonthReportAdapter reportAdapter;


    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_month_report);

        //ToolBar Custom
        ActionBar bar = getSupportActionBar();
        bar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        bar.setTitle("MONTH REPORT");
        bar.setDisplayShowHomeEnabled(true);
        bar.setDisplayShowTitleEnabled(true);
        bar.setIcon(new ColorDrawable(0));
        bar.setDisplayUseLogoEnabled(true);
        bar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        bar.setDisplayHomeAsUpEnabled(true);



        //initialize recyleview
        recyclerView = findViewById(R.id.recyler_dates);

        monthName = getIntent().getStringExtra("months");
        // Expected to be the text of a JSON object that maps each date to its status text.
        monthReportJson = getIntent().getStringExtra("monthreport");

        try {
            JSONObject jsonObject = new JSONObject(monthReportJson);
            reportItems = new ArrayList<>();
            //get date from reportJson object
            Iterator iterator = jsonObject.keys();
            // Rows follow the order in which keys() returns the entries; no sorting is done.
            while (iterator.hasNext()){
                String date = (String) iterator.next();
                // getString turns a non-string value, such as a number, into its text.
                String Status = jsonObject.getString(date);
                DayAttendance item = new DayAttendance();
                item.setStatus(Status);
                item.setDate(date);
                reportItems.add(item);
            }

        } catch (JSONException e) {
            // An error while reading the keys leaves only the entries added so far; the error is
            // logged, not shown.
            e.printStackTrace();
        }

        //adapter for the days of the month
        reportAdapter = new MonthReportAdapter(MonthReport.this, reportItems);

        //recycle view
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(reportAdapter);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id belongs to the up arrow enabled in onCreate; the super call still runs after
        // going back.
        if(item.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
