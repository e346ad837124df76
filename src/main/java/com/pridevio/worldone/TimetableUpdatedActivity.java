/*
 * Shows the class timetable, which the server sends as either an image or a PDF address. onCreate
 * reads the school and class ids from the local SchoolParent table. If a connection is reported,
 * it waits the delay given in R.string.loader_delay and then calls fetchTimetable. The response
 * callback hides the shimmer placeholder and picks the view. A URL containing ".pdf" loads in the
 * WebView through an external viewer page, with a progress dialog that PdfWebViewClient dismisses.
 * Any other URL is loaded by Glide into the ImageView inside the ZoomLayout. A non-success status
 * shows the no-data layout.
 */
package com.pridevio.worldone;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.otaliastudios.zoom.ZoomLayout;
import com.pridevio.worldone.api.ApiEndpoints;
import com.pridevio.worldone.network2.LoadingHttpTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;

public class TimetableUpdatedActivity extends BaseActivity
{

    SQLiteDatabase database;
    private static String databaseDir = "";
    private static String databaseName = "SchoolParent";
    Boolean isOnline = false;
    String databasePath = "";
    String schoolId = "";
    String classId = "";
    ConnectionChecker connectionChecker;
    /**
     * pdfLayout and zoomLayout are alternatives: each branch of the callback makes one visible and
     * hides the other.
     */
    LinearLayout pdfLayout;
    WebView pdfView;
    /**
     * Shown when a PDF load starts and dismissed in PdfWebViewClient.onPageFinished.
     */
    ProgressDialog progressDialog;
    ConstraintLayout noDataLayout;
    /**
     * Stays visible until a non-empty response has been handled. A null body or a server that
     * never replies leaves it showing.
     */
    ShimmerFrameLayout shimmerLayout;
    ImageView timetableImage;
    Button homeButton;
    ZoomLayout zoomLayout;

