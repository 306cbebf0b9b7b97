package com.telvalix.shapp.entity;

/**
 * 描述：获取办件事项列表：
 */
public class OnlineWorkTypeEntity {

    public int itemid;// [办件事] 事项标识
    public String itemname;// [办件事] 事项名称
}
