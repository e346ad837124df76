package com.pridevio.worldone.FeeModuleNew;

import f.c.e;
import f.c.j;

class DownloadProgressListener implements e {

    final InvoiceDownloadClickListener clickListener;

    DownloadProgressListener(InvoiceDownloadClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void a(j progress) {
    }
}
