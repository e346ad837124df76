/*
 * Shows a short "Downloading !" toast in the adapter's context whenever an invoice download starts
 * or resumes, alongside the progress dialog opened on click.
 */
package com.pridevio.worldone.FeeModuleNew;

import android.widget.Toast;

import com.downloader.OnStartOrResumeListener;

class DownloadStartListener implements OnStartOrResumeListener {

    final InvoiceDownloadClickListener clickListener;

    DownloadStartListener(InvoiceDownloadClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onStartOrResume() {
        Toast.makeText(clickListener.adapter.context, "Downloading !", Toast.LENGTH_SHORT).show();
    }

}
