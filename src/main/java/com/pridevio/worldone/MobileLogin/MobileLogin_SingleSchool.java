/*
 * Runs a parent's mobile-number login for a single school package. It fetches the school branches,
 * posts the mobile number to get or skip an OTP, then registers the device token and stores the
 * returned students before opening the grid screen. onCreate binds the views, starts the branch
 * request, prepares the local SchoolParent SQLite table and wires the submit button, whose label
 * ("SEND OTP" or "SUBMIT") acts as the screen's state. requestOtp serves the typed-number path
 * (otp_status "1": OTP entry with a 30-second lock) and the hint-picker path (otp_status "2":
 * straight to finishLogin). finishLogin either hands a multi-student reply to
 * ChooseStudentActivity or calls updateParentToken, which writes SharedPreferences and SQLite.
 * Fields such as schoolId, mobile, otp, studentCount and imageUrl carry values from one callback
 * to the next, so each later step reads what an earlier reply set.
 */
package com.pridevio.worldone.MobileLogin;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.pridevio.worldone.BaseActivity;
import com.pridevio.worldone.ConnectionChecker;
import com.pridevio.worldone.GridActivity;
import com.pridevio.worldone.R;
import com.pridevio.worldone.ApiConfig;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.network.JsonPostRequest;
import com.pridevio.worldone.network2.HttpPostTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three Google API client callbacks below have empty bodies. The spinner listener turns a
 * selected branch position into schoolId.
 */
public class MobileLogin_SingleSchool extends BaseActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, AdapterView.OnItemSelectedListener {
    /**
     * This handle is opened in onCreate and stays open until updateParentToken writes its rows and
     * closes it. The database field below is used only inside onCreate, to create the table and
     * count its rows.
     */
    SQLiteDatabase sqliteDb;
    TextView tvNormalLogin, tvOTPEmail, tvOtpText, tvResend;
    /**
     * mobile is the number sent to the server. It comes from the text field on SEND OTP, or from
     * PickedMobile after the hint picker. otp is the code returned by an otp_status "1" reply,
     * kept as text and compared with what the user types.
     */
    String PickedMobile, gcmId, mobile,  imageUrl, studentId, schoolId, otp, dbFullPath;
    LinearLayout lay1, lay2;
    EditText etMobile;
    OtpEditText etOtp;
    Button btnSubmit;
    ImageView img;
    Context context3;
    SQLiteDatabase database;
    SharedPreferences userPrefs;
    CircularProgressBar progressbar;

