/*
 * Plain data holder for a name, an integer sort value and a url, with no logic.
 */
package com.telvalix.shapp.entity;

public class OnlineWorkFlowItemEntity {
    public String name;
    public int sort;
    public String url;
}
