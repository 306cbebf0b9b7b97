/*
 * Plain data holder for public id, name, sort, content, materid and url fields, with no logic.
 */
package com.telvalix.shapp.entity;

public class OnlineWorkFlowInfoEntity {

    public int id;
    public String name;
    public int sort;
    public String content;
    public int materid;
    public String url;
}
