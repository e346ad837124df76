package com.pridevio.worldone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class Comments extends Activity {

    ListView commentList;
    Button submitButton;
    EditText commentInput;

    String studentId;
    TextView commentsText;
    String commentText;
    ArrayList<String> commentTexts = new ArrayList<String>();
    ArrayList<String> commentAuthors = new ArrayList<String>();
    ArrayList<String> commentDates = new ArrayList<String>();

    String showcaseName;
    private String showcaseId;
    SQLiteDatabase db;
    String dbFullPath;
    private static String dbName ="SchoolParent";
    String schoolId = "" ;

    private static String dbDir = "";

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        Intent i = new Intent(Comments.this, Parent_Showcase.class);
        startActivity(i);
    }
    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fbcomments_list);
        commentList = (ListView)findViewById(R.id.listcmt);
        commentsText = (TextView)findViewById(R.id.cmnts);
        showcaseId = getIntent().getStringExtra("showcase");
        showcaseName = getIntent().getStringExtra("showcase");
        try {

            if (android.os.Build.VERSION.SDK_INT >= 17)

                dbDir = getApplicationContext().getApplicationInfo().dataDir + "/databases/";

            else
                dbDir = getApplicationContext().getFilesDir().getParentFile().getPath()

                        + "/databases/";

            dbFullPath = dbDir + dbName;

            db = SQLiteDatabase.openOrCreateDatabase(dbFullPath, null);

            Cursor c = db.rawQuery("select school_id,student_id from SchoolParent", null);

            c.moveToFirst();

            schoolId = c.getString(c.getColumnIndex("school_id"));
            studentId = c.getString(c.getColumnIndex("student_id"));
            c.close();
            db.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        View header = getLayoutInflater().inflate(R.layout.comments_footer, null);
        commentList.addFooterView(header);
        commentsText = (TextView)header.findViewById(R.id.textView2);
        commentInput= (EditText) header.findViewById(R.id.editText1);

        submitButton = (Button) findViewById(R.id.submitbt);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commentText = commentInput.getText().toString();
                if (commentInput.length() ==0){
                    Toast.makeText(getApplicationContext(), "please enter some text", Toast.LENGTH_LONG).show();
                }
            }
        });

    }
}
