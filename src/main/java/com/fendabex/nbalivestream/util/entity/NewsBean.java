/*
 * Holds one news item. Parsers fill it through setters, and the row binder reads cover, title, url
 * and pubdate through getters; cate and id only have setters.
 */
package com.fendabex.nbalivestream.util.entity;

/**
 * One news row: set by the news parsers, read by NewsBeanViewBinder.
 */
public class NewsBean {
    /**
     * The fields are package-private, so classes in this package can read cate and id directly; a
     * field never set stays null, or 0 for id.
     */
    String cate;
    String cover;
    String title;
    String url;
    String pubdate; // UTC "yyyy-MM-dd HH:mm:ss"
    int id;

    public String getCover() {
        return cover;
    }

    public String getPubdate() {
        return pubdate;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setCate(String cate) {
        this.cate = cate;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPubdate(String pubdate) {
        this.pubdate = pubdate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
