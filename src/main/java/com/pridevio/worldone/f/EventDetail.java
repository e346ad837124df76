/*
 * Holds one calendar entry as text fields with plain getters and setters and no checks or
 * conversion. In the calendar screen each CompactCalendarView event carries an instance as its
 * data. Its location text holds the entry's kind label followed by its title, such as "Holiday - "
 * plus the title, which the calendar test matches. Organizer can be set but has no getter in this
 * class, so it cannot be read back through it.
 */
package com.pridevio.worldone.f;

public class EventDetail {
    private String location;
    private String subject;
    private String room;
    private String priority;
    private String startTime;
    private String endTime;
    private String notes;
    private String organizer;

    public String getLocation() {
        return location;
    }
    public void setLocation(String location) {
        this.location = location;
    }
    public String getSubject() {
        return subject;
    }
    public void setSubject(String subject) {
        this.subject = subject;
    }
    public String getRoom() {
        return room;
    }
    public void setRoom(String room) {
        this.room = room;
    }
    public String getPriority() {
        return priority;
    }
    public void setPriority(String priority) {
        this.priority = priority;
    }
    public String getStartTime() {
        return startTime;
    }
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
    public String getEndTime() {
        return endTime;
    }
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
    public String getNotes() {
        return notes;
    }
    public void setNotes(String notes) {
        this.notes = notes;
    }
    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }
}
