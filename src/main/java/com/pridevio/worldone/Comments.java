/*
 * Lists the comments on one showcase post and lets the student add one. onCreate takes the post ID
 * from the showcase intent extra and reads school_id and student_id from the first SchoolParent
 * row. It then adds a footer holding the input field and calls loadComments, which fetches the
 * post's comments and rebuilds three parallel lists and the adapter. A successful submit clears
 * the input and calls loadComments again, so the list is fetched again rather than updated in
 * place. Back returns to Parent_Showcase.
 */
package com.pridevio.worldone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.network2.HttpPostTask;
import com.pridevio.worldone.storage.LocalPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Comments extends Activity {

    ListView commentList;
    Button submitButton;
    EditText commentInput;

    String studentId;
    TextView commentsText;
    String commentText;
    /**
     * Parallel lists: index i of each holds the text, author first name and date of the same
     * comment, so all three are cleared and filled together.
     */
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

    /**
     * super.onBackPressed finishes this activity, and then Parent_Showcase is started.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        Intent i = new Intent(Comments.this, Parent_Showcase.class);
        startActivity(i);
    }
    /**
     * Posts school_id and post_id to get-post-comments.php, taking the base URL from a new
     * LocalPreferences instance.
     */
    private void loadComments() {
        try {
            JSONObject object = new JSONObject();
            object.put("school_id", schoolId);
            object.put("post_id", showcaseId);
            new HttpPostTask(Comments.this, object, new LocalPreferences(this).getBaseUrl() + "get-post-comments.php", new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        // A null or malformed body, or a missing comments array, throws before the
                        // lists are cleared, so the list on screen stays as it was.
                        JSONArray comments = new JSONObject(response).getJSONArray("comments");
                        commentTexts.clear();
                        commentAuthors.clear();
                        commentDates.clear();
                        for (int i = 0; i < comments.length(); i++) {
                            commentTexts.add(comments.getJSONObject(i).getString("comments"));
                            commentAuthors.add(comments.getJSONObject(i).getString("first_name"));
                            commentDates.add(comments.getJSONObject(i).getString("custom_date"));
                        }
                        // A new adapter is set on every load. The stock ArrayAdapter fills
                        // tv_comment with the text, and getView fills tv_name: author A and date D
                        // become "A  D" with two spaces.
                        commentList.setAdapter(new ArrayAdapter<String>(Comments.this, R.layout.support_comment_item, R.id.tv_comment, commentTexts) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View row = super.getView(position, convertView, parent);
                                ((TextView) row.findViewById(R.id.tv_name)).setText(commentAuthors.get(position) + "  " + commentDates.get(position));
                                return row;
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fbcomments_list);
        commentList = (ListView)findViewById(R.id.listcmt);
        commentsText = (TextView)findViewById(R.id.cmnts);
        // The same showcase extra fills both showcaseId and showcaseName.
        showcaseId = getIntent().getStringExtra("showcase");
        showcaseName = getIntent().getStringExtra("showcase");
        Cursor c = null;
        try {

            if (android.os.Build.VERSION.SDK_INT >= 17)

                dbDir = getApplicationContext().getApplicationInfo().dataDir + "/databases/";

            else
                dbDir = getApplicationContext().getFilesDir().getParentFile().getPath()

                        + "/databases/";

            dbFullPath = dbDir + dbName;

            db = SQLiteDatabase.openOrCreateDatabase(dbFullPath, null);

            // Only the first row is used. If reading fails, the catch closes whatever was opened
            // and the IDs keep their defaults: schoolId empty and studentId null.
            c = db.rawQuery("select school_id,student_id from SchoolParent", null);

            c.moveToFirst();

            schoolId = c.getString(c.getColumnIndex("school_id"));
            studentId = c.getString(c.getColumnIndex("student_id"));
            c.close();
            db.close();

        } catch (Exception e) {
            e.printStackTrace();
            if (c != null) c.close();
            if (db != null && db.isOpen()) db.close();
        }

        // The inflated view becomes a list footer, so the input scrolls after the last comment;
        // commentsText is rebound to the footer's text view.
        View header = getLayoutInflater().inflate(R.layout.comments_footer, null);
        commentList.addFooterView(header);
        commentsText = (TextView)header.findViewById(R.id.textView2);
        commentInput= (EditText) header.findViewById(R.id.editText1);

        // The submit button is looked up in the activity layout, not in the footer.
        submitButton = (Button) findViewById(R.id.submitbt);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commentText = commentInput.getText().toString();
                // Checks the raw length, so text made only of spaces is still sent.
                if (commentInput.length() ==0){
                    Toast.makeText(getApplicationContext(), "please enter some text", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("school_id", schoolId);
                        object.put("student_id", studentId);
                        // The new comment is tied to this post and to the student ID from the
                        // local row.
                        object.put("post_id", showcaseId);
                        object.put("comments", commentText);
                        new HttpPostTask(Comments.this, object, new LocalPreferences(Comments.this).getBaseUrl() + "add-post-comment.php", new ResponseListener() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    // This reply is judged by its status key; for anything other
                                    // than success the typed text stays in the field.
                                    if (new JSONObject(response).getString("status").equals("success")) {
                                        commentInput.setText("");
                                        loadComments();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The first load runs after the footer and the submit listener are in place.
        loadComments();
    }
}
