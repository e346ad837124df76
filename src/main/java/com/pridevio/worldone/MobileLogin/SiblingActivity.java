/*
 * Looks up every student registered under the saved mobile number, lists them with ChildAdapter
 * and logs in the ones the parent picks. onCreate reads the mobile number and school id from the
 * Users preferences, opens the local SchoolParent database and calls loadSiblings. loadSiblings
 * fills the siblings list from the server and sets the adapter, with this activity as its
 * listener. Each selection change reaches onSelectionChanged, which shows the confirm button;
 * pressing it sends the chosen ids and the push token to updateParentToken. On a success reply,
 * that method stores login records in the user_data preference, updates the SchoolParent table and
 * opens GridActivity.
 */
package com.pridevio.worldone.MobileLogin;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.worldone.BaseActivity;
import com.pridevio.worldone.GridActivity;
import com.pridevio.worldone.R;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.network2.HttpPostTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * To launch when the user have an Sibling who is enrolled in the school with the same mobile number
 */

public class SiblingActivity extends BaseActivity implements ChildSelectionListener{

    RecyclerView siblingsList;
    Button confirmButton;

    /**
     * mobile and schoolId are read from the Users preferences in onCreate. gcmToken is the push
     * token from settings and goes into the login request and every stored record.
     */
    String mobile,schoolId,gcmToken,databaseFilePath;
    SharedPreferences prefs;
    ChildAdapter siblingAdapter;
    LinearLayoutManager layoutManager;
    /**
     * Set to this activity in onCreate and handed to each new adapter.
     */
    ChildSelectionListener selectionListener;



    /**
     * Reused across replies: loadSiblings clears it before refilling, and the adapter holds this
     * same list.
     */
    ArrayList<StudentItem> siblings = new ArrayList<>();
    /**
     * Row count of SchoolParent read in onCreate. It stays 0 if that query throws.
     */
    int siblingCount;
    /**
     * Static, so the directory value is shared by all instances and is set again by each onCreate.
     */
    private static String databaseDir="";
    private static String databaseName = "SchoolParent";
    /**
     * countDb is opened through the context for the table setup and row count. parentDb opens the
     * SchoolParent file by full path and receives the login updates. Both are closed in onDestroy.
     */
    SQLiteDatabase countDb;
    SQLiteDatabase parentDb;
    /**
     * Holds the count query result. It is closed in onDestroy and also inside updateParentToken's
     * second loop.
     */
    Cursor cursor;

