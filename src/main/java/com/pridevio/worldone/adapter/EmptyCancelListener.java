package com.pridevio.worldone.adapter;

class EmptyCancelListener implements f.c.d {
    final InvoiceClickListener clickListener;

    EmptyCancelListener(InvoiceClickListener invoiceClickListener) {
        this.clickListener = invoiceClickListener;
    }

    @Override
    public void j() {

    }
}
