/*
 * Plain record of string fields for one listed item: id, title, type code, image, link and date.
 */
package com.telvalix.shapp.entity;

/**
 * 描述：微信相关实体
 *
 */
public class WeiXin_Entity {
    public String id;
    public String title;
    public String infotype;// 1 = 微信；2=新闻；3=市长之窗；4=问政
    public String img;
    public String url;
    public String date;
}
