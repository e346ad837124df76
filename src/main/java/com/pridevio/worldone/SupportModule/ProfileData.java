/*
 * Holds one item's details as plain strings. It is Serializable, so instances can go through Java
 * serialization as a whole. Every field is filled through a setter and read either through a
 * getter or, where no getter exists, directly by code in the same package.
 */
package com.pridevio.worldone.SupportModule;

import java.io.Serializable;

public class ProfileData implements Serializable {

    String imageUrl;

    String title;

    String createdDate;

    String comments;

    String filePath;

    /**
     * date and createdDate are separate values with separate accessors, and nothing in this class
     * derives one from the other.
     */
    String date;

    String subjectName;

    String category;

    String subjectId;

    String classId;

    String studentName;

    /**
     * These three, together with studentName and classId, have setters but no getters here. Only
     * code in this package can read them.
     */
    String fileName,schoolId,studentId;

    public String getTitle() {
        return title;
    }

    public String getComments() {
        return comments;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public String getDate() {
        return date;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getCategory() {
        return category;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

}
