/*
 * Serializable holder for one online exam's details, with every value kept as a String exactly as
 * passed to its setter. Being Serializable lets an instance travel in an Intent extra or a Bundle.
 * Getters return the stored references, and any field never set stays null.
 */
package com.pridevio.worldone.OnlineExams;

import java.io.Serializable;

/**
 * Plain data object with no validation or logic; each setter overwrites its field, so setting a
 * value twice keeps only the last one.
 */
public class ExamDetails implements Serializable {
    private String subject;
    private String startTime;
    private String endTime;
    /**
     * Marks are held as text, so a caller comparing totalMarks with passingMarks must parse them
     * first and handle text that is not a number.
     */
    private String totalMarks;
    private String passingMarks;
    private String examType;
    /**
     * Status and result are free text; nothing here checks the values, so callers must agree on
     * the exact strings.
     */
    private String status;
    /**
     * Duration is stored as given, in whatever unit the caller uses; nothing here converts it.
     */
    private String duration;
    private String remarks;
    private String instructions;
    private String examDate;
    private String result;
    private String examName;
    private String oleStudentId;

    public String getStatus() {
        return status;
    }

    public String getExamName() {
        return examName;
    }

    public String getTotalMarks() {
        return totalMarks;
    }

    public String getPassingMarks() {
        return passingMarks;
    }

    public String getResult() {
        return result;
    }

    public String getSubject() {
        return subject;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getDuration() {
        return duration;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getInstructions() {
        return instructions;
    }

    public String getExamType() {
        return examType;
    }


    public void setStatus(String status) {
        this.status = status;
    }

    public void setExamDate(String examDate) {
        this.examDate = examDate;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public void setTotalMarks(String totalMarks) {
        this.totalMarks = totalMarks;
    }

    public void setPassingMarks(String passingMarks) {
        this.passingMarks = passingMarks;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public void setExamType(String examType) {
        this.examType = examType;
    }

    public String getOleStudentId() {
        return oleStudentId;
    }

    public void setOleStudentId(String oleStudentId) {
        this.oleStudentId = oleStudentId;
    }
}
