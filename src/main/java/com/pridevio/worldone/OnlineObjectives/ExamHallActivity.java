/*
 * Runs an objective exam one question at a time from a JSON array passed in the intent as
 * "QuestionsArray". A horizontal strip of question numbers marks the current and answered
 * questions, and tapping one calls onSelected to jump there. The chosen option travels through the
 * "ol_exam" shared preferences under "selected_option": showQuestion clears it and saveAnswer
 * posts whatever it holds. After a successful save, the local JSON and the strip are updated to
 * match. The next question is then shown, or the activity finishes after the last one.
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
import com.pridevio.worldone.R;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.network2.HttpPostTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamHallActivity extends BaseActivity implements SelectionListener {
    SharedPreferences preferences;
    /**
     * questions is kept as the live record of answers. saveAnswer rewrites its "answered" and
     * "selected" fields, so revisiting a question shows the saved choice.
     */
    JSONArray questions;
    /**
     * numbers is parallel to questions by index, so position i in the strip is questions[i].
     */
    ArrayList<QuestionNumber> numbers = new ArrayList<>();
    RecyclerView numbersList, optionsList;
    TextView questionView, saveButton;
    ImageView questionImageView;
    int currentPosition = 0;

    private void initViews() {
        numbersList = findViewById(R.id.rvQuestionNumbers);
        questionView = findViewById(R.id.tvQuestion);
        questionImageView = findViewById(R.id.ivQuestionImage);
        optionsList = findViewById(R.id.rvOptions);
        saveButton = findViewById(R.id.tvSaveNext);
    }

    /**
     * Marks only currentPosition as selected, rebuilds the strip adapter, and scrolls so the
     * current number is in view.
     */
    private void showNumbers() {
        for (int i = 0; i < numbers.size(); i++) {
            numbers.get(i).setSelected(i == currentPosition);
        }
        numbersList.setAdapter(new QuestionNumberAdapter(this, numbers, this));
        numbersList.scrollToPosition(currentPosition);
    }

    private void showQuestion(int position) {
        // currentPosition is set before parsing, so it moves even if this question's JSON turns
        // out to be malformed.
        currentPosition = position;
        try {
            JSONObject question = questions.getJSONObject(position);
            questionView.setText(question.getString("question_number") + ". " + question.getString("question"));
            final String imageUrl = question.getString("image_url");
            // An empty image_url hides the image. Otherwise tapping the image opens
            // ImageZoomActivity with the same URL.
            if (imageUrl.equals("")) {
                questionImageView.setVisibility(View.GONE);
            } else {
                questionImageView.setVisibility(View.VISIBLE);
                Glide.with(getApplicationContext()).asBitmap().load(imageUrl).placeholder(R.drawable.background).into(questionImageView);
                questionImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getApplicationContext(), ImageZoomActivity.class).putExtra("imageUrl", imageUrl));
                    }
                });
            }
            // OptionsAdapter writes the chosen option's value here
            preferences.edit().putString("selected_option", "").apply();
            ArrayList<Option> options = new ArrayList<>();
            JSONArray optionsArray = question.getJSONArray("options");
            for (int i = 0; i < optionsArray.length(); i++) {
                JSONObject optionObject = optionsArray.getJSONObject(i);
                Option option = new Option();
                option.setText(optionObject.getString("option"));
                option.setValue(optionObject.getString("value"));
                // Only the exact text "yes" pre-selects an option; this is how a previously saved
                // answer is shown again.
                option.setSelected(optionObject.getString("selected").equals("yes"));
                options.add(option);
            }
            optionsList.setAdapter(new OptionsAdapter(this, options));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void saveAnswer() {
        // Position and choice are captured now, so the response updates the question that was
        // saved even if the user taps another number while the request is in flight.
        final int position = currentPosition;
        final String selectedOption = preferences.getString("selected_option", "");
        JSONObject object = new JSONObject();
        try {
            // These ids are read from the "ol_exam" preferences and default to "" when absent.
            object.put("ole_student_id", preferences.getString("ole_student_id", ""));
            object.put("school_id", preferences.getString("school_id", ""));
            object.put("section_id", preferences.getString("section_id", ""));
            object.put("question_id", questions.getJSONObject(position).getString("question_id"));
            object.put("selected_option", selectedOption);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String api = settings.getBaseUrl() + "saveOnlineExamAnswer.php";
        new HttpPostTask(ExamHallActivity.this, object, api, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.e("SaveAnswer", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        JSONObject question = questions.getJSONObject(position);
                        // A save with nothing chosen marks the question unanswered. Each option is
                        // then rewritten so only the one whose value matches is "yes".
                        question.put("answered", selectedOption.equals("") ? "no" : "yes");
                        JSONArray optionsArray = question.getJSONArray("options");
                        for (int i = 0; i < optionsArray.length(); i++) {
                            JSONObject optionObject = optionsArray.getJSONObject(i);
                            optionObject.put("selected", optionObject.getString("value").equals(selectedOption) ? "yes" : "no");
                        }
                        numbers.get(position).setAnswered(!selectedOption.equals(""));
                        // With 5 questions, a save at positions 0 to 3 moves on, and a save at
                        // position 4 finishes the activity.
                        if (position < questions.length() - 1) {
                            // currentPosition is updated before showNumbers so the strip
                            // highlights the next question, not the one just saved.
                            currentPosition = position + 1;
                            showNumbers();
                            showQuestion(currentPosition);
                        } else {
                            finish();
                        }
                    } else if (jsonObject.has("message")) {
                        Toast.makeText(ExamHallActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute();
    }

    @Override
    public void onSelected(String text, String value, int position) {
        for (int i = 0; i < numbers.size(); i++) {
            numbers.get(i).setSelected(false);
        }
        showQuestion(position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_hall);
        preferences = getSharedPreferences("ol_exam", MODE_PRIVATE);
        String examName = preferences.getString("exam_name", "");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(ExamHallActivity.this, R.color.ab_bg)));
        actionBar.setTitle("Online Exams - " + examName);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);

        initViews();
        numbersList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        optionsList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        try {
            // Each question needs question_id, question_number and answered. A JSONException stops
            // the loop, keeping the numbers built so far.
            questions = new JSONArray(getIntent().getStringExtra("QuestionsArray"));
            for (int i = 0; i < questions.length(); i++) {
                JSONObject question = questions.getJSONObject(i);
                QuestionNumber number = new QuestionNumber();
                // The strip entry's text holds the id and its value holds the displayed number
                // label.
                number.setText(question.getString("question_id"));
                number.setValue(question.getString("question_number"));
                number.setAnswered(question.getString("answered").equals("yes"));
                numbers.add(number);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The strip is drawn before the first question, with currentPosition still at its initial
        // 0.
        showNumbers();
        showQuestion(0);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAnswer();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
