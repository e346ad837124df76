/*
 * Holds the values of one appointment, with getters only for the fields that AppointmentAdapter
 * shows or sends. Several setters are second names for the same field: setId, setFirstName,
 * setEmployeeFeedBack and setUserFeedBack write appointmentId, employeeName, schoolFeedback and
 * userFeedback. Subject, location, end time, employee id, slot id and user type have setters only.
 * Implementing Serializable lets an instance go through Java serialization, for example as an
 * Intent extra.
 */
package com.pridevio.worldone.AppointmentModuleNew;

import java.io.Serializable;

public class AppointmentItem implements Serializable{

    String agenda,reason,cancelReason,date,time,endTime,appointmentId,subject,location;
    String employeeName,schoolFeedback,userFeedback;
    String employeeId,employeeSlotId,userType;
    /**
     * Read by AppointmentAdapter as 1 pending, 2 completed, 3 cancelled.
     */
    int status;


    public String getAgenda() {
        return agenda;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public String getDate() {
        return date;
    }

    public String getSchoolFeedback() {
        return schoolFeedback;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public String getAppointmentId() {
        return appointmentId;
    }

    public String getReason() {
        return reason;
    }

    public int getStatus() {
        return status;
    }

    public String getTime() {
        return time;
    }

    public String getUserFeedback() {
        return userFeedback;
    }

    public void setAgenda(String agenda) {
        this.agenda = agenda;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSchoolFeedback(String schoolFeedback) {
        this.schoolFeedback = schoolFeedback;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public void setAppointmentId(String appointmentId) {
        this.appointmentId = appointmentId;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setStatus(final int status) {
        this.status = status;

    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUserFeedback(String userFeedback) {
        this.userFeedback = userFeedback;
    }
    public void setEndTime(String endTime) {
       this.endTime = endTime;
    }


    /**
     * Writes appointmentId, the same field as setAppointmentId.
     */
    public void setId(String appointmentId) {
        this.appointmentId = appointmentId;
    }

    /**
     * Writes employeeName, the same field as setEmployeeName.
     */
    public void setFirstName(String employeeName) {
        this.employeeName = employeeName;
    }

    /**
     * Writes schoolFeedback, the same field as setSchoolFeedback.
     */
    public void setEmployeeFeedBack(String schoolFeedback) {
        this.schoolFeedback = schoolFeedback;
    }

    public void setUserFeedBack(String userFeedback) {
        this.userFeedback = userFeedback;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public void setEmployeeSlotId(String employeeSlotId) {
        this.employeeSlotId = employeeSlotId;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

}
