/*
 * Plain holder for one homework submission, filled by setters and read through getters whose names
 * differ from the fields they return.
 */
package com.pridevio.worldone.ViewHwRemarks;

// A homework submission: getRemarks reads the comments, getType the category ("1" image, "2" pdf),
// getThumbnailUrl the image path, getAttachment the file name and getFileUrl the file path.
public class HomeworkItem {
    private String imagePath;
    private String date;
    private String category;
    private String subjectName;
    private String comments;
    private String fileName;
    private String subjectId;
    private String filePath;

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
    /**
     * Returns the stored image path as it is; no URL is built.
     */
    public String getThumbnailUrl() {
        return imagePath;
    }
    public String getDate() {
        return date;
    }
    public void setDate(String date) {
        this.date = date;
    }
    public void setCategory(String category) {
        this.category = category;
    }
    /**
     * Returns the category exactly as it was set; no value is checked.
     */
    public String getType() {
        return category;
    }
    public String getSubjectName() {
        return subjectName;
    }
    /**
     * Returns the subject id set through setSubjectId, not the subject name.
     */
    public String getSubject() {
        return subjectId;
    }
    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }
    public void setComments(String comments) {
        this.comments = comments;
    }
    public String getRemarks() {
        return comments;
    }
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    public String getAttachment() {
        return fileName;
    }
    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
    /**
     * getFilePath and getFileUrl return the same field.
     */
    public String getFilePath() {
        return filePath;
    }
    public String getFileUrl() {
        return filePath;
    }
}
