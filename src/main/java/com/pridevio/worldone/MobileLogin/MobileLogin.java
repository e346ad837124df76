/*
 * Signs a parent in by mobile number. onCreate fetches the school list into an autocomplete field.
 * The submit button first requests an OTP for the chosen school and number; once relabelled
 * "SUBMIT" it compares the typed code with the one the server returned. A number chosen from the
 * Google phone hint picker instead sends the request with status "2" and goes straight to
 * proceedLogin, with no OTP step. proceedLogin either hands several students to
 * ChooseStudentActivity or posts a token update, whose reply is written to the "Users" preferences
 * and the SchoolParent SQLite table before GridActivity starts. Fields such as schoolId,
 * mobileNumber, expectedOtp, studentId and studentCount carry state from one network callback to
 * the next, so requestOtp must succeed before submit, resend or proceedLogin use them.
 */
package com.pridevio.worldone.MobileLogin;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.pridevio.worldone.BaseActivity;
import com.pridevio.worldone.ConnectionChecker;
import com.pridevio.worldone.GridActivity;
import com.pridevio.worldone.ParentLogin;
import com.pridevio.worldone.R;
import com.pridevio.worldone.SplashActivity;
import com.pridevio.worldone.api.ApiEndpoints;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.network2.HttpPostTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the GoogleApiClient callback interfaces so this activity can be passed as listener to
 * the client built in onCreate; all three callback bodies at the end are empty.
 */
