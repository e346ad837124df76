/*
 * No-op cancel callback for invoice downloads; a cancelled download triggers nothing from this
 * class.
 */
package com.pridevio.worldone.adapter;

class EmptyStartListener implements com.downloader.OnCancelListener {
    final InvoiceClickListener clickListener;

    EmptyStartListener(InvoiceClickListener invoiceClickListener) {
        this.clickListener = invoiceClickListener;
    }

    @Override
    public void onCancel() {
    }
}
