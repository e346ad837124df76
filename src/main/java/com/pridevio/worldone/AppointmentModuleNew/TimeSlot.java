/*
 * Holds the data for one time slot. TimeSlotAdapter reads only the id, start time and status, and
 * only the status "open" lets the slot be picked.
 */
package com.pridevio.worldone.AppointmentModuleNew;

public class TimeSlot {

    String slotId;
    /**
     * startTime is parsed as HH:mm:ss when shown; a value in any other form is displayed
     * unchanged.
     */
    String startTime, endTime;
    int duration;
    String date, status;
    String employeeId, roleId;
    int day;




    public String getSlotId() {
        return slotId;
    }

    public String getStatus() {
        return status;
    }

    public String getStartTime() {
        return startTime;
    }



    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * Second name for setSlotId; both write slotId.
     */
    public void setId(String slotId) {
        this.slotId = slotId;
    }

    /**
     * Second name for setStartTime; both write startTime.
     */
    public void setTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * Second name for setStatus; both write status.
     */
    public void setSlotStatus(String status) {
        this.status = status;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

}
