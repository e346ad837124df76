package com.pridevio.worldone.adapter;

class EmptyResultListener implements f.c.e {
    final InvoiceClickListener clickListener;

    EmptyResultListener(InvoiceClickListener invoiceClickListener) {
        this.clickListener = invoiceClickListener;
    }

    @Override
    public void a(f.c.j progress) {
    }
}
