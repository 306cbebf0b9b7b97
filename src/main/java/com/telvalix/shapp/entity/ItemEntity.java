package com.telvalix.shapp.entity;

/**
 * One item: its id and display name.
 */
public class ItemEntity {
    public String itemid;// [办件事] 事项标识
    public String itemname;// [办件事] 事项名称
}
