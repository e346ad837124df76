/*
 * Shows a student's homework submissions. onCreate first reads the student's ids from the first
 * row of a local SQLite table. It then posts them to the server and builds a subject spinner and a
 * homework list from the JSON reply. The calls must run in that order: loadHomework reads schoolId
 * from a field that loadStudentInfo fills, and its callback uses views that initViews looks up.
 * Subject names and ids live in two parallel lists with the same indexes, and the spinner
 * selection filters the list adapter by the matching id.
 */
package com.pridevio.worldone.ViewHwRemarks;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.worldone.BaseActivity;
import com.pridevio.worldone.GridActivity;
import com.pridevio.worldone.R;
import com.pridevio.worldone.api.ApiEndpoints;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.network2.HttpPostTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HwRemarksActivity extends BaseActivity {

    private static String dbPathPrefix = "";


    /**
     * The same name serves as the database file name and as the table the query reads from.
     */
    private static String dbName = "SchoolParent";
    SQLiteDatabase database;


    String dbFilePath , schoolId,classId,studentId ;

    Spinner subjectSpinner;
    RecyclerView homeworkList;

    Button homeButton;
    ConstraintLayout emptyLayout;
    LinearLayout contentLayout;
    String imagesPath;
    /**
     * This list is handed to the adapter and cleared and refilled in place on each reply.
     */
    ArrayList<HomeworkItem> homeworkItems = new ArrayList<>();

    HwRemarksAdapter adapter;
    LinearLayoutManager layoutManager;

    /**
     * Index i in subjectNames pairs with index i in subjectIds. Both start with a placeholder
     * whose id is "0".
     */
    ArrayList<String> subjectNames = new ArrayList<>();
    ArrayList<String> subjectIds = new ArrayList<>();
    ArrayList<String> fileNames = new ArrayList<>();
    String studentName, email;


    private void initViews(){

        homeworkList = (RecyclerView) findViewById(R.id.rvHwRemarks);
        subjectSpinner = (Spinner) findViewById(R.id.spSubjects);
        homeButton = (Button) findViewById(R.id.btnHome);
        emptyLayout = (ConstraintLayout) findViewById(R.id.rllay);
        contentLayout = (LinearLayout) findViewById(R.id.liner_lay);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(getApplicationContext(), GridActivity.class));

            }
        });
    }

    /**
     * If studentId is null, JSONObject.put removes the key, so the request goes out without
     * student_id.
     */
    private void loadHomework(String studentId){

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("student_id", studentId);
            jsonObject.put("school_id", schoolId);


            HttpPostTask task = new HttpPostTask(HwRemarksActivity.this, jsonObject, settings.getBaseUrl() + ApiEndpoints.ExtraEndpoints.studentHomeworkSubmissions, new ResponseListener() {

                @Override
                public void onResponse(String response) {
                    // Clearing first stops a repeated reply from duplicating subjects. The
                    // placeholder is then added back at index 0 so the two lists stay aligned.
                    subjectNames.clear();
                    subjectIds.clear();

                    Log.e("hwRemarks", response);

                    if(response != null){

                        subjectNames.add("Select Subject");
                        subjectIds.add("0");

                        try {

                            JSONObject result = new JSONObject(response);
                            int count = result.getInt("count");
                            // Read before the count check, so a reply without images_path throws
                            // and falls through to the catch, which shows the empty layout.
                            imagesPath = result.getString("images_path");

                            if(count > 0){
                                emptyLayout.setVisibility(View.GONE);
                                contentLayout.setVisibility(View.VISIBLE);


                                String resultStatus = result.getString("status");
                                // If the status is anything other than "success", the content
                                // layout stays visible and the list is not rebuilt.
                                if(resultStatus.equals("success")){
                                    // The subjects array is optional. If it is missing, the
                                    // spinner keeps whatever adapter and listener it already had.
                                    if(result.has("subjects")){
                                        JSONArray subjectArray = result.getJSONArray("subjects");
                                        for(int subject = 0; subject < subjectArray.length(); subject++) {
                                            JSONObject subjectObject = subjectArray.getJSONObject(subject);
                                            subjectNames.add(subjectObject.getString("subject_name"));
                                            subjectIds.add(subjectObject.getString("subject_id"));
                                        }

                                        subjectSpinner.setAdapter(new ArrayAdapter<String>(HwRemarksActivity.this, android.R.layout.simple_dropdown_item_1line, subjectNames));

                                        subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                                                String subjId = subjectIds.get(position);
                                                // Index 0 is the placeholder, so it passes id "0"
                                                // with an empty flag. Any real subject passes its id
                                                // with "1".
                                                adapter.filterBySubject(subjId,  position == 0?"" : "1");
                                            }

                                            @Override
                                            public void onNothingSelected(AdapterView<?> adapterView) {

                                            }
                                        });
                                    }
                                    // The homework array is required. If it is missing,
                                    // getJSONArray throws and the catch shows the empty layout.
                                    JSONArray itemsArray = result.getJSONArray("homework");

                                    homeworkItems.clear();

                                    if(itemsArray.length() != 0){
                                        for(int item = 0; item <itemsArray.length(); item++) {
                                            JSONObject itemObject = itemsArray.getJSONObject(item);

                                            // Only categories "1" and "2" become list items; any
                                            // other category is skipped.
                                            if (itemObject.getString("category").equals("1")) {
                                                HomeworkItem homeworkItem = new HomeworkItem();
                                                // Only the first comma-separated file is used as the
                                                // thumbnail. For example, files "a.jpg,b.jpg" with
                                                // images_path "P" gives "P/a.jpg".
                                                homeworkItem.setImagePath(imagesPath + "/" + itemObject.getString("files").split(",")[0]);

                                                // The same formatter parses the server time and
                                                // then, after applyPattern, formats it for display.
                                                // For example, 14:05:09 shows as 02:05 PM.
                                                SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:s");
                                                try {
                                                    Date date = outputFormat.parse(itemObject.getString("created_date"));
                                                    outputFormat.applyPattern("dd/MM/yyyy hh:mm a");
                                                    homeworkItem.setDate(outputFormat.format(date));
                                                } catch (ParseException pe) {
                                                    pe.printStackTrace();
                                                }

                                                homeworkItem.setCategory("1");
                                                homeworkItem.setSubjectName(itemObject.getString("subject_name"));
                                                homeworkItem.setComments(itemObject.getString("comments"));
                                                homeworkItem.setFileName(itemObject.getString("files"));
                                                homeworkItem.setSubjectId(itemObject.getString("subject_id"));

                                                // The raw files string, which may be a
                                                // comma-separated list, is what gets collected here.
                                                fileNames.add(itemObject.getString("files"));
                                                homeworkItems.add(homeworkItem);
                                            } else if (itemObject.getString("category").equals("2")) {
                                                HomeworkItem homeworkItem = new HomeworkItem();

                                                // The whole files string is joined to the path, so a
                                                // category "2" item expects a single file name.
                                                homeworkItem.setFilePath(imagesPath + "/" + itemObject.getString("files"));
                                                // The image path holds the pdf_bg drawable's
                                                // resource id as a decimal string, not a URL.
                                                homeworkItem.setImagePath(String.valueOf(R.drawable.pdf_bg));

                                                SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:s");
                                                try {
                                                    Date date = outputFormat.parse(itemObject.getString("created_date"));
                                                    outputFormat.applyPattern("dd/MM/yyyy hh:mm a");
                                                    homeworkItem.setDate(outputFormat.format(date));
                                                } catch (ParseException pe) {
                                                    pe.printStackTrace();
                                                }
                                                homeworkItem.setSubjectName(itemObject.getString("subject_name"));
                                                homeworkItem.setComments(itemObject.getString("comments"));
                                                homeworkItem.setFileName(itemObject.getString("files"));
                                                homeworkItem.setSubjectId(itemObject.getString("subject_id"));

                                                homeworkItem.setCategory("2");
                                                // Unlike category "1", this adds the full joined
                                                // path, not the bare file name.
                                                fileNames.add(homeworkItem.getFilePath());
                                                homeworkItems.add(homeworkItem);
                                            }

                                        }

                                    }else {

                                        emptyLayout.setVisibility(View.VISIBLE);
                                        contentLayout.setVisibility(View.GONE);
                                    }

                                    // The layout manager and adapter are created again on every
                                    // successful reply, bound to the same homeworkItems list.
                                    layoutManager = new LinearLayoutManager(HwRemarksActivity.this,
                                            LinearLayoutManager.VERTICAL, false);
                                    homeworkList.setLayoutManager(layoutManager);
                                    homeworkList.setHasFixedSize(true);

                                    adapter = new HwRemarksAdapter(HwRemarksActivity.this, homeworkItems, fileNames, imagesPath);
                                    homeworkList.setAdapter(adapter);
                                    adapter.setItems(homeworkItems);

                                }
                            }else {

                                emptyLayout.setVisibility(View.VISIBLE);
                                contentLayout.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            emptyLayout.setVisibility(View.VISIBLE);
                            contentLayout.setVisibility(View.GONE);
                        }
                    }
                }

            });

            task.execute();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Only the first row is read. If the database has no such table or the table is empty, the
     * exception is caught and the id fields keep their earlier values, usually null. The request
     * then goes out without them.
     */
    private void loadStudentInfo(){

        Cursor cursor = null;
        try {
            // open the database
            if (Build.VERSION.SDK_INT >= 17) {
                // On API 17 and above, dataDir gives the app's private directory. The fallback
                // reaches the same directory through the files folder's parent. Either way the
                // file is looked up under /databases/.
                dbPathPrefix = getApplicationInfo().dataDir + "/databases/";
            } else {
                dbPathPrefix = getFilesDir().getParentFile().getPath() + "/databases/";
            }
            dbFilePath = dbPathPrefix + dbName;

            // openOrCreateDatabase makes an empty file if none exists, so a missing database shows
            // up as a failed query rather than a failed open.
            database = SQLiteDatabase.openOrCreateDatabase(dbFilePath, null);
            cursor = database.rawQuery("select uemail,student_name,class_id,school_id,student_id from SchoolParent", null);
            cursor.moveToFirst();

            email = cursor.getString(cursor.getColumnIndex("uemail"));
            studentName = cursor.getString(cursor.getColumnIndex("student_name"));
            classId = cursor.getString(cursor.getColumnIndex("class_id"));
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            studentId = cursor.getString(cursor.getColumnIndex("student_id"));

        }catch (Exception exception){
            exception.printStackTrace();
        } finally {
            // The cursor and database are closed on every path, including after an exception,
            // because the values have already been copied into fields.
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hwremarks);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, which would make
        // these calls fail.
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(HwRemarksActivity.this,R.color.ab_bg)));
        actionBar.setTitle("My HomeWork");
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);

        initViews();
        loadStudentInfo();

        // This placeholder only lasts until a reply arrives, since onResponse clears both lists
        // and adds it again.
        subjectNames.add("Select Subject");
        subjectIds.add("0");
        loadHomework(studentId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts like Back. The call still falls through to super for the return
            // value.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
