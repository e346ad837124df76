package com.pridevio.worldone.f;

// A home-menu module: its title (key), colour (value) and icon resource (count).
public class Attachment {
    private String key;
    private String value;
    private Integer count;

    public String getKey() {
        return key;
    }
    public void setKey(String key) {
        this.key = key;
    }
    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
    }
    public Integer getCount() {
        return count;
    }
    public void setCount(Integer count) {
        this.count = count;
    }
}
