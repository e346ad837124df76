/*
 * No-op start-or-resume callback for invoice downloads; starting or resuming a download causes no
 * action here.
 */
package com.pridevio.worldone.adapter;

class EmptyCompleteListener implements com.downloader.OnStartOrResumeListener {
    final InvoiceClickListener clickListener;

    EmptyCompleteListener(InvoiceClickListener invoiceClickListener) {
        this.clickListener = invoiceClickListener;
    }

    @Override
    public void onStartOrResume() {

    }
}
