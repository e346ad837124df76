/*
 * Parent login screen for a single-school setup. On creation it asks the server for the schools
 * linked to the app's package and opens a local SQLite table, counting its rows. The login button
 * checks connectivity, that both fields are filled, and whether the username is already in the
 * "user_data" JSON array kept in SharedPreferences. If it is not, registerStudent posts the
 * credentials with the selected school id. On success each returned student is written to the
 * local table and appended to that saved array, and the user is sent to the password-change
 * screen.
 */
package com.pridevio.worldone.MobileLogin;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.pridevio.worldone.BaseActivity;
import com.pridevio.worldone.Changepassword;
import com.pridevio.worldone.ConnectionChecker;
import com.pridevio.worldone.R;
import com.pridevio.worldone.api.ApiEndpoints;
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
 * Acts as its own spinner selection listener, so picking a row copies the matching id into
 * selectedSchoolId.
 */
public class ParentLogin_SingleSchool extends BaseActivity implements AdapterView.OnItemSelectedListener {
    EditText usernameInput, passwordInput;
    /**
     * Trimmed text from the two fields, captured when the button is pressed and sent as reg_id and
     * password by registerStudent.
     */
    String regId, password;
    Spinner schoolSpinner;
    ArrayAdapter<String> schoolAdapter;
    /**
     * Set by loadBranches when the server returns exactly one branch, or by onItemSelected when
     * several are listed; stays null if neither has run before login.
     */
    String selectedSchoolId;
    SharedPreferences userPreferences;
    /**
     * Recomputed in onCreate from the app's data directory; databaseName is used both as the file
     * name and as the table name passed to insert.
     */
    private static String databaseDirectory = "";
    private static String databaseName = "SchoolParent";
    Button loginButton;
    /**
     * schoolDatabase is opened by name through the Context and appDatabase by explicit path, and
     * both paths point at the "SchoolParent" file under the app's databases directory, so the
     * table created through one is the table written through the other.
     */
    SQLiteDatabase schoolDatabase, appDatabase;
    Context context4;
    /**
     * Row count read once in onCreate; registerStudent uses it to choose between insert and
     * update.
     */
    int studentCount;
    ConnectionChecker connectionChecker;
    /**
     * Snapshot taken in onCreate and not refreshed, so the button acts on the connection state
     * from when the screen was created.
     */
    Boolean internetAvailable = false;
    HashMap<String, String> schoolMap = new HashMap<>();
    ArrayList<String> pendingList = new ArrayList<>();
    int pageLimitValue = 15,initialCountValue=0;
    boolean loginInProgress = false;
    String gcmId, databaseFilePath;
    /**
     * schoolNames and schoolIds are parallel lists: index i in the adapter-backed name list
     * matches index i in the id list, which onItemSelected relies on.
     */
    List<String> schoolNames = new ArrayList<String>();
    ArrayList<String> schoolIds = new ArrayList<>();

