/*
 * One row of a month report: a date in yyyy-MM-dd form and its status text, built by MonthReport.
 */
package com.pridevio.worldone.New_AttendanceModule;

import java.io.Serializable;

public class DayAttendance implements Serializable {

    String date;
    String status;

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }


    public void setDate(String date) {
        this.date = date;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
