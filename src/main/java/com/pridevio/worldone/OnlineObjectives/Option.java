/*
 * Plain serializable holder for one answer choice: the text shown, the value stored when it is
 * picked, and a selected flag that OptionsAdapter reads and then clears.
 */
package com.pridevio.worldone.OnlineObjectives;

import java.io.Serializable;

public class Option implements Serializable {
    String text;
    String value;
    boolean selected;

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
