// Stand-in for the app's game server (https://www.app-server.example/Core/client/...): users, levels
// (levels.json), coins, awards and the idiom chain, all kept in memory.
// The chain starts at "一": 一心一意 -> 意气风发 -> 发扬光大 -> 大公无私, or 一鸣惊人 -> 人山人海 -> 海阔天空;
// when no known idiom starts with the last character, the next period starts again at "一".
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class AppServer implements HttpHandler {
    private static final String FIRST_WORD = "一";
    // {requireQuantity, awardQuantity}; the task ID is the index + 1
    private static final int[][] TASKS = {{1, 500}, {2, 1000}, {3, 2000}};

    private final JSONArray levels;
    private final Map<String, JSONObject> sections = new HashMap<>();
    private final Set<String> chengyuIDs = new HashSet<>();
    private final Set<String> words = new HashSet<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, JSONObject> tops = new HashMap<>();
    private final List<JSONObject> withdrawals = new ArrayList<>();
    private final List<Link> links = new ArrayList<>();
    private HttpServer server;
    private String base;
    private String limit = "0";
    private int nextUserID = 10001;
    private String linkWord = FIRST_WORD;
    private int period = 1;
    private int sequence = 1;
    private JSONObject lastLink;

    private static class User {
        String id, token, nickname, headimg, dailyVideo = "", dailyTaken = "";
        int coin, linkBean = 3, awardCount, linkCount, succLinkCount;
        boolean bound, commented, bindVideo, bindTaken;
        Link pending;
        Set<String> passed = new HashSet<>(), awarded = new HashSet<>(), collected = new HashSet<>();
        Set<Integer> tasks = new HashSet<>();
        List<JSONObject> coins = new ArrayList<>(), withdrawals = new ArrayList<>();
    }

    private static class Link {
        User user;
        boolean succ, awarded;
    }

    public AppServer() {
        try (InputStream in = AppServer.class.getResourceAsStream("levels.json")) {
            JSONObject data = new JSONObject(new String(in.readAllBytes(), UTF_8));
            levels = data.getJSONArray("levels");
            for (int i = 0; i < levels.length(); i++) {
                JSONObject level = levels.getJSONObject(i);
                sections.put(level.getString("sectionID"), level);
                JSONArray list = level.getJSONArray("chengyuList");
                for (int j = 0; j < list.length(); j++) {
                    chengyuIDs.add(list.getJSONObject(j).getJSONObject("chengyuData").getString("id"));
                    words.add(list.getJSONObject(j).getJSONObject("chengyuData").getString("word"));
                }
            }
            JSONArray extra = data.getJSONArray("extra");
            for (int i = 0; i < extra.length(); i++) {
                words.add(extra.getString(i));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Unlike the app's remote server, this one listens over plain HTTP on the loopback address, on
     * a port the system picks. The returned base URL is what AppTestBase puts in the app.server
     * property.
     */
    public String start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this);
        server.start();
        return base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void setLimit(String limit) {
        this.limit = limit;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        byte[] reply;
        if (path.startsWith("/headimg/")) {
            BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 64; i++) {
                image.setRGB(i % 8, i / 8, path.hashCode());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            reply = out.toByteArray();
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            String text;
            try {
                text = reply(path.substring("/Core/client/".length()), params(exchange.getRequestHeaders().getFirst("Content-Type"), body)).toString();
            } catch (Exception e) {
                e.printStackTrace();
                text = "{\"message\":\"参数错误\"}";
            }
            reply = text.getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /**
     * Form fields of a urlencoded or multipart body; a multipart file part is kept as its raw bytes
     * (ISO-8859-1) under its field name.
     */
    private static Map<String, String> params(String type, byte[] body) {
        Map<String, String> params = new HashMap<>();
        if (type != null && type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split >= 0) {
                    String head = part.substring(0, split);
                    String value = part.substring(split + 4, part.length() - 2);
                    params.put(head.replaceAll("(?s).*?; name=\"([^\"]*)\".*", "$1"),
                            head.contains("filename=") ? value : new String(value.getBytes(ISO_8859_1), UTF_8));
                }
            }
        } else {
            for (String pair : new String(body, UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
                }
            }
        }
        return params;
    }

    private JSONObject reply(String call, Map<String, String> p) throws JSONException {
        JSONObject r = new JSONObject();
        if (call.equals("user/autoRegist")) {
            User u = new User();
            u.id = String.valueOf(nextUserID++);
            u.token = UUID.randomUUID().toString();
            u.nickname = "玩家" + u.id;
            u.headimg = base + "/headimg/" + u.id + ".png";
            users.put(u.id, u);
            return r.put("userID", u.id).put("token", u.token).put("nickname", u.nickname).put("headimg", u.headimg);
        }
        if (call.equals("config/getConfigDetail")) {
            return "base".equals(p.get("configName")) ? r.put("config", new JSONObject().put("limit", limit)) : r.put("message", "配置不存在");
        }
        User u = users.get(p.get("userID"));
        if (u == null || !u.token.equals(p.get("token"))) {
            return r.put("message", "用户不存在");
        }
        String today = LocalDate.now().toString();
        switch (call) {
            case "user/getUserInfo":
                return r.put("nickname", u.nickname).put("headimg", u.headimg);
            case "user/getMarqueeList":
                return r.put("list", new JSONArray(withdrawals.subList(0, Math.min(10, withdrawals.size()))));
            case "user/bindWeixin":
                if (p.getOrDefault("code", "").isEmpty()) {
                    return r.put("message", "授权码为空");
                }
                u.bound = true;
                return r.put("status", 1);
            case "user/feedback":
                return p.getOrDefault("content", "").isEmpty() ? r.put("message", "反馈内容不能为空") : r.put("status", 1);
            case "user/removeUser":
                users.remove(u.id);
                return r.put("status", 1);
            case "user/getCommentStatus":
                return r.put("status", u.commented ? 1 : 0);
            case "user/addCommentEvidence":
                if (p.getOrDefault("image", "").isEmpty()) {
                    return r.put("message", "请上传评论截图");
                }
                u.commented = true;
                return r.put("status", 1);
            case "user/getInviteList":
                return r.put("list", new JSONArray());
            case "account/getAccountInfo":
                return r.put("coin", u.coin);
            case "account/getWxPubBindStatus":
                return r.put("status", u.bound ? 1 : 0);
            case "account/withdrawalToWX":
                int quantity = Integer.parseInt(p.get("quantity"));
                if (!u.bound) {
                    return r.put("status", -1);
                }
                if (u.coin < quantity) {
                    return r.put("status", 0).put("message", "金币不足");
                }
                pay(u, -quantity, "提现");
                u.withdrawals.add(0, new JSONObject().put("status", "审核中").put("message", "提现" + quantity + "金币").put("time", now()));
                withdrawals.add(0, new JSONObject().put("nickname", u.nickname).put("quantity", quantity).put("time", now()));
                return r.put("status", 1);
            case "account/getCoinList":
                return r.put("list", page(u.coins, p));
            case "account/getWithdrawalRecord":
                return r.put("list", page(u.withdrawals, p));
            case "award/dailyAwardVideoDone":
                u.dailyVideo = today;
                return r.put("status", 1);
            case "award/getDailyAwardStatus":
                return r.put("status", today.equals(u.dailyTaken) ? 2 : today.equals(u.dailyVideo) ? 1 : 0);
            case "award/getDailyAward":
                if (!today.equals(u.dailyVideo) || today.equals(u.dailyTaken)) {
                    return r.put("message", "今日奖励不可领取");
                }
                u.dailyTaken = today;
                return r.put("awardQuantity", pay(u, 1000, "每日奖励"));
            case "award/bindPubAwardVideoDone":
                u.bindVideo = true;
                return r.put("status", 1);
            case "award/getBindPubAwardStatus":
                return r.put("status", u.bindTaken ? 2 : u.bindVideo ? 1 : 0);
            case "award/getBindPubAward":
                if (!u.bound || !u.bindVideo || u.bindTaken) {
                    return r.put("message", u.bound ? "奖励不可领取" : "请先绑定公众号");
                }
                u.bindTaken = true;
                return r.put("awardQuantity", pay(u, 2000, "绑定公众号奖励"));
            case "game/getNextSection":
                // the first level not passed yet; once all are passed, the first level again
                JSONObject level = levels.getJSONObject(0);
                for (int i = levels.length() - 1; i >= 0; i--) {
                    if (!u.passed.contains(levels.getJSONObject(i).getString("sectionID"))) {
                        level = levels.getJSONObject(i);
                    }
                }
                r = new JSONObject(level.toString());
                JSONArray list = r.getJSONArray("chengyuList");
                // "collected" comes only with an idiom the user collected
                for (int i = 0; i < list.length(); i++) {
                    if (u.collected.contains(list.getJSONObject(i).getJSONObject("chengyuData").getString("id"))) {
                        list.getJSONObject(i).put("collected", 1);
                    }
                }
                JSONObject top = tops.get(r.getString("sectionID"));
                for (Iterator<String> keys = top == null ? null : top.keys(); keys != null && keys.hasNext(); ) {
                    String key = keys.next();
                    r.put(key, top.get(key));
                }
                return r.put("totalPassSectionCount", u.passed.size());
            case "game/passSection":
                String sectionID = p.get("sectionID");
                if (!sections.containsKey(sectionID)) {
                    return r.put("status", 0).put("message", "关卡不存在");
                }
                int exCount = Integer.parseInt(p.get("exCount"));
                int costTime = Integer.parseInt(p.get("costTime"));
                u.passed.add(sectionID);
                top = tops.get(sectionID);
                if (top == null || exCount < top.getInt("topUserExCount")
                        || exCount == top.getInt("topUserExCount") && costTime < top.getInt("topUserCostTime")) {
                    tops.put(sectionID, new JSONObject().put("topUserNickname", u.nickname).put("topUserHeadimg", u.headimg)
                            .put("topUserExCount", exCount).put("topUserCostTime", costTime));
                }
                return r.put("status", 1);
            case "game/getPassSectionAward":
                if (!u.passed.contains(p.get("sectionID")) || !u.awarded.add(p.get("sectionID"))) {
                    return r.put("message", "未通关或已领取");
                }
                u.awardCount++;
                return r.put("awardQuantity", pay(u, 100, "通关奖励"));
            case "game/getTaskList":
                list = new JSONArray();
                for (int i = 0; i < TASKS.length; i++) {
                    list.put(new JSONObject().put("taskID", i + 1).put("title", "累计领取" + TASKS[i][0] + "次通关奖励")
                            .put("awardQuantity", TASKS[i][1]).put("requireQuantity", TASKS[i][0])
                            .put("status", u.tasks.contains(i + 1) ? 1 : 0).put("isReady", taskReady(u, i + 1)));
                }
                return r.put("totalGetAwardCount", u.awardCount).put("list", list);
            case "game/getTaskAward":
                int taskID = Integer.parseInt(p.get("taskID"));
                if (taskID < 1 || taskID > TASKS.length || !taskReady(u, taskID)) {
                    return r.put("message", "成就未达成或已领取");
                }
                u.tasks.add(taskID);
                pay(u, TASKS[taskID - 1][1], "成就奖励");
                return r.put("status", 1).put("message", "领取成功");
            case "game/collectChengyu":
                String chengyuID = p.get("chengyuID");
                if (!chengyuIDs.contains(chengyuID)) {
                    return r.put("message", "成语不存在");
                }
                if (!u.collected.remove(chengyuID)) {
                    u.collected.add(chengyuID);
                }
                return r.put("status", 1).put("collected", u.collected.contains(chengyuID) ? 1 : 0);
            case "game/getChengyuCollection":
                return r.put("chengyuAppearCount", chengyus(u, "1").size()).put("chengyuCollectedCount", u.collected.size());
            case "game/getChengyuCollectionList":
                return r.put("list", page(chengyus(u, p.get("collected")), p));
            case "game/getPassCountRankList":
                List<User> rank = new ArrayList<>(users.values());
                rank.sort((a, b) -> b.passed.size() - a.passed.size());
                list = new JSONArray();
                for (User o : rank) {
                    list.put(new JSONObject().put("nickname", o.nickname).put("headimg", o.headimg).put("sectionPassCount", o.passed.size()));
                }
                return r.put("list", list);
            case "game/getInviteAward":
                return r.put("message", "邀请记录不存在");
            case "game/userLinkInfo":
                int above = 0;
                for (User o : users.values()) {
                    above += o.succLinkCount > u.succLinkCount ? 1 : 0;
                }
                return r.put("linkCount", u.linkCount).put("succLinkCount", u.succLinkCount)
                        .put("succRate", (u.linkCount == 0 ? 0 : u.succLinkCount * 100 / u.linkCount) + "%")
                        .put("rank", above + 1).put("linkBean", u.linkBean);
            case "game/getLinkChengyuInfo":
                r.put("nowLink", new JSONObject().put("linkWord", linkWord).put("period", period).put("sequence", sequence));
                return lastLink == null ? r : r.put("lastLink", lastLink);
            case "game/requestLink":
                if (u.linkBean <= 0) {
                    return r.put("status", 0).put("message", "接龙豆不足");
                }
                u.linkBean--;
                u.linkCount++;
                u.pending = new Link();
                u.pending.user = u;
                links.add(u.pending);
                return r.put("status", 1).put("linkChengyu", new JSONObject().put("linkWord", linkWord).put("sequence", sequence))
                        .put("linkRecord", new JSONObject().put("id", links.size()));
            case "game/linkChengyu":
                String word = URLDecoder.decode(p.get("linkChengyu"), UTF_8);
                Link link = u.pending;
                u.pending = null;
                if (link == null || !words.contains(word) || !word.startsWith(linkWord)) {
                    return r.put("status", 0).put("message", "接龙失败");
                }
                link.succ = true;
                u.succLinkCount++;
                lastLink = new JSONObject().put("linkChengyu", word).put("nickname", u.nickname).put("headimgurl", u.headimg);
                linkWord = word.substring(3);
                sequence++;
                if (words.stream().noneMatch(w -> w.startsWith(linkWord))) {
                    linkWord = FIRST_WORD;
                    period++;
                    sequence = 1;
                }
                return r.put("status", 1).put("message", "接龙成功");
            case "game/getLinkAward":
                int index = Integer.parseInt(p.get("linkRecordID")) - 1;
                link = index >= 0 && index < links.size() ? links.get(index) : null;
                if (link == null || link.user != u || !link.succ || link.awarded) {
                    return r.put("message", "奖励不可领取");
                }
                link.awarded = true;
                return r.put("awardQuantity", pay(u, 200, "接龙奖励"));
            case "game/getVideoLinkBean":
                u.linkBean++;
                return r.put("status", 1).put("message", "获得1个接龙豆");
            default:
                return r.put("message", "接口不存在");
        }
    }

    private boolean taskReady(User u, int taskID) {
        return !u.tasks.contains(taskID) && u.awardCount >= TASKS[taskID - 1][0];
    }

    /**
     * collected "0": the idioms the user collected; else the idioms of the levels the user passed.
     */
    private List<JSONObject> chengyus(User u, String collected) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < levels.length(); i++) {
            JSONArray list = levels.getJSONObject(i).getJSONArray("chengyuList");
            for (int j = 0; j < list.length(); j++) {
                JSONObject data = list.getJSONObject(j).getJSONObject("chengyuData");
                boolean isCollected = u.collected.contains(data.getString("id"));
                if ("0".equals(collected) ? isCollected : u.passed.contains(levels.getJSONObject(i).getString("sectionID"))) {
                    result.add(new JSONObject().put("chengyuData", data).put("collected", isCollected ? 1 : 0));
                }
            }
        }
        return result;
    }

    private int pay(User u, int quantity, String title) throws JSONException {
        u.coin += quantity;
        u.coins.add(0, new JSONObject().put("title", title).put("quantity", quantity).put("coin", u.coin).put("time", now()));
        return quantity;
    }

    private static JSONArray page(List<JSONObject> list, Map<String, String> p) {
        int size = Integer.parseInt(p.get("pageSize"));
        int from = Math.min(Integer.parseInt(p.get("pageNow")) * size, list.size());
        return new JSONArray(list.subList(from, Math.min(from + size, list.size())));
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
