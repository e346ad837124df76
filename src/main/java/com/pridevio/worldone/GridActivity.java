/*
 * Runs the parent home screen for the student whose row sits in the local SchoolParent table.
 * onCreate reads that row into schoolId and studentId, and the later requests (student details,
 * menu, school details, pending payments, fee dues) post those ids and fill the header, banner
 * pager and module grid from the replies. The grid is built from the server's module list through
 * modulesById, which onCreate assembles from four index-aligned arrays; when the server sends
 * nothing usable, a fixed grid is used instead. A tapped module opens its screen, or shows the
 * fee-due dialog when it is locked while fees are due. The "Users" preferences hold the linked
 * students, pending payment ids and the last launch time, and the settings store holds prompt
 * flags and per-day reminder state.
 */
package com.pridevio.worldone;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.pridevio.worldone.AppointmentModuleNew.AppointmentActivity;
import com.pridevio.worldone.CircularsModule.CircularsActivity;
import com.pridevio.worldone.DigitalContent.DigitalContentActivity;
import com.pridevio.worldone.MobileLogin.ParentLogin_SingleSchool;
import com.pridevio.worldone.MobileLogin.SiblingActivity;
import com.pridevio.worldone.NewNotifications.InboxNotificationsActivity;
import com.pridevio.worldone.OnlineAssesments.SubjectsListActivity;
import com.pridevio.worldone.OnlineClasses.OnlineActivity;
import com.pridevio.worldone.OnlineExams.OnlineExamsActivity;
import com.pridevio.worldone.Products.CategoriesPage;
import com.pridevio.worldone.SupportModule.PSupport_ViewOpenTickets;
import com.pridevio.worldone.activities.HomeWorkTabsActivity;
import com.pridevio.worldone.activities.ProgressnewActivity;
import com.pridevio.worldone.adapter.ImagePagerAdapter;
import com.pridevio.worldone.adapter.StudentAdapter2;
import com.pridevio.worldone.api.ApiEndpoints;
import com.pridevio.worldone.calenderModule.Callendar_updated;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.f.Announcement;
import com.pridevio.worldone.f.Attachment;
import com.pridevio.worldone.f.UserProfile;
import com.pridevio.worldone.network.JsonPostRequest;
import com.pridevio.worldone.network2.HttpPostTask;
import com.pridevio.worldone.network2.LoadingHttpTask;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lucasr.twowayview.TwoWayView;

/**
 * The class registers as a View.OnClickListener, but its onClick only reads the view id. Every
 * click that does work goes through anonymous listeners, which are set in onCreate, in the network
 * callbacks and in the grid setup methods.
 */
