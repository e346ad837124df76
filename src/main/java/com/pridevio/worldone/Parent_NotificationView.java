/*
 * Shows one notification's sender or recipient, time, subject, body and first attachment. When the
 * screen is opened with "fromAct" equal to "sent", every field comes straight from intent extras
 * and no request is made. Otherwise the notification id comes from the intent or, failing that,
 * from settings. The school and student ids are read from the first row of the local SchoolParent
 * database, and loadNotification posts all three and fills the views from the reply.
 */
package com.pridevio.worldone;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.network2.HttpPostTask;

import org.json.JSONObject;

public class Parent_NotificationView extends BaseActivity {

    TextView fromLabel, nameView, timeView, subjectView, bodyView, attachmentView;
    SQLiteDatabase database;
    String schoolId, studentId;
    /**
     * Static, so the path computed in onCreate is kept for the whole process and shared by every
     * instance.
     */
    private static String databaseDir = "";
    private static String databaseName = "SchoolParent";

    private void loadNotification(JSONObject data, String url) {
        new HttpPostTask(Parent_NotificationView.this, data, url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                // A null or empty reply and a reply that fails to parse both end in the same retry
                // toast.
                if (response != null && !response.equals("")) {
                    Log.e("NotificationResponse", response);
                    try {
                        JSONObject object = new JSONObject(response);
                        // The status key name is read from a string resource instead of being
                        // written here.
                        String status = object.getString(getString(R.string.resp));
                        if (status.equals("success")) {
                            final String imagesPath = object.getString("images_path");
                            JSONObject notification = object.getJSONObject("notification");
                            nameView.setText(notification.getString("first_name"));
                            timeView.setText(notification.getString("time"));
                            subjectView.setText(notification.getString("subject"));
                            bodyView.setText(notification.getString("message_body"));
                            final String files = notification.getString("upload_file");
                            // When upload_file is empty, the attachment row stays hidden as
                            // onCreate left it.
                            if (!files.equals("")) {
                                attachmentView.setVisibility(View.VISIBLE);
                                // Only the first entry of a comma-separated list is shown and
                                // opened. For example, "a.jpg,b.pdf" shows "a.jpg" and opens
                                // imagesPath + "/a.jpg" with ACTION_VIEW.
                                attachmentView.setText(files.split(",")[0]);
                                attachmentView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(imagesPath + "/" + files.split(",")[0])));
                                    }
                                });
                            }
                        } else {
                            // Any status other than success is shown as its raw text.
                            Toast.makeText(Parent_NotificationView.this, status, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(Parent_NotificationView.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(Parent_NotificationView.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                }
            }
        }).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_view);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        actionBar.setTitle("NOTIFICATION");
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);

        fromLabel = findViewById(R.id.tvFromLabel);
        nameView = findViewById(R.id.tvName);
        timeView = findViewById(R.id.tvTime);
        subjectView = findViewById(R.id.tvSubject);
        bodyView = findViewById(R.id.tvBody);
        attachmentView = findViewById(R.id.tvAttachment);
        // Hidden until a reply with a non-empty upload_file makes it visible.
        attachmentView.setVisibility(View.GONE);

        Intent intent = getIntent();
        String fromAct = intent.getStringExtra("fromAct");

        // The constant is compared first, so a missing "fromAct" extra falls to the else branch
        // instead of throwing.
        if ("sent".equals(fromAct)) {
            fromLabel.setText("To");
            nameView.setText(intent.getStringExtra("to"));
            timeView.setText(intent.getStringExtra("time"));
            subjectView.setText(intent.getStringExtra("subject"));
            bodyView.setText(intent.getStringExtra("body"));
        } else {
            fromLabel.setText("From");
            // From a push there are no extras: the service keeps the id in LocalDB
            String notificationId = intent.getStringExtra("notification_id");
            if (notificationId == null) {
                notificationId = settings.getByKey("notification_id");
            }
            Cursor cursor = null;
            try {
                // API 17 and later read the data directory from ApplicationInfo; older versions
                // derive it from the parent of the files directory. Both then append "databases/".
                if (Build.VERSION.SDK_INT >= 17) {
                    databaseDir = getApplicationInfo().dataDir + "/databases/";
                } else {
                    databaseDir = getFilesDir().getParentFile().getPath() + "/databases/";
                }
                database = SQLiteDatabase.openOrCreateDatabase(databaseDir + databaseName, null);
                cursor = database.rawQuery("select school_id,student_id from SchoolParent", null);
                // The result of moveToFirst is not checked: with no row, getString throws, the
                // catch logs it and both ids stay null.
                cursor.moveToFirst();
                schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
                studentId = cursor.getString(cursor.getColumnIndex("student_id"));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor and the database are closed here whether or not the read succeeded.
                if (cursor != null) cursor.close();
                if (database != null) database.close();
            }
            try {
                JSONObject object = new JSONObject();
                // JSONObject.put with a null value removes the key, so an id that could not be
                // read is left out of the request instead of being sent as null.
                object.put("school_id", schoolId);
                object.put("student_id", studentId);
                object.put("notification_id", notificationId);
                loadNotification(object, settings.getBaseUrl() + "parentNotificationDetails.php");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
