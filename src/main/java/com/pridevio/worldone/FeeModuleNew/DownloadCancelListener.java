package com.pridevio.worldone.FeeModuleNew;

class DownloadCancelListener implements f.c.d {

    final InvoiceDownloadClickListener clickListener;

    DownloadCancelListener(InvoiceDownloadClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void j() {
    }

}
