/*
 * Shows a school timetable image for the stored school and class. onCreate reads school_id and
 * class_id from the first row of the local SchoolParent table and checks connectivity. It calls
 * loadTimetable only when the device is online and both ids are non-empty. loadTimetable posts the
 * ids to the uploads endpoint. Its callback joins images_path with the first post's uploads field
 * into an image URL, sets the title text and loads the image into a zoomable PhotoView with Glide.
 * Back and the action-bar home button both lead to GridActivity.
 */
package com.pridevio.worldone;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.github.chrisbanes.photoview.PhotoView;
import com.pridevio.worldone.api.ApiEndpoints;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.network2.HttpPostTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Menu extends BaseActivity {

    ConnectionChecker networkChecker;
    /**
     * Set once in onCreate from ConnectionChecker and never refreshed, so a connection that
     * returns later does not trigger a load.
     */
    Boolean connected = false;
    PhotoView photoView;
    TextView titleView;
    SQLiteDatabase database;
    String databaseFile = "";
    /**
     * Static, so it is shared by every instance; each onCreate recomputes it before use.
     */
    private static String databasesPath = "";
    private static String databaseName = "SchoolParent";
    /**
     * Both ids start as "" so that a failed database read leaves them empty, and the length check
     * in onCreate then skips the network call.
     */
    String schoolId = "", classId = "";

    /**
     * Sends {school_id, class_id} as a JSON body through HttpPostTask and handles the reply
     * asynchronously in the listener. It relies on titleView and photoView already being bound by
     * onCreate.
     */
    public void loadTimetable() {
        try {
            JSONObject parms = new JSONObject();
            parms.put("school_id", schoolId);
            parms.put("class_id", classId);


            String url = settings.getBaseUrl() + ApiEndpoints.uploads;
            Log.e("url", url);
            Log.e("sending", parms.toString());
            HttpPostTask request = new HttpPostTask(this, parms, url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        if (response == null || TextUtils.isEmpty(response)) {
                            Toast.makeText(Menu.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                        } else {
                            Log.e("response", response);
                            try {
                                JSONObject obj = new JSONObject(response);
                                // The status key name comes from the string resource
                                // R.string.resp. Only the value "success" updates the screen; any
                                // other value is silently ignored.
                                String resp = obj.getString(getString(R.string.resp));

                                if (resp.equals("success")) {
                                    String imagesPath = obj.getString("images_path");
                                    JSONArray posts = obj.getJSONArray("posts");
                                    // Only the first post is used. If posts is empty,
                                    // getJSONObject(0) throws JSONException, which the outer catch
                                    // turns into the "Unable to contact server" toast.
                                    JSONObject id = posts.getJSONObject(0);
                                    String uploads = id.getString("uploads");
                                    // With images_path "imgs" and uploads "tt.png", this gives
                                    // "imgs/tt.png"; a slash is always inserted between the two
                                    // parts.
                                    String FINAL_URL = imagesPath + "/" + uploads;
                                    Log.e("TimeTable", FINAL_URL);
                                    try {
                                        // Errors from here on, such as a missing "title" key, only
                                        // reach this inner catch and are logged without a toast.
                                        titleView.setText(id.getString("title"));
                                        // The request is bound to the application context rather
                                        // than the activity, and the background drawable is shown
                                        // until the bitmap is decoded.
                                        RequestBuilder<Bitmap> requestBuilder = Glide.
                                                with(getApplicationContext()).
                                                asBitmap().
                                                load(FINAL_URL).
                                                placeholder(R.drawable.background);
                                        requestBuilder.into(new BitmapImageViewTarget(photoView) {
                                            @Override
                                            protected void setResource(Bitmap resource) {
                                                super.setResource(resource);
                                            }
                                        });
                                    } catch (Exception e) {
                                        Log.e("imgincatchis: ", e.toString());
                                    }

                                }

                            } catch (JSONException e) {
                                Log.e("TimeTable", e.toString());
                                Toast.makeText(Menu.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Starts the request and returns at once; onResponse runs later, once the task has a
            // result.
            request.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens GridActivity instead of simply finishing; this activity is not finished here.
        startActivity(new Intent(this, GridActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu);

        photoView = findViewById(R.id.ttimg);

        ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        ab.setTitle("MENU");
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setIcon(new ColorDrawable(Color.TRANSPARENT));
        ab.setDisplayUseLogoEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        ab.setDisplayHomeAsUpEnabled(true);
        titleView = findViewById(R.id.title);

        // Works out the app's private databases directory. API 17+ reads dataDir; older versions
        // take the parent of the files directory. Both give the same "<data dir>/databases/"
        // folder.
        try {
            if (Build.VERSION.SDK_INT >= 17) {
                databasesPath = getApplicationInfo().dataDir + "/databases/";
            } else {
                databasesPath = getFilesDir().getParentFile().getPath() + "/databases/";
            }
            //Database Location
            this.databaseFile = databasesPath + databaseName;

            SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
            this.database = database;
            // Only the first row is read. On an empty table, getString throws, the outer catch
            // logs it, and both ids stay "".
            Cursor cc = database.rawQuery("select school_name,school_id,class_id from SchoolParent", null);
            try {
                cc.moveToFirst();
                cc.getString(cc.getColumnIndex("school_name"));
                schoolId = cc.getString(cc.getColumnIndex("school_id"));
                classId = cc.getString(cc.getColumnIndex("class_id"));
            } finally {
                cc.close();
                database.close();
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
        networkChecker = new ConnectionChecker(getApplicationContext());
        connected = networkChecker.isConnected();
        if (connected) {
            // Both ids are required. If either is empty, nothing is requested and no message is
            // shown.
            if (classId.length() > 0 && schoolId.length() > 0) {
                loadTimetable();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is routed through onBackPressed, so it also opens GridActivity. The call still
        // falls through to the superclass handler.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
