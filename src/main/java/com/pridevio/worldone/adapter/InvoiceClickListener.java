/*
 * Starts downloading one invoice's file when its row image is tapped, with a "Downloading.."
 * dialog shown meanwhile. The Contact at this position supplies the download URL through
 * getAddress and the saved file name through getPhone; the file goes into an Invoices folder under
 * the app-name directory of the external cache. InvoiceDownloadListener receives the dialog, while
 * the other four callbacks do nothing.
 */
package com.pridevio.worldone.adapter;

import android.app.ProgressDialog;
import android.view.View;

import com.pridevio.worldone.R;

class InvoiceClickListener implements View.OnClickListener {
    final InvoiceListAdapter adapter;
    final int position;

    InvoiceClickListener(InvoiceListAdapter invoiceListAdapter, int position) {
        this.adapter = invoiceListAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        final ProgressDialog dialog = new ProgressDialog(adapter.context);
        dialog.setMessage("Downloading..");
        dialog.show();

        final com.downloader.PRDownloaderConfig config = com.downloader.PRDownloaderConfig.newBuilder()
                .setDatabaseEnabled(true)
                .build();
        // PRDownloader is initialized again on every click, with its database enabled, right
        // before the download is built.
        com.downloader.PRDownloader.initialize(adapter.context, config);
        com.downloader.PRDownloader.download(adapter.invoices.get(position).getAddress(), adapter.context.getExternalCacheDir() +
                "/" + adapter.context.getString(R.string.app_name) + "/Invoices", adapter.invoices.get(position).getPhone())
                .build()
                .setOnStartOrResumeListener(new EmptyCompleteListener(this))
                .setOnPauseListener(new EmptyCancelListener(this))
                .setOnCancelListener(new EmptyStartListener(this))
                .setOnProgressListener(new EmptyResultListener(this))
                .start(new InvoiceDownloadListener(this, dialog));
    }
}
