/*
 * Shows a student's digital content. onCreate reads the school, student and class ids from the
 * local SchoolParent SQLite table. After a configured delay it checks connectivity and posts the
 * student and school ids to the digital-content endpoint. The loadDigitalContent callback turns
 * each returned entry into a ContentItem by category, fills the subject spinner and builds a new
 * DigitalContentAdapter over contentItems and filePaths. Picking a subject filters the adapter
 * and, for a real subject, calls loadChapters to fetch its chapters; picking a chapter filters
 * again.
 */
package com.pridevio.worldone.DigitalContent;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.worldone.BaseActivity;
import com.pridevio.worldone.ConnectionChecker;
import com.pridevio.worldone.R;
import com.pridevio.worldone.ResponseListener;
import com.pridevio.worldone.api.ApiEndpoints;
import com.pridevio.worldone.network2.LoadingHttpTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DigitalContentActivity extends BaseActivity {

    String muteStatus = "";
    Spinner subjectSpinner, chapterSpinner;

    String userLogin = "";
    LinearLayout digitalContentLayout, contentLayout, noDataLayout;
    RecyclerView recyclerView;
    DigitalContentAdapter contentAdapter;
    ArrayList<ContentItem> contentItems;
    /**
     * The name and id lists are parallel: spinner position n maps to subjectIds.get(n) or
     * chapterIds.get(n). Index 0 holds a prompt paired with an empty id, so selecting the subject
     * prompt passes "" to the adapter filter.
     */
    ArrayList<String> subjectNames = new ArrayList<>();
    ArrayList<String> chapterNames = new ArrayList<>();
    ArrayList<String> subjectIds = new ArrayList<>();
    ArrayList<String> chapterIds = new ArrayList<>();
    /**
     * imagesPath is taken from each content response and used as the prefix for thumbnail and
     * download paths. It stays null until a response reaches that field.
     */
    String studentId, schoolId, classId, imagesPath;
    Button homeButton;
    LinearLayout shimmerLayout;
    LinearLayoutManager layoutManager;
    SQLiteDatabase database;
    /**
     * databasePath is static and is recomputed in onCreate before databaseFilePath is built from
     * it and databaseName.
     */
    private static String databasePath = "";
    private static String databaseName = "SchoolParent";
    String databaseFilePath;

    /**
     * filePaths gets one entry for every parsed item, in the same order as contentItems. Category
     * 2 adds its full download URL; the other categories add the trimmed raw files string.
     */
    ArrayList<String> filePaths;
    /**
     * The lookups only find views after setContentView has inflated activity_digital, so onCreate
     * calls this after the layout is set and before any listener is attached.
     */
    private void initViews() {
        recyclerView = findViewById(R.id.rvDigitalContent);
        subjectSpinner = findViewById(R.id.spSubjects);
        chapterSpinner = findViewById(R.id.spChapters);
        digitalContentLayout = findViewById(R.id.ll_DigitalContent);
        contentLayout = findViewById(R.id.liner_lay);
        noDataLayout = findViewById(R.id.laynoData);
        homeButton = findViewById(R.id.homebutton);
        shimmerLayout = findViewById(R.id.shimmerFrame);
    }

    /**
     * Installs the layout animation, then notifies the adapter so every row is rebound, then
     * schedules the animation for the next layout pass. getAdapter() must already be set, which is
     * why this runs right after setAdapter.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_anim);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Posts the school id and the chosen subject id to the chapters endpoint. The response
     * replaces the chapter spinner's contents and listener; nothing is returned to the caller.
     */
    private void loadChapters(String subjectId) {
        JSONObject params = new JSONObject();
        try {
            params.put("school_id", schoolId);
            params.put("master_class_subject_id", subjectId);
            com.pridevio.worldone.network2.HttpPostTask task = new com.pridevio.worldone.network2.HttpPostTask(this, params, settings.getBaseUrl() + ApiEndpoints.ExtraEndpoints.subjectChapters, new com.pridevio.worldone.callback.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    Log.e("getChapters",response);
                    // The lists are cleared before refilling so repeated subject choices don't
                    // pile up chapters. Re-adding the prompt keeps index 0 aligned with the empty
                    // id. Example: two chapters returned gives names [Select Chapters, A, B] and
                    // ids ["", idA, idB]; picking B at position 2 filters by idB.
                    chapterNames.clear();
                    chapterIds.clear();
                    chapterNames.add("Select Chapters");
                    chapterIds.add("");
                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonChapterArr = jsonObject.getJSONArray("chapters");
                        for(int i=0;i<jsonChapterArr.length();i++){
                            JSONObject jsonObject1 = jsonChapterArr.getJSONObject(i);
                            chapterNames.add(jsonObject1.getString("chapter_name"));
                            chapterIds.add(jsonObject1.getString("id"));
                        }

                        // A new adapter and listener are installed on every response. A chapter
                        // pick calls filterItems with the chapter id and "2", the same method the
                        // subject spinner calls with "1"; the prompt, which the spinner also
                        // selects itself when its adapter is set, filters by the chosen subject.
                        chapterSpinner.setAdapter(new ArrayAdapter<String>(DigitalContentActivity.this, android.R.layout.simple_dropdown_item_1line, chapterNames));
                        chapterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                String chapterId = chapterIds.get(position);
                                contentAdapter.filterItems(position == 0 ? subjectIds.get(subjectSpinner.getSelectedItemPosition()) : chapterId, position == 0 ? "1" : "2");
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });

                    } catch (JSONException e) {
                        // A parse failure is only logged. The spinner keeps its previous adapter
                        // and listener even though the shared lists were already cleared and
                        // partly refilled.
                        e.printStackTrace();
                    }
                }
            });
            // The request runs asynchronously, so the chapter spinner updates only when onResponse
            // fires. The surrounding catch only covers building the parameters.
            task.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts jsonObject to webURL and handles the whole result inside the callback. Every response
     * path, including an empty one or a parse failure, ends by building a fresh layout manager and
     * adapter over whatever contentItems and filePaths hold.
     */
    private void loadDigitalContent(JSONObject jsonObject, String webURL) {
        LoadingHttpTask task = new LoadingHttpTask(this, jsonObject, webURL, new ResponseListener() {

            @Override
            public void onResponse(String response) {
                Log.e("DigitalContentResponse", response);
                // The subject prompt is appended to the existing lists without clearing them
                // first.
                subjectNames.add("Select Subjects");
                subjectIds.add("");
                // A null or empty body only shows a retry toast. Parsing is skipped, so the
                // shimmer stays visible, and the adapter is still rebuilt at the end.
                if (response == null || response.equals("")) {
                    Toast.makeText(DigitalContentActivity.this, "Please Retry", Toast.LENGTH_SHORT).show();
                } else {
                    String vimeoUrl = "";
                    try {

                        // getString throws if status, vimeo_url or images_path is absent. That
                        // jumps to the catch before the shimmer is hidden and before any item or
                        // subject is parsed.
                        JSONObject jsonObjectResult = new JSONObject(response);
                        String status = jsonObjectResult.getString("status");
                        vimeoUrl = jsonObjectResult.getString("vimeo_url");
                        imagesPath = jsonObjectResult.getString("images_path");

                        shimmerLayout.setVisibility(View.GONE);
                        // Any status other than "success" leaves the layouts as they were and
                        // parses no content or subjects.
                        if (status.equals("success")) {
                            if(jsonObjectResult.has("digital_content")) {
                                JSONArray jsonArray = jsonObjectResult.getJSONArray("digital_content");
                                // Both an empty digital_content array and a missing key show the
                                // no-data layout over the drawable background instead of the list.
                                if (jsonArray.length() != 0) {
                                    contentItems.clear();
                                    digitalContentLayout.setBackgroundColor(getResources().getColor(R.color.digital_content_bg));
                                    contentLayout.setVisibility(View.VISIBLE);
                                    noDataLayout.setVisibility(View.GONE);

                                    // Each category value "1" to "4" becomes the matching type
                                    // string; any other category is skipped. Chapter and subject
                                    // ids are read as ints and stored as strings so the adapter
                                    // can compare them with the spinner id strings.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonDCObject = jsonArray.getJSONObject(i);
                                        if (jsonDCObject.getString("category").equals("1")) {
                                            ContentItem contentItem = new ContentItem();
                                            // The thumbnail uses only the first comma-separated
                                            // file name, while the whole trimmed list is kept as
                                            // the file name. Example: imagesPath "P" and files
                                            // "a.jpg,b.jpg" give thumbnail "P/a.jpg" and file name
                                            // "a.jpg,b.jpg".
                                            contentItem.setThumbnailUrl(imagesPath + "/" + jsonDCObject.getString("files").split(",")[0]);
                                            contentItem.setTitle(jsonDCObject.getString("title"));
                                            contentItem.setType("1");
                                            contentItem.setSubtitle("");
                                            contentItem.setSortOrder(jsonDCObject.getInt("id"));
                                            contentItem.setSubtitle("");
                                            contentItem.setBaseUrl(vimeoUrl);

                                            contentItem.setDescription(jsonDCObject.getString("updated_by"));
                                            contentItem.setChapter(String.valueOf(jsonDCObject.getInt("chapter_id")));
                                            contentItem.setSubject(String.valueOf(jsonDCObject.getInt("master_class_subject_id")));
                                            contentItem.setFileName(jsonDCObject.getString("files").trim());

                                            filePaths.add(jsonDCObject.getString("files").trim());
                                            contentItems.add(contentItem);
                                        } else if (jsonDCObject.getString("category").equals("2")) {
                                            ContentItem contentItem = new ContentItem();
                                            // The download URL is built the same way from the
                                            // first file. The thumbnail field holds the pdf_bg
                                            // drawable resource id written as a decimal string,
                                            // not a URL.
                                            contentItem.setDownloadUrl(imagesPath + "/" + jsonDCObject.getString("files").split(",")[0]);
                                            contentItem.setThumbnailUrl(String.valueOf(R.drawable.pdf_bg));
                                            contentItem.setTitle(jsonDCObject.getString("title"));

                                            contentItem.setFileName(jsonDCObject.getString("files").trim());
                                            contentItem.setType("2");
                                            contentItem.setSortOrder(jsonDCObject.getInt("id"));
                                            contentItem.setBaseUrl(vimeoUrl);
                                            contentItem.setSubtitle("");
                                            contentItem.setDescription(jsonDCObject.getString("updated_by"));
                                            contentItem.setChapter(String.valueOf(jsonDCObject.getInt("chapter_id")));
                                            contentItem.setSubject(String.valueOf(jsonDCObject.getInt("master_class_subject_id")));
                                            contentItems.add(contentItem);
                                            filePaths.add(contentItem.getDownloadUrl());
                                        } else if (jsonDCObject.getString("category").equals("3")) {
                                            ContentItem contentItem = new ContentItem();
                                            // For video_type "1", files is used as a YouTube video
                                            // id inside a thumbnail image URL. For "2" it is
                                            // appended to a Vimeo video URL. Any other video_type
                                            // leaves the thumbnail unset.
                                            String videoThumbnail = null;
                                            if (jsonDCObject.getString("video_type").equals("1")) {
                                                videoThumbnail = settings.getByKey("YoutubeThumbUrl", "http://img.youtube.com/vi/") + jsonDCObject.getString("files") + "/0.jpg";
                                                contentItem.setThumbnailUrl(videoThumbnail);
                                            } else if (jsonDCObject.getString("video_type").equals("2")) {
                                                videoThumbnail = settings.getByKey("VimeoThumbUrl", "https://vimeo.com/video/") + jsonDCObject.getString("files");
                                                contentItem.setThumbnailUrl(videoThumbnail);
                                            }
                                            contentItem.setTitle(jsonDCObject.getString("title"));
                                            contentItem.setVideoType(jsonDCObject.getString("video_type"));
                                            contentItem.setType("3");
                                            contentItem.setSortOrder(jsonDCObject.getInt("id"));
                                            contentItem.setBaseUrl(vimeoUrl);
                                            contentItem.setSubtitle("");
                                            contentItem.setDescription(jsonDCObject.getString("updated_by"));
                                            contentItem.setChapter(String.valueOf(jsonDCObject.getInt("chapter_id")));
                                            contentItem.setSubject(String.valueOf(jsonDCObject.getInt("master_class_subject_id")));
                                            contentItem.setFileName(jsonDCObject.getString("files").trim());
                                            filePaths.add(jsonDCObject.getString("files").trim());

                                            contentItems.add(contentItem);
                                        } else if (jsonDCObject.getString("category").equals("4")) {
                                            ContentItem contentItem = new ContentItem();
                                            // Category 4 gets an empty thumbnail; its trimmed
                                            // files string goes into both the file name and
                                            // filePaths.
                                            contentItem.setThumbnailUrl("");
                                            contentItem.setTitle(jsonDCObject.getString("title"));
                                            contentItem.setType("4");
                                            contentItem.setSubtitle("");
                                            contentItem.setBaseUrl(vimeoUrl);
                                            contentItem.setSortOrder(jsonDCObject.getInt("id"));
                                            contentItem.setSubtitle("");
                                            contentItem.setDescription(jsonDCObject.getString("updated_by"));
                                            contentItem.setChapter(String.valueOf(jsonDCObject.getInt("chapter_id")));
                                            contentItem.setSubject(String.valueOf(jsonDCObject.getInt("master_class_subject_id")));
                                            contentItem.setFileName(jsonDCObject.getString("files").trim());
                                            filePaths.add(jsonDCObject.getString("files").trim());
                                            contentItems.add(contentItem);
                                        }
                                    }
                                } else {
                                    digitalContentLayout.setBackgroundResource(R.drawable.digital_content_bg);
                                    contentLayout.setVisibility(View.GONE);
                                    noDataLayout.setVisibility(View.VISIBLE);
                                }
                            } else {
                                digitalContentLayout.setBackgroundResource(R.drawable.digital_content_bg);
                                contentLayout.setVisibility(View.GONE);
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                            // Subjects are parsed only when the status is success, but whether or
                            // not any content was present.
                            if(jsonObjectResult.has("subjects")) {
                                JSONArray subjectArray = jsonObjectResult.getJSONArray("subjects");
                                for (int i = 0; i < subjectArray.length(); i++) {
                                    JSONObject jsonObjects = subjectArray.getJSONObject(i);
                                    subjectNames.add(jsonObjects.getString("subject_name"));
                                    subjectIds.add(jsonObjects.getString("master_class_subject_id"));
                                }
                                subjectSpinner.setAdapter(new ArrayAdapter<String>(DigitalContentActivity.this, android.R.layout.simple_dropdown_item_1line, subjectNames));
                                subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        String subjectId = subjectIds.get(position);
                                        contentAdapter.filterItems(subjectId,"1");
                                        if(!subjectId.equals("")){
                                            loadChapters(subjectId);
                                        }else{
                                            // These lists are the ones the current chapter adapter
                                            // wraps, so clearing them changes what that spinner
                                            // shows.
                                            chapterNames.clear();
                                            chapterIds.clear();
                                            chapterNames.add("Select Chapters");
                                            chapterIds.add("");
                                            chapterSpinner.setSelection(0);
                                            contentAdapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });
                            }
                        }

                    } catch (Exception e) {
                        // Any exception stops parsing at that point. Items already added stay in
                        // contentItems and are still shown by the adapter built below.
                        e.printStackTrace();
                    }
                }
                // This block runs on every response path, so each response replaces the layout
                // manager and the adapter.
                layoutManager = new LinearLayoutManager(DigitalContentActivity.this, LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setHasFixedSize(true);

                // imagesPath may still be null if the response failed before that field was read.
                contentAdapter = new DigitalContentAdapter(DigitalContentActivity.this, contentItems,filePaths,imagesPath);
                recyclerView.setAdapter(contentAdapter);
                contentAdapter.setItems(contentItems);
                runLayoutAnimation(recyclerView);
            }
        });
        task.execute();
    }


    /**
     * The order matters. The item lists exist before any request can answer, the ids are read from
     * the database before the delayed request uses them, and initViews runs before listeners are
     * attached to the views it finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_digital);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        actionBar.setTitle("DIGITAL CONTENT");
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setIcon(new ColorDrawable(0));
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);




        contentItems = new ArrayList<>();
        filePaths = new ArrayList<>();

        Cursor cursor = null;
         try {
            // On API 17 and later the path comes from the app's data directory; earlier versions
            // use the files directory's parent. Both end in /databases/.
            if (Build.VERSION.SDK_INT >= 17)
                databasePath = this.getApplicationInfo().dataDir + "/databases/";
            else
                databasePath = this.getFilesDir().getParentFile().getPath()
                        + "/databases/";

            databaseFilePath = databasePath + databaseName;

            database = SQLiteDatabase.openOrCreateDatabase(databaseFilePath,
                    null);
            // Only the first row is read. On an empty table moveToFirst returns false and
            // getString throws. The catch then leaves the ids null, and JSONObject.put with a null
            // value drops that key from the request.
            cursor = database.rawQuery("select mute,ulogin,school_id,student_id,class_id from SchoolParent", null);
            cursor.moveToFirst();
            muteStatus = cursor.getString(cursor.getColumnIndex("mute"));
            userLogin = cursor.getString(cursor.getColumnIndex("ulogin"));
            studentId = cursor.getString(cursor.getColumnIndex("student_id"));
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            classId = cursor.getString(cursor.getColumnIndex("class_id"));

            cursor.close();
            database.close();

        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) cursor.close();
            if (database != null && database.isOpen()) database.close();
        }

        initViews();
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // The delay comes from the loader_delay string resource parsed as a long, so a non-numeric
        // value throws from onCreate. Connectivity is checked when the delay ends, not at
        // creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                ConnectionChecker connectionChecker = new ConnectionChecker(DigitalContentActivity.this);
                if(connectionChecker.isConnected()){
                    try {
                        JSONObject params = new JSONObject();
                        params.put("student_id",  studentId);
                        params.put("school_id",  schoolId);

                        loadDigitalContent(params, settings.getBaseUrl() + ApiEndpoints.ExtraEndpoints.digitalContent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    // When offline, the dialog's Okay button dismisses it and finishes the
                    // activity.
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(DigitalContentActivity.this);
                    builder.setMessage("Internet Connection Not Available");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                   builder.show();

                }
            }
        }, Long.parseLong(getString(R.string.loader_delay)));

        // Seeds the chapter spinner with only the prompt so it has content before any subject is
        // picked. This listener does nothing until loadChapters installs its own.
        chapterNames.add("Select Chapters");
        chapterIds.add("");
        chapterSpinner.setAdapter(new ArrayAdapter<String>(DigitalContentActivity.this, android.R.layout.simple_dropdown_item_1line, chapterNames));
        chapterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the action bar triggers the same back handling as the system back key;
        // the call then falls through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