public class GridActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Horizontal strip of linked students inside the switcher overlay. Its adapter and item
     * listener are rebuilt each time the profile image is tapped, so the strip always reflects the
     * current user_data preference.
     */
    TwoWayView usersList;

    ImageView profileImage;
    /**
     * Adapter for usersList. It is replaced on every profile-image tap and is built over the
     * students field list, which is cleared and refilled just before.
     */
    StudentAdapter2 userAdapter;
    TextView schoolNameView, studentNameView;
    /**
     * The "Users" preferences file, opened in onCreate before any read. Keys used here are
     * user_data (a JSON array of linked students), mer_txns (pending payment ids), launchTime,
     * mobile and isNormalLogin.
     */
    SharedPreferences prefs;

    /**
     * rootLayout is the student switcher panel. It starts hidden, a profile-image tap shows it,
     * and a tap on it or on overlayLayout hides it again.
     */
    LinearLayout rootLayout;
    RelativeLayout overlayLayout;
    /**
     * Filled from the first SchoolParent row in onCreate. If that read throws, both stay empty
     * strings, and each later request posts empty ids.
     */
    String schoolName = "", schoolId = "";
    /**
     * Recomputed from the application data directory whenever the database is opened. It is
     * static, so every instance of this activity shares the last value written.
     */
    private static String databasePath = "";
    private static String databaseName = "SchoolParent";
    String studentId = "", studentProfileUrl;

    /**
     * Set in onCreate and reused by logout and by the student switcher when they reopen the same
     * database file. Those paths therefore depend on onCreate having reached this assignment.
     */
    String databaseFilePath;
    SQLiteDatabase database;
    Cursor cursor;
    /**
     * Pending payment ids parsed from the mer_txns preference in onCreate. loadTransactions
     * removes each id once the server reports it settled or removed, then writes the remainder
     * back so only unresolved ids are retried on the next launch.
     */
    ArrayList<String> transactionIds = new ArrayList<String>();
    /**
     * Shared by every loadFeeDues reply. It is cleared before each refill, and the same list
     * object is handed to the dialog, so the dialog shows the entries of the latest reply.
     */
    ArrayList<Announcement> feeDues = new ArrayList<Announcement>();
    /**
     * One "yes"/"no" flag per grid cell built by loadMenu, in the same order as the cell
     * positions. The click handler reads it by position, so it must be cleared and refilled in
     * step with the other per-cell lists.
     */
    ArrayList<String> restrictions = new ArrayList<String>();

    static {
        // Lets vector drawables be used from resources on older platforms
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Asks the trip endpoint whether the student's vehicle can be tracked. Status "1" opens the
     * Transport screen with the vehicle details, status "2" shows a notice that the bus has not
     * started, and any other reply or an empty body shows a retry toast.
     */
    private void openTransport(String schoolId, String studentId) {
        try {
            JSONObject SendingDetails = new JSONObject();
            SendingDetails.put("schoolId", schoolId);
            SendingDetails.put("studentId", studentId);
            String tURL = settings.getUrl() + ApiEndpoints.trackTrip;
            Log.e("url", tURL);
            Log.e("sending", SendingDetails.toString());
            new HttpPostTask(GridActivity.this, SendingDetails, tURL, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    if (response != null && !TextUtils.isEmpty(response)) {
                        Log.e("response", response);
                        JSONObject mainjsonObject;
                        try {
                            mainjsonObject = new JSONObject(response);
                            // Status "1" means tracking is available. vehicle_type is always
                            // forwarded, and the extra vehicle fields are read only when they are
                            // needed.
                            if (mainjsonObject.getString("status").equals("1")) {
                                Intent i = new Intent(GridActivity.this, Transport.class);
                                i.putExtra("vehicle_type", mainjsonObject.getString("vehicle_type"));
                                // Only vehicle type "2" carries vehicleNumber and
                                // transport_account_id. For other types those keys are neither
                                // read nor forwarded, so a reply may omit them.
                                if (mainjsonObject.getString("vehicle_type").equals("2")) {
                                    i.putExtra("vehicleNumber", mainjsonObject.getString("vehicleNumber"));
                                    i.putExtra("transport_account_id", mainjsonObject.getString("transport_account_id"));
                                }
                                startActivity(i);
                            } else if (mainjsonObject.getString("status").equals("2")) {
                                final Dialog dialog = new Dialog(GridActivity.this);
                                dialog.getWindow();
                                dialog.setCancelable(true);
                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                // Window features must be requested before setContentView adds
                                // content, which is why the title is removed here and the layout
                                // is set only after.
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.getWindow().setGravity(Gravity.CENTER);

                                dialog.setContentView(R.layout.ocnfrm_pop);
                                TextView ocp_tv1, ocp_tv2, ocp_tv3;
                                Button ocp_button, ignore;
                                ocp_button = (Button) dialog.findViewById(R.id.ocp_button);
                                ignore = (Button) dialog.findViewById(R.id.ignore);
                                // The second button of the shared layout is hidden, leaving OK as
                                // the only button.
                                ignore.setVisibility(View.GONE);
                                ocp_tv1 = (TextView) dialog.findViewById(R.id.ocp_tv1);
                                ocp_tv2 = (TextView) dialog.findViewById(R.id.ocp_tv2);
                                ocp_tv3 = (TextView) dialog.findViewById(R.id.ocp_tv3);

                                ocp_tv2.setText("Bus has not started yet. Please wait! We will notify you once it starts.");
                                ocp_button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();

                            } else {
                                Toast.makeText(getApplicationContext(), "Please Try Again", Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Please Try Again", Toast.LENGTH_LONG).show();
                    }
                }
            }).execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fetches a live-chat link for the school and opens it in a browser. A success reply with an
     * unusable link shows an "Agents Not Available" toast, a non-success status is ignored, and a
     * transport error shows a generic toast.
     */
    private void openChatSupport(String schoolId) {
        final String url = settings.getUrl() + ApiEndpoints.chatUrl;

        JSONObject parmas = new JSONObject();
        try {
            parmas.put("school_id", schoolId);
            Request<JSONObject> request_json = new JsonPostRequest(url, parmas, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("ChatSupportURL", response.toString());
                    try {
                        if (response.getString("status").equals("success")) {
                            String url = response.getString("chat_url");
                            if (!url.equals("") && url.contains("http")) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            } else {
                                Toast.makeText(context, "Agents Not Available",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(context, "Error in Response",
                            Toast.LENGTH_SHORT).show();
                }
            });

            // Caching is turned off so each tap asks the server again instead of reusing a stored
            // chat link.
            request_json.setShouldCache(false);
            // A new Volley queue is created for each call. The request owns no state in this
            // activity beyond the captured context.
            Volley.newRequestQueue(this).add(request_json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server whether this build may be used for the school. When the reply marks the app
     * as not allowed and names a replacement package, a non-cancelable dialog offers to open that
     * package's store listing.
     */
    private void checkAppAllowed() {
        final String url = settings.getUrl() + ApiEndpoints.appDetails;
        JSONObject parmas = new JSONObject();
        try {
            parmas.put("school_id", schoolId);
            Request<JSONObject> request_json = new JsonPostRequest(url, parmas, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("AppDetails", response.toString());
                    try {
                        if (response.getString("status").equals("success")) {
                            JSONObject appDetails = response.getJSONObject("appDetails");
                            // Only the exact string "No" blocks the app. Any other value, or a
                            // non-success status, leaves the screen usable.
                            if (appDetails.getString("Sk_android_app").equals("No")) {
                                final String pkgName = appDetails.getString("package_name");
                                // An empty package name suppresses the dialog, because there would
                                // be no store page to send the user to.
                                if (!pkgName.equals("")) {
                                    AlertDialog DialogBuilder;
                                    DialogBuilder = new AlertDialog.Builder(GridActivity.this)
                                            .setTitle("You Are not Allowed to Use this App")
                                            .setMessage("Please Install the Latest App from Playstore")
                                            .setPositiveButton("Install", new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                                    // The store URL is built from the package name in
                                                    // the server reply, not from this app's own package.
                                                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName));
                                                    startActivity(intent);
                                                }
                                            }).setIcon(android.R.drawable.ic_dialog_info).setCancelable(false)
                                            .show();

                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });

            request_json.setShouldCache(false);
            Volley.newRequestQueue(GridActivity.this).add(request_json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drives the banner auto-scroll started in loadSchoolDetails. It is cancelled in onDestroy so
     * its thread stops posting page changes.
     */
    Timer bannerTimer;
    /**
     * Replaced each time showFeeDueDialog builds a new dialog.
     */
    FeeDueAdapter feeDueAdapter;


    /**
     * Loads unpaid fee lines for the student and shows them in the fee-due dialog. The param is
     * passed through to the dialog: "1" comes from the daily reminder and makes Cancel record
     * today's date, while "2" comes from taps on locked modules and records nothing.
     */
    private void loadFeeDues(final String param) {
        String feeDueUrl = settings.getUrl() + ApiEndpoints.ExtraEndpoints.feeDues;
        try {
            JSONObject SendingDetails = new JSONObject();
            SendingDetails.put("school_id", schoolId);
            SendingDetails.put("student_id", studentId);
            Log.e("sendingDATA", SendingDetails.toString());
            Request<JSONObject> request_json = new JsonPostRequest(feeDueUrl, SendingDetails, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("DUE_RESPONSE", response.toString());
                    try {
                        if (response.getString("status").equals("success")) {
                            JSONArray feeDetails = response.getJSONArray("feeDetails");
                            // isNull(0) is also true for an empty array, because org.json treats a
                            // missing index as null. A reply with no fee lines therefore shows no
                            // dialog at all.
                            if (!feeDetails.isNull(0)) {
                                feeDues.clear();
                                for (int i = 0; i < feeDetails.length(); i++) {
                                    JSONObject object = feeDetails.getJSONObject(i);
                                    Announcement ann = new Announcement();
                                    ann.setName(object.getString("fee_head") + " - " + object.getString("term_name"));
                                    // The same formatter parses yyyy-MM-dd and then, after
                                    // applyPattern, formats as dd/MM/yyyy. If parsing fails, the
                                    // entry is still added, only without a description.
                                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                                    Date date = null;
                                    try {
                                        date = inputFormat.parse(object.getString("term_date"));
                                        inputFormat.applyPattern("dd/MM/yyyy");
                                        ann.setDescription("Due Date : " + inputFormat.format(date));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    // Announcement fields are reused as a fee line: category holds
                                    // the balance, date the day count, and mimeType a
                                    // "positive"/"negative" tag for FeeDueAdapter.
                                    ann.setCategory(String.valueOf(object.getInt("balance")));
                                    // last_date is read as an integer to choose the sign tag. The
                                    // string form is still what gets stored, so the displayed
                                    // number comes from the server text.
                                    int lastDate = object.getInt("last_date");
                                    if (lastDate > 0) {
                                        ann.setDate(object.getString("last_date"));
                                        ann.setMimeType("positive");
                                    } else if (lastDate < 0) {
                                        // Negative day counts lose their minus sign and are tagged
                                        // "negative". For example, -3 is stored as "3"/"negative",
                                        // 5 as "5"/"positive" and 0 as "0"/"positive".
                                        ann.setDate(object.getString("last_date").replace("-", ""));
                                        ann.setMimeType("negative");
                                    } else {
                                        ann.setDate(object.getString("last_date"));
                                        ann.setMimeType("positive");
                                    }

                                    feeDues.add(ann);
                                }

                                // The dialog opens once, after the whole array has been converted,
                                // with every line from this reply.
                                showFeeDueDialog(feeDues, param);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(context, error.toString(),
                            Toast.LENGTH_SHORT).show();
                }
            });

            request_json.setShouldCache(false);
            Volley.newRequestQueue(this).add(request_json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the header from the server and keeps the cached student list in sync. It may also
     * trigger the daily fee reminder. Status "9" forces a logout, and any other non-success status
     * is shown as a toast.
     */
    private void loadStudentDetails(String schoolId, String studentId) {
        try {
            JSONObject SendingDetails = new JSONObject();
            SendingDetails.put("school_id", schoolId);
            SendingDetails.put("student_id", studentId);
            // The device's push token from settings.getFcm() is sent along with the ids.
            SendingDetails.put("gcm_id", settings.getFcm());
            Log.e("url", ApiEndpoints.ExtraEndpoints.student);
            Log.e("sending", SendingDetails.toString());
            String tURL = settings.getUrl() + ApiEndpoints.ExtraEndpoints.student;
            Log.e("url", tURL);
            Log.e("sending", SendingDetails.toString());
            new LoadingHttpTask(GridActivity.this, SendingDetails, tURL, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    if (response != null && !TextUtils.isEmpty(response)) {
                        Log.e("StudentData", response);
                        JSONObject mainjsonObject;
                        try {
                            mainjsonObject = new JSONObject(response);
                            if (mainjsonObject.getString("status").equals("success")) {
                                JSONObject student_details = mainjsonObject.getJSONObject("student_details");

                                // Server values replace the header text set from the database and
                                // user_data in onCreate.
                                schoolNameView.setText(student_details.getString("school_name"));
                                studentNameView.setText(student_details.getString("first_name"));

                                // The image URL here is image_url followed directly by image. This
                                // differs from the value written into user_data below, which
                                // inserts the school id as a path segment.
                                Glide.with(GridActivity.this)
                                        .asBitmap()
                                        .load(student_details.getString("image_url") + student_details.getString("image"))
                                        .placeholder(R.drawable.duser)
                                        .into(new BitmapImageViewTarget(profileImage) {
                                            @Override
                                            protected void setResource(Bitmap resource) {
                                                super.setResource(resource);
                                            }
                                        });

                                // The reminder runs only when fee_reminder_status is "Yes" and the
                                // settings entry "date" holds today's dd/MM/yyyy key with value
                                // "0". Cancel in the dialog then sets that key to "1", so later
                                // launches on the same day skip it.
                                if (student_details.has("fee_reminder_status")) {
                                    if (student_details.getString("fee_reminder_status").equals("Yes")) {
                                        Date today = new Date();
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                                        String date = dateFormat.format(today);
                                        try {
                                            // The settings value is parsed as a JSON object keyed
                                            // by date string. If it is not valid JSON, the
                                            // JSONException is caught and no reminder is shown.
                                            JSONObject obj = new JSONObject(settings.getByKey("date"));
                                            if (obj.has(date)) {
                                                if (obj.getString(date).equals("0")) {
                                                    loadFeeDues("1");
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // Finds this student's entry in the user_data array and stores the
                                // refreshed profile URL. The switcher and the next onCreate read
                                // photos from this stored value.
                                try {
                                    JSONArray arr1 = new JSONArray(prefs.getString("user_data", ""));
                                    for (int i = 0; i < arr1.length(); i++) {
                                        JSONObject obj = arr1.getJSONObject(i);

                                        if (obj.getString("student_id").equals(studentId)) {
                                            obj.put("student_profile", student_details.getString("image_url") + schoolId + "/" + student_details.getString("image"));

                                            SharedPreferences.Editor editor = prefs.edit();
                                            // The updated object replaces itself at the same
                                            // index, and the whole array is written back as a
                                            // string with apply().
                                            arr1.put(i, obj);
                                            editor.putString("user_data", arr1.toString());
                                            editor.apply();

                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else if (mainjsonObject.getString("status").equals("9")) {
                                Toast.makeText(getApplicationContext(), "" + mainjsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                logout(GridActivity.this.schoolId, studentId);
                            } else {
                                Toast.makeText(getApplicationContext(), "" + mainjsonObject.getString("status"), Toast.LENGTH_LONG).show();
                            }

                            if (mainjsonObject.has("payment_status")) {
                                if (mainjsonObject.getString("payment_status").equals("due")) {
                                }
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Please Try Again", Toast.LENGTH_LONG).show();
                    }
                }
            }).execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Checks pending payment ids with the server. For each one reported "success", it shows a
     * receipt dialog filled from the invoice endpoint. Ids reported "success" or "removed" are
     * dropped from transactionIds and the mer_txns preference, while any other status keeps the id
     * for the next launch.
     */
    private void loadTransactions(JSONObject message_text) {
        // This endpoint is a literal file name appended to the base URL, unlike the others, which
        // come from ApiEndpoints.
        String tURL = settings.getUrl() + "getTransactions.php";

        new HttpPostTask(GridActivity.this, message_text, tURL, new ResponseListener() {
            @Override
            public void onResponse(final String response) {
                Log.e("getTransactionDetails", response);
                JSONObject mainjsonObject;

                try {
                    mainjsonObject = new JSONObject(response);
                    // Only status "1" with a transactions array is processed. Other replies leave
                    // every pending id in place.
                    if (mainjsonObject.getString("status").equals("1")) {
                        if (mainjsonObject.has("transactions")) {
                            JSONArray transactions = mainjsonObject.getJSONArray("transactions");
                            for (int i = 0; i < transactions.length(); i++) {
                                // Each successful transaction gets its own receipt dialog, so two
                                // settled payments produce two stacked dialogs.
                                if (transactions.getJSONObject(i).getString("payment_status").equals("success")) {
                                    final Dialog dialog = new Dialog(GridActivity.this);
                                    dialog.getWindow();
                                    // The receipt cannot be cancelled by back or an outside tap;
                                    // only the close text view dismisses it.
                                    dialog.setCancelable(false);
                                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.getWindow().setGravity(Gravity.CENTER);
                                    dialog.setContentView(R.layout.feerecepit_homepage);

                                    TextView tvTransId, amount, time, date;
                                    TextView tvClose;
                                    Button download;


                                    tvTransId = (TextView) dialog.findViewById(R.id.tvTransId);
                                    time = (TextView) dialog.findViewById(R.id.time);
                                    amount = (TextView) dialog.findViewById(R.id.TvAmount);
                                    tvClose = (TextView) dialog.findViewById(R.id.tvClose);
                                    date = (TextView) dialog.findViewById(R.id.date);
                                    download = (Button) dialog.findViewById(R.id.btnDownload);

                                    tvClose.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                        }
                                    });

                                    // getString turns a JSON null into the text "null", which is
                                    // why that string is checked alongside the empty string.
                                    final String invoice_id = transactions.getJSONObject(i).getString("invoice_id");

                                    if (!invoice_id.equals("null") && !invoice_id.equals("")) {
                                        JSONObject message_text1 = new JSONObject();
                                        try {
                                            message_text1.put("school_id", schoolId);
                                            message_text1.put("invoice_id", invoice_id);
                                            //check internet
                                            if (new ConnectionChecker(GridActivity.this).isConnected()) {
                                                String invoiceURL = settings.getUrl() + ApiEndpoints.invoiceDetails;
                                                new LoadingHttpTask(GridActivity.this, message_text1, invoiceURL, new ResponseListener() {
                                                    @Override
                                                    public void onResponse(String response) {


                                                        try {
                                                            JSONObject mainObject = new JSONObject(response);
                                                            // Fields are filled only for status "1". Otherwise
                                                            // the dialog stays open with its layout defaults and
                                                            // a download button that has no listener.
                                                            if (mainObject.getString("status").equals("1")) {
                                                                String payment_date = mainObject.getJSONObject("invoice").getString("payment_date");
                                                                String total_amount = mainObject.getJSONObject("invoice").getString("total_amount");
                                                                final String downloadUrl = mainObject.getString("download_pdf_url");
                                                                final String payment_mode = mainObject.getJSONObject("invoice").getString("payment_mode");
                                                                final String transaction_id = mainObject.getJSONObject("invoice").getString("transaction_id");
                                                                // The transaction id is shown only for online
                                                                // payments, matched as "ONLINE" or "Online", and
                                                                // only when it is non-empty and not "null".
                                                                if (payment_mode.equals("ONLINE") || payment_mode.equals("Online")) {
                                                                    if (!transaction_id.equals("null") && !transaction_id.equals("")) {
                                                                        tvTransId.setText(transaction_id);
                                                                    }
                                                                }
                                                                // payment_date arrives as yyyy-MM-dd and is shown as
                                                                // dd/MM/yyyy. On a parse failure the date view keeps
                                                                // its layout default.
                                                                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                                                                Date pddversiondate = null;
                                                                try {
                                                                    pddversiondate = inputFormat.parse(payment_date);
                                                                    inputFormat.applyPattern("dd/MM/yyyy");
                                                                    String output = inputFormat.format(pddversiondate);
                                                                    date.setText(output);
                                                                } catch (ParseException e) {
                                                                    e.printStackTrace();
                                                                }

                                                                // created_time is parsed as 24-hour HH:mm:ss and
                                                                // shown in 12-hour form. For example, "14:30:00"
                                                                // becomes "02:30 PM", with the AM/PM text following
                                                                // the device locale.
                                                                SimpleDateFormat inputFormat1 = new SimpleDateFormat("HH:mm:ss");
                                                                try {
                                                                    pddversiondate = inputFormat1.parse(mainObject.getJSONObject("invoice").getString("created_time"));
                                                                    inputFormat1.applyPattern("hh:mm a");
                                                                    String output = inputFormat1.format(pddversiondate);
                                                                    time.setText(output);
                                                                } catch (ParseException e) {
                                                                    e.printStackTrace();
                                                                }


                                                                // The rupee sign is prefixed to the raw total_amount
                                                                // string with no number formatting.
                                                                amount.setText("₹" + total_amount);

                                                                download.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        // A non-cancelable progress dialog blocks the screen
                                                                        // until the download either completes or fails. Both
                                                                        // outcomes dismiss it.
                                                                        final ProgressDialog pd = new ProgressDialog(GridActivity.this);
                                                                        pd.setMessage("Loading..");
                                                                        pd.setCancelable(false);
                                                                        pd.show();

                                                                        Date date = new Date();
                                                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMddhhmmssMs");
                                                                        final String key = simpleDateFormat.format(date);
                                                                        // The downloader is initialised with its database
                                                                        // enabled on every tap, before the download is
                                                                        // built.
                                                                        com.downloader.PRDownloaderConfig config = com.downloader.PRDownloaderConfig.newBuilder().setDatabaseEnabled(true).build();
                                                                        com.downloader.PRDownloader.initialize(GridActivity.this, config);
                                                                        // The file goes to <external cache>/<app
                                                                        // name>/Invoices/<transaction_id>.pdf. A repeat
                                                                        // download of the same receipt uses the same file
                                                                        // name.
                                                                        com.downloader.PRDownloader.download(downloadUrl, getApplicationContext().getExternalCacheDir() + "/" + getString(R.string.app_name) + "/Invoices", transaction_id + ".pdf").build()
                                                                                .setOnStartOrResumeListener(new com.downloader.OnStartOrResumeListener() {
                                                                                    @Override
                                                                                    public void onStartOrResume() {

                                                                                    }
                                                                                }).setOnPauseListener(new com.downloader.OnPauseListener() {
                                                                                    @Override
                                                                                    public void onPause() {

                                                                                    }
                                                                                }).setOnCancelListener(new com.downloader.OnCancelListener() {
                                                                                    @Override
                                                                                    public void onCancel() {

                                                                                    }
                                                                                }).setOnProgressListener(new com.downloader.OnProgressListener() {
                                                                                    @Override
                                                                                    public void onProgress(com.downloader.Progress progress) {

                                                                                    }
                                                                                }).start(new com.downloader.OnDownloadListener() {
                                                                                    @Override
                                                                                    public void onDownloadComplete() {
                                                                                        // The same directory and file name are rebuilt to
                                                                                        // locate the finished file, so the two path
                                                                                        // expressions must stay identical.
                                                                                        File downloadedPdfFile = new File(getApplicationContext().getExternalCacheDir() + "/" + getString(R.string.app_name) + "/Invoices", transaction_id + ".pdf");
                                                                                        pd.dismiss();
                                                                                        openFile(downloadedPdfFile);
                                                                                    }

                                                                                    @Override
                                                                                    public void onError(com.downloader.Error error) {
                                                                                        Log.e("error", error.toString());
                                                                                        pd.dismiss();
                                                                                        Toast.makeText(getApplicationContext(), "Unable to contact server.Please Try Again", Toast.LENGTH_SHORT).show();
                                                                                    }
                                                                                });

                                                                    }
                                                                });


                                                            }

                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }

                                                    }
                                                }).execute();
                                            } else {
                                                AlertDialog alertDialog = new AlertDialog.Builder(GridActivity.this).create();
                                                alertDialog.setTitle("Info");
                                                alertDialog.setMessage("Internet not available, Please check your internet connectivity and try again");
                                                alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                                                // Retry restarts the app at the splash screen and
                                                // finishes this activity instead of retrying the
                                                // single request.
                                                alertDialog.setButton("Retry", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent splashIntent = new Intent(GridActivity.this, SplashActivity.class);
                                                        GridActivity.this.startActivity(splashIntent);
                                                        GridActivity.this.finish();
                                                    }
                                                });
                                                alertDialog.setCancelable(false);
                                                alertDialog.show();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }

                                    // The merchant id is removed whether or not the invoice could
                                    // be fetched, so a successful payment is reported only once.
                                    String mer_txn = transactions.getJSONObject(i).getString("mer_txn");
                                    transactionIds.remove(mer_txn);
                                    // An empty list is stored as an empty string, which makes
                                    // onCreate skip the transactions request on the next launch.
                                    if (transactionIds.size() == 0) {
                                        prefs.edit().putString("mer_txns", "").apply();
                                    } else {
                                        // ArrayList.toString gives a form like "[a, b]". onCreate
                                        // strips the brackets and splits on commas, so this
                                        // round-trips to the same ids.
                                        prefs.edit().putString("mer_txns", transactionIds.toString()).apply();
                                    }

                                    // The dialog is shown at once; the invoice fields appear when
                                    // the second reply arrives.
                                    dialog.show();
                                } else if (transactions.getJSONObject(i).getString("payment_status").equals("removed")) {
                                    String mer_txn = transactions.getJSONObject(i).getString("mer_txn");
                                    transactionIds.remove(mer_txn);
                                    if (transactionIds.size() == 0) {
                                        prefs.edit().putString("mer_txns", "").apply();
                                    } else {
                                        prefs.edit().putString("mer_txns", transactionIds.toString()).apply();
                                    }
                                }
                            }


                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute();
    }

    /**
     * Opens a local file in whatever app handles its guessed MIME type. The user gets a toast when
     * nothing can open it.
     */
    private void openFile(File url) {
        try {
            Uri uri;
            // Below API 24 a plain file URI is used. From API 24 a content URI from FileProvider
            // is required, and its authority string must match a provider declared for the app.
            if (Build.VERSION.SDK_INT < 24) {
                uri = Uri.fromFile(url);
            } else {
                uri = FileProvider.getUriForFile(
                        this,
                        "com.pridevio.worldone.GenericFileProvider", url);
            }
            Log.e("URL", uri.toString());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Read permission is granted on the content URI so the viewer app can open the file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, url.toString().contains(".doc") || url.toString().contains(".docx") ? "application/msword"
                    : url.toString().contains(".pdf") ? "application/pdf" : url.toString().contains(".ppt") || url.toString().contains(".pptx") ? "application/vnd.ms-powerpoint"
                    : url.toString().contains(".xls") || url.toString().contains(".xlsx") ? "application/vnd.ms-excel" : url.toString().contains(".zip") || url.toString().contains(".rar") ? "application/x-wav"
                    : url.toString().contains(".rtf") ? "application/rtf" : url.toString().contains(".wav") || url.toString().contains(".mp3") ? "audio/x-wav"
                    : url.toString().contains(".gif") ? "image/gif" : url.toString().contains(".jpg") || url.toString().contains(".jpeg") || url.toString().contains(".png") ? "image/jpeg"
                    : url.toString().contains(".txt") ? "text/plain" : url.toString().contains(".3gp") || url.toString().contains(".mpg") || url.toString().contains(".mpeg") || url.toString().contains(".mpe") || url.toString().contains(".mp4") || url.toString().contains(".avi") ? "video/*" : "*/*");
            // NEW_TASK lets the viewer start in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No application found which can open the file", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Requests read and write external storage together under request code 11 at each onCreate.
     */
    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(GridActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 11);
    }


    /**
     * Shows the fee lines in a non-cancelable dialog with a list and two buttons. Cancel closes
     * it, and when param is "1" it first records that today's reminder was seen. Submit opens the
     * fees screen.
     */
    private void showFeeDueDialog(final ArrayList<Announcement> alist, final String param) {
        Dialog dialog = new Dialog(GridActivity.this);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_feedue);
        RecyclerView rvFeeDue = dialog.findViewById(R.id.rvFeeDue);
        rvFeeDue.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The list's size does not change while the dialog is open, since the adapter is given the
        // full list up front.
        rvFeeDue.setHasFixedSize(true);
        feeDueAdapter = new FeeDueAdapter(GridActivity.this, alist);
        rvFeeDue.setAdapter(feeDueAdapter);

        Button btnSubmit = dialog.findViewById(R.id.btnSubmit);
        Button btnCancel = dialog.findViewById(R.id.btnCancel);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the daily-reminder path ("1") writes today's key as "1" into the settings
                // "date" object. Taps on locked modules pass "2" and can show the dialog again at
                // any time.
                if (param.equals("1")) {
                    Date today = new Date();

                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    String date = dateFormat.format(today);
                    try {
                        JSONObject obj = new JSONObject(settings.getByKey("date"));
                        obj.put(date, "1");
                        settings.put("date", obj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Both paths dismiss the dialog; the date is recorded first.
                dialog.dismiss();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submit opens the fees screen but leaves this dialog open behind it. Because the
                // dialog is non-cancelable, it is still there on return until Cancel is pressed.
                startActivity(new Intent(getApplicationContext(), Fees_Act.class));
            }
        });
        // Back and outside taps are disabled, so only Cancel closes the dialog.
        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * Builds the module grid from the server's module list. Each entry's module_id is looked up in
     * modulesById for title, colour and icon, and its restriction flag is kept per cell. An empty
     * or fully unknown list falls back to setupMenuGrid, and a non-success status is shown as a
     * toast.
     */
    private void loadMenu(JSONObject json, String url) {
        new LoadingHttpTask(GridActivity.this, json, url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                // A null or empty reply shows a retry toast and leaves the grid as it was. It also
                // skips updating launchTime.
                if (response == null || response.equals("")) {
                    Toast.makeText(GridActivity.this, "Please Retry", Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.e("getMenuData", response);
                // The current time is stored as launchTime before parsing, in yyyy-MM-dd HH:mm:ss.
                // onCreate sends it as last_launch_time on the next menu request.
                Date date = new Date();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String currentTime = simpleDateFormat.format(date);
                prefs.edit().putString("launchTime", "").apply();
                prefs.edit().putString("launchTime", currentTime).apply();
                JSONObject mainObject;
                try {
                    mainObject = new JSONObject(response);
                    String status = mainObject.getString("status");
                    // payment_status is read with getString, so a reply without it throws. The
                    // catch below then leaves the grid unbuilt.
                    String paymentStatus = mainObject.getString("payment_status");
                    if (status.equals("success")) {
                        JSONArray modules = mainObject.getJSONArray("modules");
                        // An empty module array shows the fixed grid instead of an empty one.
                        if (modules.length() == 0) {
                            setupMenuGrid();
                            return;
                        }
                        ArrayList<String> tmpTitles = new ArrayList<String>();
                        ArrayList<String> tmpColors = new ArrayList<String>();
                        ArrayList<String> tmpIds = new ArrayList<String>();
                        ArrayList<Integer> tmpIcons = new ArrayList<Integer>();
                        ArrayList<String> tmpCounts = new ArrayList<String>();

                        // The temporary lists are new, but restrictions is a field read by the
                        // click handler, so it must be emptied before refilling to keep its
                        // indexes aligned with grid positions.
                        tmpTitles.clear();
                        tmpColors.clear();
                        tmpCounts.clear();
                        tmpIds.clear();
                        tmpIcons.clear();
                        restrictions.clear();

                        for (int i = 0; i < modules.length(); i++) {
                            JSONObject module = modules.getJSONObject(i);
                            // The lookup key is the decimal text of the integer id, so 23 gives
                            // "23". Ids with no entry in modulesById are skipped entirely and get
                            // no cell.
                            if (modulesById.containsKey("" + module.getInt("module_id"))) {
                                // A restricted module stays locked only while fees are due
                                String restrictionValue = "no";
                                // A module is locked ("yes") only when the server marks it
                                // restricted and payment_status is "due". Restricted modules
                                // become "no" when nothing is due, and any other restriction value
                                // is kept as sent.
                                if (module.getString("restriction").equals("yes")) {
                                    if (paymentStatus.equals("due")) {
                                        restrictionValue = module.getString("restriction");
                                    } else {
                                        restrictionValue = "no";
                                    }
                                } else {
                                    restrictionValue = module.getString("restriction");
                                }
                                // All six lists are appended in the same step for each accepted
                                // module. Position n in the grid therefore refers to entry n of
                                // each list.
                                restrictions.add(restrictionValue);
                                tmpTitles.add(modulesById.get("" + module.getInt("module_id")).getKey());
                                tmpColors.add(modulesById.get("" + module.getInt("module_id")).getValue());
                                tmpIds.add("" + module.getInt("module_id"));
                                tmpCounts.add(String.valueOf(module.getInt("count")));
                                tmpIcons.add(modulesById.get("" + module.getInt("module_id")).getCount());
                            }
                        }
                        // The lists become arrays for MenuAdapter. moduleIdArray is read later by
                        // the click handler to recover which module a cell is.
                        String[] titles = tmpTitles.toArray(new String[tmpTitles.size()]);
                        String[] colors = tmpColors.toArray(new String[tmpColors.size()]);
                        String[] counts = tmpCounts.toArray(new String[tmpCounts.size()]);
                        String[] moduleIdArray = tmpIds.toArray(new String[tmpIds.size()]);
                        Integer[] icons = tmpIcons.toArray(new Integer[tmpIcons.size()]);
                        // When none of the returned ids are known, the fixed grid is shown.
                        if (titles.length == 0) {
                            setupMenuGrid();
                            return;
                        }
                        // Counts from the server are passed here, so cells show a badge for any
                        // count other than "0".
                        MenuAdapter adapter = new MenuAdapter(GridActivity.this, titles, R.layout.gridview_layout, icons, colors, counts);
                        menuGrid.setAdapter(adapter);

                        // The handler maps the tapped position back to a module id and then to its
                        // title. It then checks the title against each known module in turn.
                        // Titles are distinct, so at most one block acts per tap.
                        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                // Each block opens its screen when the cell is unlocked. A locked
                                // cell calls loadFeeDues("2") instead, which shows outstanding
                                // fees without recording a daily dismissal.
                                if (modulesById.get(moduleIdArray[position]).getKey().equals("HOMEWORK")) {
                                    if (!restrictions.get(position).equals("yes")) {
                                        Intent intent = new Intent(GridActivity.this, HomeWorkTabsActivity.class);
                                        startActivity(intent);
                                    } else {
                                        loadFeeDues("2");

                                    }
                                }

                                if (modulesById.get(moduleIdArray[position]).getKey().equals("NOTIFICATIONS")) {
                                    if (!restrictions.get(position).equals("yes")) {
                                        Intent intent = new Intent(GridActivity.this, InboxNotificationsActivity.class);
                                        startActivity(intent);
                                    } else {
                                        loadFeeDues("2");

                                    }

                                }
                                if (modulesById.get(moduleIdArray[position]).getKey().equals("SHOWCASE")) {
                                    if (!restrictions.get(position).equals("yes")) {
                                        Intent intent = new Intent(GridActivity.this, ShowCase_updated.class);
                                        startActivity(intent);

                                    } else {
                                        loadFeeDues("2");

                                    }

                                }
                                if (modulesById.get(moduleIdArray[position]).getKey().equals("TIME TABLE")) {
                                    if (!restrictions.get(position).equals("yes")) {
                                        Intent intent = new Intent(GridActivity.this, TimetableUpdatedActivity.class);
                                        startActivity(intent);
                                    } else {
                                        loadFeeDues("2");

                                    }

                                }
                                if (modulesById.get(moduleIdArray[position]).getKey().equals("EXAM TIMETABLE")) {
                                    if (!restrictions.get(position).equals("yes")) {
                                        Intent intent = new Intent(GridActivity.this, Examtimetable.class);
                                        startActivity(intent);
                                    } else {
                                        loadFeeDues("2");

                                    }

                                }

                                if (modulesById.get(moduleIdArray[position]).getKey().equals("SUPPORT")) {
                                    if (!restrictions.get(position).equals("yes")) {
                                        Intent intent = new Intent(GridActivity.this, PSupport_ViewOpenTickets.class);
                                        startActivity(intent);
                                    } else {
                                        loadFeeDues("2");

                                    }

                                }
                                if (modulesById.get(moduleIdArray[position]).getKey().equals("ONLINE ASSESMENTS")) {
                                    if (!restrictions.get(position).equals("yes")) {
                                        Intent intent = new Intent(GridActivity.this, SubjectsListActivity.class);
                                        startActivity(intent);
                                    } else {
                                        loadFeeDues("2");

                                    }

                                }
                                if (modulesById.get(moduleIdArray[position]).getKey().equals("PROFILE")) {
                                    if (!restrictions.get(position).equals("yes")) {
                                        Intent intent = new Intent(GridActivity.this, Myprofile.class);
                                        startActivity(intent);
                                    } else {
                                        loadFeeDues("2");

                                    }

                                }
                                if (modulesById.get(moduleIdArray[position]).getKey().equals("CALENDAR")) {
                                    if (!restrictions.get(position).equals("yes")) {
                                        Intent intent = new Intent(GridActivity.this, Callendar_updated.class);
                                        startActivity(intent);
                                    } else {
                                        loadFeeDues("2");

                                    }

                                }
                                if (modulesById.get(moduleIdArray[position]).getKey().equals("ATTENDANCE")) {
                                    if (!restrictions.get(position).equals("yes")) {
                                        Intent intent = new Intent(GridActivity.this, Attendance.class);
                                        startActivity(intent);
                                    } else {
                                        loadFeeDues("2");
                                    }

                                }
                                if (modulesById.get(moduleIdArray[position]).getKey().equals("SETTINGS")) {
                                    if (!restrictions.get(position).equals("yes")) {
                                        Intent intent = new Intent(GridActivity.this, Parent_Settings.class);
                                        startActivity(intent);
                                    } else {
                                        loadFeeDues("2");

                                    }

                                }

                                if (modulesById.get(moduleIdArray[position]).getKey().equals("TRANSPORT")) {
                                    if (!restrictions.get(position).equals("yes")) {
                                        // Transport also needs a live connection, because
                                        // openTransport asks the server before opening any screen.
                                        if (new ConnectionChecker(GridActivity.this).isConnected()) {
                                            openTransport(schoolId, studentId);
                                        } else {
                                            Toast.makeText(GridActivity.this, "Please Turnon Internet", Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        loadFeeDues("2");

                                    }

                                }


                                // In this server-driven grid, FEES opens Fees_Act_new, while the
                                // fixed grid and the fee-due dialog open Fees_Act.
                                if (modulesById.get(moduleIdArray[position]).getKey().equals("FEES")) {
                                    if (!restrictions.get(position).equals("yes")) {
                                        Intent intent = new Intent(GridActivity.this, Fees_Act_new.class);
                                        startActivity(intent);
                                    } else {
                                        loadFeeDues("2");

                                    }

                                }


                                if (modulesById.get(moduleIdArray[position]).getKey().equals("PROGRESS REPORT")) {
                                    if (!restrictions.get(position).equals("yes")) {
                                        Intent intent = new Intent(GridActivity.this, ProgressnewActivity.class);
                                        startActivity(intent);
                                    } else {
                                        loadFeeDues("2");

                                    }

                                }

                                if (modulesById.get(moduleIdArray[position]).getKey().equals("SOCIAL MEDIA")) {
                                    if (!restrictions.get(position).equals("yes")) {
                                        Intent intent = new Intent(GridActivity.this, Connect_page.class);
                                        startActivity(intent);
                                    } else {
                                        loadFeeDues("2");

                                    }

                                }

                                if (modulesById.get(moduleIdArray[position]).getKey().equals("APPOINTMENTS")) {
                                    if (!restrictions.get(position).equals("yes")) {
                                        Intent intent = new Intent(GridActivity.this, AppointmentActivity.class);
                                        startActivity(intent);
                                    } else {
                                        loadFeeDues("2");

                                    }


                                }

                                // Chat support opens an external browser link rather than an
                                // activity, so its only local effect is the request in
                                // openChatSupport.
                                if (modulesById.get(moduleIdArray[position]).getKey().equals("CHAT SUPPORT")) {
                                    if (!restrictions.get(position).equals("yes")) {
                                        openChatSupport(schoolId);
                                    } else {
                                        loadFeeDues("2");

                                    }

                                }
                                if (modulesById.get(moduleIdArray[position]).getKey().equals("PRODUCTS")) {
                                    if (!restrictions.get(position).equals("yes")) {
                                        Intent intent = new Intent(GridActivity.this, CategoriesPage.class);
                                        startActivity(intent);
                                    } else {
                                        loadFeeDues("2");

                                    }
                                }

                                if (modulesById.get(moduleIdArray[position]).getKey().equals("MENU")) {
                                    if (!restrictions.get(position).equals("yes")) {
                                        Intent intent = new Intent(GridActivity.this, Menu.class);
                                        startActivity(intent);
                                    } else {
                                        loadFeeDues("2");
                                    }

                                }

                                if (modulesById.get(moduleIdArray[position]).getKey().equals("CIRCULARS")) {
                                    if (!restrictions.get(position).equals("yes")) {
                                        Intent i = new Intent(GridActivity.this, CircularsActivity.class);
                                        startActivity(i);
                                    } else {
                                        loadFeeDues("2");

                                    }

                                }
                                if (modulesById.get(moduleIdArray[position]).getKey().equals("ONLINE CLASSES")) {

                                    if (!restrictions.get(position).equals("yes")) {
                                        Intent i = new Intent(getApplicationContext(), OnlineActivity.class);
                                        startActivity(i);
                                    } else {
                                        loadFeeDues("2");

                                    }

                                }
                                if (modulesById.get(moduleIdArray[position]).getKey().equals("DIGITAL CONTENT")) {

                                    if (!restrictions.get(position).equals("yes")) {
                                        Intent i = new Intent(getApplicationContext(), DigitalContentActivity.class);
                                        startActivity(i);
                                    } else {
                                        loadFeeDues("2");

                                    }

                                }
                                if (modulesById.get(moduleIdArray[position]).getKey().equals("ONLINE EXAMS")) {

                                    if (!restrictions.get(position).equals("yes")) {
                                        Intent i = new Intent(getApplicationContext(), OnlineExamsActivity.class);
                                        startActivity(i);
                                    } else {
                                        loadFeeDues("2");

                                    }

                                }
                            }
                        });


                    } else {

                        // A non-success status is shown verbatim, and the grid keeps whatever
                        // adapter it had.
                        Toast.makeText(GridActivity.this, "" + status, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                    // Any JSON or lookup failure while building the grid ends here; the grid keeps
                    // its previous adapter.
                    Log.e("Exception", e.toString());
                    e.printStackTrace();
                }
            }
        }).execute();

    }

    /**
     * Opens the system notification settings page for this app. The result comes back to
     * onActivityResult under request code 323.
     */
    private void openNotificationSettings() {
        Intent intent = new Intent();

        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // From API 26 the package goes in the standard app-package extra. From API 21 to 25 the
        // older app_package and app_uid extras are used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
        } else if (Build.VERSION.SDK_INT >= 21) {
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
        }

        // Request code 323 makes onActivityResult record sound_enabled as "1" when the user
        // returns.
        startActivityForResult(intent, 323);
    }

    /**
     * Opens the overlay permission screen for this package only on API 23 and above, and only when
     * the permission is not yet granted. Request code 123 is checked in onActivityResult.
     */
    private void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                //If the draw over permission is not available open the settings screen
                //to grant the permission.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 123);
            }
        }
    }

    /**
     * Forces the given font scale on this activity's resources, overriding the system text size.
     * onCreate passes 1.0.
     */
    public void setFontScale(Configuration currentConfig, float scale) {
        currentConfig.fontScale = scale;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // scaledDensity is recomputed as scale × density. For example, with density 2.0 and scale
        // 1.0 it becomes 2.0, so sp sizes render like dp sizes whatever the system text size
        // setting is.
        metrics.scaledDensity = currentConfig.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(currentConfig, metrics);
    }

    /**
     * onCreate calls this on every launch to refresh the overlay_enabled flag before deciding
     * whether to prompt.
     */
    public boolean hasOverlayPermission() {
        //Before 6.0 the draw over permission are given at installation
        //time
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;

        //From 6.0 on it is needed request for the permission
        if (!Settings.canDrawOverlays(this))
            return false;

        return true;
    }

    /**
     * Backs the switcher strip. The profile-image tap clears and refills it from user_data, and
     * loadStudentsFromDb also appends to it.
     */
    ArrayList<UserProfile> students = new ArrayList<>();
    /**
     * Primary key of the SchoolParent row read in onCreate. The switcher writes the chosen student
     * into this same row.
     */
    String rowId = "";

    /**
     * Reads every SchoolParent row into UserProfile objects and returns them. Note the column
     * mapping below: school_name goes into userId, school_id into name, student_id into email and
     * student_name into avatar.
     */
    public List<UserProfile> loadStudentsFromDb() {
        if (Build.VERSION.SDK_INT >= 17)
            databasePath = getApplicationInfo().dataDir + "/databases/";
        else
            databasePath = getFilesDir().getParentFile().getPath()
                    + "/databases/";
        databaseFilePath = databasePath + databaseName;
        database = SQLiteDatabase.openOrCreateDatabase(databaseFilePath, null);
        Cursor cursor = database.rawQuery("SELECT * FROM SchoolParent", null);
        List<UserProfile> students = new ArrayList<>();
        Log.e("getting", cursor.getCount() + "");
        // The do-while reads the current row before calling moveToNext, so the table is expected
        // to hold at least one row.
        cursor.moveToFirst();
        do {
            UserProfile contact = new UserProfile();
            contact.setUserId(cursor.getString(cursor
                    .getColumnIndex("school_name")));
            contact.setName(cursor.getString(cursor
                    .getColumnIndex("school_id")));
            contact.setEmail(cursor.getString(cursor
                    .getColumnIndex("student_id")));
            contact.setAvatar(cursor.getString(cursor
                    .getColumnIndex("student_name")));

            // Adding contact to list
            this.students.add(contact);
            // Each row is added both to the returned local list and to the students field. The
            // field list is not cleared here, so repeated calls keep appending to it.
            students.add(contact);
        } while (cursor.moveToNext());
        cursor.close();
        database.close();
        Log.e("student_datas", this.students.size() + "");
        return students;
    }

    /**
     * Fetches school details to drive two things: an app-update prompt (skipped for one specific
     * package name) and the banner images. The banner images start an auto-scrolling pager. An
     * empty reply shows a retry toast.
     */
    public void loadSchoolDetails() {
        try {
            JSONObject SendingDetails = new JSONObject();
            SendingDetails.put("school_id", schoolId);
            String tURL = settings.getUrl() + ApiEndpoints.schoolDetails;
            Log.e("url", tURL);
            Log.e("sending", SendingDetails.toString());
            new HttpPostTask(GridActivity.this, SendingDetails, tURL, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        if (response != null && !TextUtils.isEmpty(response)) {
                            Log.e("school_details", response);
                            JSONObject mainjsonObject;
                            try {
                                mainjsonObject = new JSONObject(response);
                                // The status key name comes from a string resource, not a literal,
                                // and the value must be "1".
                                if (mainjsonObject.getString(getString(R.string.resp)).equals("1")) {
                                    JSONObject schoolDetails = mainjsonObject.getJSONObject("schoolDetails");

                                    if (getPackageName().equals("com.pridevio.parent")) {
                                    } else {
                                        // The update prompt appears only when app_update_status is
                                        // "Yes" and app_version is present.
                                        // app_force_update_status then chooses between the forced
                                        // and the optional form.
                                        if (mainjsonObject.getJSONObject("schoolDetails").has("app_update_status")) {
                                            String appUpdateStatus = mainjsonObject.getJSONObject("schoolDetails").getString("app_update_status");
                                            String appForceUpdateStatus = mainjsonObject.getJSONObject("schoolDetails").getString("app_force_update_status");
                                            if (appUpdateStatus.equals("Yes")) {
                                                if (appForceUpdateStatus.equals("Yes")) {
                                                    if (mainjsonObject.getJSONObject("schoolDetails").has("app_version")) {
                                                        String latestAppVersion = mainjsonObject.getJSONObject("schoolDetails").getString("app_version");
                                                        // The installed versionCode is compared as text with
                                                        // app_version. Any difference triggers the prompt:
                                                        // with versionCode 12, "12" shows nothing while "13"
                                                        // or "11" shows the dialog.
                                                        if (!(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode + "").equals(latestAppVersion)) {
                                                            final Dialog dialog = new Dialog(GridActivity.this);
                                                            dialog.getWindow();
                                                            // The forced form is non-cancelable and hides the
                                                            // Ignore button, so the dialog stays until the app
                                                            // leaves the screen.
                                                            dialog.setCancelable(false);
                                                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                            dialog.getWindow().setGravity(Gravity.CENTER);

                                                            dialog.setContentView(R.layout.ocnfrm_pop);
                                                            TextView ocp_tv1_main, ocp_tv2_main, ocp_tv3_main;
                                                            Button ocp_button_main, ignore;
                                                            ocp_button_main = (Button) dialog.findViewById(R.id.ocp_button);
                                                            ignore = (Button) dialog.findViewById(R.id.ignore);
                                                            ignore.setVisibility(View.GONE);
                                                            ocp_button_main.setText("Download");

                                                            ocp_tv1_main = (TextView) dialog.findViewById(R.id.ocp_tv1);
                                                            ocp_tv2_main = (TextView) dialog.findViewById(R.id.ocp_tv2);
                                                            ocp_tv3_main = (TextView) dialog.findViewById(R.id.ocp_tv3);

                                                            ocp_tv2_main.setText("You have an app Update please download the latest version from Playstore");

                                                            ocp_button_main.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    String appPackageName = getPackageName();

                                                                    try {
                                                                        // The store app's market URI is tried first. If no
                                                                        // activity handles it, the web listing for this
                                                                        // package is opened instead.
                                                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                                                    } catch (android.content.ActivityNotFoundException anfe) {
                                                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                                                    }
                                                                }
                                                            });

                                                            dialog.show();
                                                        }
                                                    }
                                                } else if (appForceUpdateStatus.equals("No")) {
                                                    if (mainjsonObject.getJSONObject("schoolDetails").has("app_version")) {
                                                        String latestAppVersion = mainjsonObject.getJSONObject("schoolDetails").getString("app_version");
                                                        if (!(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode + "").equals(latestAppVersion)) {

                                                            final Dialog dialog = new Dialog(GridActivity.this);
                                                            dialog.getWindow();
                                                            dialog.setCancelable(false);
                                                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                            dialog.getWindow().setGravity(Gravity.CENTER);

                                                            dialog.setContentView(R.layout.ocnfrm_pop);
                                                            TextView ocp_tv1_main, ocp_tv2_main, ocp_tv3_main;
                                                            Button ocp_button_main, ignore;
                                                            ocp_button_main = (Button) dialog.findViewById(R.id.ocp_button);
                                                            ignore = (Button) dialog.findViewById(R.id.ignore);
                                                            ocp_button_main.setText("Download");

                                                            ocp_tv1_main = (TextView) dialog.findViewById(R.id.ocp_tv1);
                                                            ocp_tv2_main = (TextView) dialog.findViewById(R.id.ocp_tv2);
                                                            ocp_tv3_main = (TextView) dialog.findViewById(R.id.ocp_tv3);

                                                            ocp_tv2_main.setText("You have an app Update please download the latest version from Playstore");

                                                            ignore.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    dialog.dismiss();
                                                                }
                                                            });
                                                            ocp_button_main.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    String appPackageName = getPackageName();

                                                                    try {
                                                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                                                    } catch (android.content.ActivityNotFoundException anfe) {
                                                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                                                    }
                                                                }
                                                            });


                                                            dialog.show();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }


                                    // banner_images, when present, is a comma-separated list of
                                    // file names, each prefixed with the top-level image_url.
                                    // Otherwise the images array supplies full URLs.
                                    if (!schoolDetails.isNull("banner_images")) {
                                        // For example, "a.jpg,b.jpg" yields two URLs: image_url +
                                        // "a.jpg" and image_url + "b.jpg".
                                        for (int i = 0; i < schoolDetails.getString("banner_images").split(",").length; i++) {
                                            bannerUrls.add(mainjsonObject.getString("image_url") + schoolDetails.getString("banner_images").split(",")[i]);
                                        }
                                    } else {
                                        JSONArray images = mainjsonObject.getJSONArray("images");
                                        if (images.length() == 0) {
                                            // When both sources are empty, one fixed entry is
                                            // added, so the pager gets one page instead of none.
                                            bannerUrls.add("asdfgg");
                                        } else {
                                            try {
                                                for (int i = 0; i < images.length(); i++) {
                                                    bannerUrls.add(images.get(i).toString());
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    // bannerUrls is appended to, not cleared, so the adapter shows
                                    // whatever the list holds after this reply.
                                    bannerAdapter = new ImagePagerAdapter(GridActivity.this, bannerUrls);
                                    bannerPager.setAdapter(bannerAdapter);
                                    // The Handler is created in this callback and bound to that
                                    // thread's looper. The timer thread posts Update through it,
                                    // so the page change does not run on the timer thread.
                                    final Handler handler = new Handler();
                                    final Runnable Update = new Runnable() {
                                        public void run() {
                                            // bannerIndex wraps to 0 when it reaches the page
                                            // count. With 3 pages the ticks show 0, 1, 2, then the
                                            // index hits 3, resets, and shows 0 again.
                                            if (bannerIndex == bannerAdapter.getCount()) {
                                                bannerIndex = 0;
                                            }
                                            bannerPager.setCurrentItem(bannerIndex++, true);
                                        }
                                    };

                                    // The first tick fires after DELAY_MS (600 ms), then every
                                    // PERIOD_MS (4 s), until onDestroy cancels the timer.
                                    bannerTimer = new Timer(); // This will create a new Thread
                                    bannerTimer.schedule(new TimerTask() { // task to be scheduled
                                        @Override
                                        public void run() {
                                            handler.post(Update);
                                        }
                                    }, DELAY_MS, PERIOD_MS);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A null or empty reply leaves the banner and update prompt untouched
                            // and only shows a toast.
                            Toast.makeText(GridActivity.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Shows the fixed grid built from menuTitles, menuIcons and menuColors. It is used when the
     * server's module list is empty or fully unknown. Cells are not locked here, and a click is
     * routed purely by position.
     */
    public void setupMenuGrid() {
        // notifCounts is passed as the count array. When it is null, MenuAdapter hides every
        // badge.
        MenuAdapter adapter = new MenuAdapter(GridActivity.this, menuTitles, R.layout.gridview_layout, menuIcons, menuColors, notifCounts);
        menuGrid.setAdapter(adapter);

        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                // Positions follow the order of menuTitles, from 0 = HOMEWORK to 22 =
                // APPOINTMENTS. Reordering that array without updating these checks would open the
                // wrong screens.
                if (pos == 0) {
                    Intent intent = new Intent(GridActivity.this, Parent_Homework.class);
                    startActivity(intent);
                }
                if (pos == 1) {
                    Intent intent = new Intent(GridActivity.this, NotifTabsActivity.class);
                    startActivity(intent);


                }
                if (pos == 2) {
                    Intent intent = new Intent(GridActivity.this, ShowCase_updated.class);
                    startActivity(intent);

                }
                //Clicking Timetable tab
                if (pos == 3) {
                    Intent intent = new Intent(GridActivity.this, Timetable.class);
                    startActivity(intent);
                }
                //Clicking Exam timetable tab
                if (pos == 4) {
                    Intent intent = new Intent(GridActivity.this, Examtimetable.class);
                    startActivity(intent);

                }
                if (pos == 5) {
                    Intent intent = new Intent(GridActivity.this, Myprofile.class);
                    startActivity(intent);

                }
                if (pos == 6) {
                    Intent intent = new Intent(GridActivity.this, Callendar_updated.class);
                    startActivity(intent);

                }

                if (pos == 7) {
                    Intent intent = new Intent(GridActivity.this, Attendance.class);
                    startActivity(intent);
                }
                if (pos == 8) {
                    Intent intent = new Intent(GridActivity.this, Parent_Settings.class);
                    startActivity(intent);

                }

                if (pos == 9) {
                    if (new ConnectionChecker(GridActivity.this).isConnected()) {
                        openTransport(schoolId, studentId);
                    } else {
                        Toast.makeText(GridActivity.this, "Please Turnon Internet", Toast.LENGTH_LONG).show();
                    }
                }
                // Position 10 is FEES and opens Fees_Act here, while the server-driven grid opens
                // Fees_Act_new.
                if (pos == 10) {
                    Intent intent = new Intent(GridActivity.this, Fees_Act.class);
                    startActivity(intent);

                }
                if (pos == 11) {
                    Intent intent = new Intent(GridActivity.this, ProgressnewActivity.class);
                    startActivity(intent);

                }
                if (pos == 12) {
                    startActivity(new Intent(GridActivity.this, Menu.class));
                }
                if (pos == 13) {
                    startActivity(new Intent(GridActivity.this, CircularsActivity.class));
                }
                if (pos == 14) {
                    startActivity(new Intent(GridActivity.this, PSupport_ViewOpenTickets.class));
                }
                if (pos == 15) {
                    startActivity(new Intent(getApplicationContext(), OnlineActivity.class));
                }
                if (pos == 16) {
                    startActivity(new Intent(getApplicationContext(), DigitalContentActivity.class));
                }
                if (pos == 17) {
                    startActivity(new Intent(GridActivity.this, SubjectsListActivity.class));
                }
                if (pos == 18) {
                    startActivity(new Intent(getApplicationContext(), OnlineExamsActivity.class));
                }
                if (pos == 19) {
                    startActivity(new Intent(GridActivity.this, Connect_page.class));
                }
                if (pos == 20) {
                    startActivity(new Intent(GridActivity.this, CategoriesPage.class));
                }
                if (pos == 21) {
                    openChatSupport(schoolId);
                }
                if (pos == 22) {
                    startActivity(new Intent(GridActivity.this, AppointmentActivity.class));
                }
            }
        });
    }
    
    


    /**
     * Logs the student out on the server. On "success" it wipes local login data and restarts at
     * the splash screen; any other status is shown as a toast. It is called from
     * loadStudentDetails when the server answers status "9".
     */
    public void logout(String schoolId, String studentId) {

        try {
            JSONObject SendingDetails = new JSONObject();
            SendingDetails.put("school_id", schoolId);
            SendingDetails.put("student_id", studentId);
            SendingDetails.put("gcm_id", settings.getFcm());
            String tURL = settings.getUrl() + ApiEndpoints.parentLogout;
            Log.e("url", tURL);
            Log.e("sending", SendingDetails.toString());
            new HttpPostTask(GridActivity.this, SendingDetails, tURL, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    Log.e("logout_response", response);
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        if (status.equals("success")) {
                            // databaseFilePath must already have been set by onCreate, since the
                            // file is reopened from that field.
                            database = SQLiteDatabase.openOrCreateDatabase(databaseFilePath, null);
                            ContentValues data = new ContentValues();


                            // The whole "Users" preferences file is cleared, including user_data,
                            // mer_txns and launchTime.
                            SharedPreferences.Editor editorData = getSharedPreferences("Users", Context.MODE_PRIVATE).edit();
                            editorData.clear();
                            editorData.apply();
                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            // All notifications posted by the app are removed as part of logout.
                            notificationManager.cancelAll();
                            data.put("ulogin", "0");
                            // All login rows are deleted, and the table's AUTOINCREMENT counter in
                            // sqlite_sequence is reset, so the next stored login starts numbering
                            // again from 1.
                            database.execSQL("delete from SchoolParent");
                            database.delete("sqlite_sequence", "name=?", new String[]{"SchoolParent"});
                            database.close();
                            Toast.makeText(getApplicationContext(), "You are not Authorised to Use the App / Please Contact Admin", Toast.LENGTH_SHORT).show();
                            GridActivity.this.finish();
                            // CLEAR_TASK with NEW_TASK removes every activity of this task before
                            // the splash screen starts, so back cannot return here.
                            startActivity(new Intent(GridActivity.this, SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        } else {
                            Toast.makeText(getApplicationContext(), "" + status, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * TargetApi 23 covers Settings.canDrawOverlays, which exists only from API 23. Code 123 is
     * only sent from that API level.
     */
    @TargetApi(23)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 123:
                // The overlay flag is set only if the user actually granted the permission on the
                // settings screen; otherwise it keeps its earlier value.
                if (!Settings.canDrawOverlays(this)) {
                    return;
                } else {
                    settings.put("overlay_enabled", "1");
                }
                break;
            case 323:
                // sound_enabled is set to "1" whatever the result code. Once the user returns from
                // notification settings, the onCreate prompt no longer appears.
                settings.put("sound_enabled", "1");
                break;

        }
    }

    /**
     * Back sends the user to the launcher home screen and finishes this activity, instead of
     * returning to any earlier screen in the task.
     */
    @Override
    public void onBackPressed() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(startMain);
        finish();
    }

    /**
     * Only reads the id and acts on nothing.
     */
    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Grid adapter over parallel arrays for titles, icons, colours and counts. Cell n uses index n
     * of each, so every array must be at least as long as titles.
     */
    private class MenuAdapter extends BaseAdapter {
        Context context;
        String[] titles;
        String[] colors, counts;
        Integer[] icons;
        int layoutId;

        public MenuAdapter(Context context, String[] titles, int layout, Integer[] icons, String[] colors, String[] counts) {
            this.context = context;
            this.titles = titles;
            this.colors = colors;
            this.counts = counts;
            this.icons = icons;
            this.layoutId = layout;
        }

        @Override
        public int getCount() {
            // The cell count comes from titles alone. A shorter icons or colors array would throw
            // when getView reaches the missing index.
            return titles.length;
        }

        @Override
        public Object getItem(int position) {
            // Items and ids are just positions; click handlers map positions back to modules
            // through their own arrays.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled cells reuse the ViewHolder stored in the tag, so views are looked up only
            // when a cell is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.gridview_layout, parent, false);
                holder.imageView = (ImageView) convertView.findViewById(R.id.images);
                holder.nameView = (TextView) convertView.findViewById(R.id.imgnames);
                holder.countView = (TextView) convertView.findViewById(R.id.tvNotifCount);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.imageView.setImageResource(icons[position]);
            holder.nameView.setText(titles[position]);
            // Color.parseColor throws IllegalArgumentException on a malformed string. Each colour
            // must therefore be a valid form such as "#ff9800".
            holder.nameView.setTextColor(Color.parseColor(colors[position]));
            holder.countView.setVisibility(View.GONE);
            // The badge shows only for a count other than "0". With no counts array or a "0" count
            // it is made INVISIBLE, which keeps its space so cells stay the same size.
            if (counts != null && !counts[position].equals("0")) {
                holder.countView.setVisibility(View.VISIBLE);
                holder.countView.setText(counts[position]);
            } else {
                holder.countView.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Cached child views of one grid cell, stored as the cell's tag.
     */
    static class ViewHolder {
        TextView countView;
        TextView nameView;
        ImageView imageView;
    }

    /**
     * Banner timing in milliseconds: first scroll after 600 ms, then one page every 4000 ms.
     */
    final long DELAY_MS = 600;
    final long PERIOD_MS = 4000;
    /**
     * Next page the banner will show; wrapped back to 0 in the Update runnable.
     */
    int bannerIndex = 0;
    ViewPager bannerPager;
    ImagePagerAdapter bannerAdapter;
    ExpandableHeightGridView1 menuGrid;
    /**
     * Created in onCreate before loadSchoolDetails adds to it, so the reply handler never sees it
     * null.
     */
    ArrayList<String> bannerUrls;
    /**
     * Passed as the badge counts to the fixed grid.
     */
    String[] notifCounts;
    /**
     * Titles shared by the fixed grid and modulesById. Their order sets both the fixed grid's
     * click positions and which id in moduleIds each title pairs with.
     */
    String[] menuTitles = {
            "HOMEWORK", "NOTIFICATIONS", "SHOWCASE", "TIME TABLE", "EXAM TIMETABLE", "PROFILE", "CALENDAR",
            "ATTENDANCE", "SETTINGS", "TRANSPORT", "FEES", "PROGRESS REPORT", "MENU", "CIRCULARS", "SUPPORT",
            "ONLINE CLASSES", "DIGITAL CONTENT", "ONLINE ASSESMENTS", "ONLINE EXAMS", "SOCIAL MEDIA", "PRODUCTS",
            "CHAT SUPPORT", "APPOINTMENTS"
    };

    /**
     * Icon per title, index-aligned with menuTitles.
     */
    Integer[] menuIcons = {R.drawable.ic_homework, R.drawable.notific, R.drawable.ic_showcase,
            R.drawable.ic_timetable, R.drawable.ic_exam_timetable, R.drawable.ic_suser, R.drawable.ic_icalendar,
            R.drawable.ic_attendance, R.drawable.ic_ssettings, R.drawable.ic_school_bus, R.drawable.rupee, R.drawable.ic_preport,
            R.drawable.menu, R.drawable.circular_icon, R.drawable.support_icon, R.drawable.parent_online, R.drawable.digital_content,
            R.drawable.history, R.drawable.online_exams, R.drawable.connect, R.drawable.products, R.drawable.chaticon, R.drawable.ic_appointment
    };

    /**
     * Title colour per module, index-aligned with menuTitles and parsed by Color.parseColor in
     * MenuAdapter.
     */
    String[] menuColors = {"#c2185b", "#ff9800", "#00bcd4", "#cddc39", "#e91e63", "#03a9f4",
            "#39b885", "#4caf50", "#4caf50", "#673ab7", "#3f51b5", "#673ab7", "#1894ED",
            "#910691", "#018E42", "#ff9800", "#ff9800", "#ff9800", "#ff9800", "#ff9800", "#ff9800","#ff9800","#ff9800"};
    /**
     * Server module ids, index-aligned with the three arrays above. For example, "23" maps to
     * HOMEWORK and "92" to CHAT SUPPORT.
     */
    String[] moduleIds = {
            "23", "24", "25", "26", "27", "28", "29", "30", "31", "32", "33", "34", "39", "50", "48", "54", "62", "00", "65", "40", "52", "92", "60"
    };
    /**
     * Maps a module id string to an Attachment whose key holds the title, value the colour and
     * count the icon resource. It is filled in onCreate and read by loadMenu and its click
     * handler.
     */
    HashMap<String, Attachment> modulesById = new HashMap<String, Attachment>();


    /**
     * Sets up the screen in order: permission prompts, views and module map, then the stored login
     * row. Requests that post the ids read from that row come next: pending payments, student
     * details, menu and school details. The database read must stay before these requests, or they
     * would send empty ids.
     */
    @Override
    @SuppressLint("DefaultLocale")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On one device manufacturer only, the user is asked to open notification settings until
        // sound_enabled has been set to "1".
        if ("xiaomi".equals(Build.MANUFACTURER.toLowerCase(Locale.ROOT))) {
            if (!settings.getByKey("sound_enabled").equals("1")) {
                AlertDialog.Builder alertBox = new AlertDialog.Builder(GridActivity.this);
                alertBox.setCancelable(false);
                alertBox.setMessage("Please Allow Sound Permissions");
                alertBox.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        openNotificationSettings();
                    }
                });


                alertBox.setCancelable(false);
                alertBox.show();
            }
        }
        // overlay_enabled is recomputed from the real permission on every launch, so a permission
        // revoked in system settings brings the prompt back.
        if (!hasOverlayPermission()) {
            settings.put("overlay_enabled", "0");
        } else {
            settings.put("overlay_enabled", "1");
        }
        if (!settings.getByKey("overlay_enabled").equals("1")) {
            AlertDialog.Builder alertBox = new AlertDialog.Builder(GridActivity.this);
            alertBox.setCancelable(false);
            alertBox.setMessage("Please Allow Display Popup Permissions");
            alertBox.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                    requestOverlayPermission();
                }
            });


            alertBox.setCancelable(false);
            alertBox.show();
        }
        // Text size is pinned to scale 1.0 before any views are measured.
        setFontScale(getResources().getConfiguration(), 1.0f);
        // prefs must be opened here, before the mer_txns and user_data reads and before any
        // request callback uses it.
        prefs = getSharedPreferences("Users", MODE_PRIVATE);
        getSupportActionBar().hide();

        usersList = (TwoWayView) findViewById(R.id.users_list);

        overlayLayout = (RelativeLayout) findViewById(R.id.Relativelayout);
        rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        rootLayout.setVisibility(View.GONE);
        profileImage = (ImageView) findViewById(R.id.circularImageView);
        // An empty "mobile" preference marks a normal login. The switcher's add tile uses this to
        // choose between a login screen and the sibling screen.
        if (prefs.getString("mobile", "").equals("")) {
            prefs.edit().putString("isNormalLogin", "true").apply();
        } else {
            prefs.edit().putString("isNormalLogin", "false").apply();
        }
        requestStoragePermission();
        bannerPager = (ViewPager) findViewById(R.id.cvp);

        menuGrid = (ExpandableHeightGridView1) findViewById(R.id.gridview);
        menuGrid.setExpanded(true);

        schoolNameView = (TextView) findViewById(R.id.sc_name);
        studentNameView = (TextView) findViewById(R.id.std_name);

        // Created before loadSchoolDetails runs at the end of onCreate, which appends banner URLs
        // to it.
        bannerUrls = new ArrayList<String>();

        // Builds modulesById from the four parallel arrays, which each hold 23 entries here.
        for (int i = 0; i < moduleIds.length; i++) {
            Attachment module = new Attachment();
            module.setCount(menuIcons[i]);
            module.setKey(menuTitles[i]);
            module.setValue(menuColors[i]);
            modulesById.put(moduleIds[i], module);
        }


        try {
            if (Build.VERSION.SDK_INT >= 17)
                databasePath = getApplicationInfo().dataDir + "/databases/";
            else
                databasePath = getFilesDir().getParentFile().getPath() + "/databases/";
            databaseFilePath = databasePath + databaseName;
            database = SQLiteDatabase.openOrCreateDatabase(databaseFilePath, null);
            // Only the first row is read; its ids become the active school and student for every
            // request on this screen.
            cursor = database.rawQuery("select id,school_name,school_id,student_name,student_id,gcm_id,uemail,upwd,utype,mute,ulogin,class_id,class_type from SchoolParent", null);
            cursor.moveToFirst();
            rowId = cursor.getString(cursor.getColumnIndex("id"));
            schoolName = cursor.getString(cursor.getColumnIndex("school_name"));
            // The school label starts as the app name and is replaced by the server's school_name
            // when loadStudentDetails succeeds.
            schoolNameView.setText(getString(R.string.app_name));
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            studentNameView.setText(cursor.getString(cursor.getColumnIndex("student_name")));
            studentId = cursor.getString(cursor.getColumnIndex("student_id"));
            cursor.close();
            database.close();


        } catch (Exception ex) {
            // If the table is empty or unreadable, the ids stay empty and the requests below still
            // run with them.
            ex.printStackTrace();
        }
        // The allowed-app check runs only for one specific package name.
        if (getPackageName().equals("com.pridevio.parent")) {
            checkAppAllowed();
        }
        if (!prefs.getString("mer_txns", "").equals("")) {
            String merTxns = prefs.getString("mer_txns", "");
            JSONObject reqObject = new JSONObject();
            try {

                // The stored form "[a, b]" is sent as "a, b" after the brackets are stripped.
                reqObject.put("transaction_ids", merTxns.replace("[", "").replace("]", ""));
                reqObject.put("school_id", schoolId);
                reqObject.put("student_id", studentId);
                loadTransactions(reqObject);
                // The same string is split on commas with optional spaces, giving the list ["a",
                // "b"]. loadTransactions removes ids from this list as they settle.
                transactionIds = new ArrayList<String>(Arrays.asList(merTxns.replace("[", "").replace("]", "").split(",\\s*")));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        overlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootLayout.setVisibility(View.GONE);
            }
        });
        // The header name and photo come from this student's entry in cached user_data before the
        // network reply arrives. A missing or malformed value is caught and leaves the database
        // values in place.
        try {
            final JSONArray arr = new JSONArray(prefs.getString("user_data", ""));

            for (int i = 0; i < arr.length(); i++) {
                final JSONObject obj = arr.getJSONObject(i);

                if (obj.getString("student_id").equals(studentId)) {
                    studentNameView.setText(obj.getString("student_name"));
                    Glide.with(GridActivity.this)
                            .load(obj.getString("student_profile"))
                            .fitCenter()
                            .circleCrop()
                            .placeholder(R.drawable.duser)
                            .into(profileImage);
                    studentProfileUrl = obj.getString("student_profile");
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after the cached header is set, so the server values overwrite it when they arrive.
        loadStudentDetails(schoolId, studentId);
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap rebuilds the switcher from user_data: one tile per linked student, plus
                // an add tile while there are fewer than 3.
                rootLayout.setVisibility(View.VISIBLE);
                try {
                    final JSONArray arr = new JSONArray(prefs.getString("user_data", ""));

                    students.clear();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jsonObject = arr.getJSONObject(i);
                        UserProfile userProfile = new UserProfile();
                        userProfile.setPhoto(jsonObject.getString("student_profile"));
                        userProfile.setAvatar(jsonObject.getString("student_name"));
                        students.add(userProfile);
                    }
                    // With 0, 1 or 2 students an extra "ADD" tile is appended; at 3 or more there
                    // is none.
                    if (students.size() < 3) {
                        UserProfile userProfile = new UserProfile();
                        userProfile.setPhoto("add");
                        userProfile.setAvatar("ADD");
                        students.add(userProfile);
                    }
                    userAdapter = new StudentAdapter2(GridActivity.this, R.layout.user_item, students, "");
                    usersList.setAdapter(userAdapter);
                    usersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Because the add tile is always last, positions of real students line
                            // up with indexes in arr.
                            if (!students.get(position).getAvatar().equals("ADD")) {
                                loadStudentsFromDb();

                                ContentValues data = new ContentValues();
                                try {

                                    // The chosen student's stored login fields are copied into a
                                    // new row value, taken from the same position in user_data.
                                    data.put("school_id", arr.getJSONObject(position).getString("school_id"));
                                    data.put("uemail", arr.getJSONObject(position).getString("uemail"));
                                    data.put("upwd", arr.getJSONObject(position).getString("upwd"));
                                    data.put("utype", arr.getJSONObject(position).getString("utype"));
                                    data.put("mute", arr.getJSONObject(position).getString("mute"));
                                    data.put("ulogin", arr.getJSONObject(position).getString("ulogin"));

                                    data.put("school_name", arr.getJSONObject(position).getString("school_name"));
                                    data.put("student_name", arr.getJSONObject(position).getString("student_name"));
                                    data.put("student_id", arr.getJSONObject(position).getString("student_id"));
                                    data.put("class_id", arr.getJSONObject(position).getString("class_id"));
                                    data.put("class_type", arr.getJSONObject(position).getString("class_type"));

                                    // gcm_id is written as empty for the newly selected student.
                                    data.put("gcm_id", "");

                                    database = SQLiteDatabase.openOrCreateDatabase(databaseFilePath, null);


                                    // The update targets the row read in onCreate by its id,
                                    // replacing the active login rather than adding a row.
                                    String wherecl = "id=" + rowId;

                                    int update = database.update("SchoolParent", data, wherecl, null);

                                    database.close();
                                    loadStudentsFromDb();
                                    // Restarting this activity makes onCreate read the rewritten
                                    // row, so every screen element switches to the new student.
                                    startActivity(new Intent(GridActivity.this, GridActivity.class));
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // The add tile opens a login screen in "home" mode for normal
                                // logins, choosing the screen by package name. Mobile logins go to
                                // the sibling screen instead.
                                if (prefs.getString("isNormalLogin", "").equals("true")) {
                                    rootLayout.setVisibility(View.GONE);
                                    if (getPackageName().equals("com.pridevio.parent")) {

                                        startActivity(new Intent(GridActivity.this, ParentLogin.class).putExtra("home", "true"));
                                    } else {
                                        startActivity(new Intent(GridActivity.this, ParentLogin_SingleSchool.class).putExtra("home", "true"));
                                    }
                                } else {
                                    startActivity(new Intent(GridActivity.this, SiblingActivity.class));
                                }
                            }
                        }
                    });


                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Tapping the switcher panel itself hides it.
                rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rootLayout.setVisibility(View.GONE);
                    }
                });
            }
        });


        List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
        for (int i = 0; i < menuIcons.length; i++) {
            HashMap<String, String> item = new HashMap<String, String>();

            item.put("imgnames", menuTitles[i]);
            item.put("images", Integer.toString(menuIcons[i]));

            dataList.add(item);
        }


        // The menu is requested only when online. Offline, a dialog offers Wi-Fi settings or
        // closes every activity of the app.
        if (new ConnectionChecker(this).isConnected()) {
            try {
                JSONObject reqObject = new JSONObject();
                reqObject.put("school_id", schoolId);
                reqObject.put("student_id", studentId);
                // Sends the launchTime saved by the previous successful menu reply, or an empty
                // string on first run.
                reqObject.put("last_launch_time", prefs.getString("launchTime", ""));
                loadMenu(reqObject, settings.getUrl() + "get-school-menu.php");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Do You want to Check?");
            builder.setTitle("No Internet Connection");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent wifiSettings = new Intent(
                            Settings.ACTION_WIFI_SETTINGS);
                    startActivity(wifiSettings);
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // finishAffinity closes this activity and all activities below it in the same
                    // task.
                    finishAffinity();
                }
            });
            builder.show();
        }


        // School details are requested even when the device is offline.
        loadSchoolDetails();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Slide animations are applied whenever this screen is paused or resumed.
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops its thread and any further page changes on the destroyed
        // pager.
        if (bannerTimer != null) {
            bannerTimer.cancel();
        }
        super.onDestroy();
    }

}
