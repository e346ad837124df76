/*
 * Presents an incoming voice message as a call screen. onCreate wakes the screen if it is off and
 * reads the notification and message IDs from the intent. It reads the student's IDs from the
 * first SchoolParent row, then prepares a MediaPlayer on the voice call stream from the configured
 * voice message URL. An upward swipe on the accept icon cancels the notification, starts playback,
 * reports status through updateVoiceStatus and arms the speaker toggle. Tapping reject closes the
 * screen and opens SplashActivity, and onDestroy releases the player.
 */
package com.pridevio.worldone;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.bumptech.glide.Glide;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.network2.HttpPostTask;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CallingActivity extends BaseActivity {

    private static String dbName ="SchoolParent";
    private static String dbDir = "";
    String dbFullPath;

    SQLiteDatabase db;

    String mute = "";
    String ulogin = "";
    String studentName = "";
    String uemail = "";
    String classId, studentId, schoolId;
    PowerManager.WakeLock mWakeLock;
    String notificationId,msg,target,voiceMessageId;
    NotificationManager notificationManager;

    ImageView acceptButton,rejectButton,speakerIcon,viewIcon;
    MediaPlayer player ;

    // toggled between 2 and 0 by the speaker icon
    int audioMode = 2;


    /**
     * Posts school_id and voice_message_id to updateStudentVoiceMessageStatus.php; the response is
     * only logged.
     */
    private void  updateVoiceStatus()
    {
        // schoolId is assigned last in onCreate's database block, so it stays null when the query
        // or any earlier read throws, and then no update is sent.
        if (schoolId == null) {
            return;
        }


        JSONObject object = new JSONObject();
        try {
            object.put("school_id",schoolId);
            object.put("voice_message_id",voiceMessageId);
            Log.e("Sending_DAta",object.toString());

            String url = settings.getBaseUrl() + "updateStudentVoiceMessageStatus.php";

            HttpPostTask httpPostTask = new HttpPostTask(CallingActivity.this, object, url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    Log.e("UPDATED",response);
                }
            });

            httpPostTask.execute();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_calling);
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        // A full wake lock is taken only when the screen is off, checked with isInteractive from
        // API 20 and isScreenOn below that. acquire(10000) lets the lock expire after ten seconds.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
        {
            if(!((PowerManager)getSystemService(POWER_SERVICE)).isInteractive())
            {
                PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                mWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "myApp:notificationLock");
                mWakeLock.acquire(10000);
            }
        }
        else
        {
            if(!((PowerManager)getSystemService(POWER_SERVICE)).isScreenOn())
            {
                PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                mWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "myApp:notificationLock");
                mWakeLock.acquire(10000);
            }
        }
        
        // Extras are read as strings. NOTIFICATION_ID must hold a decimal integer, because the
        // swipe handler passes it to Integer.parseInt, which throws otherwise.
        notificationId = getIntent().getStringExtra("NOTIFICATION_ID");
        voiceMessageId = getIntent().getStringExtra("voice_message_id");
        msg = getIntent().getStringExtra("msg");
        target = getIntent().getStringExtra("target");


        player = new MediaPlayer();
        acceptButton = (ImageView) findViewById(R.id.ivAccept);
        rejectButton = (ImageView) findViewById(R.id.ivReject);
        speakerIcon = (ImageView) findViewById(R.id.gifView);
        viewIcon = (ImageView) findViewById(R.id.ivView);



        // Gettting Data from database...
        Cursor c = null;
        try {

            if (Build.VERSION.SDK_INT >= 17)

                dbDir = getApplicationInfo().dataDir + "/databases/";

            else
                dbDir = getFilesDir().getParentFile().getPath()

                        + "/databases/";

            dbFullPath = dbDir + dbName;

            db = SQLiteDatabase.openOrCreateDatabase(dbFullPath, null);

            c = db.rawQuery("select uemail,student_name,mute,ulogin,class_id,school_id,student_id from SchoolParent", null);

            // With an empty table the getString calls throw and the catch only logs, so the fields
            // keep their initial values.
            c.moveToFirst();

            uemail = c.getString(c.getColumnIndex("uemail"));
            studentName = c.getString(c.getColumnIndex("student_name"));
            mute = c.getString(c.getColumnIndex("mute"));
            ulogin = c.getString(c.getColumnIndex("ulogin"));
            classId = c.getString(c.getColumnIndex("class_id"));
            studentId = c.getString(c.getColumnIndex("student_id"));
            schoolId = c.getString(c.getColumnIndex("school_id"));


            c.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }


        // The arrow GIF is shown rotated 180 degrees until the call is accepted, when the rotation
        // is reset to 0.
        speakerIcon.setRotation(180);

        Glide.with(this).load(R.drawable.arrow_).into(speakerIcon);
        Uri path = Uri.parse(settings.getVoiceMessageUrl());

        // The voice call stream plays the message like a phone call. prepare() blocks until the
        // source from the URL is ready.
        player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);

        try {
            player.setDataSource(getApplicationContext(), path);
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Only an upward swipe accepts; it cancels the notification using the numeric ID from the
        // intent.
        acceptButton.setOnTouchListener(new SwipeGestureListener(this){
            @Override
            public void onSwipeUp() {
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(Integer.parseInt(notificationId));
                player.start();
                acceptButton.setVisibility(View.GONE);
                viewIcon.setVisibility(View.GONE);
                speakerIcon.setRotation(0);
                speakerIcon.setVisibility(View.GONE);

                // Status is reported right after playback starts, once for each accepting swipe.
                updateVoiceStatus();


                // The toggle is attached only after accepting. audioMode 2 means the voice call
                // stream and 0 means the music stream, and each tap flips between them. Starting
                // from 2, a tap switches to STREAM_MUSIC and sets 0; a second tap returns to 2 and
                // loads the speaker image.
                speakerIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(audioMode==2)
                        {
                            speakerIcon.setRotation(0);
                            audioMode = 0;
                            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        }
                        else if (audioMode==0)
                        {
                            player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                            audioMode= 2;
                            speakerIcon.setRotation(0);
                            Glide.with(CallingActivity.this).load(R.drawable.speaker).into(speakerIcon);


                        }
                    }
                });

            }
        });
        // Reject finishes without playing or reporting status, then starts SplashActivity.
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
                startActivity(new Intent(getApplicationContext(),SplashActivity.class));
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Releases the player's resources; setting it to null makes a later pass skip the release.
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
