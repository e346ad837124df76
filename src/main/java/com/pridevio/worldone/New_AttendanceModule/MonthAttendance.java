/*
 * Pairs a month name with the AttendanceStats entries read for that month.
 */
package com.pridevio.worldone.New_AttendanceModule;

import java.io.Serializable;
import java.util.ArrayList;

public class MonthAttendance implements Serializable {

    String monthName;

    /**
     * One entry per record in the month's server array; MonthListAdapter shows only the first.
     */
    ArrayList<AttendanceStats> days;

    public ArrayList<AttendanceStats> getDays() {
        return days;
    }

    public String getMonthName() {
        return monthName;
    }

    public void setDays(ArrayList<AttendanceStats> days) {
        this.days = days;
    }

    public void setMonthName(String monthName) {
        this.monthName = monthName;
    }
}
