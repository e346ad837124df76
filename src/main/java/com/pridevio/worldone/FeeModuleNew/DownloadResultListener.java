package com.pridevio.worldone.FeeModuleNew;

class DownloadResultListener implements f.c.b_2 {

    final InvoiceDownloadClickListener clickListener;

    DownloadResultListener(InvoiceDownloadClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
