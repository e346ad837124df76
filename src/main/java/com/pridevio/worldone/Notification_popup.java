/*
 * Popup that shows a pushed notification message. onCreate hides the action bar and shows the
 * "msg" extra with blue links. It keeps the "notification_id" extra, then reads school_id and
 * school_name from the first SchoolParent row and closes the database. The submit button closes
 * the popup and opens the showcase screen when the id is "showcase", or the inbox notifications
 * screen for any other id.
 */
package com.pridevio.worldone;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pridevio.worldone.NewNotifications.InboxNotificationsActivity;

public class Notification_popup extends AppCompatActivity {

    TextView messageView, schoolNameView;
    Button submitButton;
    String notificationId;
    String schoolName, schoolId;
    String databaseFile;
    String databasesPath = "";
    String databaseName = "SchoolParent";
    SQLiteDatabase database;

    @Override
    public void onBackPressed() {

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar ab = getSupportActionBar();
        ab.hide();
        setContentView(R.layout.activity_notification_popup);

        messageView = findViewById(R.id.message);
        // Links found inside the message text are drawn in blue.
        messageView.setLinkTextColor(Color.BLUE);
        schoolNameView = findViewById(R.id.schoolname);
        submitButton = findViewById(R.id.submit);

        Log.e("msgasd", getIntent().getStringExtra("msg"));
        messageView.setText(getIntent().getStringExtra("msg"));
        // The "notification_id" extra must be present, because the click handler calls equals on
        // it.
        notificationId = getIntent().getStringExtra("notification_id");

        // Same database location as the other screens: dataDir on API 17+, otherwise the parent of
        // the files directory.
        if (Build.VERSION.SDK_INT >= 17) {
            databasesPath = getApplicationInfo().dataDir + "/databases/";
        } else {
            databasesPath = getFilesDir().getParentFile().getPath() + "/databases/";
        }

        this.databaseFile = databasesPath + this.databaseName;


        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
        this.database = database;
        // Reads the first row only and assumes the table is not empty. The cursor and database are
        // closed right away, so no handle outlives onCreate.
        Cursor data = database.rawQuery("select school_id,school_name from SchoolParent", null);
        data.moveToFirst();

        schoolId = data.getString(data.getColumnIndex("school_id"));
        schoolName = data.getString(data.getColumnIndex("school_name"));
        data.close();
        database.close();

        // The header is built from the app name plus " - Notification", e.g. "AppName -
        // Notification".
        schoolNameView.setText(getResources().getString(R.string.app_name) +" - Notification");
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The literal "showcase" routes to ShowCase_updated; every other id goes to the
                // inbox. Both paths finish the popup first and pass a "yes" extra naming the
                // target screen.
                if (notificationId.equals("showcase")) {
                    finish();
                    startActivity(new Intent(getApplicationContext(), ShowCase_updated.class).putExtra("showcase", "yes"));

                } else {
                    finish();
                    startActivity(new Intent(getApplicationContext(), InboxNotificationsActivity.class).putExtra("inbox", "yes"));

                }
            }
        });

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
}
