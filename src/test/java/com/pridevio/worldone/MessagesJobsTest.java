/*
 * Robolectric tests that drive the inbox, sent items, compose, legacy tabs and circulars screens
 * against a local HTTP server seeded with JSON, using helpers inherited from JobTestBase. Each
 * test reaches a screen either by tapping a dashboard tile or by logging in and starting the
 * activity. It then waits for lists to fill, acts on rows, menus and dialogs, and checks the
 * intents started, the toasts shown and what the server stores. The private helpers wrap the
 * repeated waits: rows and row block until a RecyclerView has laid out its rows, started polls for
 * the next activity intent, and post reads the server's data directly so a test can confirm what a
 * screen wrote. On the compose screen a recipient must be chosen before send, and the FileProvider
 * cache must be cleared before any attachment download.
 */
package com.pridevio.worldone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pridevio.worldone.CircularsModule.CircularsActivity;
import com.pridevio.worldone.NewNotifications.InboxNotificationsActivity;
import com.pridevio.worldone.NewNotifications.NotifListFragment;
import com.pridevio.worldone.NewNotifications.SentItemsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Jobs C10–C14: the inbox, sent items, compose and leave applications, the legacy tabs, circulars. */
public class MessagesJobsTest extends JobTestBase {

    /** Opens the dashboard as student 1001 and taps the tile named {@code title}; returns the screen it opens. */
    private Activity tile(String title) throws Exception {
        // Uses student 1001, the same student that S1001 names, so the lists the screens load
        // match what post reads back.
        return tile("1001", title);
    }

