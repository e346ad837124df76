/*
 * Shows the details of one online exam subject and starts the exam attempt for the student.
 * onCreate reads the exam, subject and school IDs from the launching intent and the student ID
 * from the "ol_exam" preferences. When a connection is available it posts them to the
 * general-settings endpoint, and loadSubjectDetails fills the counts and instructions. A tap on
 * the start view posts the same IDs plus the student ID through startExam. On success, startExam
 * stores the session keys in "ol_exam", which the section and result screens read later, and opens
 * ObjSectionsActivity.
 */
package com.pridevio.worldone.OnlineObjectives;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.pridevio.worldone.BaseActivity;
import com.pridevio.worldone.ConnectionChecker;
import com.pridevio.worldone.GridActivity;
import com.pridevio.worldone.OnlineExams.OnlineExamsActivity;
import com.pridevio.worldone.R;
import com.pridevio.worldone.api.ApiEndpoints;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.network2.HttpPostTask;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineObjectivesActivity extends BaseActivity {
    TextView subjectNameView, topicStatusView, sectionsView, questionsView, maxMarksView, descriptionView;
    SharedPreferences preferences;
    /**
     * subjectId, examId and schoolId come from the intent extras and are copied into every request
     * body; studentId is read once in onCreate, so a later change to the preference is not seen
     * until the screen is recreated.
     */
    String subjectName, subjectId, examId, schoolId, studentId;

    /**
     * Posts the start request and acts on the reply's "status": "success" saves the session and
     * moves on, "failed" with a message shows that message, and any other status does nothing
     * visible.
     */
    private void startExam(JSONObject object) {
        final String api = settings.getBaseUrl()+"startOnlineExam.php";

            new HttpPostTask(OnlineObjectivesActivity.this, object, api, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    Log.e("gettingOlStudent", object.toString() +" - "+response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");

                        // The new ole_student_id comes back as a JSON int and is stored as a
                        // string, because the result screens read it with getString and send it
                        // back as the key for their requests.
                        if (status.equals("success")) {
                            String ole_student_id = String.valueOf(jsonObject.getInt("ole_student_id"));
                            // Each key is written with its own apply call; the result screens
                            // later read ole_student_id, school_id and subject_name back from
                            // these keys.
                            preferences.edit().putString("ole_student_id", ole_student_id).apply();
                            preferences.edit().putString("online_exam_id", examId).apply();
                            preferences.edit().putString("subject_id",subjectId).apply();
                            preferences.edit().putString("school_id",schoolId).apply();
                            startActivity(new Intent(getApplicationContext(),ObjSectionsActivity.class));
                        }
                        else if (status.equals("failed") && jsonObject.has("message")){
                            String message = jsonObject.getString("message");
                            // Only an exact match of this message text gets the blocking dialog;
                            // any other failure text is shown as a short toast instead.
                            if (message.equals("please check the timings")){
                                AlertDialog.Builder builder = new AlertDialog.Builder(OnlineObjectivesActivity.this);
                                builder.setMessage("You cannot start the Exam as the time is lapsed");
                                // The dialog cannot be cancelled, so the user must press Okay,
                                // which clears the session and leaves this screen.
                                builder.setCancelable(false);
                                builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // clear() removes every key in "ol_exam", including
                                        // student_id and the subject and exam names saved by
                                        // loadSubjectDetails.
                                        preferences.edit().clear().apply();
                                        // NEW_TASK together with CLEAR_TASK empties the back
                                        // stack, so Back from GridActivity cannot return to this
                                        // exam.
                                        startActivity(new Intent(OnlineObjectivesActivity.this,GridActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                    }
                                });
                                AlertDialog alert11 = builder.create();
                                alert11.show();
                            }else {
                                Toast.makeText(OnlineObjectivesActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).execute();


    }

    private void initViews() {
        subjectNameView = findViewById(R.id.tvSubjectName);
        topicStatusView = findViewById(R.id.tvTopicStatus);
        sectionsView = findViewById(R.id.tvSections);
        questionsView = findViewById(R.id.tvQuestions);
        maxMarksView = findViewById(R.id.tvMaxMarks);
        descriptionView = findViewById(R.id.tvDescription);
    }

    /**
     * Fills the section, question and mark counts and the instructions from
     * "online_exam_subject_details" in the reply.
     */
    private void loadSubjectDetails(JSONObject object) {
        String api = settings.getBaseUrl()+ ApiEndpoints.ExtraEndpoints.onlineExamGeneralSettings;
        new HttpPostTask(OnlineObjectivesActivity.this, object, api, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("success")){
                        // Without the details object, or on a non-success status, the views keep
                        // their layout defaults and nothing is saved.
                        if(jsonObject.has("online_exam_subject_details")){
                            JSONObject details = jsonObject.getJSONObject("online_exam_subject_details");
                            String sections = String.valueOf(details.getInt("sections"));
                            sectionsView.setText(sections);
                            String questions = String.valueOf(details.getInt("total_questions"));
                            questionsView.setText(questions);
                            String maxMarks = String.valueOf(details.getInt("max_marks"));
                            maxMarksView.setText(maxMarks);
                            String description = details.getString("description");
                            String s_name = details.getString("subject_name");
                            String e_name = details.getString("type_of_exam");
                            // Both an empty string and the literal text "null" get the
                            // placeholder, since getString turns a JSON null into the word "null".
                            if (description.equals("") || description.equals("null")){
                                descriptionView.setText("No Specific Instructions for this Exam");
                            }else {
                                descriptionView.setText(description);
                            }
                            // The server's subject and exam names are saved for the later screens;
                            // the name shown on this screen still comes from the intent.
                            preferences.edit().putString("subject_name",s_name).apply();
                            preferences.edit().putString("exam_name",e_name).apply();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute();
    }

    /**
     * Leaving asks for confirmation first. Yes opens OnlineExamsActivity without calling finish,
     * and No only closes the dialog.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you Sure You want to Exit the Exam?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(getApplicationContext(),OnlineExamsActivity.class));
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // With cancelling off, a tap outside the dialog or Back does not close it, so the user
        // must pick Yes or No.
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_online_obj);
        // All online-exam screens share this preferences file, and it is the only link between
        // them apart from intent extras.
        preferences = getSharedPreferences("ol_exam",MODE_PRIVATE);
        Intent intent = getIntent();
        String examName = intent.getStringExtra("title");
        subjectName = intent.getStringExtra("subject_name");
        subjectId = intent.getStringExtra("subject_id");
        examId = intent.getStringExtra("exam_id");
        schoolId = intent.getStringExtra("school_id");
        // student_id defaults to an empty string, which is then sent as is in the start request.
        studentId = preferences.getString("student_id", "");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(OnlineObjectivesActivity.this, R.color.ab_bg)));
        actionBar.setTitle("Online Exams - "+examName);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);

        initViews();

        // The connection check only guards the detail load; the start tap below is set up either
        // way.
        ConnectionChecker checker = new ConnectionChecker(this);
        if (checker.isConnected()){
            JSONObject object = new JSONObject();
            try {
                object.put("school_id",schoolId);
                object.put("online_exam_id",examId);
                object.put("subject_id",subjectId);
                loadSubjectDetails(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            AlertDialog alertDialog = new AlertDialog.Builder(OnlineObjectivesActivity.this).create();
            alertDialog.setTitle("Info");
            alertDialog.setMessage("Internet not available, Please check your internet connectivity and try again");
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            // Retry launches a new instance of this screen and finishes the current one.
            alertDialog.setButton("Retry", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(OnlineObjectivesActivity.this, OnlineObjectivesActivity.class).putExtras(getIntent());
                    startActivity(intent);
                    finish();
                }
            });
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
        // The subject name from the intent is shown at once, before the network reply arrives.
        subjectNameView.setText(subjectName);

        // topicStatusView acts as the start button, and every tap sends a new start request.
        topicStatusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject object = new JSONObject();
                try {
                    object.put("online_exam_id",examId);
                    object.put("subject_id",subjectId);
                    object.put("school_id",schoolId);
                    object.put("student_id",studentId);
                    startExam(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The toolbar home arrow goes through the same exit confirmation as the Back key.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
