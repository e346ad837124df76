/*
 * Runs the parent's settings screen. It reads the mute, login and identity values from the first
 * row of the local SchoolParent SQLite table, shows them on two toggles, and writes mute changes
 * back to the row with id 1. A logout can start three ways: turning the logout toggle on, tapping
 * the exit-debug label, or passing the hidden debug password check. Each one posts a logout
 * request, and a success reply wipes the "Users" preferences and the SchoolParent table before
 * restarting at another screen. databasePath, studentId and schoolId are set in onCreate and read
 * later by the listeners and logout methods, so those paths depend on onCreate having run first.
 */
package com.pridevio.worldone;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.pridevio.worldone.api.ApiEndpoints;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.network.JsonPostRequest;
import com.pridevio.worldone.network2.HttpPostTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Parent_Settings extends BaseActivity{
    /**
     * Each use reopens the database from databasePath and closes it again; no open handle is kept
     * between calls.
     */
    SQLiteDatabase database;
    /**
     * Filled from the SchoolParent row in onCreate; if that read fails, muteStatus and loginStatus
     * stay empty and the two ids stay null.
     */
    String muteStatus = "", loginStatus = "", studentId, databasePath,schoolId;
    TextView versionText,exitDebugView;
    ToggleButton muteToggle, logoutToggle;
    ConnectionChecker connectionChecker;
    /**
     * Refreshed just before a logout attempt, so a connection change since onCreate is seen.
     */
    Boolean isConnected = false;
    /**
     * Combined in onCreate into databasePath; dataDirectory is static and is overwritten on every
     * onCreate.
     */
    private static String dataDirectory = "";
    private static String databaseName = "SchoolParent";
    String placeholderText = "";

    /**
     * Tap counter for the version text; the click listener below pre-increments it and resets it
     * to 1 after it opens the prompt.
     */
    int count = 1;
    /**
     * Asks for the debug password in a masked text field; OK hands the typed text to
     * validateDebugPassword, and Cancel only dismisses the dialog.
     */
    private void showDebugPasswordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Password for DEBUG");

        // Create an EditText for password input
        final EditText passwordInput = new EditText(this);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        builder.setView(passwordInput);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String password = passwordInput.getText().toString();
                // Handle the password (e.g., verify it)
                validateDebugPassword(password);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Back and outside taps are ignored, so the dialog closes only through OK or Cancel.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Posts {"password": ...} as JSON via Volley to the DebugPasswordUrl setting, which falls back
     * to a built-in default when unset. Only a reply whose status equals "success" goes on to
     * logoutToDebug with the ids read in onCreate. Other status values do nothing, a reply without
     * status is logged and dropped, and network or HTTP errors show a toast.
     */
    private void validateDebugPassword(String password) {
        JSONObject jsonObject = null;
        String postUrl = settings.getByKey("DebugPasswordUrl", "https://app-backend.example/mobileapp-updated/validateDebugPassword.php");

        // Create a JSONObject for the request body
        jsonObject = new JSONObject();
        try {
            jsonObject.put("password", password);

            // Create the JsonObjectRequest with the URL, JSON object, and listeners
            Request<JSONObject> jsonObjectRequest = new JsonPostRequest(postUrl, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("Response",response.toString());
                            try {

                                String status = response.getString("status");
                                if (status.equals("success")){
                                    logoutToDebug(schoolId,studentId);
                                }

                            } catch (JSONException jE) {
                                jE.printStackTrace();
                            }

                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                    Toast.makeText(context, "Error in WebService", Toast.LENGTH_SHORT).show();

                }

            });

            // Caching is off, so every attempt reaches the server instead of reusing an earlier
            // reply.
            jsonObjectRequest.setShouldCache(false);

            // Add the request to the RequestQueue.
            Volley.newRequestQueue(this).add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }






    /**
     * Sends school_id, student_id and the stored gcm_id on an HttpPostTask to the parentLogout
     * endpoint under the configured base URL. The reply field named by the R.string.resp resource
     * decides what happens: "success" clears all local login state and restarts at SplashActivity,
     * and any other value is shown in a toast. A null or empty reply gives a retry message, and
     * parse errors are only logged, leaving the screen as it was.
     */
    public void logout() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("school_id", schoolId);
            jsonObject.put("student_id", studentId);
            jsonObject.put("gcm_id", settings.getGcmId());
            String url = settings.getBaseUrl()+ApiEndpoints.parentLogout;
            // Call your HttpPostTask class and handle the response
            new HttpPostTask(this, jsonObject, url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        if (response != null && !TextUtils.isEmpty(response)){
                            Log.e("response",response);
                            try {
                                JSONObject jsonObj = new JSONObject(response);
                                String jsonResponse = jsonObj.getString(getString(R.string.resp));
                                // Cleanup order matters here. User preferences, pending
                                // notifications and the settings session go first. Then every
                                // SchoolParent row is deleted, and the table's entry in
                                // sqlite_sequence is removed so the next inserted row gets id 1
                                // again, matching the id=1 filter the mute toggle uses.
                                if (jsonResponse.equals("success")) {
                                    database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
                                    ContentValues args = new ContentValues();
                                    SharedPreferences sp1=getSharedPreferences("Users",0);
                                    SharedPreferences.Editor edit1=sp1.edit();
                                    edit1.clear();
                                    edit1.apply();
                                    NotificationManager nManager10 = (NotificationManager)
                                            getSystemService(Context.NOTIFICATION_SERVICE);
                                    nManager10.cancelAll();
                                    settings.clearSession();
                                    args.put("ulogin", "0");
                                    database.execSQL("delete from SchoolParent");
                                    database.delete("sqlite_sequence", "name=?", new String[]{"SchoolParent"});
                                    database.close();
                                    Toast.makeText(getApplicationContext(), "You are Logged out", Toast.LENGTH_SHORT).show();
                                    finish();
                                    // CLEAR_TASK together with NEW_TASK drops every activity in
                                    // the task, so back cannot return to screens of the logged-out
                                    // user.
                                    startActivity(new Intent(Parent_Settings.this, SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                } else {
                                    Toast.makeText(getApplicationContext(), ""+jsonResponse, Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else {
                            Toast.makeText(Parent_Settings.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }).execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Sends the same request as logout, but reads the reply's status field. On success it clears
     * only the "Users" preferences and the SchoolParent table, then opens DebugActivity.
     * Notifications and the settings session are left alone and the task is not cleared. In this
     * class it is called only after the debug password check passes.
     */
    public void logoutToDebug(String schoolId, String studentId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("school_id", schoolId);
            jsonObject.put("student_id", studentId);
            jsonObject.put("gcm_id", settings.getGcmId());

            String url = settings.getBaseUrl()+ApiEndpoints.parentLogout;

            Log.e("url",url);

            Log.e("sending",jsonObject.toString());
            // Call your HttpPostTask class and handle the response
            new HttpPostTask(this, jsonObject, url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        // A reply without a status field throws JSONException, which is only
                        // logged, so nothing is cleared.
                        JSONObject jsonObj = new JSONObject(response);
                        String jsonResponse = jsonObj.getString("status");
                        if (jsonResponse.equals("success")) {
                            database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
                            ContentValues args = new ContentValues();
                            SharedPreferences sp1=getSharedPreferences("Users",0);
                            SharedPreferences.Editor edit1=sp1.edit();
                            edit1.clear();
                            edit1.apply();

                            args.put("ulogin", "0");
                            database.execSQL("delete from SchoolParent");
                            database.delete("sqlite_sequence", "name=?", new String[]{"SchoolParent"});
                            database.close();
                            finish();
                            startActivity(new Intent(getApplicationContext(), DebugActivity.class));

                        } else {
                            Toast.makeText(getApplicationContext(), ""+jsonResponse, Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }).execute();

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Back always leaves through GridActivity: this screen finishes and a fresh GridActivity
     * starts instead of returning to whatever is below in the stack.
     */
    @Override
    public void onBackPressed() {
        finish();
        startActivity(new Intent(this,GridActivity.class));
    }

    /**
     * Sets up the action bar, shows version details and reads the stored row before wiring the
     * listeners. The toggles receive their states before their listeners are attached, so setting
     * them neither writes to the database nor starts a logout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_settings);

        ActionBar actionBar= getSupportActionBar();
        ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(this,R.color.ab_bg));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setTitle("SETTINGS");
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);

        versionText = (TextView) findViewById(R.id.tvVersion);
        exitDebugView = (TextView) findViewById(R.id.exitDebug);
        // Version name and code are fixed text; only the Android release and the app name are read
        // at run time.
        versionText.setText(" Version Name : 0107_21\n Version Code : 32" +
                "\n Android Version : "+Build.VERSION.RELEASE+"\n App Name : "+ getString(R.string.app_name));
        muteToggle = (ToggleButton) findViewById(R.id.togbtn1);
        logoutToggle = (ToggleButton) findViewById(R.id.togbtn2);
        connectionChecker = new ConnectionChecker(getApplicationContext());
        isConnected = connectionChecker.isConnected();

        // The exit-debug label is shown only when the settings' debug mode is the string "1".
        if (settings.getDebugMode().equals("1")) {
            exitDebugView.setVisibility(View.VISIBLE);
        } else {
            exitDebugView.setVisibility(View.GONE);
        }

        Cursor c = null;
        try {
            // API 17 and above use ApplicationInfo.dataDir, and older versions take the parent of
            // the files directory; both paths end in /databases/.
            dataDirectory = (Build.VERSION.SDK_INT >= 17) ? this.getApplicationInfo().dataDir + "/databases/" : getFilesDir().getParentFile().getPath() + "/databases/";
            databasePath = dataDirectory + databaseName;
            database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
            // Only the first row is read; an empty table makes getString throw, the catch logs it,
            // and the field defaults stay.
            c = database.rawQuery("select mute,ulogin,school_id,student_id from SchoolParent", null);
            c.moveToFirst();
            muteStatus = c.getString(c.getColumnIndex("mute"));
            loginStatus = c.getString(c.getColumnIndex("ulogin"));
            studentId = c.getString(c.getColumnIndex("student_id"));
            schoolId = c.getString(c.getColumnIndex("school_id"));

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cursor and database are closed whether or not the read succeeded.
            if (c != null) c.close();
            if (database != null) database.close();
        }

        exitDebugView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debug mode is switched off and the base URL is restored from the ProductionUrl
                // setting before logout(), so the logout request itself already goes to that
                // restored base URL.
                settings.setDebugEnabled("0");
                settings.setBaseUrl(settings.getByKey("ProductionUrl", "https://app-backend.example/mobileapp-updated/"));
                logout();
            }
        });

        // The mapping is inverted: a stored mute of "1" leaves the toggle unchecked, and any other
        // value, including the empty default, checks it.
        if (muteStatus.equals("1")) {
            muteToggle.setChecked(false);
        } else {
            muteToggle.setChecked(true);
        }
        // The login toggle uses the same inverted mapping: "1" leaves it unchecked, and anything
        // else checks it.
        if (loginStatus.equals("1")) {
            logoutToggle.setChecked(false);
        } else {
            logoutToggle.setChecked(true);
        }

        muteToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked writes mute "0" and unchecked writes "1", mirroring the read above; the
                // update touches only the row with id 1 and changes nothing if no such row exists.
                if (isChecked) {
                    database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
                    ContentValues args = new ContentValues();
                    args.put("mute", "0");
                    database.update("SchoolParent", args, "id=1", null);
                    database.close();
                    Toast.makeText(getApplicationContext(), "Notifications are turned off", Toast.LENGTH_SHORT).show();
                } else {
                    database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
                    ContentValues args = new ContentValues();
                    args.put("mute", "1");
                    database.update("SchoolParent", args, "id=1", null);
                    database.close();
                    Toast.makeText(getApplicationContext(), "Notifications are turned on", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Repeated taps on the version text open the debug password prompt
        versionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Example: count starts at 1, so taps raise it to 2, 3, 4 and 5; the fourth
                    // tap opens the prompt and the count restarts at 1.
                    if (++count == 5) {
                        count = 1;
                        showDebugPasswordDialog();
                    }

            }
        });
        logoutToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only turning the toggle on acts; unchecking is ignored, which also keeps the
                // setChecked(false) below from looping back into a logout.
                if (isChecked) {

                    isConnected = connectionChecker.isConnected();
                    if (isConnected) {
                        logout();
                    } else {
                        // When offline, the toggle is turned back off and a toast asks for a
                        // connection.
                        logoutToggle.setChecked(false);
                        Toast.makeText(getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
                    }

                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action bar's up arrow goes through onBackPressed, so it also lands on GridActivity.
        if (id== android.R.id.home) {
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
