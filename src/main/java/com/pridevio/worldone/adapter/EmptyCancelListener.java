/*
 * No-op pause callback for invoice downloads; pausing a download triggers nothing from this class.
 */
package com.pridevio.worldone.adapter;

class EmptyCancelListener implements com.downloader.OnPauseListener {
    final InvoiceClickListener clickListener;

    EmptyCancelListener(InvoiceClickListener invoiceClickListener) {
        this.clickListener = invoiceClickListener;
    }

    @Override
    public void onPause() {

    }
}
