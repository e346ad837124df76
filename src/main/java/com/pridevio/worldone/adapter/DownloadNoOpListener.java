/*
 * Implements the downloader's cancel callback with an empty onCancel and keeps the
 * InvoiceDownloadListener that registered it.
 */
package com.pridevio.worldone.adapter;

import com.downloader.OnCancelListener;

// No-op
class DownloadNoOpListener implements OnCancelListener {
    final InvoiceDownloadListener listener;

    public DownloadNoOpListener(InvoiceDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel() {
    }
}
