/*
 * Row of the store table: DBManager.add writes every field except uuid, which SQLite assigns, and
 * type, which has no column.
 */
package com.telvalix.shapp.entity;

public class Store {
    public int uuid;
    public String id;
    public String type;
    public String url;
    public String title;
    public String content;
    public String typename;
    public String date;
    public String replyFlag;
}
