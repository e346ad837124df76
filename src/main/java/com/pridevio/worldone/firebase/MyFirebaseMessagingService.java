/*
 * Receives push messages, parses the JSON string carried under the "message" key of getData(), and turns
 * each one into a system notification, plus an activity launched at once for some targets.
 * handleMessageData fills shared instance fields (message, target, notificationId, invoiceId,
 * audio data) that showNotification and showTargetNotification read later, so parsing must finish
 * before a notification is built. Ordinary targets are posted to the main looper right after
 * parsing. Voice messages first pass their audio URL to downloadAudio and are shown only from the
 * OnDownloadListener callback there. showNotification maps the target to an activity, wraps it in a PendingIntent
 * and posts it with a builder chosen by API level.
 */
package com.pridevio.worldone.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pridevio.worldone.Attendance;
import com.pridevio.worldone.CallingActivity;
import com.pridevio.worldone.CircularsModule.CircularsActivity;
import com.pridevio.worldone.DigitalContent.DigitalContentActivity;
import com.pridevio.worldone.Examtimetable;
import com.pridevio.worldone.GridActivity;
import com.pridevio.worldone.Notification_popup;
import com.pridevio.worldone.OnlineExams.OnlineExamsActivity;
import com.pridevio.worldone.Parent_NotificationView;
import com.pridevio.worldone.R;
import com.pridevio.worldone.ShowCase_updated;
import com.pridevio.worldone.SplashActivity;
import com.pridevio.worldone.Transport;
import com.pridevio.worldone.activities.FeeReceiptActivity;
import com.pridevio.worldone.activities.HomeWorkTabsActivity;
import com.pridevio.worldone.activities.ProgressnewActivity;
import com.pridevio.worldone.calenderModule.Callendar_updated;
import com.pridevio.worldone.storage.LocalPreferences;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.downloader.Progress;

