/*
 * Robolectric tests that drive the app's launcher, logins, dashboard and tile actions against the
 * local school server that the base class starts, checking screens, toasts, dialogs, stored rows
 * and the server's seed JSON. Each test first sets state (a login row through loggedIn, prefs, or
 * edits to the server seed), then starts an activity and walks on with follow() and started(),
 * which read the queue of intents the app started. Server answers arrive on other threads, so
 * checks poll with waitFor. Because started() drains the whole intent queue, any intent it does
 * not return is lost to later calls.
 */
package com.pridevio.worldone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.auth.api.credentials.Credential;
import com.pridevio.worldone.MobileLogin.ChooseStudentActivity;
import com.pridevio.worldone.MobileLogin.MobileLogin;
import com.pridevio.worldone.MobileLogin.MobileLogin_SingleSchool;
import com.pridevio.worldone.MobileLogin.ParentLogin_SingleSchool;
import com.pridevio.worldone.MobileLogin.SiblingActivity;
import com.pridevio.worldone.activities.HomeWorkTabsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import schoolserver.SchoolServer;

/** Jobs A1–A12: the launcher's routing, the logins, the dashboard and what its tiles open. */
public class LoginDashboardJobsTest extends JobTestBase {

    @Before
    public void device() {
        ShadowSettings.setCanDrawOverlays(true); // the parent allowed pop-ups already
    }

    // ---- A1 start ----

