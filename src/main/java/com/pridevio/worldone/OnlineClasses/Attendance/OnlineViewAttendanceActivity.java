/*
 * Shows the current student's online class attendance as a list. onCreate reads the school,
 * student and class ids from the first row of the local SchoolParent table. It sends school_id and
 * student_id as a JSON body to the onlineClassAttendance.php endpoint through LoadingHttpTask, and
 * keeps the shimmer placeholder running until the reply arrives. The reply's "attendance" array
 * becomes OnlineClass objects, which are bound to the RecyclerView through OnlineClassAdapter
 * together with all three ids.
 */
package com.pridevio.worldone.OnlineClasses.Attendance;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.pridevio.worldone.OnlineClasses.OnlineClass;
import com.pridevio.worldone.OnlineClasses.OnlineClassAdapter;
import com.pridevio.worldone.R;
import com.pridevio.worldone.ResponseListener;
import com.pridevio.worldone.network2.LoadingHttpTask;
import com.pridevio.worldone.storage.LocalPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineViewAttendanceActivity extends AppCompatActivity {
    RecyclerView attendanceList;
    private ShimmerFrameLayout shimmerLayout;

    /**
     * Looks up both views; it has to run before the shimmer is started, since both fields stay
     * null until then.
     */
    private void initViews() {
        attendanceList = findViewById(R.id.rvAttendanceOnline);
        shimmerLayout = findViewById(R.id.shimmerFrame);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_attendance);
        ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        ab.setTitle("Online Attendance");
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setIcon(new ColorDrawable(Color.TRANSPARENT));
        ab.setDisplayUseLogoEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        ab.setDisplayHomeAsUpEnabled(true);
        initViews();
        shimmerLayout.startShimmer();
        try {
            SQLiteDatabase database = openOrCreateDatabase("SchoolParent", MODE_PRIVATE, null);
            Cursor c = database.rawQuery("select school_id,student_id,class_id from SchoolParent", null);
            // Only the first row is read. On an empty table moveToFirst returns false and
            // getString throws, so the outer catch ends onCreate before any request is sent and
            // the shimmer is never stopped.
            c.moveToFirst();
            // Declared final so the response listener can use them; classId is not sent to the
            // server but is handed to the adapter.
            final String schoolId = c.getString(0), studentId = c.getString(1), classId = c.getString(2);
            c.close();
            database.close();
            JSONObject object = new JSONObject();
            object.put("school_id", schoolId);
            object.put("student_id", studentId);
            // The endpoint URL is the base URL kept in LocalPreferences plus the script name.
            new LoadingHttpTask(this, object, new LocalPreferences(this).getBaseUrl() + "onlineClassAttendance.php", new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    // The placeholder is hidden first, so it goes away whether or not the reply
                    // parses.
                    shimmerLayout.stopShimmer();
                    shimmerLayout.setVisibility(View.GONE);
                    ArrayList<OnlineClass> classes = new ArrayList<>();
                    try {
                        // the classes that the student joined, on the dates they were joined for
                        JSONArray records = new JSONObject(response).getJSONArray("attendance");
                        // A record missing any of the keys read below throws JSONException and
                        // stops the loop; records already added stay in the list and are still
                        // shown alongside the error toast.
                        for (int i = 0; i < records.length(); i++) {
                            JSONObject record = records.getJSONObject(i);
                            OnlineClass onlineClass = new OnlineClass();
                            onlineClass.setId(record.getString("id"));
                            onlineClass.setOnlineClassId(record.getString("online_class_id"));
                            onlineClass.setSubjectName(record.getString("subject_name"));
                            onlineClass.setStartDate(record.getString("start_date"));
                            onlineClass.setStartTime(record.getString("start_time"));
                            onlineClass.setEndTime(record.getString("end_time"));
                            // The teacher name comes only from the "first_name" field.
                            onlineClass.setTeacherName(record.getString("first_name"));
                            onlineClass.setDescription(record.getString("description"));
                            onlineClass.setAvailability(record.getString("availability"));
                            classes.add(onlineClass);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(OnlineViewAttendanceActivity.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                    }
                    // The adapter is bound after the catch, so a reply that fails to parse still
                    // yields a list, possibly empty or partial.
                    attendanceList.setLayoutManager(new LinearLayoutManager(OnlineViewAttendanceActivity.this));
                    attendanceList.setAdapter(new OnlineClassAdapter(OnlineViewAttendanceActivity.this, classes, schoolId, classId, studentId));
                }
            }).execute();
        } catch (Exception e) {
            // Errors opening the database, reading the row or building the request end here with
            // only a stack trace and no message to the user.
            e.printStackTrace();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the action bar is handled as a back press.
        if (item.getItemId() == android.R.id.home)
            this.onBackPressed();
        return super.onOptionsItemSelected(item);
    }

}
