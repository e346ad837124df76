/*
 * Serializable entry for one button in the question-number strip. It holds the text and value
 * passed to the listener on a tap, plus selected and answered flags that QuestionNumberAdapter
 * reads directly to pick the button colour.
 */
package com.pridevio.worldone.OnlineObjectives;

import java.io.Serializable;

public class QuestionNumber implements Serializable {
    String text;
    String value;
    boolean selected;
    boolean answered;

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
