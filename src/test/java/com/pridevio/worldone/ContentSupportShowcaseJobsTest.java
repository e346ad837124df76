/*
 * Drives the app's digital content, video, support ticket, showcase, gallery, progress report,
 * graph and online assessment screens under Robolectric against the shared test server, checking
 * what each screen shows, which intents it starts and what the server stores. Most tests log in or
 * open a home tile through the base class, wait for asynchronous answers with waitFor, then click
 * views and read the next started intent or activity. Three helpers carry the row checks: row
 * scrolls a RecyclerView until a row containing a text is bound, rowText flattens a row's
 * TextViews into newline-separated text, and started pops the next intent the application
 * recorded. Server-side effects are checked by reading the server's seed data after a request.
 */
package com.pridevio.worldone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fxn.pix.Pix;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.mikephil.charting.charts.BarChart;
import com.pridevio.worldone.DigitalContent.DigitalContentActivity;
import com.pridevio.worldone.DigitalContent.VimeoVideoActivity;
import com.pridevio.worldone.OnlineAssesments.SubjectsListActivity;
import com.pridevio.worldone.SupportModule.PSupport_ViewClosedTickets;
import com.pridevio.worldone.SupportModule.PSupport_ViewOpenTickets;
import com.pridevio.worldone.SupportModule.ParentSupportActivity;
import com.pridevio.worldone.SupportModule.ViewPSupport_Ticket;
import com.pridevio.worldone.activities.ProgressnewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.lucasr.twowayview.TwoWayView;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import schoolserver.SchoolServer;

/** Jobs D10–D20: digital content, videos, support tickets, showcase, gallery, progress report and graphs. */
public class ContentSupportShowcaseJobsTest extends JobTestBase {

