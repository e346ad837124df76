package com.pridevio.worldone.adapter;

import android.app.ProgressDialog;
import android.view.View;

import com.pridevio.worldone.R;

import java.text.SimpleDateFormat;
import java.util.Date;

class InvoiceClickListener implements View.OnClickListener {
    final InvoiceListAdapter adapter;
    final int position;

    InvoiceClickListener(InvoiceListAdapter invoiceListAdapter, int position) {
        this.adapter = invoiceListAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        final ProgressDialog dialog = new ProgressDialog(adapter.context);
        dialog.setMessage("Downloading..");
        dialog.show();
        Date d = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyMMddhhmmssMs");
        String str = df.format(d);

        final f.c.h_2 config = f.c.h_2.f()
                .b(true)
                .a();
        f.c.g.c(adapter.context, config);
        f.c.g.b(adapter.invoices.get(position).getAddress(), adapter.context.getExternalCacheDir() +
                "/" + adapter.context.getString(R.string.app_name) + "/Invoices", adapter.invoices.get(position).getPhone())
                .a()
                .F(new EmptyCompleteListener(this))
                .D(new EmptyCancelListener(this))
                .C(new EmptyStartListener(this))
                .E(new EmptyResultListener(this))
                .K(new InvoiceDownloadListener(this, dialog));
    }
}
