/*
 * Holds one online class as parsed from the server reply, with every field stored as a string.
 * OnlineActivity fills it through the setters, OnlineClassAdapter reads it to draw a row, and the
 * join path reads its id, start date, online class id and description.
 */
package com.pridevio.worldone.OnlineClasses;

import java.io.Serializable;

public class OnlineClass implements Serializable {

    private String subjectName;
    private String startTime;
    private String endTime;
    private String startDate;
    private String teacherName;
    /**
     * Treated as the meeting link: the join callback opens it only when it contains "http".
     */
    private String description;
    /**
     * The adapter compares this with "true" exactly, so any other text, including "True", marks
     * the class unavailable. It must be set before binding, because equals is called on it.
     */
    private String availability;
    /**
     * Sent as details_id in the attendance request; OnlineActivity stores the server's numeric id
     * here as text.
     */
    private String id;
    /**
     * Sent as online_id in the attendance request.
     */
    private String onlineClassId;

    public String getAvailability() {
        return availability;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getOnlineClassId() {
        return onlineClassId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getStartTime() {

        return startTime;
    }

    public void setAvailability(String availability) {
        this.availability = availability;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOnlineClassId(String onlineClassId) {
        this.onlineClassId = onlineClassId;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
