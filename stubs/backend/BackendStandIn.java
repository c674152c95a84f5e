/*
 * Answers the app's HTTP calls in memory. handle sorts each proxied request into bucket access,
 * the STS token, a PHP service or a file download. PHP services go through call to helpers that
 * read and write the tables loaded from the seed JSON. Table and bucket state is shared between
 * the server's threads and is read or written under the object's monitor, and reset brings both
 * back to the seed.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * 后端替身：代替本应用在固定地址上的 PHP 后端（http://203.0.113.10/app/service/X.php、
 * .../18jingcong/service/X.php、http://203.0.113.23/app/service/X.php）、STS 令牌服务（.../sts-server/sts.php）
 * 和 OSS 存储桶 jingcong（jingcong.oss-cn-hangzhou.aliyuncs.com）。
 * 它是一个 HTTP 代理目标：JVM 设 http.proxyHost=127.0.0.1、http.proxyPort=端口，
 * 请求以绝对地址到达这里，按最后一段文件名（ProjectListService.php …）分派，与主机和前缀无关。
 * https（STS 令牌服务）：第二个端口是 TLS 代理，JVM 设 https.proxyHost=127.0.0.1、https.proxyPort=该端口；
 * 它答 CONNECT 203.0.113.10:443，用 standin.p12 的自签名证书（密码 standin，SAN ip:203.0.113.10）解开 TLS，
 * 把请求转给上面的 HTTP 端口（按 Host 头分派）。STS 只经此 TLS 代理才给令牌，明文请求答 404。
 * 别的主机的 CONNECT 答 404，https 图片照旧静默失败。
 * 数据在内存里，起点是 seed.json；应用添加的一切都存起来再读回，每个回答都由数据算出。
 * 单独启动：javac -cp gson.jar -d /tmp/standin stubs/backend/*.java
 *          java --add-opens jdk.httpserver/com.sun.net.httpserver=ALL-UNNAMED \
 *               -cp /tmp/standin:stubs:gson.jar backend.BackendStandIn 18080 stubs/seed.json [18443]
 * 再试：curl -x http://127.0.0.1:18080 'http://203.0.113.10/app/service/NormTitleListService.php'
 */
public class BackendStandIn {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String BUCKET = "jingcong";
    private static final String BUCKET_URL = "http://jingcong.oss-cn-hangzhou.aliyuncs.com/";
    private static final String TLS_HOST = "203.0.113.10"; // 证书（standin.p12）所对的主机
    private static final String[] PROJECT_KEYS = {"id", "project", "price", "start", "end", "status", "remark"};
    private static final String[] DIARY_KEYS = {"id", "content", "diaryDate", "image1", "image2"};
    private static final String[] COST_KEYS = {"id", "name", "file", "price", "allPrice", "count", "type", "unit", "remark", "diaryDate"};
    private static final String[] RECORD_KEYS = {"project", "material", "price", "unit", "parameter", "provider", "address", "mobile", "createDate", "remark"};

    private final HttpServer server;
    private final ServerSocket tls;
    private final Set<Integer> tunnels = ConcurrentHashMap.newKeySet(); // TLS 代理转来的连接（其本地端口）
    private final ExecutorService pool;
    private final String seed;
    private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
    private final Map<String, byte[]> bucket = new LinkedHashMap<>();
    private int requestCount;

    private BackendStandIn(int port, int tlsPort, String seed) throws IOException {
        this.seed = seed;
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-" + port);
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
        SSLContext ssl = sslContext();
        tls = new ServerSocket(tlsPort, 0, InetAddress.getLoopbackAddress());
        pool.execute(() -> {
            while (!tls.isClosed()) {
                try {
                    Socket client = tls.accept();
                    pool.execute(() -> tunnel(client, ssl, port));
                } catch (IOException | RuntimeException e) {
                    // 关闭时 accept 抛出
                }
            }
        });
    }

    // ---------------------------------------------------------------- 对外 API（测试使用）

