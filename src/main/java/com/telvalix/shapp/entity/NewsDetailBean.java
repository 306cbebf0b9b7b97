/*
 * Adds a single NewsVO content field to SHBaseBean, read and written through a plain getter and
 * setter.
 */
package com.telvalix.shapp.entity;

/**
 * 描述：新闻详情.
 */
public class NewsDetailBean extends SHBaseBean {

    private NewsVO content;

    public NewsVO getContent() {
        return content;
    }

    public void setContent(NewsVO content) {
        this.content = content;
    }
}
