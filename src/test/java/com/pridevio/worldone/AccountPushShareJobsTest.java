/*
 * Robolectric tests for the parent app's account, push, share and admission flows. They drive real
 * activities and services, follow the screens those start through the started and opened helpers,
 * and check results in three places: the SchoolParent database through row, SharedPreferences
 * (Users, LocalDB, ol_exam), and the seeded server data through student and server.seed. Push
 * tests feed a data message to MyFirebaseMessagingService and inspect the posted notification and
 * its tap intent. Share tests send ACTION_SEND with a file URI to ShareUploadActivity, and the
 * admission tests fill the enquiry form through to the payment gateway.
 */
package com.pridevio.worldone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.atom.mobilepaymentsdk.PayActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.pridevio.worldone.CircularsModule.CircularsActivity;
import com.pridevio.worldone.DigitalContent.DigitalContentActivity;
import com.pridevio.worldone.MobileLogin.MobileLogin;
import com.pridevio.worldone.MobileLogin.SiblingActivity;
import com.pridevio.worldone.MobileLogin.UserSwitchActivity;
import com.pridevio.worldone.NewNotifications.InboxNotificationsActivity;
import com.pridevio.worldone.OnlineExams.OnlineExamsActivity;
import com.pridevio.worldone.activities.AdmissionFormActivity;
import com.pridevio.worldone.activities.FeeReceiptActivity;
import com.pridevio.worldone.activities.HomeWorkTabsActivity;
import com.pridevio.worldone.activities.Payment_Activity;
import com.pridevio.worldone.activities.ProgressnewActivity;
import com.pridevio.worldone.calenderModule.Callendar_updated;
import com.pridevio.worldone.firebase.MyFirebaseMessagingService;
import com.pridevio.worldone.share.ShareUploadActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import schoolserver.SchoolServer;

/** Jobs A13-A24: choosing a child, siblings, profile, password, settings, logout, debug, push, voice, share, admission. */
public class AccountPushShareJobsTest extends JobTestBase {

    // ---- helpers ----

