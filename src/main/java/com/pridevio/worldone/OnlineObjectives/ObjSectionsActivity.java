/*
 * Shows the sections of an online exam for the student and school ids saved in the "ol_exam"
 * preferences, and lets the student submit or leave the exam. onCreate reads those ids before it
 * calls loadSections, and both loadSections and submitExam post the same two ids, so the ids must
 * be read first. loadSections refills the shared sections list from the server reply and hands it
 * to a new SectionsAdapter. Leaving by back or the up arrow and submitting both go through a
 * confirm dialog, and each success path starts the next screen and finishes this one.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.worldone.BaseActivity;
import com.pridevio.worldone.OnlineExams.OnlineExamsActivity;
import com.pridevio.worldone.R;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.network2.HttpPostTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjSectionsActivity extends BaseActivity {
    SharedPreferences preferences;
    TextView subjectNameView, submitButton;
    RecyclerView sectionsList;
    /**
     * Reused across reloads: it is cleared and refilled in place on each successful reply, then
     * given to a fresh adapter.
     */
    ArrayList<SectionItem> sections = new ArrayList<>();
    String oleStudentId, schoolId;

    private void loadSections() {
        // Both ids come from preferences and fall back to an empty string, so the request is sent
        // even when nothing was saved.
        JSONObject object = new JSONObject();
        try {
            object.put("ole_student_id", oleStudentId);
            object.put("school_id", schoolId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String api = settings.getBaseUrl() + "onlineExamSections.php";
        new HttpPostTask(ObjSectionsActivity.this, object, api, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.e("ExamSections", response);
                try {
                    // A reply without "status" throws here and lands in the outer catch, which
                    // leaves the current list and adapter as they were.
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        JSONArray sectionsArray = jsonObject.getJSONArray("sections");
                        // Cleared only on success, so a failed reload keeps the sections already
                        // shown.
                        sections.clear();
                        for (int i = 0; i < sectionsArray.length(); i++) {
                            // This catch covers one section at a time: a section missing any of
                            // the seven keys is skipped and the rest still load. For example,
                            // three sections where the second lacks "image_url" give a list of
                            // two.
                            try {
                                JSONObject section = sectionsArray.getJSONObject(i);
                                SectionItem item = new SectionItem();
                                item.setTitle(section.getString("title"));
                                item.setSectionId(section.getString("section_id"));
                                item.setDescription(section.getString("description"));
                                item.setImageUrl(section.getString("image_url"));
                                item.setTotalQuestions(section.getString("total_questions"));
                                item.setAnsweredCount(section.getString("answered_count"));
                                item.setQuestions(section.getJSONArray("questions"));
                                sections.add(item);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // A new adapter is built on every successful load, even when the list ends
                        // up empty.
                        sectionsList.setAdapter(new SectionsAdapter(ObjSectionsActivity.this, sections));
                    } else if (jsonObject.has("message")) {
                        Toast.makeText(ObjSectionsActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute();
    }

    /**
     * Posts the same two ids as loadSections; only a "success" status moves on, and any other
     * status that carries a message is shown as a toast.
     */
    private void submitExam() {
        JSONObject object = new JSONObject();
        try {
            object.put("ole_student_id", oleStudentId);
            object.put("school_id", schoolId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String api = settings.getBaseUrl() + "submitOnlineExam.php";
        new HttpPostTask(ObjSectionsActivity.this, object, api, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.e("SubmitExam", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        Toast.makeText(ObjSectionsActivity.this, "Your Exam is Submitted Successfully", Toast.LENGTH_SHORT).show();
                        // finish() after starting the summary keeps back from returning to an exam
                        // that was already submitted.
                        startActivity(new Intent(ObjSectionsActivity.this, SummaryResultActivity.class));
                        finish();
                    } else if (jsonObject.has("message")) {
                        Toast.makeText(ObjSectionsActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute();
    }

    /**
     * super is not called, so back never closes the screen directly; only Yes leaves, by opening
     * OnlineExamsActivity and finishing this one.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you Sure You want to Exit the Exam?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(getApplicationContext(), OnlineExamsActivity.class));
                finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Not cancelable, so tapping outside or pressing back leaves the dialog up until Yes or No
        // is chosen.
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obj_sections);
        preferences = getSharedPreferences("ol_exam", MODE_PRIVATE);
        String examName = preferences.getString("exam_name", "");
        oleStudentId = preferences.getString("ole_student_id", "");
        schoolId = preferences.getString("school_id", "");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(ObjSectionsActivity.this, R.color.ab_bg)));
        // With no saved exam name the title reads just "Online Exams - ".
        actionBar.setTitle("Online Exams - " + examName);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);

        subjectNameView = findViewById(R.id.tvSubjectName);
        sectionsList = findViewById(R.id.rvSections);
        submitButton = findViewById(R.id.tvSubmit);
        subjectNameView.setText(preferences.getString("subject_name", ""));
        sectionsList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        // Submitting needs a Yes in the confirm dialog; No only dismisses it.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ObjSectionsActivity.this);
                builder.setMessage("Are you Sure You want to Submit the Exam?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitExam();
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(false);
                builder.show();
            }
        });

        // First load of the sections, which runs only after the ids above have been read.
        loadSections();
    }

    // Coming back from a section refreshes the answered counts
    @Override
    protected void onRestart() {
        super.onRestart();
        loadSections();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow goes through the same exit confirmation as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
