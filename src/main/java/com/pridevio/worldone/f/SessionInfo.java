package com.pridevio.worldone.f;

// A fee-history row (activities.Collections sets it, adapter.InvoiceAdapter and the invoice
// download read it): getName is the invoice id, getStartTime the amount, getTeacher the payment
// date, getDay the download URL and getEndTime the file name.
public class SessionInfo {
    private String firstName;
    private String schoolInvoiceId;
    private String paymentDate;
    private String totalAmount;
    private String downloadUrl;
    private String fileName;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }
    public String getName() {
        return schoolInvoiceId;
    }
    public void setSchoolInvoiceId(String schoolInvoiceId) {
        this.schoolInvoiceId = schoolInvoiceId;
    }
    public String getTeacher() {
        return paymentDate;
    }
    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }
    public String getStartTime() {
        return totalAmount;
    }
    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }
    public String getDay() {
        return downloadUrl;
    }
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
    public String getEndTime() {
        return fileName;
    }
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
