/*
 * Stand-in for the app's back end, for tests and the start: the IntellQA services (SHAppConstant.HOST_URL), the
 * weixinpage login pages (HOST_LOGIN), the hall pages (HOST_HALL), the files and images they link to, and the Baidu
 * geocoder web API (UrlUtility.geocoderBase). It answers the paths that UrlUtility builds, each answer computed from
 * the request and from data.json (live, see data()). A string in an answer that starts with "/" is a path on this
 * server and goes out as an absolute URL on base(); those paths are served too (images as generated PNGs, .apk/.doc as
 * small files, the rest as tiny HTML pages).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telvalix.shapp.constant.SHAppConstant;
import com.telvalix.shapp.util.UrlUtility;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackEnd {
    private static final String DATA_FILE = "stubs/server/backend/data.json";

    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonObject data;
    private final String base;
    private final List<String> requests = new ArrayList<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    private BackEnd(JsonObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Starts the server on a free loopback port and points the app's hosts and the geocoder base at it. */
    public static BackEnd start() {
        try {
            String text = new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8);
            BackEnd backEnd = new BackEnd(JsonParser.parseString(text).getAsJsonObject());
            SHAppConstant.HOST = backEnd.base;
            SHAppConstant.HOST_URL = backEnd.base + "/IntellQA/";
            SHAppConstant.HOST_LOGIN = backEnd.base + "/weixinpage/";
            SHAppConstant.HOST_HALL = backEnd.base + "/hall/app/";
            UrlUtility.geocoderBase = backEnd.base + "/";
            backEnd.server.start();
            return backEnd;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String base() {
        return base;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The live data; changes show in the next answers. */
    public JsonObject data() {
        return data;
    }

    /** Path and (decoded) query of every request answered so far, in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        Map<String, String> q = parseQuery(uri.getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Reply reply;
        try {
            synchronized (data) {
                reply = answer(ex.getRequestMethod(), uri.getPath(), q, body);
            }
        } catch (RuntimeException e) {
            reply = text(400, "bad request: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
        synchronized (requests) {
            requests.add(uri.getPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getQuery()));
        }
    }

    private Reply answer(String method, String path, Map<String, String> q, String body) {
        switch (path) {
            case "/IntellQA/CheckUrl.aspx": return text(200, String.valueOf(allowed(q.get("url"))));
            case "/IntellQA/version/version.html": return version();
            case "/IntellQA/newsList/action.do": return "applist".equals(q.get("typeName")) ? applyList(q.get("type")) : notFound();
            case "/IntellQA/Application.aspx": return apps(q);
            case "/IntellQA/ApplicationDetails.aspx": return appDetails(q.get("id"));
            case "/IntellQA/DefaultApp.aspx": return defaultApps(q.get("type"));
            case "/IntellQA/MyService.aspx": return services(q.get("id"));
            case "/IntellQA/HotLine.aspx": return json(ok(hotlineChildren(Integer.parseInt(q.get("id")))));
            case "/IntellQA/HotLineQuery.aspx": return hotlineQuery(q.get("key"));
            case "/IntellQA/WeiXinList.aspx": return newsList(q);
            case "/IntellQA/news/action.do": return newsBody(q.get("id"));
            case "/IntellQA/WeiXinShow.aspx": return newsPage(q.get("id"));
            case "/IntellQA/WorkItemType.aspx": return workTypes(q.get("pid"));
            case "/IntellQA/WorkInfo.aspx": return workInfo(q);
            case "/IntellQA/WorkHotInfo.aspx": return workHot(q);
            case "/IntellQA/WorkFlowItem.aspx": return flowItems(q.get("matterid"));
            case "/IntellQA/WorkFlowInfo.aspx": return flowInfos(q.get("matterid"), q.get("type"));
            case "/IntellQA/WorkText.aspx": return workText(q.get("matterid"));
            case "/IntellQA/WorkFlowText.aspx": return flowText(q.get("id"));
            case "/IntellQA/PointItem.aspx": return pointItems(q.get("pid"));
            case "/IntellQA/PointSearch.aspx": return pointSearch(q);
            case "/IntellQA/MapItem.aspx": return mapItems(q.get("type"), q.get("name"));
            case "/IntellQA/MapSearch.aspx": return mapSearch(q);
            case "/IntellQA/websvr/handler.ashx": return toilets(q);
            case "/geocoder/v2/": return geocode(q);
            case "/IntellQA/ChatService.aspx": return "POST".equals(method) ? chat(body) : notFound();
            case "/IntellQA/mail": return "user".equals(q.get("action")) ? letters(q) : notFound();
            case "/IntellQA/profeedback.htm": return html("问题反馈", "<form method=\"post\"><textarea name=\"content\"></textarea><input type=\"submit\" value=\"提交\"></form>");
            case "/weixinpage/token.ashx": return token();
            case "/weixinpage/login.html": return login(q.get("token"), q.get("goUrl"));
            case "/weixinpage/zjhd.html": return zjhd(Integer.parseInt(q.get("index")));
            default: return resource(path);
        }
    }

    // ---------------------------------------------------------------- endpoints

    /** "true" only for a URL whose host is on the allowed list. */
    private boolean allowed(String url) {
        try {
            String host = URI.create(url).getHost();
            for (JsonElement h : arr("allowedHosts")) {
                if (h.getAsString().equalsIgnoreCase(host)) return true;
            }
        } catch (IllegalArgumentException e) {
            // not a URL
        }
        return false;
    }

    /** The newest version record, by the numbers in versionName (chapp_X.Y). */
    private Reply version() {
        JsonObject newest = null;
        for (JsonObject v : objects("versions")) {
            if (newest == null || compareVersions(str(v, "versionName"), str(newest, "versionName")) > 0) newest = v;
        }
        JsonObject r = new JsonObject();
        r.addProperty("success", String.valueOf(newest != null));
        JsonArray list = new JsonArray();
        if (newest != null) list.add(pick(newest, "versionName", "reMark", "Url", "isUpdate"));
        r.add("data", list);
        return json(r);
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.replaceAll("[^0-9.]", "").split("\\.");
        String[] y = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    /** Apply list: the items of one group ("" = the app square, "12345" = the ZJHD grid). */
    private Reply applyList(String group) {
        return json(ok(select("applyList", o -> str(o, "Group").equals(group), "Id", "Title", "Img", "Url", "Type")));
    }

    /** App catalogue: type "0" = all, else AppType; keyword in Title or Remark; code 1 once the page is empty. */
    private Reply apps(Map<String, String> q) {
        String type = q.get("type"), key = q.get("key");
        List<JsonObject> found = filter("apps", o -> ("0".equals(type) || type.isEmpty() || str(o, "AppType").equals(type))
                && (str(o, "Title").contains(key) || str(o, "Remark").contains(key)));
        JsonArray page = page(found, q, "Id", "Title", "Img", "Url", "Remark", "Downloadurl");
        return json(result(page.size() == 0 ? 1 : 0, page));
    }

    private Reply appDetails(String id) {
        JsonObject app = first("apps", o -> str(o, "Id").equals(id));
        if (app == null) return json(result(1, new JsonArray()));
        JsonObject d = pick(app, "Remark", "AppType", "AppSize", "Developers", "Updatetime", "Version", "Orgunit", "Warning", "Compatibility");
        d.addProperty("Appid", str(app, "Id"));
        d.addProperty("AppName", str(app, "Title"));
        JsonArray imgs = new JsonArray();
        if (app.has("Imgs")) {
            for (JsonElement e : app.getAsJsonArray("Imgs")) {
                JsonObject img = new JsonObject();
                img.add("Imgurl", e);
                imgs.add(img);
            }
        }
        d.add("ImgList", imgs);
        JsonArray list = new JsonArray();
        list.add(d);
        return json(ok(list));
    }

    /** Default services: the service items marked Def = type. */
    private Reply defaultApps(String type) {
        JsonArray list = new JsonArray();
        for (JsonObject g : objects("services")) {
            for (JsonElement e : g.getAsJsonArray("List")) {
                if (str(e.getAsJsonObject(), "Def").equals(type)) list.add(serviceItem(e.getAsJsonObject()));
            }
        }
        return json(ok(list));
    }

    /** Service groups under one parent id, each with its items. */
    private Reply services(String pid) {
        JsonArray list = new JsonArray();
        for (JsonObject g : filter("services", o -> str(o, "Pid").equals(pid))) {
            JsonObject group = pick(g, "Id", "Title");
            JsonArray items = new JsonArray();
            for (JsonElement e : g.getAsJsonArray("List")) items.add(serviceItem(e.getAsJsonObject()));
            group.add("List", items);
            list.add(group);
        }
        return json(ok(list));
    }

    private static JsonObject serviceItem(JsonObject o) {
        JsonObject item = pick(o, "Id", "Title", "Img", "Url");
        item.addProperty("RequestId", o.has("RequestId") ? str(o, "RequestId") : "0");
        return item;
    }

    /** Hotline nodes under a parent, each with its own children in List (the tree below). */
    private JsonArray hotlineChildren(int pid) {
        JsonArray list = new JsonArray();
        for (JsonObject o : filter("hotlines", h -> h.get("Pid").getAsInt() == pid)) {
            JsonObject node = hotline(o);
            node.add("List", hotlineChildren(o.get("Id").getAsInt()));
            list.add(node);
        }
        return list;
    }

    private static JsonObject hotline(JsonObject o) {
        JsonObject node = pick(o, "Img", "Title", "Phone");
        node.add("Id", o.get("Id"));
        return node;
    }

    /** Hotline numbers (the nodes with a Phone field) whose title or number holds the keyword; "" = all. */
    private Reply hotlineQuery(String key) {
        JsonArray list = new JsonArray();
        for (JsonObject o : objects("hotlines")) {
            if (o.has("Phone") && (str(o, "Title").contains(key) || str(o, "Phone").contains(key))) {
                JsonObject node = hotline(o);
                node.add("List", new JsonArray());
                list.add(node);
            }
        }
        return json(ok(list));
    }

    /** News page; each item's Address is its article page on this server. */
    private Reply newsList(Map<String, String> q) {
        JsonArray page = page(objects("news"), q, "ID", "Title", "Image", "Date");
        for (JsonElement e : page) {
            JsonObject o = e.getAsJsonObject();
            o.addProperty("Address", "/IntellQA/WeiXinShow.aspx?id=" + str(o, "ID"));
        }
        return json(ok(page));
    }

    /** One article's body (HTML fragment); empty when the article has none. */
    private Reply newsBody(String id) {
        JsonObject n = first("news", o -> str(o, "ID").equals(id));
        return new Reply(200, "text/html; charset=utf-8", (n == null ? "" : str(n, "Body")).getBytes(StandardCharsets.UTF_8));
    }

    private Reply newsPage(String id) {
        JsonObject n = first("news", o -> str(o, "ID").equals(id));
        return n == null ? notFound() : html(str(n, "Title"), "<p>" + str(n, "Date") + "</p>" + str(n, "Body"));
    }

    private Reply workTypes(String pid) {
        return json(ok(select("workTypes", o -> str(o, "Pid").equals(pid), "Itemid", "Itemname")));
    }

    /** Matters of one kind (pid), of one type (itemid, 0 = all), whose title holds the key. */
    private Reply workInfo(Map<String, String> q) {
        String pid = q.get("pid"), itemid = q.get("itemid"), key = q.get("key");
        List<JsonObject> found = filter("matters", o -> str(o, "Pid").equals(pid)
                && ("0".equals(itemid) || str(o, "Itemid").equals(itemid)) && str(o, "Title").contains(key));
        return json(ok(page(found, q, "Id", "Title")));
    }

    /** Matters of one kind, most visited first. */
    private Reply workHot(Map<String, String> q) {
        List<JsonObject> found = filter("matters", o -> str(o, "Pid").equals(q.get("pid")));
        found.sort((a, b) -> Integer.compare(b.get("Hits").getAsInt(), a.get("Hits").getAsInt()));
        return json(ok(page(found, q, "Id", "Title")));
    }

    /** A matter's steps: the guide, then a step for each kind of material it has, then online handling if offered. */
    private Reply flowItems(String matterId) {
        JsonObject m = first("matters", o -> str(o, "Id").equals(matterId));
        if (m == null) return json(result(1, new JsonArray()));
        JsonArray steps = new JsonArray();
        steps.add(step("办事指南", "", 1));
        String[] names = {"表格下载", "便民问答", "相关法规"};
        for (int type = 1; type <= 3; type++) {
            String t = String.valueOf(type);
            if (first("flowInfos", o -> str(o, "Materid").equals(matterId) && str(o, "Type").equals(t)) != null) {
                steps.add(step(names[type - 1], "", type + 1));
            }
        }
        if (!str(m, "Online").isEmpty()) steps.add(step("在线办理", str(m, "Online"), 5));
        return json(ok(steps));
    }

    private static JsonObject step(String name, String url, int sort) {
        JsonObject o = new JsonObject();
        o.addProperty("Name", name);
        o.addProperty("Url", url);
        o.addProperty("Sort", sort);
        return o;
    }

    private Reply flowInfos(String matterId, String type) {
        return json(ok(select("flowInfos", o -> str(o, "Materid").equals(matterId) && str(o, "Type").equals(type),
                "Id", "Name", "Url", "Sort", "Materid")));
    }

    private Reply workText(String matterId) {
        return json(ok(select("matters", o -> str(o, "Id").equals(matterId), "Title", "Content", "Pubtime")));
    }

    private Reply flowText(String id) {
        JsonArray list = select("flowInfos", o -> str(o, "Id").equals(id), "Content");
        return json(result(list.size() == 0 ? 1 : 0, list));
    }

    /** Handling-point search options: districts (pid 1) or industries (pid 2). */
    private Reply pointItems(String pid) {
        JsonArray list = new JsonArray();
        for (JsonObject o : filter("pointItems", p -> str(p, "Pid").equals(pid))) {
            JsonObject item = new JsonObject();
            item.addProperty("Id", str(o, "Id"));
            item.addProperty("StDicName", str(o, "Name"));
            list.add(item);
        }
        return json(ok(list));
    }

    /** Handling points of one district (type 1) or industry (type 2); id "" or "0" = all. */
    private Reply pointSearch(Map<String, String> q) {
        String id = q.get("id"), field = "2".equals(q.get("type")) ? "Industry" : "District";
        List<JsonObject> found = filter("points", o -> id.isEmpty() || "0".equals(id) || str(o, field).equals(id));
        return json(ok(page(found, q, "Title", "Address", "Phone")));
    }

    /** Convenience-map options: districts (1), department types (3), categories of one type, "" = all (4). */
    private Reply mapItems(String type, String name) {
        List<String[]> items = new ArrayList<>();
        if ("1".equals(type)) {
            for (JsonObject o : filter("pointItems", p -> str(p, "Pid").equals("1"))) items.add(new String[]{str(o, "Id"), str(o, "Name")});
        } else if ("3".equals(type)) {
            for (JsonObject o : objects("deptTypes")) items.add(new String[]{str(o, "Name"), str(o, "Name")});
        } else if ("4".equals(type)) {
            for (JsonObject o : filter("deptTypes", d -> name.isEmpty() || str(d, "Name").equals(name))) {
                for (JsonElement c : o.getAsJsonArray("Categories")) items.add(new String[]{c.getAsString(), c.getAsString()});
            }
        } else {
            return json(result(1, new JsonArray()));
        }
        JsonArray list = new JsonArray();
        for (String[] i : items) {
            JsonObject item = new JsonObject();
            item.addProperty("item_id", i[0]);
            item.addProperty("item_name", i[1]);
            list.add(item);
        }
        return json(ok(list));
    }

    /** Convenience-map points by district, department type, category ("" = any) and keyword in title or address. */
    private Reply mapSearch(Map<String, String> q) {
        String area = q.get("area"), dept = q.get("dept"), category = q.get("category"), key = q.get("key");
        List<JsonObject> found = filter("points", o -> (area.isEmpty() || str(o, "District").equals(area))
                && (dept.isEmpty() || str(o, "Dept").equals(dept)) && (category.isEmpty() || str(o, "Category").equals(category))
                && (str(o, "Title").contains(key) || str(o, "Address").contains(key)));
        return json(ok(page(found, q, "Title", "Address", "Phone")));
    }

    /** Toilets nearest first from lang/lat, each with its distance in metres; unsorted with no distance when no position is given. */
    private Reply toilets(Map<String, String> q) {
        JsonObject r = new JsonObject();
        JsonArray list = new JsonArray();
        r.addProperty("success", String.valueOf("getlist".equals(q.get("cmd"))));
        r.add("data", list);
        if (!"getlist".equals(q.get("cmd"))) return json(r);
        boolean located = !q.get("lang").isEmpty() && !q.get("lat").isEmpty();
        List<JsonObject> found = objects("toilets");
        Map<JsonObject, Long> distance = new HashMap<>();
        if (located) {
            double lng = Double.parseDouble(q.get("lang")), lat = Double.parseDouble(q.get("lat"));
            for (JsonObject o : found) distance.put(o, Math.round(metres(lng, lat, o.get("JD").getAsDouble(), o.get("WD").getAsDouble())));
            found.sort((a, b) -> Long.compare(distance.get(a), distance.get(b)));
        }
        for (JsonObject o : found) {
            JsonObject item = pick(o, "Address", "KFSJ");
            item.add("JD", o.get("JD"));
            item.add("WD", o.get("WD"));
            item.addProperty("Distance", located ? String.valueOf(distance.get(o)) : "");
            list.add(item);
        }
        return json(r);
    }

    private static double metres(double lng1, double lat1, double lng2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Baidu geocoder v2: the position of an address of a point or toilet it knows, status 1 for others, 101 without ak. */
    private Reply geocode(Map<String, String> q) {
        JsonObject r = new JsonObject();
        // Any non-empty ak passes this check, while the Baidu geocoder also turns away a key it
        // does not know or that lacks rights to the service.
        if (q.get("ak").isEmpty()) {
            r.addProperty("status", 101);
            r.addProperty("msg", "AK参数不存在");
            return json(r);
        }
        String address = q.get("address");
        JsonElement lng = null, lat = null;
        // Only an address that matches a point or a toilet in the data, character for character,
        // gets a position here; the Baidu geocoder places general addresses, so an address it
        // would find still gets status 1 from this stub.
        JsonObject p = first("points", o -> !address.isEmpty() && str(o, "Address").equals(address) && o.has("Lng"));
        JsonObject t = first("toilets", o -> !address.isEmpty() && str(o, "Address").equals(address));
        if (p != null) {
            lng = p.get("Lng");
            lat = p.get("Lat");
        } else if (t != null) {
            lng = t.get("JD");
            lat = t.get("WD");
        }
        if (lng == null) {
            r.addProperty("status", 1);
            r.addProperty("msg", "Internal Service Error:无相关结果");
            r.add("results", new JsonArray());
            return json(r);
        }
        JsonObject location = new JsonObject();
        location.add("lng", lng);
        location.add("lat", lat);
        JsonObject result = new JsonObject();
        result.add("location", location);
        result.addProperty("precise", 1);
        r.addProperty("status", 0);
        r.add("result", result);
        return json(r);
    }

    /**
     * Q&A: a question equal to a listed one (ignoring spaces and punctuation) gets its answer ("content"); one that
     * holds keys of listed questions gets those questions ("relatedQuestion"); anything else "nothing".
     */
    private Reply chat(String body) {
        JsonObject r = new JsonObject();
        JsonObject d = new JsonObject();
        r.add("data", d);
        String question;
        try {
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            question = "ask".equals(str(req, "command")) ? str(req.getAsJsonObject("data"), "question") : "";
        } catch (RuntimeException e) {
            question = "";
        }
        String asked = normalize(question);
        if (asked.isEmpty()) {
            r.addProperty("code", 1);
            r.addProperty("message", "无法识别的请求");
            return json(r);
        }
        r.addProperty("code", 0);
        r.addProperty("message", "");
        JsonObject exact = first("chat", o -> normalize(str(o, "Q")).equals(asked));
        JsonArray related = new JsonArray();
        for (JsonObject o : objects("chat")) {
            for (JsonElement k : o.getAsJsonArray("Keys")) {
                if (asked.contains(k.getAsString())) {
                    related.add(str(o, "Q"));
                    break;
                }
            }
        }
        if (exact != null) {
            d.addProperty("type", "content");
            d.addProperty("content", str(exact, "A"));
        } else if (related.size() > 0) {
            d.addProperty("type", "relatedQuestion");
            d.add("relatedQuestions", related);
        } else {
            d.addProperty("type", "nothing");
        }
        return json(r);
    }

    private static String normalize(String s) {
        return s.replaceAll("[\\s\\p{Punct}？！，。、；：]", "");
    }

    /** A user's letters counted: only the unread ones when query=unread. */
    private Reply letters(Map<String, String> q) {
        String user = q.get("userId");
        boolean unread = "unread".equals(q.get("query"));
        int n = filter("letters", o -> str(o, "UserId").equals(user) && !(unread && o.get("Read").getAsBoolean())).size();
        return text(200, String.valueOf(n));
    }

    /** A new login token, which login.html then accepts. */
    private Reply token() {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        return text(200, token);
    }

    private Reply login(String token, String goUrl) {
        String link = "<a href=\"" + escape(goUrl) + "\">" + escape(goUrl) + "</a>";
        if (tokens.contains(token)) return html("已登录", "<p>正在转到 " + link + "</p>");
        return html("用户登录", "<form method=\"post\"><input name=\"user\"><input name=\"password\" type=\"password\">"
                + "<input type=\"hidden\" name=\"goUrl\" value=\"" + escape(goUrl) + "\"><input type=\"submit\" value=\"登录\"></form>");
    }

    private Reply zjhd(int index) {
        JsonArray names = arr("zjhd");
        return index < 0 || index >= names.size() ? notFound() : html(names.get(index).getAsString(), "<p>" + names.get(index).getAsString() + "</p>");
    }

    /** A path that the data names: an image (generated PNG), a file (.apk as a small zip, others as bytes) or a page. */
    private Reply resource(String path) {
        Map<String, String> owners = new HashMap<>();
        collectPaths(data, null, owners);
        for (JsonObject h : objects("hotlines")) {
            String img = str(h, "Img");
            if (img.endsWith(".png")) owners.put(img.substring(0, img.length() - 4) + "_" + h.get("Id").getAsInt() + ".png", str(h, "Title"));
        }
        String owner = owners.get(path);
        if (owner == null) return notFound();
        String lower = path.toLowerCase();
        if (lower.endsWith(".png") || lower.endsWith(".jpg")) return new Reply(200, "image/png", png(path.hashCode() & 0xffffff, 48));
        if (lower.endsWith(".apk")) return new Reply(200, "application/vnd.android.package-archive", zip(path, owner));
        if (lower.matches(".*\\.(doc|docx|xls|xlsx|pdf|zip)$")) return new Reply(200, "application/octet-stream", owner.getBytes(StandardCharsets.UTF_8));
        return html(owner, "<p>" + escape(owner) + "</p>");
    }

    /** Every string in the data that starts with "/" (its query dropped), with the title of the record holding it. */
    private static void collectPaths(JsonElement e, String title, Map<String, String> owners) {
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            String t = o.has("Title") ? str(o, "Title") : o.has("Name") ? str(o, "Name") : o.has("versionName") ? str(o, "versionName") : title;
            for (Map.Entry<String, JsonElement> en : o.entrySet()) collectPaths(en.getValue(), t, owners);
        } else if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) collectPaths(c, title, owners);
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/")) {
            owners.put(e.getAsString().replaceAll("\\?.*", ""), title == null ? "" : title);
        }
    }

    // ---------------------------------------------------------------- helpers

    private JsonArray arr(String name) {
        return data.has(name) ? data.getAsJsonArray(name) : new JsonArray();
    }

    private List<JsonObject> objects(String name) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arr(name)) list.add(e.getAsJsonObject());
        return list;
    }

    private List<JsonObject> filter(String name, Predicate<JsonObject> p) {
        List<JsonObject> list = objects(name);
        list.removeIf(p.negate());
        return list;
    }

    private JsonObject first(String name, Predicate<JsonObject> p) {
        List<JsonObject> list = filter(name, p);
        return list.isEmpty() ? null : list.get(0);
    }

    private JsonArray select(String name, Predicate<JsonObject> p, String... keys) {
        JsonArray list = new JsonArray();
        for (JsonObject o : filter(name, p)) list.add(pick(o, keys));
        return list;
    }

    /** Items start..start+size-1 (start is 1-based) of the list. */
    private static JsonArray page(List<JsonObject> list, Map<String, String> q, String... keys) {
        int start = Integer.parseInt(q.get("start")), size = Integer.parseInt(q.get("size"));
        JsonArray page = new JsonArray();
        for (int i = Math.max(start, 1) - 1; i < list.size() && i < start - 1 + size; i++) page.add(pick(list.get(i), keys));
        return page;
    }

    /** A copy of the given keys; a missing key is "". */
    private static JsonObject pick(JsonObject o, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) r.add(k, o.has(k) ? o.get(k).deepCopy() : new JsonPrimitive(""));
        return r;
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject result(int code, JsonArray list) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.add("data", list);
        return r;
    }

    private static JsonObject ok(JsonArray list) {
        return result(0, list);
    }

    /** Paths on this server ("/...") go out as absolute URLs. */
    private JsonElement absolute(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject r = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) r.add(en.getKey(), absolute(en.getValue()));
            return r;
        }
        if (e.isJsonArray()) {
            JsonArray r = new JsonArray();
            for (JsonElement c : e.getAsJsonArray()) r.add(absolute(c));
            return r;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/")) return new JsonPrimitive(base + e.getAsString());
        return e;
    }

    private Reply json(JsonObject o) {
        return new Reply(200, "application/json; charset=utf-8", absolute(o).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(int status, String s) {
        return new Reply(status, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
                + escape(title) + "</h1>" + body + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound() {
        return text(404, "not found");
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Query parameters, decoded as UTF-8; a missing one reads as "". */
    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<String, String>() {
            @Override
            public String get(Object key) {
                String v = super.get(key);
                return v == null ? "" : v;
            }
        };
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq), v = eq < 0 ? "" : part.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    /** A size x size PNG of one colour. */
    static byte[] png(int rgb, int size) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < size; y++) {
                raw.write(0);
                for (int x = 0; x < size; x++) {
                    raw.write(rgb >> 16 & 0xff);
                    raw.write(rgb >> 8 & 0xff);
                    raw.write(rgb & 0xff);
                }
            }
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z, new Deflater(9))) {
                d.write(raw.toByteArray());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(ihdr);
            h.writeInt(size);
            h.writeInt(size);
            h.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        d.writeInt(body.length);
        d.write(t);
        d.write(body);
        d.writeInt((int) crc.getValue());
    }

    /** A small zip holding a note on what it stands for. */
    private static byte[] zip(String path, String owner) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(out)) {
                z.putNextEntry(new ZipEntry("assets/readme.txt"));
                z.write((owner + " " + path).getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
