package com.pridevio.worldone.FeeModuleNew;

import android.widget.Toast;

import f.c.f_2;

class DownloadStartListener implements f_2 {

    final InvoiceDownloadClickListener clickListener;

    DownloadStartListener(InvoiceDownloadClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void a() {
        Toast.makeText(clickListener.adapter.context, "Downloading !", Toast.LENGTH_SHORT).show();
    }

}
