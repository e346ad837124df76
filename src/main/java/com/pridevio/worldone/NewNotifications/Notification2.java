/*
 * Holds one notification row as plain strings plus an int status, filled through setters by
 * SentItemsActivity and read by NotificationAdapter when binding rows, filtering and building the
 * Parent_NotificationView intent. It is Serializable, and its fields are only Strings and an int.
 */
package com.pridevio.worldone.NewNotifications;

import java.io.Serializable;

public class Notification2 implements Serializable {

    /**
     * preview, studentName and extra can be set but have no getters here; unset fields stay null,
     * and NotificationAdapter calls equals on fileName and folder, so those two must be set before
     * a row is bound.
     */
    String toAddress,notificationId,preview,message,studentName,photoUrl,senderId,subject,time,folder,extra,fileName;
    /**
     * NotificationAdapter draws 1 in bold and 2 in normal weight; any other value keeps the row
     * view's previous typeface.
     */
    int status;

    public String getToAddress() {
        return toAddress;
    }

    public String getNotificationId() { return notificationId; }

    public String getMessage() {
        return message;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getSenderId() {
        return senderId;
    }

    public int getStatus() {
        return status;
    }

    public String getSubject() {
        return subject;
    }

    public String getTime() {
        return time;
    }

    public String getFolder() {
        return folder;
    }

    public String getFileName() {
        return fileName;
    }

    public void setToAddress(String to_address) {
        this.toAddress = to_address;
    }

    public void setNotificationId(String notification_id) {
        this.notificationId = notification_id;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStudentName(String name) {
        this.studentName = name;
    }

    public void setPhotoUrl(String photo_url) {
        this.photoUrl = photo_url;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
