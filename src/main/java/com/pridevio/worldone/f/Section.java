/*
 * Groups Link entries under a title; setEntries keeps the caller's list object and getEntries
 * returns that same object, so changes made through either are shared.
 */
package com.pridevio.worldone.f;

import java.util.ArrayList;

public class Section {
    private String title;
    private ArrayList<Link> entries;

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public ArrayList<Link> getEntries() {
        return entries;
    }
    public void setEntries(ArrayList<Link> entries) {
        this.entries = entries;
    }
}
