/*
 * Registered as the pause listener of one invoice download; it keeps the click listener and takes
 * no action when paused.
 */
package com.pridevio.worldone.FeeModuleNew;

class DownloadCancelListener implements com.downloader.OnPauseListener {

    final InvoiceDownloadClickListener clickListener;

    DownloadCancelListener(InvoiceDownloadClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onPause() {
    }

}
