/*
 * Drives the app's online-exam and online-class screens as a student would under Robolectric, then
 * checks both what the screens show and the records the school server keeps in its "area-d" data.
 * Each test reaches its screen through tile, exams or classes. It then follows the app's started
 * Intents with open or await, which drain the application's started-activity queue, so any Intent
 * queued before the awaited one is consumed and lost to later calls. Rows are found by scrolling a
 * RecyclerView and reading a row's visible text as newline-separated lines. Assertions compare
 * that text, or the server's JSON after the app has written to it.
 */
package com.pridevio.worldone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fxn.pix.Pix;
import com.pridevio.worldone.OnlineClasses.Attendance.OnlineViewAttendanceActivity;
import com.pridevio.worldone.OnlineClasses.OnlineActivity;
import com.pridevio.worldone.OnlineExams.OnlineExamSubmissionAct;
import com.pridevio.worldone.OnlineExams.OnlineExamsActivity;
import com.pridevio.worldone.OnlineObjectives.ExamHallActivity;
import com.pridevio.worldone.OnlineObjectives.ImageZoomActivity;
import com.pridevio.worldone.OnlineObjectives.ObjSectionsActivity;
import com.pridevio.worldone.OnlineObjectives.OnlineObjectivesActivity;
import com.pridevio.worldone.OnlineObjectives.QnsResultActivity;
import com.pridevio.worldone.OnlineObjectives.SectionResultActivity;
import com.pridevio.worldone.OnlineObjectives.SingleSectionActivity;
import com.pridevio.worldone.OnlineObjectives.SummaryResultActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.Predicate;

import schoolserver.SchoolServer;

/** Jobs D1–D9: online exams (timetable, papers, answer sheets, objective exams, results) and online classes. */
public class OnlineExamsJobsTest extends JobTestBase {

    /** Opens the dashboard as student {@code id} and taps the tile named {@code title}; returns the screen it opens. */
    private <T extends Activity> T tile(String id, String title, Class<T> opens) throws Exception {
        // tapTile does the dashboard tap; with a null class nothing is awaited, so the caller
        // inspects the outcome itself, as the fee-lock test does with its dialog.
        tapTile(id, title);
        return opens == null ? null : open(opens);
    }

    /** Waits for the app to start {@code cls} (other screens it starts meanwhile are passed over), then builds and shows it. */
    private <T extends Activity> T open(Class<T> cls) {
        // The match is on the component's class name, so implicit Intents and other screens'
        // starts are consumed and dropped; the matched Intent is handed to buildActivity so the
        // screen sees the extras the app put on it.
        Intent i = await(n -> n.getComponent() != null && n.getComponent().getClassName().equals(cls.getName()));
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** Waits for a started Intent that matches. */
    private Intent await(Predicate<Intent> match) {
        // The one-slot array lets the lambda record the match, since a lambda cannot assign a
        // local variable.
        Intent[] found = {null};
        waitFor(() -> {
            // Each check drains every Intent queued so far; if several match, the last one is
            // kept, and non-matching ones are gone for later calls.
            for (Intent n; (n = started()) != null; ) if (match.test(n)) found[0] = n;
            return found[0] != null;
        });
        return found[0];
    }

    /** The laid-out row of {@code rv} that shows {@code text} (scrolled into view). */
    private View row(RecyclerView rv, String text) {
        // Each position is scrolled to first because a RecyclerView only binds holders for
        // laid-out positions; findViewHolderForAdapterPosition gives null for rows that are not
        // bound, and those are passed over.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            waitFor(() -> true);
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
            if (h != null && rowText(h.itemView).contains(text)) return h.itemView;
        }
        // Reached when no bound row contains the text, including when the adapter has no items.
        throw new AssertionError("no row " + text);
    }

