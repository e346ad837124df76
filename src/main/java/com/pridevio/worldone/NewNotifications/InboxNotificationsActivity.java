/*
 * Shows the parent's inbox of notifications from the server, with search and links to compose and
 * sent items. onCreate binds views and listeners and reads school_id and student_id from the first
 * SchoolParent row. After a configured delay it checks connectivity and calls loadInbox. onRestart
 * repeats that delayed load, so the list refreshes whenever the user returns. loadInbox turns the
 * JSON reply into Notification2 objects in the shared notifications list and installs a new
 * NotificationAdapter, or shows the no-data layout. The search box filters through the adapter
 * that loadInbox created.
 */
package com.pridevio.worldone.NewNotifications;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.worldone.BaseActivity;
import com.pridevio.worldone.ComposeNotf;
import com.pridevio.worldone.ConnectionChecker;
import com.pridevio.worldone.GridActivity;
import com.pridevio.worldone.R;
import com.pridevio.worldone.ResponseListener;
import com.pridevio.worldone.SplashActivity;
import com.pridevio.worldone.api.ApiEndpoints;
import com.pridevio.worldone.network2.LoadingHttpTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InboxNotificationsActivity extends BaseActivity
{

    EditText searchBox;
    Button homeButton;
    RelativeLayout noDataLayout;
    LinearLayout composeLayout,shimmerFrame;
    CardView cardView;
    RecyclerView inboxList;
    LinearLayoutManager layoutManager;
    NotificationAdapter adapter;
    Notification2 notification ;
    SQLiteDatabase database;
    /**
     * Static, but rebuilt in onCreate from the current app's data directory before it is used.
     */
    private static String databasePath = "";
    private static String databaseName = "SchoolParent";
    String databaseFullPath;
    String schoolId, studentId;
    /**
     * The single list shared by every load and the adapter. Each successful response clears and
     * refills it.
     */
    ArrayList<Notification2> notifications = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_inbox_latest);

        ActionBar actionBar = getSupportActionBar();

        actionBar.setBackgroundDrawable (new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        actionBar.setTitle("Notifications");
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setIcon(new ColorDrawable(0));
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled (true);

        bindViews();

        // The "inbox" extra decides what the home button does. "yes" finishes this screen and
        // opens GridActivity; any other value only finishes.
        final String inboxFlag = getIntent().getStringExtra("inbox");

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if("yes".equals(inboxFlag))
                {
                    finish();
                    startActivity(new Intent(getApplicationContext(), GridActivity.class));
                }
                else
                {
                    finish();
                }

            }
        });

        // Tapping the box focuses it and asks for the soft keyboard through showSoftKeyboard.
        searchBox.setOnClickListener(v -> showSoftKeyboard(searchBox));

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The text is trimmed before it reaches adapter.filter; deleting the box to empty
                // shows all messages again. Until the inbox arrives there is nothing to filter.
                if (adapter != null) adapter.filter(searchBox.getText().toString().trim());

            }
        });

        Cursor dbCursor = null;
        try {
            // From API 17 the app's dataDir is used; older versions use the parent of the files
            // directory. Both end in "/databases/", the folder where Context.openOrCreateDatabase
            // keeps "SchoolParent", so this opens the same file ChildrenAdapter writes.
            if (Build.VERSION.SDK_INT >= 17) {
                databasePath = getApplicationInfo().dataDir + "/databases/";
            } else {
                databasePath = getFilesDir().getParentFile().getPath() + "/databases/";
            }
            databaseFullPath = databasePath + databaseName;

            database = SQLiteDatabase.openOrCreateDatabase(databaseFullPath, null);
            // Only the first row is read. If the table is empty or missing, the exception is
            // printed and schoolId and studentId stay null.
            dbCursor = database.rawQuery("select school_name,school_id,student_id from SchoolParent", null);
            dbCursor.moveToFirst();
            dbCursor.getString(dbCursor.getColumnIndex("school_name"));
            schoolId = dbCursor.getString(dbCursor.getColumnIndex("school_id"));
            studentId = dbCursor.getString(dbCursor.getColumnIndex("student_id"));

            dbCursor.close();
            // The database is closed straight after reading. Later loads rely only on the two IDs
            // kept in fields.
            database.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            if (dbCursor != null) dbCursor.close();
            if (database != null && database.isOpen()) database.close();
        }

        // The compose area opens ComposeNotf. Coming back from it triggers onRestart, which
        // reloads the inbox.
        composeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(getApplicationContext(), ComposeNotf.class));
            }
        });

        // The request waits R.string.loader_delay milliseconds, parsed as a long. The shimmer
        // stays visible until a response reaches loadInbox.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run()
            {
                if (isFinishing()) return;
                ConnectionChecker cc = new ConnectionChecker(InboxNotificationsActivity.this);
                if(cc.isConnected())
                {
                    JSONObject object = new JSONObject();
                    try
                    {
                        // The request body holds only the school and student IDs. The URL is the
                        // base URL from settings followed by the parentNotifications endpoint.
                        object.put("school_id",schoolId);
                        object.put("student_id", studentId);

                        String url = settings.getUrl() + ApiEndpoints.parentNotifications;

                        loadInbox(object,url);
                    }
                    catch (JSONException ex)
                    {
                        ex.printStackTrace();
                    }
                }
                else
                {
                    // The dialog cannot be dismissed. Retry restarts the app from SplashActivity
                    // and finishes this screen.
                    AlertDialog alertDialog = new AlertDialog.Builder(InboxNotificationsActivity.this).create();
                    alertDialog.setTitle("Info");
                    alertDialog.setMessage("Internet not available, Please check your internet connectivity and try again");
                    alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                    alertDialog.setButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            Intent retry = new Intent(InboxNotificationsActivity.this, SplashActivity.class);
                            startActivity(retry);
                            finish();

                        }
                    });
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                }
            }
       },Long.parseLong(getString(R.string.loader_delay)));

    }

    /**
     * Must run before any listener is attached, because onCreate's listeners use these fields.
     */
    private void bindViews() {

        cardView = (CardView) findViewById(R.id.cardv);
        shimmerFrame = (LinearLayout) findViewById(R.id.shimmerFrame);
        inboxList = (RecyclerView) findViewById(R.id.rvInbox);
        noDataLayout = (RelativeLayout) findViewById(R.id.laynoData);
        composeLayout = (LinearLayout) findViewById(R.id.layCompose);
        searchBox = (EditText) findViewById(R.id.search_box);
        homeButton = (Button) findViewById(R.id.homebutton);

    }

    /**
     * Hands the request body, URL and a listener to LoadingHttpTask. The listener parses the reply
     * text and either fills the list or shows the no-data state. A parse error shows a toast.
     */
    private void loadInbox(JSONObject object, String url)
    {
        LoadingHttpTask loadingHttpTask = new LoadingHttpTask(InboxNotificationsActivity.this, object, url, new ResponseListener() {
            @Override
            public void onResponse(final String response)
            {
                try
                {

                    // The shimmer is hidden as soon as any response arrives, even if parsing then
                    // fails.
                    shimmerFrame.setVisibility(View.GONE);

                    JSONObject obj = new JSONObject(response);

                    // The status field's key comes from a string resource. Only the value
                    // "success" leads on to the list.
                    String resp  = obj.getString(getString(R.string.resp));

                    Log.e("Inboxnotifs", response);

                    if (resp.equals("success"))
                    {
                        // The count is compared as text. "0" shows the empty state, and any other
                        // string parses the notifications array.
                        String count = obj.getString("count");

                        if (!count.equals("0"))
                        {
                            inboxList.setVisibility(View.VISIBLE);

                            noDataLayout.setVisibility(View.GONE);

                            JSONArray albums = obj.getJSONArray("notifications");

                            // The list is cleared first so that a reload, for example from
                            // onRestart, replaces the rows instead of appending to them.
                            notifications.clear();
                            for (int i = 0; i < albums.length(); i++)
                            {
                                JSONObject object = albums.getJSONObject(i);

                                // Each element gets a fresh Notification2. The notification field
                                // ends up holding the last one. A missing key makes getString or
                                // getInt throw, which aborts the whole loop and leaves the earlier
                                // adapter in place, which the catch refreshes.
                                notification = new Notification2();

                                // first_name is stored as the to-address, and receiver_id as the
                                // student name.
                                String title = object.getString("first_name");
                                String timestamp = object.getString("time");
                                notification.setTime(timestamp);

                                String subject = object.getString("subject");
                                notification.setSubject(subject);

                                String body = object.getString("message_body");
                                notification.setMessage(body);

                                int status = object.getInt("status");
                                notification.setStatus(status);

                                String sender_id = object.getString("sender_id");
                                notification.setSenderId(sender_id);

                                String student_name = object.getString("receiver_id");
                                notification.setStudentName(student_name);

                                String notification_id = object.getString("id");
                                notification.setNotificationId(notification_id);

                                notification.setToAddress(title);

                                String extra_file = object.getString("upload_file");
                                notification.setExtra(extra_file);

                                // images_path comes from the top-level response and is the shared
                                // base for every item's preview, file and photo.
                                String image = obj.getString("images_path");
                                notification.setPreview(image);

                                String fileName;

                                // Only the first comma-separated upload is linked. With
                                // images_path "P" and upload_file "a.pdf,b.jpg" the file name is
                                // "P/a.pdf". An empty upload_file gives "".
                                String absoluteFileName = obj.getString("images_path") + "/" + object.getString("upload_file").split(",")[0];

                                if(!object.getString("upload_file").equals(""))
                                {
                                    fileName = absoluteFileName;
                                    notification.setFileName(fileName);
                                }
                                else
                                    notification.setFileName("");

                                String url = obj.getString("images_path") + "/" + object.getString("sender_profile_pic");

                                // A sender picture that is empty or the literal text "null" gives
                                // an empty photo URL. Otherwise the URL is images_path + "/" + the
                                // picture name.
                                if(object.getString("sender_profile_pic").equals("") ||
                                        object.getString("sender_profile_pic").equals("null"))
                                {
                                    notification.setPhotoUrl("");
                                }
                                else
                                {
                                    notification.setPhotoUrl(url);
                                }

                                // Marks every item built here as belonging to the inbox folder.
                                notification.setFolder("inbox");

                                notifications.add(notification);

                            }

                            // Each successful load installs a new layout manager and a new adapter
                            // over the same notifications list.
                            layoutManager = new LinearLayoutManager(InboxNotificationsActivity.this, RecyclerView.VERTICAL, false);

                            inboxList.setLayoutManager(layoutManager);
                            inboxList.setHasFixedSize(true);

                            adapter = new NotificationAdapter(InboxNotificationsActivity.this,
                                    notifications, schoolId);

                            inboxList.setAdapter(adapter);

                            adapter.setNotifications(notifications);

                            // The view cache holds as many rows as there are notifications, so
                            // scrolled-off rows are kept instead of rebound.
                            inboxList.setItemViewCacheSize(notifications.size());
                        }
                        else
                        {
                            // With no items, the search card and the list are hidden and the
                            // no-data layout is shown.
                            cardView.setVisibility(View.GONE);
                            inboxList.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                        }

                    }
                    else
                    {
                        // Any status other than success gives the same empty-state view.
                        cardView.setVisibility(View.GONE);
                        inboxList.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);

                    }

                }
                catch (JSONException ex)
                {
                    ex.printStackTrace();
                    if (adapter != null) adapter.notifyDataSetChanged();
                    Toast.makeText(InboxNotificationsActivity.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                }

            }
        });
        // Nothing is sent until execute is called. The listener runs once, when the response
        // arrives.
        loadingHttpTask.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the check_attendance menu, relabels its action view "Sent Items" and makes a tap
        // open SentItemsActivity.
        getMenuInflater().inflate(R.menu.check_attendance, menu);
        LinearLayout view = (LinearLayout) menu.findItem(R.id.Attendance).getActionView();
        ((TextView)view.findViewById(R.id.tvAttendance)).setText("Sent Items");

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(InboxNotificationsActivity.this, SentItemsActivity.class));
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow opens GridActivity, then falls through to the default handling.
            case android.R.id.home:
                startActivity(new Intent(getApplicationContext(), GridActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showSoftKeyboard(View view) {
        // The keyboard is requested only if the view actually takes focus, and SHOW_IMPLICIT marks
        // the request as implicit.
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run()
            {
                if (isFinishing()) return;
                ConnectionChecker cc = new ConnectionChecker(InboxNotificationsActivity.this);
                if(cc.isConnected())
                {
                    JSONObject object = new JSONObject();
                    try
                    {
                        object.put("school_id",schoolId);
                        object.put("student_id", studentId);

                        String url = settings.getUrl() + ApiEndpoints.parentNotifications;

                        loadInbox(object,url);
                    }
                    catch (JSONException ex)
                    {
                        ex.printStackTrace();
                    }
                }
                else
                {
                    AlertDialog alertDialog = new AlertDialog.Builder(InboxNotificationsActivity.this).create();
                    alertDialog.setTitle("Info");
                    alertDialog.setMessage("Internet not available, Please check your internet connectivity and try again");
                    alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                    alertDialog.setButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            Intent retry = new Intent(InboxNotificationsActivity.this, SplashActivity.class);
                            startActivity(retry);
                            finish();

                        }
                    });
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                }
            }
        },Long.parseLong(getString(R.string.loader_delay)));
    }

}
