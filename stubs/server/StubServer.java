/*
 * Stand-in for the app's server (the real one can't be had here; see README). It answers the endpoints the
 * app calls on 127.0.0.1:80, doing their work on the data it loads at start from seed.json beside this file
 * (another file: system property stub.data), with its state kept in memory. Answers are
 * {"code", "message", "result"}: code 1 is success. Other paths serve the files beside the data file.
 */
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class StubServer {
    private static StubServer running;

    private final Path base;
    private final Seed data;
    private final Map<String, LocalDate> lastSignIn = new HashMap<>();
    private final Set<String> votes = new HashSet<>();
    private final Map<String, String> deviceTokens = new HashMap<>();

    /** Starts the server once per JVM and returns it. */
    public static synchronized StubServer start() throws IOException {
        if (running == null) {
            Path file = new File(System.getProperty("stub.data", "stubs/server/seed.json")).getAbsoluteFile().toPath();
            StubServer server = new StubServer(file);
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            http.createContext("/", server::handle);
            http.start();
            running = server;
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("server stand-in listening on 127.0.0.1:80");
    }

    private StubServer(Path file) throws IOException {
        base = file.getParent().normalize();
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, Seed.class);
        }
    }

    /** The device token that a user's device last registered, or null. */
    public synchronized String deviceToken(String uid) {
        return deviceTokens.get(uid);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // the code writes "//api/...", which URI would read as a host: take the path from the raw target
            String path = URLDecoder.decode(exchange.getRequestURI().toString().split("\\?")[0], StandardCharsets.UTF_8)
                    .replaceAll("/+", "/").toLowerCase();
            Map<String, String> p = params(exchange);
            Object answer;
            synchronized (this) {
                answer = answer(path, p);
            }
            if (answer != null) {
                send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
            } else {
                Path file = base.resolve(path.substring(1)).normalize();
                if (file.startsWith(base) && Files.isRegularFile(file)) {
                    send(exchange, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(file));
                } else {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object answer(String path, Map<String, String> p) {
        switch (path) {
            case "/account/userlogin.ashx": return login(p.get("name"), p.get("pwd"));
            case "/api/get_users_msg.ashx": return userInProject(p.get("ukey"), p.get("xmid"));
            case "/api/get_userroom.ashx": return rooms(p.get("ukey"));
            case "/api/post_sign.ashx": return signIn(p.get("ukey"));
            case "/api/get_prompt.ashx": return prompt(p.get("ukey"));
            case "/api/get_ads.ashx": return ok(select(data.ads, a -> a.type == num(p.get("type")),
                    a -> map("picurl", a.picurl, "title", a.title, "url", a.url)));
            case "/api/get_notice.ashx": return ok(slice(sorted(select(data.notices, n -> n.xmid.equals(p.get("xmid")),
                    n -> map("id", n.id, "title", n.title, "content", n.content, "modtime", date(n.modtime))), "modtime"),
                    num(p.get("startindex")), num(p.get("endindex"))));
            case "/api/mall/get_goods.ashx": return goods(p);
            case "/api/get_newtype.ashx": return ok(select(data.newsTypes, t -> true, t -> map("bordid", t.bordid, "bordname", t.bordname)));
            case "/api/get_news.ashx": return ok(slice(sorted(select(data.news, n -> n.type.equals(p.get("type")),
                    n -> map("gxxtid", n.gxxtid, "title", n.title, "content", n.content, "modtime", date(n.modtime), "photo", n.photo)), "modtime"),
                    num(p.get("startindex")), num(p.get("endindex"))));
            case "/api/get_service-star.ashx": return stars(p);
            case "/api/post_service-star-vote.ashx": return vote(num(p.get("starId")), num(p.get("seasonId")), p.get("ukey"));
            case "/api/get_suggests.ashx": return ok(slice(sorted(select(data.suggests,
                    s -> s.uid.equals(p.get("ukey")) && s.xmid.equals(p.get("xmid")),
                    s -> map("suggestid", s.suggestid, "title", s.title, "content", s.content, "typeid", s.typeid,
                            "answer", s.answer, "tjsj", date(s.tjsj), "pic", s.pic)), "tjsj"),
                    num(p.get("startindex")), num(p.get("endindex"))));
            case "/api/mall/get_categorygoods.ashx": return ok(List.of(map("Product", select(data.products,
                    r -> r.parentId.equals(p.get("ParentId")),
                    r -> map("proID", r.proID, "proTitle", r.proTitle, "proImg", r.proImg, "Rmarks", r.Rmarks)))));
            case "/api/mall/get_productreserve.ashx": return slots(p.get("proID"));
            case "/api/mall/post_product_remainder.ashx": return reserve(p.get("proID"), p.get("ReserveID"), p.get("Num"));
            case "/api/post_devicetoken.ashx":
                deviceTokens.put(p.get("ukey"), p.get("devicetoken"));
                return ok(List.of());
            case "/api/get_loadingres.ashx": return loadingPictures(p.get("ver"));
            case "/api/get_checkversion.ashx": return ok(List.of(map("versionCode", data.version.versionCode,
                    "versionName", data.version.versionName, "url", data.version.url, "content", data.version.content)));
            default: return null;
        }
    }

    private Object login(String uid, String pwd) {
        Account account = account(uid);
        if (account == null || !account.pwd.equals(pwd)) {
            return fail("账号或密码错误");
        }
        return ok(select(account.rooms, r -> true, r -> map("id", r.xmid, "name", project(r.xmid).name)).stream()
                .distinct().collect(Collectors.toList()));
    }

    private Object userInProject(String uid, String xmid) {
        Account a = account(uid);
        if (a == null) {
            return fail("用户不存在");
        }
        Room room = a.rooms.stream().filter(r -> r.xmid.equals(xmid)).findFirst().orElse(null);
        if (room == null) {
            return fail("该用户在此项目中没有房间");
        }
        Project project = project(xmid);
        return ok(List.of(map("uid", a.uid, "name", a.name, "tel", a.tel, "LXDH", a.LXDH, "xmid", xmid,
                "xmmc", project.name, "xmadd", project.address, "ldmc", room.ldmc, "ldbh", room.ldbh,
                "unitid", room.unitid, "roomid", room.roomid, "Score", a.Score, "STATE", a.STATE,
                "Org_ID", a.Org_ID, "photo", a.photo)));
    }

    private Object rooms(String uid) {
        Account a = account(uid);
        if (a == null) {
            return fail("用户不存在");
        }
        return ok(select(a.rooms, r -> true, r -> map("area", project(r.xmid).name + "/" + r.ldmc + "/" + r.roomid,
                "ldbh", r.ldbh, "unitid", r.unitid, "roomid", r.roomid, "xmid", r.xmid)));
    }

    private Object signIn(String uid) {
        Account a = account(uid);
        if (a == null) {
            return fail("用户不存在");
        }
        if (LocalDate.now().equals(lastSignIn.get(uid))) {
            return fail("今天已经签到过了，明天再来吧");
        }
        lastSignIn.put(uid, LocalDate.now());
        a.Score += data.signPoints;
        return ok(List.of(map("score", a.Score)));
    }

    private Object prompt(String uid) {
        Account a = account(uid);
        if (a == null) {
            return fail("用户不存在");
        }
        Set<String> projects = a.rooms.stream().map(r -> r.xmid).collect(Collectors.toSet());
        return ok(List.of(map("notice", data.notices.stream().filter(n -> projects.contains(n.xmid)).count(),
                "news", data.news.size(),
                "pay", data.bills.stream().filter(b -> b.uid.equals(uid) && !b.paid).count())));
    }

    private Object goods(Map<String, String> p) {
        if (p.get("rec") != null) {
            return ok(slice(select(data.goods, g -> g.recommended, StubServer::good), 0, num(p.get("rec"))));
        }
        if (p.get("cate") != null) {
            return ok(select(data.goods, g -> g.cate.equals(p.get("cate")), StubServer::good));
        }
        return fail("缺少参数 rec 或 cate");
    }

    private static Map<String, Object> good(Good g) {
        return map("id", g.id, "name", g.name, "price", g.price, "pic", g.pic);
    }

    private Object stars(Map<String, String> p) {
        int seasonId = num(p.get("seasonid"));
        int status = num(p.get("status"));
        List<Map<String, Object>> list = select(data.stars, s -> s.xmid.equals(p.get("xmid"))
                        && season(s.SeasonID).status == status && (seasonId == 0 || s.SeasonID == seasonId),
                s -> map("ID", s.ID, "SeasonID", s.SeasonID, "SeasonName", season(s.SeasonID).name, "YGXM", s.YGXM,
                        "YGID", s.YGID, "YGZH", s.YGZH, "Content", s.Content, "photo", s.photo, "voteNum", s.voteNum));
        return ok(slice(list, num(p.get("startindex")) - 1, num(p.get("endindex"))));
    }

    private Object vote(int starId, int seasonId, String uid) {
        Star star = data.stars.stream().filter(s -> s.ID == starId && s.SeasonID == seasonId).findFirst().orElse(null);
        if (star == null || account(uid) == null) {
            return fail("投票对象不存在");
        }
        if (season(seasonId).status != 0) {
            return fail("本期评选已结束");
        }
        if (!votes.add(uid + "/" + starId + "/" + seasonId)) {
            return fail("您已经给TA投过票了");
        }
        star.voteNum++;
        return ok(List.of());
    }

    private Object slots(String proID) {
        Product product = product(proID);
        if (product == null) {
            return fail("预约项目不存在");
        }
        return ok(select(product.slots, s -> true,
                s -> map("id", s.id, "title", s.title, "num", s.num, "remainder", s.remainder)));
    }

    private Object reserve(String proID, String slotId, String number) {
        Product product = product(proID);
        Slot slot = product == null ? null
                : product.slots.stream().filter(s -> s.id.equals(slotId)).findFirst().orElse(null);
        if (slot == null) {
            return fail("预约时段不存在");
        }
        int n = num(number);
        if (n < 1 || n > slot.remainder) {
            return fail("预约人数须在1到" + slot.remainder + "之间");
        }
        slot.num += n;
        slot.remainder -= n;
        return ok(List.of());
    }

    private Object loadingPictures(String ver) {
        Loading bag = data.loading;
        if (ver != null && ver.matches("\\d+") && Integer.parseInt(ver) >= Integer.parseInt(bag.bagversion)) {
            return fail("启动图片已是最新");
        }
        return ok(List.of(map("bagversion", bag.bagversion, "enddatetime", date(bag.enddatetime),
                "pics", select(bag.pics, x -> true, x -> map("picid", x.picid, "picurl", x.picurl)))));
    }

    private Account account(String uid) {
        return data.accounts.stream().filter(a -> a.uid.equals(uid)).findFirst().orElse(null);
    }

    private Project project(String id) {
        return data.projects.stream().filter(x -> x.id.equals(id)).findFirst().orElseThrow();
    }

    private Season season(int id) {
        return data.seasons.stream().filter(s -> s.id == id).findFirst().orElseThrow();
    }

    private Product product(String id) {
        return data.products.stream().filter(x -> x.proID.equals(id)).findFirst().orElse(null);
    }

    private static <T> List<Map<String, Object>> select(List<T> list, Predicate<T> filter, Function<T, Map<String, Object>> fields) {
        return list.stream().filter(filter).map(fields).collect(Collectors.toList());
    }

    /** Newest first, by a "/Date(ms)/" field. */
    private static List<Map<String, Object>> sorted(List<Map<String, Object>> list, String dateField) {
        list.sort(Comparator.comparing((Map<String, Object> m) -> (String) m.get(dateField)).reversed());
        return list;
    }

    /** Items [from, to), clipped to the list. */
    private static <T> List<T> slice(List<T> list, int from, int to) {
        int start = Math.max(0, Math.min(from, list.size()));
        return list.subList(start, Math.max(start, Math.min(to, list.size())));
    }

    private static String date(long millis) {
        return "/Date(" + millis + ")/";
    }

    private static int num(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> ok(List<?> result) {
        return map("code", 1, "message", "成功", "result", result);
    }

    private static Map<String, Object> fail(String message) {
        return map("code", 0, "message", message, "result", List.of());
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parse(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static class Seed {
        int signPoints;
        List<Project> projects;
        List<Account> accounts;
        List<Notice> notices;
        List<Ad> ads;
        List<Good> goods;
        List<NewsType> newsTypes;
        List<News> news;
        List<Season> seasons;
        List<Star> stars;
        List<Suggest> suggests;
        List<Bill> bills;
        List<Product> products;
        Version version;
        Loading loading;
    }

    static class Project { String id, name, address; }
    static class Account { String uid, pwd, name, tel, LXDH, Org_ID, photo; int Score, STATE; List<Room> rooms; }
    static class Room { String xmid, ldmc, ldbh, unitid, roomid; }
    static class Notice { int id; String xmid, title, content; long modtime; }
    static class Ad { int type; String picurl, title, url; }
    static class Good { int id; String name, price, pic, cate; boolean recommended; }
    static class NewsType { String bordid, bordname; }
    static class News { int gxxtid; String type, title, content, photo; long modtime; }
    static class Season { int id, status; String name; }
    static class Star { int ID, SeasonID, voteNum; String xmid, YGXM, YGID, YGZH, Content, photo; }
    static class Suggest { int suggestid, typeid; String uid, xmid, title, content, answer, pic; long tjsj; }
    static class Bill { String uid, amount; boolean paid; }
    static class Product { String proID, parentId, proTitle, proImg, Rmarks; List<Slot> slots; }
    static class Slot { String id, title; int num, remainder; }
    static class Version { int versionCode; String versionName, url, content; }
    static class Loading { String bagversion; long enddatetime; List<Pic> pics; }
    static class Pic { int picid; String picurl; }
}
