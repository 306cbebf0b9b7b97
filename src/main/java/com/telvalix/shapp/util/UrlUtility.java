/*
 * Builds the address for each backend call as a string, without touching the network. Most
 * addresses start from SHAppConstant.HOST_URL, the login pages from HOST_LOGIN, one page from
 * HOST_ZWDT, and geocoding from the public field geocoderBase. Each base is read at call time, so
 * a reassigned base applies to the next call. Free text goes through enc, while ints and a few
 * string arguments are appended unencoded.
 */
package com.telvalix.shapp.util;

import com.telvalix.shapp.constant.SHAppConstant;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 后台接口地址。每次调用时按 SHAppConstant 的 HOST_URL / HOST_LOGIN 拼接；start 从 1 开始。
 */
public final class UrlUtility {

	/** 百度地理编码服务的根地址 */
	public static String geocoderBase = "http://api.map.baidu.com/";

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private UrlUtility() {
	}

	/** 用户输入按 UTF-8 编码 */
	private static String enc(String text) {
		try {
			// Spaces become "+" and reserved signs become %XX, so "a b&c" turns into "a+b%26c".
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this fallback to the raw text is not reached in
			// practice.
			return text;
		}
	}

	/** 网址是否允许打开，返回 "true" */
	public static String getCheckUrl(String url) {
		// Encoding the whole address keeps its own "?" and "&" from splitting the outer query.
		return SHAppConstant.HOST_URL + "CheckUrl.aspx?url=" + enc(url);
	}

	/** 最新版本 {success, data:[{versionName, reMark, Url, isUpdate}]} */
	public static String getCheckVersionUrl() {
		return SHAppConstant.HOST_URL + SHAppConstant.VERSION_NEW;
	}

	/** 应用广场 / 12345 网格，type 为空时是应用广场 */
	public static String getApplyList(String type) {
		// type is joined with "&", so it extends the query that APP_LIST_ACTION already opens. An
		// empty type still sends "type=".
		return SHAppConstant.HOST_URL + SHAppConstant.APP_LIST_ACTION + "&type=" + enc(type);
	}

	/** 应用列表，type "0" 为全部 */
	public static String getApplicationList(String type, String start, String size, String keyword) {
		// Only keyword is encoded; type, start and size go in as given, so they must not hold "&"
		// or spaces.
		return SHAppConstant.HOST_URL + SHAppConstant.appDownLoadUrl + "type=" + type + "&start=" + start + "&size=" + size + "&key=" + enc(keyword);
	}

	/** 应用详情 */
	public static String getAppDetails(String appId) {
		return SHAppConstant.HOST_URL + SHAppConstant.appDetailsUrl + "id=" + enc(appId);
	}

	/** 默认应用，1 首页 2 我的服务 */
	public static String getDefaultApplictionUrl(int type) {
		return SHAppConstant.HOST_URL + "DefaultApp.aspx?type=" + type;
	}

	/** 服务分组列表，pid 为上级分类 */
	public static String getServiceList(String pid) {
		// pid follows the constant with no parameter name, so myServiceUrl supplies all the text
		// before the value.
		return SHAppConstant.HOST_URL + SHAppConstant.myServiceUrl + enc(pid);
	}

	/** 服务热线分类及其号码，168 为根 */
	public static String getHotline(int id) {
		return SHAppConstant.HOST_URL + SHAppConstant.hotline + "id=" + id;
	}

	/** 按关键字查服务热线 */
	public static String getHotlineQuery(String keyword) {
		return SHAppConstant.HOST_URL + SHAppConstant.hotlinequery + "key=" + enc(keyword);
	}

	/** 申边政务列表 */
	public static String getWeiXinListUrl(int start, int pagesize) {
		return SHAppConstant.HOST_URL + "WeiXinList.aspx?start=" + start + "&size=" + pagesize;
	}

	/** 申边政务正文（HTML 片段，没有正文时为空） */
	public static String getWeiXinUrl(String id) {
		return SHAppConstant.HOST_URL + SHAppConstant.NEWS_DETAIL_ACTION + enc(id);
	}

	/** 申边政务文章页面 */
	public static String getWeiXinShowUrl(String id) {
		return SHAppConstant.HOST_URL + "WeiXinShow.aspx?id=" + enc(id);
	}

	/** 网上办事分类，pid 10 个人 0 审批 其它法人 */
	public static String getWorkItemTypeListUrl(int pid) {
		return SHAppConstant.HOST_URL + "WorkItemType.aspx?pid=" + pid;
	}

	/** 网上办事事项，itemId 0 为全部，key 为搜索文字 */
	public static String getWorkInfoUrl(int pid, int itemId, String key, int start, int pagesize) {
		// key is the only free-text part; pid, itemId, start and size go in as decimal ints.
		return SHAppConstant.HOST_URL + "WorkInfo.aspx?pid=" + pid + "&itemid=" + itemId + "&key=" + enc(key) + "&start=" + start + "&size=" + pagesize;
	}

	/** 网上办事热门事项 */
	public static String getWorkHotInfoUrl(int pid, int start, int pagesize) {
		return SHAppConstant.HOST_URL + "WorkHotInfo.aspx?pid=" + pid + "&start=" + start + "&size=" + pagesize;
	}

