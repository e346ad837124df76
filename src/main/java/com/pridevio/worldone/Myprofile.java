/*
 * Shows the logged-in student's profile. onCreate hides the action bar, wires a back button, a
 * settings button and a third button whose label and target depend on the "isNormalLogin"
 * preference. It then reads school_id and student_id from the first SchoolParent row and calls
 * loadProfile if the device is online. loadProfile posts those ids to the student-info endpoint
 * through LoadingHttpTask. After a delay taken from R.string.loader_delay, the callback swaps the
 * shimmer placeholder for the profile layout and fills the text fields and a circle-cropped photo
 * from the JSON. The database opened in onCreate stays open until onDestroy.
 */
package com.pridevio.worldone;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.pridevio.worldone.MobileLogin.SiblingActivity;
import com.pridevio.worldone.api.ApiEndpoints;
import com.pridevio.worldone.network2.LoadingHttpTask;
import com.pridevio.worldone.views.CircularImageView;

import org.json.JSONObject;

public class Myprofile extends BaseActivity {

    /**
     * Opened in onCreate and left open for the activity's lifetime; onDestroy closes it.
     */
    public SQLiteDatabase database;
    String databaseFile;
    String databasesPath = "";
    String databaseName = "SchoolParent";
    /**
     * Seeded from the local database, then overwritten with the server's values on a successful
     * response.
     */
    String schoolId, studentId;
    TextView firstNameView, lastNameView, phoneView, classView, dobView, emailView, changePasswordView;
    boolean connected;
    /**
     * The "Users" preferences file, read for the "isNormalLogin" flag.
     */
    SharedPreferences prefs;
    String imageUrl;
    ImageView image, backButton, settingsButton;
    CircularImageView profileImage;
    /**
     * shimmerFrame is the loading placeholder; profileData stays hidden until the delayed callback
     * runs.
     */
    LinearLayout shimmerFrame, profileData;

