/*
 * Lists showcase posts for the student found in the local SchoolParent database and filters them
 * with the search box. onCreate first attaches an empty ShowcaseAdapter, then reads the school,
 * student and class ids, and posts them through loadPosts if ConnectionChecker reports a
 * connection. A successful reply replaces the adapter with one built on the refilled images list
 * and the new path, and passes it the parsed posts through setItems. The no-data layout and the
 * search box are always shown opposite each other. Each text change passes the trimmed query to
 * whichever adapter is current.
 */
package com.pridevio.worldone;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.worldone.adapter.ShowcaseAdapter;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.f.Venue;
import com.pridevio.worldone.network2.HttpPostTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowCase_updated extends BaseActivity {

    RecyclerView showcaseList;
    EditText searchBox;
    LinearLayout noDataLayout;
    ShowcaseAdapter adapter;
    /**
     * Never filled here; every adapter gets it as its posts list, while the parsed items go
     * through setItems.
     */
    ArrayList<Venue> posts = new ArrayList<>();
    // The image names of each post (comma separated), handed to the adapter
    ArrayList<String> images = new ArrayList<>();
    /**
     * Stays empty until a successful reply, so the adapter made in onCreate gets an empty path.
     */
    String imagesPath = "";
    /**
     * Holds the "showcase" extra; only the value "yes" changes what back does.
     */
    String showcaseFlag;
    SQLiteDatabase database;
    String schoolId, studentId, classId;
    private static String databaseDir = "";
    private static String databaseName = "SchoolParent";

    private void loadPosts(JSONObject data, String url) {
        new HttpPostTask(ShowCase_updated.this, data, url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                if (response != null && !response.equals("")) {
                    Log.e("ShowcaseResponse", response);
                    try {
                        JSONObject object = new JSONObject(response);
                        String status = object.getString("status");
                        if (status.equals("success")) {
                            imagesPath = object.getString("images_path");
                            JSONArray postsArray = object.getJSONArray("posts");
                            // Parsed into a fresh list each time, while images is cleared and
                            // refilled in the same loop, so entry i of images belongs to item i.
                            ArrayList<Venue> items = new ArrayList<>();
                            images.clear();
                            for (int i = 0; i < postsArray.length(); i++) {
                                // A post missing any of these keys throws and ends the whole parse
                                // in the catch below, which shows the no-data layout.
                                JSONObject post = postsArray.getJSONObject(i);
                                // Venue fields are reused for post data: created_date goes to
                                // date, category to venue, thumbnail to code and video_id to time.
                                Venue venue = new Venue();
                                venue.setTitle(post.getString("title"));
                                venue.setDate(post.getString("created_date"));
                                venue.setVenue(post.getString("category"));
                                venue.setCode(post.getString("thumbnail"));
                                venue.setTime(post.getString("video_id"));
                                images.add(post.getString("files"));
                                items.add(venue);
                            }
                            // The new adapter is built after parsing so that it receives the
                            // imagesPath from this reply.
                            adapter = new ShowcaseAdapter(ShowCase_updated.this, posts, images, imagesPath);
                            showcaseList.setAdapter(adapter);
                            adapter.setItems(items);
                            if (items.size() != 0) {
                                noDataLayout.setVisibility(View.GONE);
                                searchBox.setVisibility(View.VISIBLE);
                            } else {
                                noDataLayout.setVisibility(View.VISIBLE);
                                searchBox.setVisibility(View.GONE);
                            }
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                            searchBox.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        noDataLayout.setVisibility(View.VISIBLE);
                        searchBox.setVisibility(View.GONE);
                    }
                } else {
                    // A null or empty reply only shows a toast; the list and the layouts stay as
                    // they were.
                    Toast.makeText(ShowCase_updated.this, "Please Retry", Toast.LENGTH_SHORT).show();
                }
            }
        }).execute();
    }

    @Override
    public void onBackPressed() {
        // When the screen was opened with showcase=yes, back also opens GridActivity; otherwise it
        // just closes.
        if ("yes".equals(showcaseFlag)) {
            finish();
            startActivity(new Intent(getApplicationContext(), GridActivity.class));
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow takes the same route as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showcase_updated);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        actionBar.setTitle("SHOWCASE");
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);

        showcaseFlag = getIntent().getStringExtra("showcase");
        showcaseList = (RecyclerView) findViewById(R.id.rvShowcase);
        searchBox = (EditText) findViewById(R.id.search_box);
        noDataLayout = (LinearLayout) findViewById(R.id.laynoData);
        showcaseList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Attached before loading, so the list and the search listener have an adapter even when
        // no request is made or the request fails.
        adapter = new ShowcaseAdapter(ShowCase_updated.this, posts, images, imagesPath);
        showcaseList.setAdapter(adapter);

        try {
            if (Build.VERSION.SDK_INT >= 17)
                databaseDir = getApplicationInfo().dataDir + "/databases/";
            else
                databaseDir = getFilesDir().getParentFile().getPath() + "/databases/";
            database = SQLiteDatabase.openOrCreateDatabase(databaseDir + databaseName, null);
            Cursor c = database.rawQuery("select school_id,student_id,class_id from SchoolParent", null);
            // Only the first row is read; with no row the ids stay null.
            if (c.moveToFirst()) {
                schoolId = c.getString(c.getColumnIndex("school_id"));
                studentId = c.getString(c.getColumnIndex("student_id"));
                classId = c.getString(c.getColumnIndex("class_id"));
            }
            c.close();
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (new ConnectionChecker(ShowCase_updated.this).isConnected()) {
            try {
                JSONObject object = new JSONObject();
                object.put("school_id", schoolId);
                object.put("student_id", studentId);
                // put removes the key for a null id, so any id that could not be read is left out
                // of the request.
                object.put("class_id", classId);
                loadPosts(object, settings.getBaseUrl() + "get-posts.php");
            } catch (Exception e) {
                Log.e("Exception", e.toString());
            }
        } else {
            Toast.makeText(ShowCase_updated.this, "Your not connected to internet", Toast.LENGTH_SHORT).show();
        }

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, including clearing the box, which passes an empty string.
                adapter.filter(searchBox.getText().toString().trim());
            }
        });
    }
}
