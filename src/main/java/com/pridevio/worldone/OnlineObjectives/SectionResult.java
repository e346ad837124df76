/*
 * Serializable per-section score line for the results screen. Every field is a string, and the
 * counts and percentage are shown exactly as given, with no arithmetic here. viewFlag is compared
 * with yes to decide whether a view button appears. sectionId is passed on to QnsResultActivity
 * when that button is tapped.
 */
package com.pridevio.worldone.OnlineObjectives;

import java.io.Serializable;

public class SectionResult implements Serializable {
    /**
     * These fields have package access, so code in this package can also set them without the
     * setters.
     */
    String title,questionCount,correctCount,incorrectCount,percentage,viewFlag,sectionId;


    public String getCorrectCount() {
        return correctCount;
    }

    public String getIncorrectCount() {
        return incorrectCount;
    }

    public String getPercentage() {
        return percentage;
    }

    public String getSectionId() {
        return sectionId;
    }

    public String getTitle() {
        return title;
    }

    public String getQuestionCount() {
        return questionCount;
    }

    public String getViewFlag() {
        return viewFlag;
    }

    public void setCorrectCount(String correctCount) {
        this.correctCount = correctCount;
    }

    public void setIncorrectCount(String incorrectCount) {
        this.incorrectCount = incorrectCount;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setQuestionCount(String questionCount) {
        this.questionCount = questionCount;
    }

    public void setViewFlag(String viewFlag) {
        this.viewFlag = viewFlag;
    }
}