    @Test
    public void a1_launcherTakesLoggedInParentHomeAfterRefreshingTheClass() throws Exception {
        loggedIn("1001");
        // Writes a class id the server does not hold into every row (a null where clause), so the
        // final wait can only pass once the launcher has replaced it with the server's value "11".
        ContentValues stale = new ContentValues();
        stale.put("class_id", "99");
        SQLiteDatabase db = app.openOrCreateDatabase("SchoolParent", 0, null);
        db.update("SchoolParent", stale, null, null);
        db.close();
        // The test's own thread is the main looper thread here, so its stack shows whether
        // SplashActivity.onCreate is still running.
        Thread main = Thread.currentThread(); // Splash's background read starts only once onCreate waits for it (or ends)
        // Every AsyncTask then runs on a new thread that spins until the main thread has either
        // left onCreate or is blocked in AsyncTask.get; the read never finishes before onCreate
        // reaches that point.
        ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(() -> {
            while (inCall(main, "SplashActivity", "onCreate") && !inCall(main, "android.os.AsyncTask", "get")) {
                Thread.onSpinWait();
            }
            task.run();
        }).start());
        start(SplashActivity.class, null);
        // follow() builds the screen the launcher opened; a logged-in parent with an active school
        // lands on the dashboard.
        assertEquals(GridActivity.class, follow().getClass());
        waitFor(() -> "11".equals(row("class_id"))); // E2 at start-up: needs the login state read before onCreate goes on
    }

    @Test
    public void a1_inactiveSchoolStopsAtCallAdministrator() throws Exception {
        // Student 3001's school is inactive in the seed, so the launcher stops at a blocking
        // dialog.
        loggedIn("3001");
        Activity splash = start(SplashActivity.class, null);
        waitFor(() -> dialogTexts().contains("Please Call School Administrator"));
        ShadowDialog.getLatestDialog().findViewById(R.id.ocp_button).performClick();
        assertTrue(splash.isFinishing());
        // Passing false checks the intent queue once, without waiting, so this asserts that
        // closing the dialog opened no screen.
        assertNull(started(false));
    }

    // ---- A2 mobile + OTP ----

    @Test
    public void a2_mobileOtpLoginFromLauncher() throws Exception {
        start(SplashActivity.class, null);
        // With no login row the launcher opens the single-school mobile screen.
        Activity login = follow();
        assertEquals(MobileLogin_SingleSchool.class, login.getClass());
        sendOtp(login, "9876500001");
        waitFor(() -> texts(login).contains("OTP Sent to 9876500001"));
        // The screen shows the account's e-mail with its middle masked.
        assertTrue(texts(login).contains("rav******r@mail.example"));
        login.findViewById(R.id.tvResend).performClick();
        // Each OTP SMS is appended to the seed's "sms_outbox", so two entries mean the resend
        // reached the server.
        waitFor(() -> server.seed("area-b").optJSONArray("sms_outbox").length() == 2); // the same OTP again
        // OTPs are keyed "school id/mobile"; this reads the code the server generated for school
        // 101.
        submitOtp(login, otp("101/9876500001"));
        Activity home = follow();
        assertEquals(GridActivity.class, home.getClass());
        waitFor(() -> texts(home).contains("Green Valley School - City Branch"));
        assertTrue(texts(home).contains("Arjun"));
        // A mobile login stores the number in the "Users" prefs, while the row's uemail holds the
        // registration number.
        assertEquals("9876500001", app.getSharedPreferences("Users", 0).getString("mobile", ""));
        assertEquals("GVS1001", row("uemail"));
    }

    @Test
    public void a2_hintPickedNumberOnFirstFocusLogsInWithoutOtp() throws Exception {
        start(SplashActivity.class, null);
        MobileLogin_SingleSchool login = (MobileLogin_SingleSchool) follow();
        // Passing null only waits for the branch spinner to load, so the number field is still
        // empty when it gets focus.
        sendOtp(login, null);
        // The first focus of the empty field starts the phone-number hint picker instead of
        // waiting for typing.
        login.findViewById(R.id.etMobileNumber).requestFocus();
        Intent picker = shadowOf(app).getNextStartedActivity();
        assertEquals("com.google.android.gms.auth.api.credentials.PICKER", picker.getAction());
        // Feeds the picker's answer back by hand with request code 1000; the app takes the +91
        // number and logs in straight away.
        login.onActivityResult(1000, Activity.RESULT_OK,
                new Intent().putExtra(Credential.EXTRA_KEY, new Credential.Builder("+919876500001").build()));
        assertEquals(GridActivity.class, follow().getClass());
        // No OTP was stored for that school and number, which proves the OTP step was skipped.
        assertFalse(server.seed("area-b").optJSONObject("otps") != null
                && server.seed("area-b").getJSONObject("otps").has("101/9876500001"));
        assertEquals("1001", row("student_id"));
    }

    @Test
    public void a2_refusals_emptyUnknownInactiveAndWrongOtp() throws Exception {
        // An empty number is refused on the field itself, with no request to the server.
        Activity login = sendOtp(start(MobileLogin_SingleSchool.class, null), "");
        assertEquals("Cannot Be Empty", ((EditText) login.findViewById(R.id.etMobileNumber)).getError().toString());
        // An unknown number and then an inactive one are refused by the server, each with its own
        // dialog.
        sendOtp(login, "9876500099");
        waitFor(() -> dialogTexts().contains("Your Mobile Number Doesn't match with Students in Selected School"));
        ShadowDialog.getLatestDialog().dismiss();
        sendOtp(login, "9876500005");
        waitFor(() -> dialogTexts().contains("Your Account is Inactive."));

        // A fresh screen is used so the state of the refused attempts does not carry over into the
        // wrong-OTP case.
        Activity again = sendOtp(start(MobileLogin_SingleSchool.class, null), "9876500001");
        waitFor(() -> texts(again).contains("OTP Sent"));
        submitOtp(again, "0000");
        // The wrong code is rejected right after submitting, with no wait needed, and no screen
        // opens.
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        assertNull(started(false));
    }

    // ---- A3 multi-school screen (SiblingActivity sends a parent without a mobile there) ----

    @Test
    public void a2_newLoginAfterALogout_storesItsSettingsInItsOwnRow() throws Exception {
        // togbtn2 on the settings screen logs out, which clears the login state and the server
        // prefs.
        loggedIn("1001");
        ((ToggleButton) start(Parent_Settings.class, null).findViewById(R.id.togbtn2)).performClick();
        waitFor(() -> "You are Logged out".equals(ShadowToast.getTextOfLatestToast()));
        // The logout removed "Mode" and "Url", so the base URL is stored again before the launcher
        // runs.
        pointAtStandIn();
        follow(); // SplashActivity
        // The first follow() built the launcher, which opened the login screen; this builds that
        // screen.
        Activity login = sendOtp(follow(), "9876500001");
        waitFor(() -> texts(login).contains("OTP Sent"));
        submitOtp(login, otp("101/9876500001"));
        assertEquals(GridActivity.class, follow().getClass());
        ((ToggleButton) start(Parent_Settings.class, null).findViewById(R.id.togbtn1)).performClick();
        // row() reads the lowest id, so this shows the settings toggle wrote to the row the new
        // login created.
        assertEquals("0", row("mute")); // the settings update the row "id=1"
    }

    @Test
    public void a3_multiSchoolMobileLoginFromSibling() throws Exception {
        loggedIn("1001"); // a registration-number login: no mobile stored
        start(SiblingActivity.class, null);
        Activity login = follow();
        assertEquals(MobileLogin.class, login.getClass());
        AutoCompleteTextView school = login.findViewById(R.id.autoTextview);
        // The multi-school list loads from the server; three entries mean the list is complete
        // before a school name is typed.
        waitFor(() -> school.getAdapter() != null && school.getAdapter().getCount() == 3);
        school.setText("Green Valley School - Hill Branch");
        ((EditText) login.findViewById(R.id.etMobileNumber)).setText("9876500003");
        login.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> texts(login).contains("OTP Sent to 9876500003"));
        // The Hill Branch OTP is keyed under its school id, 102.
        submitOtp(login, otp("102/9876500003"));
        Activity home = follow();
        waitFor(() -> texts(home).contains("Green Valley School - Hill Branch"));
        assertTrue(texts(home).contains("Zoya"));
    }

    // ---- A4 choose children ----

    @Test
    public void a4_parentOfTwoChoosesBoth() throws Exception {
        Activity choose = chooser();
        RecyclerView cards = choose.findViewById(R.id.rvChildslist);
        // Tapping a card toggles its selection; both children are selected here.
        cards.getChildAt(0).findViewById(R.id.cardViewClick).performClick();
        cards.getChildAt(1).findViewById(R.id.cardViewClick).performClick();
        choose.findViewById(R.id.btnChoose).performClick();
        Activity home = follow();
        assertEquals(GridActivity.class, home.getClass());
        waitFor(() -> texts(home).contains("Meera"));
        // Choosing two children stores one "user_data" entry for each.
        assertEquals(2, new JSONArray(app.getSharedPreferences("Users", 0).getString("user_data", "")).length());
    }

    @Test
    public void a4_inactiveCardRefusedAndNoChoiceNoLogin() throws Exception {
        // Marks student 1003 inactive in the server seed before the chooser loads the children, so
        // the second card is refused.
        SchoolServer.find(server.seed("school").getJSONArray("students"), "student_id", "1003").put("status", "3");
        Activity choose = chooser();
        RecyclerView cards = choose.findViewById(R.id.rvChildslist);
        cards.getChildAt(1).findViewById(R.id.cardViewClick).performClick();
        assertTrue(dialogTexts().contains("You Cannot Login with Inactive Student."));
        ShadowDialog.getLatestDialog().dismiss();
        View meera = cards.getChildAt(0).findViewById(R.id.cardViewClick);
        // The second tap clears the first, so SUBMIT finds no child chosen.
        meera.performClick();
        meera.performClick();
        choose.findViewById(R.id.btnChoose).performClick();
        assertEquals("Please Choose a Child to Login", ShadowToast.getTextOfLatestToast());
        assertNull(started(false));
    }

    // ---- A5 registration number + password, then change it ----

    @Test
    public void a5_regNoLoginThenChangePassword() throws Exception {
        // The profile photo URL is built from this "ImageUrl" base: the assertion below expects
        // base + "101/student1001.png" for school 101, student 1001.
        app.getSharedPreferences("LocalDB", 0).edit().putString("ImageUrl", server.baseUrl() + "ab/uploads/schools/").commit();
        start(SplashActivity.class, null);
        // The mobile screen's link switches to the registration-number login.
        follow().findViewById(R.id.tvNormalLogin).performClick();
        Activity login = follow();
        assertEquals(ParentLogin_SingleSchool.class, login.getClass());
        Activity change = regNoLogin(login, "GVS1001", "1001pass");
        // A first registration-number login goes on to the change-password screen.
        assertEquals(Changepassword.class, change.getClass());
        assertEquals("1001", row("student_id"));
        assertEquals(server.baseUrl() + "ab/uploads/schools/101/student1001.png",
                new JSONArray(app.getSharedPreferences("Users", 0).getString("user_data", "")).getJSONObject(0).getString("student_profile"));
        ((EditText) change.findViewById(R.id.textView2)).setText("newpass1");
        ((EditText) change.findViewById(R.id.textView3)).setText("newpass1");
        // textView4 submits; the server saves the new password in the seed, which is checked
        // below.
        change.findViewById(R.id.textView4).performClick();
        waitFor(() -> "Password changed successfully!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("newpass1", SchoolServer.find(server.seed("school").getJSONArray("students"), "student_id", "1001")
                .getString("password"));
    }

    @Test
    public void a5_multiSchoolRegNoLogin() throws Exception {
        app.getSharedPreferences("LocalDB", 0).edit().putString("ImageUrl", server.baseUrl() + "ab/uploads/schools/").commit();
        loggedIn("1001"); // SiblingActivity opens this screen for a parent logged in without a mobile
        start(MobileLogin.class, null).findViewById(R.id.tvNormalLogin).performClick();
        Activity login = follow();
        // From the multi-school mobile screen, the link opens the multi-school registration-number
        // login.
        assertEquals(ParentLogin.class, login.getClass());
        AutoCompleteTextView school = login.findViewById(R.id.mrng1);
        waitFor(() -> school.getAdapter() != null && school.getAdapter().getCount() == 3);
        school.setText("Green Valley School - Hill Branch");
        typeLogin(login, "GVH2001", "2001pass");
        assertEquals(Changepassword.class, follow().getClass());
        assertEquals("2001", row("student_id"));
        assertEquals("Green Valley School - Hill Branch", row("school_name"));
        assertEquals(server.baseUrl() + "ab/uploads/schools/102/student2001.png",
                new JSONArray(app.getSharedPreferences("Users", 0).getString("user_data", "")).getJSONObject(1).getString("student_profile"));
    }

    @Test
    public void a5_refusals_emptyInvalidInactiveAlreadyAdded() throws Exception {
        loggedIn("1001");
        Activity login = start(ParentLogin_SingleSchool.class, null);
        // Empty fields are refused on the device, so the toast is checked at once.
        login.findViewById(R.id.login_parensub1).performClick();
        assertEquals("fields should not be empty", ShadowToast.getTextOfLatestToast());
        // A registration number already in the login state is refused before any request.
        typeLogin(login, "GVS1001", "anything");
        assertEquals("Student Already Added !", ShadowToast.getTextOfLatestToast());
        // A wrong password is refused by the server, so the test waits for the toast; an inactive
        // account gets a dialog instead.
        typeLogin(login, "GVS1003", "wrong");
        waitFor(() -> "Invalid Login Credentials".equals(ShadowToast.getTextOfLatestToast()));
        typeLogin(login, "GVS1004", "1004pass");
        waitFor(() -> dialogTexts().contains("Your Account is Inactive."));
        assertNull(started(false));
    }

    // ---- A6 dashboard ----

    @Test
    public void a6_dashboardShowsHeaderBannerTilesAndCounts() throws Exception {
        loggedIn("1001");
        Activity home = start(GridActivity.class, null);
        // The school name and the last tile show that both the header and the menu answers have
        // arrived.
        waitFor(() -> texts(home).contains("Green Valley School - City Branch") && texts(home).contains("SETTINGS"));
        String shown = texts(home);
        for (String s : new String[]{"Arjun", "HOMEWORK", "ATTENDANCE", "TRANSPORT", "CHAT SUPPORT", "SETTINGS"}) {
            assertTrue(s, shown.contains(s));
        }
        ImageView photo = home.findViewById(R.id.circularImageView);
        // Decodes the placeholder avatar so the wait can tell when the photo is replaced by the
        // downloaded one.
        Bitmap placeholder = BitmapFactory.decodeResource(app.getResources(), R.drawable.duser);
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
                && !((BitmapDrawable) photo.getDrawable()).getBitmap().sameAs(placeholder)); // the student's photo
        ViewPager banner = home.findViewById(R.id.cvp);
        waitFor(() -> banner.getAdapter() != null);
        assertEquals(2, banner.getAdapter().getCount()); // banner1.png, banner2.png
        // The expected badge is taken from the server's own count for these arguments, so the
        // check follows any change to the seed.
        String due = String.valueOf(server.count("60", "101", "1001", ""));
        assertEquals(due, ((TextView) tile(home, "APPOINTMENTS").findViewById(R.id.tvNotifCount)).getText().toString());
    }

    @Test
    public void a6_forcedUpdateBlocksWithoutIgnore() throws Exception {
        // Turns on a forced update with a version the app is expected to be behind.
        SchoolServer.find(server.seed("school").getJSONArray("schools"), "school_id", "101")
                .put("app_update_status", "Yes").put("app_force_update_status", "Yes").put("app_version", "2");
        loggedIn("1001");
        start(GridActivity.class, null);
        waitFor(() -> dialogTexts().contains("You have an app Update"));
        Dialog update = ShadowDialog.getLatestDialog();
        // A forced update hides the ignore button, so the dialog cannot be passed by.
        assertEquals(View.GONE, update.findViewById(R.id.ignore).getVisibility());
        update.findViewById(R.id.ocp_button).performClick();
        assertEquals("market://details?id=com.pridevio.worldone", started(true).getDataString());
        // Opening the store link leaves the dialog showing, so the dashboard stays blocked.
        assertTrue(update.isShowing());
    }

    // ---- A7 tiles and the fee lock ----

    @Test
    public void a7_restrictedTileOpensWhenNoDues() throws Exception {
        loggedIn("1001");
        tap(start(GridActivity.class, null), "HOMEWORK");
        // Student 1001 has no dues, so a restricted tile opens its screen directly.
        assertEquals(HomeWorkTabsActivity.class.getName(), started(true).getComponent().getClassName());
    }

    @Test
    public void a7_feeLockShowsDuesOnRestrictedTilesOnly() throws Exception {
        // Student 1002 has overdue fees, so restricted tiles show the dues dialog instead of
        // opening.
        loggedIn("1002");
        Activity home = start(GridActivity.class, null);
        tap(home, "HOMEWORK");
        waitFor(() -> dialogTexts().contains("Transport Fee - Term 1"));
        assertTrue(dialogTexts().contains("Past Due 30 Days"));
        assertNull(started(false));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        tap(home, "NOTIFICATIONS"); // restriction "no"
        assertTrue(started(true).getComponent().getClassName().endsWith("InboxNotificationsActivity"));
    }

    @Test
    public void a7_fallbackGridOpensItsLaterTiles() throws Exception {
        // An empty menu for school 101 makes the dashboard use its built-in grid.
        server.seed("area-b").getJSONObject("menu").put("101", new JSONArray()); // the school's menu lists no modules
        loggedIn("1001");
        tap(start(GridActivity.class, null), "CIRCULARS");
        assertTrue(started(true).getComponent().getClassName().endsWith("CircularsActivity"));
    }

    // ---- A8 fee dues ----

    @Test
    public void a8_feeReminderThenPay() throws Exception {
        loggedIn("1003");
        // The launcher records the reminder for today, and the dashboard then shows the due fees.
        start(SplashActivity.class, null); // it adds today's reminder mark
        assertEquals(GridActivity.class, follow().getClass());
        waitFor(() -> dialogTexts().contains("Due in 5 Days"));
        assertTrue(dialogTexts().contains("Tuition Fee - Term 2"));
        assertTrue(dialogTexts().contains("\u20B9 9000"));
        // The dialog's pay button opens the fees screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        assertEquals(Fees_Act.class.getName(), started(true).getComponent().getClassName());
    }

    @Test
    public void a8_reminderDismissedIsMarkedForToday() throws Exception {
        loggedIn("1003");
        // Stores today's reminder mark as "0", so the dashboard still shows the reminder.
        app.getSharedPreferences("LocalDB", 0).edit().putString("date", new JSONObject().put(today(), "0").toString()).commit();
        start(GridActivity.class, null);
        waitFor(() -> dialogTexts().contains("Due in 5 Days"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        // Dismissing it sets today's mark to "1".
        assertEquals("1", new JSONObject(app.getSharedPreferences("LocalDB", 0).getString("date", "")).getString(today()));
    }

    // ---- A9 pending payment: receipt and invoice PDF ----

    @Test
    public void a9_pendingPaymentShowsReceiptAndDownloadsInvoice() throws Exception {
        loggedIn("1001");
        // Two payment requests go straight to the server, and only the first gets a successful
        // response, so MT76 stays pending.
        JSONObject tx = post("paymentRequest.php", new JSONObject().put("school_id", "101").put("student_id", "1001")
                .put("fee_dts_id", "1105").put("amounts", "11400").put("mer_txn", "MT77"));
        post("paymentRequest.php", new JSONObject().put("school_id", "101").put("student_id", "1001")
                .put("fee_dts_id", "1105").put("amounts", "11400").put("mer_txn", "MT76")); // still pending
        post("paymentResponse.php", new JSONObject().put("transaction_id", tx.getString("transaction_id"))
                .put("f_code", "Ok").put("mmp_txn", "ATOM5551"));
        // The app keeps pending merchant transaction ids in this prefs string.
        app.getSharedPreferences("Users", 0).edit().putString("mer_txns", "[MT76, MT77]").commit();
        start(GridActivity.class, null);
        waitFor(() -> dialogTexts().contains("\u20B911400"));
        Dialog receipt = ShadowDialog.getLatestDialog();
        assertTrue(dialogTexts().contains("ATOM5551"));
        // After showing MT77's receipt the app drops it from the pending list, keeping MT76.
        assertEquals("[MT76]", app.getSharedPreferences("Users", 0).getString("mer_txns", "?"));
        receipt.findViewById(R.id.btnDownload).performClick();
        Intent view = started(true);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The invoice is written under the external cache dir, in the app name's folder, named
        // after the gateway transaction id.
        File pdf = new File(app.getExternalCacheDir(), app.getString(R.string.app_name) + "/Invoices/ATOM5551.pdf");
        assertTrue(pdf.length() > 0);
    }

    // ---- A11 chat support (A10 transport: StoreAppointmentsJobsTest, with B21) ----

    @Test
    public void a11_chatSupportTileOpensChat() throws Exception {
        loggedIn("1001");
        tap(start(GridActivity.class, null), "CHAT SUPPORT");
        Intent next = started(true);
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        // The school's chat_url is opened as a VIEW intent.
        assertEquals(server.baseUrl() + "ab/pages/chat.html", next.getDataString());
    }

    @Test
    public void a11_noAgents() throws Exception {
        // An empty chat_url gives the no-agents toast instead of a VIEW intent.
        SchoolServer.find(server.seed("school").getJSONArray("schools"), "school_id", "101").put("chat_url", "");
        loggedIn("1001");
        tap(start(GridActivity.class, null), "CHAT SUPPORT");
        waitFor(() -> "Agents Not Available".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- A12 switch child ----

    @Test
    public void a12_switchToSiblingFromAvatar() throws Exception {
        // The first login's "user_data" entry is kept, because the second loggedIn replaces the
        // prefs.
        loggedIn("1002");
        JSONArray meera = new JSONArray(app.getSharedPreferences("Users", 0).getString("user_data", ""));
        loggedIn("1003");
        // Appends the saved entry so the overlay lists two children with the sibling at position
        // 1.
        JSONArray both = new JSONArray(app.getSharedPreferences("Users", 0).getString("user_data", "")).put(meera.get(0));
        app.getSharedPreferences("Users", 0).edit().putString("user_data", both.toString()).commit();
        SQLiteDatabase db = app.openOrCreateDatabase("SchoolParent", 0, null);
        // Only the current child remains in the table, so the check below shows that switching
        // wrote the sibling's row.
        db.delete("SchoolParent", "student_id=?", new String[]{"1002"});
        db.close();
        Activity home = start(GridActivity.class, null);
        waitFor(() -> texts(home).contains("Kiran"));
        pickChild(home, 1);
        Activity again = follow();
        assertEquals(GridActivity.class, again.getClass());
        waitFor(() -> texts(again).contains("Meera"));
        assertEquals("1002", row("student_id"));
    }

    // ---- helpers ----

    /**
     * The next intent the app started, past the storage-permission request (GridActivity) and the phone-number
     * hint picker (first focus of the mobile field), which stay unanswered here; waits for one if asked to.
     */
    private Intent started(boolean wait) {
        // A one-element array lets the lambda keep the match between polls.
        Intent[] next = new Intent[1];
        BooleanSupplier found = () -> {
            // Drains every queued intent but keeps only the first one that names a component or is
            // a VIEW; later ones in the same drain are dropped.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next[0] == null && (i.getComponent() != null || Intent.ACTION_VIEW.equals(i.getAction()))) next[0] = i;
            }
            return next[0] != null;
        };
        // When waiting, the drain repeats while the main looper advances; otherwise one pass,
        // which returns null if nothing matched.
        if (wait) waitFor(found); else found.getAsBoolean();
        return next[0];
    }

    /** The screen the app opened last, built and shown. */
    private Activity follow() throws Exception {
        // Class.forName on the intent's component turns it into the activity class, which
        // Robolectric builds and brings to the resumed state.
        Intent i = started(true);
        return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i)
                .setup().get();
    }

    /** The single-school mobile screen, its branch picked; types the number (unless null) and taps SEND OTP. */
    private Activity sendOtp(Activity login, String mobile) {
        // Two branches and a selected view mean the school list has loaded and a branch is chosen
        // before SEND OTP.
        Spinner branches = login.findViewById(R.id.SpSchools);
        waitFor(() -> branches.getCount() == 2 && branches.getSelectedView() != null);
        if (mobile != null) {
            ((EditText) login.findViewById(R.id.etMobileNumber)).setText(mobile);
            login.findViewById(R.id.btnSubmit).performClick();
        }
        return login;
    }

    private void submitOtp(Activity login, String otp) {
        ((EditText) login.findViewById(R.id.etOtp)).setText(otp);
        login.findViewById(R.id.etOtp).performClick(); // shows SUBMIT before the 30 s countdown ends
        login.findViewById(R.id.btnSubmit).performClick();
    }

    /** The OTP the stand-in sent by SMS (kept per school/mobile). */
    private String otp(String key) throws Exception {
        // Throws when the server never stored an OTP for that key.
        return server.seed("area-b").getJSONObject("otps").get(key).toString();
    }

    /** Mobile login of the parent of Meera and Kiran, up to the child chooser. */
    private Activity chooser() throws Exception {
        start(SplashActivity.class, null);
        // This parent's number belongs to two students, so the login ends at the chooser.
        Activity login = sendOtp(follow(), "9876500002");
        waitFor(() -> texts(login).contains("OTP Sent"));
        submitOtp(login, otp("101/9876500002"));
        Activity choose = follow();
        assertEquals(ChooseStudentActivity.class, choose.getClass());
        RecyclerView cards = choose.findViewById(R.id.rvChildslist);
        // Waits for both cards to be laid out, so getChildAt finds them.
        waitFor(() -> cards.getChildCount() == 2);
        return choose;
    }

    private void typeLogin(Activity login, String regNo, String password) {
        ((EditText) login.findViewById(R.id.etparenUsername1)).setText(regNo);
        ((EditText) login.findViewById(R.id.etparenpwd1)).setText(password);
        login.findViewById(R.id.login_parensub1).performClick();
    }

    private Activity regNoLogin(Activity login, String regNo, String password) throws Exception {
        // The single-school login uses mrng1 as a spinner, whereas the multi-school login uses the
        // same id for an AutoCompleteTextView.
        Spinner branches = login.findViewById(R.id.mrng1);
        waitFor(() -> branches.getCount() == 2 && branches.getSelectedView() != null);
        typeLogin(login, regNo, password);
        return follow();
    }

    /** Taps the avatar and then the child (or "ADD") at that place of the overlay. */
    private void pickChild(Activity home, int position) {
        // The avatar opens the overlay whose list holds the children and an "ADD" entry.
        home.findViewById(R.id.circularImageView).performClick();
        AdapterView<?> children = home.findViewById(R.id.users_list);
        // The click passes no view, so the list handler must not use it.
        children.performItemClick(null, position, position);
    }

    private View tile(Activity home, String title) {
        // Searches only the grid's laid-out children, unlike tapTile, which asks the adapter.
        GridView grid = home.findViewById(R.id.gridview);
        View[] found = new View[1];
        waitFor(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                TextView name = grid.getChildAt(i).findViewById(R.id.imgnames);
                // When more than one tile has the title, the last one laid out is kept.
                if (name.getText().toString().equals(title)) found[0] = grid.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    private void tap(Activity home, String title) {
        GridView grid = home.findViewById(R.id.gridview);
        View v = tile(home, title);
        // The position comes from the view itself, and the row id passed is always 0.
        grid.performItemClick(v, grid.getPositionForView(v), 0);
    }

    private String row(String column) {
        SQLiteDatabase db = app.openOrCreateDatabase("SchoolParent", 0, null);
        // The column name is pasted into the SQL; rows are ordered by id, so this reads the
        // earliest one.
        try (Cursor c = db.rawQuery("select " + column + " from SchoolParent order by id", null)) {
            // Returns null when the table has no rows.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    /**
     * Takes a snapshot of another thread's stack; endsWith lets a short name match the
     * package-qualified class.
     */
    private static boolean inCall(Thread t, String cls, String method) {
        for (StackTraceElement f : t.getStackTrace()) {
            if (f.getClassName().endsWith(cls) && f.getMethodName().equals(method)) return true;
        }
        return false;
    }

    private static String today() {
        // Uses the default time zone, giving keys such as "05/03/2024" that must match what the
        // app writes for today.
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    }

    private JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        // Enabling output makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The "\A" delimiter reads the whole body as one token; an empty body throws
            // NoSuchElementException.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    private static String dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives "" when no dialog was shown or the latest one is closed, so waits on dialog text
        // keep polling.
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }

    private static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        // Unlike the base class's texts, an empty TextView still adds an empty line.
        StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }
}
