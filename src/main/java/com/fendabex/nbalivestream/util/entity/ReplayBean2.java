/*
 * Data holder for one row of ReplayBean2ViewBinder, with accessors that read and write the
 * package-private fields directly. videos holds JSON text that the binder parses into buttons.
 * That text must be an array of objects, each with a "title" string and an "items" array whose
 * entries have "name" and "url" strings.
 */
package com.fendabex.nbalivestream.util.entity;

public class ReplayBean2 {
    String cate;
    String cover; // 封面图片地址
    String title; // 标题
    String title_sub; // 副标题
    String url;
    String pubdate; // 发布时间
    /**
     * Unset, id reads 0 and every String field reads null.
     */
    int id;
    String partName;
    String videos;

    public String getCate() {
        return cate;
    }

    public String getCover() {
        return cover;
    }

    public int getId() {
        return id;
    }

    public String getPartName() {
        return partName;
    }

    public String getPubdate() {
        return pubdate;
    }

    public String getTitle() {
        return title;
    }

    public String getTitle_sub() {
        return title_sub;
    }

    public String getUrl() {
        return url;
    }

    public String getVideos() {
        return videos;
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

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public void setPubdate(String pubdate) {
        this.pubdate = pubdate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitle_sub(String title_sub) {
        this.title_sub = title_sub;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideos(String videos) {
        this.videos = videos;
    }
}
