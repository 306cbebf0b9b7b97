/*
 * Process-wide constants: storage folders, server base addresses, request paths, content type IDs,
 * and fragment tags and positions. Relative paths carry no scheme or host, so callers must join
 * them to a base address. Several paths are positional templates (%1$s, %2$s…) for String.format,
 * and others end in "=" or "?" so a value can be concatenated on directly. Fields not marked final
 * can be reassigned at runtime. Storage paths are computed once, when the class loads.
 */
package com.telvalix.shapp.constant;

import android.os.Environment;

import com.telvalix.shapp.util.FileUtility;

/**
 * Only static fields, with no methods; other classes read and may overwrite the non-final values
 * directly.
 */
public class SHAppConstant {

    /*
     * 网络 请求
     */
    public static final String imgPath = Environment.getExternalStorageDirectory().toString() + "/chshappImages/";
    /**
     * Computed once from the external storage root when the class initialises. Both this path and
     * imgPath end with a slash, so file names can be appended directly.
     */
    public static final String filePath = Environment.getExternalStorageDirectory().toString() + "/chshappFiles/";
    /**
     * HOST_URL and HOST_LOGIN repeat this server as separate literals, so reassigning HOST does
     * not change them.
     */
    public static String HOST = "http://xxbs.sh.gov.cn:8080";
    public static String HOST_URL = "http://xxbs.sh.gov.cn:8080/IntellQA/";
    public static String HOST_LOGIN = "http://xxbs.sh.gov.cn:8080/weixinpage/";
    public static String HOST_HALL = "http://203.0.113.10/hall/app/";
    /**
     * A final literal, so URL_Position and URL_ZWDT_Search, which are built from it, are fixed
     * when compiled.
     */
    public static final String HOST_ZWDT = "http://zwdtmob.sh.gov.cn/";

    public static String VERSION_NEW = "version/version.html";
    public static String HOME_ACTION = "index/action.do";
    public static String APP_LIST_ACTION = "newsList/action.do?typeName=applist";

    /**
     * Filled with String.format in argument order. For example, ("120019", "5") gives
     * "newsList/action.do?typeId=120019&id=5".
     */
    public static String NEWS_LIST_ACTION = "newsList/action.do?typeId=%1$s&id=%2$s";

    /**
     * Ends in "id=", so the ID is appended by concatenation rather than by formatting.
     */
    public static String NEWS_DETAIL_ACTION = "news/action.do?id=";

    /**
     * Takes two positional arguments: the type ID first, then the name.
     */
    public static String MAILBOX_LIST_ACTION = "mailboxList/action.do?typeId=%1$s&name=%2$s";

    public static String MAILBOX_DETAIL_ACTION = "mailboxReply/action.do?id=";
    /**
     * Holds the same path as VERSION_NEW.
     */
    public static String USER_ZHINAN = "version/version.html";
    /**
     * Ends with "?", so query parameters can be appended without adding a separator.
     */
    public static String USER_QUESTION = "opinion/action.do?";

    // 市领导信箱
    public static String ALPUBLIC_LIST_ACTION = "mail?action=public&typeId=%1$s&queryStr=%2$s&st=%3$s&et=%4$s";
    /**
     * Takes the user ID, then the query. The public-mail template above takes four arguments in
     * order: typeId, queryStr, st and et.
     */
    public static String USERCENTER_LIST_ACTION = "mail?action=user&userId=%1$s&query=%2$s";
    /**
     * The mail ID is concatenated after "mailId=".
     */
    public static String USERCENTER_DETAIL_ACTION = "mail?action=content&mailId=";

    /**
     * Like hotlinequery below, ends with "?" so parameters attach directly.
     */
    public static String hotline = "HotLine.aspx?";
    public static String hotlinequery = "HotLineQuery.aspx?";


    /**
     * 获取用户个人信息
     */
    public static String userinfo = "xinfang?action=query";
    /**
     * 登录
     */
    public static String login = "xinfang?action=login";
    /**
     * 注册
     */
    public static String register = "xinfang?action=register";

    /**
     * 找回密码
     */
    public static String findpassword = "xinfang?action=findPwd";
    /**
     * 修改用户信息
     */
    public static String update = "xinfang?action=update";

    /**
     * Both application page paths end with "?", so the caller supplies the whole query string.
     */
    public static String appDetailsUrl = "ApplicationDetails.aspx?";
    public static String appDownLoadUrl = "Application.aspx?";

    /**
     * 发送信件
     */
    public static String letter = "mail?action=send";
    /**
     * 获取信件详情
     */
    public static String letterdes = "mail?action=info";

    /**
     * 投资安商
     */
    public static String mass = "mass/action.do?";

