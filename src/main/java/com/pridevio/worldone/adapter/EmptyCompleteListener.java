package com.pridevio.worldone.adapter;

class EmptyCompleteListener implements f.c.f_2 {
    final InvoiceClickListener clickListener;

    EmptyCompleteListener(InvoiceClickListener invoiceClickListener) {
        this.clickListener = invoiceClickListener;
    }

    @Override
    public void a() {

    }
}
