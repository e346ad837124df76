package com.pridevio.worldone;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * The start command (see README): the stand-in school server on 127.0.0.1, the app launched
 * from the manifest's launcher activity under Robolectric with its base URL pointed at the
 * stand-in; prints each screen that comes up. -Dstart.student=ID starts logged in as that student.
 */
public class Start extends JobTestBase {

    @Test
    public void launch() throws Exception {
        String student = System.getProperty("start.student", "");
        if (!student.isEmpty()) loggedIn(student);
        // the settings that point the code's absolute URLs at the stand-in (defaults: the literals)
        String base = server.baseUrl();
        app.getSharedPreferences("LocalDB", 0).edit().putString("ImageUrl", base + "ab/uploads/schools/")
                .putString("DebugPasswordUrl", base + "validateDebugPassword.php").putString("ProductionUrl", base)
                .putString("ServersListUrl", base + "getServersList.php")
                .putString("PdfViewerUrl", base + "c/pdf-viewer.html?embedded=true&url=")
                .putString("YoutubeThumbUrl", base + "vi/").putString("VimeoThumbUrl", base + "video/").commit();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = start(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
        System.out.println("school server at " + server.baseUrl());
        for (int n = 0; screen != null && n < 10; n++) {
            long end = System.currentTimeMillis() + 4000;
            Activity shown = screen;
            waitFor(() -> System.currentTimeMillis() > end);
            System.out.println("== " + shown.getClass().getName() + " — " + shown.getTitle());
            System.out.print(texts(shown));
            screen = null;
            for (Intent i; screen == null && (i = Shadows.shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() == null) {
                    System.out.println("-> " + i); // another app's screen (a picker, a browser, a viewer)
                } else {
                    screen = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName())
                            .asSubclass(Activity.class), i).setup().get();
                }
            }
        }
    }
}
