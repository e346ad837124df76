/*
 * Shown after a mobile login. It lists the children passed in the "student_data" extra and, once a
 * child is confirmed, posts the choice with the push token and stores the returned login data.
 * onCreate creates the SchoolParent table if needed, records its row count in count, opens a
 * second handle to the same file for writes, and builds StudentItem rows for ChildAdapter.
 * ChildAdapter reports choices through onSelectionChanged, which reveals the choose button. Its
 * click calls sendTokenUpdate, which on success writes the returned students to the "Users"
 * preferences and the table, then opens GridActivity. onDestroy closes both database handles.
 */
package com.pridevio.worldone.MobileLogin;

import android.content.ContentValues;
import android.content.Context;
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

public class ChooseStudentActivity extends BaseActivity implements ChildSelectionListener {
    RecyclerView recyclerView;
    ChildAdapter studentAdapter;
    Button chooseButton;
    ArrayList<StudentItem> students = new ArrayList<>();
    LinearLayoutManager layoutManager;
    /**
     * schoolId and mobile come from the launching intent. gcmId is the push token from
     * settings.getFcm() and is sent in both the request and the stored rows.
     */
    String schoolId, gcmId, mobile;
    JSONObject jsonResult;
    SharedPreferences prefs;
    /**
     * database is opened through the context and writableDatabase by full path; both point to the
     * same SchoolParent file.
     */
    SQLiteDatabase database, writableDatabase;
    Cursor cursor;
    Context context2;
    private static String dbDirectory = "";
    private static String dbName = "SchoolParent";
    String dbFilePath;
    /**
     * Row count taken once in onCreate. sendTokenUpdate uses it to choose between insert and
     * update. The local count in the JSON block below shadows it only inside that block.
     */
    int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_student);
        ActionBar actionBar = getSupportActionBar();
        ColorDrawable actionBarColor = new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg));
        actionBar.setBackgroundDrawable(actionBarColor);
        String actionBarTitle = "Choose Child";
        actionBar.setTitle(actionBarTitle);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        ColorDrawable actionBarTransperent = new ColorDrawable(Color.TRANSPARENT);
        actionBar.setIcon(actionBarTransperent);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);
        recyclerView = (RecyclerView) findViewById(R.id.rvChildslist);
        chooseButton = (Button) findViewById(R.id.btnChoose);
        chooseButton.setVisibility(View.GONE);
        prefs = getSharedPreferences("Users", Context.MODE_PRIVATE);
        try {
            database = openOrCreateDatabase("SchoolParent", Context.MODE_PRIVATE, null);
            // These columns are the ones UploadHwFragment later reads back and sendTokenUpdate
            // writes.
            database.execSQL("CREATE TABLE IF NOT EXISTS SchoolParent(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "school_id varchar" + "," + "school_name varchar" + "," + "student_name varchar" + "," +
                    "student_id varchar" + "," + "uemail varchar" + "," + "upwd varchar" + "," + "utype varchar" + "," +
                    "class_type varchar" + "," + "class_id varchar" + "," + "mute varchar" + "," + "ulogin varchar" + "," + "gcm_id varchar)");
            context2 = this;
            // If this block throws, count keeps its default of 0, so sendTokenUpdate will insert
            // rather than update.
            cursor = database.rawQuery("select count(*) from SchoolParent", null);
            Log.e("Cursor", DatabaseUtils.dumpCursorToString(cursor));
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Same path rule as in UploadHwFragment, so this handle opens the file that
        // openOrCreateDatabase used above.
        if (Build.VERSION.SDK_INT >= 17) {
            dbDirectory = getApplicationInfo().dataDir + "/databases/";
        } else {
            dbDirectory = getFilesDir().getParentFile().getPath() + "/databases/";
        }
        dbFilePath = dbDirectory + dbName;
        writableDatabase = SQLiteDatabase.openOrCreateDatabase(dbFilePath, null);
        gcmId = settings.getFcm();
        Intent intent = getIntent();
        String jsonData = intent.getStringExtra("student_data");
        schoolId = intent.getStringExtra("school_id");
        mobile = intent.getStringExtra("mobile");
        try {
            jsonResult = new JSONObject(jsonData);
            int count = jsonResult.getInt("count");
            // With count 0 or less, no adapter is set. The list stays empty, and the choose button
            // stays hidden because no selection is ever reported.
            if (count > 0) {
                JSONArray jsonArray = jsonResult.getJSONArray("student_details");
                for (int i = 0; i < jsonArray.length(); i++) {
                    String name = jsonArray.getJSONObject(i).getString("first_name");
                    String className = jsonArray.getJSONObject(i).getString("class_name");
                    String studentId = jsonArray.getJSONObject(i).getString("student_id");
                    String status = jsonArray.getJSONObject(i).getString("status");
                    String tel = jsonArray.getJSONObject(i).getString("school_tel");
                    String photo = jsonArray.getJSONObject(i).getString("image");
                    // The photo URL is the "ImageUrl" setting, or the default when it is missing,
                    // followed by schoolId, "/" and the image name. For example, school "12" and
                    // image "a.jpg" give base + "12/a.jpg".
                    String photoUrl = settings.getByKey("ImageUrl", "https://school-portal.example/uploads/schools/") + schoolId + "/" + photo;
                    StudentItem item = new StudentItem();
                    item.setName(name);
                    item.setClassName(className);
                    item.setStudentId(studentId);
                    item.setPhotoUrl(photoUrl);
                    item.setStatus(status);
                    item.setSchoolTel(tel);
                    students.add(item);
                }
                layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setHasFixedSize(true);
                // Passing this activity as the listener is what routes selections to
                // onSelectionChanged.
                studentAdapter = new ChildAdapter(this, students, this);
                recyclerView.setAdapter(studentAdapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only runs after the user confirms a selection.
     */
    private void sendTokenUpdate(JSONObject jsonData, String url) {
        HttpPostTask sendToken = new HttpPostTask(this, jsonData, url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                // Request and response carry the push token and login data, so only the events are logged
                Log.e("TokenUpdate", "Sending__");
                Log.e("TokenResponse", "received");
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // The status key name comes from the string resource R.string.resp rather than
                    // a literal.
                    String status = jsonResponse.getString(getString(R.string.resp));
                    if (status.equals("success")) {
                        try {
                            JSONArray jsonArray = jsonResponse.getJSONArray("student_details");
                            // Two passes are made over the same array: the first builds the JSON
                            // array stored in preferences, and the second writes the table rows.
                            JSONArray userData = new JSONArray();
                            SharedPreferences.Editor editor = prefs.edit();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String name = jsonObject.getString("first_name");
                                String schoolId = jsonObject.getString("school_id");
                                String classId = jsonObject.getString("class_id");
                                String userType = jsonObject.getString("user_type");
                                String classType = jsonObject.getString("class_type");
                                String studentId = jsonObject.getString("student_id");
                                String studentRegId = jsonObject.getString("student_reg_id");
                                String schoolName = jsonObject.getString("school_name");
                                String dob = jsonObject.getString("dob");
                                JSONObject jsonObject2 = new JSONObject();
                                jsonObject2.put("school_id", schoolId);
                                jsonObject2.put("uemail", studentRegId);
                                jsonObject2.put("upwd", dob);
                                jsonObject2.put("utype", userType);
                                jsonObject2.put("mute", "1");
                                jsonObject2.put("ulogin", "1");
                                jsonObject2.put("school_name", schoolName);
                                jsonObject2.put("student_name", name);
                                jsonObject2.put("student_id", studentId);
                                jsonObject2.put("class_id", classId);
                                jsonObject2.put("class_type", classType);
                                jsonObject2.put("gcm_id", gcmId);
                                // student_profile is kept only in the preferences copy, because
                                // the table has no column for it.
                                jsonObject2.put("student_profile", settings.getByKey("ImageUrl", "https://school-portal.example/uploads/schools/") + schoolId + "/" + jsonObject.getString("image"));
                                userData.put(jsonObject2);
                            }
                            // Replaces any earlier "user_data" value as a single JSON string.
                            editor.putString("user_data", userData.toString());
                            editor.apply();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String name = jsonObject.getString("first_name");
                                String schoolId = jsonObject.getString("school_id");
                                String classId = jsonObject.getString("class_id");
                                String userType = jsonObject.getString("user_type");
                                String classType = jsonObject.getString("class_type");
                                String studentId = jsonObject.getString("student_id");
                                String studentRegId = jsonObject.getString("student_reg_id");
                                String schoolName = jsonObject.getString("school_name");
                                String dob = jsonObject.getString("dob");
                                ContentValues content = new ContentValues();
                                content.put("school_id", schoolId);
                                content.put("uemail", studentRegId);
                                content.put("upwd", dob);
                                content.put("utype", userType);
                                content.put("mute", "1");
                                content.put("ulogin", "1");
                                content.put("school_name", schoolName);
                                content.put("student_name", name);
                                content.put("student_id", studentId);
                                content.put("class_id", classId);
                                content.put("class_type", classType);
                                content.put("gcm_id", gcmId);
                                // With count 0, each student is inserted as a new row, and
                                // UploadHwFragment reads the first one. Otherwise every pass
                                // updates row id=1, so for two students that row ends with the
                                // second student's values.
                                if (count == 0) {
                                    writableDatabase.insert("SchoolParent", null, content);
                                } else {
                                    writableDatabase.update("SchoolParent", content, "id=1", null);
                                }
                            }
                            // This cursor was already closed in onCreate.
                            if (cursor != null)
                                cursor.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(ChooseStudentActivity.this, "Please try again", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        Toast.makeText(ChooseStudentActivity.this, "Please try again", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Reached only when the status is "success" and both passes completed.
                    finish();
                    Intent gridIntent = new Intent(ChooseStudentActivity.this, GridActivity.class);
                    startActivity(gridIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        sendToken.execute();
    }
    @Override
    public void onSelectionChanged(final String selection) {
        chooseButton.setVisibility(View.VISIBLE);
        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selection.equals("[]")) {
                    Toast.makeText(ChooseStudentActivity.this, "Please Choose a Child to Login", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // For example, "[101, 102]" becomes "101,102", which is sent as a single
                        // student_id string.
                        String removeBrackets = selection.replace("[", "").replace("]", "");
                        String removeSpace = removeBrackets.replace(" ", "");
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("school_id", schoolId);
                        jsonObject.put("student_id", removeSpace);
                        jsonObject.put("gcm_id", gcmId);
                        // mobile and school_id are saved before the request, so they persist even
                        // when it fails.
                        prefs.edit().putString("mobile", mobile).apply();
                        prefs.edit().putString("school_id", schoolId).apply();
                        // The endpoint is appended to the base URL from settings.
                        String url = settings.getUrl() + "parentLoginUpdateToken.php";
                        sendTokenUpdate(jsonObject, url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Both handles are closed here because they stay open for the activity's lifetime, for use
        // by sendTokenUpdate.
        if (database != null)
            database.close();
        if (writableDatabase != null)
            writableDatabase.close();
        super.onDestroy();
    }
}
