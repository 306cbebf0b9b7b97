/*
 * Turns server replies into entity objects; every parser reads the top-level "data" array and
 * walks it in order. Each parser uses the throwing org.json getters, so a missing key or a
 * non-array "data" throws and the caller gets no result. The service parsers group entries in
 * different ways: one single-entry map per category, one single-entry map per service, or one
 * ordered map keyed by first-seen titles. paserApplication also fills the caller's imgUrlMap as it
 * goes.
 */
package com.telvalix.shapp.util;

import com.telvalix.shapp.entity.AppDetailsVo;
import com.telvalix.shapp.entity.Application;
import com.telvalix.shapp.entity.ServiceInfoVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON 解析工具类
 *
 */

public class GsonPaserUtil {
    /**
     * Each category becomes its own single-entry map keyed by its "Id" string, so two categories
     * with the same Id both appear, in order.
     */
    public static List<Map<String, List<ServiceInfoVo>>> paserJson(
            String json) throws Exception {
        List<Map<String, List<ServiceInfoVo>>> list = new ArrayList<Map<String, List<ServiceInfoVo>>>();
        // 把返回的json转换Josn对象，取出结果集中的data
        JSONObject jSonMain = new JSONObject(json);
        JSONArray jsonList = jSonMain.getJSONArray("data");
        for (int i = 0; i < jsonList.length(); i++) {
            JSONObject category = jsonList.getJSONObject(i);
            String title = category.getString("Id");
            JSONArray services = category.getJSONArray("List");
            List<ServiceInfoVo> sList = new ArrayList<ServiceInfoVo>();
            Map<String, List<ServiceInfoVo>> map = new HashMap<String, List<ServiceInfoVo>>();
            for (int j = 0; j < services.length(); j++) {
                JSONObject service = services.getJSONObject(j);
                ServiceInfoVo sinfo = new ServiceInfoVo();
                sinfo.setId(service.getString("Id"));
                sinfo.setTitle(service.getString("Title"));
                sinfo.setImg(service.getString("Img"));
                sinfo.setUrl(service.getString("Url"));
                sList.add(sinfo);
            }
            map.put(title, sList);
            list.add(map);
        }
        return list;
    }

    /**
     * Unlike paserJson, every service gets its own map keyed by its category's "Title": a category
     * "A" with three services gives a list of three maps, each holding {"A": service}.
     */
    public static List<List<HashMap<String, ServiceInfoVo>>> paserJiaoTongJson(
            String json) throws Exception {
        List<List<HashMap<String, ServiceInfoVo>>> list = new ArrayList<List<HashMap<String, ServiceInfoVo>>>();
        // 把返回的json转换Josn对象，取出结果集中的data
        JSONObject jSonMain = new JSONObject(json);
        JSONArray jsonList = jSonMain.getJSONArray("data");
        for (int i = 0; i < jsonList.length(); i++) {
            JSONObject category = jsonList.getJSONObject(i);
            String title = category.getString("Title");
            JSONArray services = category.getJSONArray("List");
            List<HashMap<String, ServiceInfoVo>> mapList = new ArrayList<HashMap<String, ServiceInfoVo>>();
            for (int j = 0; j < services.length(); j++) {
                HashMap<String, ServiceInfoVo> map = new HashMap<String, ServiceInfoVo>();
                JSONObject service = services.getJSONObject(j);
                ServiceInfoVo sinfo = new ServiceInfoVo();
                sinfo.setId(service.getString("Id"));
                sinfo.setTitle(service.getString("Title"));
                sinfo.setImg(service.getString("Img"));
                sinfo.setUrl(service.getString("Url"));
                map.put(title, sinfo);
                mapList.add(map);
            }
            list.add(mapList);
        }
        return list;
    }


