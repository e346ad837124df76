/*
 * Shows a student's absence dates. onCreate reads the school, class and student IDs from the first
 * row of the local SchoolParent table and binds the views. It calls GettingAttendance only when a
 * connection is present and all three IDs are non-empty. That method posts the IDs to the absents
 * endpoint. On a success reply it refills the shared static list da with the returned dates and
 * binds them through AbsentAdapter, or shows the no-data layout when the count is zero. Back and
 * the up arrow both finish the screen and open GridActivity.
 */
package com.pridevio.worldone;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.pridevio.worldone.api.ApiEndpoints;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.network2.HttpPostTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Attendance extends BaseActivity{

    String dbFullPath;
    private static String dbName ="SchoolParent";
    /**
     * Set in onCreate to the app's databases directory, ending in a slash so dbName can be
     * appended directly.
     */
    private static String dbDir = "";
    SQLiteDatabase db;


    /**
     * These stay empty until onCreate copies them from the local row; GettingAttendance runs only
     * when schoolId, classId and studentId are all non-empty.
     */
    String schoolId ="";
    String classId ="";
    String studentId ="";
    String classType ="";
    String uemail = "";
    String upwd = "";
    Boolean isInternetPresent = false;



    ListView attendanceList;
    /**
     * The list is static, so it outlives a single activity instance. onCreate and every non-empty
     * server reply clear it before refilling, and the adapter keeps a reference to this same list.
     */
    static ArrayList<String> da= new ArrayList<>();
    Button button;
    TextView tv;
    ConnectionChecker network;
    LinearLayout listContainer,linearLayout;

    /**
     * Sends school_id, class_id and student_id as JSON to the base URL plus the absents endpoint.
     * The request runs through HttpPostTask and the views are updated only inside the listener.
     */
    public void GettingAttendance(){
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("school_id",schoolId);
            jsonObject.put("class_id",classId);
            jsonObject.put("student_id",studentId);

            String url = settings.getBaseUrl() + ApiEndpoints.parentAbsents;

            HttpPostTask httpPostTask = new HttpPostTask(this, jsonObject, url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        // A null or empty body counts as a failed request and leaves the list and
                        // views untouched.
                        if (response == null || TextUtils.isEmpty(response)) {
                            Toast.makeText(Attendance.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The list is cleared before parsing so a repeated call replaces the dates
                        // instead of appending to them; a non-success reply therefore leaves da
                        // empty.
                        da.clear();

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The status key name comes from a string resource; any value other
                            // than "success" skips all view updates.
                            if (jsonObject.getString(getString(R.string.resp)).equals("success")) {

                                // The count is turned into text only to compare it with "0". A
                                // count of 3 gives "3" and takes the list branch, where the loop
                                // still runs over the length of the absents array rather than over
                                // count.
                                String count = String.valueOf(jsonObject.getInt("count"));
                                if (count.equals("0")) {
                                    // With zero absences the list is hidden and the no-data layout
                                    // is shown over the attendance background.
                                    listContainer.setBackgroundResource(R.drawable.attendance_bg);
                                    attendanceList.setVisibility(View.GONE);
                                    linearLayout.setVisibility(View.VISIBLE);
                                } else {
                                    listContainer.setBackgroundColor(getResources().getColor(R.color.white));
                                    attendanceList.setVisibility(View.VISIBLE);
                                    JSONArray jsonArray = jsonObject.getJSONArray("absents");
                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject object = jsonArray.getJSONObject(i);
                                        // Each array entry adds one row holding its trimmed date
                                        // string.
                                        String dateAbsent = object.getString("date").trim();
                                        da.add(dateAbsent);
                                    }
                                }
                                // The adapter is set in both branches, so with a zero count the
                                // hidden list gets an adapter over the empty da.
                                attendanceList.setAdapter(new AbsentAdapter(getApplicationContext(), da));

                            }
                        } catch (Exception e) {
                            // A malformed body or a missing key ends up here and is reported with
                            // the same message as an unreachable server.
                            e.printStackTrace();
                            Toast.makeText(Attendance.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                        }
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            });

            httpPostTask.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Finishes this screen and then starts GridActivity.
     */
    @Override
    public void onBackPressed()
    {
        finish();
        Intent i = new Intent(Attendance.this, GridActivity.class);
        startActivity(i);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));

        ab.setTitle("ABSENTEEISM");

        da.clear();

        ab.setDisplayHomeAsUpEnabled(true);



        ab.setDisplayShowHomeEnabled(true);
        ab.setIcon(new ColorDrawable(Color.TRANSPARENT));


        ab.setHomeButtonEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_left_arrow);

        ab.setDisplayShowTitleEnabled(true);

        try {

            // From API 17 the data directory comes from ApplicationInfo; older levels use the
            // parent of the files directory. Both paths end in /databases/.
            dbDir = android.os.Build.VERSION.SDK_INT >= 17 ? getApplicationInfo()

                    .dataDir + "/databases/" : getFilesDir().getParentFile().getPath()

                    + "/databases/";

            dbFullPath = dbDir + dbName;

            db = SQLiteDatabase.openOrCreateDatabase(dbFullPath, null);

            // Only the first row is read. With no rows the IDs stay empty and no request is made,
            // and any exception is only logged while the layout is still set up below.
            Cursor c = db.rawQuery("select school_name,school_id,class_id,student_id,class_type,uemail,upwd from SchoolParent", null);

            if (c.moveToFirst()) {

                String school_name =c.getString(c.getColumnIndex("school_name"));
                schoolId = c.getString(c.getColumnIndex("school_id"));
                classId = c.getString(c.getColumnIndex("class_id"));
                studentId = c.getString(c.getColumnIndex("student_id"));
                classType = c.getString(c.getColumnIndex("class_type"));
                uemail = c.getString(c.getColumnIndex("uemail"));
                upwd = c.getString(c.getColumnIndex("upwd"));
            }

            c.close();

            // The database is closed straight away; db is not used again in this class.
            db.close();

        } catch (Exception e) {

            e.printStackTrace();

        }
        setContentView(R.layout.list);
         tv = (TextView) findViewById(R.id.absent_textView1);


         attendanceList = (ListView) findViewById(R.id.evhlist);

        listContainer =(LinearLayout) findViewById(R.id.linear_lay_list);

         linearLayout = (LinearLayout) findViewById(R.id.laynoData);

         button = (Button)findViewById(R.id.homebutton);
         // The home button only finishes this screen, whereas back also starts GridActivity.
         button.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 finish();
             }
         });

        network = new ConnectionChecker(getApplicationContext());
        // Connectivity is checked once; when offline, a toast is shown and no request is sent.
        isInternetPresent = network.isConnected();

        if (!isInternetPresent) {
            Toast.makeText(getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();}
        else if (classId.length()>0 && schoolId.length()>0 && studentId.length()>0) {
            GettingAttendance();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The up arrow reuses the back behaviour, and super is still called afterwards.
            case android.R.id.home:

                onBackPressed();

                break;

            default:

                break;

        }

        return super.onOptionsItemSelected(item);

    }



    /**
     * Renders each date in da as one inflated attendance row, with the text placed in R.id.atnd.
     */
    public static class AbsentAdapter extends BaseAdapter{
        ArrayList<String> da;
        Context context;
        public AbsentAdapter(Context context, ArrayList<String> da){
            this.context = context;
            // The inflater is static, so each new adapter replaces the one held for all instances.
            inflater = ( LayoutInflater )context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.da = da;
        }
        private static LayoutInflater inflater=null;

        @Override
        public int getCount() {
            return da.size();
        }


        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            ViewHolder holder = new ViewHolder();
            View rowView;

            // A fresh row is inflated on every call and the passed-in view is not reused;
            // ViewHolder only wraps the TextView locally.
            rowView = inflater.inflate(R.layout.attendance,null);
            holder.tv = (TextView) rowView.findViewById(R.id.atnd);


            holder.tv.setText(da.get(i));

            return rowView;
        }
        public class ViewHolder {
            TextView tv;

        }
    }


}
