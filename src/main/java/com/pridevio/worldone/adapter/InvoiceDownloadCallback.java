/*
 * Receives the outcome of a download started in InvoiceDownloadListener.onClick. On completion it
 * rebuilds the saved file's path from the invoice at the listener's position, dismisses the
 * progress dialog and opens the file through the adapter's openInvoiceFile; on error it logs and
 * dismisses the dialog without telling the user.
 */
package com.pridevio.worldone.adapter;

import android.app.ProgressDialog;
import android.util.Log;

import com.downloader.OnDownloadListener;
import com.pridevio.worldone.R;

import java.io.File;

// Opens the invoice once its download has completed.
class InvoiceDownloadCallback implements OnDownloadListener  {
    final InvoiceDownloadListener listener;
    final ProgressDialog dialog;

    InvoiceDownloadCallback(InvoiceDownloadListener listener, ProgressDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onDownloadComplete() {
        // when done, open the downloaded file.
        String fl1 = listener.adapter.invoices.get(listener.position).getEndTime();
        // Must match the directory and getEndTime file name that onClick downloaded to.
        File file = new File(listener.adapter.context.getExternalCacheDir() + "/" + listener.adapter.context.getString(R.string.app_name) + "/Invoices",fl1);
        dialog.dismiss();
        listener.adapter.openInvoiceFile(file);
    }

    @Override
    public void onError(com.downloader.Error error) {
        Log.e("error", error.toString());
        dialog.dismiss();
    }
}