    /** The laid-out row of {@code rv} that shows {@code text} (scrolled into view). */
    private View row(RecyclerView rv, String text) {
        // Walks adapter positions in order and scrolls each into view so a holder gets bound for
        // it. It returns the first row whose flattened text contains the substring, so a short
        // text such as "bench" matches any row that mentions it.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            // The always-true condition gives waitFor a single pass, relying on whatever it runs
            // before checking to lay out the rows the scroll brought in.
            waitFor(() -> true);
            // The holder is null for a position that has not been laid out, hence the null check
            // before rowText.
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
            if (h != null && rowText(h.itemView).contains(text)) return h.itemView;
        }
        // Reached only after every position was tried, so a missing row fails with the text that
        // was sought.
        throw new AssertionError("no row " + text);
    }

    /**
     * Depth-first: each TextView adds its text and a newline, groups add their children's text in
     * order, and any other view adds nothing. For example, a row holding a title "Transport" and a
     * description yields "Transport\n" followed by the description and "\n".
     */
    private static String rowText(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        String s = "";
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += rowText(((ViewGroup) v).getChildAt(i));
        return s;
    }

    private Intent started() {
        // Robolectric removes the intent from the application's queue as it returns it, so
        // successive calls yield successive intents and null once none is left; the polling loops
        // below depend on that.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void d10_digitalContentBySubjectAndOpenEachKind() throws Exception {
        // the video thumbnails' hosts (LocalDB settings; default the literals the code names)
        app.getSharedPreferences("LocalDB", Context.MODE_PRIVATE).edit().putString("YoutubeThumbUrl", server.baseUrl() + "vi/")
                .putString("VimeoThumbUrl", server.baseUrl() + "video/").commit();
        Activity a = tile("1001", "DIGITAL CONTENT");
        assertTrue(a instanceof DigitalContentActivity);
        RecyclerView rv = a.findViewById(R.id.rvDigitalContent);
        // Five items is the unfiltered list, before any subject or chapter is chosen.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 5);
        // the refusing branch first: no storage permission -> it is asked for, nothing opens
        row(rv, "Parts of a plant").findViewById(R.id.ivDigitalContentImage).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the permission request as a started intent with this action, and it
        // has to be consumed before the gallery intent can be read.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started().getAction());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The same tap after granting opens the gallery with the item's comma-separated image
        // names and their base folder.
        row(rv, "Parts of a plant").findViewById(R.id.ivDigitalContentImage).performClick();
        Intent gallery = started();
        assertEquals("leaf.png,flower.png", gallery.getStringExtra("images"));
        assertEquals(server.baseUrl() + "d/content", gallery.getStringExtra("Image_url"));
        ImageView thumb = row(rv, "Adding fractions").findViewById(R.id.ivDigitalContentImage);
        // the server's 16:9 thumbnail (scaled), not the square placeholder
        waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable
                && Math.abs(((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() * 9 - ((BitmapDrawable) thumb.getDrawable()).getBitmap().getHeight() * 16) < 16);
        thumb.performClick();
        assertEquals("M7lc1UVf-VE", started().getStringExtra("code"));
        row(rv, "Story time").findViewById(R.id.ivPlayBtn).performClick();
        Intent vimeo = started();
        assertEquals(VimeoVideoActivity.class.getName(), vimeo.getComponent().getClassName());
        // The Vimeo item passes a full page URL on the test server as its video_id, not a bare id.
        assertEquals(server.baseUrl() + "d/vimeo.html?v=76979871", vimeo.getStringExtra("video_id"));
        row(rv, "The water cycle").findViewById(R.id.ivDigitalContentImage).performClick();
        // The link item opens its URL as the intent's data.
        assertEquals(server.baseUrl() + "d/link.html", started().getDataString());
        // subject Science, then its chapter Water
        Spinner subjects = a.findViewById(R.id.spSubjects);
        // Position 3 is Science in the subjects spinner.
        subjects.setSelection(3);
        Spinner chapters = a.findViewById(R.id.spChapters);
        // Three entries: the prompt at position 0 plus Science's two chapters.
        waitFor(() -> chapters.getCount() == 3);
        waitFor(() -> true); // the chapters' prompt, selected by the spinner itself, keeps Science's 2 items
        // Until a chapter is chosen the list still holds both Science items.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Water", chapters.getItemAtPosition(2));
        chapters.setSelection(2);
        // Choosing Water narrows the list to its single item.
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        row(rv, "The water cycle");
        // last: the PDF is downloaded, then opened (a downloaded PDF's row thumbnail needs pdfium's native library)
        subjects.setSelection(0);
        row(rv, "Fractions notes").findViewById(R.id.ivDigitalContentImage).performClick();
        // A one-element array lets the lambda store the intent, since captured locals must be
        // effectively final; polling lasts until the download finishes and the viewer is started.
        Intent[] pdf = {null};
        waitFor(() -> (pdf[0] = started()) != null);
        assertEquals("application/pdf", pdf[0].getType());
        // Equal lengths show the whole server file was written into the app's external cache.
        assertEquals(new File(SchoolServer.DATA, "files/d/content/fractions.pdf").length(),
                new File(app.getExternalCacheDir(), "Pridevio/DigitalContent/fractions.pdf").length());
    }

    @Test
    public void d11_videoPlayersGetTheVideo() {
        Video_player yt = start(Video_player.class, new Intent(app, Video_player.class).putExtra("code", "M7lc1UVf-VE"));
        waitFor(() -> texts(yt).contains("YouTube video: M7lc1UVf-VE"));
        String url = server.baseUrl() + "d/vimeo.html?v=76979871";
        VimeoVideoActivity vimeo = start(VimeoVideoActivity.class, new Intent(app, VimeoVideoActivity.class).putExtra("video_id", url));
        // The WebView loads the video_id extra unchanged.
        assertEquals(url, shadowOf((WebView) vimeo.findViewById(R.id.videoView)).getLastLoadedUrl());
    }

    @Test
    public void d12_openAndClosedTicketsWithSearch() throws Exception {
        Activity open = tile("1001", "SUPPORT");
        assertTrue(open instanceof PSupport_ViewOpenTickets);
        RecyclerView rv = open.findViewById(R.id.rv_tickets);
        // Student 1001 has one open ticket.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
        String shown = rowText(row(rv, "Infrastructure"));
        assertTrue(shown, shown.contains("The bench in Class 4 A is broken") && shown.contains("Arjun"));
        ((EditText) open.findViewById(R.id.search_box)).setText("transport");
        assertEquals(0, rv.getAdapter().getItemCount());
        ((EditText) open.findViewById(R.id.search_box)).setText("infra");
        assertEquals(1, rv.getAdapter().getItemCount());
        // The download icon opens the gallery for the ticket's attachment.
        row(rv, "Infrastructure").findViewById(R.id.download).performClick();
        Intent gallery = started();
        assertEquals("ticket-1.jpg", gallery.getStringExtra("images"));
        assertEquals(server.baseUrl() + "d/support", gallery.getStringExtra("Image_url"));
        // the "Closed" action in the menu opens the closed tickets: only ticket 2
        Menu menu = new MenuBuilder(open);
        open.onCreateOptionsMenu(menu);
        // The click goes to the item's action view, not the menu item itself.
        menu.findItem(R.id.closed).getActionView().performClick();
        Activity closed = next();
        RecyclerView crv = closed.findViewById(R.id.rv_tickets);
        waitFor(() -> crv.getAdapter() != null && crv.getAdapter().getItemCount() == 1);
        shown = rowText(row(crv, "Transport"));
        assertTrue(shown, shown.contains("The bus was late on Monday"));
        assertFalse(shown.contains("bench"));
    }

    @Test
    public void d12_searchTypedBeforeTheTicketsArrive() throws Exception {
        loggedIn("1001");
        // The same early-search rule is checked on both the open and the closed screen.
        for (Class<? extends Activity> screen : new Class[]{PSupport_ViewOpenTickets.class, PSupport_ViewClosedTickets.class}) {
            // Only create() runs, so the tickets answer is still pending when the query is typed;
            // the wait then shows the earlier query is applied once tickets arrive.
            Activity a = Robolectric.buildActivity(screen).create().get(); // the answer waits for the main looper
            ((EditText) a.findViewById(R.id.search_box)).setText("bus");
            RecyclerView rv = a.findViewById(R.id.rv_tickets);
            waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
        }
    }

    @Test
    public void d13_raiseTicketWithPhotos() throws Exception {
        loggedIn("1001");
        ParentSupportActivity a = start(ParentSupportActivity.class, null);
        Spinner categories = a.findViewById(R.id.spinner);
        // Five entries in the issue-type spinner.
        waitFor(() -> categories.getCount() == 5);
        // Position 2 is sent as category_id "2", checked below.
        categories.setSelection(2); // Infrastructure
        waitFor(() -> true);
        ((EditText) a.findViewById(R.id.et_desc)).setText("The fan in the library is broken");
        // two photos in the pictures folder, picked with the Pix picker
        File pictures = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Copies two server images into the app's pictures folder so the picker has files to
        // return.
        for (String name : new String[]{"sports-1.jpg", "sports-2.jpg"}) {
            Files.copy(new File(SchoolServer.DATA, "files/d/showcase/" + name).toPath(), new File(pictures, name).toPath());
        }
        a.findViewById(R.id.imageupload).performClick();
        Intent pick = started();
        // The picker is built from the captured intent and set up; its result is then fed back by
        // hand with receiveResult.
        Activity pix = Robolectric.buildActivity(Pix.class, pick).setup().get();
        shadowOf(a).receiveResult(pick, shadowOf(pix).getResultCode(), shadowOf(pix).getResultIntent());
        assertEquals(2, ((TwoWayView) a.findViewById(R.id.images_list)).getAdapter().getCount());
        a.findViewById(R.id.submit).performClick();
        waitFor(() -> "Issue Raised Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The new ticket is appended last in the seed data.
        JSONArray tickets = server.seed("area-d").getJSONArray("tickets");
        JSONObject t = tickets.getJSONObject(tickets.length() - 1);
        assertEquals("The fan in the library is broken", t.getString("description"));
        assertEquals("2", t.getString("category_id"));
        // Attachments are stored as one comma-separated string, two names here.
        assertEquals(2, t.getString("upload_file").split(",").length);
        Activity list = next();
        assertTrue(list instanceof PSupport_ViewOpenTickets);
        RecyclerView rv = list.findViewById(R.id.rv_tickets);
        // The open list now holds the earlier ticket and the new one.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        assertTrue(rowText(row(rv, "library")).contains("Infrastructure"));
    }

    @Test
    public void d13_ticketWithoutAnIssueTypeIsNotSent() throws Exception {
        loggedIn("1001");
        ParentSupportActivity a = start(ParentSupportActivity.class, null);
        Spinner categories = a.findViewById(R.id.spinner);
        waitFor(() -> categories.getCount() == 5);
        ((EditText) a.findViewById(R.id.et_desc)).setText("The fan in the library is broken");
        // Dialogs counted before the tap, so any progress dialog from a request would raise the
        // count.
        int dialogs = ShadowDialog.getShownDialogs().size();
        a.findViewById(R.id.submit).performClick();
        assertEquals("Please Select type of issue", ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size()); // no "Please Wait..." of a request
    }

    /** Opens ticket {@code id} from a screen built for {@code mode} and waits for its details. */
    private Activity ticket(String id, String mode) {
        // The "view" extra selects which actions the ticket screen offers, OPENED or CLOSED as the
        // tests below show.
        Activity a = start(ViewPSupport_Ticket.class, new Intent(app, ViewPSupport_Ticket.class).putExtra("id", id).putExtra("view", mode));
        // A non-empty description marks the details as loaded.
        waitFor(() -> ((TextView) a.findViewById(R.id.tv_desc)).length() > 0);
        waitFor(() -> true); // a frame lays the lists out
        return a;
    }

    /** Types {@code text} into the open comment dialog and taps its button {@code button}. */
    private static void comment(String text, int button) {
        // The latest dialog is the comment dialog opened by the preceding tap; the add and close
        // dialogs use different button ids, R.id.button and R.id.button1.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_comments)).setText(text);
        d.findViewById(button).performClick();
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp") // a phone tall enough to show the ticket's lists
    public void d14_commentOnTicketThenCloseIt() throws Exception {
        loggedIn("1001");
        Activity a = ticket("1", "OPENED");
        String shown = texts(a);
        assertTrue(shown, shown.contains("The bench in Class 4 A is broken") && shown.contains("ASSIGNED")
                && shown.contains("Sunil Das  (Estate Manager)"));
        assertTrue(rowText(row(a.findViewById(R.id.rv_comments), "We will replace it this week")).contains("Sunil Das ("));
        a.findViewById(R.id.btn_add).performClick();
        comment("Thank you", R.id.button);
        Activity[] again = {null};
        // Adding a comment starts a new ticket screen, so that activity is polled for.
        waitFor(() -> (again[0] = next()) != null);
        waitFor(() -> texts(again[0]).contains("Ravi Kumar ("));
        assertTrue(rowText(row(again[0].findViewById(R.id.rv_comments), "Thank you")).contains("Ravi Kumar ("));
        again[0].findViewById(R.id.btn_close).performClick();
        comment("Fixed now", R.id.button1);
        waitFor(() -> "Ticket Closed Successfully!".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject t = SchoolServer.find(server.seed("area-d").getJSONArray("tickets"), "id", "1");
        // Closing sets the ticket's status in the seed data to "3".
        assertEquals("3", t.getString("status"));
        Activity closed = next();
        assertTrue(closed instanceof PSupport_ViewClosedTickets);
        RecyclerView rv = closed.findViewById(R.id.rv_tickets);
        // The closed list now holds ticket 2 and the ticket just closed.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        row(rv, "bench").findViewById(R.id.download).performClick();
        assertEquals(server.baseUrl() + "d/support", started().getStringExtra("Image_url"));
    }

    @Test
    public void ticketRules_emptyCommentRefused_closedTicketHasNoActions() throws Exception {
        loggedIn("1001");
        Activity a = ticket("1", "OPENED");
        a.findViewById(R.id.btn_add).performClick();
        comment("", R.id.button);
        // The empty comment sets an error on the field and the dialog stays open.
        assertEquals("Please add Comments", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_comments)).getError());
        waitFor(() -> true);
        // The seed still holds ticket 1's two comments, so nothing was sent.
        assertEquals(2, SchoolServer.find(server.seed("area-d").getJSONArray("tickets"), "id", "1").getJSONArray("comments").length());
        Activity closed = ticket("2", "CLOSED");
        assertTrue(texts(closed).contains("CLOSED"));
        // The close button is hidden but keeps its space, while the add button is removed from
        // layout.
        assertEquals(View.INVISIBLE, closed.findViewById(R.id.btn_close).getVisibility());
        assertEquals(View.GONE, closed.findViewById(R.id.btn_add).getVisibility());
    }

    @Test
    public void ticketRules_studentWithoutTicketsSeesNoData() throws Exception {
        // Student 1003 has no tickets, so the empty-state layout is expected.
        loggedIn("1003");
        Activity a = start(PSupport_ViewOpenTickets.class, null);
        waitFor(() -> a.findViewById(R.id.nodataLay).getVisibility() == View.VISIBLE);
        assertTrue(texts(a).contains("No data found"));
    }

    @Test
    public void d15_showcaseFeedSearchAndOpenPosts() throws Exception {
        Activity a = tile("1001", "SHOWCASE");
        assertTrue(a instanceof ShowCase_updated);
        RecyclerView rv = a.findViewById(R.id.rvShowcase);
        // Three showcase posts before any search.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 3);
        row(rv, "Annual Day dance").findViewById(R.id.showcase_image).performClick();
        // A video post's image opens the YouTube player with its code.
        assertEquals("M7lc1UVf-VE", started().getStringExtra("code"));
        ((EditText) a.findViewById(R.id.search_box)).setText("sports");
        // The search filters at once, leaving the one sports post.
        assertEquals(1, rv.getAdapter().getItemCount());
        // Granted beforehand so the image tap goes straight to the gallery.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        row(rv, "Sports Day 2026").findViewById(R.id.showcase_image).performClick();
        Intent gallery = started();
        assertEquals("sports-1.jpg,sports-2.jpg", gallery.getStringExtra("images"));
        assertEquals("SHOWCASE", gallery.getStringExtra("title_head"));
    }

    @Test
    public void d16_galleryPagesAndDownload() throws Exception {
        loggedIn("1001");
        // Builds the same extras the list screens pass to the gallery.
        Intent i = new Intent(app, Showcase_image_gallery.class).putExtra("images", "sports-1.jpg,sports-2.jpg")
                .putExtra("Image_url", server.baseUrl() + "d/showcase").putExtra("title_head", "SHOWCASE").putExtra("title", "Sports Day 2026");
        Showcase_image_gallery g = start(Showcase_image_gallery.class, i);
        ViewPager pager = g.findViewById(R.id.view_pager);
        // The counter shows current page over page count.
        waitFor(() -> "1/2".equals(((TextView) g.findViewById(R.id.count)).getText().toString()));
        assertTrue(texts(g).contains("Sports Day 2026"));
        assertTrue(pager.getChildAt(0).findViewById(R.id.imageView) instanceof PhotoView);
        // false skips the smooth scroll so the page change is immediate.
        pager.setCurrentItem(1, false);
        waitFor(() -> "2/2".equals(((TextView) g.findViewById(R.id.count)).getText().toString()));
        // The download button is the action bar's custom view, acting on the current page.
        View download = g.getSupportActionBar().getCustomView();
        download.performClick(); // refused: storage permission is asked for first
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started().getAction());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        download.performClick();
        Intent[] view = {null};
        // Polls until the download finishes and the image viewer is started.
        waitFor(() -> (view[0] = started()) != null);
        assertEquals("image/jpeg", view[0].getType());
        File f = new File(app.getExternalCacheDir(), "Pridevio/AssignmentFiles/.jpg");
        // Equal lengths show the second page's image was downloaded whole.
        assertEquals(new File(SchoolServer.DATA, "files/d/showcase/sports-2.jpg").length(), f.length());
    }

    @Test
    public void d10_leavingOfflineBeforeTheContentLoadsShowsNoDialog() throws Exception {
        // No dialog may be left showing after leaving while offline.
        assertEquals(0, dialogsAfterLeavingOffline(DigitalContentActivity.class));
    }

    @Test
    public void d17_legacyShowcasePostImagesAndComments() throws Exception {
        loggedIn("1001");
        Parent_Showcase s = start(Parent_Showcase.class, null);
        ListView posts = s.findViewById(R.id.tl_adminshowcasemainlist);
        // Five entries: header, three posts, footer.
        waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getCount() == 5); // header, 3 posts, footer
        // The adapter builds the row directly; position 3 counts the header at 0.
        View sports = posts.getAdapter().getView(3, null, posts); // newest first
        assertEquals("Sports Day 2026", ((TextView) sports.findViewById(R.id.tl_post_text)).getText().toString());
        sports.findViewById(R.id.tl_post_image).performClick();
        // The image tap opens a pager with the post's two images.
        ViewPager pager = next().findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        sports.findViewById(R.id.tl_post_comments).performClick();
        Comments c = (Comments) next();
        waitFor(() -> texts(c).contains("Great event!"));
        c.findViewById(R.id.submitbt).performClick();
        // An empty comment is refused with a toast and no request.
        assertEquals("please enter some text", ShadowToast.getTextOfLatestToast());
        ((EditText) c.findViewById(R.id.editText1)).setText("Well played");
        c.findViewById(R.id.submitbt).performClick();
        waitFor(() -> texts(c).contains("Well played"));
        c.onBackPressed();
        // Back from the comments returns to the showcase list.
        assertTrue(next() instanceof Parent_Showcase);
        s.onBackPressed();
        assertEquals(GridActivity.class.getName(), started().getComponent().getClassName());
        // Back from the showcase starts the home grid and finishes this screen.
        assertTrue(s.isFinishing());
    }

    @Test
    public void d18_progressReportFilesAndGraphData() throws Exception {
        Activity a = tile("1001", "PROGRESS REPORT");
        assertTrue(a instanceof ProgressnewActivity);
        // The graph link becomes visible once the report data has loaded.
        waitFor(() -> a.findViewById(R.id.tvGraph).getVisibility() == View.VISIBLE);
        String shown = texts(a);
        // Each report card title is its own TextView, so its text ends in a newline.
        assertTrue(shown, shown.contains("Unit Test 1 Report Card\n") && shown.contains("Quarterly Report Card\n"));
        String stored = app.getSharedPreferences("Progreaa_report_data", 0).getString("graph_data", "");
        // The graph data is stored as a JSON-quoted string, hence the leading quote; the decimals
        // test below writes it the same way with JSONObject.quote.
        assertTrue(stored, stored.startsWith("\"") && stored.contains("exam_marks") && stored.contains("avgScore"));
        a.findViewById(R.id.tvGraph).performClick();
        assertEquals(Graph_updated.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void d19_marksGraphBarsAndGraphPage() throws Exception {
        loggedIn("1001");
        Activity p = start(ProgressnewActivity.class, null);
        waitFor(() -> p.findViewById(R.id.tvGraph).getVisibility() == View.VISIBLE);
        p.findViewById(R.id.tvGraph).performClick();
        Activity g = next();
        BarChart chart = g.findViewById(R.id.chart);
        StringBuilder drawn = new StringBuilder();
        ShadowCanvas[] canvas = {null};
        waitFor(() -> {
            // Each poll draws onto a fresh 480x320 bitmap after laying the chart out at that size.
            Canvas c = new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888));
            chart.layout(0, 0, 480, 320);
            chart.draw(c);
            canvas[0] = shadowOf(c);
            // Cleared so only the latest draw's text is kept.
            drawn.setLength(0);
            for (int i = 0; i < canvas[0].getTextHistoryCount(); i++) drawn.append(canvas[0].getDrawnTextEvent(i).text).append('\n');
            // The legend label is drawn only once the chart has data.
            return drawn.indexOf("Student Scored") >= 0;
        });
        Spinner exams = g.findViewById(R.id.terms);
        assertEquals("Select Exam", exams.getItemAtPosition(0));
        // Position 0 is the prompt, and the first exam is selected without a tap.
        assertEquals("Unit Test 1", exams.getSelectedItem());
        assertTrue(drawn.toString(), drawn.indexOf("Class Avg") >= 0 && drawn.indexOf("Topper") >= 0 && drawn.indexOf("Mathematics") >= 0);
        // a legend square per set, then three bars under each subject's label
        assertEquals(drawn.toString(), 3 * (canvas[0].getTextHistoryCount() - 3) + 3, canvas[0].getRectPaintHistoryCount());
        GraphView web = start(GraphView.class, null);
        // The graph page loads the server's graph script with school, registration and password
        // query parameters.
        assertEquals(server.baseUrl() + "get-cbse-graph.php?school_id=101&reg_id=GVS1001&password=2014-05-12",
                shadowOf((WebView) web.findViewById(R.id.parent_webView1)).getLastLoadedUrl());
    }

    @Test
    public void d19_graphBarsKeepTheDecimalsOfThePercentages() throws Exception {
        // One subject with fractional values, so truncation to whole numbers would show.
        JSONObject bar = new JSONObject().put("subject_name", "Mathematics").put("percentage", 78.5).put("avgScore", 64.3).put("topScore", 92.5);
        JSONObject marks = new JSONObject().put("exam_marks", new JSONObject().put("Unit Test 1", new JSONArray().put(bar)));
        app.getSharedPreferences("Progreaa_report_data", 0).edit().putString("graph_data", JSONObject.quote(marks.toString())).commit();
        BarChart chart = start(Graph_updated.class, null).findViewById(R.id.chart);
        // The chart's data is read by reflection, since the test needs the raw entry values.
        java.lang.reflect.Field data = BarChart.class.getDeclaredField("data");
        data.setAccessible(true);
        waitFor(() -> {
            try {
                // Polls until the chart has been given data.
                return data.get(chart) != null;
            } catch (IllegalAccessException e) {
                // The lambda cannot throw a checked exception, so it is wrapped.
                throw new AssertionError(e);
            }
        });
        java.util.List<com.github.mikephil.charting.data.BarDataSet> sets = ((com.github.mikephil.charting.data.BarData) data.get(chart)).getDataSets();
        // Sets come in the order percentage, class average, top score; the small tolerance fails
        // if 78.5 became 78.
        assertEquals(78.5f, sets.get(0).getYVals().get(0).getVal(), 0.001f);
        assertEquals(64.3f, sets.get(1).getYVals().get(0).getVal(), 0.001f);
        assertEquals(92.5f, sets.get(2).getYVals().get(0).getVal(), 0.001f);
    }

    @Test
    public void d20_onlineAssessmentSubjects() throws Exception {
        loggedIn("1001");
        Activity a = start(SubjectsListActivity.class, null);
        ListView list = a.findViewById(R.id.lvSubjects);
        waitFor(() -> list.getAdapter() != null);
        // Three entries, with Mathematics at position 1.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Mathematics", list.getAdapter().getItem(1));
    }
}
