package com.telvalix.shapp.entity;

/**
 * Shared record for map entries. The meaning of typeid, locationid and ZIPCode depends on the
 * entry kind, as the field notes explain.
 */
public class MapInfoEntity {
    public String Id;
    public String typeid;// [信息点] 信息点类型标识 [服务点] ==ItemId,事项标识
    public String locationid;// [信息点] 信息点定位标识 coordinate==="1"; ==GPS坐标 Text1:
    // Text2:如（1,3,5） [服务点] ===ZIPCode
    // Subway==="0"==地点检索：输入关键字，搜索到指定的地点地址信息， [AreaName]
    // Address]可同时检索 AreaName非空: 地址全称=[AreaName]+[Address]
    // ZIPCode==="1"==公交路线规划： ZIPCode非空: 路径规划 ,[ZIPCode]为起点、终点分隔符 [Address]如 天河客运站
    // 黄石东路站<br/>[ZIPCode]如 体育西路口 中信广场
    public String AreaName;// [综合服务] 地区名称
    public String Address;// [综合服务] 地址名称
    public String Traffic;// [综合服务] 公交路线 ZIPCode===1,,路径规划 如 1 拼音A
    public String Phone;// [综合服务] 电话
    public String ZIPCode;// [综合服务] 邮编 ZIPCode==1,公交路线规划
    public String Worktime;// [综合服务] 上班时间 ZIPCode==地址检索,或者路径规划
    public String Title;// [综合服务] 名称 <br/>ZIPCode==1,公交检索
    public String Person;// [综合服务] 联系人
}