    private GoogleApiClient credentialsClient;
    /**
     * dbTableName serves both as the table name and as the database file name that onCreate builds
     * into dbFullPath.
     */
    private static String
            dbTableName = "SchoolParent", databasePath = "";
    /**
     * studentCount comes from the reply's optional "count" field and decides finishLogin's branch.
     * find is the SchoolParent row count read in onCreate; it chooses between inserting rows (0)
     * and updating row id 1.
     */
    int studentCount, find;
    ArrayAdapter<String> schoolAdapter;
    /**
     * Holds the last OTP reply whole, so finishLogin can pass it to ChooseStudentActivity as text.
     */
    JSONObject loginResponse=new JSONObject();
    /**
     * t gates the phone hint picker: 1 means the next focus on the mobile field opens it. back
     * counts presses of the back button.
     */
    long t=1, back=1;
    Spinner mSchoolSpinner;
    HashMap<String, String> spinnerMap = new HashMap<>();
    ArrayList<String> nameList = new ArrayList<>();
    /**
     * Collects distinct parent e-mails from multi-student replies. Because it is a field, it keeps
     * entries from earlier replies on this screen.
     */
    ArrayList<String> parentMail=new ArrayList<>();
    /**
     * The adapter shows listCounsellors, which holds the branch names. listCounsellors_ holds the
     * matching school ids at the same index, so a spinner position maps straight to an id.
     */
    List<String> listCounsellors = new ArrayList<>();
    ArrayList<String> listCounsellors_ = new ArrayList<>();

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    /**
     * Called from onCreate and from requestPhoneHint.
     */
    public static void hideKeyboard( Activity activity ) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService( Activity.INPUT_METHOD_SERVICE );
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if( view == null ) {
            view = new View( activity );
        }
        imm.hideSoftInputFromWindow( view.getWindowToken(), 0 );
    }

    /**
     * Posts the app package name with type "1" to the schools-by-package endpoint through Volley,
     * then fills the branch choice from the reply. With exactly one branch, its id becomes
     * schoolId directly and the spinner stays hidden. With several, each name and id is appended
     * to the two parallel lists and the spinner is shown. A missing or empty list only shows a
     * toast, and a network error shows a retry toast.
     */
    private void loadBranches() {
        JSONObject jsonObject = new JSONObject();
        try {
                jsonObject.put("package_name", settings.getPackage());
                jsonObject.put("type","1");
            JsonPostRequest request = new JsonPostRequest(settings.getBaseUrl() + ApiConfig.schoolsByPackage,
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("Branches",response.toString());
                            try {
                                Toast toast;
                                // A JSON null "schools" is read as JSONObject.NULL, which org.json
                                // treats as equal to null, so an explicit null takes this branch.
                                if (response.get("schools").equals(null)) {
                                    mSchoolSpinner.setVisibility(View.GONE);
                                    toast = Toast.makeText(context3, "Branches Not Available", Toast.LENGTH_SHORT);
                                    toast.show();
                                } else {
                                    JSONArray schoolsJsonArray = response.getJSONArray("schools");
                                    // isNull(0) is also true for an empty array, because an
                                    // out-of-range index yields null. So a reply with "schools":
                                    // [] ends in the not-available toast.
                                    if (!schoolsJsonArray.isNull(0)) {
                                        if (schoolsJsonArray.length()==1){
                                            // A single branch is used directly without showing the spinner
                                            mSchoolSpinner.setVisibility(View.GONE);
                                            JSONObject schoolObject=schoolsJsonArray.getJSONObject(0);
                                            schoolId=schoolObject.getString("school_id");
                                        }else {
                                            for (int i = 0; i < schoolsJsonArray.length(); i++) {
                                                String school_id = schoolsJsonArray.getJSONObject(i).getString("school_id");
                                                String school_name = schoolsJsonArray.getJSONObject(i).getString("school_name");
                                                listCounsellors.add(school_name);
                                                listCounsellors_.add(school_id);
                                                mSchoolSpinner.setVisibility(View.VISIBLE);
                                            }
                                            // The adapter wraps listCounsellors itself, so
                                            // notifying it is enough to show the appended names.
                                            schoolAdapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        toast = Toast.makeText(context3, "Branches Not Available", Toast.LENGTH_SHORT);
                                        toast.show();
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(MobileLogin_SingleSchool.this, "Unable to contact server.Please Try Again", Toast.LENGTH_SHORT).show();
                        }
                    }

            );
            // With caching off, every launch requests the branch list from the server.
            request.setShouldCache(false);
            Volley.newRequestQueue(MobileLogin_SingleSchool.this).add(request);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts school_id, mobile and otp_status to the OTP endpoint, but only when the device is
     * online. Each success stores the reply in loginResponse and, when present, its count in
     * studentCount; finishLogin reads both later. With otp_status "1" the reply's otp is kept, the
     * OTP layout lay2 replaces lay1 and a 30-second lock starts. With "2" no OTP is stored and
     * active accounts go on to finishLogin.
     */
    private void requestOtp(String schoolId, String mobile, String otp_status) {
        if (new ConnectionChecker(MobileLogin_SingleSchool.this).isConnected()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("school_id", schoolId);
                jsonObject.put("mobile", mobile);
                jsonObject.put("otp_status", otp_status);
                String url = settings.getBaseUrl() + ApiConfig.parentLoginOtp;

                new HttpPostTask(MobileLogin_SingleSchool.this, jsonObject, url, new ResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject resp = null;
                        try {
                            resp = new JSONObject(response);
                            loginResponse = resp;
                            JSONArray array = null;
                            Log.e("MobileLogin_", "response " + resp.toString());
                            String status = resp.getString("status");
                            // Without a count, studentCount keeps its earlier value, which starts
                            // at 0.
                            if ((resp.has("count"))){
                                studentCount = resp.getInt("count");
                            }
                            if (status.equals("success")){
                                imageUrl= resp.getString("image_url");

                                // student_details is optional in the reply; array stays null when
                                // it is absent.
                                if (resp.has("student_details")) {
                                    array = resp.getJSONArray("student_details");
                                }
                                if (otp_status.equals("1")) {
                                    otp = String.valueOf(resp.getInt("otp"));
                                    tvNormalLogin.setVisibility(View.GONE);
                                    tvOtpText.setText("OTP Sent to " + mobile);

                                    // With one student, that student's status chooses between the
                                    // inactive-account dialog and the OTP layout. The e-mail hint
                                    // is set in both cases.
                                    if (studentCount == 1) {

                                        studentId = array.getJSONObject(0).getString("student_id");
                                        String parentEmail=array.getJSONObject(0).getString("parent_email");
                                        String status_=array.getJSONObject(0).getString("status");
                                        String schoolTel=array.getJSONObject(0).getString("school_tel");
                                        // Status values "1", "3" and "4" all lead to the
                                        // inactive-account dialog instead of OTP entry.
                                        if (status_.equals("1")||status_.equals("3")||status_.equals("4")) {
                                            final AlertDialog.Builder builder = new AlertDialog.Builder(MobileLogin_SingleSchool.this);
                                            builder.setTitle("Alert!!");
                                            builder.setMessage("Your Account is Inactive.\nPlease Contact School Admin.");
                                            // The call button is added only when school_tel is
                                            // neither empty nor the text "null". That text is what
                                            // getString returns for a JSON null.
                                            if (!(schoolTel.equals("null")||schoolTel.equals(""))){
                                                builder.setPositiveButton("Call Now",new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent intent = new Intent(Intent.ACTION_DIAL);
                                                        // ACTION_DIAL opens the dialer with the school
                                                        // number filled in; it does not place the call.
                                                        intent.setData(Uri.parse("tel:" + schoolTel));
                                                        startActivity(intent);
                                                    }
                                                });
                                            }
                                            builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    // Closing the dialog also finishes this activity, so
                                                    // an inactive account leaves the login screen.
                                                    finish();
                                                }
                                            });
                                            builder.show();
                                        } else {

                                            lay2.setVisibility(View.VISIBLE);
                                            lay1.setVisibility(View.GONE);
                                        }

                                        if (parentEmail.isEmpty()) {
                                            tvOTPEmail.setVisibility(View.GONE);
                                        } else {
                                            // Mask the middle of the e-mail's local part
                                            String num=parentEmail.replaceAll("(?<=.{3}).(?=[^@]*?.@)","*");
                                            tvOTPEmail.setVisibility(View.VISIBLE);
                                            tvOTPEmail.setText(""+num);
                                        }



                                    } else {
                                        // This branch covers any count other than 1, including 0
                                        // or an unset count. It shows the OTP layout directly and
                                        // lists each distinct non-empty parent e-mail.
                                        lay2.setVisibility(View.VISIBLE);
                                        lay1.setVisibility(View.GONE);

                                        for (int i=0;i<array.length();i++){
                                            String parentEmail=array.getJSONObject(i).getString("parent_email");
                                            // contains keeps parentMail free of duplicates,
                                            // including entries left from an earlier reply.
                                            if (!parentMail.contains(parentEmail)){
                                                parentMail.add(parentEmail);
                                            }
                                        }
                                        ArrayList<String> elist=new ArrayList<>();
                                        for (int i=0;i<parentMail.size();i++){
                                            String num=parentMail.get(i);
                                            if (!num.isEmpty()){
                                                String email=num.replaceAll("(?<=.{3}).(?=[^@]*?.@)","*");
                                                elist.add(email+"\n");
                                            }
                                        }
                                        tvOTPEmail.setVisibility(View.VISIBLE);
                                        // For two addresses, ArrayList.toString gives "[a\n,
                                        // b\n]". Stripping the brackets and every space leaves
                                        // "a\n,b\n": one masked address per line, with a comma at
                                        // the start of each later line. Any space inside an
                                        // address is removed as well.
                                        String s=elist.toString().replace("[","").replace("]","").replace(" ","");
                                        tvOTPEmail.setText(""+s);
                                    }

                                    etMobile.setClickable(false);
                                    progressbar.setVisibility(View.VISIBLE);
                                    btnSubmit.setVisibility(View.GONE);
                                    // While the 30-second timer runs, the submit button is hidden
                                    // and the spinner and mobile field are locked; each tick
                                    // applies the locks again. The title shows whole seconds left
                                    // by integer division, so 12400 ms left shows 12.
                                    new CountDownTimer(30000, 1000) {
                                        public void onTick(long millisUntilFinished) {
                                            progressbar.setTitleColor(getResources().getColor(R.color.red));
                                            progressbar.setTitle("" + millisUntilFinished / 1000);
                                            mSchoolSpinner.setEnabled(false);
                                            etMobile.setFocusable(false);
                                            etMobile.setClickable(false);
                                            etMobile.setEnabled(false);
                                        }

                                        // When the timer ends, the progress view hides, the
                                        // spinner and the field's focus and click are restored,
                                        // and the button returns.
                                        public void onFinish() {
                                            progressbar.setVisibility(View.GONE);
                                            mSchoolSpinner.setEnabled(true);
                                            etMobile.setFocusable(true);
                                            etMobile.setClickable(true);
                                            btnSubmit.setVisibility(View.VISIBLE);
                                        }
                                    }.start();
                                    // Changing the label to SUBMIT sends the next button click
                                    // into the OTP-check branch of the click handler.
                                    btnSubmit.setText("SUBMIT");

                                } else if (otp_status.equals("2")) {
                                    // An active single student goes straight to finishLogin, which
                                    // takes its token-update branch because studentCount is 1.
                                    if (studentCount == 1) {
                                        studentId = array.getJSONObject(0).getString("student_id");
                                        String parentEmail=array.getJSONObject(0).getString("parent_email");
                                        String status_=array.getJSONObject(0).getString("status");
                                        String schoolTel=array.getJSONObject(0).getString("school_tel");
                                        if (status_.equals("1")||status_.equals("3")||status_.equals("4")) {
                                            final AlertDialog.Builder builder = new AlertDialog.Builder(MobileLogin_SingleSchool.this);
                                            builder.setTitle("Alert!!");
                                            builder.setMessage("Your Account is Inactive.\nPlease Contact School Admin.");
                                            if (!(schoolTel.equals("null")||schoolTel.equals(""))){
                                                builder.setPositiveButton("Call Now",new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent intent = new Intent(Intent.ACTION_DIAL);
                                                        intent.setData(Uri.parse("tel:" + schoolTel));
                                                        startActivity(intent);
                                                    }
                                                });
                                            }
                                            builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    finish();
                                                }
                                            });
                                            builder.show();
                                        } else {
                                            finishLogin();
                                        }

                                        if (parentEmail.isEmpty()) {
                                            tvOTPEmail.setVisibility(View.GONE);
                                        } else {
                                            String num=parentEmail.replaceAll("(?<=.{3}).(?=[^@]*?.@)","*");
                                            tvOTPEmail.setVisibility(View.VISIBLE);
                                            tvOTPEmail.setText(" "+num);
                                        }

                                    } else {
                                        // Gathers the masked e-mails as in the "1" path, then
                                        // calls finishLogin. finishLogin goes to student selection
                                        // when studentCount is above 1 and to the token update
                                        // otherwise.
                                        for (int i=0;i<array.length();i++){
                                            String parentEmail=array.getJSONObject(i).getString("parent_email");
                                            if (!parentMail.contains(parentEmail)){
                                                parentMail.add(parentEmail);
                                            }
                                        }
                                        ArrayList<String> elist=new ArrayList<>();
                                        for (int i=0;i<parentMail.size();i++){
                                            String num=parentMail.get(i);
                                            if (!num.isEmpty()){
                                                String email=num.replaceAll("(?<=.{3}).(?=[^@]*?.@)","*");
                                                elist.add(email+"\n");
                                            }

                                        }
                                        tvOTPEmail.setVisibility(View.VISIBLE);
                                        String s=elist.toString().replace("[","").replace("]","").replace(" ","");
                                        tvOTPEmail.setText(""+s);
                                        finishLogin();
                                    }

                                }
                            }else {

                                // Failure replies are matched on their exact message text, and
                                // each known message has its own dialog. Any other failed message
                                // shows nothing. A reply without "message" throws and lands in the
                                // catch below.
                                if ((status.equals("failed")) && (resp.get("message")).equals("There is no students are linked with this mobile")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MobileLogin_SingleSchool.this);

                                    builder.setMessage("Your Mobile Number Doesn't match with Students in Selected School");
                                    builder.setCancelable(false);
                                    builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.show();
                                }else if ((status.equals("failed")) && (resp.get("message")).equals("No active Students")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MobileLogin_SingleSchool.this);

                                    builder.setMessage("The Student Linked with this Mobile Number is inactive, Please contact School Admin");
                                    builder.setCancelable(false);
                                    builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.show();

                                }else if ((status.equals("failed")) && (resp.get("message")).equals("Mandatory fields are required")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MobileLogin_SingleSchool.this);
                                    builder.setMessage("Mandatory fields are required");
                                    builder.setCancelable(false);
                                    builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.show();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {

            // Without a connection no request is sent, and the dialog's button finishes this
            // activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(MobileLogin_SingleSchool.this);

            builder.setMessage("Check Your Internet Connection");
            builder.setCancelable(false);
            builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                    dialog.dismiss();
                }
            });
            builder.show();
        }

    }

    /**
     * Posts schoolId, mobile and otp to the resend endpoint, using whatever the earlier OTP
     * request left in those fields. On success it starts the same 30-second lock as requestOtp and
     * sets the label to SUBMIT. On a failed reply, the dialog finishes this activity and starts a
     * fresh instance, which discards all field state. Offline, it behaves like requestOtp.
     */
    private void resendOtp() {

        if (new ConnectionChecker(MobileLogin_SingleSchool.this).isConnected()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("school_id", schoolId);
                jsonObject.put("mobile", mobile);
                jsonObject.put("otp", otp);
                String url = settings.getBaseUrl() + ApiConfig.parentLoginResendOtp;
                new HttpPostTask(MobileLogin_SingleSchool.this, jsonObject, url, new ResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject resp = null;
                        try {
                            resp = new JSONObject(response);
                            String status = resp.getString("status");
                            if (status.equals("success")) {

                                progressbar.setVisibility(View.VISIBLE);
                                btnSubmit.setVisibility(View.GONE);
                                new CountDownTimer(30000, 1000) {
                                    public void onTick(long millisUntilFinished) {
                                        progressbar.setTitleColor(getResources().getColor(R.color.red));
                                        progressbar.setTitle("" + millisUntilFinished / 1000);
                                        mSchoolSpinner.setEnabled(false);
                                        etMobile.setFocusable(false);
                                        etMobile.setClickable(false);
                                        etMobile.setEnabled(false);
                                    }

                                    public void onFinish() {
                                        progressbar.setVisibility(View.GONE);
                                        mSchoolSpinner.setEnabled(true);
                                        etMobile.setFocusable(true);
                                        etMobile.setClickable(true);
                                        btnSubmit.setVisibility(View.VISIBLE);
                                    }
                                }.start();
                                btnSubmit.setText("SUBMIT");


                            } else if (status.equals("failed")) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(MobileLogin_SingleSchool.this);

                                builder.setMessage("Please Provide a Mobile Number Registered with School");
                                builder.setCancelable(false);
                                builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        finish();
                                        startActivity(new Intent(MobileLogin_SingleSchool.this, MobileLogin_SingleSchool.class));
                                    }
                                });
                                builder.show();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(MobileLogin_SingleSchool.this);

            builder.setMessage("Check Your Internet Connection");
            builder.setCancelable(false);
            builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                    dialog.dismiss();
                }
            });
            builder.show();
        }

    }

    /**
     * Completes the login once the OTP step is done. With more than one student, this screen
     * finishes and ChooseStudentActivity gets the full OTP reply plus school id, image URL and
     * mobile. Otherwise, with a count of 0 or 1, the Users preferences are reset to the new mobile
     * and school_id, and studentId, schoolId and the gcm id are posted to
     * parentLoginUpdateToken.php.
     */
    private void finishLogin() {
        if (studentCount>1){
            finish();
            startActivity(new Intent(MobileLogin_SingleSchool.this, ChooseStudentActivity.class)
                    .putExtra("student_data", loginResponse.toString())
                    .putExtra("school_id",schoolId)
                    .putExtra("image_url",imageUrl)
                    .putExtra("mobile",mobile));
        }else {
            // The clear is applied before the puts below, and apply calls take effect in order. So
            // after this step the preferences hold only the new mobile and school_id.
            userPrefs.edit().clear().apply();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("school_id", schoolId);
                jsonObject.put("student_id", studentId);
                jsonObject.put("gcm_id", gcmId);
                userPrefs.edit().putString("mobile", mobile).apply();
                userPrefs.edit().putString("school_id",schoolId).apply();
                String url = settings.getBaseUrl()+"parentLoginUpdateToken.php";
                updateParentToken(jsonObject, url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the token payload. On a success reply it saves every returned student twice: as a JSON
     * array under user_data in the Users preferences, and as rows in the SchoolParent table. Only
     * after both are saved does it finish this screen and open GridActivity. A non-success reply,
     * or any exception while saving, shows "Please try again" and returns, leaving the user on
     * this screen.
     */
    private void updateParentToken(JSONObject jsonObject, String url) {
        new HttpPostTask(MobileLogin_SingleSchool.this, jsonObject, url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.e("UpdateTokenResponse", response);
                try {
                    JSONObject jsonObject= new JSONObject(response);
                    // The status key is read from the string resource R.string.resp. images_path
                    // is read before the status check, so a reply without it falls to the outer
                    // catch without a toast.
                    String message=jsonObject.getString(MobileLogin_SingleSchool.this.getString(R.string.resp));
                    String images_path=jsonObject.getString("images_path");
                    if (message.equals("success")){
                        lay2.setVisibility(View.VISIBLE);
                        lay1.setVisibility(View.GONE);
                        try {
                            JSONArray jsonArray1 = jsonObject.getJSONArray("student_details");
                            JSONArray userJson = new JSONArray();
                            SharedPreferences.Editor sp_editor = userPrefs.edit();

                            for (int i=0;i<jsonArray1.length();i++){
                                JSONObject jsonObject1=jsonArray1.getJSONObject(i);
                                String student_image = jsonObject1.getString("image");
                                String student_name = jsonObject1.getString("first_name");
                                String school_id = jsonObject1.getString("school_id");
                                String userType = jsonObject1.getString("user_type");
                                String classId = jsonObject1.getString("class_id");
                                String classType = jsonObject1.getString("class_type");
                                String studentId = jsonObject1.getString("student_id");
                                String studentRegId = jsonObject1.getString("student_reg_id");
                                String schoolName = jsonObject1.getString("school_name");
                                String dob = jsonObject1.getString("dob");
                                // Each entry mirrors a SchoolParent row. student_reg_id is stored
                                // as uemail and dob as upwd, and mute and ulogin are fixed at "1".
                                // student_profile joins images_path and the image name with a
                                // slash, so "pics" and "a.jpg" give "pics/a.jpg".
                                JSONObject object = new JSONObject();
                                object.put("school_id", school_id);
                                object.put("uemail",studentRegId);
                                object.put("upwd", dob);
                                object.put("utype", userType);
                                object.put("mute", "1");
                                object.put("ulogin", "1");
                                object.put("school_name", schoolName);
                                object.put("student_name", student_name);
                                object.put("student_id", studentId);
                                object.put("class_id", classId);
                                object.put("class_type", classType);
                                object.put("gcm_id", gcmId);
                                object.put("student_profile", images_path+"/"+student_image);
                                userJson.put(object);
                            }
                            sp_editor.putString("user_data", userJson.toString());
                            sp_editor.apply();

                            // A second pass writes the same fields, without the profile image, to
                            // SQLite through sqliteDb.
                            for (int i=0;i<jsonArray1.length();i++) {
                                JSONObject jsonObject1  = jsonArray1.getJSONObject(i);
                                String student_name = jsonObject1.getString("first_name");
                                String school_id = jsonObject1.getString("school_id");
                                String userType = jsonObject1.getString("user_type");
                                String classId = jsonObject1.getString("class_id");
                                String classType = jsonObject1.getString("class_type");
                                String studentId = jsonObject1.getString("student_id");
                                String studentRegId = jsonObject1.getString("student_reg_id");
                                String schoolName = jsonObject1.getString("school_name");
                                String dob = jsonObject1.getString("dob");

                                ContentValues cv = new ContentValues();
                                cv.put("school_id", school_id);
                                cv.put("uemail",studentRegId);
                                cv.put("upwd", dob);
                                cv.put("utype", userType);
                                cv.put("mute", "1");
                                cv.put("ulogin", "1");
                                cv.put("school_name", schoolName);
                                cv.put("student_name", student_name);
                                cv.put("student_id", studentId);
                                cv.put("class_id", classId);
                                cv.put("class_type", classType);
                                cv.put("gcm_id", gcmId);

                                // An empty table gets one insert per student. Otherwise each
                                // student's values are written with an update to the row whose id
                                // is 1.
                                if (find == 0) {
                                    sqliteDb.insert(dbTableName, null, cv);

                                } else {
                                    sqliteDb.update(dbTableName, cv, "id=1", null);
                                }
                            }
                            // The handle opened in onCreate is closed once every row is written.
                            sqliteDb.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(MobileLogin_SingleSchool.this, "Please try again", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        Toast.makeText(MobileLogin_SingleSchool.this, "Please try again", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent i = new Intent(MobileLogin_SingleSchool.this, GridActivity.class);
                    finish();
                    // This activity is finished before the grid starts, so it is removed from the
                    // back stack; the grid intent carries FLAG_ACTIVITY_NEW_TASK.
                    startActivity(i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute();
    }



    /**
     * Builds a phone-number hint request, with a cancel button in the picker, through the Google
     * credentials client. It launches the picker with request code 1000, which onActivityResult
     * matches.
     */
    private void requestPhoneHint() {
        hideKeyboard(this);
        HintRequest hintRequest = new HintRequest.Builder()
                .setHintPickerConfig(new CredentialPickerConfig.Builder().setShowCancelButton(true).build()).setPhoneNumberIdentifierSupported(true)
                .build();

        PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(credentialsClient, hintRequest);
        try {
            startIntentSenderForResult(intent.getIntentSender(),1000,null,0,0,0);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    ProgressDialog progressDialog;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a picked number (request 1000 with RESULT_OK) continues; a cancelled picker leaves
        // the field as it was.
        if (requestCode==1000&&resultCode==RESULT_OK){
            Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
            // Removing "+91" turns "+91" plus ten digits into just those ten digits, the same form
            // the typed path accepts.
            PickedMobile = credential.getId().replace("+91","");
            etMobile.setText(PickedMobile);
            progressDialog = new ProgressDialog(context3);
            progressDialog.setMessage("Verifying Your Mobile Number");
            progressDialog.show();
            // After a fixed 2000 ms behind the progress dialog, the picked number becomes mobile.
            // If a branch id is known, it is sent with otp_status "2", which logs in without an
            // OTP. Otherwise t goes back to 1, so the next focus on the field opens the picker
            // again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mobile=PickedMobile;
                    progressDialog.dismiss();
                    if (schoolId == null || schoolId.equals("")){
                        t=1;
                        Toast.makeText(context3, "Please Select School", Toast.LENGTH_SHORT).show();
                    }else requestOtp(schoolId,mobile,"2");
                }
            },2000);
        }
    }

    @Override
    public void onBackPressed() {
        // back starts at 1 and is never reset. The first press only warns, and every later press
        // calls finishAffinity, which closes this activity and those below it in the task.
        if (back==1){
            back+=1;
            Toast.makeText(context3, "Press Again to Exit", Toast.LENGTH_SHORT).show();
        }else {
            finishAffinity();
        }
    }
    /**
     * Starts the branch request, binds the views and the spinner adapter over listCounsellors, and
     * creates the SchoolParent table, counting its rows into find. It then opens sqliteDb on the
     * same file, reads the gcm id, builds the credentials client and wires the listeners. The
     * submit button's handler is the main control point: its label chooses between sending the
     * number and checking the OTP.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mobilelogin_singleschool);
        hideKeyboard(this);
        getSupportActionBar().hide();
        // loadBranches runs before the views are bound. Volley delivers its reply on the main
        // thread after onCreate returns, by which time mSchoolSpinner and schoolAdapter are set.
        loadBranches();
        userPrefs = getSharedPreferences("Users", MODE_PRIVATE);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        etMobile =  findViewById(R.id.etMobileNumber);
        img=findViewById(R.id.ivLogo);
        mSchoolSpinner=findViewById(R.id.SpSchools);
        // The spinner stays hidden until loadBranches finds more than one branch.
        mSchoolSpinner.setVisibility(View.GONE);
        lay1 = (LinearLayout) findViewById(R.id.lay1);
        lay2 = (LinearLayout) findViewById(R.id.lay2);
        tvOtpText = findViewById(R.id.otp_text);
        tvResend = findViewById(R.id.tvResend);
        Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_to_right_anim);
        img.startAnimation(ani);
        etOtp = (OtpEditText)findViewById(R.id.etOtp);
        progressbar = findViewById(R.id.progressbar);
        tvOTPEmail = findViewById(R.id.tvEmailOtp);
        tvNormalLogin = findViewById(R.id.tvNormalLogin);
        schoolAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, listCounsellors);
        schoolAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSchoolSpinner.setAdapter(schoolAdapter);
        mSchoolSpinner.setOnItemSelectedListener(this);

        tvNormalLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ParentLogin_SingleSchool.class));

            }
        });

        try {

            // The Context call creates the database file named SchoolParent in the app's databases
            // directory. The row count read here stays in find for updateParentToken, and this
            // handle is closed straight away.
            database = openOrCreateDatabase("SchoolParent", MODE_PRIVATE, null);
            String qry = "CREATE TABLE IF NOT EXISTS SchoolParent(id INTEGER PRIMARY KEY AUTOINCREMENT," +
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
                    "gcm_id varchar)";
            database.execSQL(qry);
            // context3 is assigned only here, after the table exists. The branch toasts, the hint
            // progress dialog and the back-press toast all use it.
            context3 = this;
            Cursor cursor = database.rawQuery("select count(*) from SchoolParent", null);
            Log.e("Cursor", DatabaseUtils.dumpCursorToString(cursor));
            cursor.moveToFirst();
            find = cursor.getInt(0);
            cursor.close();
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both branches give the app's data directory plus /databases/. So dbFullPath names the
        // same SchoolParent file opened above, and sqliteDb stays open for updateParentToken.
        if (Build.VERSION.SDK_INT >= 17) {
            databasePath = getApplicationInfo().dataDir + "/databases/";
        } else {
            databasePath = getFilesDir().getParentFile().getPath() + "/databases/";
        }
        dbFullPath = databasePath + dbTableName;

        sqliteDb = SQLiteDatabase.openOrCreateDatabase(dbFullPath, null);
        gcmId = settings.getGcmId();


        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle.
        // requestPhoneHint uses this client to build the picker intent.
        credentialsClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).enableAutoManage(this, this).addApi(Auth.CREDENTIALS_API).build();

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On SEND OTP, the number must be exactly 10 characters and a branch id must be
                // set before an OTP is requested with status "1". On SUBMIT, the typed code is
                // compared as exact text with the otp from that reply.
                if (btnSubmit.getText().toString().equals("SEND OTP")) {
                    if (etMobile.getText().toString().isEmpty()) {

                        etMobile.setError("Cannot Be Empty");

                    } else if (etMobile.getText().toString().length() != 10) {

                        etMobile.setError("Length should be 10");
                    } else if (etMobile.getText().toString().length() == 10) {

                        mobile = etMobile.getText().toString();
                        if (schoolId != null && !schoolId.equals("")) {
                            requestOtp(schoolId, mobile, "1");
                        } else
                            Toast.makeText(MobileLogin_SingleSchool.this, "Please Choose School Branch", Toast.LENGTH_SHORT).show();
                    }

                } else if (btnSubmit.getText().toString().equals("SUBMIT")) {
                    if (etOtp.getText().toString().isEmpty()) {
                        Toast.makeText(MobileLogin_SingleSchool.this, "OTP Required", Toast.LENGTH_SHORT).show();
                    } else if (otp.equals(etOtp.getText().toString())) {
                        finishLogin();

                    } else
                        Toast.makeText(MobileLogin_SingleSchool.this, "Invalid OTP", Toast.LENGTH_SHORT).show();
                }

            }
        });
        etMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    // Offer the phone number hint picker only on the first focus
                    if (t==1) {
                        requestPhoneHint();

                        // Raising t stops later focus gains from reopening the picker until
                        // onActivityResult sets t back to 1.
                        t=t+1;
                    }
                }
            }
        });

        etOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the OTP field hides the countdown and shows the SUBMIT button, so the
                // code can be submitted before the 30 seconds run out.
                progressbar.setVisibility(View.GONE);
                btnSubmit.setVisibility(View.VISIBLE);
            }
        });
        tvResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resendOtp();
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes listCounsellors_ in step with the names in listCounsellors; the
        // second name shown maps to the second school id.
        schoolId = listCounsellors_.get(i);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
