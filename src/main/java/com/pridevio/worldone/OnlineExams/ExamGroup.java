/*
 * One named exam group: its name, the raw JSON array of its entries, and an expanded flag that
 * ExamsAdapter toggles to show or hide the group's nested list.
 */
package com.pridevio.worldone.OnlineExams;

import java.io.Serializable;

import org.json.JSONArray;

public class ExamGroup implements Serializable {
    String name;
    JSONArray items;
    /**
     * Starts false, so every group first appears collapsed.
     */
    boolean expanded;

    public JSONArray getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setItems(JSONArray loginfo) {
        this.items = loginfo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
