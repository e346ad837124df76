package com.pridevio.worldone.adapter;

import android.app.ProgressDialog;
import android.view.View;

import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.pridevio.worldone.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

class InvoiceDownloadListener implements View.OnClickListener {

    final InvoiceAdapter adapter;
    final int position;

    InvoiceDownloadListener(InvoiceAdapter invoiceAdapter, int pos) {
        adapter = invoiceAdapter;
        position = pos;
    }

    @Override
    public void onClick(View v) {
        String dirPath = adapter.context.getExternalCacheDir() + "/" + adapter.context.getString(R.string.app_name) + "/Invoices";
        String fileName = adapter.invoices.get(position).getEndTime();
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
        PRDownloader.initialize(adapter.context, config);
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