    /**
     * Posts {school_id, student_id} as JSON. The reply is handled on a Handler after the loader
     * delay, and the profile views are filled from it.
     */
    public void loadProfile() {

        try {

            JSONObject parms = new JSONObject();
            parms.put("school_id", schoolId);
            parms.put("student_id", studentId);
            String url = settings.getBaseUrl() + ApiEndpoints.studentInfo;
            LoadingHttpTask loadingTask = new LoadingHttpTask(this, parms, url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    // The delay is R.string.loader_delay parsed as milliseconds. A non-numeric
                    // value makes Long.parseLong throw before anything is posted.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // The layouts are swapped before the response is checked, so an empty
                            // or failed response still reveals the profile area with its old
                            // contents.
                            shimmerFrame.setVisibility(View.GONE);
                            profileData.setVisibility(View.VISIBLE);

                            try {
                                if (response == null || TextUtils.isEmpty(response)) {

                                    Toast.makeText(Myprofile.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                                } else {
                                    Log.e("response", response);
                                    try {
                                        JSONObject obj = new JSONObject(response);
                                        // Same status convention as the other screens: the key
                                        // comes from R.string.resp, and only "success" fills the
                                        // views.
                                        String resp = obj.getString(getString(R.string.resp));

                                        if (resp.equals("success")) {

                                            // All getString reads finish before any setText. A
                                            // missing key throws into the catch below, which shows
                                            // the toast and leaves every view unchanged.
                                            schoolId = obj.getString("school_id");
                                            studentId = obj.getString("student_id");
                                            String firstName = obj.getString("first_name");



                                            String lastName = obj.getString("last_name");
                                            String dob = obj.getString("dob");
                                            String residencePhone = obj.getString("residence_phone");
                                            String className = obj.getString("class_name");
                                            String parentEmail = obj.getString("parent_email");
                                            imageUrl = obj.getString("image");

                                            classView.setText(className);
                                            dobView.setText(dob);
                                            emailView.setText(parentEmail);
                                            firstNameView.setText(firstName);
                                            lastNameView.setText(lastName);
                                            phoneView.setText(residencePhone);

                                            // Loaded with the activity as context, with duser
                                            // shown as a placeholder; circleCrop trims the bitmap
                                            // to a circle before it goes into the
                                            // CircularImageView.
                                            RequestBuilder<Drawable> requestBuilder = Glide.with(Myprofile.this).
                                                    load(imageUrl).
                                                    placeholder(R.drawable.duser);
                                            requestBuilder.circleCrop().into(profileImage);

                                        } else {
                                            // A non-success status is only logged; the user sees
                                            // the profile layout with no data and no message.
                                            Log.e("else", resp);

                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(Myprofile.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, Long.parseLong(getString(R.string.loader_delay)));

                }
            });
            loadingTask.execute();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is hidden because this layout supplies its own back and settings buttons.
        ActionBar ab = getSupportActionBar();
        ab.hide();
        setContentView(R.layout.profile);




        prefs=getSharedPreferences("Users",MODE_PRIVATE);
        backButton = findViewById(R.id.backimage);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        settingsButton = findViewById(R.id.settings);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Myprofile.this, Parent_Settings.class);
                startActivity(i);
            }
        });
        firstNameView = findViewById(R.id.fname);
        lastNameView = findViewById(R.id.lname);
        phoneView = findViewById(R.id.num);
        classView = findViewById(R.id.cname);
        dobView = findViewById(R.id.date);
        emailView = findViewById(R.id.mid);
        shimmerFrame = findViewById(R.id.shimmerFrame);
        profileData = findViewById(R.id.profileData);
        // Hidden at start so that nothing is shown until loadProfile's callback makes it visible.
        profileData.setVisibility(View.GONE);
        changePasswordView = findViewById(R.id.chgepass);
        image = findViewById(R.id.image);
        profileImage = findViewById(R.id.circularImageView);


        // Connectivity is checked once; an offline start only shows a toast and never retries.
        ConnectionChecker checker = new ConnectionChecker(getApplicationContext());
        connected = checker.isConnected();

        // Only the exact string "true" selects the password label. A missing key defaults to "",
        // which selects "Add Sibling".
        if (prefs.getString("isNormalLogin","").equals("true"))
        {
            changePasswordView.setText("Change Password");
        }
        else
        {
            changePasswordView.setText("Add Sibling");
        }
        changePasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i;
                // The flag is read again at click time, so a preference change after onCreate
                // picks the target. The label is reset to match that choice.
                if (prefs.getString("isNormalLogin","").equals("true"))
                {
                    changePasswordView.setText("Change Password");
                    i = new Intent(Myprofile.this, Changepassword.class);
                }
                else
                {
                    changePasswordView.setText("Add Sibling");
                    i = new Intent(Myprofile.this, SiblingActivity.class);
                }

                startActivity(i);
            }
        });

        // Builds the same "<data dir>/databases/SchoolParent" path as the other screens: dataDir
        // on API 17+, otherwise the parent of the files directory.
        if (Build.VERSION.SDK_INT >= 17) {
            databasesPath = getApplicationInfo().dataDir + "/databases/";
        } else {
            databasesPath = getFilesDir().getParentFile().getPath() + "/databases/";
        }
        //Database Location
        this.databaseFile = databasesPath + databaseName;

        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
        this.database = database;
        // Only the first row is used. The precondition is a SchoolParent table with at least one
        // row holding school_id and student_id, because moveToFirst's result is not checked.
        Cursor cc = database.rawQuery("select school_id,student_id from SchoolParent", null);
        cc.moveToFirst();
        studentId = cc.getString(cc.getColumnIndex("student_id"));
        schoolId = cc.getString(cc.getColumnIndex("school_id"));
        cc.close();

        if (connected)
            loadProfile();
        else
            Toast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT).show();

    }

    @Override
    protected void onDestroy() {
        // The null check covers the case where onCreate stopped before the database was opened.
        if (database != null) database.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home behaves like back and simply finishes this activity.
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;

        }
        return super.onOptionsItemSelected(item);
    }
}
