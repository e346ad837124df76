/*
 * Finishes an invoice download started by InvoiceDownloadClickListener. On success it closes the
 * progress dialog and passes the saved file to the adapter's openFile. On failure it logs the
 * error, closes the dialog and shows a toast.
 */
package com.pridevio.worldone.FeeModuleNew;

import android.app.ProgressDialog;
import android.util.Log;
import android.widget.Toast;

import com.pridevio.worldone.R;

import com.downloader.Error;
import com.downloader.OnDownloadListener;

import java.io.File;

class DownloadCallback implements OnDownloadListener {
    final InvoiceDownloadClickListener clickListener;
    final ProgressDialog dialog;
    DownloadCallback(InvoiceDownloadClickListener clickListener, ProgressDialog dialog) {
        this.clickListener = clickListener;
        this.dialog = dialog;
    }

    @Override
    public void onDownloadComplete() {
        // Rebuilds the same cache-folder path and file name that the download was written to, so
        // this must stay in step with InvoiceDownloadClickListener.
        File abc = new File(clickListener.adapter.context.getExternalCacheDir() + "/"
                + clickListener.adapter.context.getString(R.string.app_name) + "/Invoices", clickListener.adapter.invoices.get(clickListener.position).getFileName());
        dialog.dismiss();

        clickListener.adapter.openFile(abc);
    }

    @Override
    public void onError(Error error) {
        Log.e("error", error.toString());
        dialog.dismiss();
        Toast.makeText(clickListener.adapter.context, "Unable to contact server.Please Try Again", Toast.LENGTH_SHORT).show();
    }
}
