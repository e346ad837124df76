package com.pridevio.worldone.AppointmentModuleNew;

public class TimeSlot {

    String slotId;
    String startTime, endTime;
    int duration;
    String date, status;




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

}
