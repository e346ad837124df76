/*
 * Shows one section's title, instructions and optional image before the student enters it, and
 * hands the section's question data on to ExamHallActivity. The exam and subject names come from
 * "ol_exam" preferences, and the section fields come from intent extras. The section id is saved
 * back into "ol_exam" for the exam screens.
 */
package com.pridevio.worldone.OnlineObjectives;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.pridevio.worldone.R;

public class SingleSectionActivity extends AppCompatActivity {
    SharedPreferences preferences;
    /**
     * questionsArray holds the section's questions as the raw string from the intent and is passed
     * on without being parsed.
     */
    String subjectName, sectionTitle,imageUrl,description,questionsArray,sectionId;
    TextView subjectNameView,sectionTitleView,sectionDescView, startButton;
    ImageView sectionImageView;
    private boolean examHallStarted = false;

    private void initViews() {
        subjectNameView = findViewById(R.id.tvSubjectName);
        sectionTitleView = findViewById(R.id.tvSectionTitle);
        sectionImageView = findViewById(R.id.ivImageSection);
        sectionDescView = findViewById(R.id.section_desc);
        startButton = findViewById(R.id.tvStart);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_section);
        preferences = getSharedPreferences("ol_exam", MODE_PRIVATE);
        Intent intent = getIntent();
        String examName = preferences.getString("exam_name","");
        subjectName = preferences.getString("subject_name","");
        sectionTitle = intent.getStringExtra("section_title");
        imageUrl = intent.getStringExtra("imageUrl");
        description = intent.getStringExtra("description");
        questionsArray = intent.getStringExtra("QuestionsArray");
        sectionId = intent.getStringExtra("section_id");
        // Saving section_id here makes it available to later screens through the shared
        // preferences rather than through extras.
        preferences.edit().putString("section_id", sectionId).apply();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(SingleSectionActivity.this, R.color.ab_bg)));
        actionBar.setTitle("Online Exams - "+examName);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);


        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);

        initViews();

        subjectNameView.setText(subjectName);
        sectionTitleView.setText(sectionTitle);
        // An empty description or the literal "null" shows the default instructions text.
        if (description.equals("") || description.equals("null")){
            sectionDescView.setText("No Specific Section Instructions");
        }else {
            sectionDescView.setText(description);
        }
        // With no image URL the view is removed from the layout and no zoom handler is attached.
        if (imageUrl.equals("")){
            sectionImageView.setVisibility(View.GONE);
        }else {
            Glide.with(getApplicationContext()).asBitmap().load(imageUrl).placeholder(R.drawable.background).into(sectionImageView);

            sectionImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap opens the same URL in ImageZoomActivity.
                    startActivity(new Intent(getApplicationContext(),ImageZoomActivity.class).putExtra("imageUrl",imageUrl));
                }
            });
        }

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The question data goes to the exam hall unchanged, under the same
                // "QuestionsArray" key it arrived with.
                examHallStarted = true;
                startActivity(new Intent(SingleSectionActivity.this,ExamHallActivity.class).putExtra("QuestionsArray", questionsArray));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Finishing on restart means that when the user comes back here from the exam hall, this
     * screen closes instead of showing again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (examHallStarted) {
            finish();
        }
    }
}
