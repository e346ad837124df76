/*
 * Receives a PDF shared from another app and uploads it as Base64 inside a JSON body, either as
 * homework for a chosen subject or as an exam answer sheet. onCreate picks the mode from the
 * settings flag and the stored exam date, reads the student's ids from the first row of the local
 * SchoolParent database, loads subjects over HTTP in homework mode, and captures the shared URI.
 * The upload button creates a progress dialog and calls uploadExamFile or uploadHomeworkFile.
 * These build the request and pass it to submitExam or submitHomework, whose Volley callbacks
 * dismiss that dialog before reporting. The fields selectedFileUri, subjectId and progressDialog
 * carry state between these steps.
 */
package com.pridevio.worldone.share;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.pridevio.worldone.BaseActivity;
import com.pridevio.worldone.GridActivity;
import com.pridevio.worldone.HomeWorkReply.FileNameUtils;
import com.pridevio.worldone.R;
import com.pridevio.worldone.SplashActivity;
import com.pridevio.worldone.api.ApiEndpoints;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.network.JsonPostRequest;
import com.pridevio.worldone.network2.HttpPostTask;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareUploadActivity extends BaseActivity {
    Button uploadButton;
    /**
     * URI of the PDF from the incoming share. It stays null when there was no ACTION_SEND of type
     * application/pdf, or when isOwnPrivateUri rejected the URI.
     */
    Uri selectedFileUri;
    SQLiteDatabase database;
    /**
     * Path of the app's databases folder. onCreate fills it in and then appends databaseName to
     * form databaseFilePath.
     */
    private static String databasePath ="";
    private static String databaseName ="SchoolParent";
    String databaseFilePath;
    /**
     * Student identity read from the local database in onCreate; each value stays null if that
     * read fails.
     */
    String loginStatus,studentName,muteStatus,subjectName;
    String userEmail,classId,studentId,schoolId,examName,examId;
    TextView pdfNameView,subjectNameView,examTypeView;
    /**
     * Created on each upload click and dismissed by the validation, exception and response paths,
     * so the submit methods rely on it being set first.
     */
    ProgressDialog progressDialog;
    File localFile;
    String fileUriString;
    String pdfFileName;
    String actionTitle;
    Spinner subjectSpinner;
    /**
     * Parallel lists that loadSubjects fills together, so a spinner position indexes the matching
     * id in subjectIds.
     */
    ArrayList<String> subjectNames=new ArrayList<>();
    ArrayList<String> subjectIds=new ArrayList<>();
    /**
     * Subject sent with the upload. In exam mode it comes from examPrefs; otherwise it is set when
     * the user picks a spinner item.
     */
    String subjectId;
    CardView spinnerCard;
    /**
     * Private ol_exam preferences holding the current exam's subject_id, exam_name, exam_id and
     * sub_name; they are cleared after an exam submission.
     */
    SharedPreferences examPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_share);

        // Exam mode lasts only for the day it was set. If today's date, formatted dd/MM/yyyy,
        // differs from the stored exam date string, the flag is switched off before anything reads
        // it.
        Date cDate = new Date();
        String fDate = new SimpleDateFormat("dd/MM/yyyy").format(cDate);
        if (!fDate.trim().equals(settings.getExamDate().trim())) {
            settings.setIsExam("no");
        }
        examPrefs=getSharedPreferences("ol_exam",MODE_PRIVATE);
        // In exam mode the subject and exam come from the ol_exam preferences, each defaulting to
        // an empty string when missing. Homework mode leaves subjectId to the spinner.
        if(settings.getIsExam().equals("yes")) {
            actionTitle = "Exam Submission";
             subjectId = examPrefs.getString("subject_id", "");
              examName = examPrefs.getString("exam_name", "");
             examId = examPrefs.getString("exam_id", "");
              subjectName = examPrefs.getString("sub_name", "");

        }else {
            actionTitle = "Upload Homework";

        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        actionBar.setTitle(actionTitle);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setIcon(new ColorDrawable(0));
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);

        subjectSpinner=findViewById(R.id.spSubjects);
        pdfNameView = findViewById(R.id.pdf_name);
        uploadButton = findViewById(R.id.btnupPdf);
        subjectNameView=findViewById(R.id.tvSubjectName);
        examTypeView=findViewById(R.id.tvExamtyp);
        spinnerCard = findViewById(R.id.cvSpinner);
        Cursor cursor = null;
        try {
            // The databases folder sits under the app's data directory. API 17 and later read that
            // directory from ApplicationInfo; older versions go through the parent of the files
            // directory.
            if (Build.VERSION.SDK_INT >= 17) {
                databasePath = getApplicationInfo().dataDir + "/databases/";
            } else {
                databasePath = getFilesDir().getParentFile().getPath() + "/databases/";
            }
            databaseFilePath = databasePath + databaseName;
            database = SQLiteDatabase.openOrCreateDatabase(databaseFilePath, null);
            // Only the first row is read. If the table is empty, moveToFirst fails and getString
            // throws, and the catch leaves all identity fields null. The finally block closes the
            // cursor and the database either way.
            cursor = database.rawQuery("select uemail,student_name,mute,ulogin,class_id,student_id,school_id from SchoolParent", null);
            cursor.moveToFirst();
            userEmail = cursor.getString(cursor.getColumnIndex("uemail"));
            studentName = cursor.getString(cursor.getColumnIndex("student_name"));
            muteStatus = cursor.getString(cursor.getColumnIndex("mute"));
            loginStatus = cursor.getString(cursor.getColumnIndex("ulogin"));
            classId = cursor.getString(cursor.getColumnIndex("class_id"));
            studentId = cursor.getString(cursor.getColumnIndex("student_id"));
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            cursor.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            if (database != null) database.close();
        }
        // Exam mode hides the subject picker and shows the exam name with the "(Subjective Test)"
        // tag removed, so "Weekly(Subjective Test)" becomes "Weekly Exam".
        if(settings.getIsExam().equals("yes")){
            spinnerCard.setVisibility(View.GONE);
            examTypeView.setVisibility(View.VISIBLE);
            subjectNameView.setText("Subject Name : "+subjectName);
           examTypeView.setText(examName.replace("(Subjective Test)","")+" Exam");
        }
        else {
            examTypeView.setVisibility(View.GONE);
            spinnerCard.setVisibility(View.VISIBLE);
            // Homework mode requests the subject list for this school and student. Without a
            // network only a toast appears, the spinner stays empty and subjectId stays null.
            if (isNetworkAvailable()) {
                try {
                    JSONObject jsonReqObj = new JSONObject();
                    jsonReqObj.put("school_id", schoolId);
                    jsonReqObj.put("student_id", studentId);
                    loadSubjects(jsonReqObj, settings.getUrl() + ApiEndpoints.subjects);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, "Please Check your internet connection", Toast.LENGTH_LONG).show();

            }
        }

        Intent intent = getIntent();
        String action1 = intent.getAction();
        String type = intent.getType();

        // Only an ACTION_SEND with the exact type application/pdf is taken. Any other intent
        // leaves selectedFileUri null and the name view at its layout text.
        if (Intent.ACTION_SEND.equals(action1) && type != null) {
            if ("application/pdf".equals(type)) {
                selectedFileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                // A URI that resolves into this app's own data directory or provider is dropped,
                // so the upload never reads the app's private files.
                if (selectedFileUri != null && isOwnPrivateUri(selectedFileUri)) {
                    selectedFileUri = null;
                }
                if (selectedFileUri != null) {

                    fileUriString = selectedFileUri.toString();
                    localFile = new File(fileUriString);

                    // Handle 'content://' URI scheme
                    if (fileUriString.startsWith("content://")) {

                        try {
                            // The query, since it only applies to a single document, will only return
                            // one row. There's no need to filter, sort, or select fields, since we want
                            // all fields for one document.
                            cursor = getContentResolver().query(selectedFileUri, null, null, null, null);

                            // moveToFirst() returns false if the cursor has 0 rows. Very handy for
                            // "if there's anything to look at, look at it" conditionals.
                            if (cursor != null && cursor.moveToFirst()) {

                                // Note it's called "Display Name".  This is
                                // provider-specific, and might not necessarily be the file name.
                                String displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                                Log.d("pdfnameeeee>>>>  ", displayName);

                                pdfFileName = displayName;

                            }
                        } finally {
                            if (cursor != null) cursor.close();
                        }
                    } else if (fileUriString.startsWith("file://")) {
                        String fileName = localFile.getName();
                        Log.d("pdfFilenameeeee>>>>  ", fileName);
                        pdfFileName = fileName;
                    }

                    // The name shown comes from FileNameUtils rather than from pdfFileName. The
                    // upload methods later check this shown text for the .pdf ending.
                    String pdfName = FileNameUtils.getDisplayName(getApplicationContext(), selectedFileUri);

                    pdfNameView.setText(pdfName);
                }
            }
        }
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is created before the mode-specific upload method runs, so each early
                // exit in those methods can dismiss it.
                progressDialog=new ProgressDialog(ShareUploadActivity.this);
                progressDialog.setMessage("Uploading..");
                progressDialog.show();
                if(settings.getIsExam().equals("yes")){
                    uploadExamFile() ;
               }else{
                    uploadHomeworkFile();
                }

            }

        });
    }
    /**
     * Posts the request through HttpPostTask and parses the string response in its listener. When
     * count is above zero and status is success, the parallel subject lists are filled and the
     * spinner is bound. A count of zero only shows a toast. A response without a count field is
     * treated as a logged-out session and opens a login dialog. Malformed JSON is only logged.
     */
    private void loadSubjects(JSONObject jsonObject, String url) {
        HttpPostTask task = new HttpPostTask(ShareUploadActivity.this, jsonObject, url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                    Log.e("getSubjects",response);

                    if (jsonObject.has("count")) {


                        if (jsonObject.getInt("count") > 0) {
                            if (status.equals("success")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("subjects");

                                // Names and ids are appended in the same order, so spinner
                                // position 2 maps to subjectIds.get(2).
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String id = jsonArray.getJSONObject(i).getString("subject_id");
                                    String subjectName = jsonArray.getJSONObject(i).getString("subject_name");

                                    subjectNames.add(subjectName);

                                    subjectIds.add(id);
                                    subjectSpinner.setAdapter(new ArrayAdapter<>(ShareUploadActivity.this, android.R.layout.simple_dropdown_item_1line, subjectNames));
                                    subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                            // Takes subjectId from the parallel id list at the
                                            // selected spinner position.
                                            subjectId = subjectIds.get(position);


                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {

                                        }
                                    });

                                }



                            }
                        }else {
                            Toast.makeText(getApplicationContext(),"Subjects Not Available",Toast.LENGTH_SHORT).show();

                        }


                    }else {

                        AlertDialog alertDialog = new AlertDialog.Builder(ShareUploadActivity.this).create();
                        alertDialog.setTitle("Info");
                        alertDialog.setMessage("You Need to Login to Upload! Please Login to Upload.");
                        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                        alertDialog.setButton("Login", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent(ShareUploadActivity.this, SplashActivity.class);
                                startActivity(i);
                                finish();
                            }

                            });

                        // The dialog is not cancelable, so the only way out is the Login button,
                        // which replaces this screen with SplashActivity.
                        alertDialog.setCancelable(false);
                        alertDialog.show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
        task.execute();
    }

    /**
     * Sends the homework JSON as a Volley JsonPostRequest on a new request queue, with caching
     * off. A success status dismisses the progress dialog and shows a non-cancelable confirmation.
     * Any other status dismisses it with a Failed to Upload toast. A network or server error shows
     * the Volley error text.
     */
    private void submitHomework(JSONObject jsonReqObj, String url) {
        Request<JSONObject> postRequest = new JsonPostRequest(url, jsonReqObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            if (response.getString("status").equals("success")) {
                                progressDialog.dismiss();
                                AlertDialog.Builder builder = new AlertDialog.Builder(ShareUploadActivity.this);
                                builder.setMessage("Your HomeWork/Assignment is Submitted Successfully");
                                builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ShareUploadActivity.this.finish();

                                        // NEW_TASK combined with CLEAR_TASK starts GridActivity on
                                        // a fresh task, which removes this screen and anything
                                        // below it from back navigation.
                                        Intent intent=new Intent(ShareUploadActivity.this, GridActivity.class)
                                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                    }
                                });
                                builder.setCancelable(false);
                                builder.show();
                            } else {
                                progressDialog.dismiss();
                                Toast.makeText(ShareUploadActivity.this, "Failed to Upload", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(ShareUploadActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
            }
        });

