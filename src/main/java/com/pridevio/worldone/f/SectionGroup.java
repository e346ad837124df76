/*
 * Groups EventDetail items under a title; setItems keeps the caller's list object and getItems
 * hands back that same object, so both sides see later changes.
 */
package com.pridevio.worldone.f;

import java.util.ArrayList;

public class SectionGroup {
    private String title;
    private ArrayList<EventDetail> items;

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public ArrayList<EventDetail> getItems() {
        return items;
    }
    public void setItems(ArrayList<EventDetail> items) {
        this.items = items;
    }
}
