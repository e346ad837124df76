/*
 * Shows the class timetable as an expandable list with one group per day. onCreate reads the
 * school and class ids from the first row of the local SchoolParent table. If a connection is
 * reported and both ids are non-empty, it calls fetchTimetable. That method posts the ids to the
 * class timetable endpoint, and its callback turns each day key of the reply into a Section of
 * Link entries, appends it to days and attaches a new adapter over that list. Back and the toolbar
 * home button both close this screen and open GridActivity.
 */
package com.pridevio.worldone;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.pridevio.worldone.adapter.TimetableExpandableAdapter;
import com.pridevio.worldone.api.ApiEndpoints;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.f.Link;
import com.pridevio.worldone.f.Section;
import com.pridevio.worldone.network2.HttpPostTask;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Timetable extends BaseActivity {

    SQLiteDatabase database;
    /**
     * Static, so every instance shares it, and each onCreate overwrites it; it is joined with
     * databaseName to form the path opened there.
     */
    private static String databaseDir = "";
    private static String databaseName = "SchoolParent";
    Boolean isOnline = false;
    String   databasePath   = "";
    String schoolId = "";
    String classId = "";

    ConnectionChecker connectionChecker;
    /**
     * Created in onCreate before any fetch can run. Each successful response appends sections and
     * nothing here clears it, so a second fetch in the same activity would list the days twice.
     */
    ArrayList<Section> days;
    ExpandableListView expandList;



    /**
     * Runs asynchronously: this method only builds the request and starts it, and the list is
     * filled later in onResponse. Errors while building the request are printed and the screen
     * stays empty.
     */
    public void fetchTimetable()
    {
        try
        {

            JSONObject sendLogin = new JSONObject();
            sendLogin.put("school_id",schoolId);
            sendLogin.put("class_id",classId);

            // The base address is the string returned by settings.getUrl(), with the
            // endpoint path appended to it.
            String url = settings.getUrl() + ApiEndpoints.classTimetable;
            Log.e("url",url);
            Log.e("sending",sendLogin.toString());

            HttpPostTask httpPostTask = new HttpPostTask(Timetable.this, sendLogin, url, new ResponseListener()
            {
                @Override
                public void onResponse(String response) {
                    try
                    {

                        // A null or empty body and a reply that fails to parse show a message;
                        // other failures below are silent.
                        if(response!=null&&!TextUtils.isEmpty(response))
                        {
                            Log.e("response",response);
                            try
                            {
                                JSONObject loginresp = new JSONObject(response);

                                // The status field's key comes from the R.string.resp resource. If
                                // that key is missing, a JSONException is thrown and caught below,
                                // leaving the list untouched.
                                String responsestatus = loginresp.getString(getString(R.string.resp));
                                ArrayList<Link> lnklist = new ArrayList<>();
                                // Any status other than "success" shows nothing and gives no
                                // message.
                                if (responsestatus.equals("success"))
                                {

                                    JSONObject timetableobj = loginresp.getJSONObject("class_timetable");

                                    // Each key of class_timetable becomes a group title, and
                                    // groups follow the order keys() returns. If a value is not an
                                    // array, getJSONArray throws and the loop stops; sections
                                    // appended so far stay in days, but no adapter is set.
                                    Iterator dayKeys = timetableobj.keys();


                                    while (dayKeys.hasNext())
                                    {
                                        String currentDynamicKey = (String)dayKeys.next();

                                        Section section = new Section();
                                        section.setTitle(currentDynamicKey);

                                        JSONArray curentkeydata = timetableobj.getJSONArray(currentDynamicKey);
                                        ArrayList<Link> data = new ArrayList<Link>();

                                        for (int i = 0; i < curentkeydata.length(); i++)
                                        {
                                            JSONObject objdata = curentkeydata.getJSONObject(i);


                                            // Link's fields carry timetable data here: url holds
                                            // the subject, label the teacher, type the start time
                                            // and icon the end time. Whatever reads these entries
                                            // must use the same mapping.
                                            Link info = new Link();
                                            info.setUrl(objdata.getString("subject_name"));
                                            info.setLabel(objdata.getString("teacher_name"));
                                            info.setType(objdata.getString("start_time"));
                                            info.setIcon(objdata.getString("end_time"));

                                            data.add(info);

                                        }
                                        Log.e("data",""+data.size());
                                        section.setEntries(data);






                                        days.add(section);

                                    }

                                    // The adapter is built once, after all days are added, so the
                                    // list appears only when the whole object parsed.
                                    TimetableExpandableAdapter timetableExpandableAdapter = new TimetableExpandableAdapter(Timetable.this,days);
                                    // Set the Adapter to expandableList Widget
                                    expandList.setAdapter(timetableExpandableAdapter);

                                }
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(Timetable.this,"Unable to contact server.Please Try Again",Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(Timetable.this,"Unable to contact server.Please Try Again",Toast.LENGTH_LONG).show();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            httpPostTask.execute();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }



    @Override
    public void onBackPressed()
    {
        // Finishing and then starting GridActivity always lands on the grid screen rather than on
        // whatever was below this one.
        finish();
        Intent intent =new Intent(Timetable.this,GridActivity.class);
        startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timetable_img);

        // Must exist before fetchTimetable, because the callback appends to it without a null
        // check.
        days = new ArrayList<>();
        ActionBar actionbar = getSupportActionBar();
        actionbar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        actionbar.setTitle("TIME TABLE");
        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setIcon(new ColorDrawable(0));
        actionbar.setDisplayUseLogoEnabled(true);
        actionbar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionbar.setDisplayHomeAsUpEnabled(true);

        expandList = (ExpandableListView)findViewById(R.id.expandlist);


        Cursor cur = null;
        try {

            // From API 17, the app data directory comes from ApplicationInfo; older versions use
            // the parent of the files directory. Both end in /databases/.
            databaseDir = (Build.VERSION.SDK_INT >= 17) ? (this.getApplicationInfo().dataDir + "/databases/") : (this.getFilesDir().getParentFile().getPath() + "/databases/");
            databasePath = databaseDir + databaseName;
            database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
            // Only the first row is used. On an empty table, moveToFirst fails and getString
            // throws; the catch leaves both ids as "", so no fetch happens and no message is
            // shown.
            cur = database.rawQuery("select school_name,school_id,class_id from SchoolParent", null);
            cur.moveToFirst();
            // The school name is read and discarded.
            cur.getString(cur.getColumnIndex("school_name"));
            schoolId=cur.getString(cur.getColumnIndex("school_id"));
            classId=cur.getString(cur.getColumnIndex("class_id"));
            cur.close();
            database.close();
        }
        catch (Exception e)
        {

            e.printStackTrace();
        }
        finally
        {
            if (cur != null && !cur.isClosed())
            {
                cur.close();
            }
            if (database != null && database.isOpen())
            {
                database.close();
            }
        }

        connectionChecker = new ConnectionChecker(getApplicationContext());
        isOnline = connectionChecker.isConnected();
        if (isOnline) {
            // Both ids must be non-empty. The timetable request is never sent with blank ids.
            if(classId.length()>0 && schoolId.length()>0)
            {
                fetchTimetable();
            }

        } else {
            Toast.makeText(getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();



        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        // Home is handled as back, and the event still passes to the superclass.
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
