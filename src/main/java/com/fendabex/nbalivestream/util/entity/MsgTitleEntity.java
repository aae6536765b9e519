package com.fendabex.nbalivestream.util.entity;

/**
 * The item type of MsgTitleViewBinder: a row that shows only a title.
 */
public class MsgTitleEntity {
    String title;

    public String getTitle() {
        return title;
    }
}
