/*
 * Shows a swipeable gallery of images whose names arrive in the launching intent as one
 * comma-separated extra and are served from a base URL passed beside them, with a text counter of
 * the current position. onCreate reads the school id from the first row of the local SchoolParent
 * database before it builds the pager adapter, because the adapter is given that id. A custom
 * download icon in the action bar first checks write-storage permission, then downloads the
 * current page's image into the external cache and hands it to another app through a view intent.
 * When permission is missing it is requested with code 0, and the result callback starts the
 * download again once the user grants it.
 */
package com.pridevio.worldone;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.pridevio.worldone.adapter.PhotoPagerAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Showcase_image_gallery extends AppCompatActivity {

    ViewPager viewPager;
    /**
     * Split from the "images" extra; index i is the image shown on pager page i.
     */
    String[] imageNames;
    String imageUrl, studentId, schoolId;
    TextView titleView, countView;
    SharedPreferences prefs;
    /**
     * Static, so the value is shared by every instance and recomputed in each onCreate.
     */
    private static String databasesDir = "", databaseName = "SchoolParent";
    SQLiteDatabase database;
    String databasePath;
    String mute="",ulogin="";
    private boolean hasStoragePermission(){
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
    /**
     * Builds a view intent for the file, choosing the MIME type by whether the full path contains
     * an extension, and lets another app open it.
     */
    private void openFile(File url) {

        try {


            Uri uri = null;
            if (Build.VERSION.SDK_INT < 24) {
                uri = Uri.fromFile(url);
            } else {
                uri = FileProvider.getUriForFile(this, getPackageName() + ".GenericFileProvider", url);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);

            // Check what kind of file you are trying to open, by comparing the url with extensions,
            // and set the matching intent (mime) type so Android knows which application can open it
            if (url.toString().contains(".doc") || url.toString().contains(".docx")) {
                // Word document
                intent.setDataAndType(uri, "application/msword");
            } else if (url.toString().contains(".pdf")) {
                // PDF file
                intent.setDataAndType(uri, "application/pdf");
            } else if (url.toString().contains(".ppt") || url.toString().contains(".pptx")) {
                // Powerpoint file
                intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
            } else if (url.toString().contains(".xls") || url.toString().contains(".xlsx")) {
                // Excel file
                intent.setDataAndType(uri, "application/vnd.ms-excel");
            } else if (url.toString().contains(".zip") || url.toString().contains(".rar")) {
                // ZIP or RAR archive
                intent.setDataAndType(uri, "application/x-wav");
            } else if (url.toString().contains(".rtf")) {
                // RTF file
                intent.setDataAndType(uri, "application/rtf");
            } else if (url.toString().contains(".wav") || url.toString().contains(".mp3")) {
                // WAV audio file
                intent.setDataAndType(uri, "audio/x-wav");
            } else if (url.toString().contains(".gif")) {
                // GIF file
                intent.setDataAndType(uri, "image/gif");
            } else if (url.toString().contains(".jpg") || url.toString().contains(".jpeg") || url.toString().contains(".png")) {
                // JPG file
                intent.setDataAndType(uri, "image/jpeg");
            } else if (url.toString().contains(".txt")) {
                // Text file
                intent.setDataAndType(uri, "text/plain");
            } else if (url.toString().contains(".3gp") || url.toString().contains(".mpg") ||
                    url.toString().contains(".mpeg") || url.toString().contains(".mpe") || url.toString().contains(".mp4") || url.toString().contains(".avi")) {
                // Video files
                intent.setDataAndType(uri, "video/*");
            } else {
                // unknown extension: Android shows all installed applications
                // so the user can choose which one to use
                intent.setDataAndType(uri, "*/*");
            }

            // The read-grant flag lets the receiving app read the content URI; without it the
            // viewer cannot open a FileProvider URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);

        } catch (ActivityNotFoundException e) {
            // Only ActivityNotFoundException is caught, which occurs when no installed app handles
            // the chosen MIME type.
            Toast.makeText(getApplicationContext(), "No application found which can open the file", Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Request code 0 is the case onRequestPermissionsResult matches to restart the download.
     */
    private void requestStoragePermission(){
        ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                0);
    }
    // downloads the currently shown image into the cache folder and opens it
    public void downloadAndOpen() {

        // Without permission nothing is downloaded now; the download only runs again from
        // onRequestPermissionsResult after a grant.
        if (hasStoragePermission()) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Downloading..");
            // Non-cancelable, so the dialog stays until onDownloadComplete or onError dismisses
            // it.
            progressDialog.setCancelable(false);
            progressDialog.show();
            Log.e("delete7",imageUrl+"/"+imageNames[viewPager.getCurrentItem()]);
            // Base URL plus slash plus the current page's name; for example names "a.png,b.png" on
            // page 1 give the base URL followed by "/b.png".
            String fileUrl = imageUrl + "/" + imageNames[viewPager.getCurrentItem()];
            Date dNow = new Date( );
            SimpleDateFormat ft = new SimpleDateFormat ("yyMMddhhmmssMs");
            ft.format(dNow);
            com.downloader.PRDownloader.initialize(this, com.downloader.PRDownloaderConfig.newBuilder().setDatabaseEnabled(true).build());
            // Every download is written to the same directory under the fixed file name ".jpg",
            // whatever the image's own name is.
            com.downloader.PRDownloader.download(fileUrl, getApplicationContext().getExternalCacheDir() + "/Pridevio/AssignmentFiles", ".jpg").build().setOnStartOrResumeListener(new com.downloader.OnStartOrResumeListener() {
                @Override
                public void onStartOrResume() {

                }
            }).setOnPauseListener(new com.downloader.OnPauseListener() {
                @Override
                public void onPause() {

                }
            }).setOnCancelListener(new com.downloader.OnCancelListener() {
                @Override
                public void onCancel() {

                }
            }).setOnProgressListener(new com.downloader.OnProgressListener() {
                @Override
                public void onProgress(com.downloader.Progress progress) {

                }
            }).start(new com.downloader.OnDownloadListener() {
                @Override
                public void onDownloadComplete() {

                    // Must name the same directory and file as the download call above, or the
                    // wrong file is opened.
                    File file1 = new File(getApplicationContext().getExternalCacheDir() + "/Pridevio/AssignmentFiles", ".jpg");
                    progressDialog.dismiss();
                    openFile(file1);

                }

                @Override
                public void onError(com.downloader.Error error) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Unable to contact server.Please Try Again", Toast.LENGTH_SHORT).show();
                }
            });

        }else{
            requestStoragePermission();
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showcase_image_gallery);
        ActionBar actionBar = getSupportActionBar();
        titleView = (TextView) findViewById(R.id.title);
        countView = (TextView) findViewById(R.id.count);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title_head");
        imageUrl = intent.getStringExtra("Image_url");
        actionBar.setTitle(title);
        // The caller must supply the "images" extra; a value with no commas yields a one-element
        // array.
        imageNames = (intent.getStringExtra("images")).split(",");
        titleView.setText(getIntent().getStringExtra("title"));
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this,R.color.ab_bg)));
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // OR-ing in DISPLAY_SHOW_CUSTOM keeps the existing options while making the custom view
        // visible.
        actionBar.setDisplayOptions(actionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
        final ImageView view = new ImageView(actionBar.getThemedContext());
        view.setScaleType(ImageView.ScaleType.CENTER);
        view.setImageResource(R.drawable.downloadd);
        // Places the download icon at the right of the action bar, centred vertically, 40 pixels
        // from the edge.
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        layoutParams.rightMargin = 40;
        view.setLayoutParams(layoutParams);
        actionBar.setCustomView(view);

        /**
         * hide download icon for Digital Content and Homework View
         */
        if (title.equals("DIGITAL CONTENT") || title.equals("HOMEWORK VIEW")) {
            view.setVisibility(View.GONE);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadAndOpen();
            }
        });

        prefs = getSharedPreferences("Users", Context.MODE_PRIVATE);

        // Fetching local database value
        try {
            // Both branches yield the app's data directory followed by "/databases/", where SQLite
            // databases opened by name live.
            databasesDir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? getApplicationInfo().dataDir + "/databases/" : getFilesDir().getParentFile().getPath() + "/databases/";
            databasePath = databasesDir + databaseName;
            database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
            // If the table is absent or empty, the query or getString throws, the exception is
            // caught, and studentId and schoolId stay null.
            Cursor cursor = database.rawQuery("select mute,ulogin,school_id,student_id from SchoolParent", null);
            try {
                // Only the first row is read.
                cursor.moveToFirst();
                mute = cursor.getString(cursor.getColumnIndex("mute"));
                ulogin = cursor.getString(cursor.getColumnIndex("ulogin"));
                studentId = cursor.getString(cursor.getColumnIndex("student_id"));
                schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally, so the database is never left open after onCreate, even when the
            // query fails.
            if (database != null) {
                database.close();
            }
        }

        viewPager = (ViewPager) findViewById(R.id.view_pager);

            // Receives the schoolId read above, so the database step must run before this line.
            viewPager.setAdapter(new PhotoPagerAdapter(this, imageNames, schoolId,imageUrl));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // The first argument is the position of the leftmost visible page, shown 1-based;
                // with three images at position 0 the text is "1/3". The counter changes only
                // while scrolling.
                countView.setText((i +1)+ "/" + imageNames.length);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {

            }
        }
    );

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode){

            case 0:{

                // grantResults is empty when the request is interrupted, so the length is checked
                // before reading index 0.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadAndOpen();
                }
                break;

            }
             // Code 3 is not requested in this class; a denial there is only logged.
             case 3:
                    if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        Log.e("value","Permission Denied, You cannot use local drive .");

                    }
                    break;

        }
    }
}