// Adding the request to the queue
        postRequest.setShouldCache(false);
        Volley.newRequestQueue(this).add(postRequest);
    }

    /**
     * Follows the same request flow as submitHomework, but for the answer sheet. A success status
     * and a non-success status both end in a non-cancelable dialog. Its Okay button clears
     * ol_exam, resets the exam flag and exam date, and restarts GridActivity on a cleared task. A
     * non-success status is reported as the exam time having ended.
     */
    private void submitExam(JSONObject jsonReqObj, String url) {
        Request<JSONObject> postRequest = new JsonPostRequest(url, jsonReqObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("ExamData", response.toString());
                        try {

                            if (response.getString("status").equals("success")) {
                                progressDialog.dismiss();
                                AlertDialog.Builder builder = new AlertDialog.Builder(ShareUploadActivity.this);
                                builder.setMessage("Your Exam is Submitted Successfully");
                                builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ShareUploadActivity.this.finish();
                                        // Clearing the exam state here means the next share opens
                                        // in homework mode, because onCreate finds isExam set to
                                        // no.
                                        examPrefs.edit().clear().apply();
                                        settings.setIsExam("no");
                                        settings.setExamDate("");
                                        Intent intent = new Intent(getApplicationContext(), GridActivity.class)
                                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                    }
                                });
                                builder.setCancelable(false);
                                builder.show();
                            } else {
                                progressDialog.dismiss();
                                AlertDialog.Builder builder = new AlertDialog.Builder(ShareUploadActivity.this);
                                builder.setMessage("You Cannot upload Exam! AfterExam Time is Completed");
                                builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ShareUploadActivity.this.finish();
                                        examPrefs.edit().clear().apply();
                                        settings.setIsExam("no");
                                        settings.setExamDate("");
                                        Intent intent = new Intent(getApplicationContext(), GridActivity.class)
                                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                    }
                                });
                                builder.setCancelable(false);
                                builder.show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        });

