/*
 * Serializable description of one exam section as SectionsAdapter shows it and passes it on. It
 * holds the title, section id, description and image URL, and keeps the counts as strings so they
 * can be joined as answered/total text. The section's questions are kept as a raw JSONArray.
 * SectionsAdapter turns that array into a string with toString before putting it in the Intent
 * that opens SingleSectionActivity.
 */
package com.pridevio.worldone.OnlineObjectives;

import java.io.Serializable;

import org.json.JSONArray;

public class SectionItem implements Serializable {
    String title,answeredCount,totalQuestions,sectionId,description,imageUrl;
    JSONArray questions;

    public String getAnsweredCount() {
        return answeredCount;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTotalQuestions() {
        return totalQuestions;
    }

    public JSONArray getQuestions() {
        return questions;
    }

    public String getTitle() {
        return title;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setAnsweredCount(String answeredCount) {
        this.answeredCount = answeredCount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTotalQuestions(String totalQuestions) {
        this.totalQuestions = totalQuestions;
    }

    public void setQuestions(JSONArray questions) {
        this.questions = questions;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }
}
