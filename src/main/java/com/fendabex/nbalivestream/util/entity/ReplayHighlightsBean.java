/*
 * A plain data holder for one highlight entry, filled through its setters or, by code in the same
 * package, through its package-private fields.
 */
package com.fendabex.nbalivestream.util.entity;

public class ReplayHighlightsBean {
    /**
     * Every field starts as 0 or null until it is set.
     */
    int id;
    String pubdate;
    String cover;
    String cate;
    String title;
    String title_sub;
    String partName;
    String url;
    /**
     * The highlights binder passes this value unparsed to the player as the single video URL.
     * ReplayBean's videos differs: its binder parses that value as a JSON array.
     */
    String videos;

    public int getId() {
        return id;
    }

    public String getPubdate() {
        return pubdate;
    }

    public String getCover() {
        return cover;
    }

    public String getCate() {
        return cate;
    }

    public String getTitle() {
        return title;
    }

    public String getTitle_sub() {
        return title_sub;
    }

    public String getPartName() {
        return partName;
    }

    public String getUrl() {
        return url;
    }

    public String getVideos() {
        return videos;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPubdate(String pubdate) {
        this.pubdate = pubdate;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCate(String cate) {
        this.cate = cate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitle_sub(String title_sub) {
        this.title_sub = title_sub;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideos(String videos) {
        this.videos = videos;
    }
}