    /**
     * Called only from the delayed runnable in onCreate, after both ids are known to be non-empty.
     * The request runs in LoadingHttpTask, and all view changes happen in onResponse.
     */
    private void fetchTimetable()
    {
        try
        {

            // The base address is the string from settings.getUrl(), with the
            // timetable endpoint path appended.
            String url = settings.getUrl() + ApiEndpoints.ExtraEndpoints.timetable;
            JSONObject dataObject = new JSONObject();
            dataObject.put("school_id", schoolId);
            dataObject.put("class_id", classId);
            Log.e("SendingData",dataObject.toString());



            LoadingHttpTask loadingHttpTask = new LoadingHttpTask(TimetableUpdatedActivity.this,dataObject,url,new ResponseListener()
            {
                @Override
                public void onResponse(String response)
                {

                    try
                    {

                        if (response != null && !TextUtils.isEmpty(response))
                        {

                            Log.e("ResponseTimeTable",response);
                            try
                            {

                                JSONObject loginresp = new JSONObject(response);
                                // The status key comes from R.string.resp. The shimmer is hidden
                                // after this read succeeds; a malformed body hides it in the
                                // catch below.
                                String responsestatus = loginresp.getString(getString(R.string.resp));

                                //Turn Off Shimer Layout
                                shimmerLayout.setVisibility(View.GONE);

                                if (responsestatus.equals("success"))
                                {

                                    // One string decides the display mode. ".pdf" anywhere in it,
                                    // not only at the end, selects the WebView path.
                                    String timetableimgstring = loginresp.getString("time_table");

                                    if (timetableimgstring.contains(".pdf")) {

                                        // The client is set before loadUrl so that onPageFinished
                                        // for this load reaches the dialog-dismiss code.
                                        pdfView.setWebViewClient(new PdfWebViewClient());
                                        pdfLayout.setVisibility(View.VISIBLE);
                                        zoomLayout.setVisibility(View.GONE);
                                        pdfView.getSettings().setLoadsImagesAutomatically(true);
                                        // JavaScript is enabled for the embedded viewer page, and
                                        // the cache is cleared so an earlier timetable is not
                                        // shown again.
                                        pdfView.getSettings().setJavaScriptEnabled(true);
                                        pdfView.clearCache(true);
                                        pdfView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

                                        // The PDF is not opened directly. Its address is encoded
                                        // and appended to the viewer URL as one parameter value.
                                        String pdfFullURL = settings.getByKey("PdfViewerUrl", "https://drive.google.com/viewerng/viewer?embedded=true&url=")+URLEncoder.encode(timetableimgstring, "UTF-8");
                                        pdfView.loadUrl(pdfFullURL);

                                        // loadUrl returns before the page finishes, so the dialog
                                        // shown here stays up until onPageFinished.
                                        progressDialog.setMessage("Loading...");
                                        progressDialog.show();

                                    }
                                    else {

                                        pdfLayout.setVisibility(View.GONE);
                                        zoomLayout.setVisibility(View.VISIBLE);
                                        timetableImage.setVisibility(View.VISIBLE);

                                        // The loaded image goes into timetableImage, which sits
                                        // inside the ZoomLayout made visible above.
                                        RequestBuilder imageRequest =
                                                (RequestBuilder) Glide.with(getApplicationContext()).asBitmap().load(timetableimgstring).placeholder(R.drawable.background);
                                        imageRequest.into(timetableImage);

                                    }

                                    // Cleared in both success branches, so a no-data screen from a
                                    // previous state does not stay on top.
                                    noDataLayout.setVisibility(View.GONE);
                                }
                                else
                                {

                                    // Only the zoom container and image are hidden on failure.
                                    // pdfLayout keeps whatever visibility it had.
                                    zoomLayout.setVisibility(View.GONE);
                                    noDataLayout.setVisibility(View.VISIBLE);
                                    timetableImage.setVisibility(View.GONE);

                                }

                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                                shimmerLayout.setVisibility(View.GONE);
                                noDataLayout.setVisibility(View.VISIBLE);
                            }

                        }
                        else
                        {
                            // Only a null or empty body produces a toast; JSON errors show
                            // the no-data layout.
                            Toast.makeText(TimetableUpdatedActivity.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                        }
                    }
                    catch (Exception es)
                    {
                        es.printStackTrace();
                    }




                }

            });
            // Starts the request asynchronously; the method returns before any view changes.
            loadingHttpTask.execute();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed()
    {
        // Always returns to GridActivity as a new start instead of the previous stack entry.
        finish();
        Intent intent = new Intent(TimetableUpdatedActivity.this, GridActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timetable_updated);

        ActionBar actionbar = getSupportActionBar();
        actionbar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        actionbar.setTitle("TIME TABLE");
        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setIcon(new ColorDrawable(0));
        actionbar.setDisplayUseLogoEnabled(true);
        actionbar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionbar.setDisplayHomeAsUpEnabled(true);

       timetableImage = (ImageView)findViewById(R.id.timetable_image);
       noDataLayout = (ConstraintLayout)findViewById(R.id.nodataLay_);
       homeButton = (Button)findViewById(R.id.btnHome);
       shimmerLayout = (ShimmerFrameLayout)findViewById(R.id.shimmLay);
       pdfView = (WebView)findViewById(R.id.pdfView);
       pdfLayout = (LinearLayout)findViewById(R.id.pdfLay);
       zoomLayout = (ZoomLayout)findViewById(R.id.ZoomLay);
       // One dialog instance, reused for every PDF load in this activity.
       progressDialog = new ProgressDialog(TimetableUpdatedActivity.this);

        // This button only finishes the activity and does not open GridActivity, unlike back and
        // the toolbar home button.
        homeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });


        Cursor cur = null;
        try
        {

            // From API 17, the app data directory comes from ApplicationInfo; older versions use
            // the parent of the files directory.
            databaseDir = (Build.VERSION.SDK_INT >= 17) ? (this.getApplicationInfo().dataDir + "/databases/") : (this.getFilesDir().getParentFile().getPath() + "/databases/");
            databasePath = databaseDir + databaseName;
            database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
            // Only the first row counts. An empty table makes getString throw, the ids stay "",
            // and the delayed check below skips the fetch without a message.
            cur = database.rawQuery("select school_name,school_id,class_id from SchoolParent", null);
            cur.moveToFirst();
            cur.getString(cur.getColumnIndex("school_name"));
            schoolId = cur.getString(cur.getColumnIndex("school_id"));
            classId = cur.getString(cur.getColumnIndex("class_id"));
            cur.close();
            database.close();
        } catch (Exception e)
        {

            e.printStackTrace();
            if (cur != null) cur.close();
            if (database != null && database.isOpen()) database.close();
        }

        connectionChecker = new ConnectionChecker(getApplicationContext());
        isOnline = connectionChecker.isConnected();
        if (isOnline)
        {
            // The delay gives the shimmer placeholder time on screen before the request starts.
            // The resource must hold a plain integer of milliseconds, or parseLong throws in
            // onCreate.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The ids are checked when the runnable fires, not when it is posted. Both are
                    // already set by then, because onCreate reads them synchronously.
                    if (classId.length() > 0 && schoolId.length() > 0) {
                        fetchTimetable();
                    }
                }
            },Long.parseLong(getResources().getString(R.string.loader_delay)));
        } else {
            Toast.makeText(getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();


        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home is handled as back, and the event still passes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Connects the WebView's page events to this activity: it ends the loading dialog and reacts
     * to navigation away from the loaded page.
     */
    private class PdfWebViewClient extends WebViewClient
    {
        @Override
        public void onPageFinished(WebView view, String url)
        {
            // The check avoids dismissing a dialog that is not showing, for example when a second
            // page-finished event follows the first.
            if (progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Any navigation the WebView offers here finishes the activity, and a toast is added
            // if the target contains ".pdf". Returning false still lets the WebView load the
            // address itself.
            finish();
            if(url.contains(".pdf"))
            {
                Toast.makeText(context,"Not Allowed",Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    }

}
