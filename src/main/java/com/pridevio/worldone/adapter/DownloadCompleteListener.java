/*
 * Implements the downloader's start-or-resume callback with an empty body; completion is handled
 * by InvoiceDownloadCallback, which InvoiceDownloadListener passes to start().
 */
package com.pridevio.worldone.adapter;

import com.downloader.OnStartOrResumeListener;

// no-op when the download starts or resumes
class DownloadCompleteListener implements OnStartOrResumeListener {
    final InvoiceDownloadListener listener;

    public DownloadCompleteListener(InvoiceDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStartOrResume() {
    }
}