// Adding the request to the queue
        postRequest.setShouldCache(false);
        Volley.newRequestQueue(this).add(postRequest);
    }
    /**
     * The outer check is for a network. Inside it, the shown file name must end with .pdf; the
     * check is case-sensitive, so notes.PDF is refused. The request carries the school, class,
     * subject, student and online exam ids, plus the file as Base64 under the files key.
     */
    private void uploadExamFile() {
        if (isNetworkAvailable())
        if (pdfNameView.getText().toString().trim().equals(" ") || !pdfNameView.getText().toString().endsWith(".pdf")) {
            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(), "Please Select .pdf file", Toast.LENGTH_LONG).show();
        } else {
            if (isNetworkAvailable()) {
                try {
                    JSONObject jsonReqObj = new JSONObject();
                    jsonReqObj.put("school_id", schoolId);
                    jsonReqObj.put("class_id", classId);
                    jsonReqObj.put("subject_id", subjectId);
                    jsonReqObj.put("student_id", studentId);
                    jsonReqObj.put("online_exam_id", examId);
                    String filebase64 = encodeFileToBase64(selectedFileUri);
                    // encodeFileToBase64 returns an empty string for a rejected URI or a failed
                    // read. Throwing here sends that case to the catch below, which dismisses the
                    // dialog and shows Failed to Upload. A null selectedFileUri throws inside
                    // encodeFileToBase64 and lands in the same catch.
                    if (filebase64.isEmpty()) throw new IOException("Unable to read the selected file");
                    jsonReqObj.put("files", filebase64);
                    Log.e("JsonObj", jsonReqObj.toString());

                    submitExam(jsonReqObj, settings.getUrl() + ApiEndpoints.addAnswersheetPdf);
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Failed to Upload", Toast.LENGTH_LONG).show();
                }
            } else {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
            }
        }else {
            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();

        }
    }
    /**
     * Mirrors uploadExamFile without online_exam_id and posts to the homework endpoint. subjectId
     * is whichever spinner item was last selected.
     */
    private void uploadHomeworkFile() {
if(isNetworkAvailable())
            if (pdfNameView.getText().toString().trim().equals(" ") || !pdfNameView.getText().toString().endsWith(".pdf")) {
            progressDialog.dismiss();
            Toast.makeText(this, "Please Select .pdf file", Toast.LENGTH_LONG).show();
        } else {
            if (isNetworkAvailable()) {
                try {
                    JSONObject jsonReqObj = new JSONObject();
                    jsonReqObj.put("school_id", schoolId);
                    jsonReqObj.put("class_id", classId);
                    jsonReqObj.put("subject_id", subjectId);
                    jsonReqObj.put("student_id", studentId);
                    String filebase64 = encodeFileToBase64(selectedFileUri);
                    if (filebase64.isEmpty()) throw new IOException("Unable to read the selected file");
                    jsonReqObj.put("files", filebase64);
                    Log.e("JsonObj", jsonReqObj.toString());

                    submitHomework(jsonReqObj, settings.getUrl() + ApiEndpoints.addHomeworkPdf);
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(this, "Failed to Upload", Toast.LENGTH_LONG).show();
                }
            } else {
                progressDialog.dismiss();
                Toast.makeText(this, "Please Check your internet connection", Toast.LENGTH_LONG).show();
            }
        }else {
    progressDialog.dismiss();
    Toast.makeText(this, "Please Check your internet connection", Toast.LENGTH_LONG).show();

}
    }

    /**
     * Returns whether a URI points into this app. A file URI counts when its canonical path equals
     * the app data directory or lies below it. Canonical paths resolve .. and symbolic links, so
     * dataDir/../app/x is still matched. A content URI counts when its authority resolves to a
     * provider owned by this package. Other schemes return false. A failure to canonicalize
     * returns true, so that URI is treated as the app's own and rejected.
     */
    private boolean isOwnPrivateUri(Uri uri) {
        String scheme = uri.getScheme();
        try {
            if ("file".equals(scheme) && uri.getPath() != null) {
                String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
                String path = new File(uri.getPath()).getCanonicalPath();
                // Appending the separator stops a sibling path such as dataDir followed by "2"
                // from matching as a prefix.
                return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
            }
            if ("content".equals(scheme) && uri.getAuthority() != null) {
                ProviderInfo info = getPackageManager().resolveContentProvider(uri.getAuthority(), 0);
                return info != null && getPackageName().equals(info.packageName);
            }
        } catch (IOException e) {
            return true;
        }
        return false;
    }

    /**
     * Reads the whole content behind the URI into memory and encodes it with Base64.DEFAULT, which
     * wraps lines. Every 3 input bytes become 4 characters, so a 300 KB PDF becomes roughly 400 KB
     * of text. Returns an empty string for the app's own URIs, or when opening or reading fails.
     * The stream is closed in finally, and fileUriString is overwritten with this URI.
     */
    public String encodeFileToBase64(Uri fileUri) {
        fileUriString=fileUri.toString();
        String encodedFile = "";
        if (isOwnPrivateUri(fileUri)) {
            return encodedFile;
        }
        InputStream inputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(fileUri);
            byte[] pdfBytes = readStream(inputStream);
            encodedFile = Base64.encodeToString(pdfBytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return encodedFile;
    }

    /**
     * Copies the stream in 1 KB chunks until read returns -1, writing only the bytes each read
     * filled; a 2500-byte file is read as 1024, 1024 and 452 bytes. The caller opens and closes
     * the stream.
     */
    public byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }

        return byteBuffer.toByteArray();
    }

    /**
     * The up arrow finishes this screen and starts GridActivity without clearing the task. The
     * item is then passed on to the superclass as well.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
            Intent intent = new Intent(getApplicationContext(), GridActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }
}
