/*
 * Robolectric tests that open the parent app's academic screens against the test server at
 * server.baseUrl() and check what they show: absences and month-wise attendance, image and PDF
 * timetables, exam timetables, the homework tabs and the fallback homework list, photo homework
 * upload, teacher remarks, the native and web calendars, and the events and holidays tabs. Several
 * tests take their expected values from the same endpoints the screens call, through the post
 * helper, so they follow the seed data instead of fixed copies. fallbackTile empties school 101's
 * module menu to reach the fixed dashboard grid. Tests wait with waitFor for asynchronous loading
 * before asserting.
 */
package com.pridevio.worldone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fxn.pix.Pix;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.pridevio.worldone.HomeWorkReply.HwReplyTabAct;
import com.pridevio.worldone.New_AttendanceModule.MonthReport;
import com.pridevio.worldone.New_AttendanceModule.NewAttendanceActivity;
import com.pridevio.worldone.ViewHwRemarks.HwRemarksActivity;
import com.pridevio.worldone.activities.HomeWorkTabsActivity;
import com.pridevio.worldone.calenderModule.Callendar_updated;
import com.pridevio.worldone.f.EventDetail;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Jobs C1–C9 and C15–C17: attendance, timetables, exams, homework and replies, the calendars. */
public class AcademicsJobsTest extends JobTestBase {

    /** The dashboard of a school whose menu lists no modules: the fixed grid. */
    private Activity fallbackTile(String title) throws Exception {
        // Replaces school 101's menu with an empty array in the seeded data before the dashboard
        // opens; the edit has to come first so the screen loads the emptied menu.
        server.seed("area-b").getJSONObject("menu").put("101", new JSONArray());
        return tile("1001", title);
    }

    /** What the stand-in answers to a POST of {@code body} to {@code path}. */
    private JSONObject post(String path, String body) throws Exception {
        // The address is the server base plus the endpoint name, such as the base followed by
        // "parentAbsents.php".
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        // Enabling output and writing the body makes HttpURLConnection send a POST; no content
        // type is set, so the body goes as raw JSON text.
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // Reads the whole reply as UTF-8 and parses it as one JSON object; a reply that is not a
        // JSON object throws JSONException and fails the calling test.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /**
     * Sends a single ACTION_DOWN at (0, 0) with no matching UP; callers read the expanded text
     * right after this one event.
     */
    private static void touch(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView, and
        // NullPointerException if root holds no view with that id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        // Searches from the window's decor view, so the id is found anywhere in the activity's
        // layout.
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Request body naming school 101, class 11 and student 1001, shared by the absents, attendance
     * report and calendar queries.
     */
    private static final String S1001 = "{\"school_id\":\"101\",\"class_id\":\"11\",\"student_id\":\"1001\"}";

    @Test
    public void c1_attendanceTileListsAbsentDates() throws Exception {
        Activity a = tile("1001", "ATTENDANCE");
        assertTrue(a instanceof Attendance);
        ListView list = a.findViewById(R.id.evhlist);
        // The row count is read only once the adapter exists.
        waitFor(() -> list.getAdapter() != null);
        // The expected date comes from the endpoint the screen reads, so this check follows the
        // seed data; the row count stays fixed at 4.
        JSONArray absents = post("parentAbsents.php", S1001).getJSONArray("absents");
        assertEquals(4, list.getAdapter().getCount());
        assertTrue(texts(a).contains(absents.getJSONObject(0).getString("date")));
        // With absences present, the no-data view stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.laynoData).getVisibility());
    }

    @Test
    public void c1_noAbsencesShowsTheNoDataView() throws Exception {
        // Student 1003 has no absences, so the screen hides the list and shows the no-data view
        // instead.
        Activity a = tile("1003", "ATTENDANCE");
        waitFor(() -> a.findViewById(R.id.laynoData).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.evhlist).getVisibility());
    }

    @Test
    public void c2_monthWiseAttendanceAndADayByDayReport() throws Exception {
        loggedIn("1001");
        NewAttendanceActivity a = start(NewAttendanceActivity.class, null);
        RecyclerView months = a.findViewById(R.id.attandence_recycle);
        // Waits until at least one month row is bound before reading it.
        waitFor(() -> months.getChildCount() > 0);
        JSONObject report = post("studentAbsentsReport.php", S1001);
        // The totals strip shows present_days and overal_percentge exactly as the report sends
        // them.
        assertEquals(report.getJSONObject("total").getString("present_days"), text(a, R.id.newpresent));
        assertEquals(report.getJSONObject("total").getString("overal_percentge"), text(a, R.id.newpercentage));
        // keys().next() gives the report's first month in the order the JSON object keeps, and
        // that month must label the first row.
        String month = report.getJSONObject("attendance_report").keys().next();
        View row = months.getChildAt(0);
        assertEquals(month, text(row, R.id.month));
        // Tapping the month label opens MonthReport, which the test takes with next().
        row.findViewById(R.id.month).performClick();
        Activity m = next();
        assertTrue(m instanceof MonthReport);
        RecyclerView days = m.findViewById(R.id.recyler_dates);
        waitFor(() -> days.getChildCount() > 0);
        JSONObject monthReport = report.getJSONObject("attendance_report").getJSONArray(month).getJSONObject(0)
                .getJSONObject("month_report");
        // One row per date key in that month's month_report object.
        assertEquals(monthReport.length(), days.getAdapter().getItemCount());
        String first = monthReport.keys().next();
        // Each key is a yyyy-MM-dd date, shown as dd-MMM-yyyy in the default locale, so the month
        // appears as its short name.
        String shown = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())
                .format(new SimpleDateFormat("yyyy-MM-dd").parse(first));
        assertEquals(shown, text(days.getChildAt(0), R.id.date_txt));
        TextView status = days.getChildAt(0).findViewById(R.id.present_txt);
        assertEquals(monthReport.getString(first), status.getText().toString());
        // Status text is green (#008000) when it reads "present" and red (#FF0000) for any other
        // value.
        assertEquals(monthReport.getString(first).equals("present") ? Color.parseColor("#008000") : Color.parseColor("#FF0000"),
                status.getCurrentTextColor());
    }

