/*
 * Serializable record used at two levels of the result screens. For a question row it carries the
 * question text, label, status, an image URL and the raw JSON array of its options; the adapter
 * checks status for Correct, Incorrect or Missed. For each option row, QuestionResultAdapter fills
 * only optionText, userAnswer and correctAnswer, which ResultOptionsAdapter compares with the
 * string selected.
 */
package com.pridevio.worldone.OnlineObjectives;

import java.io.Serializable;

import org.json.JSONArray;

public class QuestionResult implements Serializable {
    String questionText,status,label,correctAnswer,userAnswer,imageUrl,optionText;
    /**
     * Kept as the raw JSONArray; each element is read for the keys option, user_answer and
     * correct_answer when the question row is bound.
     */
    JSONArray options;

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getOptionText() {
        return optionText;
    }

    public JSONArray getOptions() {
        return options;
    }

    public String getStatus() {
        return status;
    }

    public String getQuestionText() {
        return questionText;
    }

    public String getLabel() {
        return label;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public void setCorrectAnswer(String correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setOptionText(String optionText) {
        this.optionText = optionText;
    }

    public void setOptions(JSONArray options) {
        this.options = options;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }
}
