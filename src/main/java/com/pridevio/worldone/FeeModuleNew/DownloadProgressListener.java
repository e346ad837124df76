/*
 * Receives progress updates for one invoice download and ignores them, so the progress dialog
 * opened on click never shows amounts.
 */
package com.pridevio.worldone.FeeModuleNew;

import com.downloader.OnProgressListener;
import com.downloader.Progress;

class DownloadProgressListener implements OnProgressListener {

    final InvoiceDownloadClickListener clickListener;

    DownloadProgressListener(InvoiceDownloadClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onProgress(Progress progress) {
    }
}
