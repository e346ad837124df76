/*
 * Shows the per-question results of one exam section. onCreate builds the request from the
 * "selected_section_id" intent extra and the school_id and ole_student_id saved in "ol_exam" when
 * the exam started. loadResults posts it, fills the section header, turns each question into a
 * QuestionResult marked Correct, Incorrect or Missed, and then hands the list to
 * QuestionResultAdapter in a vertical RecyclerView.
 */
package com.pridevio.worldone.OnlineObjectives;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pridevio.worldone.BaseActivity;
import com.pridevio.worldone.ConnectionChecker;
import com.pridevio.worldone.R;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.network2.HttpPostTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QnsResultActivity extends BaseActivity {
    SharedPreferences preferences;
    TextView subjectNameView;
    TextView sectionTitleView;
    TextView sectionDescView;
    ImageView sectionImageView;
    RecyclerView questionsRecyclerView;
    LinearLayoutManager layoutManager;
    QuestionResultAdapter adapter;
    /**
     * The list is filled only inside loadResults and is never cleared, so each call appends to it.
     */
    ArrayList<QuestionResult> questions = new ArrayList<>();
    String sectionId;

    private void initViews() {
        subjectNameView = findViewById(R.id.tvSubjectName);
        sectionTitleView = findViewById(R.id.tvResultSectionTitle);
        sectionDescView = findViewById(R.id.tvResultSectionDesc);
        sectionImageView = findViewById(R.id.ivImageSection);
        questionsRecyclerView = findViewById(R.id.rvQnsView);
    }

    /**
     * Sends the request only when a connection is available; offline, the method returns without
     * any message and the list stays empty.
     */
    private void loadResults(JSONObject jsonObject) {
        ConnectionChecker checker = new ConnectionChecker(this);
        if (checker.isConnected()) {

            String api = settings.getBaseUrl() + "getOnlineExamQAResult.php";

            new HttpPostTask(QnsResultActivity.this, jsonObject, api, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    Log.e("QaResult", response +" - "+jsonObject.toString());
                    try {
                        JSONObject object = new JSONObject(response);
                        String status = object.getString("status");
                        // "images_path" is read before the status is checked, so a reply without
                        // it ends in the catch block, even a failure reply that would otherwise
                        // show a toast.
                        String images_path = object.getString("images_path");
                        if (status.equals("success")) {

                            if (object.has("section_details")){
                                JSONObject section_details = object.getJSONObject("section_details");

                                String title = section_details.getString("title");
                                String description = section_details.getString("description");
                                String image = section_details.getString("image");

                                // The image URL is images_path, a slash and the file name, for
                                // example "P" and "a.png" give "P/a.png"; with no file name the
                                // image view is removed from the layout.
                                if (!image.equals("")){
                                    Glide.with(QnsResultActivity.this).asBitmap().load(images_path + "/" + image).into(sectionImageView);
                                }else {
                                    sectionImageView.setVisibility(View.GONE);
                                }

                                sectionTitleView.setText(title);
                                // Only an empty string gets the placeholder here; a literal "null"
                                // description is shown as written.
                                if (description.equals("")){
                                    sectionDescView.setText("No Specific Section Instructions");
                                }else {
                                    sectionDescView.setText(description);
                                }

                            }

                            if (object.has("questions")){
                                JSONArray questionsArray = object.getJSONArray("questions");
                                for (int j = 0; j < questionsArray.length(); j++) {
                                    QuestionResult q = new QuestionResult();
                                    String question = questionsArray.getJSONObject(j).getString("question");
                                    q.setQuestionText(question);
                                    String user_answer = questionsArray.getJSONObject(j).getString("user_answer");
                                    String image = questionsArray.getJSONObject(j).getString("image");
                                    // An empty image name is kept as an empty URL rather than a
                                    // path ending in a slash.
                                    if (!image.equals("")){
                                        q.setImageUrl(images_path+"/"+questionsArray.getJSONObject(j).getString("image"));
                                    }else {
                                        q.setImageUrl("");
                                    }
                                    q.setLabel(questionsArray.getJSONObject(j).getString("question_number"));
                                    q.setOptions(questionsArray.getJSONObject(j).getJSONArray("options"));
                                    // The question is added before its status is set; because the
                                    // list holds the same object, the status set below still
                                    // reaches the adapter.
                                    questions.add(q);
                                    // A question-level user_answer of "selected" means the student
                                    // answered; any other value marks it Missed.
                                    if (user_answer.equals("selected")){
                                        for (int i = 0; i < questionsArray.getJSONObject(j).getJSONArray("options").length(); i++) {
                                            try {
                                                String user_answer1 = questionsArray.getJSONObject(j).getJSONArray("options").getJSONObject(i).getString("user_answer");
                                                String correct_answer = questionsArray.getJSONObject(j).getJSONArray("options").getJSONObject(i).getString("correct_answer");
                                                // The status is decided by the option the student
                                                // chose: Correct when that option's correct_answer
                                                // is also "selected", otherwise Incorrect. For
                                                // example, user_answer "selected" with
                                                // correct_answer "" gives Incorrect. If several
                                                // options are marked selected, the last one sets the
                                                // status.
                                                if (user_answer1.equals("selected")){
                                                    if (user_answer1.equals(correct_answer)){
                                                        q.setStatus("Correct");
                                                    }else {
                                                        q.setStatus("Incorrect");
                                                    }
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }else {
                                        q.setStatus("Missed");
                                    }

                                }

                                // The layout manager and adapter are set once, after all questions
                                // are parsed, and only when the reply has a "questions" array.
                                layoutManager = new LinearLayoutManager(QnsResultActivity.this,RecyclerView.VERTICAL,false);
                                questionsRecyclerView.setLayoutManager(layoutManager);
                                questionsRecyclerView.setHasFixedSize(true);
                                adapter = new QuestionResultAdapter(QnsResultActivity.this,questions);
                                questionsRecyclerView.setAdapter(adapter);

                            }

                        } else {
                            // A non-success reply shows the raw status text as a toast.
                            Toast.makeText(QnsResultActivity.this, status, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).execute();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qns_result);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(QnsResultActivity.this, R.color.ab_bg)));
        actionBar.setTitle("ONLINE EXAM Results");
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);
        preferences = getSharedPreferences("ol_exam", MODE_PRIVATE);
        Intent intent = getIntent();
        // The section to show comes only from this extra; the request sends it as ole_section_id.
        sectionId = intent.getStringExtra("selected_section_id");

        initViews();
        // The subject name is the one saved by the exam details screen, or empty if the session
        // was cleared.
        subjectNameView.setText(preferences.getString("subject_name",""));

        JSONObject object = new JSONObject();
        try {
            object.put("school_id",preferences.getString("school_id",""));
            object.put("ole_student_id",preferences.getString("ole_student_id",""));
            object.put("ole_section_id",sectionId);
            loadResults(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The toolbar home arrow behaves like the Back key.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
