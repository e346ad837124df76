package com.pridevio.worldone;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.firebase.FirebaseApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import schoolserver.SchoolServer;

/** Starts the stand-in school server for each test and points the app's base URL at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    protected SchoolServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = new SchoolServer().start(0);
        app = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(app); // what the manifest's FirebaseInitProvider does on a device
        // FileProvider keeps the roots it resolved in a static cache; each test has new cache folders
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        pointAtStandIn();
    }

    /**
     * LocalDB "Mode" 1 keeps the base URL in "Url" (the app's own debug-server setting), with the
     * tenant package, as DebugActivity stores them; a logout clears them.
     */
    protected void pointAtStandIn() {
        app.getSharedPreferences("LocalDB", Context.MODE_PRIVATE).edit().putString("Mode", "1")
                .putString("Url", server.baseUrl()).putString("package", "com.pridevio.worldone").commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Stores the state a finished login leaves: the SchoolParent row and the "Users" prefs. */
    protected void loggedIn(String studentId) throws Exception {
        JSONObject st = SchoolServer.find(server.seed("school").getJSONArray("students"), "student_id", studentId);
        JSONObject school = SchoolServer.find(server.seed("school").getJSONArray("schools"), "school_id",
                st.getString("school_id"));
        SQLiteDatabase db = app.openOrCreateDatabase("SchoolParent", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS SchoolParent(id INTEGER PRIMARY KEY AUTOINCREMENT, school_id varchar,"
                + " school_name varchar, student_name varchar, student_id varchar, uemail varchar, upwd varchar,"
                + " utype varchar, class_type varchar, class_id varchar, mute varchar, ulogin varchar, gcm_id text)");
        ContentValues row = new ContentValues();
        row.put("school_id", st.getString("school_id"));
        row.put("school_name", school.getString("school_name"));
        row.put("student_name", st.getString("first_name"));
        row.put("student_id", studentId);
        row.put("uemail", st.getString("student_reg_id"));
        row.put("upwd", st.getString("dob"));
        row.put("utype", st.getString("user_type"));
        row.put("class_type", st.getString("class_type"));
        row.put("class_id", st.getString("class_id"));
        row.put("mute", "1");
        row.put("ulogin", "1");
        row.put("gcm_id", "");
        db.insert("SchoolParent", null, row);
        db.close();
        JSONObject user = new JSONObject();
        for (String k : new String[]{"school_id", "school_name", "student_name", "student_id", "uemail", "upwd",
                "utype", "class_type", "class_id", "mute", "ulogin", "gcm_id"}) {
            user.put(k, row.getAsString(k));
        }
        user.put("student_profile", "");
        app.getSharedPreferences("Users", Context.MODE_PRIVATE).edit()
                .putString("user_data", new JSONArray().put(user).toString())
                .putString("school_id", st.getString("school_id"))
                .putString("isNormalLogin", "true").commit();
    }

    /** Runs the main looper (its clock 50 ms a step) until the condition holds; answers come on other threads. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the dashboard as student {@code id} and taps the tile named {@code title}; returns the dashboard. */
    protected GridActivity tapTile(String id, String title) throws Exception {
        loggedIn(id);
        GridActivity grid = start(GridActivity.class, null);
        GridView g = grid.findViewById(R.id.gridview);
        int[] at = {-1};
        waitFor(() -> {
            for (int i = 0; g.getAdapter() != null && i < g.getAdapter().getCount(); i++) {
                View v = g.getAdapter().getView(i, null, g);
                if (title.equals(((TextView) v.findViewById(R.id.imgnames)).getText().toString())) at[0] = i;
            }
            return at[0] >= 0;
        });
        while (Shadows.shadowOf(app).getNextStartedActivity() != null) { }
        g.performItemClick(g.getAdapter().getView(at[0], null, g), at[0], at[0]);
        return grid;
    }

    /** As {@link #tapTile}; returns the screen the tile opens, or null. */
    protected Activity tile(String id, String title) throws Exception {
        tapTile(id, title);
        return next();
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent == null ? new Intent(app, cls) : intent).setup().get();
    }

    /** Opens {@code cls} as student 1001 while offline and leaves it at once; returns the dialogs shown after it left. */
    protected int dialogsAfterLeavingOffline(Class<? extends Activity> cls) throws Exception {
        loggedIn("1001");
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity a = start(cls, null);
        int shown = ShadowDialog.getShownDialogs().size(); // the offline notice of its start
        a.onBackPressed();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return ShadowDialog.getShownDialogs().size() - shown;
    }

    /** The activity the app started last, built and shown, or null. */
    protected Activity next() {
        Intent i = Shadows.shadowOf(app).getNextStartedActivity();
        if (i == null) return null;
        try {
            Class<? extends Activity> cls = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, i).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The payment gateway's paid answer to the app's request, built here: the gateway stand-in only answers unpaid. */
    protected static Intent paidAnswer(Intent request) {
        String txn = request.getStringExtra("txnid");
        return new Intent().putExtra("status", "Transaction Successful!")
                .putExtra("responseKeyArray", new String[]{"mmp_txn", "mer_txn", "amt", "bank_txn", "f_code", "desc"})
                .putExtra("responseValueArray", new String[]{"ATOM-" + txn, txn, request.getStringExtra("amt"), "BANK-" + txn, "Ok", "Transaction Successful"});
    }

    /** Every visible text on the screen, one line each. */
    protected static String texts(Activity a) {
        StringBuilder b = new StringBuilder();
        collect(a.getWindow().getDecorView(), b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            b.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
        }
    }
}
