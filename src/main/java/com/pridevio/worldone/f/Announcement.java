/*
 * A plain holder of fee-row strings: every field starts null, and each setter stores its argument
 * as given, with no parsing or checks.
 */
package com.pridevio.worldone.f;

// A fee row: the fee dues (GridActivity) and the fee list (FeeDetailsRunnable). In the fee list
// setAuthor writes the paid flag ("1" paid, "2" unpaid) that getStatus reads, and setUrl writes
// the payable amount that getAuthor reads.
public class Announcement {
    private String name;
    private String description;
    private String category;
    private String date;
    private String mimeType;
    private String fileName;
    private String tag;
    private String summary;
    private String imageUrl;
    private String paidFlag;
    /**
     * Stays null until setUrl is called, so getAuthor on a fresh object returns null.
     */
    private String payableAmount;

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public String getCategory() {
        return category;
    }
    public void setCategory(String category) {
        this.category = category;
    }
    public String getDate() {
        return date;
    }
    public void setDate(String date) {
        this.date = date;
    }
    public String getMimeType() {
        return mimeType;
    }
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
    public String getFileName() {
        return fileName;
    }
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    public String getTag() {
        return tag;
    }
    public void setTag(String tag) {
        this.tag = tag;
    }
    public String getSummary() {
        return summary;
    }
    public void setSummary(String summary) {
        this.summary = summary;
    }
    public String getImageUrl() {
        return imageUrl;
    }
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
    public String getStatus() {
        return paidFlag;
    }
    /**
     * Example: after setAuthor("2") and setUrl("500"), getStatus() gives "2" and getAuthor() gives
     * "500".
     */
    public void setAuthor(String paidFlag) {
        this.paidFlag = paidFlag;
    }
    public String getAuthor() {
        return payableAmount;
    }
    /**
     * There is no getUrl or setStatus, so these two pairs are the only way in and out of paidFlag
     * and payableAmount.
     */
    public void setUrl(String payableAmount) {
        this.payableAmount = payableAmount;
    }
}
