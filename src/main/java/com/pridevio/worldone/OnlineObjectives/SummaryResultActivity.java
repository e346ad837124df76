/*
 * Screen that shows a student's overall online exam result. On creation it reads the school and
 * student ids from the ol_exam preferences and posts them to getOnlineExamOverallResult.php under
 * the configured base URL. On a success status it fills the section, question, mark and percentage
 * fields from the overall_result object. A button to the per-section results appears only when the
 * response has ole_section_result equal to 1, and the up arrow opens OnlineExamsActivity.
 */
package com.pridevio.worldone.OnlineObjectives;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.pridevio.worldone.BaseActivity;
import com.pridevio.worldone.ConnectionChecker;
import com.pridevio.worldone.OnlineExams.OnlineExamsActivity;
import com.pridevio.worldone.R;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.network2.HttpPostTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SummaryResultActivity extends BaseActivity {
    TextView sectionsView,subjectView,questionsView,maxMarksView,marksView,percentageView,moreViewsButton;
    SharedPreferences prefs;

    /**
     * Must run after setContentView, because the ids are looked up in the inflated layout; every
     * view used later is assigned here.
     */
    private void bindViews(){
        sectionsView = findViewById(R.id.tvNoOfSections);
        subjectView = findViewById(R.id.tvSubjectName);
        questionsView = findViewById(R.id.tvNoOfQuestions);
        maxMarksView = findViewById(R.id.tvMaxMarks);
        marksView = findViewById(R.id.tvMarksObtained);
        percentageView = findViewById(R.id.tvPercentage);
        moreViewsButton = findViewById(R.id.tvMoreViews);
    }

    /**
     * Does nothing when ConnectionChecker reports no connection, which leaves the fields as the
     * layout defines them. Otherwise the response arrives in the listener given to HttpPostTask.
     */
    private void loadOverallResult(JSONObject jsonObject){
        ConnectionChecker connectionChecker = new ConnectionChecker(getApplicationContext());
        boolean connected = connectionChecker.isConnected();
        if(connected) {
            String url = settings.getUrl() + "getOnlineExamOverallResult.php";
            new HttpPostTask(SummaryResultActivity.this, jsonObject, url, new ResponseListener() {
                @Override
                public void onResponse(final String response) {
                    Log.e("GetExamSummary",response);
                    try {
                        // A non-JSON body or a missing key throws JSONException, which is only
                        // logged, and a status other than success is ignored. All five values are
                        // read before any view is set, so if one is missing, none of the fields
                        // change.
                        JSONObject jsonObject = new JSONObject(response);
                        if(jsonObject.getString("status").equals("success")){
                            JSONObject overallResultObj = jsonObject.getJSONObject("overall_result");
                            // sections and no_of_questions are read as integers and turned into
                            // text, while the other three are taken as strings as sent; a
                            // percentage of 72.5 shows as 72.5 %.
                            String No_of_Section = String.valueOf(overallResultObj.getInt("sections"));
                            String Qns_Count = String.valueOf(overallResultObj.getInt("no_of_questions"));
                            String maxMarks = overallResultObj.getString("total_marks");
                            String marksScored = overallResultObj.getString("student_marks");
                            String percentage = overallResultObj.getString("percentage");
                            sectionsView.setText(No_of_Section);
                            questionsView.setText(Qns_Count);
                            maxMarksView.setText(maxMarks);
                            marksView.setText(marksScored);
                            percentageView.setText(percentage+" %");
                            // When this key is absent, the button's visibility stays as the layout
                            // set it.
                            if (jsonObject.has("ole_section_result")){
                                if (jsonObject.getString("ole_section_result").equals("1")){
                                    moreViewsButton.setVisibility(View.VISIBLE);
                                }else{
                                    moreViewsButton.setVisibility(View.GONE);
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).execute();
        }
    }

    private void setupViewMoreClick(){
        moreViewsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens SectionResultActivity without extras.
                startActivity(new Intent(SummaryResultActivity.this,SectionResultActivity.class));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary_result);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        actionBar.setTitle("ONLINE EXAM Results");
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setIcon(new ColorDrawable(0));
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Opened before the request is built, since both ids and the subject name come from this
        // file.
        prefs = getSharedPreferences("ol_exam",MODE_PRIVATE);
        bindViews();
        setupViewMoreClick();
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("school_id",prefs.getString("school_id",""));
            jsonObject.put("ole_student_id",prefs.getString("ole_student_id",""));
            loadOverallResult(jsonObject);
        }catch (JSONException e){
            e.printStackTrace();
        }
        // Set from preferences straight away, without waiting for the network result.
        subjectView.setText(prefs.getString("subject_name",""));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled here; after starting OnlineExamsActivity, the call still
        // falls through to the superclass, as it does for every item.
        switch (item.getItemId()) {

            case android.R.id.home:

                Intent i = new Intent(this, OnlineExamsActivity.class);
                startActivity(i);
        }

        return super.onOptionsItemSelected(item);
    }
}
