package com.fendabex.nbalivestream.util.entity;

/**
 * One link of a list: its name, its url, its type ("1" opens outside the app, "2" in the app's
 * web screen) and its colour ("" when the link has none).
 */
public class LiveStreamEntity {
    private String name = "";
    private String url = "";
    private String type = "";
    private String color = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