    /** 在 127.0.0.1:port（HTTP）和 127.0.0.1:tlsPort（TLS 代理）上启动，数据取自类路径上的 /seed.json。 */
    public static BackendStandIn start(int port, int tlsPort) {
        try (InputStream in = BackendStandIn.class.getResourceAsStream("/seed.json")) {
            if (in == null) throw new IllegalStateException("类路径上没有 /seed.json");
            return new BackendStandIn(port, tlsPort, new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 回到种子数据，存储桶清空。 */
    public synchronized void reset() {
        Map<String, List<Map<String, Object>>> data =
                GSON.fromJson(seed, new TypeToken<Map<String, List<Map<String, Object>>>>() {}.getType());
        tables.clear();
        for (Map.Entry<String, List<Map<String, Object>>> e : data.entrySet()) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> r : e.getValue()) rows.add(new LinkedHashMap<>(r));
            tables.put(e.getKey(), rows);
        }
        bucket.clear();
    }

    public void stop() {
        try {
            tls.close();
        } catch (IOException ignored) {
        }
        server.stop(0);
        pool.shutdownNow();
    }

    /** OSS 里的对象（按 key）。 */
    public synchronized Map<String, byte[]> bucket() {
        return new LinkedHashMap<>(bucket);
    }

    /** 某张表里存的行（副本），如 "project"、"diary"、"cost"、"message"。 */
    public synchronized List<Map<String, Object>> rows(String table) {
        List<Map<String, Object>> copy = new ArrayList<>();
        for (Map<String, Object> r : table(table)) copy.add(new LinkedHashMap<>(r));
        return copy;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        int tlsPort = args.length > 2 ? Integer.parseInt(args[2]) : port + 363;
        if (args.length > 1) {
            new BackendStandIn(port, tlsPort, Files.readString(Path.of(args[1])));
        } else {
            start(port, tlsPort);
        }
        System.out.println("后端替身已启动：代理 127.0.0.1:" + port + "，TLS 代理 127.0.0.1:" + tlsPort);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            URI uri = ex.getRequestURI();
            String path = uri.getPath() == null ? "" : uri.getPath();
            String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host"));
            byte[] body = ex.getRequestBody().readAllBytes();
            String name = path.substring(path.lastIndexOf('/') + 1);

            if ("CONNECT".equals(method)) {                 // https 走 TLS 代理的端口，这里不代理
                send(ex, 404, null, new byte[0]);
            } else if (host.startsWith(BUCKET + ".")) {      // OSS 存储桶
                oss(ex, method, path.startsWith("/") ? path.substring(1) : path, body);
            } else if ("sts.php".equals(name)) {             // STS 临时密钥：只经 https 给
                if (!tunnels.contains(ex.getRemoteAddress().getPort())) send(ex, 404, null, new byte[0]);
                else json(ex, map("StatusCode", 200, "AccessKeyId", "STS.standin", "AccessKeySecret", "secret",
                        "SecurityToken", "token", "Expiration", "2099-12-31T23:59:59Z"));
            } else if (name.endsWith(".php")) {              // PHP 服务
                P p = new P();
                p.parseForm(uri.getRawQuery());
                String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
                if (type.startsWith("multipart/")) p.parseMultipart(body, ex.getRequestHeaders().getFirst("Content-Type"));
                else if (!type.contains("json")) p.parseForm(new String(body, StandardCharsets.UTF_8));
                Object answer;
                synchronized (this) {
                    answer = call(name, p);
                }
                if (answer == null) send(ex, 404, null, new byte[0]);
                else if (answer instanceof String) send(ex, 200, "text/plain;charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
                else json(ex, answer);
            } else {                                         // 文件下载
                byte[] file = fileBytes(path);
                if (file == null) send(ex, 404, null, new byte[0]);
                else send(ex, 200, "application/octet-stream", file);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, null, new byte[0]);
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- TLS 代理

    /** 服务端 TLS：类路径上的 /standin.p12（自签名，密码 standin）。 */
    private static SSLContext sslContext() throws IOException {
        char[] password = "standin".toCharArray();
        try (InputStream in = BackendStandIn.class.getResourceAsStream("/standin.p12")) {
            if (in == null) throw new IllegalStateException("类路径上没有 /standin.p12");
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            return ssl;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** 一个 CONNECT：读请求头，答 200，解开 TLS，与 HTTP 端口互相转发，直到一方关闭。 */
    private void tunnel(Socket client, SSLContext ssl, int port) {
        try (Socket raw = client) {
            StringBuilder head = new StringBuilder();
            InputStream in = raw.getInputStream();
            for (int b; !head.toString().endsWith("\r\n\r\n") && (b = in.read()) >= 0; ) head.append((char) b);
            if (!head.toString().startsWith("CONNECT " + TLS_HOST + ":")) {
                raw.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            raw.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            SSLSocket s = (SSLSocket) ssl.getSocketFactory().createSocket(raw, TLS_HOST, raw.getPort(), true);
            s.setUseClientMode(false);
            Socket http = new Socket(InetAddress.getLoopbackAddress(), port);
            tunnels.add(http.getLocalPort());
            pool.execute(() -> relay(http, s));
            relay(s, http);
            tunnels.remove(http.getLocalPort());
        } catch (IOException | RuntimeException e) {
            // 客户端断开或握手失败：这条连接作罢
        }
    }

    /** from 读到的字节写给 to；一方关闭，两边都关。 */
    private static void relay(Socket from, Socket to) {
        try (from; to) {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException | RuntimeException ignored) {
        }
    }

    private void oss(HttpExchange ex, String method, String key, byte[] body) throws IOException {
        // A PUT stores the body under its key without checking the request's signature, unlike
        // OSS, which rejects a write with a non-matching signature unless the bucket allows
        // anonymous writes.
        if ("PUT".equals(method)) {
            String requestId;
            synchronized (this) {
                bucket.put(key, body);
                requestId = "STANDIN" + (++requestCount);
            }
            exactHeader(ex.getResponseHeaders(), "ETag", "\"" + md5(body) + "\"");
            exactHeader(ex.getResponseHeaders(), "x-oss-request-id", requestId);
            send(ex, 200, null, new byte[0]);
        } else {
            byte[] data;
            synchronized (this) {
                data = bucket.get(key);
            }
            if (data == null) send(ex, 404, null, new byte[0]);
            else send(ex, 200, "application/octet-stream", data);
        }
    }

    /** 文件表里 fileUrl 的路径与请求路径相同时，送回它的内容。 */
    private synchronized byte[] fileBytes(String path) {
        for (Map<String, Object> r : table("file")) {
            if (path.equals(URI.create(s(r, "fileUrl")).getPath())) return s(r, "content").getBytes(StandardCharsets.UTF_8);
        }
        return null;
    }

    private static void json(HttpExchange ex, Object answer) throws IOException {
        send(ex, 200, "application/json;charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String contentType, byte[] data) throws IOException {
        if (contentType != null) ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) ex.getResponseBody().write(data);
    }

    /** JDK 会把头名改写成 Etag / X-oss-request-id，OSS SDK 只认原样或全小写：直接写进内部的 map。 */
    @SuppressWarnings("unchecked")
    private static void exactHeader(Headers headers, String name, String value) {
        try {
            Field f = Headers.class.getDeclaredField("map");
            f.setAccessible(true);
            ((Map<String, List<String>>) f.get(headers)).put(name, new ArrayList<>(List.of(value)));
        } catch (ReflectiveOperationException | RuntimeException e) {
            headers.set(name, value); // 没有 --add-opens 时只能这样
        }
    }

    // ---------------------------------------------------------------- 服务分派

    private Object call(String service, P p) {
        switch (service) {
            case "LoginService.php": return login(p);
            case "CheckUserRightService.php": return checkRight(p, "projectRight", true);
            case "CheckUserRight2Service.php": return checkRight(p, "right2", false);
            case "CheckUserRightBossService.php": return checkRight(p, "bossRight", true);
            case "ProjectListService.php": return projectList(p);
            case "ProjectAddService.php": return projectAdd(p);
            case "ProjectUserListService.php": return projectUserList(p);
            case "ProjectDiaryListService.php": return diaryList(p);
            case "ProjectDiaryAddService.php": return diaryAdd(p);
            case "DiaryDetailService.php": return diaryDetail(p);
            case "WordFileAddService.php": return wordFileAdd(p);
            case "CostAddService.php": return costAdd(p);
            case "CostAllCashService.php":
            case "CostDetialAllAndWaitService.php": return projectPays(p);
            case "ExpendListService.php": return expendList(p);
            case "ExpendDetailService.php": return expendDetail(p);
            case "CostDetailPayAllAndWaitService.php": return typePays(p);
            case "CostDetailListService.php": return payList(p);
            case "CostDetailAddService.php": return payAdd(p);
            case "CollectClosePriceService.php": return closePrice(p);
            case "ProjectDetailListService.php": return detailList(p);
            case "ProjectDetailAddService.php": return detailAdd(p);
            case "IncomeListService.php": return incomeList(p);
            case "IncomeAddService.php": return incomeAdd(p);
            case "RemitListService.php": return remitList(p);
            case "RemitAddService.php": return remitAdd(p);
            case "MaterialTypeService.php": return pickAll(table("materialType"), "id", "type");
            case "MaterialUnitService.php": return pickAll(where("materialUnit", r -> p.blank("typeId") || is(r, "typeId", p.get("typeId"))), "id", "unit");
            case "MaterialRecordListService.php": return recordList(p);
            case "MaterialRecordAddService.php": return recordAdd(p);
            case "NormTitleListService.php": return pickAll(table("norm"), "id", "title");
            case "NormDetailService.php": return normDetail(p);
            case "CompanyService.php": return company(p);
            case "WordListService.php": return wordList(p);
            case "FileListService.php": return fileList(p);
            case "MessageAddService.php": return messageAdd(p);
            case "MessageUpdateService.php": return messageUpdate(p);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- 用户与权限

    private Object login(P p) {
        Map<String, Object> u = first("user", r -> is(r, "username", p.get("username")) && is(r, "password", p.get("password")));
        if (p.blank("username") || u == null) return fail("用户名或密码错误");
        return map("code", 200, "msg", "登录成功", "userId", s(u, "id"), "username", s(u, "username"),
                "userTypeList", s(u, "userTypeList"));
    }

    /** 请求里的用户：先按 userId，再按 username。 */
    private Map<String, Object> user(P p) {
        if (!p.blank("userId")) return find("user", p.get("userId"));
        return first("user", r -> !p.blank("username") && is(r, "username", p.get("username")));
    }

    /** 用户的某项权限："all" 为全部，否则是逗号分隔的项目 id。 */
    private boolean allowed(P p, String right, String projectId) {
        Map<String, Object> u = user(p);
        if (u == null) return false;
        String v = s(u, right);
        return "all".equals(v) || (projectId != null && !projectId.isEmpty() && Arrays.asList(v.split(",")).contains(projectId));
    }

    private Object checkRight(P p, String right, boolean perProject) {
        if (perProject && project(p) == null) return fail("项目不存在");
        return allowed(p, right, perProject ? p.get("projectId") : null) ? ok("有权限") : fail("没有权限");
    }

    /** 写操作前的检查：缺项、项目不存在、没有权限时给出 400 的回答，否则 null。 */
    private Map<String, Object> deny(P p, String right, String projectId, String... required) {
        String missing = p.missing(required);
        if (missing != null) return fail(missing);
        if (projectId != null && find("project", projectId) == null) return fail("项目不存在");
        if (!allowed(p, right, projectId)) return fail("没有权限");
        return null;
    }

    // ---------------------------------------------------------------- 项目

    private Map<String, Object> project(P p) {
        return p.blank("projectId") ? null : find("project", p.get("projectId"));
    }

    private Object projectList(P p) {
        List<Map<String, Object>> list = where("project", r -> (p.blank("state") || is(r, "status", p.get("state")))
                && has(p.get("keyword"), r, "project", "remark"));
        return pickAll(list, PROJECT_KEYS);
    }

    private Object projectAdd(P p) {
        String missing = p.missing("name", "项目名称不能为空", "price", "合同价不能为空", "start", "项目开始时间不能为空",
                "end", "项目结束时间不能为空", "status", "请选择项目状态");
        if (missing != null) return fail(missing);
        Map<String, Object> u = user(p);
        insert("project", map("project", p.get("name"), "price", p.get("price"), "start", p.get("start"), "end", p.get("end"),
                "status", p.get("status"), "remark", p.get("remark"), "userId", u == null ? p.get("userId") : s(u, "id"),
                "username", u == null ? p.get("username") : s(u, "username"), "createDate", now()));
        return ok("添加成功");
    }

    /** 项目的人员：创建者为老板，按比例分成 100。 */
    private Object projectUserList(P p) {
        Map<String, Object> pr = project(p);
        List<Map<String, Object>> list = new ArrayList<>();
        if (pr != null) list.add(map("typeName", "老板", "username", s(pr, "username"), "profit", "100", "profitType", "按比例"));
        return list;
    }

    // ---------------------------------------------------------------- 日记与消费

    private Object diaryList(P p) {
        if (project(p) == null) return fail("项目不存在");
        String pid = p.get("projectId");
        String kw = p.get("keyword");
        List<Map<String, Object>> costs = where("cost", r -> is(r, "projectId", pid) && has(kw, r, "name", "type", "unit", "remark"));
        List<Map<String, Object>> diaries = where("diary", r -> is(r, "projectId", pid) && (has(kw, r, "content")
                || costs.stream().anyMatch(c -> is(c, "diaryDate", s(r, "diaryDate")))));
        diaries.sort(Comparator.comparing((Map<String, Object> r) -> s(r, "diaryDate")).thenComparing(r -> idNum(r)).reversed());
        return map("code", 200, "diaryList", pickAll(diaries, DIARY_KEYS), "costList", pickAll(costs, COST_KEYS));
    }

    /** 添加今天/昨天的日记；带 diaryId 时修改那篇日记。 */
    private Object diaryAdd(P p) {
        if (!p.blank("diaryId")) {
            Map<String, Object> d = find("diary", p.get("diaryId"));
            if (d == null) return fail("日记不存在");
            Map<String, Object> denied = deny(p, "projectRight", s(d, "projectId"), "content", "日记内容不能为空");
            if (denied != null) return denied;
            d.put("content", p.get("content"));
            if (!p.blank("image1")) d.put("image1", p.get("image1"));
            if (!p.blank("image2")) d.put("image2", p.get("image2"));
            return ok("修改成功");
        }
        Map<String, Object> denied = deny(p, "projectRight", p.get("projectId"), "projectId", "项目不能为空",
                "content", "日记内容不能为空", "diaryType", "日记类型不能为空");
        if (denied != null) return denied;
        String date;
        if ("today".equals(p.get("diaryType"))) date = LocalDate.now().toString();
        else if ("yesterday".equals(p.get("diaryType"))) date = LocalDate.now().minusDays(1).toString();
        else return fail("日记类型错误");
        if (first("diary", r -> is(r, "projectId", p.get("projectId")) && is(r, "diaryDate", date)) != null) {
            return fail("该日期已有日记");
        }
        insert("diary", map("projectId", p.get("projectId"), "content", p.get("content"), "diaryDate", date,
                "image1", p.get("image1"), "image2", p.get("image2"), "userId", p.get("userId"), "username", p.get("username")));
        return ok("添加成功");
    }

    private Object diaryDetail(P p) {
        Map<String, Object> d = p.blank("diaryId") ? null : find("diary", p.get("diaryId"));
        return d == null ? fail("日记不存在") : pick(d, DIARY_KEYS);
    }

    /** 图片以 multipart 上传（file、imageName），存进桶里，回答它的地址（纯文本）。 */
    private Object wordFileAdd(P p) {
        byte[] file = p.files.get("file");
        if (file == null) return fail("没有文件");
        String key = "images/word/" + (p.blank("imageName") ? "word" + System.currentTimeMillis() : p.get("imageName"));
        bucket.put(key, file);
        return BUCKET_URL + key;
    }

    private Object costAdd(P p) {
        Map<String, Object> denied = deny(p, "projectRight", p.get("projectId"), "projectId", "项目不能为空",
                "type", "请输入类型", "name", "请输入名称", "count", "请输入数量", "price", "请输入单价", "allPrice", "请输入总价");
        if (denied != null) return denied;
        // 同名类别共用一个 typeId
        Map<String, Object> same = first("cost", r -> is(r, "type", p.get("type")));
        String typeId = same != null ? s(same, "typeId") : String.valueOf(maxId("cost", "typeId") + 1);
        insert("cost", map("projectId", p.get("projectId"), "typeId", typeId, "type", p.get("type"), "name", p.get("name"),
                "count", p.get("count"), "unit", p.get("unit"), "price", p.get("price"), "allPrice", p.get("allPrice"),
                "remark", p.get("remark"), "file", "", "diaryDate", LocalDate.now().toString(),
                "userId", p.get("userId"), "username", p.get("username")));
        return ok("添加成功");
    }

    // ---------------------------------------------------------------- 支出（消费按类别汇总）与支付

    /** 项目的需支出（消费总价之和）与已支出（支付之和）。 */
    private Object projectPays(P p) {
        if (project(p) == null) return fail("项目不存在");
        String pid = p.get("projectId");
        return map("code", 200, "msg", "获取成功", "allPay", num(sum(where("cost", r -> is(r, "projectId", pid)), "allPrice")),
                "hasPay", num(sum(where("costDetail", r -> is(r, "projectId", pid)), "cash")));
    }

    /** 项目的消费按类别分组，每组一行：id = typeId。 */
    private Object expendList(P p) {
        Map<String, List<Map<String, Object>>> groups = new LinkedHashMap<>();
        for (Map<String, Object> c : where("cost", r -> !p.blank("projectId") && is(r, "projectId", p.get("projectId")))) {
            groups.computeIfAbsent(s(c, "typeId"), k -> new ArrayList<>()).add(c);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, Object>>> g : groups.entrySet()) {
            list.add(map("id", g.getKey(), "typeId", g.getKey(), "typeName", s(g.getValue().get(0), "type"),
                    "allPrice", text(sum(g.getValue(), "allPrice"))));
        }
        return list;
    }

    private List<Map<String, Object>> costsOfType(P p) {
        String typeId = p.get("typeId");
        if (p.blank("typeId")) {
            Map<String, Object> c = find("cost", p.get("costId"));
            typeId = c == null ? "" : s(c, "typeId");
        }
        String t = typeId;
        return where("cost", r -> is(r, "projectId", p.get("projectId")) && is(r, "typeId", t));
    }

    private Object expendDetail(P p) {
        return pickAll(costsOfType(p), "id", "name", "count", "unit", "price", "allPrice", "diaryDate");
    }

    /** 某类别的需支出（该类消费总价之和）与已支出（这些消费的支付之和）。 */
    private Object typePays(P p) {
        if (project(p) == null) return fail("项目不存在");
        List<Map<String, Object>> costs = costsOfType(p);
        List<String> ids = new ArrayList<>();
        for (Map<String, Object> c : costs) ids.add(s(c, "id"));
        return map("code", 200, "msg", "获取成功", "allPay", num(sum(costs, "allPrice")),
                "hasPay", num(sum(where("costDetail", r -> ids.contains(s(r, "costId"))), "cash")));
    }

    private Object payList(P p) {
        return pickAll(where("costDetail", r -> is(r, "costId", p.get("costId"))), "id", "cash", "remark", "createDate");
    }

    private Object payAdd(P p) {
        Map<String, Object> cost = p.blank("costId") ? null : find("cost", p.get("costId"));
        if (cost == null || (!p.blank("projectId") && !is(cost, "projectId", p.get("projectId")))) return fail("消费不存在");
        Map<String, Object> denied = deny(p, "projectRight", s(cost, "projectId"), "cash", "请输入金额");
        if (denied != null) return denied;
        insert("costDetail", map("projectId", s(cost, "projectId"), "costId", s(cost, "id"), "cash", p.get("cash"),
                "remark", p.get("remark"), "createDate", now(), "userId", p.get("userId"), "username", p.get("username")));
        return ok("添加成功");
    }

    // ---------------------------------------------------------------- 项目明细、结算价、收入、汇款

    /** 结算价：合同金额 + 项目明细总价之和（字符串）。 */
    private Object closePrice(P p) {
        Map<String, Object> pr = project(p);
        if (pr == null) return fail("项目不存在");
        return map("code", 200, "msg", "获取成功", "pactPrice", s(pr, "price"),
                "detailPrice", text(sum(where("projectDetail", r -> is(r, "projectId", s(pr, "id"))), "allPrice")));
    }

    private Object detailList(P p) {
        return pickAll(where("projectDetail", r -> is(r, "projectId", p.get("projectId"))),
                "detail", "price", "unit", "allPrice", "remark");
    }

    private Object detailAdd(P p) {
        Map<String, Object> denied = deny(p, "projectRight", p.get("projectId"), "projectId", "项目不能为空",
                "detail", "请输入项目描述", "price", "请输入价格", "unit", "请输入单位", "allPrice", "请输入总价");
        if (denied != null) return denied;
        insert("projectDetail", map("projectId", p.get("projectId"), "detail", p.get("detail"), "price", p.get("price"),
                "unit", p.get("unit"), "allPrice", p.get("allPrice"), "remark", p.get("remark"), "createDate", now(),
                "userId", p.get("userId"), "username", p.get("username")));
        return ok("添加成功");
    }

    /** 收入按 typeId 排序；typeId 为整数。 */
    private Object incomeList(P p) {
        List<Map<String, Object>> incomes = where("income", r -> is(r, "projectId", p.get("projectId")));
        incomes.sort(Comparator.comparingLong(r -> Long.parseLong(s(r, "typeId"))));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : incomes) {
            list.add(map("typeId", Integer.parseInt(s(r, "typeId")), "typeName", s(r, "typeName"), "pay", s(r, "pay"),
                    "remark", s(r, "remark"), "createDate", s(r, "createDate")));
        }
        return list;
    }

    private Object incomeAdd(P p) {
        Map<String, Object> denied = deny(p, "bossRight", p.get("projectId"), "projectId", "项目不能为空",
                "typeName", "请输入收入类型", "pay", "请输入金额");
        if (denied != null) return denied;
        // 每个不同的类别名称一个 typeId
        Map<String, Object> same = first("income", r -> is(r, "typeName", p.get("typeName")));
        String typeId = same != null ? s(same, "typeId") : String.valueOf(maxId("income", "typeId") + 1);
        insert("income", map("projectId", p.get("projectId"), "typeId", typeId, "typeName", p.get("typeName"),
                "pay", p.get("pay"), "remark", p.get("remark"), "createDate", now(),
                "userId", p.get("userId"), "username", p.get("username")));
        return ok("添加成功");
    }

    private Object remitList(P p) {
        return pickAll(where("remit", r -> is(r, "projectId", p.get("projectId"))), "id", "pay", "createDate");
    }

    private Object remitAdd(P p) {
        Map<String, Object> denied = deny(p, "bossRight", p.get("projectId"), "projectId", "项目不能为空", "pay", "请输入金额");
        if (denied != null) return denied;
        insert("remit", map("projectId", p.get("projectId"), "pay", p.get("pay"), "createDate", now(),
                "userId", p.get("userId"), "username", p.get("username")));
        return ok("添加成功");
    }

    // ---------------------------------------------------------------- 材料记录、标准、企业文化、词条、文件、消息

    private Object recordList(P p) {
        return pickAll(where("materialRecord", r -> (p.blank("type") || is(r, "type", p.get("type")))
                && has(p.get("keyword"), r, "material", "provider", "project", "parameter", "address", "remark")), RECORD_KEYS);
    }

    /** type "0" 供应商（带 unitId），"1" 仓库。 */
    private Object recordAdd(P p) {
        Map<String, Object> denied = deny(p, "right2", null, "type", "材料类型不能为空",
                "material", "请输入材料名称", "price", "请输入价格");
        if (denied != null) return denied;
        String unit = "";
        if (!p.blank("unitId")) {
            Map<String, Object> u = find("materialUnit", p.get("unitId"));
            if (u == null) return fail("单位不存在");
            unit = s(u, "unit");
        }
        insert("materialRecord", map("type", p.get("type"), "project", p.get("project"), "material", p.get("material"),
                "price", p.get("price"), "unitId", p.get("unitId"), "unit", unit, "parameter", p.get("parameter"),
                "provider", p.get("provider"), "address", p.get("address"), "mobile", p.get("mobile"),
                "remark", p.get("remark"), "createDate", now(), "userId", p.get("userId"), "username", p.get("username")));
        return ok("添加成功");
    }

    private Object normDetail(P p) {
        Map<String, Object> n = p.blank("titleId") ? null : find("norm", p.get("titleId"));
        return n == null ? fail("标准不存在") : ok(s(n, "content"));
    }

    /** 企业文字：type "norm"（企业文化）或 "store"（仓库须知），HTML 放在 msg 里。 */
    private Object company(P p) {
        Map<String, Object> c = first("company", r -> is(r, "type", p.get("type")));
        return c == null ? fail("没有内容") : ok(s(c, "content"));
    }

    private Object wordList(P p) {
        return pickAll(where("word", r -> has(p.get("keyword"), r, "title", "content")), "id", "title", "content");
    }

    /** type "1" 项目文件、"2" 其他文件；projectId 为空的文件属于每个项目。 */
    private Object fileList(P p) {
        return pickAll(where("file", r -> is(r, "type", p.get("type"))
                && (s(r, "projectId").isEmpty() || is(r, "projectId", p.get("projectId")))
                && has(p.get("keyword"), r, "fileName")), "fileName", "fileUrl");
    }

    private Object messageAdd(P p) {
        String missing = p.missing("messageType", "请输入消息类型", "remark", "请输入内容");
        if (missing != null) return fail(missing);
        insert("message", map("messageType", p.get("messageType"), "remark", p.get("remark"), "imageUrl", p.get("imageUrl"),
                "state", "0", "createDate", now(), "userId", p.get("userId"), "username", p.get("username")));
        return ok("提交成功");
    }

    /** 标记消息为已处理（state "1"）。 */
    private Object messageUpdate(P p) {
        Map<String, Object> m = p.blank("messageId") ? null : find("message", p.get("messageId"));
        if (m == null) return fail("消息不存在");
        if (!allowed(p, "right2", null)) return fail("没有权限");
        if (is(m, "state", "1")) return fail("消息已处理");
        m.put("state", "1");
        m.put("handleUserId", p.get("userId"));
        m.put("handleDate", now());
        return ok("处理成功");
    }

    // ---------------------------------------------------------------- 数据小工具

    private List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    private List<Map<String, Object>> where(String name, Predicate<Map<String, Object>> test) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : table(name)) if (test.test(r)) list.add(r);
        return list;
    }

    private Map<String, Object> first(String name, Predicate<Map<String, Object>> test) {
        List<Map<String, Object>> list = where(name, test);
        return list.isEmpty() ? null : list.get(0);
    }

    private Map<String, Object> find(String name, String id) {
        return first(name, r -> is(r, "id", id));
    }

    private long maxId(String name, String key) {
        long max = 0;
        for (Map<String, Object> r : table(name)) {
            try {
                max = Math.max(max, Long.parseLong(s(r, key)));
            } catch (NumberFormatException ignored) {
            }
        }
        return max;
    }

    private void insert(String name, Map<String, Object> row) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", String.valueOf(maxId(name, "id") + 1));
        r.putAll(row);
        table(name).add(r);
    }

    private static long idNum(Map<String, Object> r) {
        try {
            return Long.parseLong(s(r, "id"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String s(Map<String, Object> r, String key) {
        Object v = r.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    private static boolean is(Map<String, Object> r, String key, String value) {
        return value != null && value.equals(s(r, key));
    }

    /** 关键字为空，或某个字段包含它。 */
    private static boolean has(String keyword, Map<String, Object> r, String... keys) {
        if (keyword == null || keyword.isEmpty()) return true;
        for (String k : keys) if (s(r, k).contains(keyword)) return true;
        return false;
    }

    private static Map<String, Object> pick(Map<String, Object> r, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) m.put(k, s(r, k));
        return m;
    }

    private static List<Map<String, Object>> pickAll(List<Map<String, Object>> rows, String... keys) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : rows) list.add(pick(r, keys));
        return list;
    }

    private static BigDecimal sum(List<Map<String, Object>> rows, String key) {
        BigDecimal total = BigDecimal.ZERO;
        for (Map<String, Object> r : rows) {
            try {
                total = total.add(new BigDecimal(s(r, key).trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return total;
    }

    /** JSON 数字：整数时不带小数点。 */
    private static Object num(BigDecimal b) {
        return b.stripTrailingZeros().scale() <= 0 ? (Object) b.longValue() : (Object) b.doubleValue();
    }

    private static String text(BigDecimal b) {
        return b.signum() == 0 ? "0" : b.stripTrailingZeros().toPlainString();
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(String msg) {
        return map("code", 200, "msg", msg);
    }

    private static Map<String, Object> fail(String msg) {
        return map("code", 400, "msg", msg);
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- 请求参数

    /** 请求参数：查询串 + 表单体 + multipart（文件部分放在 files）。 */
    private static class P {
        final Map<String, String> values = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        /** 没有、为空或为 "null" 都算没有，回答 ""。 */
        String get(String key) {
            String v = values.get(key);
            return v == null || "null".equals(v) ? "" : v;
        }

        boolean blank(String key) {
            return get(key).trim().isEmpty();
        }

        /** 参数为 键, 提示, 键, 提示 …：返回第一个缺项的提示。 */
        String missing(String... keyAndMsg) {
            for (int i = 0; i < keyAndMsg.length; i += 2) if (blank(keyAndMsg[i])) return keyAndMsg[i + 1];
            return null;
        }

        void parseForm(String form) {
            if (form == null || form.isEmpty()) return;
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    values.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
                } catch (IllegalArgumentException ignored) {
                }
            }
        }

        void parseMultipart(byte[] body, String contentType) {
            Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
            if (!bm.find()) return;
            byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            Pattern namePattern = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"");
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
                int headEnd = indexOf(body, blankLine, start);
                if (headEnd < 0) break;
                int next = indexOf(body, delim, headEnd + 4);
                if (next < 0) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2)); // 去掉分隔符前的 CRLF
                Matcher nm = namePattern.matcher(head);
                if (nm.find()) {
                    if (head.toLowerCase().contains("filename=")) files.put(nm.group(1), data);
                    else values.put(nm.group(1), new String(data, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }

        private static int indexOf(byte[] data, byte[] part, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
                for (int j = 0; j < part.length; j++) if (data[i + j] != part[j]) continue outer;
                return i;
            }
            return -1;
        }
    }
}
