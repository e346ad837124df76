/*
 * Holds one link entry as four text fields (url, label, type, icon), each read and written through
 * a plain getter and setter with no checks, so any field is null until set.
 */
package com.pridevio.worldone.f;

public class Link {
    private String url;
    private String label;
    private String type;
    private String icon;

    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public String getLabel() {
        return label;
    }
    public void setLabel(String label) {
        this.label = label;
    }
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public String getIcon() {
        return icon;
    }
    public void setIcon(String icon) {
        this.icon = icon;
    }
}