    // 应用column json串转化
    public static List<Application> paserApplication(String json, HashMap<String, Application> imgUrlMap) throws Exception {
        // Ids must be decimal integers, because a non-numeric Id throws NumberFormatException;
        // items parsed before a failure stay in imgUrlMap even though the list is lost.
        List<Application> list = new ArrayList<Application>(); // 集合
        JSONObject jSonMain = new JSONObject(json);
        JSONArray jsonList = jSonMain.getJSONArray("data");
        for (int i = 0; i < jsonList.length(); i++) {
            JSONObject item = jsonList.getJSONObject(i);
            Application app = new Application();
            app.setId(Integer.parseInt(item.getString("Id")));
            app.setTitle(item.getString("Title"));
            app.setImageUrl(item.getString("Img"));
            app.setUrl(item.getString("Url"));
            app.setDesc(item.getString("Remark"));
            app.setDownUrl(item.getString("Downloadurl"));
            list.add(app);
            // imgUrlMap is keyed by the raw Id text, so a repeated Id keeps only the later
            // Application.
            imgUrlMap.put(item.getString("Id"), app);
        }
        return list;
    }

    //应用详情
    public static AppDetailsVo paserApplicationDetails(String json, String logoImgUrl) throws Exception {
        // One object is filled for every entry, so with several entries each field holds the last
        // entry's value; with an empty "data" array nothing is set, not even the logo URL.
        AppDetailsVo appDetailsVo = new AppDetailsVo();
        JSONObject jSonMain = new JSONObject(json);
        JSONArray jsonList = jSonMain.getJSONArray("data");
        for (int i = 0; i < jsonList.length(); i++) {
            JSONObject item = jsonList.getJSONObject(i);
            JSONArray jsonImgList = item.getJSONArray("ImgList");
            appDetailsVo.setAppId(item.getString("Appid"));
            appDetailsVo.setName(item.getString("AppName"));
            appDetailsVo.setAppDesc(item.getString("Remark"));
            appDetailsVo.setType(item.getString("AppType"));
            appDetailsVo.setSize(item.getString("AppSize"));
            appDetailsVo.setDeveloper(item.getString("Developers"));
            appDetailsVo.setUpdateTime(item.getString("Updatetime"));
            appDetailsVo.setVersion(item.getString("Version"));
            appDetailsVo.setPlatform(item.getString("Orgunit"));
            appDetailsVo.setWarning(item.getString("Warning"));
            // The logo comes from the caller, not from the reply.
            appDetailsVo.setLogoUrl(logoImgUrl);
            appDetailsVo.setCompany(item.getString("Compatibility"));
            List<String> imgList = new ArrayList<String>();
            for (int j = 0; j < jsonImgList.length(); j++) {
                JSONObject imgJson = jsonImgList.getJSONObject(j);
                imgList.add(imgJson.getString("Imgurl"));
            }
            appDetailsVo.setImgList(imgList);
        }
        return appDetailsVo;

    }


    //我地服务

    public static Map<String, List<ServiceInfoVo>> paserJsonByWdfw(String json) throws Exception {
        // LinkedHashMap keeps categories in reply order; when a Title repeats, the first
        // category's services are kept and later ones are skipped without being read, so their
        // contents cannot make the parse throw.
        LinkedHashMap<String, List<ServiceInfoVo>> map = new LinkedHashMap<String, List<ServiceInfoVo>>();
        // 把返回的json转换Josn对象，取出结果集中的data
        JSONObject jSonMain = new JSONObject(json);
        JSONArray jsonList = jSonMain.getJSONArray("data");
        for (int i = 0; i < jsonList.length(); i++) {
            JSONObject category = jsonList.getJSONObject(i);
            String title = category.getString("Title");
            if (!map.containsKey(title)) {  //去除重复
                JSONArray services = category.getJSONArray("List");
                List<ServiceInfoVo> sList = new ArrayList<ServiceInfoVo>();
                for (int j = 0; j < services.length(); j++) {
                    JSONObject service = services.getJSONObject(j);
                    ServiceInfoVo sinfo = new ServiceInfoVo();
                    sinfo.setId(service.getString("Id"));
                    sinfo.setTitle(service.getString("Title"));
                    sinfo.setImg(service.getString("Img"));
                    sinfo.setUrl(service.getString("Url"));
                    sinfo.setRequestid(ViewUtil.strToInt(service.getString("RequestId")));
                    sList.add(sinfo);
                }
                map.put(title, sList);
            }
        }
        return map;
    }


    public static void main(String[] args) {
    }

}
