/*
 * Holds an image URL, a link URL, a percent value and a position string behind plain getters and
 * setters with no checks, so the strings stay null and the percent stays 0 until they are set.
 */
package com.fendabex.nbalivestream.util.entity;

public class Events_AD_Bean {
    private String imgUrl;
    private String linkUrl;

    private double percent;

    private String posi;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public double getPercent() {
        return percent;
    }

    public String getPosi() {
        return posi;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public void setPosi(String posi) {
        this.posi = posi;
    }
}
