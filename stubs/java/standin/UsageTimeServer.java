package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's own server (/usagetime_server), which can't be had here. It runs on
 * 127.0.0.1 and does the work of every endpoint the app calls: users, invite codes, the daily
 * ranking, configs and backgrounds (from stubs/data/server.json), the RSA key whose encrypted
 * reports it decrypts and keeps, and the pages under /pages/. It also stands in for the app-store
 * page (/apps/PACKAGE) and for WeChat's two sign-in endpoints (/sns/...). Its pay code is a billing
 * stand-in: a code is issued, nothing is ever paid.
 */
public class UsageTimeServer {
    public static final int USER_NO_REGISTER = 1000;
    private static final int PAGE_SIZE = 20;
    private static final String DATA = "stubs/data";

    private final HttpServer http;
    private final KeyPair keyPair;
    private final JSONObject data;
    private final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    private final Map<String, String> inviteCodeOwners = new ConcurrentHashMap<>();
    private final Map<String, Integer> inviteNums = new ConcurrentHashMap<>();
    private final Set<String> inviteCodeTakers = ConcurrentHashMap.newKeySet();
    private final Map<String, JSONObject> todayTotals = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> dayReports = new ConcurrentHashMap<>();
    private final List<JSONObject> reports = new CopyOnWriteArrayList<>();
    private final Map<String, String> weChatTokens = new ConcurrentHashMap<>();
    private final AtomicInteger payCodes = new AtomicInteger();

