/*
 * Serves two roles chosen by constructor. Built by InvoiceAdapter with a row position, its onClick
 * checks the file name, shows a non-cancelable progress dialog and starts a PRDownloader download
 * of the invoice's getDay URL into the Invoices folder of the app's external cache, with
 * InvoiceDownloadCallback handling the result. Built with an InvoiceClickListener and a dialog, it
 * acts as a download callback instead. Each constructor leaves the other role's fields null, so
 * onClick needs the first form and onDownloadComplete and onError need the second.
 */
package com.pridevio.worldone.adapter;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.pridevio.worldone.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

// Starts an invoice download on a click in InvoiceAdapter; as InvoiceClickListener's download
// callback it opens the invoice once the download has completed.
class InvoiceDownloadListener implements View.OnClickListener, OnDownloadListener {

    final InvoiceAdapter adapter;
    final int position;
    final ProgressDialog dialog;
    final InvoiceClickListener clickListener;

    InvoiceDownloadListener(InvoiceAdapter invoiceAdapter, int pos) {
        adapter = invoiceAdapter;
        position = pos;
        dialog = null;
        clickListener = null;
    }

    InvoiceDownloadListener(InvoiceClickListener invoiceClickListener, ProgressDialog dialog) {
        this.clickListener = invoiceClickListener;
        this.dialog = dialog;
        adapter = null;
        position = 0;
    }

    @Override
    public void onClick(View v) {
        // The same directory and getEndTime name are rebuilt in InvoiceDownloadCallback to open
        // the finished file.
        String dirPath = adapter.context.getExternalCacheDir() + "/" + adapter.context.getString(R.string.app_name) + "/Invoices";
        String fileName = adapter.invoices.get(position).getEndTime();
        // A file name that resolves outside the folder, such as "../x.pdf", ends the click
        // silently before any dialog or download.
        if (!isInsideFolder(dirPath, fileName)) {
            return;
        }
        final ProgressDialog pd;
        pd = new ProgressDialog(adapter.context);
        pd.setMessage("Downloading..");
        pd.setCancelable(false);
        pd.show();
        String timeStamp = new SimpleDateFormat("yyMMddhhmmssMs").format(new Date());
        PRDownloaderConfig config =
                PRDownloaderConfig.newBuilder()
                        .setDatabaseEnabled(true)
                        .build();
        // Initializes PRDownloader on every click, with its database enabled, before the download
        // is built.
        PRDownloader.initialize(adapter.context, config);
        // The start, pause, cancel and progress callbacks do nothing; only the callback passed to
        // start acts on the result.
        PRDownloader.download(adapter.invoices.get(position).getDay(),
                dirPath, fileName)
                .build()
                .setOnStartOrResumeListener(new DownloadCompleteListener(this))
                .setOnPauseListener(new DownloadCancelListener(this))
                .setOnCancelListener(new DownloadNoOpListener(this))
                .setOnProgressListener(new DownloadStartListener(this))
                .start(new InvoiceDownloadCallback(this, pd))
        ;
    }

    @Override
    public void onDownloadComplete() {
        // Opens the file named by getPhone of the click listener's row through that adapter's
        // openFile.
        File file = new File(clickListener.adapter.context.getExternalCacheDir() + "/" + clickListener.adapter.context.getString(R.string.app_name) + "/Invoices", clickListener.adapter.invoices.get(clickListener.position).getPhone());
        dialog.dismiss();
        clickListener.adapter.openFile(file);
    }

    @Override
    public void onError(com.downloader.Error error) {
        Log.e("error", error.toString());
        dialog.dismiss();
        Toast.makeText(clickListener.adapter.context, "Unable to contact server.Please Try Again", Toast.LENGTH_SHORT).show();
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved first; requiring base
     * plus a separator rejects the folder itself and siblings such as InvoicesX, and any
     * IOException counts as outside.
     */
    private static boolean isInsideFolder(String dirPath, String fileName) {
        try {
            String base = new File(dirPath).getCanonicalPath();
            String target = new File(dirPath, fileName).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
