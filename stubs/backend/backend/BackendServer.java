/*
 * A small working replacement of the app's backend (the book-sharing server behind
 * http://<host>:8081/center?m=App&c=<C>&a=<A>&token=<T>), written from the app's calls; it is not that server.
 * Data live in memory, started from /backend/seed.json; writes change them and later reads show it.
 * It also serves the files the data names (placeholder PNGs, a small PDF, a small update file, plain HTML
 * pages) and the remote switch the home page reads. The app reaches it through the http.proxyHost and
 * http.proxyPort system properties, so requests come in proxy form and it routes on path and query,
 * whatever the host. Start: BackendServer.start(port), or main [port]; it listens on 127.0.0.1 only.
 */
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class BackendServer {
    static final String BASE = "http://books.example:8081";
    static final int SIZE = 10;
    static final String SMS_CODE = "123456"; // no SMS gateway here: every code sent is this one
    static final DateTimeFormatter MIN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

    interface H { Object run(Req r); }

    static class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> f = new HashMap<>();
        JsonObject me;
        String s(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
        int page() { try { return Math.max(1, Integer.parseInt(s("page"))); } catch (NumberFormatException e) { return 1; } }
        String uid() { return str(me, "id"); }
    }

    final HttpServer http;
    /** The store; tests read and set it as they would through the app. */
    public final JsonObject db;
    final Map<String, String> tokens = new HashMap<>(), codes = new HashMap<>();
    final Map<String, byte[]> uploads = new java.util.concurrent.ConcurrentHashMap<>();
    final java.util.concurrent.ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
    final Map<String, H> api = new HashMap<>();
    final Set<String> open = new HashSet<>(Arrays.asList("User/login", "Sms/yzm", "User/forgetpwd",
            "User/OfficePhoneByEmail", "User/ActivationAccount", "User/ActivationByName", "User/ActivationBaseInfo",
            "User/ActivationAccountInfo", "Public/OfficeChildren", "User/RegisterOpenMethod", "User/an_update",
            "User/RegisterH5", "Maintain/getIosFloatLink", "Center/Integral", "Center/Ranking", "Center/Statistics",
            "Center/Help", "Public/VersionHistory"));
    int seq = 1000;

    public static BackendServer start(int port) throws IOException { return new BackendServer(port); }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend listening on 127.0.0.1:" + s.port());
    }

    BackendServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        try (Reader in = new InputStreamReader(BackendServer.class.getResourceAsStream("/backend/seed.json"), StandardCharsets.UTF_8)) {
            db = new JsonParser().parse(in).getAsJsonObject();
        }
        for (String t : new String[]{"users", "books", "files", "news", "videos", "channels"})
            for (JsonObject r : all(t)) def(r, "img", BASE + "/files/img/" + t + "-" + str(r, "id") + ".png");
        for (JsonObject r : all("news")) {
            def(r, "img1", str(r, "img")); def(r, "url", BASE + "/news/" + str(r, "id") + ".html"); def(r, "isYuGao", "1"); def(r, "isZsjs", "1");
        }
        for (JsonObject r : all("videos")) def(r, "path", BASE + "/files/video/" + str(r, "id") + ".mp4");
        for (JsonObject r : all("files")) def(r, "path", BASE + "/files/pdf/" + str(r, "id") + ".pdf");
        routes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    // ---------------------------------------------------------------- HTTP
    void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) form(q.replace('?', '&'), r.p);
            byte[] body = readAll(ex.getRequestBody());
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (ct.startsWith("multipart/")) multipart(body, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
            else if (body.length > 0 && !ct.matches("application/json.*|video/.*|application/octet-stream.*")) form(new String(body, StandardCharsets.UTF_8), r.p);
            String path = ex.getRequestURI().getPath(), low = path.toLowerCase(Locale.ROOT);
            if (r.p.containsKey("c") && r.p.containsKey("a")) {
                Object out;
                synchronized (this) { out = call(r.s("c") + "/" + r.s("a"), r); }
                if (out instanceof String) send(ex, "text/html; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
                else send(ex, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
            } else if (low.startsWith("/app/vod/") || low.equals("/lbs") || ex.getRequestHeaders().containsKey("x-nos-token"))
                send(ex, "application/json; charset=utf-8", vod(path, body, ex.getRequestHeaders().getFirst("x-nos-token")).toString().getBytes(StandardCharsets.UTF_8));
            else if (low.contains("/sxh_question/")) send(ex, "text/html; charset=utf-8", questionnaire().getBytes(StandardCharsets.UTF_8));
            else if (low.endsWith("/kaiguan")) send(ex, "text/plain", str(db.getAsJsonObject("config"), "floatSwitch").getBytes(StandardCharsets.UTF_8));
            else if (uploads.containsKey(path)) send(ex, "image/png", uploads.get(path));
            else if (low.matches(".*\\.(png|jpe?g|gif|bmp|webp)$")) send(ex, "image/png", png(path));
            else if (low.endsWith(".pdf")) send(ex, "application/pdf", pdf(3));
            else if (low.endsWith(".apk")) send(ex, "application/vnd.android.package-archive", "update package placeholder\n".getBytes(StandardCharsets.UTF_8));
            else if (low.matches(".*\\.(mp4|m3u8|flv|doc|docx|xls|xlsx|ppt|pptx|txt|zip|rar)$")) send(ex, "application/octet-stream", ("file " + path + "\n").getBytes(StandardCharsets.UTF_8));
            else send(ex, "text/html; charset=utf-8", html(path, "<p>" + esc(path) + "</p>").getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, "application/json; charset=utf-8", o("status", 1001, "msg", "服务器错误").toString().getBytes(StandardCharsets.UTF_8));
        } finally { ex.close(); }
    }

    Object call(String ca, Req r) {
        ca = ca.trim();
        H h = api.get(ca);
        if (h == null) return o("status", 1001, "msg", "未知接口 " + ca);
        String tok = r.s("token");
        r.me = tokens.containsKey(tok) ? get("users", tokens.get(tok)) : null;
        if (r.me == null && !open.contains(ca)) return o("status", 2, "msg", "登录已过期,请重新登录");
        return h.run(r);
    }

    static void send(HttpExchange ex, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
        ex.getResponseBody().write(b);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void form(String s, Map<String, String> p) throws UnsupportedEncodingException {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
            p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    static void multipart(byte[] body, String boundary, Req r) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), val = part.substring(h + 4);
            if (val.endsWith("\r\n")) val = val.substring(0, val.length() - 2);
            Matcher m = NAME.matcher(head);
            if (!m.find()) continue;
            byte[] raw = val.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) r.f.put(m.group(1), raw);
            else r.p.put(m.group(1), new String(raw, StandardCharsets.UTF_8));
        }
    }

    static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(96, 128, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.45f, 0.8f);
        for (int x = 0; x < 96; x++) for (int y = 0; y < 128; y++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static byte[] pdf(int pages) {
        List<String> obj = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) kids.append(4 + 2 * i).append(" 0 R ");
        obj.add("<< /Type /Catalog /Pages 2 0 R >>");
        obj.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        obj.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 1; i <= pages; i++) {
            String s = "BT /F1 24 Tf 60 300 Td (Page " + i + ") Tj ET";
            obj.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 400] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * (i - 1)) + " 0 R >>");
            obj.add("<< /Length " + s.length() + " >>\nstream\n" + s + "\nendstream");
        }
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        List<Integer> off = new ArrayList<>();
        for (int i = 0; i < obj.size(); i++) { off.add(b.length()); b.append(i + 1).append(" 0 obj\n").append(obj.get(i)).append("\nendobj\n"); }
        int x = b.length();
        b.append("xref\n0 ").append(obj.size() + 1).append("\n0000000000 65535 f \n");
        for (int o : off) b.append(String.format("%010d 00000 n \n", o));
        b.append("trailer\n<< /Size ").append(obj.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(x).append("\n%%EOF\n");
        return b.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title><script>"
                + "function showMessage(s){}function BackHistory(){return '1'}</script></head><body><h3>"
                + esc(title) + "</h3>" + body + "</body></html>";
    }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;"); }

    // ---------------------------------------------------------------- store and JSON helpers
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) put(j, (String) kv[i], kv[i + 1]);
        return j;
    }

    static void put(JsonObject j, String k, Object v) {
        j.add(k, v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                : v instanceof Collection ? arr((Collection<?>) v) : new JsonPrimitive(v == null ? "" : v.toString()));
    }

    static JsonArray arr(Collection<?> c) {
        JsonArray a = new JsonArray();
        for (Object x : c) a.add((JsonElement) x);
        return a;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String k) { try { return Integer.parseInt(str(o, k)); } catch (NumberFormatException e) { return 0; } }

    static void def(JsonObject o, String k, String v) { if (str(o, k).isEmpty()) o.addProperty(k, v); }

    static JsonObject copy(JsonObject o, Object... kv) { JsonObject c = o.deepCopy(); for (int i = 0; i < kv.length; i += 2) put(c, (String) kv[i], kv[i + 1]); return c; }

    static String now() { return LocalDateTime.now().format(MIN); }

    static String today() { return LocalDate.now().toString(); }

    static String day(String t) { return t.length() >= 10 ? t.substring(0, 10) : t; }

    static Set<String> set(String csv) { return Arrays.stream(csv.split(",")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toSet()); }

    static boolean in(String csv, String v) { Set<String> s = set(csv); return s.isEmpty() || s.contains(v); }

    static boolean like(String key, JsonObject o, String... ks) {
        String k = key.toLowerCase(Locale.ROOT);
        for (String f : ks) if (str(o, f).toLowerCase(Locale.ROOT).contains(k)) return true;
        return false;
    }

    static String mark(String s, String key) { return key.isEmpty() ? s : s.replace(key, "<font color='#e71b11'>" + key + "</font>"); }

    /** A table's live rows, for tests too: what the backend holds, and rows another user would have made. */
    public JsonArray table(String t) { if (!db.has(t)) db.add(t, new JsonArray()); return db.getAsJsonArray(t); }

    List<JsonObject> all(String t) { List<JsonObject> l = new ArrayList<>(); for (JsonElement e : table(t)) l.add(e.getAsJsonObject()); return l; }

    List<JsonObject> where(String t, Predicate<JsonObject> p) { return all(t).stream().filter(p).collect(Collectors.toList()); }

    JsonObject first(String t, Predicate<JsonObject> p) { return all(t).stream().filter(p).findFirst().orElse(null); }

    JsonObject get(String t, String id) { return id.isEmpty() ? null : first(t, x -> id.equals(str(x, "id"))); }

    JsonObject add(String t, JsonObject row) { if (!row.has("id")) row.addProperty("id", t.charAt(0) + "" + (++seq)); table(t).add(row); return row; }

    void del(String t, Predicate<JsonObject> p) { for (Iterator<JsonElement> it = table(t).iterator(); it.hasNext(); ) if (p.test(it.next().getAsJsonObject())) it.remove(); }

    static List<JsonObject> newest(List<JsonObject> l, String k) { l.sort((a, b) -> str(b, k).compareTo(str(a, k))); return l; }

    /** A relation (collection "c1".."c4", like, vote, sign) between a user and a target. */
    boolean rel(String type, String uid, String link) { return first("rels", x -> type.equals(str(x, "t")) && uid.equals(str(x, "u")) && link.equals(str(x, "l"))) != null; }

    List<JsonObject> rels(String type, String link) { return where("rels", x -> type.equals(str(x, "t")) && link.equals(str(x, "l"))); }

    JsonObject setRel(String type, String uid, String link, boolean on, String msg) {
        del("rels", x -> type.equals(str(x, "t")) && uid.equals(str(x, "u")) && link.equals(str(x, "l")));
        if (on) add("rels", o("t", type, "u", uid, "l", link, "time", now()));
        return done(msg);
    }

    static String flag(boolean yes) { return yes ? "0" : "1"; }

    static JsonObject env(int st, String msg, Object content) { JsonObject j = o("status", st, "msg", msg); if (content != null) put(j, "content", content); return j; }

    static JsonObject done(String msg) { return env(1013, msg, null); }

    static JsonObject bad(String msg) { return o("status", 1002, "msg", msg); }

    static JsonObject none() { return o("status", 1004, "msg", "暂无数据", "total", "0"); }

    static JsonObject one(Object c) { return env(1003, "", c); }

    static JsonObject list(List<? extends JsonElement> rows) { return rows.isEmpty() ? none() : o("status", 1003, "msg", "", "total", "1", "content", rows); }

    static JsonObject paged(Req r, List<? extends JsonElement> rows, Function<JsonArray, JsonElement> wrap) {
        int pages = (rows.size() + SIZE - 1) / SIZE, p = r.page();
        if (p > pages) return none();
        JsonArray a = arr(rows.subList((p - 1) * SIZE, Math.min(rows.size(), p * SIZE)));
        return o("status", 1003, "msg", "", "total", String.valueOf(pages), "content", wrap == null ? a : wrap.apply(a));
    }

    static JsonObject paged(Req r, List<? extends JsonElement> rows) { return paged(r, rows, null); }

    // ---------------------------------------------------------------- views
    JsonObject unit(String id) { JsonObject u = get("units", id); return u != null ? u : all("units").get(0); }

    String curUnit(JsonObject me) { String c = str(me, "currentUnit"); return c.isEmpty() ? str(me, "unitId") : c; }

    String dept(JsonObject u) { return str(get("depts", str(u, "deptId")), "name"); }

    JsonObject card(JsonObject u, String key) {
        JsonObject un = unit(str(u, "unitId"));
        return o("id", str(u, "id"), "user_id", str(u, "id"), "name", str(u, "name"), "nameHtml", mark(str(u, "name"), key),
                "img", str(u, "img"), "phone", str(u, "phone"), "email", str(u, "email"), "zuoji", str(u, "zuoji"),
                "level", str(u, "level"), "office", dept(u), "position", str(u, "position"), "company", str(un, "name"),
                "sourceName", str(un, "sourceName"), "initials", str(u, "initials"), "displayDetail", str(u, "displayDetail"));
    }

    JsonObject userJson(JsonObject u, String token) {
        JsonObject un = unit(str(u, "unitId"));
        return o("id", str(u, "id"), "role", str(u, "role"), "officeName", str(un, "name"), "sourceName", str(un, "sourceName"),
                "officeId", str(un, "id"), "phone", str(u, "phone"), "password", str(u, "password"), "email", str(u, "email"),
                "account", "0".equals(str(u, "logintype")) ? str(u, "email") : str(u, "phone"), "logintype", str(u, "logintype"),
                "dzsurl", BASE + "/webpage/dzs.html", "istuisong", str(u, "istuisong"), "token", token, "isOpen", str(un, "isOpen"),
                "displayStudy", str(un, "displayStudy"), "pressUrl", str(un, "pressUrl"), "pressTitle", str(un, "pressTitle"),
                "pressText", str(un, "pressText"), "isView", num(u, "isView"), "isNn", str(un, "isNn"),
                "weatherNeeded", str(un, "weatherNeeded"), "isOpenClient", num(u, "isOpenClient"), "vodAccid", str(u, "vodAccid"), "vodToken", str(u, "vodToken"));
    }

    JsonObject openBorrow(String bookId) { return first("borrows", x -> bookId.equals(str(x, "bookId")) && str(x, "returnDate").isEmpty()); }

    JsonObject reservation(String bookId) { return first("reserves", x -> bookId.equals(str(x, "bookId"))); }

    JsonObject book(String idOrSource) { return idOrSource.isEmpty() ? null : first("books", x -> idOrSource.equals(str(x, "id")) || idOrSource.equals(str(x, "sourceId"))); }

    String kindOf(JsonObject file) { return "1".equals(str(file, "isEdata")) ? "3" : "2"; }

    String score(String kind, JsonObject item) {
        List<JsonObject> cs = where("comments", x -> kind.equals(str(x, "kind")) && str(item, "id").equals(str(x, "linkId")) && !str(x, "score").isEmpty());
        if (cs.isEmpty()) return str(item, "score").isEmpty() ? "0.0" : str(item, "score");
        return String.format(Locale.ROOT, "%.1f", cs.stream().mapToDouble(x -> Double.parseDouble(str(x, "score"))).average().orElse(0));
    }

    int count(String t, String kind, String link) { return where(t, x -> kind.equals(str(x, "kind")) && link.equals(str(x, "linkId"))).size(); }

    JsonObject bookInfo(JsonObject b, JsonObject me) {
        String id = str(b, "id"), uid = str(me, "id");
        JsonObject bw = openBorrow(id), rs = reservation(id);
        boolean mine = bw != null && uid.equals(str(bw, "userId")), myRes = rs != null && uid.equals(str(rs, "userId"));
        String status = bw != null ? "3" : rs != null ? "2" : "1", sc = score("1", b);
        JsonObject holder = bw != null ? get("users", str(bw, "userId")) : rs != null ? get("users", str(rs, "userId")) : null;
        return o("id", id, "relationBook", str(b, "relationBook"), "name", str(b, "name"), "source", str(b, "press"), "img", str(b, "img"),
                "borrowNum", where("borrows", x -> id.equals(str(x, "bookId"))).size(), "commentNum", count("comments", "1", id),
                "recommendNum", count("recs", "1", id), "score", sc, "author", str(b, "author"), "createDate", str(b, "createDate"),
                "status", status, "xingNum", String.valueOf(Math.round(Double.parseDouble(sc))), "topNum", String.valueOf(rels("c4", id).size()),
                "location", str(b, "location"), "typeid", str(b, "typeid"), "typeName", str(get("booktypes", str(b, "typeid")), "name"),
                "isCollect", flag(rel("c4", uid, id)), "isRecommend", flag(first("recs", x -> id.equals(str(x, "linkId")) && uid.equals(str(x, "userId"))) != null),
                "borrowUser", holder == null ? "" : str(holder, "name"), "borrowText", new String[]{"可借阅", "已预定", "已借出"}[Integer.parseInt(status) - 1],
                "borrowButton", mine ? "1" : bw != null || (rs != null && !myRes) ? "2" : "0",
                "yudingButton", mine ? "2" : myRes ? "1" : rs != null ? "3" : "0",
                "xjnotify", "亲,确定续借三天?", "sourceId", str(b, "sourceId"));
    }

    JsonObject fileInfo(JsonObject f, JsonObject me) {
        String id = str(f, "id"), uid = str(me, "id"), kind = kindOf(f), sc = score(kind, f);
        JsonObject up = get("users", str(f, "userId")), pr = first("progress", x -> id.equals(str(x, "fileId")) && uid.equals(str(x, "userId")));
        return copy(f, "userName", up == null ? str(f, "clientUserName") : str(up, "name"), "readNum", where("reads", x -> id.equals(str(x, "fileId"))).size(),
                "commentNum", count("comments", kind, id), "recommendNum", count("recs", kind, id), "score", sc,
                "xingNum", String.valueOf(Math.round(Double.parseDouble(sc))), "topNum", String.valueOf(rels("c2", id).size()),
                "isCollection", flag(rel("c2", uid, id)), "isRecommend", flag(first("recs", x -> id.equals(str(x, "linkId")) && uid.equals(str(x, "userId"))) != null),
                "displayType", num(f, "ndType"), "lastReadPage", pr == null ? "1" : str(pr, "lastPage"));
    }

    static JsonObject mainBook(JsonObject b, String text) {
        return o("id", str(b, "id"), "img", str(b, "img"), "name", str(b, "name"), "title", str(b, "name"), "author", str(b, "author"),
                "authorOrOffice", str(b, "author"), "text", text, "isEdata", "3");
    }

    static JsonObject mainFile(JsonObject f) {
        return o("id", str(f, "id"), "img", str(f, "img"), "name", str(f, "title"), "title", str(f, "title"), "author", str(f, "author"),
                "office", str(f, "officeName"), "authorOrOffice", str(f, "author").isEmpty() ? str(f, "officeName") : str(f, "author"),
                "text", str(f, "writingNum"), "isEdata", str(f, "isEdata"));
    }

    /** A feed row: news (displayType 1), file (2) or video (3), with the caller's collection flag. */
    JsonObject feed(JsonObject x, String table, JsonObject me) {
        String uid = str(me, "id"), id = str(x, "id");
        if (table.equals("news")) return copy(x, "displayType", "1", "isCollection", flag(rel("c1", uid, id)));
        if (table.equals("videos")) return copy(x, "displayType", "3", "isCollection", flag(rel("c3", uid, id)));
        return copy(x, "displayType", "2");
    }

    List<JsonObject> feedRows(Predicate<JsonObject> p, JsonObject me) {
        List<JsonObject> l = new ArrayList<>();
        for (String t : new String[]{"news", "files", "videos"}) for (JsonObject x : where(t, p)) l.add(feed(x, t, me));
        return newest(l, "createDate");
    }

    JsonArray broadcast(Predicate<JsonObject> p, JsonObject me) {
        return arr(where("news", x -> "1".equals(str(x, "carousel")) && p.test(x)).stream().map(x -> o("id", str(x, "id"), "title", str(x, "title"),
                "img", str(x, "img"), "url", str(x, "url"), "isCollection", flag(rel("c1", str(me, "id"), str(x, "id"))))).collect(Collectors.toList()));
    }

    /** Title and existence of a comment's target (kind 1 book, 2 e-book, 3 normative document). */
    JsonObject target(String kind, String link) { return "1".equals(kind) ? get("books", link) : get("files", link); }

    JsonObject circle(JsonObject c, JsonObject me) {
        String id = str(c, "id"), uid = str(me, "id");
        JsonObject u = get("users", str(c, "userId")), t = target(str(c, "kind"), str(c, "linkId"));
        List<JsonObject> items = where("replies", x -> id.equals(str(x, "commentId"))).stream().map(x -> reply(x, me)).collect(Collectors.toList());
        return o("id", id, "content", str(c, "content"), "createDate", str(c, "createDate"), "topCount", String.valueOf(rels("like", id).size()),
                "isToped", flag(rel("like", uid, id)), "isToDetail", flag(t != null), "isDelete", flag(uid.equals(str(u, "id")) || "1".equals(str(me, "role"))),
                "itemCount", String.valueOf(items.size()), "userName", str(u, "name"), "title", t == null ? "" : str(t, "1".equals(str(c, "kind")) ? "name" : "title"),
                "linkId", str(c, "linkId"), "userImg", str(u, "img"), "type", str(c, "kind"), "score", str(c, "score"), "items", items);
    }

    JsonObject reply(JsonObject x, JsonObject me) {
        JsonObject c = get("comments", str(x, "commentId"));
        return o("id", str(x, "id"), "userId", str(x, "userId"), "commentId", str(x, "commentId"), "content", str(x, "content"),
                "toUserName", str(get("users", str(x, "toUserId")), "name"), "userName", str(get("users", str(x, "userId")), "name"),
                "isDelete", flag(str(me, "id").equals(str(x, "userId")) || "1".equals(str(me, "role"))), "type", str(c, "kind"));
    }

    JsonObject record(JsonObject row, String userKey) {
        JsonObject u = get("users", str(row, userKey));
        return o("id", str(row, "id"), "img", str(u, "img"), "name", str(u, "name"), "officeName", str(unit(str(u, "unitId")), "name"),
                "content", str(row, "content"), "createDate", str(row, "createDate"));
    }

    void footprint(JsonObject me, String kind, String link) {
        String uid = str(me, "id");
        del("footprints", x -> uid.equals(str(x, "userId")) && kind.equals(str(x, "kind")) && link.equals(str(x, "linkId")));
        add("footprints", o("userId", uid, "kind", kind, "linkId", link, "time", now()));
    }

    static boolean goodPwd(String p) {
        int kinds = (p.matches(".*\\d.*") ? 1 : 0) + (p.matches(".*[A-Za-z].*") ? 1 : 0) + (p.matches(".*[^A-Za-z0-9].*") ? 1 : 0);
        return p.length() >= 6 && p.length() <= 16 && kinds >= 2;
    }

    boolean codeOk(String phone, String code) { return !code.isEmpty() && code.equals(codes.get(phone)); }

    JsonObject activeBy(String k, String v) { return v.isEmpty() ? null : first("users", x -> v.equals(str(x, k)) && !"0".equals(str(x, "active"))); }

    JsonObject comment(JsonObject me, String kind, Req r) {
        add("comments", o("kind", kind, "linkId", r.s("id"), "userId", r.uid(), "content", r.s("content"), "score", r.s("score"), "createDate", now()));
        return done("评论成功");
    }

    JsonObject replyAdd(Req r) {
        JsonObject c = get("comments", r.s("id"));
        if (c == null) return o("status", 1001, "msg", "评论不存在");
        if (r.s("content").isEmpty()) return bad("请输入内容");
        JsonObject x = add("replies", o("commentId", r.s("id"), "userId", r.uid(), "toUserId", r.s("userId"), "content", r.s("content"), "createDate", now()));
        return env(1013, "回复成功", reply(x, r.me));
    }

    JsonObject commentDel(Req r) {
        String id = r.s("id");
        JsonObject c = get("comments", id), x = c != null ? c : get("replies", id);
        if (x == null) return o("status", 1001, "msg", "评论不存在");
        if (!r.uid().equals(str(x, "userId")) && !"1".equals(str(r.me, "role"))) return bad("无权删除");
        del("comments", y -> id.equals(str(y, "id")));
        del("replies", y -> id.equals(str(y, "id")) || id.equals(str(y, "commentId")));
        return done("删除成功");
    }

    JsonObject recommend(Req r, String kind, String link) {
        if (first("recs", x -> link.equals(str(x, "linkId")) && r.uid().equals(str(x, "userId"))) != null) return bad("您已推荐过");
        add("recs", o("kind", kind, "linkId", link, "userId", r.uid(), "content", r.s("content"), "createDate", now()));
        if ("0".equals(r.s("notice"))) {
            JsonObject t = target(kind, link);
            String title = str(t, "1".equals(kind) ? "name" : "title");
            for (JsonObject u : where("users", x -> str(x, "unitId").equals(str(r.me, "unitId")) && !r.uid().equals(str(x, "id"))))
                add("sysmsgs", o("userId", str(u, "id"), "content", str(r.me, "name") + "推荐了《" + title + "》",
                        "sysType", "1".equals(kind) ? "3" : "2".equals(kind) ? "2" : "8", "linkId", link, "createDate", now(), "read", "0"));
        }
        return done("推荐成功");
    }

    /**
     * The video service (vcloud …/app/vod, JSON {"code":200,"ret":..}), the NOS LBS (/lbs) and the NOS upload host
     * (/<bucket>/<object>, token in x-nos-token) that it names: upload/init names an object and its token, the upload
     * stores the file (served back at the same path), video/query gives each stored object its vid.
     */
    synchronized JsonObject vod(String path, byte[] body, String nosToken) {
        if (path.equals("/lbs")) return o("lbs", "http://nos-lbs.example/lbs", "upload", arr(Collections.singletonList(new JsonPrimitive("http://nos-upload.example"))));
        if (nosToken != null) {
            JsonObject v = first("vods", x -> path.equals("/" + str(x, "bucket") + "/" + str(x, "object")) && nosToken.equals(str(x, "token")));
            if (v == null) return o("errCode", 403, "errMsg", "invalid upload token");
            uploads.put(path, body);
            v.addProperty("size", body.length);
            return o("requestID", UUID.randomUUID().toString(), "offset", body.length, "context", str(v, "object"), "callbackRetMsg", "");
        }
        JsonObject in = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        if (path.endsWith("/upload/init")) {
            JsonObject v = add("vods", o("bucket", "vod-upload", "object", UUID.randomUUID().toString().replace("-", ""),
                    "token", UUID.randomUUID().toString(), "name", str(in, "originFileName")));
            return o("code", 200, "msg", "", "ret", o("xNosToken", str(v, "token"), "bucket", str(v, "bucket"), "object", str(v, "object")));
        }
        if (!path.endsWith("/video/query")) return o("code", 404, "msg", "unknown " + path);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement name : in.getAsJsonArray("objectNames")) {
            JsonObject v = first("vods", x -> name.getAsString().equals(str(x, "object")) && x.has("size"));
            if (v == null) continue;
            def(v, "vid", String.valueOf(++seq));
            found.add(o("objectName", str(v, "object"), "vid", num(v, "vid")));
        }
        return o("code", 200, "msg", "", "ret", o("list", found));
    }

    JsonObject uploaded(Req r, String field, String dir) {
        byte[] b = r.f.get(field);
        if (b == null || b.length == 0) return null;
        String path = "/files/" + dir + "/" + UUID.randomUUID().toString().replace("-", "") + ".png";
        uploads.put(path, b);
        return o("url", BASE + path);
    }

    List<JsonObject> books(Predicate<JsonObject> p, String sort) {
        List<JsonObject> l = newest(where("books", p), "createDate");
        if ("2".equals(sort)) l.sort(Comparator.comparingInt((JsonObject b) -> -where("borrows", x -> str(b, "id").equals(str(x, "bookId"))).size()));
        return l;
    }

    List<JsonObject> channels(String unitId, String scope) {
        List<JsonObject> l = where("channels", x -> unitId.equals(str(x, "unitId")) && scope.equals(str(x, "scope")));
        if (l.isEmpty()) l = where("channels", x -> str(all("units").get(0), "id").equals(str(x, "unitId")) && scope.equals(str(x, "scope")));
        return l;
    }

    JsonArray channelTree(List<JsonObject> chans) {
        return arr(chans.stream().map(c -> {
            List<JsonObject> items = where("vtypes", v -> str(c, "id").equals(str(v, "channelId")) && !str(v, "value").isEmpty()).stream()
                    .map(v -> o("id", str(v, "value"), "name", str(v, "label"))).collect(Collectors.toList());
            if (items.isEmpty()) items.add(o("id", str(c, "id"), "name", str(c, "name")));
            return o("id", str(c, "id"), "name", str(c, "name"), "items", items);
        }).collect(Collectors.toList()));
    }

    JsonObject eventHead(JsonObject n, Req r) {
        return o("id", str(n, "id"), "title", str(n, "title"), "expertNames", str(n, "expertNames"), "eventDate", str(n, "eventDate"),
                "isSurvey", "0", "fill", filled(r, str(n, "id")));
    }

    String filled(Req r, String eventId) { return first("fills", x -> eventId.equals(str(x, "eventId")) && r.uid().equals(str(x, "userId"))) == null ? "0" : "1"; }

    /** The event questionnaire (WebActivity2 opens it with #/?id=..&token=..&serverUrl=..): posts the answers to Information/Fill, then tells the app. */
    static String questionnaire() {
        return html("思享汇调查问卷", "<form id=\"f\"><p>1. 本次活动您是否满意?</p><label><input type=\"radio\" name=\"q1\" value=\"满意\" checked>满意</label>"
                + "<label><input type=\"radio\" name=\"q1\" value=\"一般\">一般</label><p>2. 您的建议</p><textarea name=\"q2\"></textarea>"
                + "<p><button>提交</button></p></form><script>var h={};location.hash.replace(/^#\\/\\?/,'').split('&').forEach(function(kv){var i=kv.indexOf('=');"
                + "if(i>0)h[kv.substring(0,i)]=decodeURIComponent(kv.substring(i+1))});document.getElementById('f').onsubmit=function(e){e.preventDefault();"
                + "var x=new XMLHttpRequest();x.open('POST',h.serverUrl+'m=App&c=Information&a=Fill&token='+encodeURIComponent(h.token));"
                + "x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');x.onload=function(){if(JSON.parse(x.responseText).status==1013)android.setSur('1')};"
                + "x.send('informationId='+encodeURIComponent(h.id)+'&'+new URLSearchParams(new FormData(this)).toString())}</script>");
    }

    JsonObject eventPage(Req r, String idKey, List<JsonObject> rows, String listKey, Function<JsonObject, JsonObject> f) {
        JsonObject n = get("news", r.s(idKey));
        if (n == null) return o("status", 1001, "msg", "活动不存在");
        int pages = Math.max(1, (rows.size() + SIZE - 1) / SIZE), p = r.page();
        JsonObject c = eventHead(n, r);
        c.addProperty("totalPage", String.valueOf(pages));
        c.addProperty("total", String.valueOf(rows.size()));
        if (p > pages) return none();
        if (!rows.isEmpty() || p > 1) put(c, listKey, rows.subList((p - 1) * SIZE, Math.min(rows.size(), p * SIZE)).stream().map(f).collect(Collectors.toList()));
        return one(c);
    }

    JsonObject shareSnap(String type, String link) {
        JsonObject x;
        switch (type) {
            case "2": x = get("files", link); return x == null ? null : o("type", "1".equals(str(x, "isEdata")) ? "8" : "2", "title", str(x, "title"), "content", str(x, "author"), "img", str(x, "img"), "url", "");
            case "3": x = get("books", link); return x == null ? null : o("type", "3", "title", str(x, "name"), "content", str(x, "author"), "img", str(x, "img"), "url", "");
            case "4": x = get("videos", link); return x == null ? null : o("type", "4", "title", str(x, "title"), "content", str(x, "source"), "img", str(x, "img"), "url", str(x, "path"));
            case "5": x = get("news", link); return x == null ? null : o("type", "5", "title", str(x, "title"), "content", str(x, "source"), "img", str(x, "img"), "url", str(x, "url"));
            case "6": x = get("users", link); return x == null ? null : o("type", "6", "title", str(x, "name"), "content", str(x, "position"), "office", dept(x), "img", str(x, "img"), "url", "");
            default: return null;
        }
    }

    // ---------------------------------------------------------------- endpoints
    void on(String ca, H h) { api.put(ca, h); }

    void routes() {
        // account, session, activation
        on("User/login", r -> {
            String acc = r.s("account");
            JsonObject u = first("users", x -> !acc.isEmpty() && (acc.equals(str(x, "phone")) || acc.equals(str(x, "email"))));
            JsonObject req = first("activations", x -> acc.equals(str(x, "phone")) && !"1".equals(str(x, "isPass")));
            if ((u == null || "0".equals(str(u, "active"))) && req != null)
                return o("status", 1021, "msg", "2".equals(str(req, "isPass")) ? "您的激活申请未通过审核,请重新提交" : "账号正在等待管理员审核");
            if (u == null) return bad("账号不存在");
            if (!str(u, "password").equals(r.s("password"))) return bad("账号或密码错误");
            if ("0".equals(str(u, "active"))) return o("status", 1021, "msg", "账号未激活,请先激活");
            String tok = UUID.randomUUID().toString().replace("-", "");
            tokens.put(tok, str(u, "id"));
            u.addProperty("currentUnit", str(u, "unitId"));
            return env(1011, "登录成功", userJson(u, tok));
        });
        on("User/RegisterOpenMethod", r -> one(""));
        on("User/RegisterH5", r -> html("注册", "<p>请联系本单位管理员开通账号,或在登录页进行账号激活。</p>"));
        on("Sms/yzm", r -> {
            if (!r.s("phone").matches("\\d{11}")) return bad("请输入正确的手机号");
            codes.put(r.s("phone"), SMS_CODE);
            System.out.println("backend: sms code for " + r.s("phone") + " is " + SMS_CODE);
            return env(1003, "验证码已发送", null);
        });
        on("User/forgetpwd", r -> {
            if ("2".equals(r.s("type"))) {
                JsonObject u = activeBy("email", r.s("email"));
                if (u == null) return bad("邮箱未注册");
                return o("status", 18, "msg", "重置密码邮件已发送至" + r.s("email"));
            }
            JsonObject u = activeBy("phone", r.s("phone"));
            if (u == null) return bad("手机号未注册");
            if (!codeOk(r.s("phone"), r.s("yzm"))) return bad("验证码错误");
            if (!goodPwd(r.s("password"))) return o("status", 1028, "msg", "密码格式不正确");
            u.addProperty("password", r.s("password"));
            return o("status", 18, "msg", "密码已重置");
        });
        on("User/OfficePhoneByEmail", r -> {
            JsonObject u = activeBy("email", r.s("email"));
            if (u == null) u = activeBy("zuoji", r.s("zuoji"));
            if (u == null) return bad("未找到您的账号信息");
            return one(o("phone", str(unit(str(u, "unitId")), "adminPhone")));
        });
        on("User/changepwd", r -> {
            if (!str(r.me, "password").equals(r.s("opwd"))) return bad("原密码错误");
            if (!goodPwd(r.s("npwd"))) return o("status", 1028, "msg", "密码格式不正确");
            r.me.addProperty("password", r.s("npwd"));
            return done("密码修改成功,请重新登录");
        });
        on("Center/ValidatePwd", r -> str(r.me, "password").equals(r.s("password")) ? o("status", 8, "msg", "") : bad("密码错误"));
        on("Center/Update", r -> {
            JsonObject up = uploaded(r, "img", "avatar");
            if (up != null) { r.me.addProperty("img", str(up, "url")); return env(1013, "修改成功", up); }
            if (r.p.containsKey("phone")) {
                if (!codeOk(r.s("phone"), r.s("yzm"))) return bad("验证码错误");
                if (activeBy("phone", r.s("phone")) != null) return bad("该手机号已被使用");
            }
            if (r.p.containsKey("email") && activeBy("email", r.s("email")) != null) return bad("该邮箱已被使用");
            for (String k : new String[]{"nickname", "sign", "zuoji", "phone", "email"})
                if (r.p.containsKey(k)) r.me.addProperty(k.equals("nickname") ? "nickName" : k, r.s(k));
            return done("修改成功");
        });
        on("Center/UserDetail", r -> {
            JsonObject u = r.me;
            return one(o("img", str(u, "img"), "nickName", str(u, "nickName"), "sign", str(u, "sign"), "name", str(u, "name"),
                    "phone", str(u, "phone"), "zuoji", str(u, "zuoji"), "email", str(u, "email"), "company", str(unit(str(u, "unitId")), "name"),
                    "office", dept(u), "position", str(u, "position"), "level", str(u, "level"), "isEader", str(u, "isEader"), "isOffice", str(u, "isOffice")));
        });
        on("User/tuisong", r -> { r.me.addProperty("istuisong", flag(!"0".equals(str(r.me, "istuisong")))); return done("设置成功"); });
        on("User/lyjianyi", r -> {
            if (r.s("content").isEmpty()) return bad("请输入内容");
            add("feedback", o("userId", r.uid(), "content", r.s("content"), "createDate", now()));
            return done("感谢您的反馈");
        });
        on("User/an_update", r -> one(copy(db.getAsJsonObject("config").getAsJsonObject("update"), "url", BASE + "/files/app-update.apk")));
        on("User/ActivationAccount", r -> activation(r, first("users", x -> "0".equals(str(x, "active")) && r.s("name").equals(str(x, "name")))));
        on("User/ActivationAccountInfo", r -> activation(r, get("users", r.s("userId"))));
        on("User/ActivationByName", r -> {
            JsonObject u = first("users", x -> r.s("name").equals(str(x, "name")));
            if (u == null) return bad("系统内没有您输入的用户信息");
            if (!"0".equals(str(u, "active"))) return o("status", 16, "msg", "您已激活账号");
            JsonObject un = unit(str(u, "unitId"));
            return one(o("id", str(u, "id"), "name", str(u, "name"), "userId", str(u, "id"), "companyId", str(un, "id"), "companyName", str(un, "name"),
                    "officeId", str(u, "deptId"), "officeName", dept(u), "positionId", str(u, "position"), "positionName", str(u, "position"),
                    "levelId", str(u, "level"), "levelName", str(u, "level"), "zuoji", str(u, "zuoji"), "isEader", str(u, "isEader"), "isOffice", str(u, "isOffice")));
        });
        on("User/ActivationBaseInfo", r -> {
            JsonObject u = get("users", r.s("userId"));
            if (u == null) return bad("用户不存在");
            if (!"0".equals(str(u, "active"))) return o("status", 16, "msg", "您已激活账号");
            for (String[] k : new String[][]{{"companyId", "unitId"}, {"officeId", "deptId"}, {"level", "level"}, {"positionId", "position"},
                    {"zuoji", "zuoji"}, {"isEader", "isEader"}, {"isOffice", "isOffice"}})
                if (!r.s(k[0]).isEmpty()) u.addProperty(k[1], r.s(k[0]));
            return done("保存成功");
        });
        on("Public/OfficeChildren", r -> {
            switch (r.s("type")) {
                case "1": return list(all("units").stream().map(x -> o("id", str(x, "id"), "name", str(x, "name"))).collect(Collectors.toList()));
                case "2": return list(where("depts", x -> r.s("parentId").isEmpty() || r.s("parentId").equals(str(x, "unitId")))
                        .stream().map(x -> o("id", str(x, "id"), "name", str(x, "name"))).collect(Collectors.toList()));
                default: return list(all("5".equals(r.s("type")) ? "positions" : "levels"));
            }
        });
        on("User/accountCheckList", r -> {
            if (!"1".equals(str(r.me, "role"))) return bad("无权限");
            boolean todo = "0".equals(r.s("isPass"));
            return paged(r, newest(where("activations", x -> todo == "0".equals(str(x, "isPass"))
                    && (str(x, "unitId").isEmpty() || str(x, "unitId").equals(str(r.me, "unitId")))), "createDate").stream()
                    .map(x -> copy(x, "isPass", num(x, "isPass"), "createDate", Long.parseLong(str(x, "createDate")))).collect(Collectors.toList()));
        });
        on("User/checkActivationAccount", r -> {
            JsonObject a = get("activations", r.s("checkId"));
            if (a == null || !"1".equals(str(r.me, "role"))) return bad("申请不存在");
            a.addProperty("isPass", r.s("isPass"));
            a.addProperty("updateby", str(r.me, "name"));
            if ("1".equals(r.s("isPass"))) {
                JsonObject u = get("users", str(a, "userId"));
                if (u == null) u = add("users", o("unitId", str(r.me, "unitId"), "name", str(a, "name"), "role", "0", "logintype", "1",
                        "img", "", "isView", 0, "isOpenClient", 1, "istuisong", "0", "displayDetail", "0"));
                def(u, "img", BASE + "/files/img/users-" + str(u, "id") + ".png");
                u.addProperty("active", "1");
                u.addProperty("phone", str(a, "phone"));
                u.addProperty("password", str(a, "password"));
            }
            return done("审核完成");
        });

        // units, channels, home feeds
        on("Public/OfficeList", r -> {
            String f = r.s("isOpen");
            Predicate<JsonObject> ok = x -> "0".equals(f) ? "0".equals(str(x, "isOpen")) : !"2".equals(f) || "0".equals(str(x, "displayStudy"));
            JsonObject c = new JsonObject();
            Map<String, List<JsonObject>> prov = new LinkedHashMap<>();
            for (JsonObject u : where("units", ok)) {
                String g = str(u, "group");
                if (g.equals("national")) c.add("nationalDRC", u);
                else if (g.equals("bingtuan")) c.add("bingTuan", u);
                else prov.computeIfAbsent(str(u, "province"), k -> new ArrayList<>()).add(u);
            }
            List<JsonObject> often = new ArrayList<>();
            for (JsonElement e : r.me.has("recent") ? r.me.getAsJsonArray("recent") : new JsonArray()) { JsonObject u = get("units", e.getAsString()); if (u != null && ok.test(u)) often.add(u); }
            put(c, "oftenList", often);
            put(c, "list", prov.entrySet().stream().map(e -> o("province", e.getKey(), "list", e.getValue())).collect(Collectors.toList()));
            return one(c);
        });
        on("Public/OfficeListByKey", r -> {
            String f = r.s("isOpen"), k = r.s("key");
            return paged(r, where("units", x -> !k.isEmpty() && like(k, x, "name", "initials", "sourceName") && ("0".equals(f) ? "0".equals(str(x, "isOpen"))
                    : !"2".equals(f) || "0".equals(str(x, "displayStudy")))).stream().map(x -> copy(x, "nameHtml", mark(str(x, "name"), k))).collect(Collectors.toList()));
        });
        on("Public/SelectOffice", r -> {
            if (get("units", r.s("officeId")) == null) return bad("单位不存在");
            r.me.addProperty("currentUnit", r.s("officeId"));
            JsonArray rec = new JsonArray();
            rec.add(r.s("officeId"));
            if (r.me.has("recent")) for (JsonElement e : r.me.getAsJsonArray("recent")) if (!e.getAsString().equals(r.s("officeId")) && rec.size() < 5) rec.add(e);
            r.me.add("recent", rec);
            return done("");
        });
        for (String[] cs : new String[][]{{"Channel/List", "home"}, {"Channel/StudyList", "study"}})
            on(cs[0], r -> list(channels(r.s("id").isEmpty() ? curUnit(r.me) : r.s("id"), cs[1]).stream().map(c -> o("id", str(c, "id"), "name", str(c, "name"),
                    "type", str(c, "type"), "itemSum", where("vtypes", v -> str(c, "id").equals(str(v, "channelId"))).size())).collect(Collectors.toList())));
        on("Video/Type", r -> list(where("vtypes", v -> r.s("channelId").equals(str(v, "channelId"))).stream()
                .map(v -> o("id", str(v, "id"), "label", str(v, "label"), "value", str(v, "value"), "type", num(v, "type"))).collect(Collectors.toList())));
        on("ChannelItem/List", r -> list(all("classes")));
        for (String ca : new String[]{"Public/IndexData", "Public/StudyData"})
            on(ca, r -> {
                boolean study = ca.endsWith("StudyData");
                String ch = study ? r.s("videoType") : r.s("channelId"), vt = study ? "" : r.s("videoType"), items = r.s("itemId");
                Predicate<JsonObject> p = x -> (ch.isEmpty() ? str(x, "unitId").equals(r.s("officeId")) : ch.equals(str(x, "channelId")))
                        && in(items, str(x, "itemId")) && (vt.isEmpty() || vt.equals(str(x, "videoType")));
                JsonArray bc = broadcast(x -> ch.isEmpty() || ch.equals(str(x, "channelId")), r.me);
                return paged(r, feedRows(p, r.me), a -> o("broadcast", bc, "list", a));
            });
        on("Index/NN", r -> {
            String uid = curUnit(r.me);
            JsonObject un = unit(uid);
            List<JsonObject> cols = channels(uid, "home").stream().map(c -> o("id", str(c, "id"), "img", str(c, "img"), "name", str(c, "name"), "type", str(c, "type"),
                    "resultList", feedRows(x -> str(c, "id").equals(str(x, "channelId")), r.me).stream().filter(x -> !"3".equals(str(x, "displayType"))).limit(7).map(x -> o("title", str(x, "title"),
                            "channel_type_id", str(x, "videoType"), "id", str(x, "id"), "url", str(x, "url"), "displayType", str(x, "displayType"),
                            "isEdata", str(x, "isEdata"))).collect(Collectors.toList()))).collect(Collectors.toList());
            List<JsonObject> other = channels(uid, "nnother").stream().map(c -> o("id", str(c, "id"), "img", str(c, "img"), "name", str(c, "name"),
                    "type", str(c, "type"), "topImg", BASE + "/files/img/top-" + str(c, "id") + ".png")).collect(Collectors.toList());
            Set<String> ids = cols.stream().map(c -> str(c, "id")).collect(Collectors.toSet());
            return one(o("broadcast", broadcast(x -> ids.contains(str(x, "channelId")), r.me), "week", "星期" + "日一二三四五六".charAt(LocalDate.now().getDayOfWeek().getValue() % 7),
                    "weatherImg", BASE + "/files/img/weather.png", "weatherMsg", str(un, "weatherMsg"), "qualityMsg", str(un, "qualityMsg"),
                    "channelList", cols, "otherList", other));
        });
        on("Maintain/getIosFloatLink", r -> one(""));

        // search
        on("Book/keyword_list", r -> {
            List<JsonObject> mine = newest(where("searches", x -> r.uid().equals(str(x, "userId"))), "time");
            Map<String, Long> hot = all("searches").stream().collect(Collectors.groupingBy(x -> str(x, "keyword"), Collectors.counting()));
            return one(o("myList", mine.stream().map(x -> str(x, "keyword")).distinct().limit(10).map(k -> o("keyword", k)).collect(Collectors.toList()),
                    "list", hot.entrySet().stream().sorted((a, b) -> Long.compare(b.getValue(), a.getValue())).limit(10).map(e -> o("keyword", e.getKey())).collect(Collectors.toList())));
        });
        on("Public/CleanSearch", r -> { del("searches", x -> r.uid().equals(str(x, "userId"))); return done("已清空"); });
        on("Channel/SearchParamData", r -> {
            List<JsonObject> units = all("units");
            return one(o("channelList", channelTree(r.s("id").isEmpty() ? where("channels", x -> "home".equals(str(x, "scope"))) : channels(r.s("id"), "home")),
                    "typeList", all("classes"), "bookTypeList", all("booktypes"), "bookSortList", all("booksorts"),
                    "officeList", units.stream().map(x -> o("id", str(x, "id"), "name", str(x, "name"), "sourceName", str(x, "sourceName"), "isOpen", str(x, "isOpen"))).collect(Collectors.toList()),
                    "bookOffoces", units.stream().filter(x -> "0".equals(str(x, "isOpen"))).map(x -> o("id", str(x, "id"), "name", str(x, "name"), "nameHtml", str(x, "name"), "isOpen", "0")).collect(Collectors.toList()),
                    "isContain", 0, "num", 0, "resourceId", ""));
        });
        on("Channel/ByOffice", r -> {
            Set<String> ids = set(r.s("ids"));
            JsonArray tree = channelTree(where("channels", x -> "home".equals(str(x, "scope")) && (ids.isEmpty() || ids.contains(str(x, "unitId")))));
            if (tree.size() == 0) return none();
            int num = -1;
            for (int i = 0; i < tree.size() && num < 0; i++)
                for (JsonElement it : tree.get(i).getAsJsonObject().getAsJsonArray("items")) if (r.s("sourceId").equals(str(it.getAsJsonObject(), "id"))) num = i;
            return one(o("channelList", tree, "isContain", num < 0 && !r.s("sourceId").isEmpty() ? 1 : 0, "num", Math.max(num, 0),
                    "resourceId", num < 0 ? "" : str(tree.get(num).getAsJsonObject(), "id")));
        });
        on("Public/Search", r -> {
            String k = r.s("key"), type = r.s("type"), ct = r.s("channelTypeId");
            if (!k.isEmpty()) add("searches", o("userId", r.uid(), "keyword", k, "time", now()));
            if ("4".equals(type))
                return paged(r, books(x -> like(k, x, "name", "author", "press") && in(r.s("officeId"), str(x, "unitId")) && in(r.s("bookType"), str(x, "typeid")), r.s("bookSort"))
                        .stream().map(b -> o("id", str(b, "id"), "name", str(b, "name"), "pressDate", str(b, "pressDate"), "coverImg", str(b, "img"), "author", str(b, "author"))).collect(Collectors.toList()));
            String t = "1".equals(type) ? "news" : "2".equals(type) ? "files" : "videos";
            return paged(r, newest(where(t, x -> like(k, x, "title", "author", "keyWord", "source") && in(r.s("officeId"), str(x, "unitId")) && in(r.s("itemId"), str(x, "itemId"))
                    && (ct.isEmpty() || ct.equals(str(x, "videoType")) || ct.equals(str(x, "channelId")))), "createDate").stream().map(x -> feed(x, t, r.me)).collect(Collectors.toList()));
        });

        // physical books
        on("Book/morepage_type", r -> list(all("booktypes").stream().map(x -> o("booktypeid", str(x, "id"), "booktypenames", str(x, "name"))).collect(Collectors.toList())));
        on("Book/morepage_paixu", r -> list(all("booksorts")));
        on("Book/morepage_booklist", r -> paged(r, books(x -> (r.s("officeId").isEmpty() || r.s("officeId").equals(str(x, "unitId"))) && (r.s("typeid").isEmpty()
                || r.s("typeid").equals(str(x, "typeid"))), r.s("paixu")).stream().map(b -> o("id", str(b, "id"), "status", str(bookInfo(b, r.me), "status"),
                "author", str(b, "author"), "name", str(b, "name"), "photo", str(b, "img"))).collect(Collectors.toList())));
        on("Book/bookdetail", r -> {
            JsonObject b = book(r.s("bookid"));
            if (b == null) return o("status", 1001, "msg", "该书不存在");
            footprint(r.me, "4", str(b, "id"));
            return one(bookInfo(b, r.me));
        });
        on("Book/bookdetailpage_bj", r -> paged(r, newest(where("comments", x -> "1".equals(str(x, "kind")) && r.s("bookid").equals(str(x, "linkId"))), "createDate")
                .stream().map(c -> circle(c, r.me)).collect(Collectors.toList())));
        on("Book/bookdetailpage_jy", r -> paged(r, newest(where("borrows", x -> r.s("bookid").equals(str(x, "bookId"))), "createDate").stream()
                .map(x -> record(x, "userId")).collect(Collectors.toList())));
        on("Book/bookdetailpage_tj", r -> paged(r, newest(where("recs", x -> "1".equals(str(x, "kind")) && r.s("bookid").equals(str(x, "linkId"))), "createDate").stream()
                .map(x -> record(x, "userId")).collect(Collectors.toList())));
        on("Book/bookdetailpage_bklist", r -> {
            JsonObject b = book(r.s("bookid"));
            List<JsonObject> l = where("books", x -> !str(x, "id").equals(str(b, "id")) && !str(x, "name").equals(str(b, "name")));
            l.sort(Comparator.comparing((JsonObject x) -> !str(x, "typeid").equals(str(b, "typeid"))));
            return l.size() < 3 ? none() : list(l.stream().limit(6).map(x -> mainBook(x, "")).collect(Collectors.toList()));
        });
        on("Book/collect_add", r -> book(r.s("bookid")) == null ? bad("该书不存在") : setRel("c4", r.uid(), r.s("bookid"), true, "收藏成功"));
        on("Book/collect_cancel", r -> setRel("c4", r.uid(), r.s("bookid"), false, "已取消收藏"));
        on("Book/booktj_add", r -> book(r.s("bookid")) != null ? recommend(r, "1", r.s("bookid"))
                : first("vods", x -> r.s("bookid").equals(str(x, "vid"))) != null ? recommend(r, "4", r.s("bookid")) : bad("该书不存在"));
        on("Book/booktj_cancel", r -> { del("recs", x -> r.s("bookid").equals(str(x, "linkId")) && r.uid().equals(str(x, "userId"))); return done("已取消推荐"); });
        on("Book/book_jy", r -> {
            JsonObject b = book(r.s("bookid"));
            if (b == null) return o("status", 1001, "msg", "该书不存在");
            String id = str(b, "id");
            JsonObject bw = openBorrow(id), rs = reservation(id);
            if (bw != null) return bad(r.uid().equals(str(bw, "userId")) ? "您已借阅该书" : "该书已借出");
            if (rs != null && !r.uid().equals(str(rs, "userId"))) return bad("该书已被他人预定");
            int limit = db.getAsJsonObject("config").get("borrowLimit").getAsInt();
            if (where("borrows", x -> r.uid().equals(str(x, "userId")) && str(x, "returnDate").isEmpty()).size() >= limit) return bad("最多同时借阅" + limit + "本");
            del("reserves", x -> id.equals(str(x, "bookId")));
            String due = LocalDate.now().plusDays(30).toString();
            add("borrows", o("bookId", id, "userId", r.uid(), "createDate", now(), "due", due, "renewed", "0", "returnDate", ""));
            footprint(r.me, "4", id);
            return env(1013, "借阅成功", o("notify", "借阅成功,请于" + due + "前归还"));
        });
        on("Book/book_xj", r -> {
            JsonObject b = book(r.s("bookid")), bw = b == null ? null : openBorrow(str(b, "id"));
            if (bw == null || !r.uid().equals(str(bw, "userId"))) return bad("您未借阅该书");
            if ("1".equals(str(bw, "renewed"))) return bad("已续借过,不能再次续借");
            bw.addProperty("due", LocalDate.parse(str(bw, "due")).plusDays(3).toString());
            bw.addProperty("renewed", "1");
            return env(1013, "续借成功,请于" + str(bw, "due") + "前归还", bookInfo(b, r.me));
        });
        on("Book/book_yd", r -> {
            JsonObject b = book(r.s("bookid"));
            if (b == null) return o("status", 1001, "msg", "该书不存在");
            JsonObject bw = openBorrow(str(b, "id"));
            if (bw != null && r.uid().equals(str(bw, "userId"))) return bad("您已借阅该书");
            if (reservation(str(b, "id")) != null) return bad("该书已被预定");
            add("reserves", o("bookId", str(b, "id"), "userId", r.uid(), "createDate", now()));
            return env(1013, "预定成功", bookInfo(b, r.me));
        });
        on("Book/book_ydcancel", r -> {
            JsonObject b = book(r.s("bookid"));
            if (b == null) return o("status", 1001, "msg", "该书不存在");
            del("reserves", x -> str(b, "id").equals(str(x, "bookId")) && r.uid().equals(str(x, "userId")));
            return env(1013, "已取消预定", bookInfo(b, r.me));
        });
        on("Book/book_hs", r -> {
            JsonObject b = book(r.s("bookid")), bw = b == null ? null : openBorrow(str(b, "id")), sh = get("shelves", r.s("locationid"));
            if (bw == null || !r.uid().equals(str(bw, "userId"))) return bad("您未借阅该书");
            if (sh == null) return bad("请选择书架");
            bw.addProperty("returnDate", now());
            b.addProperty("location", str(sh, "names") + " " + r.s("locationrid") + "行 " + r.s("locationcid") + "列");
            return done("归还成功");
        });
        on("Book/shujianlist", r -> {
            JsonObject b = book(r.s("bookid"));
            String u = b != null ? str(b, "unitId") : str(r.me, "unitId");
            List<JsonObject> l = where("shelves", x -> u.equals(str(x, "unitId")));
            return list(l.isEmpty() ? all("shelves") : l);
        });
        on("BookComment/Add", r -> book(r.s("id")) == null ? bad("该书不存在") : r.s("content").isEmpty() ? bad("请输入内容") : comment(r.me, "1", r));
        on("FileInfoComment/Add", r -> {
            JsonObject f = get("files", r.s("id"));
            return f == null ? bad("文件不存在") : r.s("content").isEmpty() ? bad("请输入内容") : comment(r.me, kindOf(f), r);
        });
        for (String c : new String[]{"BookComment", "FileInfoComment"}) {
            on(c + "/AddItem", this::replyAdd);
            on(c + "/CommentDelete", this::commentDel);
        }
        for (String[] ca : new String[][]{{"Biji/biji_zan", "1"}, {"FileInfoComment/addTop", "1"}, {"Biji/biji_zancancel", ""}, {"FileInfoComment/CancelTop", ""}})
            on(ca[0], r -> get("comments", r.s("id")) == null ? bad("评论不存在") : setRel("like", r.uid(), r.s("id"), !ca[1].isEmpty(), ca[1].isEmpty() ? "已取消点赞" : "点赞成功"));

        // e-books and normative documents
        for (String ca : new String[]{"FileInfo/BookDetail", "FileInfo/FileDetail"})
            on(ca, r -> {
                JsonObject f = get("files", r.s("id"));
                if (f == null) return o("status", 1001, "msg", "文件不存在");
                footprint(r.me, "2", str(f, "id"));
                return one(fileInfo(f, r.me));
            });
        on("FileInfo/BookRelevant", r -> {
            List<JsonObject> l = where("files", x -> "0".equals(str(x, "isEdata")) && !r.s("id").equals(str(x, "id")));
            return l.size() < 3 ? none() : list(l.stream().limit(6).map(BackendServer::mainFile).collect(Collectors.toList()));
        });
        on("FileInfo/Recommend", r -> list(where("files", x -> "1".equals(str(x, "isEdata")) && !r.s("id").equals(str(x, "id"))).stream().limit(5)
                .map(x -> o("id", str(x, "id"), "title", str(x, "title"), "writingNum", str(x, "writingNum"), "writingDate", str(x, "writingDate"), "img", str(x, "img"),
                        "guifanType", str(x, "guifanType"), "author", str(x, "author"), "guihuajieduan", str(x, "guihuajieduan"), "tellDate", str(x, "tellDate"))).collect(Collectors.toList())));
        on("FileInfoComment/CommentList", r -> paged(r, newest(where("comments", x -> !"1".equals(str(x, "kind")) && r.s("id").equals(str(x, "linkId"))), "createDate")
                .stream().map(c -> circle(c, r.me)).collect(Collectors.toList())));
        on("FileInfo/ReadList", r -> paged(r, newest(where("reads", x -> r.s("id").equals(str(x, "fileId"))), "createDate").stream()
                .map(x -> record(x, "userId")).collect(Collectors.toList())));
        on("FileInfo/RecommendList", r -> paged(r, newest(where("recs", x -> !"1".equals(str(x, "kind")) && r.s("id").equals(str(x, "linkId"))), "createDate").stream()
                .map(x -> record(x, "userId")).collect(Collectors.toList())));
        on("FileInfo/ReadFile", r -> {
            if (get("files", r.s("id")) != null) add("reads", o("fileId", r.s("id"), "userId", r.uid(), "createDate", now()));
            return done("");
        });
        on("FileInfo/saveRead", r -> {
            del("progress", x -> r.s("id").equals(str(x, "fileId")) && r.uid().equals(str(x, "userId")));
            add("progress", o("fileId", r.s("id"), "userId", r.uid(), "lastPage", r.s("lastPage").isEmpty() ? "1" : r.s("lastPage")));
            return done("");
        });
        on("FileInfoCollection/Add", r -> get("files", r.s("id")) == null ? bad("文件不存在") : setRel("c2", r.uid(), r.s("id"), true, "收藏成功"));
        on("FileInfoCollection/Cancel", r -> setRel("c2", r.uid(), r.s("id"), false, "已取消收藏"));
        on("FileInfoRecommend/Add", r -> { JsonObject f = get("files", r.s("id")); return f == null ? bad("文件不存在") : recommend(r, kindOf(f), r.s("id")); });
        on("FileInfoRecommend/Cancel", r -> { del("recs", x -> r.s("id").equals(str(x, "linkId")) && r.uid().equals(str(x, "userId"))); return done("已取消推荐"); });

        // news and videos
        on("Information/IsCollection", r -> {
            if (get("news", r.s("id")) != null) footprint(r.me, "1", r.s("id"));
            return one(o("isCollection", flag(rel("c1", r.uid(), r.s("id")))));
        });
        on("Information/Collection", r -> get("news", r.s("id")) == null ? bad("新闻不存在") : setRel("c1", r.uid(), r.s("id"), true, "收藏成功"));
        on("Information/CancelCollection", r -> setRel("c1", r.uid(), r.s("id"), false, "已取消收藏"));
        on("Video/Play", r -> {
            JsonObject v = get("videos", r.s("linkId"));
            if (v == null) return bad("视频不存在");
            v.addProperty("playCount", num(v, "playCount") + 1);
            footprint(r.me, "3", r.s("linkId"));
            return done("");
        });
        on("VideoCollection/Add", r -> get("videos", r.s("id")) == null ? bad("视频不存在") : setRel("c3", r.uid(), r.s("id"), true, "收藏成功"));
        on("VideoCollection/Cancel", r -> setRel("c3", r.uid(), r.s("id"), false, "已取消收藏"));

        // events
        on("Information/YuGaoDetail", r -> eventPage(r, "id", newest(where("asks", x -> r.s("id").equals(str(x, "eventId"))), "commentDate"), "comments", x -> {
            JsonObject u = get("users", str(x, "userId"));
            return o("id", str(x, "id"), "clientUserId", str(u, "id"), "clientUserName", str(u, "name"), "avatarUrl", str(u, "img"),
                    "commentDate", str(x, "commentDate"), "comment", str(x, "comment"));
        }));
        on("Information/GetSignUser", r -> eventPage(r, "informationId", newest(rels("sign", r.s("informationId")), "time"), "users", x -> {
            JsonObject u = get("users", str(x, "u"));
            return o("id", str(u, "id"), "clientUserId", str(u, "id"), "clientUserName", str(u, "name"), "avatarUrl", str(u, "img"),
                    "commentDate", str(x, "time"), "signDate", str(x, "time"));
        }));
        on("Information/GetVideosByPage", r -> eventPage(r, "informationId", newest(where("evideos", x -> r.s("informationId").equals(str(x, "eventId"))), "createDate"),
                "videos", x -> copy(x, "reply", str(x, "createBy"), "snapshotUrl", BASE + "/files/img/ev-" + str(x, "id") + ".png", "origUrl", BASE + "/files/video/ev-" + str(x, "id") + ".mp4",
                        "downloadOrigUrl", BASE + "/files/video/ev-" + str(x, "id") + ".mp4")));
        on("Information/AddYuGaoComment", r -> {
            if (get("news", r.s("informationId")) == null) return bad("活动不存在");
            if (r.s("comment").isEmpty()) return bad("请输入问题");
            add("asks", o("eventId", r.s("informationId"), "userId", r.uid(), "comment", r.s("comment"), "commentDate", now()));
            return o("status", 26, "msg", "提问成功");
        });
        on("Information/GetQrcodeUrl", r -> get("news", r.s("informationId")) == null ? bad("活动不存在") : one(BASE + "/files/qr/" + r.s("informationId") + ".png"));
        on("Information/SignSxh", r -> {
            if (get("news", r.s("informationId")) == null) return bad("活动不存在");
            if (rel("sign", r.uid(), r.s("informationId"))) return o("status", 10, "msg", "您已签到");
            setRel("sign", r.uid(), r.s("informationId"), true, "");
            return o("status", 10, "msg", "签到成功");
        });
        on("Information/Fill", r -> {
            if (get("news", r.s("informationId")) == null) return bad("活动不存在");
            del("fills", x -> r.s("informationId").equals(str(x, "eventId")) && r.uid().equals(str(x, "userId")));
            add("fills", o("eventId", r.s("informationId"), "userId", r.uid(), "q1", r.s("q1"), "q2", r.s("q2"), "time", now()));
            return done("提交成功");
        });
        on("Information/GetFill", r -> env(1013, "", o("isFill", filled(r, r.s("id")))));
        on("Information/GetVideosById", r -> { JsonObject v = get("evideos", r.s("videoId")); return v == null ? bad("视频不存在") : one(v); });

        // "my" centre
        on("Center/Index", r -> {
            JsonObject u = r.me, un = unit(curUnit(u));
            return one(o("img", str(u, "img"), "name", str(u, "name"), "sign", str(u, "sign"), "integral", String.valueOf(num(u, "integral")),
                    "isSign", flag(today().equals(str(u, "lastSign"))), "signNum", String.valueOf(num(u, "signNum")), "displayIntegral", 0,
                    "adminPhone", str(un, "adminPhone"), "menus", un.has("menus") ? un.get("menus") : new JsonArray()));
        });
        on("Center/Sign", r -> {
            JsonObject u = r.me;
            if (today().equals(str(u, "lastSign"))) return bad("今天已经签到过了");
            int streak = LocalDate.now().minusDays(1).toString().equals(str(u, "lastSign")) ? num(u, "signNum") + 1 : 1;
            u.addProperty("signNum", streak);
            u.addProperty("lastSign", today());
            u.addProperty("integral", num(u, "integral") + 5);
            return env(10, "签到成功", o("integral", 5, "continueDay", streak, "newIntegral", num(u, "integral")));
        });
        on("Center/Integral", r -> html("积分说明", "<p>每日签到 +5 积分。</p>"));
        on("Center/Help", r -> html("帮助中心", "<p>扫描图书二维码即可借阅,归还时请选择书架位置。</p>"));
        on("Public/VersionHistory", r -> html("版本历史", "<p>当前版本</p>"));
        on("Center/Ranking", r -> html("阅读排行", "<ol>" + all("books").stream().sorted(Comparator.comparingInt((JsonObject b) -> -where("borrows",
                x -> str(b, "id").equals(str(x, "bookId"))).size())).limit(10).map(b -> "<li>" + esc(str(b, "name")) + "</li>").collect(Collectors.joining()) + "</ol>"));
        on("Center/Statistics", r -> html("统计中心", "<p>图书 " + table("books").size() + " 册, 电子资源 " + table("files").size() + " 份, 借阅 "
                + table("borrows").size() + " 次, 阅读 " + table("reads").size() + " 次</p>"));
        on("Center/Collection", r -> {
            String type = r.s("type");
            String[] tables = {"", "news", "files", "videos", "books"};
            if (!type.matches("[1-4]")) return bad("类型错误");
            String t = tables[Integer.parseInt(type)];
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject x : newest(where("rels", x -> ("c" + type).equals(str(x, "t")) && r.uid().equals(str(x, "u"))), "time")) {
                JsonObject it = get(t, str(x, "l"));
                if (it != null) out.add(type.equals("2") ? mainFile(it) : type.equals("4") ? mainBook(it, str(it, "press")) : feed(it, t, r.me));
            }
            return paged(r, out);
        });
        on("Center/History", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject x : newest(where("footprints", x -> r.uid().equals(str(x, "userId"))), "time")) {
                String k = str(x, "kind");
                JsonObject it = get(new String[]{"", "news", "files", "videos", "books"}[Integer.parseInt(k)], str(x, "linkId"));
                if (it == null) continue;
                JsonObject row = k.equals("4") ? o("displayType", "4", "id", str(it, "id"), "title", str(it, "name"), "author", str(it, "author"), "img", str(it, "img"))
                        : feed(it, new String[]{"", "news", "files", "videos"}[Integer.parseInt(k)], r.me);
                row.addProperty("createDate", str(x, "time"));
                rows.add(row);
            }
            return paged(r, rows, a -> {
                Map<String, JsonArray> g = new LinkedHashMap<>();
                for (JsonElement e : a) g.computeIfAbsent(day(str(e.getAsJsonObject(), "createDate")), d -> new JsonArray()).add(e);
                return arr(g.entrySet().stream().map(e -> o("time", e.getKey(), "list", e.getValue())).collect(Collectors.toList()));
            });
        });
        on("Center/Comment", r -> {
            List<JsonObject> l = newest(where("comments", x -> !"3".equals(r.s("type")) || r.uid().equals(str(x, "userId"))), "createDate");
            if ("2".equals(r.s("type"))) l.sort(Comparator.comparingInt((JsonObject c) -> -rels("like", str(c, "id")).size()));
            return paged(r, l.stream().map(c -> circle(c, r.me)).collect(Collectors.toList()));
        });
        on("User/reading", r -> paged(r, newest(where("borrows", x -> r.uid().equals(str(x, "userId")) && str(x, "returnDate").isEmpty()), "createDate").stream()
                .map(x -> mainBook(book(str(x, "bookId")), "应还日期:" + str(x, "due"))).collect(Collectors.toList())));
        on("User/yuding", r -> paged(r, newest(where("reserves", x -> r.uid().equals(str(x, "userId"))), "createDate").stream()
                .map(x -> mainBook(book(str(x, "bookId")), "预定日期:" + day(str(x, "createDate")))).collect(Collectors.toList())));
        on("User/readhistory", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject x : where("borrows", x -> r.uid().equals(str(x, "userId"))))
                l.add(copy(mainBook(book(str(x, "bookId")), str(x, "createDate")), "status", str(x, "returnDate").isEmpty() ? "借阅中" : "已归还", "time", str(x, "createDate")));
            Set<String> seen = new HashSet<>();
            for (JsonObject x : newest(where("reads", x -> r.uid().equals(str(x, "userId"))), "createDate"))
                if (seen.add(str(x, "fileId")) && get("files", str(x, "fileId")) != null)
                    l.add(copy(mainFile(get("files", str(x, "fileId"))), "status", "已阅读", "time", str(x, "createDate")));
            return paged(r, newest(l, "time"));
        });
        on("Center/BookDemandList", r -> {
            String since = LocalDateTime.now().minusDays(30).format(MIN);
            List<JsonObject> l = newest(where("demands", x -> !"2".equals(r.s("type")) || str(x, "createtime").compareTo(since) >= 0), "createtime");
            if ("3".equals(r.s("type"))) l.sort(Comparator.comparingInt((JsonObject x) -> -rels("vote", str(x, "id")).size()));
            return paged(r, l.stream().map(x -> {
                JsonObject u = get("users", str(x, "userId"));
                return copy(x, "user", str(u, "name"), "useravatar", str(u, "img"), "isding", rel("vote", r.uid(), str(x, "id")) ? "1" : "0",
                        "dcount", String.valueOf(rels("vote", str(x, "id")).size()));
            }).collect(Collectors.toList()));
        });
        on("User/bookneedapplyadd", r -> {
            if (r.s("bookname").isEmpty()) return bad("请输入书名");
            JsonObject up = uploaded(r, "bookphoto", "demand");
            add("demands", o("userId", r.uid(), "names", r.s("bookname"), "bookauthor", r.s("bookauthor"), "bookcbs", r.s("bookcbs"),
                    "bookcbyear", r.s("bookcbyear"), "bookImg", up == null ? BASE + "/files/img/demand.png" : str(up, "url"), "createtime", now()));
            return done("提交成功");
        });
        on("User/bookneedapplyding", r -> get("demands", r.s("bnaid")) == null ? bad("申请不存在") : rel("vote", r.uid(), r.s("bnaid")) ? bad("您已投票")
                : setRel("vote", r.uid(), r.s("bnaid"), true, "投票成功"));
        on("User/bookneedapplydingcancel", r -> setRel("vote", r.uid(), r.s("bnaid"), false, "已取消投票"));
        on("ApplyFile/Submit", r -> {
            if (r.s("name").isEmpty()) return bad("请输入文件名称");
            JsonObject up = uploaded(r, "img", "apply");
            add("fileapps", o("userId", r.uid(), "name", r.s("name"), "remarks", r.s("remarks"), "img", up == null ? "" : str(up, "url"), "createDate", now()));
            return done("提交成功");
        });

        // messages, sharing, contacts
        on("Message/ReadAll", r -> one(o("len", where("messages", x -> r.uid().equals(str(x, "to")) && "0".equals(str(x, "read"))).size()
                + where("sysmsgs", x -> r.uid().equals(str(x, "userId")) && "0".equals(str(x, "read"))).size())));
        on("User/messagelist", r -> {
            String me = r.uid();
            List<JsonObject> rows = new ArrayList<>();
            List<JsonObject> sys = newest(where("sysmsgs", x -> me.equals(str(x, "userId"))), "createDate");
            if (!sys.isEmpty()) rows.add(o("id", "system", "type", "1", "name", "系统消息", "content", str(sys.get(0), "content"), "createDate", str(sys.get(0), "createDate"),
                    "readCount", sys.stream().filter(x -> "0".equals(str(x, "read"))).count(), "img", BASE + "/files/img/system.png", "url", ""));
            JsonObject fresh = db.getAsJsonObject("config").getAsJsonObject("fresh");
            if (fresh != null) rows.add(copy(fresh, "id", "fresh", "type", "3", "name", "新鲜动态", "readCount", 0, "img", BASE + "/files/img/fresh.png"));
            Map<String, JsonObject> last = new LinkedHashMap<>();
            for (JsonObject m : newest(where("messages", x -> me.equals(str(x, "from")) || me.equals(str(x, "to"))), "createDate"))
                last.putIfAbsent(me.equals(str(m, "from")) ? str(m, "to") : str(m, "from"), m);
            for (Map.Entry<String, JsonObject> e : last.entrySet()) {
                JsonObject u = get("users", e.getKey()), m = e.getValue();
                rows.add(o("id", e.getKey(), "type", "2", "name", str(u, "name"), "img", str(u, "img"), "url", "", "createDate", str(m, "createDate"),
                        "content", str(m, "message").isEmpty() ? "[链接]" + str(m, "title") : str(m, "message"),
                        "readCount", where("messages", x -> me.equals(str(x, "to")) && e.getKey().equals(str(x, "from")) && "0".equals(str(x, "read"))).size()));
            }
            long unread = rows.stream().mapToLong(x -> num(x, "readCount")).sum();
            return paged(r, rows, a -> o("allReadCount", unread, "list", a));
        });
        on("User/messageDetail", r -> {
            String me = r.uid(), other = r.s("uid");
            JsonObject u = get("users", other);
            if (u == null) return o("status", 1001, "msg", "用户不存在");
            List<JsonObject> ms = where("messages", x -> me.equals(str(x, "from")) && other.equals(str(x, "to")) || other.equals(str(x, "from")) && me.equals(str(x, "to")));
            ms.sort(Comparator.comparing((JsonObject x) -> str(x, "createDate")));
            Map<String, JsonArray> days = new LinkedHashMap<>();
            for (JsonObject m : ms) {
                if (me.equals(str(m, "to"))) m.addProperty("read", "1");
                JsonObject from = get("users", str(m, "from"));
                days.computeIfAbsent(day(str(m, "createDate")), d -> new JsonArray()).add(copy(m, "faceImg", str(from, "img"), "name", str(from, "name"),
                        "isMy", flag(me.equals(str(m, "from"))), "createDate", str(m, "createDate").length() > 11 ? str(m, "createDate").substring(11) : ""));
            }
            if (r.page() > 1) return none();
            return o("status", 1003, "msg", "", "total", "1", "content", o("id", other, "name", str(u, "name"), "office", dept(u),
                    "list", days.entrySet().stream().map(e -> o("time", e.getKey(), "messages", e.getValue())).collect(Collectors.toList())));
        });
        on("User/messageSysList", r -> {
            List<JsonObject> l = newest(where("sysmsgs", x -> r.uid().equals(str(x, "userId"))), "createDate");
            JsonObject out = paged(r, l.stream().map(JsonObject::deepCopy).collect(Collectors.toList()));
            l.forEach(x -> x.addProperty("read", "1"));
            return out;
        });
        on("Share/Index", r -> {
            List<JsonObject> lately = new ArrayList<>();
            if (r.me.has("lately")) for (JsonElement e : r.me.getAsJsonArray("lately")) { JsonObject u = get("users", e.getAsString()); if (u != null) lately.add(card(u, "")); }
            String unit = curUnit(r.me);
            return one(o("latelyUsers", lately, "officeUsers", where("users", x -> unit.equals(str(x, "unitId")) && !"0".equals(str(x, "active"))
                    && !r.uid().equals(str(x, "id"))).stream().map(x -> card(x, "")).collect(Collectors.toList())));
        });
        on("Share/SearchUsers", r -> list(where("users", x -> !r.s("key").isEmpty() && !"0".equals(str(x, "active")) && like(r.s("key"), x, "name", "phone"))
                .stream().map(x -> card(x, r.s("key"))).collect(Collectors.toList())));
        on("Share/CompanyUsers", r -> list(where("users", x -> r.s("officeId").equals(str(x, "unitId")) && !"0".equals(str(x, "active")))
                .stream().map(x -> card(x, "")).collect(Collectors.toList())));
        on("Share/Share", r -> {
            JsonObject snap = shareSnap(r.s("type"), r.s("linkId"));
            if (snap == null) return bad("分享的内容不存在");
            Set<String> to = set(r.s("userIds"));
            if (to.isEmpty()) return bad("请选择分享对象");
            JsonArray lately = new JsonArray();
            for (String id : to) {
                if (get("users", id) == null) continue;
                add("messages", copy(snap, "from", r.uid(), "to", id, "linkId", r.s("linkId"), "message", r.s("message"), "createDate", now(), "read", "0"));
                lately.add(id);
            }
            if (r.me.has("lately")) for (JsonElement e : r.me.getAsJsonArray("lately")) if (!to.contains(e.getAsString()) && lately.size() < 10) lately.add(e);
            r.me.add("lately", lately);
            return done("分享成功");
        });
        on("Office/MailList", r -> {
            String unit = r.s("officeId").isEmpty() ? str(r.me, "unitId") : r.s("officeId");
            List<JsonObject> users = where("users", x -> unit.equals(str(x, "unitId")) && !"0".equals(str(x, "active")));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject d : where("depts", x -> unit.equals(str(x, "unitId")))) {
                List<JsonObject> us = users.stream().filter(x -> str(d, "id").equals(str(x, "deptId"))).map(x -> card(x, "")).collect(Collectors.toList());
                if (!us.isEmpty()) out.add(o("name", str(d, "name"), "count", String.valueOf(us.size()), "users", us));
            }
            return list(out);
        });
        on("Office/MailOfficeList", r -> list(all("units").stream().map(x -> o("name", str(x, "name"), "id", str(x, "id"), "initials", str(x, "initials"),
                "userCount", String.valueOf(where("users", u -> str(x, "id").equals(str(u, "unitId")) && !"0".equals(str(u, "active"))).size()))).collect(Collectors.toList())));
        on("User/Search", r -> {
            String k = r.s("key");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject un : all("units")) {
                List<JsonObject> us = where("users", x -> !k.isEmpty() && str(un, "id").equals(str(x, "unitId")) && !"0".equals(str(x, "active")) && like(k, x, "name", "phone"))
                        .stream().map(x -> card(x, k)).collect(Collectors.toList());
                if (!us.isEmpty()) out.add(o("id", str(un, "id"), "name", str(un, "name"), "items", us));
            }
            return list(out);
        });
        on("User/UserDetailInfo", r -> { JsonObject u = get("users", r.s("id")); return u == null ? o("status", 1001, "msg", "用户不存在") : one(card(u, "")); });

        // library administration (role "1")
        on("bookshelf/Detail", r -> {
            JsonObject b = book(r.s("bookid"));
            if (b == null) return o("status", 1001, "msg", "未找到该书");
            return one(o("id", str(b, "id"), "name", str(b, "name"), "author", str(b, "author"), "press", str(b, "press"), "pressDate", str(b, "pressDate")));
        });
        on("User/adminbooklocationsetadd", r -> {
            JsonObject b = book(r.s("bookid"));
            if (!"1".equals(str(r.me, "role"))) return bad("无权限");
            if (b == null) return bad("未找到该书");
            if (first("batch", x -> r.uid().equals(str(x, "adminId")) && str(b, "id").equals(str(x, "bookId"))) != null) return bad("该书已在待上架列表中");
            add("batch", o("adminId", r.uid(), "bookId", str(b, "id"), "createDate", now()));
            return done("添加成功");
        });
        on("User/adminbooklocationsetlist", r -> {
            List<JsonObject> mine = where("batch", x -> r.uid().equals(str(x, "adminId")));
            return paged(r, mine.stream().map(x -> o("id", str(x, "id"), "booknames", str(book(str(x, "bookId")), "name"), "count", String.valueOf(mine.size())))
                    .collect(Collectors.toList()));
        });
        on("User/adminbooklocationsetdel", r -> { del("batch", x -> r.s("id").equals(str(x, "id")) && r.uid().equals(str(x, "adminId"))); return done("删除成功"); });
        on("User/adminbooklocationsetconfrim", r -> {
            JsonObject sh = get("shelves", r.s("locationid"));
            List<JsonObject> mine = where("batch", x -> r.uid().equals(str(x, "adminId")));
            if (sh == null) return bad("请选择书架");
            if (mine.isEmpty()) return bad("没有待上架的图书");
            for (JsonObject x : mine) book(str(x, "bookId")).addProperty("location", str(sh, "names") + " " + r.s("locationrid") + "行 " + r.s("locationcid") + "列");
            del("batch", x -> r.uid().equals(str(x, "adminId")));
            return done("上架成功");
        });
        on("User/adminbookphotoadd", r -> {
            JsonObject b = book(r.s("bookid"));
            if (!"1".equals(str(r.me, "role"))) return bad("无权限");
            if (b == null) return bad("未找到该书");
            JsonObject up = uploaded(r, "photo", "cover");
            if (up == null) return bad("请选择封面图片");
            b.addProperty("img", str(up, "url"));
            return done("上传成功");
        });
    }

    JsonObject activation(Req r, JsonObject pre) {
        String phone = r.s("phone");
        if (activeBy("phone", phone) != null || pre != null && !"0".equals(str(pre, "active"))) return o("status", 16, "msg", "您已激活账号");
        if (r.s("name").isEmpty() && pre == null || !phone.matches("\\d{11}")) return bad("请填写姓名和正确的手机号");
        if (!codeOk(phone, r.s("yzm"))) return bad("验证码错误");
        if (!goodPwd(r.s("password"))) return o("status", 1028, "msg", "密码格式不正确");
        del("activations", x -> phone.equals(str(x, "phone")) && !"1".equals(str(x, "isPass")));
        add("activations", o("name", pre == null ? r.s("name") : str(pre, "name"), "phone", phone, "email", r.s("email"), "password", r.s("password"),
                "deptName", pre == null ? "" : dept(pre), "position", str(pre, "position"), "isPass", "0", "updateby", "",
                "createDate", String.valueOf(java.time.Instant.now().toEpochMilli()), "applyPhone", phone, "deptItem", "", "userId", str(pre, "id"), "unitId", str(pre, "unitId")));
        return done("账号已提交管理员审核，请等待短信或邮件通知！");
    }
}