    /**
     * 消息
     */
    public static String message = "massage/action.do?";

    /**
     * 信件流程
     */
    public static String pulList = "pulList/action.do?";

    /**
     * 商业服务指南
     */
    public static String foodList = "foodList/action.do?";

    /**
     * 我的服务
     */
    public static String myServiceUrl = "MyService.aspx?id=";
    /**
     * 获得注册条款页面
     */
    public static String registerdate = "registerdata.html";

    /*
     * 网络错误请求标识
     */
    public static int CODE_SUCCESS = 200;
    public static int REQUEST_TIME_OUT = 300000000;// 请求超时时间

    public static String nciicServicesurl = "http://211.144.123.19:8080/NciicServices/NciicServlet?";

    /*
     * 标志位
	 */
    public static boolean ishome = false;
    public static final String TAG = "MainActivity";

    /*
     * 小功能链接
     */
    public static final String URL_Position = HOST_ZWDT + "zwdtsw/search/prenew.do?csstype=blue";
    public static final String URL_ZTCX = "http://218.242.146.2/shen3hall/app/StateSearch.jsp"; // 进度查询
    public static final String URL_ZJHD = "http://wsxf.sh.gov.cn/xfappold/";
    public static final String URL_BLTJ = "http://wsxf.sh.gov.cn/xfappold/table.aspx";  // 办理统计
    public static final String URL_XXXZ = "http://wsxf.sh.gov.cn/xfappold/xf-note.html";    // 信访须知
    public static final String URL_JGFK = "http://218.242.146.2/shen3hall/app/ResultFeedbackQuery.jsp";    // 结果反馈
    public static final String URL_GYWW = "file:///android_asset/html/appsuggest.html";   // 关于我们
    public static final String URL_ZWDT = "http://www.shanghai.gov.cn/nw2/nw32587/nw32598/index.html";    // 政务导图
    /**
     * Differs from URL_Position only in the letter case of its path and query. Both are built on
     * HOST_ZWDT.
     */
    public static final String URL_ZWDT_Search = HOST_ZWDT + "zwdtSW/search/preNew.do?cssType=blue";  // 政务导图之搜索页
    public static final String URL_ISLONGINED = "http://wsxf.sh.gov.cn/xfappold/temp.ashx";  // 判断是否登录
    public static final String URL_TSSLXX = "http://mxf.sh.gov.cn/wechat/writeLetter/writeLetterAgreement";
    /**
     * Holds the same address as URL_TSSLXX.
     */
    public static final String URL_RMJYZJXX = "http://mxf.sh.gov.cn/wechat/writeLetter/writeLetterAgreement";
    public static final String URL_ERROR="file:///android_asset/html/errors.html";
    public static final String URL_SZXX="http://mxf.sh.gov.cn/wechat/homePageCity/mayorMailbox";  // 市长信箱
    public static final String URL_SZFLDXX="http://mxf.sh.gov.cn/wechat/homePageCity/weiBanList";  // 市政府联动信息
    public static final String URL_QJDLDXX="http://mxf.sh.gov.cn/wechat/homePageCity/districtList";  // 区具地领导信箱
    public static final String URL_SWLDXX="http://mxf.sh.gov.cn/wechat/homePageCity/leadMailbox";  // 市委领导信箱

    /*
     * 获取请求地址
     */
    public static String centerMap = "centerMap/action.do?";// 中心坐标

    /*
     * 获取投资链接
     */
    public static String touziurl = "finance?action=list";
    /**
     * Both finance paths already open a query with action=, so any extra parameters must be joined
     * with "&".
     */
    public static String touzidetailurl = "finance?action=content";

    /**
     * Has no "?", so parameters need one added before them.
     */
    public static String foodIndex = "foodIndex/action.do";// 首页

