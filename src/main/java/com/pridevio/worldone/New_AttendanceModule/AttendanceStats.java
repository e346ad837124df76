/*
 * Holds one month's attendance totals as text from the server, plus that month's per-day report as
 * raw JSON text. NewAttendanceActivity fills it through the setters, and MonthListAdapter reads it
 * through the getters.
 */
package com.pridevio.worldone.New_AttendanceModule;

import java.io.Serializable;

public class AttendanceStats implements Serializable {

    String workingDays;
    String present;
    String percentage;
    /**
     * JSON text that maps each date to a status; MonthReport parses it after it is passed along as
     * an Intent extra.
     */
    String monthReport;

    MonthAttendance month;

    public String getMonthReport() {
        return monthReport;
    }

    public String getPercentage() {
        return percentage;
    }

    public String getPresent() {
        return present;
    }

    public String getWorkingDays() {
        return workingDays;
    }

    public void setMonth(MonthAttendance month) {
        this.month = month;
    }

    public void setMonthReport(String monthReport) {
        this.monthReport = monthReport;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public void setPresent(String present) {
        this.present = present;
    }

    public void setWorkingDays(String workingDays) {
        this.workingDays = workingDays;
    }
}