    /** Drops started intents until one opens cls, and returns it. */
    private Intent started(Class<?> cls) {
        // One-element array lets the wait lambda hand the matching intent back out.
        Intent[] hit = new Intent[1];
        waitFor(() -> {
            Intent i;
            // Consumes started intents in order; each non-matching one is dropped for good, so a
            // later call cannot find it.
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                // Intents with no component, such as implicit ones, are skipped.
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    hit[0] = i;
                    return true;
                }
            }
            // Queue empty with no match: the wait tries again.
            return false;
        });
        return hit[0];
    }

    /** The activity of the next started intent for cls, built and shown. */
    private <T extends Activity> T opened(Class<T> cls) {
        // setup() takes the activity through create, start, resume and visible, so its views are
        // ready to use.
        return Robolectric.buildActivity(cls, started(cls)).setup().get();
    }

    private void tapTile(GridActivity grid, String title) {
        GridView gv = grid.findViewById(R.id.gridview);
        // Waits until the grid's adapter holds at least one tile.
        waitFor(() -> gv.getAdapter() != null && gv.getAdapter().getCount() > 0);
        for (int i = 0; i < gv.getAdapter().getCount(); i++) {
            // Each tile is inflated fresh from the adapter just to read its label; the click then
            // uses that view and its position.
            View v = gv.getAdapter().getView(i, null, gv);
            if (title.equals(((TextView) v.findViewById(R.id.imgnames)).getText().toString())) {
                gv.performItemClick(v, i, i);
                return;
            }
        }
        throw new AssertionError("no tile " + title);
    }

    /** A column of the first SchoolParent row, or null when there is none. */
    private String row(String col) {
        // Opens the app's SchoolParent database directly; the column name goes straight into the
        // query text.
        SQLiteDatabase db = app.openOrCreateDatabase("SchoolParent", Context.MODE_PRIVATE, null);
        try (Cursor c = db.rawQuery("select " + col + " from SchoolParent", null)) {
            // Only the first row is read; an empty table gives null, which the logout tests
            // assert.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            // The cursor is closed first by try-with-resources, then the database here.
            db.close();
        }
    }

    private JSONObject student(String id) throws Exception {
        // Looks the student up in the seeded school data by student_id, so changes the app makes
        // on the server show here.
        return SchoolServer.find(server.seed("school").getJSONArray("students"), "student_id", id);
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private String toast() {
        // String.valueOf turns a missing toast into the text "null", so comparisons never throw.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private void waitToast(String text) {
        waitFor(() -> toast().equals(text));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** A data message as the school's server sends it: one "message" key holding a JSON string. */
    private MyFirebaseMessagingService push(MyFirebaseMessagingService svc, JSONObject payload) {
        // The service is built and created only on the first call; passing the returned service
        // back reuses one instance across pushes.
        if (svc == null) svc = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The sender id and a single "message" data key carry the payload as JSON text.
        svc.onMessageReceived(new RemoteMessage.Builder("school@fcm.googleapis.com")
                .addData("message", payload.toString()).build());
        // Runs work the service posted to the main looper, such as starting activities, before the
        // test inspects the result.
        shadowOf(Looper.getMainLooper()).idle();
        return svc;
    }

    private Notification onlyNotification() {
        java.util.List<Notification> all = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // Fails unless exactly one notification is posted.
        assertEquals(1, all.size());
        return all.get(0);
    }

    private Intent tapTarget(Notification n) {
        // The intent wrapped in the notification's content PendingIntent, which is what a tap
        // starts.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private Intent share(String type, File file) {
        return new Intent(Intent.ACTION_SEND).setClass(app, ShareUploadActivity.class).setType(type)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
    }

    private File pdf(String name, byte[] body) throws Exception {
        // A fresh temp folder per file keeps equal names, such as answers.pdf in a loop, from
        // clashing.
        File dir = Files.createTempDirectory("shared").toFile(), f = new File(dir, name);
        Files.write(f.toPath(), body);
        // deleteOnExit deletes in reverse order of registration, so the file goes before its
        // folder and the folder is empty when its turn comes.
        dir.deleteOnExit();
        f.deleteOnExit();
        return f;
    }

    /** Presses a dialog's positive button; the dialog runs its listener from the main looper. */
    private static void pressOk(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String dialogMessage() {
        // String.valueOf gives "null" when the dialog has no message.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    // ---- A13 to A19: account ----

    @Test
    public void a13_chooseChildAtLaunch_listsChildrenWithPhotosAndOpensTheTappedOne() throws Exception {
        loggedIn("1002");
        // Copies the first stored child with student_id 1003 and a second name so the account
        // lists two children.
        JSONArray users = new JSONArray(prefs("Users").getString("user_data", ""));
        users.put(new JSONObject(users.getJSONObject(0).toString()).put("student_id", "1003").put("student_name", "Kiran"));
        prefs("Users").edit().putString("user_data", users.toString()).commit();
        prefs("LocalDB").edit().putString("FCM", "token-of-this-phone").commit(); // kept from the login

        // With several children stored, the splash opens the chooser instead of the dashboard.
        start(SplashActivity.class, null);
        UserSwitchActivity sw = opened(UserSwitchActivity.class);
        RecyclerView list = sw.findViewById(R.id.rvStudentSwitch);
        // Both children must be bound as rows.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        String shown = texts(sw);
        // Rows show each child's name and class.
        assertTrue(shown, shown.contains("Meera") && shown.contains("Kiran") && shown.contains("Class 6-B"));
        // the photo URL is the server's image path and the file name (it was built from the status value)
        java.lang.reflect.Field f = UserSwitchActivity.class.getDeclaredField("students");
        // students is private, so reflection reads its first entry and calls getPhotoUrl on it.
        f.setAccessible(true);
        Object first = ((java.util.List<?>) f.get(sw)).get(0);
        assertEquals(server.baseUrl() + "ab/images/students/student1002.png", first.getClass().getMethod("getPhotoUrl").invoke(first));

        // Tapping the second row rewrites the stored student to 1003 with that child's name and
        // opens the dashboard.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cardViewClick).performClick();
        assertEquals("1003", row("student_id"));
        assertEquals("Kiran", row("student_name"));
        assertNotNull(started(GridActivity.class));
    }

    @Test
    public void a14_addSibling_fromProfile_linksTheChosenChildrenOfTheMobile() throws Exception {
        loggedIn("1003");
        // A mobile-number login: mobile set and isNormalLogin "false", which makes the profile's
        // button read Add Sibling.
        prefs("Users").edit().putString("mobile", "9876500002").putString("isNormalLogin", "false").commit();
        // the photos' base (LocalDB "ImageUrl"; default the literal the code names)
        prefs("LocalDB").edit().putString("ImageUrl", server.baseUrl() + "ab/uploads/schools/").commit();
        Myprofile profile = start(Myprofile.class, null);
        assertEquals("Add Sibling", ((TextView) profile.findViewById(R.id.chgepass)).getText().toString());
        click(profile, R.id.chgepass);

        SiblingActivity sib = opened(SiblingActivity.class);
        RecyclerView list = sib.findViewById(R.id.rvSiblings);
        // The mobile has two children to offer.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        assertEquals("Select Sibling", sib.getSupportActionBar().getTitle());
        // Both rows are tapped to select them before confirming.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardViewClick).performClick();
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cardViewClick).performClick();
        click(sib, R.id.btnConfirm);

        assertNotNull(started(GridActivity.class));
        // user_data now holds both chosen children, the first with a photo URL built from
        // ImageUrl, school id 101 and the file name.
        JSONArray users = new JSONArray(prefs("Users").getString("user_data", ""));
        assertEquals(2, users.length());
        assertEquals("Meera", users.getJSONObject(0).getString("student_name"));
        assertEquals(server.baseUrl() + "ab/uploads/schools/101/student1002.png", users.getJSONObject(0).getString("student_profile"));
        // The server marks the linked sibling as logged in.
        assertTrue(student("1002").getBoolean("logged_in"));
    }

    @Test
    public void siblings_needAMobileLogin() throws Exception {
        loggedIn("1001");
        Myprofile profile = start(Myprofile.class, null);
        // a registration-number login offers the password change instead
        assertEquals("Change Password", ((TextView) profile.findViewById(R.id.chgepass)).getText().toString());
        // Opened directly after a registration-number login, the sibling screen finishes at once,
        // toasts and sends the user to MobileLogin.
        SiblingActivity sib = start(SiblingActivity.class, null);
        assertTrue(sib.isFinishing());
        assertEquals("Please Login With Mobile Number", toast());
        assertNotNull(started(MobileLogin.class));
    }

    @Test
    public void a15_profileTile_showsTheStudentAndParentFromTheServer() throws Exception {
        loggedIn("1001");
        GridActivity grid = start(GridActivity.class, null);
        tapTile(grid, "PROFILE");
        Myprofile p = opened(Myprofile.class);
        // Profile fields fill only after the server answers, so the test waits for the first name.
        waitFor(() -> ((TextView) p.findViewById(R.id.fname)).getText().length() > 0);
        String shown = texts(p);
        JSONObject st = student("1001");
        // Shown values include the name, date of birth, class and residence phone from the seeded
        // record.
        assertTrue(shown, shown.contains("Arjun") && shown.contains(st.getString("dob")) && shown.contains("Class 4-A")
                && shown.contains(st.getString("residence_phone")));
    }

    @Test
    public void a16_changePassword_fromProfile_isStoredOnTheServerAndOnThePhone() throws Exception {
        loggedIn("1001");
        click(start(Myprofile.class, null), R.id.chgepass);
        Changepassword cp = opened(Changepassword.class);
        // textView2 and textView3 are the new and confirm fields; textView4 is the submit button.
        type(cp, R.id.textView2, "newpass1");
        type(cp, R.id.textView3, "newpass1");
        click(cp, R.id.textView4);
        waitToast("Password changed successfully!");
        // The new password is stored in two places: the server record and the SchoolParent upwd
        // column.
        assertEquals("newpass1", student("1001").getString("password"));
        assertEquals("newpass1", row("upwd"));
        assertNotNull(started(GridActivity.class));
    }

    @Test
    public void changePassword_refusesEmptyFieldsAndAMismatch() throws Exception {
        loggedIn("1001");
        Changepassword cp = start(Changepassword.class, null);
        // Only the new field is filled, so the empty-fields toast appears at once.
        type(cp, R.id.textView2, "newpass1");
        click(cp, R.id.textView4);
        assertEquals("Fields should not be empty", toast());
        // Both filled but different: the mismatch toast may come later, so the test waits for it.
        type(cp, R.id.textView3, "other");
        click(cp, R.id.textView4);
        waitToast("Password and confirm password do not match");
        // Neither attempt reached the server, so the seeded password is unchanged.
        assertEquals("1001pass", student("1001").getString("password"));
    }

    @Test
    public void a17_settingsTile_showsTheVersionAndMutesNotifications() throws Exception {
        loggedIn("1001");
        tapTile(start(GridActivity.class, null), "SETTINGS");
        Parent_Settings s = opened(Parent_Settings.class);
        String shown = texts(s);
        // The screen prints the version name and version code.
        assertTrue(shown, shown.contains("Version Name : 0107_21") && shown.contains("Version Code : 32"));
        assertEquals("SETTINGS", s.getSupportActionBar().getTitle());
        ToggleButton mute = s.findViewById(R.id.togbtn1);
        // Notifications start unmuted.
        assertFalse(mute.isChecked());
        mute.performClick();
        assertEquals("Notifications are turned off", toast());
        // The mute column holds "0" while notifications are off and "1" once they are back on.
        assertEquals("0", row("mute"));
        mute.performClick();
        assertEquals("1", row("mute"));
    }

    @Test
    public void a18_logout_fromSettings_clearsThePhoneAndTellsTheServer() throws Exception {
        loggedIn("1001");
        Parent_Settings s = start(Parent_Settings.class, null);
        ((ToggleButton) s.findViewById(R.id.togbtn2)).performClick();
        // togbtn2, pressed just above, is the logout toggle.
        waitToast("You are Logged out");
        Intent splash = started(SplashActivity.class);
        // The splash intent clears the task, so no logged-in screen stays on the back stack.
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Logout empties SchoolParent, the Users preferences and the LocalDB Url, and the server
        // flags the student as logged out.
        assertNull(row("student_id"));
        assertTrue(prefs("Users").getAll().isEmpty());
        assertEquals("", prefs("LocalDB").getString("Url", ""));
        assertFalse(student("1001").getBoolean("logged_in"));
    }

    @Test
    public void forcedLogout_whenTheServerAnswersStatus9() throws Exception {
        loggedIn("1004"); // an inactive student
        // Opening the dashboard for an inactive student ends at the splash with the not-authorised
        // toast and all local login data cleared.
        start(GridActivity.class, null);
        assertNotNull(started(SplashActivity.class));
        assertEquals("You are not Authorised to Use the App / Please Contact Admin", toast());
        assertNull(row("student_id"));
        assertTrue(prefs("Users").getAll().isEmpty());
    }

    private Parent_Settings debugPassword(String password) throws Exception {
        loggedIn("1001");
        // Both debug endpoints point at the test server before Settings opens.
        prefs("LocalDB").edit().putString("DebugPasswordUrl", server.baseUrl() + "validateDebugPassword.php")
                .putString("ServersListUrl", server.baseUrl() + "getServersList.php").commit();
        Parent_Settings s = start(Parent_Settings.class, null);
        // Five taps on the version label open the DEBUG password dialog.
        for (int i = 0; i < 5; i++) click(s, R.id.tvVersion);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Password for DEBUG", shadowOf(d).getTitle().toString());
        ((EditText) shadowOf(d).getView()).setText(password);
        // The dialog's view is the password EditText; OK submits what was typed.
        pressOk(d);
        return s;
    }

    @Test
    public void a19_debugMode_passwordThenServerListThenTheChoiceIsStored() throws Exception {
        debugPassword("school@debug");
        DebugActivity dbg = opened(DebugActivity.class);
        // Entering debug mode already clears the stored student.
        assertNull(row("student_id"));
        Spinner servers = dbg.findViewById(R.id.spUrls);
        waitFor(() -> servers.getAdapter().getCount() == 1);
        // The server list holds one entry, the test server's base URL, selected by default.
        assertEquals(server.baseUrl(), servers.getSelectedItem());
        type(dbg, R.id.etPackage, "com.pridevio.worldone");
        // Mode and Url are reset just before confirming, so the values read after the click come
        // from it.
        prefs("LocalDB").edit().putString("Mode", "0").putString("Url", "").commit();
        click(dbg, R.id.btn_click);
        opened(SplashActivity.class);
        assertEquals("Ur on Debug Mode", toast());
        // The choice is stored: Url is the chosen server, Mode "1", package the typed name.
        assertEquals(server.baseUrl(), prefs("LocalDB").getString("Url", ""));
        assertEquals("1", prefs("LocalDB").getString("Mode", ""));
        assertEquals("com.pridevio.worldone", prefs("LocalDB").getString("package", ""));
    }

    @Test
    public void debugMode_leavingIt_logsOutAtTheProductionUrl() throws Exception {
        loggedIn("1001");
        // Logout on leaving debug mode goes to ProductionUrl, set to the test server so the server
        // records it.
        prefs("LocalDB").edit().putString("ProductionUrl", server.baseUrl()).commit();
        click(start(Parent_Settings.class, null), R.id.exitDebug);
        waitToast("You are Logged out");
        assertNotNull(started(SplashActivity.class));
        assertFalse(student("1001").getBoolean("logged_in"));
    }

    @Test
    public void debugMode_refusesAWrongPassword() throws Exception {
        Parent_Settings s = debugPassword("guess");
        // The wrong password shows only in the log under the tag Response; no screen opens, the
        // student stays logged in and Settings stays open.
        waitFor(() -> ShadowLog.getLogsForTag("Response").stream().anyMatch(l -> l.msg.contains("Invalid password")));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("1001", row("student_id"));
        assertFalse(s.isFinishing());
    }

    // ---- A20 to A22: push ----

    @Test
    public void a20_push_postsANotificationWhoseTapOpensTheTargetScreen() throws Exception {
        loggedIn("1001");
        push(null, new JSONObject().put("message", "Maths homework posted").put("target", "homework"));
        Notification n = onlyNotification();
        // Title is the app name and text is the message.
        assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Maths homework posted", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Sending the content intent stands for the user's tap.
        n.contentIntent.send();
        HomeWorkTabsActivity hw = opened(HomeWorkTabsActivity.class);
        assertEquals("HOMEWORK", hw.getSupportActionBar().getTitle());
    }

    @Test
    public void push_withoutATarget_postsNothingAndDoesNotStopTheService() throws Exception {
        loggedIn("1001");
        // No target means no notification; an exception from the service would fail the test.
        push(null, new JSONObject().put("message", "School closed tomorrow"));
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void push_eachTargetOpensItsScreen() throws Exception {
        loggedIn("1001");
        // Target to screen: event and holiday both open the calendar, welcome_message the
        // dashboard, and an unknown target such as something_new the splash.
        Object[][] table = {
                {"homework", HomeWorkTabsActivity.class}, {"assignment", HomeWorkTabsActivity.class},
                {"trip", Transport.class}, {"attendence", Attendance.class}, {"showcase", ShowCase_updated.class},
                {"notification", Parent_NotificationView.class}, {"event", Callendar_updated.class},
                {"holiday", Callendar_updated.class}, {"invoice", FeeReceiptActivity.class},
                {"progress_report", ProgressnewActivity.class}, {"exam", Examtimetable.class},
                {"circular", CircularsActivity.class}, {"digital_content", DigitalContentActivity.class},
                {"online_exam", OnlineExamsActivity.class}, {"welcome_message", GridActivity.class},
                {"something_new", SplashActivity.class}};
        // One service instance is reused for every row.
        MyFirebaseMessagingService svc = null;
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        for (Object[] t : table) {
            // Cleared per row so onlyNotification sees only this push.
            nm.cancelAll();
            svc = push(svc, new JSONObject().put("message", "about " + t[0]).put("target", t[0])
                    .put("invoice_id", "5001").put("notification_id", "2"));
            Intent tap = tapTarget(onlyNotification());
            assertEquals((String) t[0], ((Class<?>) t[1]).getName(), tap.getComponent().getClassName());
            // Invoice taps carry invoice_id; assignment taps carry the message text as type.
            if (t[0].equals("invoice")) assertEquals("5001", tap.getStringExtra("invoice_id"));
            if (t[0].equals("assignment")) assertEquals("about assignment", tap.getStringExtra("type"));
        }
    }

    @Test
    public void a21_voiceMessage_downloadsTheAudioAndASwipeUpPlaysItAndReportsIt() throws Exception {
        loggedIn("1001");
        // A voice message carries the audio URL, the screen to open on tap and an integer id.
        push(null, new JSONObject().put("message", "Holiday tomorrow").put("target", "voice_message")
                .put("audio", server.baseUrl() + "ab/audio/voice_message.wav").put("redirection_target", "holiday")
                .put("voice_message_id", 301));
        Intent call = started(CallingActivity.class);
        // The id reaches CallingActivity as the string "301".
        assertEquals("301", call.getStringExtra("voice_message_id"));
        String audio = prefs("LocalDB").getString("Audio", "");
        // The audio is saved locally, its path kept in LocalDB Audio, with the same length as the
        // server's file.
        assertEquals(new File(SchoolServer.DATA, "files/ab/audio/voice_message.wav").length(), new File(audio).length());
        Notification n = onlyNotification();
        // Posted on channel "2"; its tap opens the calendar, from the holiday redirection target.
        assertEquals("2", n.getChannelId());
        assertEquals(Callendar_updated.class.getName(), tapTarget(n).getComponent().getClassName());

        // Registers a 3000 ms track with no preparation delay for that file so the shadow player
        // can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(audio)), new ShadowMediaPlayer.MediaInfo(3000, 0));
        CallingActivity screen = Robolectric.buildActivity(CallingActivity.class, call).setup().get();
        View accept = screen.findViewById(R.id.ivAccept);
        long t0 = SystemClock.uptimeMillis();
        // An upward swipe on the accept button: down at y 400, moves to 250 and 100, up at 50, all
        // within 50 ms.
        accept.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, 50, 400, 0));
        accept.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 20, MotionEvent.ACTION_MOVE, 50, 250, 0));
        accept.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 40, MotionEvent.ACTION_MOVE, 50, 100, 0));
        accept.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        // After the swipe the audio plays, the accept button hides and the notification is
        // removed.
        assertTrue(screen.player.isPlaying());
        assertEquals(View.GONE, accept.getVisibility());
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        JSONObject vm = server.seed("area-b").getJSONArray("voice_messages").getJSONObject(0);
        // Playback is reported to the server, which marks the voice message heard.
        waitFor(() -> vm.optString("status").equals("heard"));
    }

    @Test
    public void a22_popupNotification_showsTheMessageAndItsButtonOpensTheInbox() throws Exception {
        loggedIn("1001");
        push(null, new JSONObject().put("message", "PTM on Friday").put("target", "notification").put("notification_id", "2"));
        // A notification push stores its notification_id in LocalDB.
        assertEquals("2", prefs("LocalDB").getString("notification_id", ""));
        Notification_popup pop = opened(Notification_popup.class);
        String shown = texts(pop);
        // The popup shows the message under the title made of the app name and " - Notification".
        assertTrue(shown, shown.contains("PTM on Friday") && shown.contains(app.getString(R.string.app_name) + " - Notification"));
        click(pop, R.id.submit);
        // Its button opens the inbox with the extra inbox set to "yes".
        assertEquals("yes", started(InboxNotificationsActivity.class).getStringExtra("inbox"));
    }

    @Test
    public void popup_showcaseGoesToTheShowcase() throws Exception {
        loggedIn("1001");
        push(null, new JSONObject().put("message", "Sports day photos").put("target", "showcase"));
        Notification_popup pop = opened(Notification_popup.class);
        click(pop, R.id.submit);
        // A showcase push makes the same button open the showcase with showcase "yes".
        assertEquals("yes", started(ShowCase_updated.class).getStringExtra("showcase"));
    }

    // ---- A23: share ----

    @Test
    public void a23_sharedPdf_isSubmittedAsHomework() throws Exception {
        loggedIn("1001");
        File f = pdf("worksheet.pdf", "%PDF-1.4 worksheet".getBytes());
        ShareUploadActivity a = start(ShareUploadActivity.class, share("application/pdf", f));
        // A PDF share with no pending exam is treated as homework.
        assertEquals("Upload Homework", a.getSupportActionBar().getTitle());
        Spinner subjects = a.findViewById(R.id.spSubjects);
        // Waits for the three subject entries.
        waitFor(() -> subjects.getAdapter() != null && subjects.getAdapter().getCount() == 3);
        assertEquals("worksheet.pdf", ((TextView) a.findViewById(R.id.pdf_name)).getText().toString());
        // Position 1 is the subject stored as subject_id 502.
        subjects.setSelection(1);
        // Runs the selection's posted callback before uploading.
        shadowOf(Looper.getMainLooper()).idle();
        // Counts existing submissions so the new one is found at that index.
        int before = server.seed("area-c").getJSONArray("submissions").length();
        click(a, R.id.btnupPdf);
        waitFor(() -> dialogMessage().equals("Your HomeWork/Assignment is Submitted Successfully"));
        JSONArray subs = server.seed("area-c").getJSONArray("submissions");
        assertEquals(before + 1, subs.length());
        assertEquals("502", subs.getJSONObject(before).getString("subject_id"));
        pressOk(ShadowAlertDialog.getLatestAlertDialog());
        // Pressing OK returns to the dashboard.
        assertNotNull(started(GridActivity.class));
    }

    @Test
    public void sharedPdf_asAnExamAnswerSheet_isTakenInTimeAndRefusedAfter() throws Exception {
        loggedIn("1001");
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        // Two passes: exam 4 with subject 503 is accepted, exam 5 with subject 501 is refused as
        // past its time.
        for (String[] exam : new String[][]{{"4", "503", "Your Exam is Submitted Successfully"},
                {"5", "501", "You Cannot upload Exam! AfterExam Time is Completed"}}) {
            // isExam "yes" with today's ExamDate, plus the ol_exam details, make the share an exam
            // submission.
            prefs("LocalDB").edit().putString("isExam", "yes").putString("ExamDate", today).commit();
            prefs("ol_exam").edit().putString("exam_id", exam[0]).putString("subject_id", exam[1])
                    .putString("exam_name", "Written Test(Subjective Test)").putString("sub_name", "Science").commit();
            ShareUploadActivity a = start(ShareUploadActivity.class, share("application/pdf", pdf("answers.pdf", "%PDF-1.4 a".getBytes())));
            assertEquals("Exam Submission", a.getSupportActionBar().getTitle());
            // The screen names the exam as "Written Test Exam".
            assertTrue(texts(a).contains("Written Test Exam"));
            click(a, R.id.btnupPdf);
            waitFor(() -> dialogMessage().equals(exam[2]));
            pressOk(ShadowAlertDialog.getLatestAlertDialog());
            // isExam is set back to "no" after either outcome.
            assertEquals("no", prefs("LocalDB").getString("isExam", ""));
        }
        // Only the accepted pass stored an answer sheet.
        assertEquals(1, server.seed("area-d").getJSONArray("answer_sheets").length());
    }

    @Test
    public void share_refusesANonPdfAndAnOwnPrivateFile() throws Exception {
        loggedIn("1001");
        // A PDF inside the app's private files folder.
        File own = new File(app.getFilesDir(), "own.pdf");
        Files.write(own.toPath(), "%PDF-1.4 own".getBytes());
        // First an image/png share despite the .pdf name, then an application/pdf from the app's
        // own folder; both leave the name blank and are refused.
        for (Intent send : new Intent[]{share("image/png", pdf("photo.pdf", "x".getBytes())), share("application/pdf", own)}) {
            ShareUploadActivity a = start(ShareUploadActivity.class, send);
            assertEquals("", ((TextView) a.findViewById(R.id.pdf_name)).getText().toString());
            click(a, R.id.btnupPdf);
            assertEquals("Please Select .pdf file", toast());
        }
    }

    // ---- A24: admission ----

    @Test
    public void a24_admissionEnquiry_isSentAndTheFeeGoesThroughTheGatewayUnpaid() throws Exception {
        // An empty enquiry_id starts a new enquiry; the father's mobile comes pre-filled.
        AdmissionFormActivity form = start(AdmissionFormActivity.class, new Intent(app, AdmissionFormActivity.class)
                .putExtra("school_id", "101").putExtra("enquiry_id", "").putExtra("father_mobile", "9876500001"));
        type(form, R.id.student_name, "Ravi");
        type(form, R.id.class_opted, "Class 1");
        type(form, R.id.father_name, "Suresh");
        click(form, R.id.student_dob);
        DatePickerDialog dob = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month index 4 is May because DatePicker months count from 0, so the field shows month 05
        // and the server gets the yyyy-MM-dd form.
        dob.updateDate(2018, 4, 7);
        pressOk(dob);
        assertEquals("07/05/2018", ((EditText) form.findViewById(R.id.student_dob)).getText().toString());
        click(form, R.id.submit_application);

        // A complete form sends the enquiry and opens the payment screen.
        Payment_Activity pay = opened(Payment_Activity.class);
        JSONObject enquiry = server.seed("area-b").getJSONArray("enquiries").getJSONObject(0);
        assertEquals("Ravi", enquiry.getString("student_name"));
        assertEquals("2018-05-07", enquiry.getString("dob"));
        assertEquals("9876500001", enquiry.getString("mobile"));
        // The payment screen starts the gateway for a result with amount "500".
        Intent toGateway = shadowOf(pay).getNextStartedActivityForResult().intent;
        assertEquals("500", toGateway.getStringExtra("amt"));
        // The gateway is only created, not resumed, and whatever result it holds is fed back; the
        // enquiry stays unpaid and the payment screen finishes.
        Activity gateway = Robolectric.buildActivity(PayActivity.class, toGateway).create().get();
        shadowOf(pay).receiveResult(toGateway, shadowOf(gateway).getResultCode(), shadowOf(gateway).getResultIntent());
        waitToast("Data Updated");
        assertEquals("unpaid", enquiry.getString("payment_status"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void admission_aFieldClearedAfterAFirstTry_isRefused() throws Exception {
        AdmissionFormActivity form = start(AdmissionFormActivity.class, new Intent(app, AdmissionFormActivity.class)
                .putExtra("school_id", "101").putExtra("enquiry_id", "").putExtra("father_mobile", "9876500001"));
        type(form, R.id.student_name, "Ravi");
        type(form, R.id.class_opted, "Class 1");
        type(form, R.id.father_name, "Suresh");
        click(form, R.id.submit_application); // no date of birth yet
        // Clearing the father's name after the first try must still be caught on the next submit.
        type(form, R.id.father_name, "");
        click(form, R.id.student_dob);
        // Accepts the picker's default date.
        pressOk((DatePickerDialog) ShadowDialog.getLatestDialog());
        click(form, R.id.submit_application);
        // The refused field shows "Cannot be Empty" as its error.
        assertEquals("Cannot be Empty", String.valueOf(((EditText) form.findViewById(R.id.father_name)).getError()));
        type(form, R.id.father_name, "Suresh");
        // Only this last submit reaches the server: one enquiry, with the refilled father's name.
        click(form, R.id.submit_application);
        started(Payment_Activity.class);
        JSONArray enquiries = server.seed("area-b").getJSONArray("enquiries");
        assertEquals(1, enquiries.length());
        assertEquals("Suresh", enquiries.getJSONObject(0).getString("father_name"));
    }

    @Test
    public void admission_refusesEmptyRequiredFields() throws Exception {
        AdmissionFormActivity form = start(AdmissionFormActivity.class, new Intent(app, AdmissionFormActivity.class)
                .putExtra("school_id", "101").putExtra("enquiry_id", "").putExtra("father_mobile", ""));
        click(form, R.id.submit_application);
        // All five required fields, including the father's mobile left empty in the intent, get
        // the same error.
        for (int id : new int[]{R.id.student_name, R.id.student_dob, R.id.father_name, R.id.class_opted, R.id.father_mob}) {
            assertEquals("Cannot be Empty", String.valueOf(((EditText) form.findViewById(id)).getError()));
        }
        // Runs posted work so any request would already have been made before checking that none
        // was.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, server.seed("area-b").getJSONArray("enquiries").length());
    }
}