    /*
     * 小功能参数配置
     */
    public static String APPLICATION_FOLDER = FileUtility.getSDCardPath() + "/Shapp/";
    /**
     * Derived from APPLICATION_FOLDER at class load, so reassigning that folder later does not
     * move this file.
     */
    public static String PAGE_CONFIG_FILE_PATH = APPLICATION_FOLDER + "page_config.json";
    /**
     * A relative path with no storage root, unlike the absolute PAGE_CONFIG_FILE_PATH above.
     */
    public static String DEFAULT_PAGE_CONFIG_PATH = "config/layout_config.json";
    public static String TITLE_COLOR_PARAM = "common_title_color";
    /**
     * Type IDs are strings, so they drop straight into templates such as NEWS_LIST_ACTION. Every
     * value in this group is distinct, and TYPEID_GRXX is the only non-numeric one.
     */
    public static String TYPEID_IMAGE_NEWS = "120019";// 图片新闻
    public static String TYPEID_ZHENGFUGONGBAO = "120002";// 政府公报
    public static String TYPEID_SHIZHENGFUWENJIAN = "120003";// 市政府文件
    public static String TYPEID_ZHENCHEFAGUI = "120004";// 政策法规
    public static String TYPEID_TOUZISHANGHAI = "120005";// 投资上海
    public static String TYPEID_ZHENGFUGUIZHANG = "120006";// 政府规章
    public static String TYPEID_SHIZHENGFUXINWENFABU = "120007";// 市政府新闻发布
    public static String TYPEID_ZHENGCHEJIEDU = "120008";// 政策解读
    public static String TYPEID_YIJIGUANLI = "120009";// 依邦管理
    public static String TYPEID_CAIZHENYUJUSUAN = "120010";// 财政预决算
    public static String TYPEID_RENSHIRENMIAN = "120011";// 人事措免
    public static String TYPEID_ZUIXINGONGKAIXINXI = "120012";// 最新公开信息
    public static String TYPEID_BIANMINWENDA = "120013";// 便民问答
    public static String TYPEID_ZHENFUGUIZHANG_PINGTAI = "120014";// 政府规章人大任命平台
    public static String TYPEID_WENTIZHENJI = "120015";// 问体征集
    public static String TYPEID_XIAOXISUDI = "120018";// 消息速递
    public static String TYPEID_SHIWEI = "120200";// 市委领导信箱
    public static String TYPEID_SHIZHANG = "120100";// 市长信箱
    public static String TYPEID_TSJY = "120300";// 提示建议
    public static String TYPEID_RMYJZJ = "120400";// 人民意见征集
    public static String TYPEID_XFZN = "120050";// 信访指南
    public static String TYPEID_GRXX = "grxx";// 个人信息
    public static String TYPEID_BLTJ = "120055";// 办理统计
    public static String TYPEID_ALGK = "120800";// 案例公开
    public static String TYPEID_TOUZIXINWEN = "120051";// 投资新闻
    public static String TYPEID_TOUZIZHENGCE = "120052";// 投资政策
    public static String TYPEID_BANSHIFUWU = "120500";// 办事服务
    public static String TYPEID_QIYEYOUHUIFUZHI = "120600";// 企业优惠服务
    public static String TYPEID_TOUZIHUANJING = "120053";// 投资环境
    public static String TYPEID_CHANYEJIDI = "120054";// 产业基地
    public static String TYPEID_KAIFAQU = "120700";// 开发区
    /**
     * These sub-IDs share their leading digits with TYPEID_SHIWEI (120200). In the same way, the
     * 12010x IDs follow TYPEID_SHIZHANG and the 12040x IDs follow TYPEID_RMYJZJ.
     */
    public static String TYPEID_ZUIXINLAIXIN = "120201";// 最新来信 (市委)
    public static String TYPEID_ZUIXINHUIFU = "120202";// 最新回复(市委)
    public static String TYPEID_DIANXINGANLI = "120203";// 典型案例(市委)
    public static String TYPEID_HUIFUXUANDENG = "120101";// 回复宣登(市长)
    public static String TYPEID_JIANYANXIANCE = "120102";// 巡查(市长)
    public static String TYPEID_SHIZHANGDIANXINGANLI = "120103";// 典型案例(市长)
    public static String TYPEID_ZUIXINLAIXINXUANDENG = "120401";// 最新来信(人民意见征集)
    public static String TYPEID_ZUIXINHUIFUXUANDENG = "120402";// 回复宣登(人民意见征集)
    public static String TYPEID_DIANXINGANLIXUANDENG = "120403";// 典型案例(人民意见征集)

    /**
     * Number of items requested per page.
     */
    public static final int WSQY_LIST_PAGESIZE = 10;
    public static final String TAG_WEB  = "Fragment_WEB";
    /**
     * Each tag starts with the index of its POSITION_ constant, from "0_" to "3_", so a tag and
     * its position must be changed together.
     */
    public static final String TAG_ZSFW = "0_Fragment_2131361834";
    public static final String TAG_ZJHD = "1_Fragment_2131361835";
    public static final String TAG_SBZW = "2_Fragment_2131361836";
    public static final String TAG_WD   = "3_Fragment_2131361837";
    /**
     * Positions 0–3 match the leading digit of the corresponding TAG_ strings above.
     */
    public static final int POSITION_ZSFW = 0;
    public static final int POSITION_ZJHD = 1;
    public static final int POSITION_SBZW = 2;
    public static final int POSITION_WD   = 3;

    public static final String BMAPKEY = "YOUR_BAIDU_MAP_KEY";
}