    /**
     * Flattens a view tree into the text of its visible TextViews, each followed by a newline, in
     * child order, so callers can match consecutive lines such as "5\n5\n". A hidden view and
     * everything under it add nothing, and a TextView's own children are not visited; buttons are
     * TextViews, so their labels are included.
     */
    private static String rowText(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        String s = "";
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += rowText(((ViewGroup) v).getChildAt(i));
        return s;
    }

    /** The ONLINE EXAMS screen of student {@code id} with the exam group {@code group} expanded; returns its rows' list. */
    private RecyclerView exams(String id, String group) throws Exception {
        // The outer list must hold both exam groups before the group row is searched; clicking the
        // group's name expands it, and the inner list counts as ready once it has at least one
        // child view.
        Activity a = tile(id, "ONLINE EXAMS", OnlineExamsActivity.class);
        RecyclerView rv = a.findViewById(R.id.rvExams);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        View g = row(rv, group);
        g.findViewById(R.id.tvExamName).performClick();
        RecyclerView inner = g.findViewById(R.id.rvExaminfo);
        waitFor(() -> inner.getAdapter() != null && inner.getChildCount() > 0);
        return inner;
    }

    /**
     * Pops the next Intent from the application's started-activity queue, or null when it is
     * empty; each call consumes one.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static void tap(View row, int id) {
        row.findViewById(id).performClick();
    }

    /**
     * Looks up, in the named list of the server's "area-d" data, the record whose key field has
     * the given value, so tests can read back what the app sent.
     */
    private JSONObject areaD(String list, String key, String value) throws Exception {
        return SchoolServer.find(server.seed("area-d").getJSONArray(list), key, value);
    }

    /** The latest dialog's message once it shows (android.app.AlertDialog, as the screens build them). */
    private String dialogMessage() {
        // ProgressDialog is a subclass of AlertDialog, so it is excluded; otherwise a loading
        // spinner shown during a request would be read as the result message.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void d1_timetableWithStatusButtons() throws Exception {
        // In Unit Test 2 for student 1001, Mathematics is running and English is over, so each row
        // must carry its type label, a time range and the status button's label.
        RecyclerView rows = exams("1001", "Unit Test 2");
        String maths = rowText(row(rows, "Mathematics")), english = rowText(row(rows, "English"));
        assertTrue(maths, maths.contains("Online objective test\n"));
        // (?s) lets .* span the row's other lines, so the range must be one complete line anywhere
        // in the row, for example "10:00 AM to 11:00 AM".
        assertTrue(maths, maths.matches("(?s).*\\d\\d:\\d\\d [AP]M to \\d\\d:\\d\\d [AP]M\n.*"));
        assertTrue(maths, maths.contains("START EXAM"));        // in progress, not yet started by 1001
        assertTrue(english, english.contains("VIEW RESULTS"));  // over, 1001 completed it
    }

    @Test
    public void refreshLoadsTheTimetableOnceOnlineAgain() throws Exception {
        loggedIn("1001");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Removing the active network makes the screen open offline; the saved NetworkInfo is
        // restored before refresh is tapped, so only the refresh can have loaded the two groups.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity a = start(OnlineExamsActivity.class, null);
        shadowOf(cm).setActiveNetworkInfo(online);
        a.findViewById(R.id.btnRefresh).performClick();
        RecyclerView rv = a.findViewById(R.id.rvExams);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
    }

    @Test
    public void examNotStartedInProgressAndOver() throws Exception {
        RecyclerView rows = exams("1003", "Unit Test 2");
        assertTrue(rowText(row(rows, "Mathematics")).contains("Continue EXAM")); // in progress, 1003's attempt runs
        assertTrue(rowText(row(rows, "English")).contains("absent"));           // over, 1003 never started it
        assertFalse(rowText(row(rows, "Science")).contains("EXAM"));            // not started yet: no button
        // starting the exam that has not begun is refused by the server's time window
        Activity o = start(OnlineObjectivesActivity.class, new Intent(app, OnlineObjectivesActivity.class).putExtra("title", "Unit Test 2")
                .putExtra("school_id", "101").putExtra("subject_name", "Science").putExtra("subject_id", "503").putExtra("exam_id", "3"));
        // The extras repeat what a row would pass for Science, exam 3; tvTopicStatus is the same
        // start control d5 taps, used here although the row offers no button.
        o.findViewById(R.id.tvTopicStatus).performClick();
        assertEquals("You cannot start the Exam as the time is lapsed", dialogMessage());
        assertEquals(2, server.seed("area-d").getJSONArray("attempts").length()); // only 9001, 9002: no new attempt
    }

