/*
 * Holds one invoice as strings. InvoiceAdapter shows receiptNo after a "#" and sends it as
 * invoice_id, and shows title and amount as they are. The url is the download source, and fileName
 * both names the saved file and picks the MIME type when the file is opened.
 */
package com.pridevio.worldone.FeeModuleNew;

public class Invoice {
    private String fileName;
    private String url;
    private String amount;
    private String receiptNo;
    private String title;

    public String getAmount() {
        return amount;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getReceiptNo() {
        return receiptNo;
    }

    public String getTitle() {
        return title;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
