/*
 * Shows the parent's sent notifications: onCreate reads the school and student ids from the first
 * row of the local SchoolParent database, then loadSentItems posts them to the sent-notifications
 * endpoint and, after a configured delay, turns the JSON reply into Notification2 rows for a
 * NotificationAdapter. The notifications list is the shared state: it is cleared and refilled on
 * each successful reply and handed to the adapter by reference, so the adapter's filter edits this
 * same list. The shimmer placeholder stays visible until a success reply arrives, which swaps it
 * for either the list or the no-data layout, or until a reply that cannot be parsed hides it.
 */
package com.pridevio.worldone.NewNotifications;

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
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.worldone.BaseActivity;
import com.pridevio.worldone.R;
import com.pridevio.worldone.ResponseListener;
import com.pridevio.worldone.api.ApiEndpoints;
import com.pridevio.worldone.network2.LoadingHttpTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SentItemsActivity extends BaseActivity {

    RecyclerView recyclerView;
    LinearLayout shimmerFrame;
    Notification2 currentNotification;
    LinearLayoutManager layoutManager;
    /**
     * Created once per activity and never replaced, so the activity and every adapter it builds
     * share one list object.
     */
    ArrayList<Notification2> notifications=new ArrayList<>();
    NotificationAdapter adapter;
    Button homeButton;
    RelativeLayout noDataLayout;


    /**
     * Must run after setContentView, since every lookup targets views in activity_sent_items.
     */
    private void initViews()
    {
        shimmerFrame=findViewById(R.id.shimmerFrame);
        recyclerView=findViewById(R.id.rvSentBox);
        noDataLayout=findViewById(R.id.laynoData);
        homeButton=findViewById(R.id.homebutton);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    SQLiteDatabase database;
    String databaseFilePath, schoolId, studentId;
    /**
     * Static, so all instances share it; onCreate rewrites it before databaseFilePath is built
     * from it.
     */
    private static String databaseDir = "";
    private static String databaseName = "SchoolParent";


    /**
     * Either id may be null when the database read in onCreate failed; org.json's put with a null
     * value removes the key instead of storing it, so the request then lacks that field. The reply
     * comes back through the ResponseListener given to LoadingHttpTask.
     */
    public void loadSentItems(String schoolId,String studentId)
    {
        try{

            JSONObject postobj = new JSONObject();
            postobj.put("school_id", schoolId);
            postobj.put("student_id", studentId);
            String url = settings.getBaseUrl() + ApiEndpoints.parentSentNotifications;
            new LoadingHttpTask(this, postobj, url, new ResponseListener() {
                @Override
                public void onResponse(String response) {

                    // Handling of the reply is postponed by R.string.loader_delay, parsed as a
                    // long number of milliseconds.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {

                            try {
                                // A null or empty body only shows the toast below; the shimmer and
                                // other views keep their current visibility.
                                if (response != null && !TextUtils.isEmpty(response)){

                                    Log.e("SentResponse",response);

                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        // The status key is read from R.string.resp; any value
                                        // other than success leaves every view as it is, and a
                                        // missing key throws JSONException, which is printed,
                                        // hides the shimmer and shows a toast.
                                        if ((jsonObject.getString(getString(R.string.resp))).equals("success"))
                                        {
                                            // count is compared as a string; org.json's getString
                                            // converts a numeric 0 to "0", so either form takes
                                            // the empty branch. For any other count the array
                                            // length alone decides how many rows are built.
                                            if((jsonObject.getString("count")).equals("0"))
                                            {
                                                noDataLayout.setVisibility(View.VISIBLE);
                                                recyclerView.setVisibility(View.GONE);
                                                shimmerFrame.setVisibility(View.GONE);
                                            }

                                            else
                                            {
                                                noDataLayout.setVisibility(View.GONE);
                                                shimmerFrame.setVisibility(View.GONE);
                                                recyclerView.setVisibility(View.VISIBLE);
                                                JSONArray jsonArray = jsonObject.getJSONArray("notifications");


                                                // Clearing first keeps a repeated load from
                                                // appending to the rows of an earlier one.
                                                notifications.clear();
                                                for(int i=0;i<jsonArray.length();i++)
                                                {
                                                    JSONObject jObj = jsonArray.getJSONObject(i);
                                                    currentNotification=new Notification2();
                                                    // All four keys must exist on every item, else
                                                    // getString throws, the loop stops with only the
                                                    // earlier rows in the list, and the adapter below is
                                                    // not rebuilt.
                                                    String to=jObj.getString("to_address");
                                                    String time=jObj.getString("time");
                                                    String subject=jObj.getString("subject");
                                                    String body=jObj.getString("message_body");
                                                    currentNotification.setToAddress(to);
                                                    currentNotification.setTime(time);
                                                    currentNotification.setSubject(subject);
                                                    currentNotification.setMessage(body);
                                                    // These fixed values steer NotificationAdapter:
                                                    // status 2 draws the row in normal weight, the empty
                                                    // file name hides the download icon, and a folder
                                                    // other than inbox makes a tap open
                                                    // Parent_NotificationView with the sent extras and
                                                    // skips the profile image load.
                                                    currentNotification.setStatus(2);
                                                    currentNotification.setFileName("");
                                                    currentNotification.setPhotoUrl("");
                                                    currentNotification.setFolder("sentbox");
                                                    notifications.add(currentNotification);

                                                }
                                            }

                                            // Runs for both the empty and non-empty reply, so
                                            // every success installs a fresh layout manager and
                                            // adapter in place of earlier ones.
                                            layoutManager = new LinearLayoutManager(SentItemsActivity.this, RecyclerView.VERTICAL, false);
                                            recyclerView.setLayoutManager(layoutManager);
                                            recyclerView.setHasFixedSize(true);
                                            // The school id becomes the adapter's currentUserId,
                                            // which it only compares against sender ids of inbox
                                            // rows.
                                            adapter = new NotificationAdapter(SentItemsActivity.this, notifications,SentItemsActivity.this.schoolId);
                                            recyclerView.setAdapter(adapter);
                                            // Gives the adapter its private snapshot of the list,
                                            // which its filter method rebuilds from.
                                            adapter.setNotifications(notifications);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        shimmerFrame.setVisibility(View.GONE);
                                        if (adapter != null) adapter.notifyDataSetChanged();
                                        Toast.makeText(SentItemsActivity.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                                    }catch (Exception ex){ex.printStackTrace();}
                                }else {
                                    Toast.makeText(SentItemsActivity.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                                }
                            }catch (Exception e){e.printStackTrace();}
                        }
                    },Long.parseLong(getString(R.string.loader_delay)));}
            }).execute();
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sent_items);

        ActionBar actionBar= getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        actionBar.setTitle("Sent Items");
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);


        initViews();

        try {

            // API 17 and up take the data directory from ApplicationInfo, older releases the
            // parent of the files directory; both append /databases/, so the path ends in
            // /databases/SchoolParent.
            if (Build.VERSION.SDK_INT >= 17) {
                databaseDir = this.getApplicationInfo().dataDir + "/databases/";
            } else {
                databaseDir = this.getFilesDir().getParentFile().getPath()
                        + "/databases/";
            }
            databaseFilePath = databaseDir + databaseName;

            // openOrCreateDatabase creates an empty database when none exists, in which case the
            // query below throws because the SchoolParent table is missing, and the catch handles
            // it.
            database = SQLiteDatabase.openOrCreateDatabase(databaseFilePath, null);
            Cursor cursor = database.rawQuery(
                    "select school_name,school_id,student_id from SchoolParent", null);
            // Only the first row is read; with no rows moveToFirst returns false and the getString
            // calls throw, so the catch leaves schoolId and studentId null.
            try {
                cursor.moveToFirst();
                cursor.getString(cursor.getColumnIndex("school_name"));
                schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
                studentId = cursor.getString(cursor.getColumnIndex("student_id"));
            } finally {
                cursor.close();
                database.close();
            }
        }catch (Exception e){e.printStackTrace();}

        // Outside the try, so the request is sent even after a failed read, with whatever ids were
        // obtained.
        loadSentItems(schoolId,studentId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // android.R.id.home is the action-bar up arrow; after onBackPressed the item is still
        // passed to the superclass handler.
        if(item.getItemId()==android.R.id.home)
        {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
