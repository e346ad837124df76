package com.pridevio.worldone.f;

// A showcase post: venue "2" marks an image post, code holds the image URL and time the video code.
public class Venue {
    private String title;
    private String date;
    private String venue;
    private String code;
    private String time;

    public String getTitle() {
        return title;
    }
    public String getDate() {
        return date;
    }
    public String getVenue() {
        return venue;
    }
    public String getCode() {
        return code;
    }
    public String getTime() {
        return time;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    public void setDate(String date) {
        this.date = date;
    }
    public void setVenue(String venue) {
        this.venue = venue;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public void setTime(String time) {
        this.time = time;
    }
}