    /**
     * Posts the package name with type "1" to the schools endpoint and handles three reply shapes:
     * a JSON null "schools" value, a single branch, or several branches. Caching is off and a new
     * request queue is created on each call.
     */
    private void loadBranches() {
        JSONObject loginRequestObject = new JSONObject();
        try {
            loginRequestObject.put("package_name", settings.getPackage());
            loginRequestObject.put("type", "1");
            Request<JSONObject> jsObjRequest = new JsonPostRequest(settings.getUrl() + ApiEndpoints.schoolsByPackage, loginRequestObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("Branches", response.toString());
                    Toast toast;
                    try {
                        // get throws JSONException when the "schools" key is absent, which the
                        // catch below only logs; equals(null) is true for JSONObject.NULL, so an
                        // explicit null hides the spinner and shows a toast.
                        if (response.get("schools").equals(null)) {
                            schoolSpinner.setVisibility(View.GONE);
                            toast = Toast.makeText(context4, "Branches Not Available", Toast.LENGTH_SHORT);
                            toast.show();

                        } else {
                            JSONArray jsonArray = response.getJSONArray("schools");
                            // isNull also returns true for an index past the end, so an empty
                            // array such as [] takes the "Branches Not Available" path as well.
                            if (!jsonArray.isNull(0)) {
                                if (jsonArray.length() == 1) {
                                    // A single branch needs no picker
                                    schoolSpinner.setVisibility(View.GONE);
                                    String school_id = jsonArray.getJSONObject(0).getString("school_id");
                                    selectedSchoolId = school_id;
                                    Log.e("ArraySize", selectedSchoolId);
                                } else {
                                    // With two or more entries, for example three schools, the
                                    // names and ids are appended in the same order, keeping
                                    // positions 0 to 2 aligned for onItemSelected.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        String schoolId = jsonArray.getJSONObject(i).getString("school_id");
                                        String schoolName = jsonArray.getJSONObject(i).getString("school_name");
                                        schoolNames.add(schoolName);
                                        schoolIds.add(schoolId);
                                        schoolSpinner.setVisibility(View.VISIBLE);
                                    }
                                    // The adapter wraps schoolNames directly, so it only needs
                                    // this one notification after the loop to redraw with the new
                                    // entries.
                                    schoolAdapter.notifyDataSetChanged();
                                }
                            } else {
                                toast = Toast.makeText(context4, "Branches Not Available", Toast.LENGTH_SHORT);
                                toast.show();
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or server error only a toast appears; the spinner stays hidden
                    // and selectedSchoolId keeps its previous value.
                    Toast.makeText(ParentLogin_SingleSchool.this, "Unable to contact server.Please Try Again", Toast.LENGTH_SHORT).show();
                }
            });
            jsObjRequest.setShouldCache(false);
            Volley.newRequestQueue(this).add(jsObjRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "Users" preferences hold the "user_data" profile array and the "isNormalLogin" flag
        // written after a successful login.
        userPreferences = getSharedPreferences("Users", 0);
        // The request starts before the layout is inflated; Volley delivers its callbacks later on
        // the main thread, after onCreate has returned and the spinner and adapter exist.
        loadBranches();
        getSupportActionBar().hide();

        try {
            schoolDatabase = openOrCreateDatabase("SchoolParent", MODE_PRIVATE, null);
            // Columns mirror the keys stored per student in registerStudent; id auto-increments,
            // so the first inserted row gets id 1.
            schoolDatabase.execSQL("CREATE TABLE IF NOT EXISTS SchoolParent(id INTEGER PRIMARY KEY AUTOINCREMENT,school_id varchar,school_name varchar,student_name varchar,student_id varchar,uemail varchar,upwd varchar,utype varchar,class_type varchar,class_id varchar,mute varchar,ulogin varchar,gcm_id varchar)");
            context4 = this;
            // count(*) always yields exactly one row, so moveToFirst followed by getInt(0) reads
            // the count; any failure here is caught and leaves studentCount at 0.
            Cursor c = schoolDatabase.rawQuery("select count(*) from SchoolParent", null);
            Log.e("Cursor", DatabaseUtils.dumpCursorToString(c));
            c.moveToFirst();
            studentCount = c.getInt(0);
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // From API 17 onward dataDir gives the app's private data directory; older versions reach
        // the same folder as the parent of the files directory.
        if (Build.VERSION.SDK_INT >= 17) {
            databaseDirectory = getApplicationInfo().dataDir + "/databases/";
        } else {
            databaseDirectory = getFilesDir().getParentFile().getPath() + "/databases/";
        }
        databaseFilePath = databaseDirectory + databaseName;
        // Unlike the block above, this open is not wrapped in a try, so a failure here ends
        // onCreate.
        appDatabase = SQLiteDatabase.openOrCreateDatabase(databaseFilePath, null);
        connectionChecker = new ConnectionChecker(getApplicationContext());
        internetAvailable = connectionChecker.isConnected();
        setContentView(R.layout.paren_newlogin1_single);
        usernameInput = findViewById(R.id.etparenUsername1);
        passwordInput = findViewById(R.id.etparenpwd1);
        schoolSpinner = findViewById(R.id.mrng1);
        schoolSpinner.setVisibility(View.GONE);
        loginButton = findViewById(R.id.login_parensub1);
        // The keyboard's Done action runs the same handler as tapping the login button; any other
        // action returns false so the default handling still applies.
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_DONE)) {
                    loginButton.callOnClick();
                    return true;
                }
                return false;
            }
        });

        schoolAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, schoolNames);
        schoolAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        schoolSpinner.setAdapter(schoolAdapter);
        schoolSpinner.setOnItemSelectedListener(this);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!internetAvailable) {
                    Toast.makeText(getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
                } else {
                    // length is checked before trimming, so input of only spaces passes this test
                    // and is then sent as an empty string.
                    if (usernameInput.length() > 0 && passwordInput.length() > 0) {
                        regId = usernameInput.getText().toString().trim();
                        password = passwordInput.getText().toString().trim();
                        // "empty" is the default returned when no profile array has been saved
                        // yet, meaning no student has been added on this device.
                        if (userPreferences.getString("user_data", "empty").equals("empty")) {
                            registerStudent();
                        } else {
                            try {
                                // Usernames are compared in lower case: a stored "ABC12" blocks a
                                // new login typed as "abc12" and shows the already-added toast.
                                JSONArray profiles = new JSONArray(userPreferences.getString("user_data", "empty"));
                                ArrayList<String> userNames = new ArrayList<>();
                                for (int i = 0; i < profiles.length(); i++) {
                                    userNames.add(profiles.getJSONObject(i).getString("uemail").toLowerCase());
                                }
                                if (!userNames.contains(regId.toLowerCase())) {
                                    registerStudent();
                                } else {
                                    Toast.makeText(ParentLogin_SingleSchool.this, "Student Already Added !", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "fields should not be empty", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
        // position indexes schoolIds, which lines up with the adapter's schoolNames list.
        selectedSchoolId = schoolIds.get(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Sends reg_id, school_id, password and the stored GCM id to the parent login endpoint through
     * HttpPostTask, which calls back with the raw response text. That callback parses it, stores
     * every returned student and decides whether to move on to Changepassword.
     */
    public void registerStudent() {
        try {
            JSONObject parentRequest = new JSONObject();
            parentRequest.put("reg_id", regId);
            parentRequest.put("school_id", selectedSchoolId);
            parentRequest.put("password", password);
            parentRequest.put("gcm_id", settings.getGcmId());
            String login_url = settings.getUrl() + ApiEndpoints.parentLogin;
            new HttpPostTask(ParentLogin_SingleSchool.this,
                    parentRequest,
                    login_url,
                    new ResponseListener() {
                        @Override
                        public void onResponse(String serverResponse) {
                            try {
                                boolean isStudentAdded = false;
                                // A null or empty string is treated as no reply from the server.
                                if (serverResponse == null || TextUtils.isEmpty(serverResponse)) {
                                    Toast.makeText(ParentLogin_SingleSchool.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                                } else {
                                    Log.e("response", serverResponse);
                                    try {
                                        JSONObject jsonObject = new JSONObject(serverResponse);
                                        // The status key name comes from a string resource; its
                                        // value is compared to "success" and "failed", and any
                                        // other value does nothing.
                                        String resp = jsonObject.getString(getString(R.string.resp));
                                        if (resp.equals("success")) {
                                            try {
                                                // Each entry in student_details becomes one local
                                                // row and one saved profile object; a missing field
                                                // throws and is caught below, skipping that student
                                                // and every one after it.
                                                JSONArray studentsArray = jsonObject.getJSONArray("student_details");
                                                for (int i = 0; i < studentsArray.length(); i++) {
                                                    JSONObject studentObject = studentsArray.getJSONObject(i);
                                                    String firstName = studentObject.getString("first_name");
                                                    final String schoolId = studentObject.getString("school_id");
                                                    String classId = studentObject.getString("class_id");
                                                    String userType = studentObject.getString("user_type");
                                                    String classType = studentObject.getString("class_type");
                                                    String studentId = studentObject.getString("student_id");
                                                    ContentValues schoolCV = new ContentValues();
                                                    schoolCV.put("school_id", schoolId);
                                                    // Credentials are read again from the input fields
                                                    // rather than from regId and password, with the same
                                                    // trim.
                                                    schoolCV.put("uemail", usernameInput.getText().toString().trim());
                                                    schoolCV.put("upwd", passwordInput.getText().toString().trim());
                                                    schoolCV.put("utype", userType);
                                                    schoolCV.put("mute", "1");
                                                    schoolCV.put("ulogin", "1");
                                                    schoolCV.put("school_name", "");
                                                    schoolCV.put("student_name", firstName);
                                                    schoolCV.put("student_id", studentId);
                                                    schoolCV.put("class_id", classId);
                                                    schoolCV.put("class_type", classType);
                                                    schoolCV.put("gcm_id", gcmId);
                                                    // studentCount is not changed here. With a count of
                                                    // 0, every returned student is inserted as a new
                                                    // row; otherwise each one overwrites the row whose
                                                    // id is 1, so after the loop that row holds the last
                                                    // student.
                                                    if (studentCount == 0) {
                                                        // databaseName is "SchoolParent", the same table
                                                        // that the update on the next branch targets.
                                                        appDatabase.insert(databaseName, null, schoolCV);
                                                    } else {
                                                        appDatabase.update("SchoolParent", schoolCV, "id=1", null);
                                                    }
                                                    // Once the database step passed, the login counts even if saving the profile fails
                                                    isStudentAdded = true;
                                                        SharedPreferences.Editor prefEditor = userPreferences.edit();
                                                        // When nothing has been saved yet, a new array is
                                                        // started with this student; otherwise the existing
                                                        // array is parsed and this student is appended.
                                                        if (userPreferences.getString("user_data", "empty").equals("empty")) {
                                                            JSONArray profileArray = new JSONArray();
                                                            JSONObject schoolObject = new JSONObject();
                                                            schoolObject.put("school_id", schoolId);
                                                            schoolObject.put("uemail", usernameInput.getText().toString().trim());
                                                            schoolObject.put("upwd", passwordInput.getText().toString().trim());
                                                            schoolObject.put("utype", userType);
                                                            schoolObject.put("mute", "1");
                                                            schoolObject.put("ulogin", "1");
                                                            schoolObject.put("school_name", "");
                                                            schoolObject.put("student_name", firstName);
                                                            schoolObject.put("student_id", studentId);
                                                            schoolObject.put("class_id", classId);
                                                            schoolObject.put("class_type", classType);
                                                            schoolObject.put("gcm_id", gcmId);
                                                            // The picture address is the ImageUrl setting (or
                                                            // the default base) followed by the school id, a
                                                            // slash and the image name; for school "7" and image
                                                            // "a.jpg" it ends in "7/a.jpg".
                                                            schoolObject.put("student_profile", settings.getByKey("ImageUrl", "https://campusapp.example/uploads/schools/") + schoolId + "/" + studentObject.getString("image"));
                                                            profileArray.put(schoolObject);
                                                            prefEditor.putString("user_data", profileArray.toString());
                                                            // apply updates the in-memory preferences at once,
                                                            // so the next student in the same reply reads this
                                                            // array and appends to it instead of starting a new
                                                            // one.
                                                            prefEditor.apply();
                                                        } else {
                                                            // The "" default is never reached here, because this
                                                            // branch runs only when a saved value exists.
                                                            JSONArray profileArray = new JSONArray(userPreferences.getString("user_data", ""));
                                                            JSONObject profileObject = new JSONObject();
                                                            profileObject.put("school_id", schoolId);
                                                            profileObject.put("uemail", usernameInput.getText().toString().trim());
                                                            profileObject.put("upwd", passwordInput.getText().toString().trim());
                                                            profileObject.put("utype", userType);
                                                            profileObject.put("mute", "1");
                                                            profileObject.put("ulogin", "1");
                                                            profileObject.put("school_name", "");
                                                            profileObject.put("student_name", firstName);
                                                            profileObject.put("student_id", studentId);
                                                            profileObject.put("class_id", classId);
                                                            profileObject.put("class_type", classType);
                                                            profileObject.put("gcm_id", gcmId);
                                                            profileObject.put("student_profile", settings.getByKey("ImageUrl", "https://campusapp.example/uploads/schools/") + schoolId + "/" + studentObject.getString("image"));
                                                            profileArray.put(profileObject);
                                                            prefEditor.putString("user_data", profileArray.toString());
                                                            // commit writes to disk synchronously, unlike apply
                                                            // in the first-profile branch; both make the new
                                                            // value visible to the next getString call straight
                                                            // away.
                                                            prefEditor.commit();
                                                        }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else if (resp.equals("failed")) {
                                            // Without a "message" key a failed login shows
                                            // nothing; "inactive" opens a dialog only when a
                                            // "contact" key is present, and any other message
                                            // shows the invalid-credentials toast.
                                            if (jsonObject.has("message")) {
                                                String message = jsonObject.getString("message");
                                                if (message.equals("inactive")) {
                                                    if (jsonObject.has("contact")) {
                                                        final String contact = jsonObject.getString("contact");
                                                        AlertDialog.Builder builder = new AlertDialog.Builder(ParentLogin_SingleSchool.this);
                                                        builder.setTitle("Alert!!");
                                                        builder.setMessage("Your Account is Inactive.\nPlease Contact School Admin.");
                                                        // The contact can come back as the literal text
                                                        // "null" or as an empty string; in either case the
                                                        // dialog offers only the Close button.
                                                        if (!contact.equals("null") && !contact.equals("")) {
                                                            builder.setPositiveButton("Call Now",
                                                                    new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                            // ACTION_DIAL opens the dialer with the number
                                                                            // filled in and needs no call permission, because
                                                                            // the user still places the call.
                                                                            Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                                                                            phoneIntent.setData(Uri.parse("tel:" + contact));
                                                                            startActivity(phoneIntent);
                                                                        }
                                                                    });
                                                        }
                                                        builder.setNegativeButton("Close",
                                                                new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        dialog.dismiss();
                                                                    }
                                                                });
                                                        builder.show();
                                                    }
                                                } else {
                                                    Toast.makeText(context4, "Invalid Login Credentials", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Navigation happens only after at least one student has reached
                                // the database step; every failure path stays on this screen.
                                if (isStudentAdded) {
                                    // Marks that the saved profiles came from a normal credential
                                    // login, which the next screens can read.
                                    userPreferences.edit().putString("isNormalLogin", "true").apply();
                                    startActivity(new Intent(ParentLogin_SingleSchool.this, Changepassword.class));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    }).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Only appDatabase, the handle opened by path, is closed here.
        if (appDatabase != null) {
            appDatabase.close();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Leaving with the back key simply finishes this screen.
        finish();
    }
}
