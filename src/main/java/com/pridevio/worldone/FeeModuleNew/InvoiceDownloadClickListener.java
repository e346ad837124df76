package com.pridevio.worldone.FeeModuleNew;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;

import com.pridevio.worldone.R;

import f.c.g;
import f.c.h_2;

import java.text.SimpleDateFormat;
import java.util.Date;

class InvoiceDownloadClickListener implements View.OnClickListener {

    final int position;
    final InvoiceAdapter adapter;

    InvoiceDownloadClickListener(InvoiceAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {

        final ProgressDialog mProgressBar = new ProgressDialog(adapter.context);
        mProgressBar.setMessage("Downloading..");
        mProgressBar.show();

        /* Date Format */
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddhhmmssMs");
        String destFileName = dateFormat.format(date);

        h_2 config = h_2.f()
                .b(true)
                .a();
        g.c(adapter.context, config);

        Log.e("error", adapter.invoices.get(position).getUrl().toString());
        g.b(
                        adapter.invoices.get(position).getUrl(),
                        adapter.context.getExternalCacheDir() + "/"
                                + adapter.context.getString(R.string.app_name) + "/Invoices",
                        adapter.invoices.get(position).getFileName())
                .a()
                .F(new DownloadStartListener(this))
                .D(new DownloadCancelListener(this))
                .C(new DownloadResultListener(this))
                .E(new DownloadProgressListener(this))
                .K(new DownloadCallback(this, mProgressBar));
    }
}
