/*
 * Shows a school's social media buttons: onCreate reads the school id from the first row of the
 * local SchoolParent SQLite table, then, if the device is online, loadSocialMedia posts that id to
 * the school details endpoint. The response's schoolDetails object decides which of the five
 * buttons stay visible. The Facebook, YouTube, Twitter and Instagram buttons open their link in
 * Connect_webview, while WhatsApp builds a send link and opens it through an ACTION_VIEW intent.
 * When none of the five entries holds a link, a dialog says so and closes the page. schoolId must
 * be filled by onCreate before loadSocialMedia runs, since it is the only value sent.
 */
package com.pridevio.worldone;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.pridevio.worldone.api.ApiEndpoints;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.network2.HttpPostTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Connect_page extends BaseActivity {

    Button facebookButton, youtubeButton, twitterButton, instagramButton, whatsAppButton;
    SQLiteDatabase database;
    Cursor cursor;
    /**
     * Filled from the first database row in onCreate; if that read fails the page finishes before
     * any request, so they are never sent while still empty.
     */
    String schoolName = "";
    String schoolId = "";
    String studentId = "";
    String databaseFile;
    /**
     * Set to true when any of the five schoolDetails entries holds a link; nothing sets it back to
     * false, so the empty-links dialog depends only on the first reply this activity handles.
     */
    boolean hasSocialLinks=false;
    /**
     * dbDirectory is static and rewritten on every onCreate, so all instances build the same
     * database path from it.
     */
    private static String dbName = "SchoolParent";
    private static String dbDirectory = "";

    /**
     * Builds {"school_id": schoolId} and posts it to the base URL plus ApiEndpoints.schoolDetails
     * through HttpPostTask. execute() only starts the task, so every UI change happens later in
     * onResponse. An exception while building the request is printed and nothing is sent.
     */
    public void loadSocialMedia() {
        try {
            JSONObject object = new JSONObject();
            object.put("school_id", schoolId);
            String url = settings.getBaseUrl() + ApiEndpoints.schoolDetails;

            Log.e("url", url);
            Log.e("sending", object.toString());
            HttpPostTask task = new HttpPostTask(Connect_page.this, object, url, new ResponseListener() {
                @Override
                public void onResponse(String json) {
                    try {
                        // A null or empty body is treated as not reaching the server and only
                        // shows a toast.
                        if (json != null && !TextUtils.isEmpty(json)) {
                            Log.e("SocialMedia", json);

                            try {
                                JSONObject object = new JSONObject(json);

                                // The status key name comes from the R.string.resp resource; any
                                // value other than "1" leaves every button as the layout set it
                                // and shows no dialog.
                                if (object.getString(getString(R.string.resp)).equals("1")) {
                                    // response success


                                    JSONArray imagesArray = object.getJSONArray("images");

                                    // Declared final so the click listeners below can read links
                                    // from it when clicked; a missing schoolDetails object throws
                                    // here and is printed by the catch around this block.
                                    final JSONObject details = object.getJSONObject("schoolDetails");

                                    try {
                                        // optString returns an empty string for a missing key and
                                        // the text null for a JSON null, so both hide the button;
                                        // only a non-empty link keeps it visible and sets
                                        // hasSocialLinks. The same test repeats for each of the
                                        // five keys.
                                        if (details.optString("facebook").equals("") || details.optString("facebook").equals("null")) {
                                            facebookButton.setVisibility(View.GONE);
                                        } else {
                                            hasSocialLinks=true;
                                            facebookButton.setVisibility(View.VISIBLE);
                                        }

                                        // The listener is attached even when the button is hidden;
                                        // a GONE button receives no clicks, so only visible
                                        // buttons reach it. The link is read from details at click
                                        // time, not copied now.
                                        facebookButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                try {
                                                    // Connect_webview takes the link from the url extra
                                                    // and loads it in its WebView.
                                                    startActivity(new Intent(Connect_page.this, Connect_webview.class).putExtra("url", details.getString("facebook")));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });


                                        if (details.optString("youtube").equals("") || details.optString("youtube").equals("null")) {
                                            youtubeButton.setVisibility(View.GONE);
                                        } else {
                                            hasSocialLinks=true;
                                            youtubeButton.setVisibility(View.VISIBLE);
                                        }

                                        youtubeButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                try {
                                                    startActivity(new Intent(Connect_page.this, Connect_webview.class).putExtra("url", details.getString("youtube")));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });

                                        if (details.optString("twitter").equals("") || details.optString("twitter").equals("null")) {
                                            twitterButton.setVisibility(View.GONE);
                                        } else {
                                            hasSocialLinks=true;
                                            twitterButton.setVisibility(View.VISIBLE);
                                        }

                                        twitterButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                try {
                                                    startActivity(new Intent(Connect_page.this, Connect_webview.class).putExtra("url", details.getString("twitter")));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });


                                        if (details.optString("instagram").equals("") || details.optString("instagram").equals("null")) {
                                            instagramButton.setVisibility(View.GONE);
                                        } else {
                                            hasSocialLinks=true;
                                            instagramButton.setVisibility(View.VISIBLE);
                                        }

                                        instagramButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                try {
                                                    startActivity(new Intent(Connect_page.this, Connect_webview.class).putExtra("url", details.getString("instagram")));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });

                                        if (details.optString("whatsapp").equals("") || details.optString("whatsapp").equals("null")) {
                                            whatsAppButton.setVisibility(View.GONE);
                                        } else {
                                            hasSocialLinks=true;
                                            whatsAppButton.setVisibility(View.VISIBLE);
                                        }

                                        // Unlike the other four, WhatsApp does not go through
                                        // Connect_webview; the stored number becomes part of a
                                        // send link handed to the system.
                                        whatsAppButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                try {
                                                    // "91" is the country code put in front of the stored number
                                                    String url = "https://api.whatsapp.com/send?phone=" + "91" + details.getString("whatsapp");
                                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                                    i.setData(Uri.parse(url));
                                                    startActivity(i);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });


                                        // Checked only after all five keys are examined, so a
                                        // single link anywhere keeps the page open.
                                        if (!hasSocialLinks) {
                                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Connect_page.this);
                                            alertDialogBuilder.setMessage("Social Media Data Not Available");
                                            alertDialogBuilder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    // Pressing Okay finishes this activity, since no
                                                    // button on it would do anything.
                                                    Connect_page.this.finish();

                                                }
                                            });
                                            alertDialogBuilder.show();
                                        }


                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {


                            Toast.makeText(Connect_page.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            task.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Order matters: the action bar and buttons are set up, then the ids are read from the local
     * database, and only then is the network request made, because loadSocialMedia sends schoolId
     * and touches the buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_page);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(Connect_page.this, R.color.ab_bg)));
        actionBar.setTitle("SOCIAL MEDIA");
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        // A transparent ColorDrawable (colour 0) leaves the icon slot blank while the
        // ic_left_arrow up indicator is shown.
        actionBar.setIcon(new ColorDrawable(0));
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);

        facebookButton = (Button) findViewById(R.id.facebook);
        youtubeButton = (Button) findViewById(R.id.youtube);
        twitterButton = (Button) findViewById(R.id.twitter);
        instagramButton = (Button) findViewById(R.id.instagram);
        whatsAppButton = (Button) findViewById(R.id.whatsApp);

        try
        {
            Context mainContext = this;

            // API 17 and above take the data directory from ApplicationInfo; older versions use
            // the parent of the files directory. Both end in /databases/, giving for example <data
            // dir>/databases/SchoolParent.
            if (Build.VERSION.SDK_INT >= 17)
                dbDirectory =getApplicationInfo().dataDir + "/databases/";
            else
                dbDirectory = mainContext.getFilesDir().getParentFile().getPath() +"/databases/";


            databaseFile = dbDirectory + dbName ;

            // openOrCreateDatabase makes an empty file when none exists; the query then fails
            // because the SchoolParent table is absent, and the catch below closes the page.
            database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
            cursor = database.rawQuery("select school_name,school_id,student_name,student_id,gcm_id,uemail,upwd,utype,mute,ulogin,class_id,class_type from SchoolParent", null);
            Log.e("schol_name", String.valueOf(cursor.getCount()));
            // Only the first row is used; with no rows moveToFirst returns false and the getString
            // calls throw, which also ends in the catch.
            cursor.moveToFirst();
            schoolName = cursor.getString(cursor.getColumnIndex("school_name"));
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            studentId = cursor.getString(cursor.getColumnIndex("student_id"));
            cursor.close();
            database.close();

        }
        catch (Exception e)
        {
            // Without the local record there is no school id to send, so a toast is shown and the
            // page finishes; the finally block still runs before the return takes effect.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),"Something Went Wrong Please Try Again",Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        finally
        {
            // Covers the case where an exception skipped the closes inside the try; the isOpen
            // check keeps the database from being closed a second time.
            if (cursor != null) cursor.close();
            if (database != null && database.isOpen()) database.close();
        }

        // Offline, only a toast is shown and the buttons keep their layout state; no retry happens
        // on this screen.
        ConnectionChecker checker=new ConnectionChecker(this);
        if(checker.isConnected()){



            loadSocialMedia();
        }else{

            Toast.makeText(getApplicationContext(),"Please Check your internet connection",Toast.LENGTH_LONG).show();
        }



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow in the action bar reports android.R.id.home and behaves like Back; the
        // returned value still comes from the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