	/** 事项办理步骤 */
	public static String getWorkFlowItemListUrl(int matterId) {
		return SHAppConstant.HOST_URL + "WorkFlowItem.aspx?matterid=" + matterId;
	}

	/** 事项资料，itemType 1 表格下载 2 便民问答 3 相关法规 */
	public static String getWorkFlowInfoListUrl(int matterId, int itemType) {
		return SHAppConstant.HOST_URL + "WorkFlowInfo.aspx?matterid=" + matterId + "&type=" + itemType;
	}

	/** 事项办事指南 {Title, Content, Pubtime} */
	public static String getOnlineWorkText(int matterId) {
		return SHAppConstant.HOST_URL + "WorkText.aspx?matterid=" + matterId;
	}

	/** 事项资料正文 {Content} */
	public static String getOnlineWorkFlowText(int id) {
		return SHAppConstant.HOST_URL + "WorkFlowText.aspx?id=" + id;
	}

	/** 办理点查询的区县（pid 1）或行业（pid 2） */
	public static String getPointItemListUrl(String pid) {
		return SHAppConstant.HOST_URL + "PointItem.aspx?pid=" + enc(pid);
	}

	/** 办理点，itemType 1 按区县 2 按行业，itemId 为空或 "0" 为全部 */
	public static String getMapSearchUrl(String itemId, String itemType, int start, int pagesize) {
		return SHAppConstant.HOST_URL + "PointSearch.aspx?id=" + enc(itemId) + "&type=" + enc(itemType) + "&start=" + start + "&size=" + pagesize;
	}

	/** 便民地图选项，type 1 区县 3 部门类别 4 该类别下的分类 */
	public static String getMapItemListUrl(int type, String name) {
		return SHAppConstant.HOST_URL + "MapItem.aspx?type=" + type + "&name=" + enc(name);
	}

	/** 便民地图网点，空值为不限 */
	public static String getMapUrl(String areaCode, String deptType, String category, String keyword, int start, int pagesize) {
		// An empty filter still sends its name with no value, for example "&dept=&".
		return SHAppConstant.HOST_URL + "MapSearch.aspx?area=" + enc(areaCode) + "&dept=" + enc(deptType) + "&category=" + enc(category) + "&key=" + enc(keyword) + "&start=" + start + "&size=" + pagesize;
	}

	/** 附近公厕，坐标接近 0 时不传 */
	public static String getToiletUrl(float lng, float lat) {
		String lngParam = "";
		String latParam = "";
		// The 0.0001 threshold treats a coordinate of 0 as unset: lng 121.47 sends "121.47", while
		// 0 or 0.00005 sends an empty value. The longitude goes out under the name lang.
		if (Math.abs(lng) > 0.0001) {
			lngParam = lng + "";
		}
		if (Math.abs(lat) > 0.0001) {
			latParam = lat + "";
		}
		return SHAppConstant.HOST_URL + "websvr/handler.ashx?cmd=getlist&lang=" + lngParam + "&lat=" + latParam;
	}

	/** 地址取经纬度（百度地理编码） */
	public static String getLngLatUrl(String address) {
		// The address is encoded, the output format is fixed to JSON, and SHAppConstant.BMAPKEY
		// fills the ak parameter.
		return geocoderBase + "geocoder/v2/?address=" + enc(address) + "&output=json&ak=" + SHAppConstant.BMAPKEY;
	}

	/** 智能问答，POST {"command":"ask","data":{"question":...}} */
	public static String getChatServiceUrl() {
		return SHAppConstant.HOST_URL + "ChatService.aspx";
	}

	/** 用户未读信件数 */
	public static String getLettersUrl(int userid) {
		// USERCENTER_LIST_ACTION is used as a format pattern, filled with userid first and the
		// word "unread" second.
		return SHAppConstant.HOST_URL + String.format(SHAppConstant.USERCENTER_LIST_ACTION, userid, "unread");
	}

	/** 登录令牌 */
	public static String getTokenUrl() {
		return SHAppConstant.HOST_LOGIN + "token.ashx";
	}

	/** 带令牌登录后转到 url */
	public static String getLoginUrl(String token, String url) {
		// Both values are encoded, so a goUrl that carries its own query stays a single parameter.
		return SHAppConstant.HOST_LOGIN + "login.html?token=" + enc(token) + "&goUrl=" + enc(url);
	}

	/** 政务互动栏目页面，3 为用户中心（我的信件） */
	public static String getZJHDUrl(int index) {
		return SHAppConstant.HOST_LOGIN + "zjhd.html?index=" + index;
	}

	/** 问题反馈 */
	public static String getQuestionBackUrl() {
		return SHAppConstant.HOST_URL + "profeedback.htm";
	}

	/** 关于我们 */
	public static String getAboutUsUrl() {
		return SHAppConstant.URL_GYWW;
	}

	/** 页面给出的相对地址 */
	public static String getMatterInfoUrl(String relUrl) {
		// relUrl is appended unencoded, so it must already be a valid path and query.
		return SHAppConstant.HOST_ZWDT + relUrl;
	}
}
