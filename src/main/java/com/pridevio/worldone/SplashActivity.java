/*
 * Launch screen that decides where the user goes next. It ensures the local SchoolParent table
 * exists and reads the login flag, school id and student id from its first row through an
 * AsyncTask that onCreate waits on, seeds default server settings, adds today's date to a JSON map
 * kept in settings, fetches the FCM token when none is stored and creates two notification
 * channels. When the user is logged in and online, it posts the student's ids and token to the
 * server and writes the returned class id to the local table. When the logo animation ends,
 * logged-in users get a school-status check whose success calls navigateNext, while others go to
 * navigateNext directly; navigateNext picks the login, user-switch or grid screen. The database
 * field opened by the load task is shared with the student-data callback and onDestroy.
 */
package com.pridevio.worldone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.pridevio.worldone.MobileLogin.MobileLogin;
import com.pridevio.worldone.MobileLogin.MobileLogin_SingleSchool;
import com.pridevio.worldone.MobileLogin.UserSwitchActivity;
import com.pridevio.worldone.api.ExtraEndpoints;
import com.pridevio.worldone.network2.LoadingHttpTask;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
    /**
     * loginStatus starts at "0", so a failed database load is treated as logged out; it holds the
     * ulogin column as a string.
     */
    String  loginStatus = "0",fcmToken,gcmId,schoolId="", studentId = "";
    SharedPreferences prefs;
    SQLiteDatabase database;
    /**
     * Row count from the load; sendStudentData inserts when it is 0 and updates otherwise.
     */
    int recordCount;

    /**
     * Creating ALERT CHANEL for customized SOUND
     */
    private void createAlertChannel() {
        // Channels exist only from API 26; on older versions this method does nothing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            // Builds an android.resource URI of the package name and the raw sound's resource id,
            // so the channel plays the bundled sound.
            Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                    + getApplicationContext().getPackageName() + "/" + R.raw.custom_notification_sound_1);
            AudioAttributes audioAttributes = null;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                        .build();
            }
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Notifications must name channel id "1" to get this sound. Recreating an existing
            // channel id changes only its name and description; its sound and importance stay as
            // first created.
            NotificationChannel notificationChannel = new NotificationChannel("1", name, importance);
            notificationChannel.setImportance(importance);
            notificationChannel.setDescription("This is a Channel for " + name);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setSound(soundUri, audioAttributes);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Creating DEFAULT CHANEL with the default ringtone SOUND
     */
    private void createDefaultSoundChannel() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            AudioAttributes audioAttributes = null;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                        .build();
            }
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Channel "2" uses the default ringtone; the same rule on fixed settings applies.
            NotificationChannel notificationChannel = new NotificationChannel("2", name, importance);
            notificationChannel.setImportance(importance);
            notificationChannel.setDescription("This is a Channel2 for " + name);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setSound(soundUri, audioAttributes);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
    * Loads the login state from the local database
    **/

   private class DatabaseLoadTask extends AsyncTask<String, Void, String> {

       @Override
       protected String doInBackground(String... params) {
           try {
               // creating or opening the local database

                   database = openOrCreateDatabase("SchoolParent", Context.MODE_PRIVATE, null);
                   database.execSQL("CREATE TABLE IF NOT EXISTS SchoolParent(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                           "school_id varchar," +
                           "school_name varchar," +
                           "student_name varchar," +
                           "student_id varchar," +
                           "uemail varchar," +
                           "upwd varchar," +
                           "utype varchar," +
                           "class_type varchar," +
                           "class_id varchar," +
                           "mute varchar," +
                           "ulogin varchar," +
                           "gcm_id text" +
                           ")");

               // Column order matters: getString(0), (1) and (2) below read ulogin, school_id and
               // student_id.
               Cursor cursor = database.rawQuery("select ulogin,school_id,student_id from SchoolParent", null);
               if (cursor == null) {
                   Log.e("Cursor null", "Cursor null");
               } else if (cursor.getCount() == 0) {
                   // table empty and redirect to login
                   loginStatus = "0";
                   recordCount = 0;
               } else {
                   // if table has data
                   cursor.moveToFirst();

                   // The count may exceed one, but only the first row's values are used.
                   recordCount = cursor.getCount();
                   /*
                    * Explanation
                    * loginStatus variable used to determine user logged in database or not
                     * loginStatus=1 means  user logged in database
                     * loginStatus=0 means user not logged in database and redirect to  login
                    * */
                   // setting login status
                   loginStatus = cursor.getString(0);
                   schoolId=cursor.getString(1);
                   studentId=cursor.getString(2);
               }
               if (cursor != null) {
                   cursor.close();
               }


           } catch (Exception ex) {
               ex.printStackTrace();

           }
           // The result is unused; onCreate blocks on get() instead of relying on onPostExecute.
           return null;
       }
       @Override
       protected void onPostExecute(String result) {

       }
   }

    /**
     * Chooses the next screen from loginStatus and the stored ward list; it does nothing once the
     * activity is finishing, and a loginStatus other than "0" or "1" leaves the splash screen in
     * place.
     */
    private void navigateNext() {
        Intent intent;

        if (!isFinishing()) {
            if (loginStatus.equals("0")) {
                /*
                 redirect to login when
                 1)user has logged out from the device.
                 **/

                finish();

                // check which app we are running right now
                if (getPackageName().equals("com.pridevio.parent")) {

                    // app is multi-tenant
                    intent = new Intent(SplashActivity.this, MobileLogin.class);
                } else {

                    // app is single tenant
                    intent = new Intent(SplashActivity.this, MobileLogin_SingleSchool.class);
                }
                startActivity(intent);
            } else if (loginStatus.equals("1")) {
                /*
                 redirect to main page when 1)
                 user has logged in from the device.
                 */
                // we are checking whether user has more than one ward
                try {
                    // prefs is set in onAnimationEnd before checkSchoolStatus, the only path to
                    // this branch. An empty or malformed "user_data" string throws JSONException,
                    // which is caught, so no screen opens.
                    JSONArray jsonArray = new JSONArray(prefs.getString("user_data", ""));
                    if (jsonArray.length() > 1) {

                        // if user has more than 1 ward then we should open user switch activity
                        finish();
                        intent = new Intent(SplashActivity.this, UserSwitchActivity.class);
                    } else {

                        // if user has only one ward then we should open grid activity
                        finish();
                        intent = new Intent(SplashActivity.this, GridActivity.class);
                    }
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * update fcm token in school master
     */
    private void sendStudentData() {

        // Sends school_id, student_id and gcm_id; gcmId is whatever settings held when onCreate
        // read it.
        final JSONObject params = new JSONObject();
        try {
            params.put("school_id", schoolId);
            params.put("student_id", studentId);
            params.put("gcm_id", gcmId);

            // creating end point
            final String url = settings.getBaseUrl() + ExtraEndpoints.student;
            // The request is handed to LoadingHttpTask; its reply comes back in onResponse on the
            // listener.
            LoadingHttpTask task = new LoadingHttpTask(this, params, url, new ResponseListener() {
                @Override
                public void onResponse(String response) {

                    Log.e("Sending_Data",params.toString());

                    try {

                        // checking valid response
                        if (response != null && !TextUtils.isEmpty(response)) {
                            Log.e("response123",response);

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // On "success" the server returns student_details, from which only
                                // class_id is stored locally.
                                if (jsonObject.getString("status").equals("success")) {
                                    JSONObject jsDetails=jsonObject.getJSONObject("student_details");
                                    String class_id=jsDetails.getString("class_id");
                                    String student_id=jsDetails.getString("student_id");

                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("class_id",class_id);





                                    // With no local rows a new row holding only class_id is
                                    // inserted; otherwise rows whose student_id equals the
                                    // server's student_id get the new class_id.
                                    if(recordCount==0){
                                        database.insert("SchoolParent",null,contentValues);
                                        // Closes the handle opened by DatabaseLoadTask; it is not
                                        // reopened in this activity.
                                        database.close();
                                    }
                                    else {

                                        //updating local database
                                        database.update("SchoolParent", contentValues, "student_id=?", new String[]{student_id});

                                        database.close();
                                    }

                                } else {

                                    Toast.makeText(SplashActivity.this, "Failed", Toast.LENGTH_SHORT).show();

                                }
                            } catch (Exception ex) {

                                // printing error
                                ex.printStackTrace();


                            }
                        } else {
                            // A null or empty response means the server gave no usable answer.
                            Toast.makeText(SplashActivity.this, "Unable to contact server." +
                                    "Please Try Again", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {

                        ex.printStackTrace();


                    }
                }
            });
            task.execute();
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * get FCM token and store it in the settings
     */
    private void fetchFcmToken() {
        // Asynchronous; the success callback writes the token to settings only, so the gcmId field
        // read in onCreate keeps its earlier value for this launch.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        fcmToken = instanceIdResult.getToken();
                        // store the token

                        settings.setGcmId(fcmToken);
                    }
                });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        // fetching database value
        try {
            // get() blocks the main thread until the load finishes, so loginStatus, schoolId and
            // studentId are set before anything below reads them; an exception leaves the
            // defaults.
            new DatabaseLoadTask().execute().get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unless the server flag is "1", the base URL and app package are reset to their defaults
        // on every launch.
        if(!settings.getServerFlag().equals("1")){
            settings.setServerFlag("0");
            settings.setBaseUrl("https://portal.example/mobile-app-updated/");
            settings.setAppPackage("com.pridevio.worldone");
        }

        final Date dNow = new Date();
        final SimpleDateFormat ft = new SimpleDateFormat("dd/MM/yyyy");
        // Today's date as day/month/year digits, used as the key in the "date" map.
        String date = ft.format(dNow);

        try {
            // The "date" setting is a JSON object keyed by day; today's key is added with value
            // "0" only when it is missing, and earlier keys stay unchanged.
            if (settings.getValue("date").equals("")) {
                JSONObject jsonObject = new JSONObject();
                try {

                    jsonObject.put(date, "0");
                    settings.putValue("date", jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                JSONObject jsonObject = new JSONObject(settings.getValue("date"));
                if (!jsonObject.has(date)) {
                    try {

                        jsonObject.put(date, "0");
                        settings.putValue("date", jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // get gcm id from settings
        gcmId = settings.getGcmId();

        // checking empty
        if (gcmId.isEmpty()) {
            // fetching fcm token
            fetchFcmToken();
        }

        /** for android oreo notification sound*/
        createAlertChannel();
        // Channels are created on every launch; creating an existing one has no effect on its
        // sound.
        createDefaultSoundChannel();
        setContentView(R.layout.activity_splash);
        ImageView imageView=(ImageView) findViewById(R.id.imageView);

        final Animation animation = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.bottom_up);

        // The listener set below drives navigation, so the next screen opens only when this
        // animation ends.
        imageView.startAnimation(animation);
        imageView.setVisibility(View.VISIBLE);
        ConnectionChecker check = new ConnectionChecker(this);
        // Connectivity is checked here for the data upload and again at animation end for the
        // status check.
        if (check.isConnected()) {

            //send student details from login time data in local DB

            if (loginStatus.equals("1"))
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendStudentData();
                    }
                });
        } else
            Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();


        animation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationEnd(Animation arg0) {

                //if user logged in in database
                if (loginStatus.equals("1")) {
                    // Checked again because the connection may have changed while the animation
                    // ran.
                    if (new ConnectionChecker(SplashActivity.this).isConnected()) {

                        try {

                            JSONObject obj = new JSONObject();
                            obj.put("school_id", schoolId);

                            prefs = getSharedPreferences("Users", Context.MODE_PRIVATE);
                            // prefs is assigned here, and navigateNext depends on it for the ward
                            // list.
                            prefs.edit().putString("school_id", schoolId).apply();

                            // Posts the school id to "school-status.php" under the current base
                            // URL; only a "success" reply moves on.
                            checkSchoolStatus(obj, settings.getBaseUrl() + "school-status.php");


                        } catch (Exception ex) {
                            ex.printStackTrace();


                        }
                    } else {
                        AlertDialog alertDialog = new AlertDialog.Builder(SplashActivity.this).create();
                        alertDialog.setTitle("Info");
                        alertDialog.setMessage("Internet not available, Please check your internet" +
                                " connectivity and try again");

                        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                        // Retry starts a new splash instance and finishes this one, so the whole
                        // load and check sequence runs again.
                        alertDialog.setButton("Retry", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(SplashActivity.this, SplashActivity.class);
                                startActivity(intent);
                                finish();

                            }
                        });

                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    }


                } else {
                    // Users who are not logged in skip the server check.
                    navigateNext();
                }
            }

            public void onAnimationRepeat(Animation arg0) {

            }

            public void onAnimationStart(Animation arg0) {
            }
        });
    }
    /**
     * Posts jsonObject to url. A "success" status calls navigateNext; status "3" or any other
     * status shows a blocking dialog whose OK button finishes the activity; a reply that cannot be
     * parsed shows a toast and finishes.
     */
    public void checkSchoolStatus(JSONObject jsonObject, String url) {

        LoadingHttpTask task= new LoadingHttpTask(this, jsonObject, url, new ResponseListener() {
            @Override
            public void onResponse(String response) {

                // An empty response does nothing, leaving the splash screen shown.
                if (!response.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").equals("success")) {
                            navigateNext();
                        } else {
                            if (jsonObject.getString("status").equals("3")) {
                                final Dialog dialog = new Dialog(SplashActivity.this);
                                dialog.getWindow();
                                dialog.setCancelable(false);
                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                // requestWindowFeature must come before setContentView, as Android
                                // requires, or it throws.
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.getWindow().setGravity(Gravity.CENTER);
                                dialog.setContentView(R.layout.ocnfrm_pop);

                                Button ok = dialog.findViewById(R.id.ocp_button);
                                Button ignore = dialog.findViewById(R.id.ignore);
                                TextView ocp_tv1 = dialog.findViewById(R.id.ocp_tv1);
                                TextView ocp_tv2 = dialog.findViewById(R.id.ocp_tv2);
                                TextView ocp_tv3 = dialog.findViewById(R.id.ocp_tv3);

                                ocp_tv2.setText("Please Call School Administrator");
                                // Hiding the ignore button leaves OK as the only way out of this
                                // non-cancelable dialog.
                                ignore.setVisibility(View.GONE);
                                ok.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        finish();
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            } else {
                                final Dialog dialog = new Dialog(SplashActivity.this);
                                dialog.getWindow();
                                dialog.setCancelable(false);
                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.getWindow().setGravity(Gravity.CENTER);
                                dialog.setContentView(R.layout.ocnfrm_pop);

                                Button ok = dialog.findViewById(R.id.ocp_button);
                                Button ignore = dialog.findViewById(R.id.ignore);
                                ignore.setVisibility(View.GONE);
                                TextView ocp_tv1 = dialog.findViewById(R.id.ocp_tv1);
                                TextView ocp_tv2 = dialog.findViewById(R.id.ocp_tv2);
                                TextView ocp_tv3 = dialog.findViewById(R.id.ocp_tv3);
                                ocp_tv2.setText("Please Call School Administrator");

                                ok.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {

                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                                dialog.show();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Bad JSON or a missing status key lands here: the user is told and the
                        // activity closes.
                        Toast.makeText(SplashActivity.this, "Unable to contact server." +
                                "Please Try Again", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            }
        });
        task.execute();
    }

    @Override
    protected void onDestroy() {
        // Closes the shared handle when sendStudentData never ran or did not reach its close.
        if (database != null && database.isOpen()) {
            database.close();
        }
        super.onDestroy();
    }

}
