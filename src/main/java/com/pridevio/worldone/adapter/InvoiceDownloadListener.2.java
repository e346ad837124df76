package com.pridevio.worldone.adapter;

import android.app.ProgressDialog;
import android.util.Log;

import com.pridevio.worldone.R;

import java.io.File;

class InvoiceDownloadListener implements f.c.c_2 {
    final ProgressDialog dialog;
    final InvoiceClickListener clickListener;

    InvoiceDownloadListener(InvoiceClickListener invoiceClickListener, ProgressDialog dialog) {
        this.clickListener = invoiceClickListener;
        this.dialog = dialog;
    }

    @Override
    public void a() {
        File file = new File(clickListener.adapter.context.getExternalCacheDir() + "/" + clickListener.adapter.context.getString(R.string.app_name) + "/Invoices", clickListener.adapter.invoices.get(clickListener.position).getPhone());
        dialog.dismiss();
        clickListener.adapter.openFile(file);
    }

    @Override
    public void b(f.c.a error) {
        Log.e("error", error.toString());
    }
}
