/*
 * Loads the link passed in the url extra into a WebView with JavaScript and DOM storage enabled,
 * behind a progress dialog that cannot be cancelled. The WebViewClient removes that dialog in
 * onPageFinished or on an SSL error. On an SSL error the load is cancelled, an alert names which
 * certificate check failed, and its OK button closes the activity.
 */
package com.pridevio.worldone;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class Connect_webview extends AppCompatActivity {
    ProgressDialog progressDialog;

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connect_webview);
        ActionBar actionBar=getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(Connect_webview.this, R.color.ab_bg)));
        actionBar.setTitle("CONNECT VIEW");
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setIcon(new ColorDrawable(0));
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);


        progressDialog = new ProgressDialog(this);

        // With cancelling disabled, the dialog goes away only through the WebViewClient callbacks
        // below.
        progressDialog.setCancelable(false);
        progressDialog.show();

        webView = (WebView) findViewById(R.id.terms_condtions);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);


        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every page that finishes, not only the first, so later navigations
                // inside the WebView repeat it.
                view.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
            }


            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {

                // cancel() stops the load instead of proceeding past the certificate problem.
                handler.cancel();
                progressDialog.dismiss();

                AlertDialog alertDialog = new AlertDialog.Builder(Connect_webview.this).create();
                String errorMessage = "SSL Certificate error.";
                // Only the primary error chooses the text, and any other code keeps the generic
                // opening. Example: SSL_EXPIRED yields "The certificate has expired. The page
                // cannot be loaded."
                switch (error.getPrimaryError()) {
                    case SslError.SSL_UNTRUSTED:  errorMessage = "The certificate authority is not trusted.";
                        break;
                    case SslError.SSL_EXPIRED:  errorMessage = "The certificate has expired.";
                        break;
                    case SslError.SSL_IDMISMATCH:  errorMessage = "The certificate Hostname mismatch.";
                        break;
                    case SslError.SSL_NOTYETVALID:  errorMessage = "The certificate is not yet valid.";
                        break;
                }
                errorMessage += " The page cannot be loaded.";

                alertDialog.setTitle("SSL Certificate Error");
                alertDialog.setMessage(errorMessage);
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Connect_webview.this.finish();
                    }
                });
                alertDialog.show();
            }
        });


        Intent intent = getIntent();
        // Connect_page fills this extra with one of the school's social media links.
        String  url = intent.getStringExtra("url");
        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up in the action bar acts as Back; the result still comes from the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