    /** What the stand-in answers to a POST of {@code body} to {@code path}. */
    private JSONObject post(String path, String body) throws Exception {
        // The path is appended as is with no separator added, so callers pass it without a leading
        // slash.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        // With output enabled, HttpURLConnection sends a POST once the body is written to its
        // output stream.
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // Reading the input stream completes the request; a reply that is not a success makes
        // getInputStream throw and fail the test, and the whole reply must be a single JSON
        // object.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /**
     * Request body for school 101 and student 1001, the student logged in by these tests.
     */
    private static final String S1001 = "{\"school_id\":\"101\",\"student_id\":\"1001\"}";

    /** The list once it shows {@code n} rows. */
    private RecyclerView rows(Activity a, int id, int n) {
        RecyclerView rv = a.findViewById(id);
        // Waits for the adapter to be set, to hold exactly n items, and for at least one row to be
        // laid out, because the item count can be right before any view exists. For example,
        // rows(a, rvInbox, 3) returns once three messages are bound and a child is attached.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == n && rv.getChildCount() > 0);
        return rv;
    }

    /** Row {@code i} of the list, scrolled into view. */
    private View row(RecyclerView rv, int i) {
        // scrollToPosition only requests the scroll; the holder exists only after the next layout
        // pass, which is why the wait follows.
        rv.scrollToPosition(i);
        waitFor(() -> rv.findViewHolderForAdapterPosition(i) != null);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private Intent started() {
        Intent[] i = {null};
        // The lambda cannot assign a local, so each polled intent is stored in the one-element
        // array; getNextStartedActivity removes the intent from the queue, so each call to started
        // consumes one start.
        waitFor(() -> (i[0] = shadowOf(app).getNextStartedActivity()) != null);
        return i[0];
    }

    /** FileProvider keeps the roots it resolved in a static cache; each test has new cache folders. */
    private static void forgetFileProviderRoots() throws Exception {
        // Reads the private static field by reflection; clearing the map makes FileProvider
        // resolve its roots again against this test's cache folders, so the URI for the downloaded
        // file maps to a folder that exists.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void c10_inboxTileListsMessagesDownloadsAnAttachmentAndOpensOne() throws Exception {
        // Has to run before the download, when the provider first resolves its roots.
        forgetFileProviderRoots();
        // Granted up front so the attachment download is not held behind a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity a = tile("NOTIFICATIONS");
        assertTrue(a instanceof InboxNotificationsActivity);
        // The seeded inbox has three messages: index 0 is unread and from a teacher, index 1 is
        // from the admin with a PDF attachment, and index 2 is read and has no attachment.
        RecyclerView rv = rows(a, R.id.rvInbox, 3);
        View read = row(rv, 2);
        assertEquals(View.GONE, read.findViewById(R.id.download).getVisibility()); // no attachment
        assertEquals(Typeface.NORMAL, ((TextView) read.findViewById(R.id.tvMsgSub)).getTypeface().getStyle());
        View admin = row(rv, 1);
        assertEquals("Parent-teacher meeting", text(admin, R.id.tvMsgSub));
        // The download saves the file under the external cache and starts a VIEW intent through
        // the app's FileProvider authority, which the next lines check.
        admin.findViewById(R.id.download).performClick();
        Intent open = started();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        assertEquals("com.pridevio.worldone.GenericFileProvider", open.getData().getAuthority());
        assertTrue(new File(app.getExternalCacheDir(), "Brightdesk/downloads/ptm-schedule.pdf").length() > 0);
        View teacher = row(rv, 0);
        assertEquals("Priya Sharma", text(teacher, R.id.tv_studentName));
        assertEquals("English homework", text(teacher, R.id.tvMsgSub));
        assertEquals(Typeface.BOLD, ((TextView) teacher.findViewById(R.id.tvMsgSub)).getTypeface().getStyle()); // unread
        teacher.performClick();
        // peek leaves the intent queued, so next() can still start the activity from it.
        Intent view = shadowOf(app).peekNextStartedActivity();
        assertEquals("2", view.getStringExtra("notification_id"));
        Activity one = next();
        assertTrue(one instanceof Parent_NotificationView);
        waitFor(() -> text(one.getWindow().getDecorView(), R.id.tvSubject).equals("English homework"));
        assertTrue(texts(one).contains("Arjun has not submitted the essay. Please check."));
        // After the detail screen has shown the message, the server's inbox reports status 2 for
        // its first notification.
        assertEquals(2, post("parentNotifications.php", S1001).getJSONArray("notifications").getJSONObject(0).getInt("status"));
    }

    @Test
    public void c10_searchFiltersTheInboxAndASearchThatMatchesNothingEmptiesIt() throws Exception {
        loggedIn("1001");
        InboxNotificationsActivity a = start(InboxNotificationsActivity.class, null);
        EditText search = a.findViewById(R.id.search_box);
        RecyclerView rv = rows(a, R.id.rvInbox, 3);
        // The uppercase query still matches "Parent-teacher meeting", so the filter ignores case;
        // one row of the three remains.
        search.setText("MEETING");
        waitFor(() -> rv.getChildCount() == 1);
        assertEquals("Parent-teacher meeting", text(rv.getChildAt(0), R.id.tvMsgSub));
        search.setText("no such words");
        // Both the child count and the adapter count fall to zero, so the filter replaces the
        // adapter's list instead of only hiding rows.
        waitFor(() -> rv.getChildCount() == 0);
        assertEquals(0, rv.getAdapter().getItemCount());
    }

    @Test
    public void c10_noMessagesShowTheNoDataViewWhoseButtonCloses() throws Exception {
        // An empty notifications array for area-c makes the inbox request return no messages.
        server.seed("area-c").put("notifications", new JSONArray());
        loggedIn("1001");
        InboxNotificationsActivity a = start(InboxNotificationsActivity.class, null); // as the dashboard: no "inbox" extra
        waitFor(() -> a.findViewById(R.id.laynoData).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.rvInbox).getVisibility());
        // The button finishes the screen instead of starting another.
        a.findViewById(R.id.homebutton).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void c10_searchTypedBeforeTheMessagesArrive_andTheUpArrowClearsBackToTheDashboard() throws Exception {
        loggedIn("1001");
        InboxNotificationsActivity a = start(InboxNotificationsActivity.class, null);
        ((EditText) a.findViewById(R.id.search_box)).setText("MEETING"); // the request waits for the loader delay
        // All three rows still appear, so text typed before the messages load does not filter them
        // when they arrive.
        rows(a, R.id.rvInbox, 3);
        // android.R.id.home is the up arrow; it starts the dashboard with FLAG_ACTIVITY_CLEAR_TOP
        // so screens above the dashboard are removed from the back stack.
        shadowOf(a).clickMenuItem(android.R.id.home);
        Intent up = started();
        assertEquals(GridActivity.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void c10_leavingOfflineBeforeTheMessagesLoadShowsNoDialog() throws Exception {
        // The base-class helper counts the dialogs shown after the screen goes offline; none may
        // appear.
        assertEquals(0, dialogsAfterLeavingOffline(InboxNotificationsActivity.class));
    }

    @Test
    public void c11_sentItemsFromTheInboxMenu() throws Exception {
        loggedIn("1001");
        InboxNotificationsActivity a = start(InboxNotificationsActivity.class, null);
        ((View) a.findViewById(R.id.tvAttendance).getParent()).performClick(); // the action bar's "Sent Items"
        Activity sent = next();
        assertTrue(sent instanceof SentItemsActivity);
        // The server holds one sent message before any compose.
        RecyclerView rv = rows(sent, R.id.rvSentBox, 1);
        assertEquals("Admin", text(rv.getChildAt(0), R.id.tv_studentName));
        assertEquals("Bus timing", text(rv.getChildAt(0), R.id.tvMsgSub));
        rv.getChildAt(0).performClick();
        Activity one = next();
        assertTrue(one instanceof Parent_NotificationView);
        // The detail screen puts the recipient under a "To" label separated by a line break.
        assertTrue(texts(one).contains("To\nAdmin"));
        assertTrue(texts(one).contains("Could the bus come ten minutes later?"));
    }

    /** Composes from the inbox's compose bar; returns the compose screen. */
    private Activity compose() throws Exception {
        loggedIn("1001");
        InboxNotificationsActivity a = start(InboxNotificationsActivity.class, null);
        // The compose bar sits at the top of the inbox and opens ComposeNotf.
        a.findViewById(R.id.layCompose).performClick();
        Activity c = next();
        assertTrue(c instanceof ComposeNotf);
        return c;
    }

    /** Chooses recipient {@code option} of the spinner, and the first teacher when it lists them. */
    private void recipient(Activity c, int option) {
        ((Spinner) c.findViewById(R.id.spinnercomp)).setSelection(option, false); // as a tap: one selection event
        // An always-true condition makes waitFor return at its first check, after whatever queued
        // work it runs before checking.
        waitFor(() -> true);
        // Option 1 sends to the admin and needs no teacher; other options load a list of teachers.
        if (option == 1) return;
        ComposeNotf compose = (ComposeNotf) c;
        // Reads ComposeNotf's teacherNames field directly; the seeded school has three teachers.
        waitFor(() -> compose.teacherNames.size() == 3);
        c.findViewById(R.id.tvtocompforto).performClick();
        AlertDialog teachers = (AlertDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> teachers.getListView().getChildCount() == 3);
        // Picks the first teacher in the dialog, then the positive button confirms the choice.
        teachers.getListView().performItemClick(teachers.getListView().getChildAt(0), 0, 0);
        teachers.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    /**
     * Validation is left to the screen: send only fills both fields and taps submit, so tests can
     * pass empty or bad values.
     */
    private void send(Activity c, String subject, String message) {
        ((EditText) c.findViewById(R.id.tvtocompforsub)).setText(subject);
        ((EditText) c.findViewById(R.id.etcompmes)).setText(message);
        c.findViewById(R.id.submitcomp).performClick();
    }

    @Test
    public void c12_aMessageToTheAdminAppearsInSentItems() throws Exception {
        Activity c = compose();
        recipient(c, 1);
        send(c, "Uniform", "Where can we buy the winter uniform?");
        waitFor(() -> "success".equals(ShadowToast.getTextOfLatestToast()));
        // After the success toast the compose screen starts the dashboard.
        assertEquals(GridActivity.class.getName(), started().getComponent().getClassName());
        SentItemsActivity sent = start(SentItemsActivity.class, null);
        // Two sent items now: the seeded one plus the new message, which is listed first.
        RecyclerView rv = rows(sent, R.id.rvSentBox, 2);
        assertEquals("Uniform", text(rv.getChildAt(0), R.id.tvMsgSub));
        assertEquals("Admin", text(rv.getChildAt(0), R.id.tv_studentName));
    }

    @Test
    public void c12_aLeaveApplicationGoesToTheChosenTeacherWithItsDates() throws Exception {
        Activity c = compose();
        recipient(c, 3);
        assertEquals("Priya Sharma", ((TextView) c.findViewById(R.id.tvtocompforto)).getText().toString());
        assertFalse(c.findViewById(R.id.tvtocompforsub).isEnabled());
        // Dates relative to today keep the leave in the future whenever the test runs; to is the
        // day after from.
        LocalDate from = LocalDate.now().plusDays(2), to = from.plusDays(1);
        send(c, "Leave application", ""); // refused: the next Send still goes to the teacher once
        send(c, "Leave application", "Please grant leave from " + from + " to " + to + " for a family function.");
        waitFor(() -> "success".equals(ShadowToast.getTextOfLatestToast()));
        // The stored leave carries the two dates written in the message text.
        JSONObject leave = server.seed("area-c").getJSONArray("leaves").getJSONObject(0);
        assertEquals(from.toString(), leave.getString("from"));
        assertEquals(to.toString(), leave.getString("to"));
        // T1 is the id of the first teacher, the one picked in recipient.
        assertEquals("T1", leave.getJSONArray("teacher_ids").getString(0));
        // The leave also appears in sent items, addressed by the teacher's name.
        JSONObject sent = post("parentSentNotifications.php", S1001).getJSONArray("notifications").getJSONObject(0);
        assertEquals("Priya Sharma", sent.getString("to_address"));
        assertEquals("Leave application", sent.getString("subject"));
    }

    @Test
    public void c12_anEmptyFieldOrLeaveDatesThatEndBeforeTheyStartAreRefused() throws Exception {
        Activity c = compose();
        recipient(c, 1);
        // An empty subject or an empty message gives the same toast.
        send(c, "", "No subject");
        assertEquals("Fields Should not be empty", ShadowToast.getTextOfLatestToast());
        send(c, "Uniform", "");
        assertEquals("Fields Should not be empty", ShadowToast.getTextOfLatestToast());
        // Switching to option 3 on the same screen loads the teachers and picks the first one.
        recipient(c, 3);
        // The end date is before the start date, so the request fails.
        send(c, "Leave application", "Leave from 2026-03-10 to 2026-03-05");
        waitFor(() -> "failed".equals(ShadowToast.getTextOfLatestToast()));
        // No leave is stored and sent items still hold only the seeded message, so none of the
        // three refused sends was recorded.
        assertEquals(0, server.seed("area-c").getJSONArray("leaves").length());
        assertEquals(1, server.seed("area-c").getJSONArray("sent").length());
    }

    @Test
    public void c13_fallbackNotificationsTileShowsInboxAndSentTabs() throws Exception {
        // An empty menu for school 101 makes the NOTIFICATIONS tile open the tabbed screen instead
        // of the inbox.
        server.seed("area-b").getJSONObject("menu").put("101", new JSONArray());
        Activity a = tile("NOTIFICATIONS");
        assertTrue(a instanceof NotifTabsActivity);
        TabLayout tabs = a.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("INBOX", text(tabs.getTabAt(0).getCustomView(), R.id.tab));
        assertEquals("SENT", text(tabs.getTabAt(1).getCustomView(), R.id.tab));
        RecyclerView[] lists = new RecyclerView[2];
        // Both tabs are NotifListFragment instances told apart by their "folder" argument: "inbox"
        // goes to slot 0 and any other value to slot 1, and both lists use the rvSentBox id.
        for (androidx.fragment.app.Fragment f : ((NotifTabsActivity) a).getSupportFragmentManager().getFragments())
            if (f instanceof NotifListFragment)
                lists["inbox".equals(f.getArguments().getString("folder")) ? 0 : 1] = f.getView().findViewById(R.id.rvSentBox);
        // Waits for both adapters; the counts then match the three inbox messages and the one sent
        // message.
        waitFor(() -> lists[0].getAdapter() != null && lists[1].getAdapter() != null);
        assertEquals(3, lists[0].getAdapter().getItemCount());
        assertEquals(1, lists[1].getAdapter().getItemCount());
        // The compose area of this screen also opens ComposeNotf.
        a.findViewById(R.id.compose_rlay).performClick();
        assertEquals(ComposeNotf.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void c14_circularsTileListsSearchesAndOpensImagesAndThePdf() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity a = tile("CIRCULARS");
        assertTrue(a instanceof CircularsActivity);
        EditText search = a.findViewById(R.id.search_box);
        // Two circulars are seeded, with the fee circular first.
        RecyclerView rv = rows(a, R.id.circularlist, 2);
        assertEquals("Fee circular", text(rv.getChildAt(0), R.id.tvTitle));
        search.setText("no such circular");
        waitFor(() -> rv.getChildCount() == 0);
        search.setText("sports");
        waitFor(() -> rv.getChildCount() == 1);
        // An image circular's tap starts the gallery with its image names joined by a comma and
        // the folder URL as the base.
        rv.getChildAt(0).findViewById(R.id.ivImage).performClick();
        Intent gallery = started();
        assertEquals(Showcase_image_gallery.class.getName(), gallery.getComponent().getClassName());
        assertEquals("sports-day.png,sports-day-2.png", gallery.getStringExtra("images"));
        assertEquals(server.baseUrl() + "c/circulars", gallery.getStringExtra("Image_url"));
        search.setText("fee");
        waitFor(() -> rv.getChildCount() == 1 && text(rv.getChildAt(0), R.id.tvTitle).equals("Fee circular"));
        // The fee circular's tap opens its PDF URL directly with ACTION_VIEW instead of
        // downloading it.
        rv.getChildAt(0).findViewById(R.id.ivImage).performClick();
        Intent pdf = started();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals(server.baseUrl() + "c/circulars/fee-circular.pdf", pdf.getDataString());
        HttpURLConnection file = (HttpURLConnection) new URL(pdf.getDataString()).openConnection();
        // getContentType sends the request; the server serves the file as application/pdf.
        assertEquals("application/pdf", file.getContentType());
    }

    @Test
    public void c14_emptyingTheSearchBoxShowsAllCircularsAgain() throws Exception {
        Activity a = tile("CIRCULARS");
        EditText search = a.findViewById(R.id.search_box);
        RecyclerView rv = rows(a, R.id.circularlist, 2);
        search.setText("sports");
        waitFor(() -> rv.getChildCount() == 1);
        // An empty query brings back both circulars.
        search.setText("");
        waitFor(() -> rv.getChildCount() == 2);
    }

    @Test
    public void c14_searchBoxShowsOnlyOnceTheCircularsArrive() throws Exception {
        // tapTile only taps the tile, so the executor can be replaced before next() creates the
        // screen.
        tapTile("1001", "CIRCULARS");
        List<Runnable> held = new ArrayList<>(); // the list's request waits until the screen is checked
        // Queued background tasks are collected in held instead of running, which keeps the list
        // request pending.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        Activity a = next();
        assertEquals(View.GONE, a.findViewById(R.id.search_box).getVisibility());
        // Each held task is released on its own thread so the request completes and the list
        // fills.
        held.forEach(task -> new Thread(task).start());
        rows(a, R.id.circularlist, 2);
        assertEquals(View.VISIBLE, a.findViewById(R.id.search_box).getVisibility());
    }
}