    /**
     * Must run after setContentView, since findViewById searches the current layout.
     */
    private void bindViews(){
        siblingsList = (RecyclerView)findViewById(R.id.rvSiblings);
        confirmButton = (Button)findViewById(R.id.btnConfirm);
    }
    /**
     * Posts school_id, a comma-joined student_id and gcm_id to uri and handles the reply on the
     * listener. Only a reply whose status, read under the key held by the resp string resource,
     * equals "success" and is stored without error reaches GridActivity. Any other status, or an
     * exception while storing, shows "Please try again" and stays here. A reply that is not valid
     * JSON is only printed.
     */
    private void updateParentToken(JSONObject jdataAll, String uri) {
        HttpPostTask task = new HttpPostTask(SiblingActivity.this, jdataAll, uri, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                final String TAG = "UpdateToken";
                Log.e(TAG,jdataAll.toString());
                Log.e("ResponseToken",response);
                JSONObject jresponse;
                try {
                    jresponse = new JSONObject(response);
                    String status = jresponse.getString(getString(R.string.resp));
                    if(status.equals("success")){
                        try {
                            JSONArray jArray = jresponse.getJSONArray("student_details");
                            JSONArray currentArray = new JSONArray();
                            SharedPreferences.Editor editor1 = prefs.edit();
                            // user_data is emptied first through a separate editor, and editor1
                            // writes the new array after the loop. If the loop throws, the stored
                            // value is left empty.
                            prefs.edit().putString("user_data","").apply();

                            // Each student in the reply becomes one login record. upwd takes the
                            // dob and uemail takes the registration id, mute and ulogin are fixed
                            // at "1", and the photo URL is the ImageUrl setting, then the
                            // student's own school id, a slash and the image name.
                            for(int i=0;i<jArray.length();i++){
                                JSONObject jObject = jArray.getJSONObject(i);
                                String stname = jObject.getString("first_name");
                                String stschool_id = jObject.getString("school_id");
                                String stclass_id = jObject.getString("class_id");
                                String stutype = jObject.getString("user_type");
                                String stclType = jObject.getString("class_type");
                                String stStudId = jObject.getString("student_id");
                                String stStudRegId = jObject.getString("student_reg_id");
                                String stschool = jObject.getString("school_name");
                                String stdob = jObject.getString("dob");



                                JSONObject jchild = new JSONObject();
                                jchild.put("school_id",stschool_id);
                                jchild.put("uemail",stStudRegId);
                                jchild.put("upwd",stdob);
                                jchild.put("utype",stutype);
                                jchild.put("mute","1");
                                jchild.put("ulogin","1");
                                jchild.put("school_name",stschool);
                                jchild.put("student_name",stname);
                                jchild.put("student_id",stStudId);
                                jchild.put("class_id",stclass_id);
                                jchild.put("class_type",stclType);
                                jchild.put("gcm_id",gcmToken);
                                jchild.put("student_profile",settings.getByKey("ImageUrl", "https://portal.example/uploads/schools/")+stschool_id+"/"+jObject.getString("image"));
                                currentArray.put(jchild);




                            }
                            editor1.putString("user_data",currentArray.toString());
                            editor1.apply();

                            // A second pass over the same array writes the same fields, without
                            // the photo, into the SchoolParent table.
                            for(int i=0;i<jArray.length();i++){
                                JSONObject jObject = jArray.getJSONObject(i);
                                String stname = jObject.getString("first_name");
                                String stschool_id = jObject.getString("school_id");
                                String stclass_id = jObject.getString("class_id");
                                String stutype = jObject.getString("user_type");
                                String stclType = jObject.getString("class_type");
                                String stStudId = jObject.getString("student_id");
                                String stStudRegId = jObject.getString("student_reg_id");
                                String stschool = jObject.getString("school_name");
                                String stdob = jObject.getString("dob");



                                ContentValues values = new ContentValues();
                                values.put("school_id",stschool_id);
                                values.put("uemail",stStudRegId);
                                values.put("upwd",stdob);
                                values.put("utype",stutype);
                                values.put("mute","1");
                                values.put("ulogin","1");
                                values.put("school_name",stschool);
                                values.put("student_name",stname);
                                values.put("student_id",stStudId);
                                values.put("class_id",stclass_id);
                                values.put("class_type",stclType);
                                values.put("gcm_id",gcmToken);
                                // The where clause matches every row whose ulogin is 1, so each
                                // pass writes over the same rows. After the loop those rows hold
                                // the last student in the array, and nothing changes if no row has
                                // ulogin set to 1.
                                parentDb.update("SchoolParent",values,"ulogin=1",null);
                                if (cursor!= null){
                                    cursor.close();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(SiblingActivity.this, "Please try again", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        Toast.makeText(SiblingActivity.this, "Please try again", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The intent carries FLAG_ACTIVITY_NEW_TASK. This activity is not finished
                    // here.
                    Intent i = new Intent(SiblingActivity.this, GridActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);



                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        task.execute();
    }
    /**
     * Posts mobile and school_id, then rebuilds the list from student_details. Each entry needs
     * first_name, class_name, student_id, status, school_tel and image; a missing key throws a
     * JSONException that stops the loop, and no adapter is set. Every successful parse sets a new
     * layout manager and a new adapter.
     */
    private void loadSiblings(JSONObject jdataAll, String uri){
        HttpPostTask task = new HttpPostTask(SiblingActivity.this, jdataAll, uri, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.e("Sibling_Response","_Sending"+jdataAll.toString()+"Response"+response);
                JSONObject jResponse;
                try {
                    jResponse = new JSONObject(response);
                    siblings.clear();
                    JSONArray jArray = jResponse.getJSONArray("student_details");
                    for(int i = 0; i<jArray.length();i++){
                        String childName = jArray.getJSONObject(i).getString("first_name");
                        String childClass = jArray.getJSONObject(i).getString("class_name");
                        String studentID = jArray.getJSONObject(i).getString("student_id");
                        String status = jArray.getJSONObject(i).getString("status");
                        String schoolTelephone = jArray.getJSONObject(i).getString("school_tel");
                        // The photo URL uses the school id from preferences, not the entry's own.
                        // For example, school 12 and image a.jpg give the ImageUrl setting
                        // followed by 12/a.jpg.
                        String profile_photo = settings.getByKey("ImageUrl", "https://portal.example/uploads/schools/")+schoolId+"/"+jArray.getJSONObject(i).getString("image");

                        StudentItem item = new StudentItem();
                        item.setName(childName);
                        item.setClassName(childClass);
                        item.setStudentId(studentID);
                        item.setPhotoUrl(profile_photo);
                        item.setStatus(status);
                        item.setSchoolTel(schoolTelephone);
                        siblings.add(item);
                    }
                    layoutManager = new LinearLayoutManager(SiblingActivity.this,LinearLayoutManager.VERTICAL,false);
                    siblingsList.setLayoutManager(layoutManager);
                    siblingsList.setHasFixedSize(true);
                    siblingAdapter = new ChildAdapter(SiblingActivity.this,siblings,selectionListener);
                    siblingsList.setAdapter(siblingAdapter);



                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        task.execute();

    }





    /**
     * Receives the adapter's selected-id list as text, such as "[101, 205]". The button becomes
     * visible on the first tap, and each call replaces its click listener so that a press always
     * uses the latest selection.
     */
    @Override
    public void onSelectionChanged(String students) {
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty list prints as "[]", which happens once every chosen card has been
                // tapped off again.
                if(students.equals("[]")){
                    Toast.makeText(SiblingActivity.this, "Please Choose a Child to Login", Toast.LENGTH_SHORT).show();
                }else {
                    try {
                        // Strips the brackets and spaces to make a comma list, so "[101, 205]"
                        // becomes "101,205".
                        String ids = students.replace("[","");
                        ids = ids.replace("]","");
                        ids = ids.replace(" ","");
                        JSONObject jdata = new JSONObject();
                        jdata.put("school_id",schoolId);
                        jdata.put("student_id",ids);
                        jdata.put("gcm_id",gcmToken);
                        String uri = settings.getBaseUrl()+"parentLoginUpdateToken.php";
                        updateParentToken(jdata,uri);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sibling);

        // Stored before loadSiblings runs, since each adapter is built with this listener.
        selectionListener = this;
        gcmToken = settings.getGcmId();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(SiblingActivity.this,R.color.ab_bg)));
        actionBar.setTitle("Select Sibling");

        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The Users preferences supply the mobile number and school id read below, and later
        // receive user_data after a successful login.
        prefs = getSharedPreferences(
                "Users", MODE_PRIVATE);
        bindViews();
        /** Counting No of Siblings in the local DB**/
        try {
            // Creates the SchoolParent table if it is missing and counts its rows. Any failure
            // here is printed and the screen carries on with siblingCount at 0.
            countDb = this.openOrCreateDatabase("SchoolParent", MODE_PRIVATE, null);
            countDb.execSQL("CREATE TABLE IF NOT EXISTS SchoolParent(id INTEGER PRIMARY KEY AUTOINCREMENT,school_id varchar,school_name varchar,student_name varchar,student_id varchar,uemail varchar,upwd varchar,utype varchar,class_type varchar,class_id varchar,mute varchar,ulogin varchar,gcm_id varchar)");

            cursor = countDb.rawQuery("select count(*) from SchoolParent",null);
            // The dump is used only for the log line. moveToFirst is still called before the count
            // is read.
            String counting = DatabaseUtils.dumpCursorToString(cursor);
            Log.e("Cursor",counting);
            cursor.moveToFirst();
            siblingCount = cursor.getInt(0);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Both branches build a path to the app's private databases folder.
        if (Build.VERSION.SDK_INT >= 17) {
            databaseDir = this.getApplicationInfo().dataDir + "/databases/";
        } else {
            databaseDir = this.getFilesDir().getParentFile().getPath() + "/databases/";
        }
        databaseFilePath = databaseDir + databaseName;
        // Opened by full path, this handle reaches the SchoolParent file that the table was
        // created in above.
        parentDb = SQLiteDatabase.openOrCreateDatabase(databaseFilePath,null);
        mobile = prefs.getString("mobile","");
        schoolId = prefs.getString("school_id","");

        // Without a mobile number the sibling lookup cannot run, so this activity finishes and the
        // user is sent to MobileLogin.
        if(!mobile.equals("")){
            JSONObject jdata = new JSONObject();
            try {
                jdata.put("mobile",mobile);
                jdata.put("school_id",schoolId);
                loadSiblings(jdata,settings.getBaseUrl()+"getStudentsbyMobile.php");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            finish();
            startActivity(new Intent(SiblingActivity.this,MobileLogin.class));
            Toast.makeText(this, "Please Login With Mobile Number", Toast.LENGTH_SHORT).show();
        }


    }



    @Override
    protected void onDestroy() {
        // Releases the cursor and both database handles. Each is checked for null because onCreate
        // may have failed before opening it.
        super.onDestroy();
        if (cursor != null) cursor.close();
        if (countDb != null) countDb.close();
        if (parentDb != null) parentDb.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
