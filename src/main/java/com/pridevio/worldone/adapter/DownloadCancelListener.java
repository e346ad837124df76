/*
 * Implements the downloader's pause callback with an empty onPause and keeps the
 * InvoiceDownloadListener that registered it, so pausing an invoice download changes nothing.
 */
package com.pridevio.worldone.adapter;

import com.downloader.OnPauseListener;

// Pausing the download is ignored.
class DownloadCancelListener implements OnPauseListener {
    final InvoiceDownloadListener listener;

    public DownloadCancelListener(InvoiceDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPause() {
    }
}