    @Test
    public void c3_timetableTileShowsTheTimetableImage() throws Exception {
        Activity a = tile("1001", "TIME TABLE");
        assertTrue(a instanceof TimetableUpdatedActivity);
        // The shimmer placeholder hides once the timetable has loaded; only then are the zoom
        // layout and image checked.
        waitFor(() -> a.findViewById(R.id.shimmLay).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ZoomLay).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.timetable_image).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.nodataLay_).getVisibility());
    }

    @Test
    public void c3_aPdfTimetableOpensInTheViewerPage() throws Exception {
        // Points the first timetable at a .pdf file so the screen takes its PDF path instead of
        // the image path.
        server.seed("area-c").getJSONArray("timetables").getJSONObject(0).put("file", "timetable-12.pdf");
        String viewer = server.baseUrl() + "c/pdf-viewer.html?embedded=true&url=";
        // The viewer prefix is saved in LocalDB under PdfViewerUrl with commit before the screen
        // starts, so the activity finds it when it loads.
        app.getSharedPreferences("LocalDB", Context.MODE_PRIVATE).edit().putString("PdfViewerUrl", viewer).commit();
        loggedIn("1001");
        TimetableUpdatedActivity a = start(TimetableUpdatedActivity.class, null);
        WebView web = a.findViewById(R.id.pdfView);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The loaded address is the viewer prefix followed by the file's full URL, URL-encoded
        // because it sits inside a query parameter: "/" becomes "%2F" and ":" becomes "%3A".
        assertEquals(viewer + URLEncoder.encode(server.baseUrl() + "c/timetable-12.pdf", "UTF-8"), shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, a.findViewById(R.id.pdfLay).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ZoomLay).getVisibility());
        // Confirms the server really serves the file the viewer is pointed at.
        assertEquals(200, ((HttpURLConnection) new URL(server.baseUrl() + "c/timetable-12.pdf").openConnection()).getResponseCode());
    }

    @Test
    public void c4_fallbackTimetableListsDaysAndPeriods() throws Exception {
        // With no modules listed, the dashboard opens the plain Timetable screen.
        Activity a = fallbackTile("TIME TABLE");
        assertTrue(a instanceof Timetable);
        ExpandableListView list = a.findViewById(R.id.expandlist);
        waitFor(() -> list.getExpandableListAdapter() != null);
        // Five day groups; the first, once expanded, lists Monday's periods.
        assertEquals(5, list.getExpandableListAdapter().getGroupCount());
        list.expandGroup(0);
        waitFor(() -> true);
        String t = texts(a);
        assertTrue(t, t.contains("Monday"));
        // Each period row shows its subject with start and end times, so all three must appear
        // after the first group expands.
        assertTrue(t, t.contains("English") && t.contains("09:00") && t.contains("09:45"));
    }

    @Test
    public void c5_examTimetableTileListsExamsAndSubjects() throws Exception {
        Activity a = tile("1001", "EXAM TIMETABLE");
        assertTrue(a instanceof Examtimetable);
        LinearLayout groups = a.findViewById(R.id.linear_listview);
        waitFor(() -> groups.getChildCount() > 0);
        // Same query the screen makes, with class_type "1"; time_table maps each exam name to its
        // list of subject entries.
        JSONObject exams = post("examTimetable.php", "{\"school_id\":\"101\",\"class_id\":\"11\",\"class_type\":\"1\"}")
                .getJSONObject("time_table");
        // One group view per exam name.
        assertEquals(exams.length(), groups.getChildCount());
        // Opens the first group so its subject rows appear in the text.
        touch(groups.getChildAt(0).findViewById(R.id.linearFirst));
        JSONObject first = exams.getJSONArray(exams.keys().next()).getJSONObject(0);
        String t = texts(a);
        assertTrue(t, t.contains(exams.keys().next()));
        // Each subject row joins the exam date and subject name with four spaces.
        assertTrue(t, t.contains(first.getString("exam_date") + "    " + first.getString("subject_name")));
        assertTrue(t, t.contains(first.getString("notes")));
    }

    @Test
    public void c6_homeworkTileShowsHomeworkClassworkAndAssignments() throws Exception {
        Activity a = tile("1001", "HOMEWORK");
        assertTrue(a instanceof HomeWorkTabsActivity);
        // Page 0 holds homework and classwork, page 1 assignments; both fragments' lists are
        // reached through the pager's adapter.
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter();
        ExpandableListView homework = pages.getItem(0).getView().findViewById(R.id.list);
        ExpandableListView assignments = pages.getItem(1).getView().findViewById(R.id.list);
        waitFor(() -> homework.getExpandableListAdapter() != null && assignments.getExpandableListAdapter() != null);
        // Three homework groups, the first headed by today's date in dd/MM/yyyy.
        assertEquals(3, homework.getExpandableListAdapter().getGroupCount());
        homework.expandGroup(0);
        waitFor(() -> true);
        String t = texts(a);
        assertTrue(t, t.contains(new SimpleDateFormat("dd/MM/yyyy").format(new Date())));
        // Entries carry their kind as a prefix, "HomeWork - " or "ClassWork - ".
        assertTrue(t, t.contains("HomeWork - Write ten lines on my school"));
        assertTrue(t, t.contains("ClassWork - Read chapter 5"));
        assertFalse(t, t.contains("No data found"));
        // Two assignment groups.
        assertEquals(2, assignments.getExpandableListAdapter().getGroupCount());
        ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(1);
        // The pager is moved to the assignments page before its first group is expanded.
        assignments.expandGroup(0);
        waitFor(() -> true);
        t = texts(a);
        assertTrue(t, t.contains("Assignment - Fractions worksheet"));
    }

    @Test
    public void c7_fallbackHomeworkListsSubjectsAndNotes() throws Exception {
        Activity a = fallbackTile("HOMEWORK");
        assertTrue(a instanceof Parent_Homework);
        LinearLayout days = a.findViewById(R.id.linear_listview);
        waitFor(() -> days.getChildCount() > 1); // after the shared layout's (empty) expandable list
        // The first day group is headed by today's date.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), text(days.getChildAt(1), R.id.textViewName));
        // Pressing the day header lists that day's subjects.
        touch(days.getChildAt(1).findViewById(R.id.linearFirst));
        String t = texts(a);
        assertTrue(t, t.contains("English") && t.contains("Mathematics"));
    }

    @Test
    public void c8_photosPickedAreUploadedAndShowInTheSubmissions() throws Exception {
        Activity tabs = tile("1001", "HOMEWORK");
        View page = ((FragmentPagerAdapter) ((ViewPager) tabs.findViewById(R.id.viewpager)).getAdapter()).getItem(0).getView();
        // The reply button on the homework page opens HwReplyTabAct.
        page.findViewById(R.id.btnReplyHw).performClick();
        Activity reply = next();
        assertTrue(reply instanceof HwReplyTabAct);
        Spinner subjects = reply.findViewById(R.id.spSubjects);
        // Three subject entries are expected; position 1 is the subject that the stored submission
        // later shows as Mathematics.
        waitFor(() -> subjects.getAdapter() != null && subjects.getAdapter().getCount() == 3);
        subjects.setSelection(1, false);
        waitFor(() -> true);
        // Writes a small 8x8 JPEG into the app's external Pictures folder before the picker runs.
        File photo = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "page1.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        reply.findViewById(R.id.imgcamera).performClick();
        // The camera button starts the picker for a result; its intent is replayed into a Pix
        // activity, and that activity's result code and data are handed back to the reply screen.
        Intent pick = shadowOf(reply).getNextStartedActivityForResult().intent;
        Activity picker = org.robolectric.Robolectric.buildActivity(Pix.class, pick).setup().get();
        shadowOf(reply).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Drains every pending started intent so later lookups start after the picker.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        reply.findViewById(R.id.upload).performClick();
        // Success is a dialog whose message is exactly this text; any other dialog keeps the wait
        // going.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Your HomeWork/Assignment is Submitted Successfully"
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        // Pressing OK moves on to the remarks list, taken below with next().
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        JSONObject subs = post("studentHomeworkSubmissions.php", "{\"school_id\":\"101\",\"student_id\":\"1001\"}");
        // The submissions query now reports three entries, the first with category "1" and subject
        // Mathematics.
        assertEquals(3, subs.getInt("count"));
        JSONObject upload = subs.getJSONArray("homework").getJSONObject(0);
        assertEquals("1", upload.getString("category"));
        assertEquals("Mathematics", upload.getString("subject_name"));
        Activity remarks = next();
        assertTrue(remarks instanceof HwRemarksActivity);
        RecyclerView cards = remarks.findViewById(R.id.rvHwRemarks);
        waitFor(() -> cards.getAdapter() != null && cards.getChildCount() > 0);
        // The remarks list shows those same three submissions.
        assertEquals(3, cards.getAdapter().getItemCount());
        assertEquals("Mathematics", text(cards.getChildAt(0), R.id.tvSubjectname));
    }

    @Test
    public void c9_submissionsShowRemarksAndOpenTheirAttachments() throws Exception {
        // Runs before the screen opens so FileProvider resolves its roots against this test's
        // cache folders.
        forgetFileProviderRoots();
        loggedIn("1001");
        // Granted up front so the PDF download to external storage is allowed.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HwRemarksActivity a = start(HwRemarksActivity.class, null);
        RecyclerView cards = a.findViewById(R.id.rvHwRemarks);
        // Exactly two submission cards for student 1001: the Science PDF first, then a photo set.
        waitFor(() -> cards.getAdapter() != null && cards.getChildCount() == 2);
        View pdf = cards.getChildAt(0), photos = cards.getChildAt(1);
        assertEquals("Science", text(pdf, R.id.tvSubjectname));
        // The PDF card has no teacher remark, so its remarks link is hidden.
        assertEquals(View.GONE, pdf.findViewById(R.id.tvRemarks).getVisibility());
        photos.findViewById(R.id.tvRemarks).performClick();
        AlertDialog remark = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Teacher Remarks", shadowOf(remark).getTitle().toString());
        assertEquals("Good handwriting", shadowOf(remark).getMessage().toString());
        // A photo submission opens the image gallery with its file names joined by commas and the
        // homework folder as base URL.
        photos.findViewById(R.id.ivCircular).performClick();
        Intent gallery = shadowOf(app).getNextStartedActivity();
        assertEquals(Showcase_image_gallery.class.getName(), gallery.getComponent().getClassName());
        assertEquals("hw-1001-1.jpg,hw-1001-2.jpg", gallery.getStringExtra("images"));
        assertEquals(server.baseUrl() + "c/homework", gallery.getStringExtra("Image_url"));
        pdf.findViewById(R.id.ivCircular).performClick();
        // One-element array because the lambda cannot assign a local variable; it keeps the intent
        // the wait finds.
        Intent[] open = {null};
        waitFor(() -> (open[0] = shadowOf(app).getNextStartedActivity()) != null);
        // The PDF opens with ACTION_VIEW through the app's FileProvider authority, after being
        // saved under Pridevio/HwRemarks in the external cache.
        assertEquals(Intent.ACTION_VIEW, open[0].getAction());
        assertEquals("application/pdf", open[0].getType());
        assertEquals("com.pridevio.worldone.GenericFileProvider", open[0].getData().getAuthority());
        assertTrue(new File(app.getExternalCacheDir(), "Pridevio/HwRemarks/hw-1001-3.pdf").length() > 0);
        ((Spinner) a.findViewById(R.id.spSubjects)).setSelection(3); // Science
        // Filtering to spinner position 3 leaves only the Science card.
        waitFor(() -> cards.getAdapter().getItemCount() == 1 && cards.getChildCount() == 1);
        assertEquals("Science", text(cards.getChildAt(0), R.id.tvSubjectname));
    }

    @Test
    public void c15_calendarTileMarksEachKindOfDayAndListsTheMonth() throws Exception {
        Activity a = tile("1001", "CALENDAR");
        assertTrue(a instanceof Callendar_updated);
        RecyclerView list = a.findViewById(R.id.comments);
        waitFor(() -> list.getAdapter() != null);
        CompactCalendarView cal = a.findViewById(R.id.compactcalendar_view);
        JSONArray entries = post("get-calendar-notifications.php", S1001).getJSONArray("calendarEvents");
        // Both arrays are indexed by the entry's type 1 to 4 and slot 0 is unused: an entry of
        // type 1 titled X must appear in yellow with "Holiday - X" in its location.
        String[] labels = {"", "Holiday - ", "Attendance - ", "Event - ", "Exam - "};
        int[] colors = {0, R.color.yello, R.color.red, R.color.green2, R.color.blue};
        // Records which types occur so the test can require all four.
        boolean[] seen = new boolean[5];
        // The current month as yyyy-MM, the prefix of each start date that falls in it.
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        int inMonth = 0;
        for (int i = 0; i < entries.length(); i++) {
            JSONObject e = entries.getJSONObject(i);
            int type = e.getInt("type");
            seen[type] = true;
            if (e.getString("start").startsWith(month)) inMonth++;
            boolean marked = false;
            // An entry passes if any event on its start date has its type's colour and an
            // EventDetail location holding the label plus title, or plus subject when the entry
            // has no title.
            for (Event ev : cal.getEvents(new SimpleDateFormat("yyyy-MM-dd").parse(e.getString("start")))) {
                marked |= ev.getColor() == a.getResources().getColor(colors[type])
                        && ((EventDetail) ev.getData()).getLocation().contains(labels[type] + e.optString("title", e.optString("subject")));
            }
            assertTrue(e.toString(), marked);
        }
        assertTrue(seen[1] && seen[2] && seen[3] && seen[4]);
        // The list shows only entries that start in the current month.
        assertEquals(inMonth, list.getAdapter().getItemCount());
        // Four months ahead no seeded entry remains, so the list empties and the screen toasts "No
        // Events Found !".
        for (int i = 0; i < 4; i++) cal.scrollRight();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("No Events Found !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void calendar_onAPhoneInAnotherLanguage_scrollingShowsTheNewMonth() throws Exception {
        Locale before = Locale.getDefault();
        // Month titles must follow the French default locale; the old locale is restored in
        // finally so later tests keep theirs.
        Locale.setDefault(Locale.FRANCE);
        try {
            Activity a = tile("1001", "CALENDAR");
            RecyclerView list = a.findViewById(R.id.comments);
            waitFor(() -> list.getAdapter() != null);
            ((CompactCalendarView) a.findViewById(R.id.compactcalendar_view)).scrollRight();
            java.util.Calendar next = java.util.Calendar.getInstance();
            // Day set to 1 first because the screen should show the first of the next month; it
            // also stops a 31st being clamped to a shorter month's last day.
            next.set(java.util.Calendar.DAY_OF_MONTH, 1);
            next.add(java.util.Calendar.MONTH, 1);
            // No explicit locale, so the expected text uses French month names, which the screen
            // must print too.
            assertEquals(new SimpleDateFormat("MMM-yyyy").format(next.getTime()), ((TextView) a.findViewById(R.id.c_title)).getText().toString());
            assertEquals(new SimpleDateFormat("dd-MMM-yyyy").format(next.getTime()), ((TextView) a.findViewById(R.id.date)).getText().toString());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void c16_webCalendarLoadsTheSchoolsCalendarPage() throws Exception {
        loggedIn("1001");
        Parent_Calendar a = start(Parent_Calendar.class, null);
        String url = shadowOf((WebView) a.findViewById(R.id.parent_webView1)).getLastLoadedUrl();
        // The web calendar loads calendar-android.php with school_id and the student's reg_id and
        // password as query parameters.
        assertEquals(server.baseUrl() + "calendar-android.php?school_id=101&reg_id=GVS1001&password=2014-05-12", url);
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        // The page itself is served and carries the calendar heading.
        assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("School calendar"));
        // what the page's script then asks for
        JSONObject days = post("get-calendar-notifications.php",
                "{\"school_id\":\"101\",\"reg_id\":\"GVS1001\",\"password\":\"2014-05-12\"}");
        // With those same credentials the data endpoint answers success with at least one entry.
        assertEquals("success", days.getString("status"));
        assertTrue(days.getJSONArray("calendarEvents").length() > 0);
    }

    @Test
    public void c17_eventsAndHolidaysTabsAndTheirDetailPages() throws Exception {
        loggedIn("1001");
        Parent_EvAndHolActivity a = start(Parent_EvAndHolActivity.class, null);
        androidx.appcompat.app.ActionBar bar = a.getSupportActionBar();
        // Two action-bar tabs whose labels begin with a space.
        assertEquals(2, bar.getTabCount());
        assertEquals(" EVENTS", bar.getTabAt(0).getText());
        assertEquals(" HOLIDAYS", bar.getTabAt(1).getText());
        // Choosing the second tab moves the pager to page 1.
        bar.selectTab(bar.getTabAt(1));
        ViewPager pager = a.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        // each tab lists its entries of the school's calendar, by date
        ListView events = a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.evhlist);
        ListView holidays = a.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.evhlist);
        waitFor(() -> events.getAdapter() != null && holidays.getAdapter() != null);
        assertEquals(2, events.getAdapter().getCount());
        // Adapter items are the entry titles: two events and three holidays, the third being
        // Winter Break.
        assertEquals("Science Fair", events.getAdapter().getItem(0));
        assertEquals(3, holidays.getAdapter().getCount());
        assertEquals("Winter Break", holidays.getAdapter().getItem(2));
        // performItemClick with no view and the position as id opens that row's detail page.
        events.performItemClick(null, 0, 0);
        AppCompatActivity event = (AppCompatActivity) next();
        assertEquals("EVENTS", event.getSupportActionBar().getTitle());
        // Detail text fills in asynchronously, so the test waits for the title before reading the
        // times.
        waitFor(() -> text(event, R.id.title).equals("Science Fair"));
        assertEquals("10:00", text(event, R.id.starttime));
        assertEquals("15:00", text(event, R.id.endtime));
        holidays.performItemClick(null, 2, 2);
        AppCompatActivity holiday = (AppCompatActivity) next();
        assertEquals("HOLIDAYS", holiday.getSupportActionBar().getTitle());
        waitFor(() -> text(holiday, R.id.title).equals("Winter Break"));
        // The holiday's start and end dates are compared with the seeded record itself.
        JSONObject winter = server.seed("area-c").getJSONArray("holidays").getJSONObject(2);
        assertEquals(winter.getString("date"), text(holiday, R.id.startdate));
        assertEquals(winter.getString("end"), text(holiday, R.id.enddate));
        assertEquals("School reopens after a week", text(holiday, R.id.desc));
        holiday.onBackPressed();
        // Back from a detail page starts the tabs activity again instead of only finishing.
        assertEquals(Parent_EvAndHolActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** FileProvider keeps the roots it resolved in a static cache; each test has new cache folders. */
    private static void forgetFileProviderRoots() throws Exception {
        // sCache is private with no public reset, so reflection clears it; if the library renames
        // the field this throws NoSuchFieldException.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }
}
