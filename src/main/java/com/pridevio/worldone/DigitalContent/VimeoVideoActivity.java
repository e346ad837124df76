/*
 * Plays a video full screen in a WebView with JavaScript enabled. The activity hides the window
 * title and action bar, then loads whatever URL arrives in the "video_id" intent extra.
 */
package com.pridevio.worldone.DigitalContent;

import android.Manifest;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.pridevio.worldone.R;

public class VimeoVideoActivity extends AppCompatActivity {

    WebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_web);
        getSupportActionBar().hide();

        ActivityCompat.requestPermissions(VimeoVideoActivity.this, new String[]{Manifest.permission.INTERNET}, 111);


        webView = (WebView)findViewById(R.id.videoView);

        // The extra is passed to loadUrl as is, so callers must supply a full URL rather than a
        // bare id.
        String videoURL = getIntent().getStringExtra("video_id");

        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(videoURL);
    }
}
