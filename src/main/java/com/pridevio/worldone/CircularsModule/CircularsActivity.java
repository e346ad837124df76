/*
 * Reads the student's school, class and student ids from a local SQLite row, sends them to the
 * server's circulars endpoint and shows the returned circulars in a searchable RecyclerView.
 * onCreate reads the ids, checks connectivity and calls fetchCirculars. The reply is handled after
 * a fixed delay and parsed into CircularItem objects plus a parallel list of file strings, and
 * both are handed to a new CircularsAdapter. The circulars list is created in onCreate before the
 * request and is shared with the adapter, whose filter rewrites it in place as the search box
 * changes. The shimmer, no-data and search views are toggled from the reply handler to show the
 * loading, empty and loaded states.
 */
package com.pridevio.worldone.CircularsModule;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.worldone.BaseActivity;
import com.pridevio.worldone.ConnectionChecker;
import com.pridevio.worldone.R;
import com.pridevio.worldone.ResponseListener;
import com.pridevio.worldone.network2.LoadingHttpTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircularsActivity extends BaseActivity {

    Button homeButton;
    /**
     * Full path of the local database, built from databaseDir and databaseName in onCreate.
     */
    String databaseFile;
    /**
     * Read from the first row of the local table and sent in the request body; they stay null if
     * the database read fails.
     */
    String schoolId, studentId, classId;
    /**
     * Created once in onCreate and then shared with the adapter, which swaps its contents while
     * filtering.
     */
    ArrayList<CircularItem> circulars;
    // File lists of the circulars, handed to the adapter
    ArrayList<String> files = new ArrayList<>();
    RecyclerView circularList;
    /**
     * Base URL taken from the reply's images_path; each post's file name is appended after a
     * slash.
     */
    String imagesPath;
    LinearLayout noDataLayout;
    /**
     * Loading placeholder, hidden once a non-empty reply is handled, whether parsing succeeds or
     * not.
     */
    LinearLayout shimmerLayout;
    EditText searchBox;
    LinearLayoutManager layoutManager;
    CircularsAdapter adapter;
    /**
     * Directory is chosen by SDK level in onCreate.
     */
    private static String databaseDir = "";
    /**
     * Used both as the database file name and as the table queried in onCreate.
     */
    private static String databaseName = "SchoolParent";
    SQLiteDatabase database;
    /**
     * Copied from the local row in onCreate, along with the login value below.
     */
    String mute = "";
    String userLogin = "";


    /**
     * Replays the item layout animation. The controller is attached first, then the data-change
     * notice forces a relayout, and scheduleLayoutAnimation makes that next layout run the
     * animation. The RecyclerView must already have an adapter, or getAdapter returns null here.
     */
    private void refreshLayoutAnimation(RecyclerView rv) {
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(
                rv.getContext(), R.anim.layout_anim
        );
        rv.setLayoutAnimation(controller);
        rv.getAdapter().notifyDataSetChanged();
        rv.scheduleLayoutAnimation();
    }

    /**
     * Sends data to url through LoadingHttpTask. A non-empty reply is parsed on a Handler after
     * the loader_delay resource, read as milliseconds. A null or empty reply only shows a retry
     * toast.
     */
    private void fetchCirculars(JSONObject data, String url) {
        new LoadingHttpTask(CircularsActivity.this, data, url, new ResponseListener() {
            @Override
            public void onResponse(final String response) {
               if (response != null && !response.equals("")) {
                    Log.e("CircularsResponse", response);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject object = new JSONObject(response);
                                String status = object.getString("status");
                                // Read before the status check, so a reply without images_path
                                // throws here and lands in the catch, which shows the no-data
                                // view.
                                imagesPath = object.getString("images_path");

                                shimmerLayout.setVisibility(View.GONE);
                                if (status.equals("success")) {
                                    JSONArray posts = object.getJSONArray("posts");
                                    // Emptied before refilling, so a repeat reply replaces the
                                    // earlier items.
                                    circulars.clear();
                                    if (posts.length() != 0) {
                                        noDataLayout.setVisibility(View.GONE);
                                        searchBox.setVisibility(View.VISIBLE);
                                        for (int i = 0; i < posts.length(); i++) {
                                            JSONObject circular = posts.getJSONObject(i);
                                            // Only category "1" (image files) and category "2" (a
                                            // single file opened by URL) become items; posts with
                                            // any other category are skipped.
                                            if(circular.getString("category").equals("1")){
                                                CircularItem item = new CircularItem();
                                                String concatenatedFiles = circular.getString("files");
                                                // Files arrive as one comma-separated string, and
                                                // only the first name builds the thumbnail URL:
                                                // "a.jpg,b.jpg" gives imagesPath + "/a.jpg". An
                                                // empty string still splits into one empty name,
                                                // which gives a URL ending in a slash.
                                                String[] splitFiles = concatenatedFiles.split(",");
                                                String firstFile = splitFiles[0];
                                                String firstFileUrl = imagesPath + "/" + firstFile;
                                                item.setImage(firstFileUrl);
                                                item.setTitle(circular.getString("title"));
                                                String date = circular.getString("created_date");
                                                // Parses the server time as year-month-day with a
                                                // 24-hour clock. The same formatter is then
                                                // re-patterned to output day/month/year with a
                                                // 12-hour clock and an AM/PM marker. If parsing
                                                // fails, the item's date is never set and stays
                                                // null.
                                                SimpleDateFormat currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:s");
                                                try {
                                                    Date dateNew = currentDate.parse(date);
                                                    currentDate.applyPattern("dd/MM/yyyy hh:mm a");
                                                    date = currentDate.format(dateNew);
                                                    item.setDate(date);
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                                item.setCategory("1");
                                                // The whole comma-separated list is kept both on the
                                                // item and in the parallel files list.
                                                item.setFiles(circular.getString("files"));
                                                files.add(circular.getString("files"));
                                                circulars.add(item);
                                            }else if(circular.getString("category").equals("2")){
                                                CircularItem item1 = new CircularItem();
                                                String concatenatedFiles = circular.getString("files");
                                                String[] splitFiles = concatenatedFiles.split(",");
                                                String firstFile = splitFiles[0];
                                                String firstFileUrl = imagesPath + "/" + firstFile; // This is the single URL
                                                item1.setFileUrl(firstFileUrl);
                                                // Stores the drawable's resource id as text; for
                                                // category "2" the adapter does not read it and
                                                // loads the same drawable directly.
                                                item1.setImage(String.valueOf(R.drawable.pdf_bg));
                                                item1.setTitle(circular.getString("title"));
                                                String date = circular.getString("created_date");
                                                SimpleDateFormat currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:s");
                                                try {
                                                    Date dateNew = currentDate.parse(date);
                                                    currentDate.applyPattern("dd/MM/yyyy hh:mm a");
                                                    date = currentDate.format(dateNew);
                                                    item1.setDate(date);
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                                item1.setCategory("2");
                                                circulars.add(item1);
                                                // For this category the files list gets the single
                                                // full URL rather than comma-separated names, so
                                                // entries in files differ in form by category.
                                                files.add(item1.getFileUrl());
                                            }
                                        }

                                    } else {
                                        noDataLayout.setVisibility(View.VISIBLE);
                                        searchBox.setVisibility(View.GONE);
                                    }
                                    // The layout manager and adapter are rebuilt on each
                                    // successful reply. setCirculars must follow setAdapter so the
                                    // adapter snapshots the full list that filtering restores
                                    // from.
                                    layoutManager = new LinearLayoutManager(CircularsActivity.this, LinearLayoutManager.VERTICAL, false);
                                    circularList.setLayoutManager(layoutManager);
                                    circularList.setHasFixedSize(true);
                                    adapter = new CircularsAdapter(CircularsActivity.this ,circulars, files,imagesPath);
                                    circularList.setAdapter(adapter);
                                    adapter.setCirculars(circulars);
                                    refreshLayoutAnimation(circularList);
                                }else{
                                    noDataLayout.setVisibility(View.VISIBLE);
                                    searchBox.setVisibility(View.GONE);
                                }

                            } catch (Exception e) {
                                // Any JSON or other failure while handling the reply falls back to
                                // the empty state, with search hidden.
                                e.printStackTrace();
                                shimmerLayout.setVisibility(View.GONE);
                                noDataLayout.setVisibility(View.VISIBLE);
                                searchBox.setVisibility(View.GONE);
                            }
                        }
                    }, Long.parseLong(getString(R.string.loader_delay)));
                } else {
                    Toast.makeText(CircularsActivity.this, "Please Retry", Toast.LENGTH_SHORT).show();
                }
            }
        }).execute();
    }

    /**
     * Hides the soft keyboard for the given activity's window; onCreate calls it before looking up
     * the views.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        // Closes the activity directly; the Up arrow and the home button both end up finishing it.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's Up arrow arrives as android.R.id.home and closes the screen; the call
        // still falls through to the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circulars);

        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        ab.setTitle("CIRCULARS");
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setIcon(new ColorDrawable(Color.TRANSPARENT));
        ab.setDisplayUseLogoEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        ab.setDisplayHomeAsUpEnabled(true);
        hideKeyboard(CircularsActivity.this);
        circularList = (RecyclerView) findViewById(R.id.circularlist);
        homeButton = (Button) findViewById(R.id.homebutton);
        noDataLayout = (LinearLayout) findViewById(R.id.laynoData);
        searchBox = (EditText) findViewById(R.id.search_box);
        shimmerLayout = (LinearLayout) findViewById(R.id.shimmerFrame);

        searchBox.clearFocus();
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Must exist before fetchCirculars runs, because the reply handler clears and fills it.
        circulars = new ArrayList<>();
        // Database Stuffs
        Cursor details = null;
        try {
            // API 17 and up reads dataDir from ApplicationInfo; older versions derive the app data
            // folder from the parent of the files directory.
            if (Build.VERSION.SDK_INT >= 17)
                databaseDir = getApplicationInfo().dataDir + "/databases/";
            else
                databaseDir = getFilesDir().getParentFile().getPath() + "/databases/";

            databaseFile = databaseDir + databaseName;
            database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
            // Only the first row is read. With no rows, moveToFirst fails and the getString calls
            // throw, and the catch then leaves the ids null.
            details = database.rawQuery("select mute,ulogin,school_id,student_id,class_id from SchoolParent", null);
            details.moveToFirst();
            mute = details.getString(details.getColumnIndex("mute"));
            userLogin = details.getString(details.getColumnIndex("ulogin"));
            studentId = details.getString(details.getColumnIndex("student_id"));
            schoolId = details.getString(details.getColumnIndex("school_id"));
            classId = details.getString(details.getColumnIndex("class_id"));
            // The cursor and database are closed right after reading; the catch closes them too if
            // the read failed partway.
            details.close();
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (details != null && !details.isClosed()) details.close();
            if (database != null && database.isOpen()) database.close();
        }
        // The request is sent only when ConnectionChecker reports a connection; otherwise a toast
        // is shown and nothing is fetched.
        if (new ConnectionChecker(CircularsActivity.this).isConnected()) {
            try {
                JSONObject object = new JSONObject();
                object.put("school_id", schoolId);
                object.put("class_id", classId);
                object.put("student_id", studentId);
                // The endpoint is the configured base URL with getCirculars.php appended.
                fetchCirculars(object, this.settings.getBaseUrl() + "getCirculars.php");
            } catch (Exception e) {
                Log.e("Exception", e.toString());
            }
        } else {
            Toast.makeText(CircularsActivity.this, "Your not connected to internet", Toast.LENGTH_SHORT).show();
        }

        // Each edit re-filters the adapter's list on the trimmed text, matched case-insensitively
        // against title and date; clearing the box restores every loaded item.
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                adapter.filter(searchBox.getText().toString().trim());
            }
        });
    }

}
