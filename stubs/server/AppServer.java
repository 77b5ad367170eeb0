/*
 * Stand-in for the app's own server (it can't be had here): a small HTTP server on 127.0.0.1 that
 * answers the calls ApiRetrofit makes. Plain JDK, started with java's single-file launcher:
 *
 *     java stubs/server/AppServer.java [port [prices]]   (from the project folder; default port
 *                                        8765, as in res/values api_base_url)
 *
 * GET  goods/prices   the price list from the prices file, by default prices.csv beside this file
 *                     (code 1)
 * POST user/login     signs in: a new user token
 * GET  user/info      the token's profile: not a member, no free uses left, registered when signed in,
 *                     with a membership due time already past (the moment the token was issued)
 * POST log/click      keeps a click; GET log/click gives back every click kept
 * POST pay/alipay     an Alipay order string; POST pay/wxprepay a WeChat prepay record
 * Every POST is a form whose sign must be SignForInster's (HMAC-SHA256 over the sorted k=v pairs);
 * a wrong one is refused with code 0. Payment itself never succeeds here: the Alipay stand-in
 * answers unpaid and no WeChat is installed. Users and clicks live in memory until it stops.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AppServer {
    /** The same secret as SignForInster's. */
    static final String SECRET = "voicesend-stand-in-secret";
    static final String[] COLUMNS = {"id", "goodsName", "payType", "price", "yuanPrice", "huiyuanDays", "description", "quanZhong"};

    static final List<Map<String, String>> goods = new ArrayList<>();
    /** token -> when it was issued (yyyy-MM-dd HH:mm:ss) */
    static final Map<String, String> users = new ConcurrentHashMap<>();
    static final List<String> clicks = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        for (String line : Files.readAllLines(Path.of(args.length > 1 ? args[1] : "stubs/server/prices.csv"), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] cells = line.split(",");
            Map<String, String> entry = new HashMap<>();
            for (int i = 0; i < COLUMNS.length; i++) {
                entry.put(COLUMNS[i], cells[i].trim());
            }
            goods.add(entry);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", AppServer::handle);
        server.start();
        System.out.println("AppServer listening on http://127.0.0.1:" + port + "/");
    }

    static void handle(HttpExchange ex) throws IOException {
        String answer;
        try {
            answer = answer(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex);
        } catch (RuntimeException e) {
            answer = refuse(String.valueOf(e.getMessage()));
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + answer);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(answer.startsWith("{") ? 200 : 404, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    static String answer(String method, String path, HttpExchange ex) throws IOException {
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        if (method.equals("GET")) {
            switch (path) {
                case "/goods/prices":
                    return "{\"code\":1,\"msg\":\"success\",\"info\":["
                            + goods.stream().map(AppServer::json).collect(Collectors.joining(",")) + "]}";
                case "/user/info":
                    String registered = users.get(String.valueOf(query.get("userToken")));
                    if (registered == null) {
                        return refuse("用户不存在");
                    }
                    // No membership and no free uses: voice and Groupvoice must be above 0 and
                    // WechatGroupSendFriendss 0 or more for a free use, so -1 leaves none. A signed-in
                    // user always has a due time; a new user's is the sign-in moment, already past.
                    return "{\"code\":1,\"msg\":\"success\",\"info\":{\"memberstate\":0,\"ismember\":false,"
                            + "\"membershipduetime\":\"" + registered + "\","
                            + "\"registertime\":\"" + registered + "\",\"Invitationnumber\":\"0\",\"totalrevenue\":\"0.0\","
                            + "\"Discount\":true,\"username\":\"普通用户\",\"voice\":0,\"Groupvoice\":0,\"WechatGroupSendFriendss\":-1}}";
                case "/log/click":
                    synchronized (clicks) {
                        return "{\"code\":1,\"msg\":\"success\",\"info\":[" + String.join(",", clicks) + "]}";
                    }
                default:
                    return "not found";
            }
        }
        Map<String, String> body = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (!sign(body).equals(body.get("sign"))) {
            return refuse("签名错误");
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        switch (path) {
            case "/user/login":
                String token = UUID.randomUUID().toString().replace("-", "");
                users.put(token, now);
                return "{\"code\":1,\"msg\":\"success\",\"info\":{\"userToken\":\"" + token + "\"}}";
            case "/log/click":
                Map<String, String> click = new TreeMap<>(body);
                click.remove("sign");
                click.put("time", now);
                synchronized (clicks) {
                    clicks.add(json(click));
                }
                return "{\"code\":1,\"msg\":\"success\"}";
            case "/pay/alipay":
                Map<String, String> entry = order(body, "zfb");
                return "{\"code\":1,\"msg\":\"success\",\"orderString\":\"out_trade_no=" + tradeNo() + "&subject="
                        + escape(entry.get("goodsName")) + "&total_amount=" + entry.get("price") + "\"}";
            case "/pay/wxprepay":
                order(body, "wx");
                Map<String, String> app = new TreeMap<>(Map.of("appid", "wx0000000000000000", "partnerid", "1900000000",
                        "prepayid", "wx" + tradeNo(), "noncestr", UUID.randomUUID().toString().replace("-", ""),
                        "timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
                app.put("sign", sign(app));
                return "{\"code\":1,\"msg\":\"success\",\"info\":{\"errorMsg\":\"success\",\"responseData\":{\"app_response\":"
                        + json(app) + "}}}";
            default:
                return "not found";
        }
    }

    /**
     * An order for a signed-in user, for goods of the list, at the price its channel charges for
     * that goods (MemberActivity sends the WeChat entry's id with either channel's price).
     */
    static Map<String, String> order(Map<String, String> body, String payType) {
        if (!users.containsKey(String.valueOf(body.get("userToken")))) {
            throw new IllegalArgumentException("用户不存在");
        }
        Map<String, String> named = goods.stream().filter(g -> g.get("id").equals(body.get("goodsId"))).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("商品不存在"));
        Map<String, String> entry = goods.stream().filter(g -> g.get("goodsName").equals(named.get("goodsName"))
                && g.get("payType").equals(payType)).findFirst().orElseThrow(() -> new IllegalArgumentException("商品不存在"));
        if (new BigDecimal(entry.get("price")).compareTo(new BigDecimal(String.valueOf(body.get("total_amount")))) != 0) {
            throw new IllegalArgumentException("金额错误");
        }
        return entry;
    }

    static String tradeNo() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + (int) (Math.random() * 1000);
    }

    /** HMAC-SHA256 hex of the sorted k=v pairs (sign left out), joined with &. */
    static String sign(Map<String, String> params) {
        String plain = new TreeMap<>(params).entrySet().stream().filter(e -> !e.getKey().equals("sign"))
                .map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(plain.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    static String refuse(String msg) {
        return "{\"code\":0,\"msg\":\"" + escape(msg) + "\",\"info\":{\"errorMsg\":\"" + escape(msg) + "\"}}";
    }

    static String json(Map<String, String> map) {
        return map.entrySet().stream().map(e -> "\"" + escape(e.getKey()) + "\":\"" + escape(e.getValue()) + "\"")
                .collect(Collectors.joining(",", "{", "}"));
    }

    static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
