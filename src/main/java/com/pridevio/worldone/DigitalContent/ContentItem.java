/*
 * Serializable data holder for one digital content entry. It is filled through its setters and
 * read by DigitalContentAdapter, which switches on type (and, for videos, videoType) to decide how
 * the entry is shown and opened. Because it is Serializable, an instance can be put into a Bundle
 * or Intent as an extra.
 */
package com.pridevio.worldone.DigitalContent;

import java.io.Serializable;

public class ContentItem implements Serializable {
    /**
     * A string code, not an int: the adapter compares it with "1" for an image, "2" for a
     * document, "3" for a video and "4" for a link, and a null value throws in those equals calls.
     */
    private String type;
    private String chapter;
    private String downloadUrl;
    /**
     * What this holds depends on type: a gallery key, a cached document name, a video code or id,
     * or a full link URL.
     */
    private String fileName;
    private String subject;
    private String thumbnailUrl;
    private String title;
    private String description;
    private String subtitle;
    private int sortOrder;
    /**
     * "1" plays the entry through the local player, and "2" loads baseUrl followed by fileName in
     * a web view.
     */
    private String videoType;
    private String baseUrl;

    public String getType() {
        return type;
    }

    public String getChapter() {
        return chapter;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public String getSubject() {
        return subject;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoType() {
        return videoType;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
