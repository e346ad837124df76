/*
 * Shows one support ticket to a parent user, with its details, assignees and comments, and lets
 * them add a comment or close the ticket. onCreate first reads the school id, user type and
 * student id from the first row of a local SQLite table. Then, if the launching intent carries a
 * ticket id, it posts a details request, and loadTicketDetails spreads the JSON answer over the
 * header views and the two lists. Both dialogs call submitComment, which sends the text with
 * status 2 for a comment or 3 for closing, then reopens this screen or the closed-tickets list on
 * success. viewMode, from the "view" extra, decides the visible buttons and where Back goes.
 */
package com.pridevio.worldone.SupportModule;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pridevio.worldone.BaseActivity;
import com.pridevio.worldone.ConnectionChecker;
import com.pridevio.worldone.R;
import com.pridevio.worldone.ResponseListener;
import com.pridevio.worldone.Showcase_image_gallery;
import com.pridevio.worldone.api.ApiEndpoints;
import com.pridevio.worldone.network2.LoadingHttpTask;
import com.pridevio.worldone.views.CircularImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewPSupport_Ticket extends BaseActivity {

    CircularImageView studentImage;
    TextView studentNameView, dateView, classNameView, statusView, issueView, descriptionView;
    LinearLayout attachmentLayout;
    RecyclerView imagesRecycler, commentsRecycler, assigneesRecycler;
    FloatingActionButton imageFab;

    Spinner reassignSpinner;
    ArrayAdapter<String> spinnerAdapter;

    Button closeButton, addCommentButton;
    String ticketId;

    String schoolId, userType, studentId, viewMode;
    AssignedEmployeeAdapter assigneeAdapter;
    CommentListAdapter commentAdapter;
    LinearLayoutManager assigneeLayoutManager, commentLayoutManager;

    /**
     * Set in onCreate to the app's databases folder. It is static, so every instance shares it.
     */
    private static String dbDirectory = "";
    /**
     * Used both as the database file name and as the table queried inside it.
     */
    private static String tableName = "SchoolParent";
    String dbFilePath;
    SQLiteDatabase database;

    /**
     * Backing list for CommentListAdapter, cleared and refilled from each details response.
     */
    ArrayList<ProfileData> comments = new ArrayList<>();
    /**
     * Backing list for AssignedEmployeeAdapter; each details response appends one entry per
     * assignee.
     */
    List<String> assignedNames = new ArrayList<>();
    List<String> spinnerItems = new ArrayList<>();

    /**
     * Finishes this screen through the default handling, then starts the open or closed ticket
     * list that matches viewMode.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent;
        if (viewMode.equals("OPENED")) {
            intent = new Intent(this, PSupport_ViewOpenTickets.class);
        } else {
            intent = new Intent(this, PSupport_ViewClosedTickets.class);
        }
        startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_p_support__ticket_new);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        actionBar.setTitle("VIEW TICKET");
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);

        studentImage = (CircularImageView) findViewById(R.id.cirImageView);
        studentNameView = (TextView) findViewById(R.id.tv_studentName);
        dateView = (TextView) findViewById(R.id.tv_date);
        classNameView = (TextView) findViewById(R.id.tv_classname);
        statusView = (TextView) findViewById(R.id.t_status);
        issueView = (TextView) findViewById(R.id.tv_issue);
        descriptionView = (TextView) findViewById(R.id.tv_desc);
        attachmentLayout = (LinearLayout) findViewById(R.id.attachment);
        imagesRecycler = (RecyclerView) findViewById(R.id.rv_images);
        commentsRecycler = (RecyclerView) findViewById(R.id.rv_comments);
        assigneesRecycler = (RecyclerView) findViewById(R.id.assignDetails);
        imageFab = (FloatingActionButton) findViewById(R.id.fab);
        closeButton = (Button) findViewById(R.id.btn_close);
        addCommentButton = (Button) findViewById(R.id.btn_add);
        reassignSpinner = (Spinner) findViewById(R.id.btn_reassign);
        spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerItems);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Read the logged-in parent's school and student ids from the local database
        Cursor c = null;
        try {
            // From API 17 the data directory comes from ApplicationInfo; older versions derive it
            // from the parent of the files directory.
            if (android.os.Build.VERSION.SDK_INT >= 17) {
                dbDirectory = getApplicationInfo().dataDir + "/databases/";
            } else {
                dbDirectory = getFilesDir().getParentFile().getPath()
                        + "/databases/";
            }
            dbFilePath = dbDirectory + tableName;

            // openOrCreateDatabase creates an empty file if none exists. In that case the query
            // throws because the table is missing, and the catch below leaves the ids null.
            database = SQLiteDatabase.openOrCreateDatabase(dbFilePath, null);
            c = database.rawQuery("select school_id,utype,student_id from SchoolParent", null);
            // Only the first row is read. On an empty result moveToFirst returns false and
            // getString then throws, which also lands in the catch.
            c.moveToFirst();
            schoolId = c.getString(c.getColumnIndex("school_id"));
            userType = c.getString(c.getColumnIndex("utype"));
            studentId = c.getString(c.getColumnIndex("student_id"));
            c.close();
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (c != null) c.close();
            if (database != null && database.isOpen()) database.close();
        }

        Intent extras = getIntent();
        // Without an id extra, nothing is loaded and no button listeners are set, so the layout
        // stays as inflated.
        if (extras.hasExtra("id")) {
            ticketId = extras.getStringExtra("id");
            viewMode = extras.getStringExtra("view");
            // Open tickets get both buttons. For any other mode only the close button is hidden,
            // and the comment button keeps its layout visibility.
            if (viewMode.equals("OPENED")) {
                addCommentButton.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
            } else {
                closeButton.setVisibility(View.INVISIBLE);
            }
            // Reassigning is never offered on this screen.
            reassignSpinner.setVisibility(View.GONE);

            ConnectionChecker connectionChecker = new ConnectionChecker(this);
            if (connectionChecker.isConnected()) {
                try {
                    // Every request from this screen sends type 2, and user_id carries the student
                    // id read from the database.
                    JSONObject json = new JSONObject();
                    json.put("school_id", schoolId);
                    json.put("parent_support_query_id", ticketId);
                    json.put("user_id", studentId);
                    json.put("type", "2");
                    Log.e("ticketJSON", json.toString());
                    loadTicketDetails(json, settings.getBaseUrl() + ApiEndpoints.supportTicketDetails);
                } catch (Exception e) {
                    Log.e("Exception", e.toString());
                }
            } else {
                Toast.makeText(this, "Your not connected to internet", Toast.LENGTH_SHORT).show();
            }

            addCommentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fresh dialog is built on each tap. It is not dismissed after submitting; a
                    // successful reply starts another activity instead.
                    final Dialog commentDialog = new Dialog(ViewPSupport_Ticket.this);
                    commentDialog.setContentView(R.layout.custom_popup_addcomments);
                    commentDialog.setCancelable(true);

                    TextView title = (TextView) commentDialog.findViewById(R.id.text);
                    // In this dialog the first button submits and the second is hidden; the
                    // closing dialog below swaps these roles.
                    Button submitButton = (Button) commentDialog.findViewById(R.id.button);
                    Button closeButton = (Button) commentDialog.findViewById(R.id.button1);
                    closeButton.setVisibility(View.GONE);
                    final EditText commentEditText = (EditText) commentDialog.findViewById(R.id.et_comments);
                    title.setText("ADD COMMENTS");

                    submitButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String comments = commentEditText.getText().toString();
                            // Only fully empty text is rejected, with an error on the field; text
                            // of just spaces is sent as is.
                            if (comments.equals("")) {
                                commentEditText.setError("Please add Comments");
                            } else {
                                // Status 2 adds a comment without changing the ticket; the last
                                // argument is sent as visibility.
                                submitComment(schoolId, ticketId, comments, studentId, "2", "1");
                            }
                        }
                    });

                    commentDialog.show();
                }
            });

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog commentDialog = new Dialog(ViewPSupport_Ticket.this);
                    commentDialog.setContentView(R.layout.custom_popup_addcomments);
                    commentDialog.setCancelable(true);

                    TextView title = (TextView) commentDialog.findViewById(R.id.text);
                    Button closeButton = (Button) commentDialog.findViewById(R.id.button);
                    Button submitButton = (Button) commentDialog.findViewById(R.id.button1);
                    closeButton.setVisibility(View.GONE);
                    final EditText commentEditText = (EditText) commentDialog.findViewById(R.id.et_comments);
                    title.setText("CLOSING COMMENTS");

                    submitButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String comments = commentEditText.getText().toString();
                            if (comments.equals("")) {
                                commentEditText.setError("Please add Comments");
                            } else {
                                // Status 3 closes the ticket; on success submitComment opens the
                                // closed list instead of reloading this screen.
                                submitComment(schoolId, ticketId, comments, studentId, "3", "1");
                            }
                        }
                    });

                    commentDialog.show();

                }
            });
        }

    }

    /**
     * Sends json to url through LoadingHttpTask and fills the screen in its callback. A null or
     * empty body shows a retry toast, and a status other than success shows an error toast. Any
     * JSON error is only printed, so views filled before the error keep their new values.
     */
    private void loadTicketDetails(JSONObject json, String url) {
        LoadingHttpTask task = new LoadingHttpTask(this, json, url, new ResponseListener() {
            @Override
            public void onResponse(String response) {

                Log.e("PSTicketDetails", response);
                if (response != null && !response.equals("")) {
                    try {
                        // Cleared before parsing so that a repeated response does not duplicate
                        // comment rows.
                        comments.clear();

                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        if (status.equals("success")) {

                            JSONObject ticketDetails = jsonObject.getJSONObject("ticket_details");
                            String imagesPath = jsonObject.getString("images_path");

                            JSONArray assignees = jsonObject.getJSONArray("assigned_employees");
                            // This local array shadows the comments field, which is why the field
                            // is reached below as ViewPSupport_Ticket.this.comments.
                            JSONArray comments = jsonObject.getJSONArray("comments");

                            final String title = ticketDetails.getString("description");
                            studentNameView.setText(ticketDetails.getString("student_name"));
                            classNameView.setText(ticketDetails.getString("class_name"));
                            dateView.setText(ticketDetails.getString("custom_date"));
                            issueView.setText(ticketDetails.getString("category_name"));
                            descriptionView.setText(ticketDetails.getString("description"));

                            // Only status "3" counts as closed; every other value is shown as
                            // ASSIGNED.
                            if (ticketDetails.getString("status").equals("3")) {
                                statusView.setText("CLOSED");
                                statusView.setBackgroundColor(getResources().getColor(R.color.blue));
                            } else {
                                statusView.setText("ASSIGNED");
                                statusView.setBackgroundColor(getResources().getColor(R.color.green));
                            }

                            // The picture URL is images_path joined directly to student_pic:
                            // "img/" and "p1.jpg" give "img/p1.jpg", so images_path must end with
                            // its separator.
                            String studentImagePath = imagesPath + ticketDetails.get("student_pic");
                            RequestBuilder<Bitmap> imageRequest = com.bumptech.glide.Glide.with(getApplicationContext()).asBitmap().load(studentImagePath).placeholder(R.drawable.duser);
                            imageRequest.into(new com.bumptech.glide.request.target.BitmapImageViewTarget(studentImage) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    super.setResource(resource);
                                }
                            });

                            final String uploadFile = ticketDetails.getString("upload_file");
                            final String filePath = imagesPath;

                            // The attachment button appears only when upload_file is non-empty;
                            // the gallery receives the file name, with images_path as its base.
                            if (uploadFile.equals("") || uploadFile.isEmpty()) {
                                imageFab.setVisibility(View.GONE);
                            } else {
                                imageFab.setVisibility(View.VISIBLE);
                            }

                            imageFab.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent imageGallery = new Intent(getApplicationContext(), Showcase_image_gallery.class);
                                    imageGallery.putExtra("images", uploadFile)
                                            .putExtra("Image_url", filePath)
                                            .putExtra("title_head", "TICKET IMAGE")
                                            .putExtra("title", title);
                                    startActivity(imageGallery);
                                }
                            });

                            // Each assignee becomes "first_name  (role_name)" with two spaces, so
                            // A and Teacher give "A  (Teacher)". The layout manager and adapter
                            // are created only when at least one entry exists, so an empty array
                            // leaves the list without an adapter.
                            if (assignees.length() > 0) {
                                for (int j = 0; j < assignees.length(); j++) {
                                    JSONObject spObject = assignees.getJSONObject(j);
                                    assignedNames.add(spObject.getString("first_name") + "  (" +
                                            spObject.getString("role_name") + ")");
                                }

                                assigneeLayoutManager = new LinearLayoutManager(ViewPSupport_Ticket.this, LinearLayoutManager.VERTICAL, false);
                                assigneesRecycler.setLayoutManager(assigneeLayoutManager);
                                assigneesRecycler.setHasFixedSize(true);
                                assigneeAdapter = new AssignedEmployeeAdapter(ViewPSupport_Ticket.this, assignedNames);
                                assigneesRecycler.setAdapter(assigneeAdapter);
                            }

                            // Comment fields go into reused ProfileData slots: first_name in date,
                            // comments in title and custom_date in filePath. CommentListAdapter
                            // shows these as "name (date)" above the text.
                            if (comments.length() > 0) {
                                for (int j = 0; j < comments.length(); j++) {
                                    ProfileData item = new ProfileData();
                                    JSONObject spObject = comments.getJSONObject(j);
                                    item.setDate(spObject.getString("first_name"));
                                    item.setTitle(spObject.getString("comments"));
                                    item.setFilePath(spObject.getString("custom_date"));

                                    ViewPSupport_Ticket.this.comments.add(item);
                                }

                                commentLayoutManager = new LinearLayoutManager(ViewPSupport_Ticket.this, LinearLayoutManager.VERTICAL, false);
                                commentsRecycler.setLayoutManager(commentLayoutManager);
                                commentsRecycler.setHasFixedSize(true);
                                commentAdapter = new CommentListAdapter(ViewPSupport_Ticket.this, ViewPSupport_Ticket.this.comments);
                                commentsRecycler.setAdapter(commentAdapter);
                            }

                        } else {
                            Toast.makeText(getApplicationContext(), "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.execute();
    }

    /**
     * Posts a comment for the ticket with the given status and visibility role. A failed put is
     * only printed, and the request is still sent with the fields added so far. On success, status
     * 2 starts a new copy of this screen with the same id and view mode so the details load again
     * with the new comment. Any other status shows a closed toast and opens the closed tickets
     * list.
     */
    private void submitComment(String schoolId, String supportId, String remark, String userId, final String status, String role) {
        JSONObject json = new JSONObject();
        String url = settings.getBaseUrl() + ApiEndpoints.addSupportTicketComments;
        try {
            json.put("school_id", schoolId);
            json.put("parent_support_query_id", supportId);
            json.put("comments", remark);
            json.put("user_id", userId);
            json.put("status", status);
            json.put("type", "2");
            json.put("visibility", role);
            Log.e("sentCommentsJson", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LoadingHttpTask task = new LoadingHttpTask(this, json, url, new ResponseListener() {
            @Override
            public void onResponse(String response) {

                if (response != null && !response.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String message = jsonObject.getString("status");
                        if (message.equals("success")) {
                            if (status.equals("2")) {
                                Intent reloadIntent = new Intent(getApplicationContext(), ViewPSupport_Ticket.class)
                                        .putExtra("id", ticketId)
                                        .putExtra("view", viewMode);
                                startActivity(reloadIntent);
                            } else {
                                Toast.makeText(getApplicationContext(), "Ticket Closed Successfully!", Toast.LENGTH_SHORT).show();
                                Intent reloadIntent = new Intent(ViewPSupport_Ticket.this, PSupport_ViewClosedTickets.class);
                                startActivity(reloadIntent);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
                }

            }
        });
        task.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's up arrow follows the same navigation as Back.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
