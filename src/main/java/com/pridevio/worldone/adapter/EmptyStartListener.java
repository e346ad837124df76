package com.pridevio.worldone.adapter;

class EmptyStartListener implements f.c.b_2 {
    final InvoiceClickListener clickListener;

    EmptyStartListener(InvoiceClickListener invoiceClickListener) {
        this.clickListener = invoiceClickListener;
    }
}
