/*
 * Implements the downloader's progress callback for InvoiceDownloadListener.onClick; since
 * onProgress is empty, the 'Downloading..' dialog never shows a percentage.
 */
package com.pridevio.worldone.adapter;

import com.downloader.OnProgressListener;
import com.downloader.Progress;

// Progress updates are ignored.
class DownloadStartListener implements OnProgressListener {
    final InvoiceDownloadListener listener;

    public DownloadStartListener(InvoiceDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgress(Progress progress) {
    }
}