    private UsageTimeServer(int port) throws Exception {
        data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(DATA, "server.json")), StandardCharsets.UTF_8));
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "usagetime-server");
            thread.setDaemon(true);
            return thread;
        }));
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on 127.0.0.1 at this port (0 for any free one). */
    public static UsageTimeServer start(int port) throws Exception {
        return new UsageTimeServer(port);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The decrypted reports that arrived at this path, oldest first: {uid, data}. */
    public List<JSONObject> reports(String path) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject report : reports) {
            if (report.getString("path").equals(path)) found.add(report);
        }
        return found;
    }

    /** Forgets every user, invite, ranking entry and report. */
    public void reset() {
        users.clear();
        inviteCodeOwners.clear();
        inviteNums.clear();
        inviteCodeTakers.clear();
        todayTotals.clear();
        dayReports.clear();
        reports.clear();
        weChatTokens.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) form.putAll(parseForm(query));
            if (path.startsWith("/usagetime_server/v2/")) {
                send(exchange, 200, "application/json", api(path.substring("/usagetime_server".length()), form).toJSONString());
            } else if (path.startsWith("/usagetime_server/pages/")) {
                String page = data.getJSONObject("pages").getString(path.substring("/usagetime_server/pages/".length()));
                send(exchange, page == null ? 404 : 200, "text/html", page == null ? "not found" : page);
            } else if (path.startsWith("/usagetime_server/bgs/")) {
                Path file = Paths.get(DATA, "bgs", path.substring("/usagetime_server/bgs/".length()).replace("/", ""));
                if (Files.isRegularFile(file)) sendBytes(exchange, 200, "image/png", Files.readAllBytes(file));
                else send(exchange, 404, "text/plain", "not found");
            } else if (path.startsWith("/apps/")) {
                String page = appStorePage(path.substring("/apps/".length()));
                send(exchange, page == null ? 404 : 200, "text/html", page == null ? "not found" : page);
            } else if (path.startsWith("/sns/")) {
                send(exchange, 200, "application/json", weChat(path, form).toJSONString());
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private static final Set<String> NEED_USER = Set.of("/v2/usagetime/updateRankData", "/v2/user/getInviteInfo",
            "/v2/user/setInviteCode", "/v2/user/showSetInviteCode", "/v2/user/bindphone", "/v2/user/bindWeChat");

    private JSONObject api(String api, Map<String, String> form) throws Exception {
        String uid = form.get("papa");
        if (uid == null && NEED_USER.contains(api)) return fail(1002, "用户不存在");
        switch (api) {
            case "/v2/usagetime/getSecInfo":
                return ok(Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()));
            case "/v2/usagetime/reportErrorData":
            case "/v2/usagetime/reportErrorData2":
            case "/v2/usagetime/reportErrorData3":
                return report(api, uid, form);
            case "/v2/usagetime/syncUsageDay": {
                String day = dayOf(JSON.parseObject(form.get("sync_usage_data")).getLongValue("timestamp"));
                JSONArray days = new JSONArray();
                JSONObject reported = dayReports.get(uid + "/" + day);
                if (reported != null) days.add(reported);
                return ok(new JSONObject().fluentPut("usageDayModels", days).fluentPut("totalNum", days.size()));
            }
            case "/v2/usagetime/updateRankData":
                return updateRank(uid, Long.parseLong(form.get("total_time")), form.get("phone_type"));
            case "/v2/usagetime/getRankList": {
                List<JSONObject> ranking = ranking();
                int from = Math.min(ranking.size(), Integer.parseInt(form.get("page")) * PAGE_SIZE);
                return ok(new JSONObject().fluentPut("rankModels", ranking.subList(from, Math.min(ranking.size(), from + PAGE_SIZE))));
            }
            case "/v2/user/isRegister": {
                JSONObject user = findUser("tel", form.get("come_on"));
                return user == null ? fail(USER_NO_REGISTER, "用户未注册") : ok(user);
            }
            case "/v2/user/register": {
                JSONObject user = JSON.parseObject(form.get("register_data"));
                if (findUser("tel", user.getString("tel")) != null) return fail(1001, "该手机号已注册");
                users.put(user.getString("uid"), user);
                return ok(null);
            }
            case "/v2/user/loginWeChat2": {
                JSONObject given = JSON.parseObject(form.get("register_data"));
                JSONObject user = findUser("openId", given.getString("openId"));
                boolean first = user == null;
                if (first) {
                    user = given;
                    users.put(user.getString("uid"), user);
                }
                return ok(new JSONObject().fluentPut("firstLogin", first).fluentPut("userModel", user));
            }
            case "/v2/user/editInfo": {
                JSONObject given = JSON.parseObject(form.get("register_data"));
                JSONObject user = users.get(given.getString("uid"));
                if (user == null) return fail(1002, "用户不存在");
                user.putAll(given);
                return ok(null);
            }
            case "/v2/user/bindphone":
                return bind(uid, "tel", form.get("come_on"), true);
            case "/v2/user/bindWeChat":
                return bind(uid, "openId", form.get("open_id"), false);
            case "/v2/user/getInviteInfo":
                return ok(new JSONObject().fluentPut("uid", uid).fluentPut("inviteCode", inviteCodeOf(uid))
                        .fluentPut("inviteNum", invites(uid))
                        .fluentPut("targetInviteNum", targetInviteNum()).fluentPut("inviteRule", data.getString("inviteRule")));
            case "/v2/user/setInviteCode":
                return ok(takeInviteCode(uid, form.get("invite_code")));
            case "/v2/user/showSetInviteCode":
                return inviteCodeTakers.contains(uid) ? fail(2004, "已填写过邀请码") : ok(null);
            case "/v2/user/getConfigsByUid":
                return ok(new JSONObject(data.getJSONObject("configs"))
                        .fluentPut("completeInviteTask", invites(uid) >= targetInviteNum()));
            case "/v2/user/getBgs": {
                JSONArray bgs = new JSONArray();
                for (Object item : data.getJSONArray("bgs")) {
                    JSONObject bg = new JSONObject((JSONObject) item);
                    bg.put("bgPreViewUrl", baseUrl() + bg.getString("bgPreViewUrl"));
                    bg.put("bgSrcUrl", baseUrl() + bg.getString("bgSrcUrl"));
                    bgs.add(bg);
                }
                return ok(new JSONObject().fluentPut("bgModels", bgs));
            }
            case "/v2/user/getPayCode": {
                String type = form.get("payCodeType");
                Float money = data.getJSONObject("payPrices").getFloat(type);
                if (money == null) return fail(4001, "未知的支付类型");
                return ok(new JSONObject().fluentPut("code", "PAY" + type + "-" + payCodes.incrementAndGet())
                        .fluentPut("money", money).fluentPut("type", Integer.parseInt(type)));
            }
            default:
                return fail(404, "unknown api " + api);
        }
    }

    private JSONObject report(String api, String uid, Map<String, String> form) {
        String plain;
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            byte[] aesKey = rsa.doFinal(Base64.getDecoder().decode(form.get("room_num")));
            byte[] ivAndBody = Base64.getDecoder().decode(form.get("beauty_girl"));
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(ivAndBody, 0, 16));
            plain = new String(aes.doFinal(ivAndBody, 16, ivAndBody.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return fail(3001, "数据无法解密");
        }
        reports.add(new JSONObject().fluentPut("path", api).fluentPut("uid", uid).fluentPut("data", plain));
        if (api.endsWith("reportErrorData2")) {
            JSONObject day = JSON.parseObject(plain).getJSONObject("dayModel");
            day.put("uid", uid);
            dayReports.put(uid + "/" + day.getString("recordDate"), day);
        }
        return ok(null);
    }

    private JSONObject updateRank(String uid, long totalTime, String phoneType) {
        JSONObject user = users.getOrDefault(uid, new JSONObject());
        todayTotals.put(uid, new JSONObject().fluentPut("uuid", uid).fluentPut("day", dayOf(System.currentTimeMillis()))
                .fluentPut("totalTime", totalTime).fluentPut("phoneType", phoneType).fluentPut("timeStamp", System.currentTimeMillis())
                .fluentPut("name", user.getString("name")).fluentPut("avatar", user.getString("avatar")));
        List<JSONObject> ranking = ranking();
        int place = 1;
        while (!ranking.get(place - 1).getString("uuid").equals(uid)) place++;
        int beaten = (ranking.size() - place) * 100 / ranking.size();
        return ok(new JSONObject().fluentPut("rankModels", ranking.subList(0, Math.min(3, ranking.size())))
                .fluentPut("rankNum", place).fluentPut("totalNum", ranking.size()).fluentPut("desc", "超过了" + beaten + "%的用户"));
    }

    /** Today's totals, the least screen time first. */
    private List<JSONObject> ranking() {
        String today = dayOf(System.currentTimeMillis());
        List<JSONObject> ranking = new ArrayList<>();
        for (JSONObject entry : todayTotals.values()) {
            if (entry.getString("day").equals(today)) ranking.add(entry);
        }
        ranking.sort(Comparator.comparingLong((JSONObject e) -> e.getLongValue("totalTime")).thenComparingLong(e -> e.getLongValue("timeStamp")));
        return ranking;
    }

    private JSONObject bind(String uid, String field, String value, boolean returnUser) {
        JSONObject user = users.get(uid);
        if (user == null) return fail(1002, "用户不存在");
        JSONObject owner = findUser(field, value);
        if (owner != null && owner != user) return fail(1003, "已绑定其他账号");
        user.put(field, value);
        return ok(returnUser ? user : null);
    }

    private JSONObject findUser(String field, String value) {
        if (value == null) return null;
        for (JSONObject user : users.values()) {
            if (value.equals(user.getString(field))) return user;
        }
        return null;
    }

    private synchronized String inviteCodeOf(String uid) throws Exception {
        for (Map.Entry<String, String> entry : inviteCodeOwners.entrySet()) {
            if (entry.getValue().equals(uid)) return entry.getKey();
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest(uid.getBytes(StandardCharsets.UTF_8));
        StringBuilder code = new StringBuilder();
        for (int i = 0; code.length() < 6; i++) code.append("ABCDEFGHJKMNPQRSTUVWXYZ23456789".charAt((digest[i] & 0xff) % 31));
        inviteCodeOwners.put(code.toString(), uid);
        return code.toString();
    }

    private JSONObject takeInviteCode(String uid, String code) {
        String owner = inviteCodeOwners.get(code);
        if (owner == null) return inviteResult(2001, "邀请码不存在");
        if (owner.equals(uid)) return inviteResult(2002, "不能填写自己的邀请码");
        if (!inviteCodeTakers.add(uid)) return inviteResult(2004, "已填写过邀请码");
        inviteNums.merge(owner, 1, Integer::sum);
        return inviteResult(2003, "邀请码填写成功");
    }

    private static JSONObject inviteResult(int code, String msg) {
        return new JSONObject().fluentPut("errorCode", code).fluentPut("errorMsg", msg);
    }

    /** How many took this user's code; a request without a user has none. */
    private int invites(String uid) {
        return uid == null ? 0 : inviteNums.getOrDefault(uid, 0);
    }

    private int targetInviteNum() {
        return data.getIntValue("targetInviteNum");
    }

    private String appStorePage(String pkg) {
        JSONObject app = data.getJSONObject("appStore").getJSONObject(pkg);
        if (app == null) return null;
        return "<html><body><h1 itemprop=\"name\">" + app.getString("name") + "</h1>"
                + "<span itemprop=\"SoftwareApplicationCategory\">" + app.getString("category") + "</span>"
                + "<span itemprop=\"name\">" + app.getString("author") + "</span>"
                + "<span class=\"item love\"><i>" + app.getString("rating") + "</i></span></body></html>";
    }

    /** WeChat's sign-in: a code is exchanged for a token, the token for the user's profile. */
    private JSONObject weChat(String path, Map<String, String> query) throws Exception {
        // WeChat also requires appid, secret and grant_type, and accepts each code only once. None
        // of those are read here, and the same code can be exchanged again, each time for a fresh
        // token.
        if (path.equals("/sns/oauth2/access_token") && query.get("code") != null) {
            String code = query.get("code");
            byte[] digest = MessageDigest.getInstance("MD5").digest(code.getBytes(StandardCharsets.UTF_8));
            // A real openid belongs to the WeChat account. Here it is derived from the code alone,
            // so the same code always gives the same openid.
            String openId = "o" + Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
            String token = "at" + payCodes.incrementAndGet() + openId;
            weChatTokens.put(token, openId);
            // WeChat's token lapses after expires_in seconds. This one stays in weChatTokens until
            // reset.
            return new JSONObject().fluentPut("access_token", token).fluentPut("openid", openId).fluentPut("expires_in", 7200);
        }
        if (path.equals("/sns/userinfo") && query.get("openid") != null && query.get("openid").equals(weChatTokens.get(query.get("access_token")))) {
            String openId = query.get("openid");
            // WeChat returns the account's own nickname, sex, region and avatar URL. Here every
            // field is fixed except those built from the openid: the nickname ends in its last
            // four characters, the unionid prefixes it, and the avatar URL is empty.
            return new JSONObject().fluentPut("openid", openId).fluentPut("nickname", "微信用户" + openId.substring(openId.length() - 4))
                    .fluentPut("sex", 1).fluentPut("province", "广东").fluentPut("city", "深圳").fluentPut("country", "中国")
                    .fluentPut("headimgurl", "").fluentPut("unionid", "u" + openId);
        }
        return new JSONObject().fluentPut("errcode", 40001).fluentPut("errmsg", "invalid credential");
    }

    private String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/usagetime_server/";
    }

    private static String dayOf(long time) {
        return new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(new Date(time));
    }

    private static JSONObject ok(Object value) {
        return new JSONObject().fluentPut("errorCode", 0).fluentPut("errorMsg", "").fluentPut("data", value);
    }

    private static JSONObject fail(int code, String msg) {
        return new JSONObject().fluentPut("errorCode", code).fluentPut("errorMsg", msg);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        sendBytes(exchange, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