    @Test
    public void onlineTilesLockedWhileFeesAreDue() throws Exception {
        // Student 1002 owes fees, so the tap should raise a dialog holding the fee list instead of
        // opening the exams screen.
        tile("1002", "ONLINE EXAMS", null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.rvFeeDue) != null);
        // An implicit Intent has no component and compares as an empty name, which never equals
        // the screen's class name; every queued start is checked.
        for (Intent n; (n = started()) != null; ) assertNotEquals(OnlineExamsActivity.class.getName(), n.getComponent() == null ? "" : n.getComponent().getClassName());
    }

    @Test
    public void d2_questionPaperImageAndPdf() throws Exception {
        // The storage permissions are granted before the paper buttons are tapped, because the PDF
        // paper is then read back as a file from external cache storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        RecyclerView rows = exams("1001", "Written Test");
        tap(row(rows, "English"), R.id.btn_qstnSheet);
        Intent gallery = open(Showcase_image_gallery.class).getIntent();
        // The gallery screen receives the image base and the file name as separate extras; joined
        // with a slash they give the URL, whose bytes must equal the server's paper file.
        String link = gallery.getStringExtra("Image_url") + "/" + gallery.getStringExtra("images");
        try (InputStream in = new URL(link).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(SchoolServer.DATA, "files/d/exam/paper-english.png").toPath()), in.readAllBytes());
        }
        tap(row(rows, "Science"), R.id.btn_qstnSheet);
        // The PDF paper is opened with an ACTION_VIEW Intent typed application/pdf; the copy saved
        // under ExamApp/downloads in the external cache must match the server's file byte for
        // byte.
        assertEquals("application/pdf", await(n -> Intent.ACTION_VIEW.equals(n.getAction())).getType());
        File pdf = new File(app.getExternalCacheDir() + "/ExamApp/downloads", "paper-science.pdf");
        assertArrayEquals(Files.readAllBytes(new File(SchoolServer.DATA, "files/d/exam/paper-science.pdf").toPath()), Files.readAllBytes(pdf.toPath()));
    }

    /** From the Written Test's Science (in progress) or English (over) row, the answer-sheet screen. */
    private Activity submission(String subject) throws Exception {
        RecyclerView rows = exams("1001", "Written Test");
        tap(row(rows, subject), R.id.btn_ansSheet);
        return open(OnlineExamSubmissionAct.class);
    }

    @Test
    public void d3_answerSheetPdfUploaded() throws Exception {
        Activity a = submission("Science");
        // The picker Intent started for a result is answered directly with a file Uri, so no
        // system picker runs; the screen then shows the file name taken from that Uri.
        File pdf = new File(app.getCacheDir(), "answers.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 my answers".getBytes());
        a.findViewById(R.id.choosePdf).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        assertEquals("answers.pdf", ((TextView) a.findViewById(R.id.pdf_name)).getText().toString());
        a.findViewById(R.id.btnupPdf).performClick();
        assertEquals("Your Exam is Submitted Successfully", dialogMessage());
        // The sheet recorded for online exam id 4, the one the Science row submits; its files
        // field names the stored upload, whose bytes must equal those written above.
        JSONObject sheet = areaD("answer_sheets", "online_exam_id", "4");
        assertEquals("1001", sheet.getString("student_id"));
        assertEquals("%PDF-1.4 my answers", new String(Files.readAllBytes(new File(SchoolServer.DATA, "files/d/exam/" + sheet.getString("files")).toPath())));
    }

    /** Picks one photo through the Pix stand-in from the photos tab and taps upload. */
    private void uploadPhoto(Activity a) throws Exception {
        // A 40x60 JPEG is written into the app's external Pictures folder before the picker screen
        // is built.
        File dir = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "sheet.jpg"))) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        a.findViewById(R.id.imgcamera).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // The Pix activity is built from the Intent the camera button started and set up at once;
        // the result code and Intent it sets are forwarded unchanged to the submission screen as
        // the pick result.
        Activity pix = Robolectric.buildActivity(Pix.class, pick).setup().get();
        shadowOf(a).receiveResult(pick, shadowOf(pix).getResultCode(), shadowOf(pix).getResultIntent());
        a.findViewById(R.id.upload).performClick();
    }

    @Test
    public void d4_answerSheetPhotosUploaded() throws Exception {
        Activity a = submission("Science");
        uploadPhoto(a);
        assertEquals("Your Exam is Submitted Successfully", dialogMessage());
        JSONObject sheet = areaD("answer_sheets", "online_exam_id", "4");
        assertEquals("1001", sheet.getString("student_id"));
        assertTrue(sheet.getString("files").endsWith(".jpg"));
    }

    @Test
    public void uploadAfterTheExamTimeIsRefused() throws Exception {
        // English is already over, so the server refuses the upload: the screen toasts a failure
        // and the answer_sheets list stays empty.
        uploadPhoto(submission("English"));
        waitFor(() -> "Failed to Upload".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, server.seed("area-d").getJSONArray("answer_sheets").length());
    }

    @Test
    public void d5_startObjectiveExam() throws Exception {
        tap(row(exams("1001", "Unit Test 2"), "Mathematics"), R.id.onlineExam);
        Activity o = open(OnlineObjectivesActivity.class);
        // The section count arrives from the server; waiting for "2" means the rest of the screen
        // is filled before texts reads it.
        waitFor(() -> ((TextView) o.findViewById(R.id.tvSections)).getText().toString().equals("2"));
        String t = texts(o);
        assertTrue(t, t.contains("5\n5\n") && t.contains("Each question carries one mark."));
        o.findViewById(R.id.tvTopicStatus).performClick();
        Activity[] s = {open(ObjSectionsActivity.class)};
        // Starting creates attempt 9003, the next after the seeded 9001 and 9002, for 1001 with
        // status started; the Numbers section then shows 0 of its 3 questions answered.
        JSONObject attempt = areaD("attempts", "ole_student_id", "9003");
        assertEquals("1001", attempt.getString("student_id"));
        assertEquals("started", attempt.getString("status"));
        RecyclerView rv = s[0].findViewById(R.id.rvSections);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        assertTrue(rowText(row(rv, "Numbers")).contains("0/3"));
    }

    @Test
    public void retryWhenOfflineReopensTheSameExam() throws Exception {
        // With no network the screen opens a dialog whose positive button retries; the retry must
        // reopen the same screen with the original exam, subject and school extras.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start(OnlineObjectivesActivity.class, new Intent(app, OnlineObjectivesActivity.class).putExtra("title", "Unit Test 2")
                .putExtra("school_id", "101").putExtra("subject_name", "Science").putExtra("subject_id", "503").putExtra("exam_id", "3"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Retry
        Intent again = open(OnlineObjectivesActivity.class).getIntent();
        assertEquals("3", again.getStringExtra("exam_id"));
        assertEquals("503", again.getStringExtra("subject_id"));
        assertEquals("101", again.getStringExtra("school_id"));
    }

    @Test
    public void d6_takeTheExamAnswersSaved() throws Exception {
        tap(row(exams("1003", "Unit Test 2"), "Mathematics"), R.id.onlineExam); // Continue EXAM
        open(OnlineObjectivesActivity.class).findViewById(R.id.tvTopicStatus).performClick();
        Activity[] s = {open(ObjSectionsActivity.class)};
        RecyclerView sections = s[0].findViewById(R.id.rvSections);
        waitFor(() -> sections.getAdapter() != null && sections.getAdapter().getItemCount() == 2);
        assertTrue(rowText(row(sections, "Numbers")).contains("1/3"));        // 1003 answered one before
        tap(row(sections, "Shapes"), R.id.tvStart);
        Activity single = open(SingleSectionActivity.class);
        single.findViewById(R.id.ivImageSection).performClick();
        // Tapping the section image opens the zoom screen on the section's image URL.
        assertTrue(open(ImageZoomActivity.class).getIntent().getStringExtra("imageUrl").endsWith("/triangle.png"));
        single.findViewById(R.id.tvStart).performClick();
        Activity hall = open(ExamHallActivity.class);
        RecyclerView options = hall.findViewById(R.id.rvOptions);
        assertTrue(texts(hall).contains("4. How many sides does the shape have?"));
        tap(row(options, "3"), R.id.optionsItem);                          // right
        hall.findViewById(R.id.tvSaveNext).performClick();
        waitFor(() -> texts(hall).contains("5. A square has how many corners?"));
        tap(row(options, "3"), R.id.optionsItem);                          // wrong
        hall.findViewById(R.id.tvSaveNext).performClick();
        // Saving the last question of the section closes the exam hall.
        waitFor(hall::isFinishing);
        // Attempt 9002 belongs to 1003 and maps question ids to saved option values: 111 is the
        // earlier Numbers answer, and 121 and 122 are the two Shapes answers just saved. The
        // stored values differ from the tapped label "3".
        JSONObject answers = areaD("attempts", "ole_student_id", "9002").getJSONObject("answers");
        assertEquals("{\"111\":\"2\",\"121\":\"2\",\"122\":\"1\"}", answers.toString());
        s[0].findViewById(R.id.tvSubmit).performClick();
        // Confirming the submit dialog completes the attempt, which the server then marks
        // completed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity r = open(SummaryResultActivity.class);
        waitFor(() -> texts(r).contains("40.00 %"));                     // 2 of 5, computed from the saved answers
        assertEquals("completed", areaD("attempts", "ole_student_id", "9002").getString("status"));
    }

    @Test
    public void sectionScreenStaysAfterItsImageIsZoomed() throws Exception {
        // The section screen is built directly with an empty question list; after the zoom start
        // is confirmed, the controller walks it through pause, stop, restart, start and resume,
        // and it must not be finishing.
        ActivityController<SingleSectionActivity> c = Robolectric.buildActivity(SingleSectionActivity.class, new Intent(app, SingleSectionActivity.class)
                .putExtra("section_title", "Shapes").putExtra("section_id", "12").putExtra("description", "")
                .putExtra("imageUrl", server.baseUrl() + "d/triangle.png").putExtra("QuestionsArray", "[]")).setup();
        c.get().findViewById(R.id.ivImageSection).performClick();
        assertEquals(ImageZoomActivity.class.getName(), started().getComponent().getClassName());
        c.pause().stop().restart().start().resume();                        // back from the zoomed image
        assertFalse(c.get().isFinishing());
    }

    @Test
    public void d7_resultsRightWrongAndMissed() throws Exception {
        tap(row(exams("1001", "Unit Test 2"), "English"), R.id.onlineExam); // VIEW RESULTS
        Activity summary = open(SummaryResultActivity.class);
        // 33.33 % is 1 right out of 3 in English's single section, Grammar.
        waitFor(() -> texts(summary).contains("33.33 %"));
        assertTrue(texts(summary).contains("English\n"));
        summary.findViewById(R.id.tvMoreViews).performClick();
        Activity sections = open(SectionResultActivity.class);
        RecyclerView rv = sections.findViewById(R.id.rvResultSections);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
        View grammar = row(rv, "Grammar");
        // The counts 3, 1 and 2 and the percentage must appear on consecutive lines; 1 of 3 gives
        // 33.33 %.
        assertTrue(rowText(grammar), rowText(grammar).matches("(?s).*3\n1\n2\n33.33 %\n.*"));
        tap(grammar, R.id.btnView);
        Activity qns = open(QnsResultActivity.class);
        RecyclerView q = qns.findViewById(R.id.rvQnsView);
        waitFor(() -> q.getAdapter() != null && q.getAdapter().getItemCount() == 3);
        // Each of the three Grammar questions shows a different outcome label: Correct, Incorrect
        // and Missed.
        assertTrue(rowText(row(q, "The plural of child is")).contains("Correct"));
        assertTrue(rowText(row(q, "Pick the verb")).contains("Incorrect"));
        assertTrue(rowText(row(q, "The opposite of old is")).contains("Missed"));
    }

    /** The ONLINE CLASSES screen of 1001 with its list loaded. */
    private RecyclerView classes() throws Exception {
        Activity a = tile("1001", "ONLINE CLASSES", OnlineActivity.class);
        RecyclerView rv = a.findViewById(R.id.recycler_subjects);
        // 1001's class list must hold all four rows before any row is searched.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 4);
        return rv;
    }

    @Test
    public void d8_joinLiveClassRecordsAttendanceAndOpensLink() throws Exception {
        RecyclerView rv = classes();
        View maths = row(rv, "Mathematics");
        // The row shows its teacher line; joining then both opens the class link as an ACTION_VIEW
        // Intent on the server's class page and records attendance for 1001 against class OC1.
        assertTrue(rowText(maths).contains("Teacher : Vikram Singh"));
        tap(maths, R.id.join_btn);
        assertEquals(server.baseUrl() + "d/class.html", await(n -> Intent.ACTION_VIEW.equals(n.getAction())).getDataString());
        assertEquals("OC1", areaD("class_attendance", "student_id", "1001").getString("online_class_id"));
    }

    @Test
    public void classNotYetLiveAndClassWithoutLink() throws Exception {
        RecyclerView rv = classes();
        // A class that has not begun only toasts, and no attendance is written; a live class
        // without a link shows a dialog, and no queued start may be a view Intent.
        tap(row(rv, "English"), R.id.join_btn);                              // later today
        assertEquals("Class Not Available / Completed", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.seed("area-d").getJSONArray("class_attendance").length());
        tap(row(rv, "Science"), R.id.join_btn);                              // live, but no meeting link
        assertEquals("Invalid Url, Please contact School Admin", dialogMessage());
        for (Intent n; (n = started()) != null; ) assertNotEquals(Intent.ACTION_VIEW, n.getAction());
    }

    @Test
    public void d9_onlineAttendanceListsTheJoinedClass() throws Exception {
        tap(row(classes(), "Mathematics"), R.id.join_btn);
        await(n -> Intent.ACTION_VIEW.equals(n.getAction()));               // joined: the meeting opens
        // The attendance screen is started directly after the join has been recorded; once its
        // adapter is set, the shimmer placeholder must be hidden and the list must hold exactly
        // the joined class.
        OnlineViewAttendanceActivity a = start(OnlineViewAttendanceActivity.class, null);
        RecyclerView rv = a.findViewById(R.id.rvAttendanceOnline);
        waitFor(() -> rv.getAdapter() != null);
        assertFalse(a.findViewById(R.id.shimmerFrame).isShown());
        assertEquals(1, rv.getAdapter().getItemCount());
        String shown = rowText(row(rv, "Mathematics"));
        // The row gives the teacher line followed by the attendance date exactly as the server
        // stored it for 1001.
        assertTrue(shown, shown.contains("Teacher : Vikram Singh\n" + areaD("class_attendance", "student_id", "1001").getString("attd_date")));
    }
}