public class MobileLogin extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    Button submitButton;
    EditText mobileEditText;
    ProgressDialog verifyDialog;
    SharedPreferences userPrefs;
    /**
     * mobileNumber and schoolId are set when an OTP is requested or the hint flow runs, and are
     * read later by resendOtp and proceedLogin; gcmId is read from settings in onCreate, sent with
     * the token update and stored with each student row.
     */
    String mobileNumber, gcmId, schoolId;
    /**
     * Distinct parent e-mail addresses gathered from multi-student replies; it is never cleared,
     * so addresses from earlier replies on the same screen stay in the list and are shown again.
     */
    ArrayList<String> parentEmails = new ArrayList<>();
    ImageView logoImage;
    LinearLayout mobileLayout,otpLayout;
    AutoCompleteTextView schoolSelector;
    /**
     * Both start at 1 and act as one-shot flags: backPressCount becomes 2 after the first back
     * press, and hintShownCount becomes 2 once the phone hint picker is shown, returning to 1 only
     * when a picked number arrives without a school.
     */
    long backPressCount = 1, hintShownCount = 1;
    /**
     * Maps trimmed school names from the schools reply to their ids; the selector text is trimmed
     * the same way before lookup, so a name sent with trailing spaces still resolves.
     */
    HashMap<String, String> schoolIdByName = new HashMap<>();
    /**
     * Untrimmed names shown in the autocomplete dropdown, in reply order.
     */
    ArrayList<String> schoolNames = new ArrayList<String>();
    Context appContext;
    TextView emailOtpText,otpSentText,resendText,normalLoginText;
    OtpEditText otpEditText;
    /**
     * expectedOtp holds the server's OTP as text for comparison when SUBMIT is pressed; studentId
     * is set only when a reply lists exactly one student.
     */
    String expectedOtp,studentId;
    /**
     * Handle opened by file path in onCreate and used by postLoginUpdate to write student rows.
     */
    SQLiteDatabase writableDatabase;
    CircularProgressBar progressTimer;
    /**
     * Handle opened by name in onCreate, used to create the table and count its rows.
     */
    SQLiteDatabase loginDatabase;
    private GoogleApiClient credentialsClient;
    /**
     * Static, so the directory string is shared by every instance; dbTableName also serves as the
     * database file name, the same name passed to openOrCreateDatabase.
     */
    private static String databaseDir = "", dbTableName = "SchoolParent";
    String databasePath;
    /**
     * The whole last OTP reply, forwarded to ChooseStudentActivity when more than one student is
     * linked.
     */
    JSONObject studentData = new JSONObject();
    /**
     * studentCount comes from the reply's "count" and stays 0 when that key is absent, which
     * proceedLogin treats like a single student; savedRowCount is the table's row count at startup
     * and decides between insert and update.
     */
    int studentCount,savedRowCount;

    /**
     * Binds the views and prepares the local table. It counts the table's rows, loads schools when
     * online, opens the file-path database handle and builds the hint client. It then wires the
     * listeners that drive the OTP flow.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobilelogin);
        this.hideKeyboard(MobileLogin.this);
        getSupportActionBar().hide();
        // Every login value written later goes into this "Users" preference file; proceedLogin
        // clears it before storing a new single-student login.
        userPrefs = getSharedPreferences("Users", Context.MODE_PRIVATE);
        submitButton = (Button) this.findViewById(R.id.btnSubmit);
        mobileEditText = (EditText) this.findViewById(R.id.etMobileNumber);
        logoImage = (ImageView) this.findViewById(R.id.ivLogo);
        mobileLayout = (LinearLayout) this.findViewById(R.id.lay1);
        this.schoolSelector = (AutoCompleteTextView) this.findViewById(R.id.autoTextview);
        otpLayout = this.findViewById(R.id.lay2);
        otpSentText = this.findViewById(R.id.otp_text);
        resendText = this.findViewById(R.id.tvResend);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_to_right_anim);
        logoImage.startAnimation(animation);
        otpEditText = this.findViewById(R.id.etOtp);
        progressTimer = this.findViewById(R.id.progressbar);
        emailOtpText = this.findViewById(R.id.tvEmailOtp);
        normalLoginText = this.findViewById(R.id.tvNormalLogin);
        // Opens the alternative login screen; this activity is not finished here, so it stays on
        // the back stack.
        normalLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ParentLogin.class));
            }
        });


        // Creates the table if needed and reads its row count into savedRowCount. That count later
        // decides between inserting the first row and updating row id 1. Any failure is only
        // logged, and savedRowCount then stays 0.
        try {
            loginDatabase = openOrCreateDatabase("SchoolParent", Context.MODE_PRIVATE, null);
            // The columns match the keys postLoginUpdate writes; with AUTOINCREMENT the first
            // inserted row gets id 1, which the later update targets.
            loginDatabase.execSQL("CREATE TABLE IF NOT EXISTS SchoolParent(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "school_id varchar,school_name varchar,student_name varchar,student_id varchar,uemail varchar,upwd varchar,utype varchar,class_type varchar,class_id varchar,mute varchar,ulogin varchar,gcm_id varchar)");
            appContext = this;
            // count(*) always yields exactly one row, so moveToFirst followed by getInt(0) reads
            // the count.
            Cursor checkTableCount = loginDatabase.rawQuery("select count(*) from SchoolParent", null);
            Log.e("Cursor", DatabaseUtils.dumpCursorToString(checkTableCount));
            checkTableCount.moveToFirst();
            savedRowCount = checkTableCount.getInt(0);
            checkTableCount.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a connection, a non-cancelable dialog offers only Retry, which restarts at
        // SplashActivity and closes this screen, so the school list is never requested offline.
        if (new ConnectionChecker(appContext).isConnected()) {
            loadSchools();
        } else {
            AlertDialog alertDialog2 = new AlertDialog.Builder(
                    MobileLogin.this).create();
            alertDialog2.setTitle("Info");
            alertDialog2.setMessage("Internet not available, Please check your internet connectivity and try again");
            alertDialog2.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog2.setButton("Retry", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(MobileLogin.this, SplashActivity.class);
                    startActivity(intent);
                    finish();

                }
            });
            alertDialog2.setCancelable(false);
            alertDialog2.show();
        }
        // Both branches point at the databases folder inside the app's data directory: on API 17
        // and later it comes from ApplicationInfo.dataDir, otherwise from the parent of the files
        // directory. databasePath therefore names the same SchoolParent file opened by name above.
        if (Build.VERSION.SDK_INT >= 17) {
            databaseDir = this.getApplicationInfo().dataDir + "/databases/";
        } else {
            databaseDir = this.getFilesDir().getParentFile().getPath() + "/databases/";
        }
        databasePath = databaseDir + dbTableName;
        writableDatabase = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
        // Read once here and reused by proceedLogin and postLoginUpdate.
        gcmId = settings.getGcmId();

        // Google API client used for the phone number hint picker.
        credentialsClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .enableAutoManage(this, this)
                .addApi(Auth.CREDENTIALS_API)
                .build();

        // The button's label selects its mode. "SEND OTP" validates a 10-character number and a
        // known school, then requests an OTP with status "1". "SUBMIT" checks the typed code
        // against expectedOtp. requestOtp and resendOtp switch the label to "SUBMIT" on success.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (submitButton.getText().toString().equals("SEND OTP")) {
                    // Only the length is checked: for example "98765" fails with "Length should be
                    // 10", while any 10-character text passes on to the school check.
                    if (mobileEditText.getText().toString().isEmpty()) {
                        mobileEditText.setError("Cannot Be Empty");
                    } else if (mobileEditText.getText().toString().length() != 10) {
                        mobileEditText.setError("Length should be 10");
                    } else if (mobileEditText.getText().toString().length() == 10) {
                        mobileNumber = mobileEditText.getText().toString();
                        String selectedSchool = schoolSelector.getText().toString().trim();
                        // A school counts only if the trimmed typed text exactly matches a name
                        // from the schools reply; free text that matches none gives null and shows
                        // the toast.
                        schoolId = schoolIdByName.get(selectedSchool);
                        if (schoolId != null && !schoolId.isEmpty()) {
                            requestOtp(schoolId, mobileNumber, "1");
                        } else {
                            Toast.makeText(MobileLogin.this, "Please Choose School Branch", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (submitButton.getText().toString().equals("SUBMIT")) {
                    if (otpEditText.getText().toString().isEmpty()) {
                        Toast.makeText(MobileLogin.this, "OTP Required", Toast.LENGTH_SHORT).show();
                    } else if (expectedOtp.equals(otpEditText.getText().toString())) {
                        proceedLogin();

                    } else {
                        Toast.makeText(MobileLogin.this, "Invalid OTP", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // The first time the number field gains focus, the phone hint picker opens; the counter
        // keeps it from reopening on later focus changes unless onActivityResult resets it.
        mobileEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    if (hintShownCount == 1) {
                        requestPhoneHint();
                        hintShownCount += 1;
                    }
                }
            }
        });

        // Tapping the OTP field ends the waiting state early by hiding the countdown view and
        // showing the submit button; the timer itself keeps running and shows the button again
        // when it finishes.
        otpEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressTimer.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
            }
        });

        // Resend reuses the school, number and OTP from the last successful request.
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendOtp();
            }
        });
    }

    /**
     * Posts an empty JSON body to the schools endpoint and fills schoolIdByName and the dropdown
     * from the reply. A null or empty reply, a non-success status or a count of "0" each end in a
     * toast. Parse errors are only logged.
     */
    public void loadSchools() {
        try {
            final JSONObject jsonObject = new JSONObject();
            String url = settings.getBaseUrl() + ApiEndpoints.schools;
            new HttpPostTask(MobileLogin.this, jsonObject, url,
                    new ResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                if (response == null || TextUtils.isEmpty(response)) {
                                    Toast.makeText(appContext, "Please try again", Toast.LENGTH_SHORT).show();
                                } else {
                                    JSONObject resp = new JSONObject(response);
                                    // The status key is taken from the R.string.resp resource
                                    // rather than written as a literal.
                                    String status = resp.getString(getString(R.string.resp));
                                    if (status.equals("success")) {
                                        // count is compared as text, so only the exact string "0"
                                        // is treated as no schools.
                                        if (!resp.getString("count").equals("0")) {
                                            try {
                                                JSONArray branches = resp.getJSONArray("schools");
                                                for (int i = 0; i < branches.length(); i++) {
                                                    JSONObject branch = branches.getJSONObject(i);
                                                    String schoolName = branch.getString("school_name");
                                                    String schoolId = branch.getString("school_id");
                                                    schoolIdByName.put(schoolName.trim(), schoolId);
                                                    // add(i, ...) inserts at position i; on the first
                                                    // load the list starts empty, so this behaves like
                                                    // appending in reply order.
                                                    schoolNames.add(i, schoolName);
                                                    // A fresh adapter over the same schoolNames list is
                                                    // set on every pass, so after the loop the selector
                                                    // offers every name; threshold 1 shows suggestions
                                                    // after one typed character.
                                                    final ArrayAdapter<String> adapter = new ArrayAdapter
                                                            <String>(MobileLogin.this.getApplicationContext(), R.layout.act, R.id.ac_textView1, schoolNames);
                                                    schoolSelector.setAdapter(adapter);
                                                    schoolSelector.setThreshold(1);
                                                }
                                            } catch (JSONException je) {
                                                je.printStackTrace();
                                            }
                                        } else {
                                            Toast.makeText(appContext, "Schools Not Available", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(MobileLogin.this, status + "", Toast.LENGTH_LONG).show();
                                    }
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
     * Posts school_id, mobile and otp_status to the OTP endpoint and branches on the reply. Status
     * "1" comes from the SEND OTP button and leads to the OTP entry view with a 30 second timer.
     * Status "2" comes from the phone hint flow and goes to proceedLogin with no OTP entry.
     * Without a connection, a dialog closes the activity on Okay.
     */
    private void requestOtp(String schoolId, final String mobile, final String otpStatus) {

        if (new ConnectionChecker(MobileLogin.this).isConnected()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("school_id", schoolId);
                jsonObject.put("mobile", mobile);
                jsonObject.put("otp_status",otpStatus);
                String url = settings.getBaseUrl() + ApiEndpoints.parentLoginOtp;
                new HttpPostTask(MobileLogin.this, jsonObject, url,
                        new ResponseListener() {
                            @Override
                            public void onResponse(String response) {
                                Log.e("MobileLogin_", response);
                                try {
                                    // A reply that cannot be parsed throws JSONException, caught
                                    // at the end of this callback, so the screen stays as it was.
                                    JSONObject jsonObject1 = new JSONObject(response);
                                    // The full reply is kept so proceedLogin can pass it to
                                    // ChooseStudentActivity when several students are linked.
                                    studentData = jsonObject1;
                                    Log.e("MobileLogin_", "response " + jsonObject1.toString());
                                    String status = jsonObject1.getString("status");
                                    if(jsonObject1.has("count")) {
                                        studentCount = jsonObject1.getInt("count");
                                    }
                                    if(status.equals("success")){
                                        // students stays null when the reply has no
                                        // student_details.
                                        JSONArray students=null;
                                        if(jsonObject1.has("student_details")){
                                            students = jsonObject1.getJSONArray("student_details");
                                        }
                                        // otpStatus was fixed by the caller, so the reply itself
                                        // never chooses between the two flows.
                                        if(otpStatus.equals("1")) {
                                            Log.e("INCOMING_OTP_", String.valueOf(jsonObject1.getInt("otp")));
                                            // The OTP is read as an int and stored as its decimal
                                            // text, for example 4821 becomes "4821"; the typed
                                            // code must match this text exactly.
                                            expectedOtp = String.valueOf(jsonObject1.getInt("otp"));
                                            normalLoginText.setVisibility(View.GONE);
                                             otpSentText.setText("OTP Sent to " + mobile);
                                            // With exactly one student, its id is kept for
                                            // proceedLogin and its status decides whether the OTP
                                            // entry view appears.
                                            if(studentCount==1){
                                                studentId = students.getJSONObject(0).getString("student_id");
                                                String parentEmail = students.getJSONObject(0).getString("parent_email");
                                                String studentStatus = students.getJSONObject(0).getString("status");
                                                final String schoolTel = students.getJSONObject(0).getString("school_tel");
                                                // Student status "1", "3" or "4" shows the
                                                // inactive-account dialog instead of the OTP layout;
                                                // any other status opens the OTP entry view.
                                                if(studentStatus.equals("1") || studentStatus.equals("3") || studentStatus.equals("4")) {
                                                    androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(MobileLogin.this);
                                                    alertDialog.setTitle("Alert!!");
                                                    alertDialog.setMessage("Your Account is Inactive.\nPlease Contact School Admin.");
                                                    // getString returns the text "null" for a JSON null,
                                                    // so both that and an empty number leave out the
                                                    // Call Now button; otherwise the button opens the
                                                    // dialer with the school number filled in, without
                                                    // placing the call.
                                                    if(!schoolTel.equals("null") && !schoolTel.equals("")) {
                                                        alertDialog.setPositiveButton("Call Now", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                                                callIntent.setData(Uri.parse("tel:" + schoolTel));
                                                                startActivity(callIntent);
                                                            }
                                                        });

                                                    }
                                                        // Close dismisses the dialog and finishes this
                                                        // activity, so the user leaves the login screen.
                                                        alertDialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                                            public void onClick(
                                                                    final DialogInterface dialogInterface,
                                                                    final int i) {
                                                                dialogInterface.dismiss();
                                                                finish();
                                                            }
                                                        });
                                                        alertDialog.show();
                                                }else{
                                                    otpLayout.setVisibility(View.VISIBLE);
                                                    mobileLayout.setVisibility(View.GONE);
                                                }
                                                // The single parent address is shown only when
                                                // non-empty.
                                                if(parentEmail.isEmpty()) {
                                                    emailOtpText.setVisibility(View.GONE);
                                                }
                                                else{
                                                    emailOtpText.setVisibility(View.VISIBLE);
                                                    // Mask the local part of the e-mail after its first three characters
                                                    String maskedEmail = parentEmail.replaceAll("(?<=.{3}).(?=[^@]*?.@)", "*");
                                                    emailOtpText.setText("" + maskedEmail);
                                                }

                                            }else{
                                                // With several students, the OTP view opens without
                                                // any status check, and the distinct parent
                                                // addresses are gathered for display.
                                                otpLayout.setVisibility(View.VISIBLE);
                                                mobileLayout.setVisibility(View.GONE);
                                                for(int i=0;i<students.length();i++){
                                                   String parentEmail = students.getJSONObject(i).getString("parent_email");
                                                   if(!parentEmails.contains(parentEmail)){
                                                       parentEmails.add(parentEmail);
                                                   }
                                                }
                                                // Empty addresses are skipped; each kept one is
                                                // masked and ends with a newline.
                                                ArrayList<String> parentEmailList = new ArrayList<>();
                                                for(int i=0;i<parentEmails.size();i++){
                                                    String maskedEmail = parentEmails.get(i);
                                                    if(!maskedEmail.isEmpty()) {
                                                        maskedEmail = maskedEmail.replaceAll("(?<=.{3}).(?=[^@]*?.@)", "*");
                                                        parentEmailList.add(maskedEmail+"\n");
                                                    }
                                                }
                                                emailOtpText.setVisibility(View.VISIBLE);
                                                // List.toString gives "[a\n, b\n]"; removing the
                                                // brackets and every space leaves "a\n,b\n", so each
                                                // address sits on its own line and later lines begin
                                                // with a comma.
                                                String mergeEmail = parentEmailList.toString().replace("[","").replace("]","").replace(" ","");
                                                emailOtpText.setText(""+mergeEmail);
                                            }
                                            // Lock the mobile number field while the OTP timer runs
                                            mobileEditText.setClickable(false);
                                            // The submit button is hidden while the countdown view
                                            // is visible; it comes back when the timer finishes or
                                            // the OTP field is tapped.
                                            progressTimer.setVisibility(View.VISIBLE);
                                            submitButton.setVisibility(View.GONE);
                                            // Thirty seconds with one tick per second. Each tick
                                            // shows the whole seconds left (12500 ms shows "12")
                                            // and keeps the school and number fields disabled.
                                            // onFinish hides the countdown, makes those fields
                                            // focusable and clickable again and brings back the
                                            // submit button.
                                            new CountDownTimer(30000, 1000) {
                                                public void onTick(long millisUntilFinished) {
                                                    progressTimer.setTitleColor(getResources().getColor(R.color.red));
                                                    progressTimer.setTitle("" + millisUntilFinished / 1000);
                                                    schoolSelector.setEnabled(false);
                                                    mobileEditText.setFocusable(false);
                                                    mobileEditText.setClickable(false);
                                                    mobileEditText.setEnabled(false);
                                                }

                                                public void onFinish() {
                                                    progressTimer.setVisibility(View.GONE);
                                                    schoolSelector.setEnabled(true);
                                                    mobileEditText.setFocusable(true);
                                                    mobileEditText.setClickable(true);
                                                    submitButton.setVisibility(View.VISIBLE);


                                                }
                                            }.start();
                                            // Switches the shared button into SUBMIT mode for the
                                            // click handler in onCreate; this runs after every
                                            // success with status "1", including the inactive
                                            // single-student case.
                                            submitButton.setText("SUBMIT");
                                        }else if(otpStatus.equals("2")){
                                            if(studentCount==1){
                                                studentId = students.getJSONObject(0).getString("student_id");
                                                String parentEmail = students.getJSONObject(0).getString("parent_email");
                                                String studentStatus = students.getJSONObject(0).getString("status");
                                                final String schoolTel = students.getJSONObject(0).getString("school_tel");
                                                if(studentStatus.equals("1") || studentStatus.equals("3") || studentStatus.equals("4")) {
                                                    androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(MobileLogin.this);
                                                    alertDialog.setTitle("Alert!!");
                                                    alertDialog.setMessage("Your Account is Inactive.\n" +
                                                            "Please Contact School Admin.");
                                                    if(!schoolTel.equals("null") && !schoolTel.equals("")) {
                                                        alertDialog.setPositiveButton("Call Now", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                                                callIntent.setData(Uri.parse("tel:" + schoolTel));
                                                                startActivity(callIntent);
                                                            }
                                                        });
                                                    }
                                                    alertDialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                                        public void onClick(
                                                                final DialogInterface dialogInterface,
                                                                final int i) {
                                                            dialogInterface.dismiss();
                                                            finish();
                                                        }
                                                    });
                                                    alertDialog.show();
                                                }else{
                                                    // No OTP is compared on this path; the login
                                                    // continues with the picked number.
                                                    proceedLogin();
                                                }
                                                // These view updates run after proceedLogin has
                                                // already started its request or its switch to the
                                                // next screen.
                                                if(parentEmail.isEmpty()) {
                                                    emailOtpText.setVisibility(View.GONE);
                                                }
                                                else{
                                                    emailOtpText.setVisibility(View.VISIBLE);
                                                    String maskedEmail = parentEmail.replaceAll("(?<=.{3}).(?=[^@]*?.@)", "*");
                                                    emailOtpText.setText(" " +maskedEmail);
                                                }

                                            }else{
                                                for(int i=0;i<students.length();i++){
                                                    String parentEmail = students.getJSONObject(i).getString("parent_email");
                                                    if(!parentEmails.contains(parentEmail)){
                                                        parentEmails.add(parentEmail);
                                                    }
                                                }
                                                ArrayList<String> parentEmailList = new ArrayList<>();
                                                for(int i=0;i<parentEmails.size();i++){
                                                    String maskedEmail = parentEmails.get(i);
                                                    if(!maskedEmail.isEmpty()) {
                                                        maskedEmail = maskedEmail.replaceAll("(?<=.{3}).(?=[^@]*?.@)", "*");
                                                        parentEmailList.add(maskedEmail+"\n");
                                                    }
                                                }
                                                emailOtpText.setVisibility(View.VISIBLE);
                                                String mergeEmail = parentEmailList.toString().replace("[","").replace("]","").replace(" ","");
                                                emailOtpText.setText(""+mergeEmail);
                                                // When count exceeded 1, proceedLogin opens
                                                // ChooseStudentActivity; a count of 0 or an absent
                                                // count goes to the token update instead.
                                                proceedLogin();
                                            }
                                        }



                                    }else{
                                        // Failure replies are matched by exact message text to one
                                        // of three dialogs, each of which only dismisses itself;
                                        // any other failure message shows nothing, and a reply
                                        // without message throws and is only logged.
                                        if(status.equals("failed") && jsonObject1.get("message").equals("There is no students are linked with this mobile")) {
                                            androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(MobileLogin.this);
                                            alertDialog.setMessage("Your Mobile Number Doesn't match with Students in Selected School");
                                            alertDialog.setCancelable(false);
                                            alertDialog.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });

                                            alertDialog.show();
                                        }else if(status.equals("failed") && jsonObject1.get("message").equals("No active Students")){
                                            androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(MobileLogin.this);
                                            alertDialog.setMessage("The Student Linked with this Mobile Number is inactive, Please contact School Admin");
                                            alertDialog.setCancelable(false);
                                            alertDialog.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });

                                            alertDialog.show();
                                        }else if(status.equals("failed") && jsonObject1.get("message").equals("Mandatory fields are required")){
                                            androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(MobileLogin.this);
                                            alertDialog.setMessage("Mandatory fields are required");
                                            alertDialog.setCancelable(false);
                                            alertDialog.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            alertDialog.show();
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
            // Offline, the Okay button finishes the activity rather than offering a retry.
            androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this);
            alertDialog.setMessage("Check Your Internet Connection");
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Uses the focused view's window token, or a newly created View when nothing has focus, so the
     * call never receives a null view.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Posts the school, the mobile number and the current expectedOtp to the resend endpoint.
     * Success restarts the 30 second timer exactly as requestOtp does. The reply never changes
     * expectedOtp, so SUBMIT still compares against the code from requestOtp. A "failed" status
     * restarts this screen after Okay; other statuses do nothing.
     */
    private void resendOtp() {
        if (new ConnectionChecker(MobileLogin.this).isConnected()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("school_id", schoolId);
                jsonObject.put("mobile", mobileNumber);
                jsonObject.put("otp",expectedOtp);
                String url = settings.getBaseUrl() + ApiEndpoints.parentLoginResendOtp;
                new HttpPostTask(MobileLogin.this, jsonObject, url,
                        new ResponseListener() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject jsonResponse = new JSONObject(response);
                                    // The status is read with a literal key here, unlike the
                                    // R.string.resp key used in loadSchools and postLoginUpdate.
                                    String status = jsonResponse.getString("status");
                                    if (status.equals("success")) {
                                        progressTimer.setVisibility(View.VISIBLE);
                                        submitButton.setVisibility(View.GONE);
                                        // Same 30 second, one tick per second countdown as in
                                        // requestOtp, locking the school and number fields until
                                        // it finishes.
                                        new CountDownTimer(30000, 1000) {
                                            public void onTick(long millisUntilFinished) {
                                                progressTimer.setTitleColor(getResources().getColor(R.color.red));
                                                progressTimer.setTitle("" + millisUntilFinished / 1000);
                                                schoolSelector.setEnabled(false);
                                                mobileEditText.setFocusable(false);
                                                mobileEditText.setClickable(false);
                                                mobileEditText.setEnabled(false);
                                            }

                                            public void onFinish() {
                                                progressTimer.setVisibility(View.GONE);
                                                schoolSelector.setEnabled(true);
                                                mobileEditText.setFocusable(true);
                                                mobileEditText.setClickable(true);
                                                submitButton.setVisibility(View.VISIBLE);

                                            }
                                        }.start();
                                        submitButton.setText("SUBMIT");
                                     } else if (status.equals("failed")) {
                                        androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(MobileLogin.this);
                                        alertDialog.setMessage("Please Provide a Mobile Number Registered with School");
                                        alertDialog.setCancelable(false);
                                        alertDialog.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // Restart the screen so another mobile number can be entered
                                                finish();
                                                startActivity(new Intent(MobileLogin.this, MobileLogin.class));
                                            }
                                        });
                                        alertDialog.show();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }).execute();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            // Offline, Okay finishes the activity, matching the behaviour of requestOtp.
            androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this);
            alertDialog.setMessage("Check Your Internet Connection");
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }

    }

    /**
     * With more than one student, the saved reply, school id and mobile go to
     * ChooseStudentActivity and this screen closes. Otherwise the Users preferences are wiped and
     * the mobile and school id saved. Then school_id, student_id and gcm_id are posted to the
     * token update endpoint through postLoginUpdate.
     */
    private void proceedLogin(){
        if(studentCount>1){
            finish();
            startActivity(new Intent(MobileLogin.this, ChooseStudentActivity.class).putExtra("student_data",studentData.toString())
            .putExtra("school_id",schoolId).putExtra("mobile",mobileNumber));
        }else {
            // The clear is applied before the later puts; SharedPreferences applies edits in call
            // order, so the new mobile and school_id survive it.
            userPrefs.edit().clear().apply();
            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("school_id", schoolId);
                // studentId is set by requestOtp only for a single-student reply.
                jsonObject.put("student_id", studentId);
                jsonObject.put("gcm_id", gcmId);
                userPrefs.edit().putString("mobile", mobileNumber).apply();
                userPrefs.edit().putString("school_id", schoolId).apply();
                // The endpoint is a literal file name appended to the base URL, not one of the
                // ApiEndpoints constants used elsewhere.
                String url = settings.getBaseUrl() + "parentLoginUpdateToken.php";
                postLoginUpdate(jsonObject, url);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * On success, writes each student from student_details twice: as a JSON array under
     * "user_data" in the Users preferences, and as rows in the SchoolParent table. It then
     * finishes and starts GridActivity in a new task. An error inside that block shows "Please try
     * again" and stays on this screen; a non-success status shows the same toast.
     */
    private void postLoginUpdate(JSONObject jsonObject,String url){
        new HttpPostTask(MobileLogin.this, jsonObject, url,
                new ResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        try {

                                JSONObject jsonObject1 = new JSONObject(response);
                                if (jsonObject1.getString(getString(R.string.resp)).equals("success")) {

                                    // The OTP layout is made visible before the data is stored; on
                                    // success the activity finishes right after.
                                    otpLayout.setVisibility(View.VISIBLE);
                                    mobileLayout.setVisibility(View.GONE);

                                    try {
                                        JSONArray studentDetails = jsonObject1.getJSONArray("student_details");
                                        JSONArray userList = new JSONArray();
                                        SharedPreferences.Editor editor = userPrefs.edit();
                                        // Locals here shadow the schoolId and studentId fields, so
                                        // the stored values come from each detail entry rather
                                        // than from the request.
                                        for (int i = 0; i < studentDetails.length(); i++) {
                                            JSONObject detailObject = studentDetails.getJSONObject(i);
                                            String firstName = detailObject.getString("first_name");
                                            String schoolId = detailObject.getString("school_id");
                                            String classId = detailObject.getString("class_id");
                                            String userType = detailObject.getString("user_type");
                                            String classType = detailObject.getString("class_type");
                                            String studentId = detailObject.getString("student_id");
                                            // student_reg_id is stored under uemail and dob under
                                            // upwd, the same key names as the table columns.
                                            String uemail = detailObject.getString("student_reg_id");
                                            String schoolName = detailObject.getString("school_name");
                                            String upwd = detailObject.getString("dob");
                                            //Generating Json For Preference
                                            JSONObject jsonRowObject = new JSONObject();
                                            jsonRowObject.put("school_id", schoolId);
                                            jsonRowObject.put("uemail", uemail);
                                            jsonRowObject.put("upwd", upwd);
                                            jsonRowObject.put("utype", userType);
                                            // mute and ulogin are always written as "1" for every
                                            // student.
                                            jsonRowObject.put("mute", "1");
                                            jsonRowObject.put("ulogin", "1");
                                            jsonRowObject.put("school_name", schoolName);
                                            jsonRowObject.put("student_name", firstName);
                                            jsonRowObject.put("student_id", studentId);
                                            jsonRowObject.put("class_id", classId);
                                            jsonRowObject.put("class_type", classType);
                                            jsonRowObject.put("gcm_id", gcmId);
                                            // Profile image address: the ImageUrl setting, or the
                                            // given default when it is unset, followed by the
                                            // school id and the image file name joined by "/".
                                            jsonRowObject.put("student_profile", settings.getByKey("ImageUrl", "https://school-portal.example/uploads/schools/") + schoolId + "/" + detailObject.getString("image"));
                                            userList.put(jsonRowObject);
                                        }
                                        // The array replaces any earlier user_data and is written
                                        // once, after every student has been added.
                                        editor.putString("user_data", userList.toString());
                                        editor.apply();

                                        //Saving into Database

                                        for (int i = 0; i < studentDetails.length(); i++) {
                                            JSONObject detailsObj = studentDetails.getJSONObject(i);
                                            String studentId = detailsObj.getString("student_id");
                                            String userType = detailsObj.getString("user_type");
                                            String schoolId = detailsObj.getString("school_id");
                                            String classId = detailsObj.getString("class_id");
                                            String firstName = detailsObj.getString("first_name");
                                            String upwd = detailsObj.getString("dob");
                                            String uemail = detailsObj.getString("student_reg_id");
                                            String classType = detailsObj.getString("class_type");
                                            String schoolName = detailsObj.getString("school_name");

                                            ContentValues contentValues = new ContentValues();
                                            contentValues.put("school_id", schoolId);
                                            contentValues.put("uemail", uemail);
                                            contentValues.put("upwd", upwd);
                                            contentValues.put("utype", userType);
                                            contentValues.put("mute", "1");
                                            contentValues.put("ulogin", "1");
                                            contentValues.put("school_name", schoolName);
                                            contentValues.put("student_name", firstName);
                                            contentValues.put("student_id", studentId);
                                            contentValues.put("class_id", classId);
                                            contentValues.put("class_type", classType);
                                            contentValues.put("gcm_id", gcmId);
                                            // savedRowCount from onCreate picks the write: an
                                            // empty table at startup gets an insert, otherwise the
                                            // row with id 1 is overwritten with these values.
                                            if (savedRowCount == 0) {
                                                writableDatabase.insert("SchoolParent", null, contentValues);
                                                writableDatabase.close();

                                            } else {
                                                writableDatabase.update("SchoolParent",contentValues,"id=1",null);
                                                writableDatabase.close();
                                            }
                                        }


                                        // finish() only marks the activity as finishing, so the
                                        // following startActivity still launches GridActivity,
                                        // here with FLAG_ACTIVITY_NEW_TASK.
                                        finish();
                                        startActivity(new Intent(
                                                MobileLogin.this,
                                                GridActivity.class).setFlags(
                                                Intent.FLAG_ACTIVITY_NEW_TASK));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(appContext, "Please try again", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(appContext, "Please try again", Toast.LENGTH_SHORT).show();
                                }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).execute();
    }


    /**
     * The first back press only shows a toast; because the counter is never reset, every later
     * press calls finishAffinity, closing this activity and those below it in the same task.
     */
    @Override
    public void onBackPressed() {
        if (backPressCount == 1) {
            backPressCount = backPressCount + 1;
            Toast.makeText(appContext, "Press Again to Exit", Toast.LENGTH_SHORT).show();
        } else {
            finishAffinity();
        }
    }
    /**
     * Asks Google Play services for a phone number hint with a cancel button and launches the
     * picker for a result under request code 1000, the code onActivityResult checks. A failed
     * launch is only logged.
     */
    private void requestPhoneHint() {
        hideKeyboard(MobileLogin.this);
        HintRequest hintRequest = new HintRequest.Builder()
                .setHintPickerConfig(new CredentialPickerConfig.Builder().setShowCancelButton(true).build())
                .setPhoneNumberIdentifierSupported(true)
                .build();
        PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(credentialsClient, hintRequest);
        try {
            startIntentSenderForResult(intent.getIntentSender(), 1000, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    /**
     * For a picked number, strips the "+91" text, fills the field and shows a progress dialog,
     * then reads the school after a two second delay. With no school text it resets hintShownCount
     * so the picker can open again; otherwise it requests with status "2", the path that logs in
     * without OTP entry.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            // Credential.getId holds the chosen phone number.
            Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
            mobilePicked = credential.getId();
            // For example "+919876543210" becomes "9876543210", the 10-character form the SEND OTP
            // check expects.
            mobilePicked = mobilePicked.replace("+91", "");
            mobileEditText.setText(mobilePicked);
            verifyDialog = new ProgressDialog(appContext);
            verifyDialog.setMessage("Verifying Your Mobile Number");
            verifyDialog.show();
            // The handler uses this thread's looper, the UI thread here, so the delayed code can
            // read and change views directly.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    mobileNumber = mobileEditText.getText().toString();
                    String selectedSchool = schoolSelector.getText().toString().trim();
                    schoolId = schoolIdByName.get(selectedSchool);
                    verifyDialog.dismiss();
                    // Only an empty school text is caught here; any other text goes through the
                    // name lookup and its result is passed to requestOtp as is.
                    if (selectedSchool.isEmpty()) {
                        hintShownCount = 1;
                        Toast.makeText(appContext, "Please Select School", Toast.LENGTH_SHORT).show();
                    } else {
                        requestOtp(schoolId, mobileNumber,"2");
                    }
                }
            }, 2000);
        }
    }
    /**
     * Set from the picked credential in onActivityResult and used only there.
     */
    String mobilePicked;

    /**
     * Connection events are not acted upon; requestPhoneHint asks the client for the picker intent
     * directly.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}
