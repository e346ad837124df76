/*
 * Starts downloading one invoice when its download icon is tapped. It shows a progress dialog,
 * sets up the downloader and saves the invoice's url under the app name and an Invoices folder in
 * the external cache, using the invoice's fileName. Four listener objects and DownloadCallback
 * receive the download events. Each holds this listener so it can reach the adapter and position.
 */
package com.pridevio.worldone.FeeModuleNew;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;

import com.pridevio.worldone.R;

import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

class InvoiceDownloadClickListener implements View.OnClickListener {

    final int position;
    final InvoiceAdapter adapter;

    InvoiceDownloadClickListener(InvoiceAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {

        // Created for each click and handed to DownloadCallback, which dismisses it on completion
        // or error.
        final ProgressDialog mProgressBar = new ProgressDialog(adapter.context);
        mProgressBar.setMessage("Downloading..");
        mProgressBar.show();

        /* Date Format */
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddhhmmssMs");
        String destFileName = dateFormat.format(date);

        // Enabling the database lets the downloader record download state so a download can
        // resume; initialization is repeated on every click.
        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setDatabaseEnabled(true)
                .build();
        PRDownloader.initialize(adapter.context, config);

        Log.e("error", adapter.invoices.get(position).getUrl().toString());
        PRDownloader.download(
                        adapter.invoices.get(position).getUrl(),
                        adapter.context.getExternalCacheDir() + "/"
                                + adapter.context.getString(R.string.app_name) + "/Invoices",
                        adapter.invoices.get(position).getFileName())
                .build()
                .setOnStartOrResumeListener(new DownloadStartListener(this))
                .setOnPauseListener(new DownloadCancelListener(this))
                .setOnCancelListener(new DownloadResultListener(this))
                .setOnProgressListener(new DownloadProgressListener(this))
                .start(new DownloadCallback(this, mProgressBar));
    }
}
