/*
 * Holds one student's details as strings, filled from server JSON by the sibling and user-switch
 * screens, plus a selected flag that ChildAdapter flips on card taps. Being Serializable, an item
 * can be carried in an Intent or Bundle.
 */
package com.pridevio.worldone.MobileLogin;

import java.io.Serializable;

public class StudentItem implements Serializable {
    /**
     * Values are kept exactly as received, and ChildAdapter treats a status of "2" as active. Each
     * screen fills only some of these fields, so the rest stay null.
     */
    String studentId,userType,className,classId,name,photoUrl,regId,classType,schoolId,schoolName,schoolTel,status;
    /**
     * Starts false and changes only through setSelected. It is part of the serialized state.
     */
    private boolean selected;

    public String getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public String getClassType() {
        return classType;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getSchoolTel() {
        return schoolTel;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getName() {
        return name;
    }

    public String getRegId() {
        return regId;
    }

    public String getStatus() {
        return status;
    }

    public String getUserType() {
        return userType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setClassType(String classType) {
        this.classType = classType;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setSchoolTel(String schoolTel) {
        this.schoolTel = schoolTel;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