import java.io.File;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Fetched again on every showNotification call, so it is never null when notify runs.
     */
    NotificationManager notificationManager;
    /**
     * Text of the latest message, used as notification body and popup extra; it stays on the
     * service instance between messages.
     */
    String message;
    /**
     * Routing key from the payload, matched by exact, case-sensitive string comparison in
     * showNotification.
     */
    String target;
    String notificationId;
    /**
     * Set to "1" at the start of each showNotification call and switched to "2" while a voice
     * message is shown.
     */
    String channelId = "1";
    String audioUrl;
    String redirectionTarget;
    Intent notification;
    String appName;
    /**
     * Set only when the payload has invoice_id; otherwise it keeps the value from an earlier
     * message on this instance, or the empty string.
     */
    String invoiceId = "";
    /**
     * Read from the payload only for voice messages and sent to CallingActivity as a string extra.
     */
    int voiceMessageId = 0;
    /**
     * Created per message in onMessageReceived and read later by the download callback and both
     * notification methods.
     */
    LocalPreferences prefs;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // appName and prefs are set before handling because the notification code and the download
        // callback depend on both.
        appName = getString(R.string.app_name);
        prefs = new LocalPreferences(this);
        // Payloads whose getData() is null are ignored entirely, with no parsing and no notification.
        if (remoteMessage.getData() != null) {
            handleMessageData(remoteMessage);
        }
    }

    private void handleMessageData(RemoteMessage remoteMessage) {
        // The whole payload is a JSON document stored as a string under the single key "message",
        // and it has its own "message" field inside.
        String rung = remoteMessage.getData().get("message");
        if (rung == null) {
            return;
        }

        Log.e("received_Msg", rung);
        try {
            JSONObject data = new JSONObject(rung);

            // getString throws JSONException if message or target is absent; the catch below then
            // skips the remaining fields.
            message = data.getString("message");
            target = data.getString("target");

            // Optional key, so has() guards it to avoid throwing and losing the fields parsed
            // after it.
            if (data.has("invoice_id")){
                invoiceId = data.getString("invoice_id");
            }

            // showcase forces notificationId to "showcase"; voice_message reads audio fields;
            // every other target takes notification_id when present.
            if (target.equals("showcase")) {
                notificationId = "showcase";
            } else if(target.equals("voice_message")) {
                if (data.has("audio")){
                    audioUrl = data.getString("audio");
                    // redirection_target is required here: if it is missing, getString throws
                    // before downloadAudio runs, so that voice message is never shown.
                    redirectionTarget = data.getString("redirection_target");

                    // The download is started before voice_message_id is read, and the
                    // notification for this message is raised only from the download callback.
                    downloadAudio(audioUrl);
                    if (data.has("voice_message_id")){
                        voiceMessageId = data.getInt("voice_message_id");
                    }
                }
            } else {
                if (data.has("notification_id"))
                    notificationId = data.getString("notification_id");
            }
        } catch (JSONException e) {
            // On a parse error the fields keep whatever values they already had, and control still
            // reaches the target check below.
            e.printStackTrace();
        }
        // Voice messages are shown once their audio has been downloaded
        if (target != null && !target.equals("voice_message")) {
            // Posting to the main looper runs showNotification on the UI thread, which is needed
            // because some branches call startActivity.
            if (remoteMessage.getData() != null) {
                final String postedMessage = message;
                final String postedTarget = target;
                final String postedNotificationId = notificationId;
                final String postedInvoiceId = invoiceId;
                new Handler(Looper.getMainLooper())
                        .post(new Runnable() {
                            @Override
                            public void run() {
                                message = postedMessage;
                                target = postedTarget;
                                notificationId = postedNotificationId;
                                invoiceId = postedInvoiceId;
                                showNotification(postedMessage);
                            }
                        });
            }
        }
    }

    /**
     * Builds a PRDownloaderConfig, passes it to PRDownloader.initialize, then hands the URL to PRDownloader.download with a fixed directory and
     * file name and registers callbacks; only the OnDownloadListener callback's onDownloadComplete() and onError() have a body.
     */
    private void downloadAudio(String audioUrl) {

        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setDatabaseEnabled(true)
                .build();
        PRDownloader.initialize(getApplicationContext(), config);

        // The directory is the external cache plus /ExampleApp/AssignmentFiles and the file name
        // is always audioFile.mp3, so every voice message uses the same path; the callback below
        // rebuilds that path, so both strings must change together.
        PRDownloader.download(audioUrl,
                getApplicationContext().getExternalCacheDir() + "/ExampleApp/AssignmentFiles",
                "audioFile.mp3")
                .build().setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {

                    }
                })
                .setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {

                    }
                })
                .setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                })
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                    }
                }).start(new OnDownloadListener() {
                    // Only this callback shows the voice notification; when onError runs instead,
                    // nothing is shown and prefs keeps the earlier audio path.
                    @Override
                    public void onDownloadComplete() {

                        // Rebuilds the path passed to PRDownloader.download, so prefs.setAudio receives the absolute
                        // location of audioFile.mp3.
                        File audioFile = new File(getApplicationContext().getExternalCacheDir() + "/ExampleApp/AssignmentFiles", "audioFile.mp3");
                        prefs.setAudio(audioFile.getAbsolutePath());
                        showNotification(message);
                    }

                    @Override
                    public void onError(Error downloadError) {
                        Log.e("received_Msg", "Voice message audio download failed");
                    }
                });


    }

    /**
     * Picks the destination activity for target into the notification field, runs any immediate
     * side effects (popups, call screen, saved id), then wraps that intent in a PendingIntent and
     * posts one notification with id uniqueId.
     */
    private void showNotification(String msg) {
        // The id is the current time in milliseconds truncated to an int, so ids repeat only
        // after roughly 49 days.
        Calendar now = Calendar.getInstance();


        // Notification id derived from the current time
        int uniqueId = (int) now.getTimeInMillis();


        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        channelId = "1";

        int icon = R.mipmap.ic_launcher;
        // A target that matches none of the strings below opens SplashActivity; "attendence" must
        // be spelled exactly as the sender sends it.
        if (target.equals("homework")) {

             notification = new Intent(MyFirebaseMessagingService.this, HomeWorkTabsActivity.class);

        } else if (target.equals("trip")) {

            notification = new Intent(MyFirebaseMessagingService.this, Transport.class);

        } else if (target.equals("attendence")) {

            notification = new Intent(MyFirebaseMessagingService.this, Attendance.class);

        } else if (target.equals("assignment")) {

            // The message text travels as the "type" extra to HomeWorkTabsActivity.
            notification = new Intent(MyFirebaseMessagingService.this, HomeWorkTabsActivity.class).putExtra("type", msg);

        } else if (target.equals("showcase")) {

            // Starting an activity from a service requires FLAG_ACTIVITY_NEW_TASK; with
            // CLEAR_TASK, any existing task is cleared before the popup opens, and the ShowCase
            // notification is still posted afterwards.
            Intent intent = new Intent(MyFirebaseMessagingService.this, Notification_popup.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("msg", msg);
            intent.putExtra("notification_id", "showcase");
            startActivity(intent);
            notification = new Intent(MyFirebaseMessagingService.this, ShowCase_updated.class);

        } else if (target.equals("event")) {

            notification = new Intent(MyFirebaseMessagingService.this, Callendar_updated.class);

        } else if (target.equals("invoice")) {
            // Carries the invoiceId parsed in handleMessageData, which may belong to an earlier
            // message if this payload had none.
            notification = new Intent(MyFirebaseMessagingService.this, FeeReceiptActivity.class).putExtra("invoice_id",invoiceId);

        } else if (target.equals("holiday")) {

            notification = new Intent(MyFirebaseMessagingService.this, Callendar_updated.class);

        } else if (target.equals("notification")) {

            Intent intent = new Intent(MyFirebaseMessagingService.this, Notification_popup.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("msg", msg);
            // Passes the parsed notificationId to the popup, and the same id is saved to prefs
            // under "notification_id".
            intent.putExtra("notification_id", notificationId);
            startActivity(intent);
            notification = new Intent(MyFirebaseMessagingService.this, Parent_NotificationView.class);
            prefs.put("notification_id",notificationId);
        } else if (target.equals("voice_message")) {

            // Opens the call screen at once; its NOTIFICATION_ID extra is uniqueId as a string, so
            // it matches the id the notification is posted with below.
            Intent intent = new Intent(MyFirebaseMessagingService.this, CallingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("NOTIFICATION_ID", String.valueOf(uniqueId));
            intent.putExtra("voice_message_id", String.valueOf(voiceMessageId));
            startActivity(intent);
            // Switches to channel "2" before the builder below reads channelId.
            channelId = "2";
            // Resolves the intent for the redirection target into "notification"
            showTargetNotification(redirectionTarget);

        } else if (target.equals("progress_report")) {

            notification = new Intent(MyFirebaseMessagingService.this, ProgressnewActivity.class);

        } else if (target.equals("exam")) {

            notification = new Intent(MyFirebaseMessagingService.this, Examtimetable.class);

        } else if (target.equals("circular")) {

            notification = new Intent(MyFirebaseMessagingService.this, CircularsActivity.class);

        } else if (target.equals("digital_content")) {

            notification = new Intent(MyFirebaseMessagingService.this, DigitalContentActivity.class);

        } else if (target.equals("welcome_message")) {

            notification = new Intent(MyFirebaseMessagingService.this, GridActivity.class);

        } else if (target.equals("online_exam")) {

            notification = new Intent(MyFirebaseMessagingService.this, OnlineExamsActivity.class);

        } else {

            notification = new Intent(MyFirebaseMessagingService.this, SplashActivity.class);
        }

        // setFlags replaces any earlier flags, so an already open destination at the top is reused
        // and activities above an existing instance are cleared.
        notification.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Each notification uses its uniqueId as request code, so FLAG_UPDATE_CURRENT only
        // refreshes that notification's own extras, such as invoice_id or type.
        PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, uniqueId,
                notification, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Only the pre-O builders pass alarmSound to setSound; on O and later the sound comes from
        // the channel's settings.
        alarmSound = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.notification);

        // Notification.Builder with a channel id needs API 26, so older devices use
        // NotificationCompat instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            Notification builder = new Notification.Builder(MyFirebaseMessagingService.this, channelId)
                    .setSmallIcon(icon)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(appName)
                    .setStyle(new Notification.BigTextStyle().bigText(msg))
                    .setContentText(msg)
                    .setAutoCancel(true)
                    .setCategory(Notification.CATEGORY_MESSAGE)
                    .setContentIntent(pendingIntent)
                    .setOngoing(true)
                    .setChannelId(channelId)
                    .build();


            // Posting with an id already in use replaces that notification instead of adding a new
            // one.
            notificationManager.notify(uniqueId, builder);


        } else {

            NotificationCompat.Builder notificationBuilder;

            // Only API 23 gets a large icon, and only the other pre-O branch is marked ongoing.
            if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {

                notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(icon)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                        .setContentTitle(appName)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setContentText(msg)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setSound(alarmSound);

            } else {
                notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(icon)
                        .setContentTitle(appName)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setContentText(msg)
                        .setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setSound(alarmSound);
                notificationBuilder
                        .setContentIntent(pendingIntent)
                        .setOngoing(true);
            }


            // Builds through build() and posts under the same uniqueId as the O branch.
            notificationManager.notify(uniqueId, notificationBuilder.build());

        }

    }

    // Sets "notification" to the intent for the given target; the builders below are never posted
    private void showTargetNotification(String targetName) {

        Calendar now = Calendar.getInstance();
        int presentMillis = now.get(Calendar.MILLISECOND);
        int presentHour = now.get(Calendar.DAY_OF_MONTH);
        int presentminute = now.get(Calendar.DAY_OF_MONTH);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        int icon = R.mipmap.ic_launcher;
        // Mirrors showNotification's target chain without a voice_message case and takes its text
        // from the message field, which is the same text showNotification received.
        if (targetName.equals("homework")) {

            notification = new Intent(MyFirebaseMessagingService.this, HomeWorkTabsActivity.class);

        } else if (targetName.equals("trip")) {

            notification = new Intent(MyFirebaseMessagingService.this, Transport.class);

        } else if (targetName.equals("attendence")) {

            notification = new Intent(MyFirebaseMessagingService.this, Attendance.class);

        } else if (targetName.equals("assignment")) {

            notification = new Intent(MyFirebaseMessagingService.this, HomeWorkTabsActivity.class).putExtra("type", message);

        } else if (targetName.equals("showcase")) {

            // A voice message redirected to showcase or notification opens this popup as well as
            // the CallingActivity screen started just before.
            Intent intent = new Intent(MyFirebaseMessagingService.this, Notification_popup.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("msg", message);
            intent.putExtra("notification_id", "showcase");
            startActivity(intent);
            notification = new Intent(MyFirebaseMessagingService.this, ShowCase_updated.class);

        } else if (targetName.equals("event")) {

            notification = new Intent(MyFirebaseMessagingService.this, Callendar_updated.class);

        } else if (targetName.equals("invoice")) {
            notification = new Intent(MyFirebaseMessagingService.this, FeeReceiptActivity.class).putExtra("invoice_id",invoiceId);

        } else if (targetName.equals("holiday")) {

            notification = new Intent(MyFirebaseMessagingService.this, Callendar_updated.class);

        } else if (targetName.equals("notification")) {

            Intent intent = new Intent(MyFirebaseMessagingService.this, Notification_popup.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("msg", message);
            intent.putExtra("notification_id", notificationId);
            startActivity(intent);
            notification = new Intent(MyFirebaseMessagingService.this, Parent_NotificationView.class);
            // Stores the same id under the same key as showNotification's notification branch.
            prefs.put("notification_id",notificationId);
        } else if (targetName.equals("progress_report")) {

            notification = new Intent(MyFirebaseMessagingService.this, ProgressnewActivity.class);

        } else if (targetName.equals("exam")) {

            notification = new Intent(MyFirebaseMessagingService.this, Examtimetable.class);

        } else if (targetName.equals("circular")) {

            notification = new Intent(MyFirebaseMessagingService.this, CircularsActivity.class);

        } else if (targetName.equals("digital_content")) {

            notification = new Intent(MyFirebaseMessagingService.this, DigitalContentActivity.class);

        } else if (targetName.equals("welcome_message")) {

            notification = new Intent(MyFirebaseMessagingService.this, GridActivity.class);

        } else if (targetName.equals("online_exam")) {

            notification = new Intent(MyFirebaseMessagingService.this, OnlineExamsActivity.class);

        } else {

            notification = new Intent(MyFirebaseMessagingService.this, SplashActivity.class);
        }

        // When this method returns, showNotification sets flags again and creates its own
        // PendingIntent from the same notification intent.
        notification.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 0,
                notification, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        alarmSound = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.notification);

        // channelId is already "2" at this point, because showNotification sets it before calling
        // this method.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            new Notification.Builder(MyFirebaseMessagingService.this, channelId)
                    .setSmallIcon(icon)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(appName)
                    .setStyle(new Notification.BigTextStyle().bigText(message))
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setCategory(Notification.CATEGORY_MESSAGE)
                    .setContentIntent(pendingIntent)
                    .setOngoing(true)
                    .setChannelId(channelId);


        } else {

            NotificationCompat.Builder notificationBuilder;

            if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {

                notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(icon)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                        .setContentTitle(appName)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setSound(alarmSound);

            } else {
                notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(icon)
                        .setContentTitle(appName)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setSound(alarmSound);
                notificationBuilder
                        .setContentIntent(pendingIntent)
                        .setOngoing(true);
            }

        }
    }
}
