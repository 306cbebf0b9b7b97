/*
 * Plain map-point record with address, open time and distance as text, plus float latitude and
 * longitude.
 */
package com.telvalix.shapp.entity;

/**
 * 描述：公共厕所（地图数据）
 *
 */
public class ToiletEntity {
    public String address;
    public String opentime;
    public String distance;
    public float lat;
    public float lng;
}
