/*
 * Registered as the cancel listener of one invoice download; its callback takes no action.
 */
package com.pridevio.worldone.FeeModuleNew;

class DownloadResultListener implements com.downloader.OnCancelListener {

    final InvoiceDownloadClickListener clickListener;

    DownloadResultListener(InvoiceDownloadClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onCancel() {
    }
}
