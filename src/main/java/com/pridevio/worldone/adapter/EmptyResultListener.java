/*
 * No-op progress callback for invoice downloads; each Progress update it receives is discarded
 * without being read.
 */
package com.pridevio.worldone.adapter;

class EmptyResultListener implements com.downloader.OnProgressListener {
    final InvoiceClickListener clickListener;

    EmptyResultListener(InvoiceClickListener invoiceClickListener) {
        this.clickListener = invoiceClickListener;
    }

    @Override
    public void onProgress(com.downloader.Progress progress) {
    }
}
