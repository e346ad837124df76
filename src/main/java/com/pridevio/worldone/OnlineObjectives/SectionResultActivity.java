/*
 * Lists the student's result for each section of the exam just taken. onCreate reads school_id and
 * ole_student_id from the "ol_exam" preferences, and loadSectionResults posts them, turns each
 * entry of "overall_section_result" into a SectionResult and shows the list through
 * SectionResultAdapter.
 */
package com.pridevio.worldone.OnlineObjectives;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.worldone.BaseActivity;
import com.pridevio.worldone.ConnectionChecker;
import com.pridevio.worldone.R;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.network2.HttpPostTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionResultActivity extends BaseActivity {
    SharedPreferences preferences;
    TextView subjectNameView;
    RecyclerView sectionsRecyclerView;
    LinearLayoutManager layoutManager;
    SectionResultAdapter adapter;
    /**
     * Appended to by loadSectionResults and never cleared.
     */
    ArrayList<SectionResult> sections = new ArrayList<>();

    private void initViews() {
        sectionsRecyclerView = findViewById(R.id.rvResultSections);
        subjectNameView = findViewById(R.id.tvSubjectName);
    }

    /**
     * Does nothing while offline; otherwise a success reply replaces the adapter with one built
     * over the whole list.
     */
    private void loadSectionResults(JSONObject jsonObject) {
        ConnectionChecker checker = new ConnectionChecker(this);
        if (checker.isConnected()) {

            String api = settings.getBaseUrl() + "getOnlineExamSectionResult.php";
            new HttpPostTask(SectionResultActivity.this, jsonObject, api, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    Log.e("SectionResult", response);
                    try {
                        JSONObject object = new JSONObject(response);
                        String status = object.getString("status");
                        if (status.equals("success")) {
                            JSONArray array = object.getJSONArray("overall_section_result");
                            // The view flag is "yes" only when "ole_qa_result" equals the string
                            // "1", and the same flag is applied to every section in the reply.
                            String viewFlag = "no";
                            if (object.has("ole_qa_result")) {
                                String qaResult = object.getString("ole_qa_result");
                                if (qaResult.equals("1")) {
                                    viewFlag = "yes";
                                }
                            }
                            for (int i = 0; i < array.length(); i++) {
                                SectionResult sectionResult = new SectionResult();
                                sectionResult.setViewFlag(viewFlag);

                                // The numeric section id is stored as a string so it can be passed
                                // on as an intent extra or request value.
                                String sectionId = String.valueOf(array.getJSONObject(i).getInt("id"));
                                String title = array.getJSONObject(i).getString("title");
                                String percentage = array.getJSONObject(i).getString("percentage");
                                Integer totalMarks = Integer.parseInt(array.getJSONObject(i).getString("total_marks"));
                                Integer studentMarks = Integer.parseInt(array.getJSONObject(i).getString("student_marks"));
                                String questionCount = String.valueOf(array.getJSONObject(i).getInt("no_of_questions"));
                                String correctCount = String.valueOf(array.getJSONObject(i).getInt("correct_answer"));
                                // Incorrect is questions minus correct, for example 10 questions
                                // with 7 correct give "3", so unanswered questions count as
                                // incorrect here.
                                String incorrectCount = String.valueOf(array.getJSONObject(i).getInt("no_of_questions") - array.getJSONObject(i).getInt("correct_answer"));

                                sectionResult.setSectionId(sectionId);
                                sectionResult.setTitle(title);
                                // The percentage text gets a suffix, for example "85" becomes "85
                                // %".
                                sectionResult.setPercentage(percentage+" %");
                                sectionResult.setQuestionCount(questionCount);
                                sectionResult.setCorrectCount(correctCount);
                                sectionResult.setIncorrectCount(incorrectCount);
                                sections.add(sectionResult);

                            }

                            // The list is built only on a success status; any other reply leaves
                            // the screen empty without a message.
                            layoutManager = new LinearLayoutManager(SectionResultActivity.this, RecyclerView.VERTICAL, false);
                            sectionsRecyclerView.setLayoutManager(layoutManager);
                            sectionsRecyclerView.setHasFixedSize(true);
                            adapter = new SectionResultAdapter(SectionResultActivity.this, sections);
                            sectionsRecyclerView.setAdapter(adapter);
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
        setContentView(R.layout.activity_sectionsresult);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(SectionResultActivity.this, R.color.ab_bg)));
        actionBar.setTitle("ONLINE EXAM Results");
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);
        preferences = getSharedPreferences("ol_exam", MODE_PRIVATE);

        initViews();
        JSONObject object = new JSONObject();
        try {
            // Both values default to empty strings if the exam start did not save them.
            object.put("school_id",preferences.getString("school_id",""));
            object.put("ole_student_id",preferences.getString("ole_student_id",""));
            loadSectionResults(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        subjectNameView.setText(preferences.getString("subject_name", ""));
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
