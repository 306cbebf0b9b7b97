package com.telvalix.shapp.entity;

/**
 * 描述：快速办事
 *
 */
public class OnlineWorkEntity {
    public int id;// [进度查询] 办件事项标识
    public String title;// [进度查询] 办件事项名称
}
