// Stands in for the server the app talks to (and its face and picture hosts), not served here: a
// loopback HTTP server answering every call the app makes from state loaded out of data.json.
package standin;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;

/**
 * The app's server on 127.0.0.1, at the port of the system property "community.server". People,
 * groups, roles, cards and orders come from data.json; codes, tokens, face pictures, face changes
 * and ID card sides live in memory. It stands in for the pay service too: an order stays unpaid
 * until a test pays it ({@link #pay}); payment/query and psrv/order only report it.
 */
public class ServerStandIn {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] ADDR = {"district", "property_service_staff", "enterprise", "school", "construct", "campus", "property"};
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList("POST /facex/api/v1/account/sms/send",
            "POST /facex/api/v2/customer/app/login", "GET /ad_store/api/v1/adpics/mini_program_list"));

    private final HttpServer server;
    private final String base;
    private final JsonObject data;
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Map<String, byte[]> faces = new HashMap<>();
    private final Map<String, List<LocalDateTime>> faceChanges = new HashMap<>();
    private final Map<String, Set<String>> idSides = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int serial;

    private ServerStandIn(String base) throws IOException {
        this.base = base.replaceAll("/+$", "");
        try (InputStream in = ServerStandIn.class.getResourceAsStream("data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), URI.create(this.base).getPort()), 0);
        server.createContext("/", this::handle);
    }

    public static ServerStandIn start() {
        try {
            ServerStandIn s = new ServerStandIn(System.getProperty("community.server", "http://127.0.0.1:18765"));
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** Pays the order as the pay service reports a payment (tests only): a recharge adds to the balance, video pay adds a year. */
    public synchronized void pay(String orderNo) {
        JsonObject o = orderIn(orderNo, "orders", "property_orders");
        if (o.get("paid").getAsBoolean()) return;
        JsonObject p = find("personid", str(o, "personid")), video = p.getAsJsonObject("video");
        String now = LocalDateTime.now().format(TIME), expired = str(video, "expired_at");
        o.addProperty("paid", true);
        o.addProperty("pay_time", now);
        if (str(o, "pay_able").equals("recharge_order")) {
            p.addProperty("amount", num(p, "amount") + num(o, "amount"));
        } else if (str(o, "pay_able").equals("video_pay_order")) {
            String from = expired.compareTo(now) > 0 ? expired : now;
            video.addProperty("expired_at", LocalDateTime.parse(from, TIME).plusYears(1).format(TIME));
        }
    }

    /** The last SMS code sent to the phone. */
    public synchronized String codeFor(String phone) {
        return codes.get(phone);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/pics/")) {
            String name = path.substring(6);
            byte[] bytes = faces.get(name);
            if (bytes == null && name.matches("[\\w-]+\\.png")) {
                try (InputStream in = ServerStandIn.class.getResourceAsStream(name)) {
                    bytes = in == null ? null : in.readAllBytes();
                }
            }
            ex.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "image/jpeg");
            send(ex, bytes == null ? 404 : 200, bytes == null ? new byte[0] : bytes);
            return;
        }
        int code = 200;
        JsonObject out;
        try {
            String call = ex.getRequestMethod() + " " + path, auth = ex.getRequestHeaders().getFirst("Authorization");
            if (!OPEN.contains(call) && (auth == null || !tokens.containsKey(auth.replaceFirst("^Bearer ", "")))) {
                throw new Refusal(401, "127", "登录已过期，请重新登录");
            }
            out = answer(call, params(ex.getRequestURI().getRawQuery(), new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        } catch (RuntimeException e) {
            Refusal r = e instanceof Refusal ? (Refusal) e : new Refusal(400, "400", String.valueOf(e));
            code = r.code;
            out = obj("status", r.status, "message", r.getMessage());
        }
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        send(ex, code, GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject answer(String call, JsonObject in) {
        switch (call) {
            case "POST /facex/api/v1/account/sms/send": {
                String phone = str(in, "phone"), code = String.format("%06d", random.nextInt(1000000));
                if (str(in, "type").equals("0")) person(in, "phone"); // a login code goes only to a person it knows
                codes.put(phone, code);
                // No text message is sent: the code is only printed and kept in codes, where a
                // test reads it back through codeFor.
                System.out.println("SMS code for " + phone + ": " + code);
                return status("0");
            }
            case "POST /facex/api/v2/customer/app/login": {
                checkCode(str(in, "phone"), in);
                JsonObject p = person(in, "phone");
                String token = hex(16);
                tokens.values().removeIf(v -> v == p);
                tokens.put(token, p);
                return ok("token", token);
            }
            case "POST /facex/api/v2/customer/checkCustomerInfoByPhone":
                return str(person(in, "phone"), "face").isEmpty() ? obj("status", "240", "message", "请先录入人脸") : status("0");
            case "POST /facex/api/v2/customer/info": {
                JsonObject p = person(in, "phone");
                return ok("data", obj("phone", p.get("phone"), "name", p.get("name"), "picurl", str(p, "face").isEmpty() ? "" : pic(str(p, "face")),
                        "amount", money(num(p, "amount")), "cardid", p.get("cardid")));
            }
            case "POST /facex/api/v1/kaytioncloud/ownaddr": {
                JsonObject p = person(in, "phone"), mine = p.getAsJsonObject("addr"), d = obj("personid", p.get("personid"));
                for (String kind : ADDR) {
                    JsonArray list = new JsonArray();
                    for (JsonElement id : mine.has(kind) ? mine.getAsJsonArray(kind) : new JsonArray()) {
                        JsonObject g = group(id.getAsString());
                        list.add(obj("groupid", id, "email", g.get("email"), "name", g.get("name"), "avatar", pic(str(g, "avatar"))));
                    }
                    d.add(kind, list);
                }
                return ok("ownaddr", d);
            }
            case "POST /facex/api/v2/district/realties":
                return ok("data", roles(person(in, "openid"), r -> str(group(str(r, "groupid")), "email").equals(str(in, "email"))));
            case "POST /facex/api/v1/school/miniPro/roles":
                return ok("data", roles(person(in, "phone"), r -> str(r, "groupid").startsWith("school")));
            case "GET /facex/api/v1/account/authuser":
                return ok("on", group(str(in, "groupid")).get("authuser"));
            case "GET /facex/api/v2/customer/videoPay": {
                JsonObject video = person(in, "personid").getAsJsonObject("video");
                String expired = str(video, "expired_at");
                return ok("data", obj("can_pay_video", video.get("can_pay"), "pay_video", expired.compareTo(LocalDateTime.now().format(TIME)) > 0,
                        "expired_at", expired, "amount", data.get("video_price")));
            }
            case "POST /facex/api/v2/customer/videoPay": {
                JsonObject p = person(in, "personid");
                if (!p.getAsJsonObject("video").get("can_pay").getAsBoolean()) throw new Refusal(400, "400", "当前不能开通视频通话");
                return order(p, num(data, "video_price"), str(in, "pay_type"), "video_pay_order", "5");
            }
            case "POST /facex/api/v2/customer/app/recharge": {
                double amount = in.get("amount").getAsDouble();
                if (amount <= 0) throw new Refusal(400, "400", "金额不能为零");
                String payType = str(in, "pay_type");
                return order(person(in, "personid"), amount, payType, "recharge_order", payType.equals("0") ? "1" : "2");
            }
            case "POST /facex/api/v2/customer/payment/query": {
                JsonObject o = orderIn(str(in, "order_no"), "orders");
                return ok("data", obj("amount", money(num(o, "amount")), "pay_time", o.get("pay_time"), "order_no", o.get("order_no"),
                        "method", o.get("method"), "pay_able", o.get("pay_able")));
            }
            case "GET /facex/api/v2/user/cardbag/cards":
                return ok("data", person(in, "phone").get("cards"));
            case "GET /facex/api/v1/kaytioncloud/updateface": {
                int times = faceChangesThisWeek(person(in, "phone")).size();
                return ok("data", obj("max_limit", times >= 2, "times", times));
            }
            case "POST /facex/api/v1/kaytioncloud/updateface": {
                JsonObject p = person(in, "phone");
                List<LocalDateTime> changes = faceChangesThisWeek(p);
                if (changes.size() >= 2) throw new Refusal(400, "400", "已超出本周更换次数限制");
                setFace(p, str(in, "imgbase64"));
                changes.add(LocalDateTime.now());
                return status("0");
            }
            case "POST /facex/api/v2/customer/faceregiste":
                setFace(person(in, "phone"), str(in, "imageBase64"));
                return status("0");
            case "POST /facex/api/v1/kaytioncloud/identifyidcard": {
                JsonObject p = person(in, "phone");
                String side = str(in, "idcardside"), number = str(p, "idnumber");
                if (!side.equals("front") && !side.equals("back") || str(in, "imagebase64").isEmpty()) {
                    throw new Refusal(400, "400", "请上传身份证正面或反面照片");
                }
                if (side.equals("front")) {
                    for (JsonElement e : data.getAsJsonArray("people")) {
                        if (e != p && str(e.getAsJsonObject(), "cardid").equals(number)) throw new Refusal(400, "329", "身份证已存在，请重新绑定");
                    }
                }
                Set<String> sides = idSides.computeIfAbsent(str(p, "personid"), k -> new HashSet<>());
                sides.add(side);
                if (sides.size() == 2) p.addProperty("cardid", number);
                return status("0");
            }
            case "POST /facex/api/v1/kaytioncloud/modifyphone": {
                JsonObject p = person(in, "oriphone");
                String phone = str(in, "newphone");
                checkCode(phone, in);
                if (phone.equals(str(p, "phone"))) throw new Refusal(400, "131", "该手机号已被注册");
                for (JsonElement e : data.getAsJsonArray("people")) {
                    if (str(e.getAsJsonObject(), "phone").equals(phone)) throw new Refusal(400, "220", "新手机号已存在");
                }
                p.addProperty("phone", phone);
                return status("0");
            }
            case "POST /facex/api/v2/customer/bills":
                return ok("data", bills(person(in, "personid"), str(in, "month")));
            case "GET /ad_store/api/v1/adpics/mini_program_list": {
                JsonArray pics = new JsonArray();
                for (JsonElement name : data.getAsJsonArray("banners")) pics.add(obj("url", pic(name.getAsString())));
                return obj("status", "ok", "pics", pics);
            }
        }
        String id = call.substring(call.lastIndexOf('/') + 1);
        if (call.startsWith("DELETE /facex/api/v2/user/cardbag/cards/")) {
            JsonArray cards = person(in, "openid").getAsJsonArray("cards");
            for (JsonElement c : cards) {
                if (str(c.getAsJsonObject(), "card_id").equals(id)) {
                    cards.remove(c);
                    return status("0");
                }
            }
            throw new Refusal(400, "400", "该卡不存在");
        }
        if (call.startsWith("GET /facex/api/v2/psrv/order/")) {
            JsonObject o = orderIn(id, "property_orders");
            return ok("data", obj("amount", money(num(o, "amount")), "created_at", o.get("created_at"), "pay_time", o.get("pay_time"),
                    "order_no", o.get("order_no")));
        }
        throw new Refusal(404, "404", "没有这个接口: " + call);
    }

    private void checkCode(String phone, JsonObject in) {
        if (!str(in, "code").equals(codes.get(phone))) throw new Refusal(400, "139", "验证码错误");
    }

    private JsonArray roles(JsonObject p, java.util.function.Predicate<JsonObject> which) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("roles")) {
            JsonObject r = e.getAsJsonObject();
            if (str(r, "personid").equals(str(p, "personid")) && which.test(r)) list.add(r);
        }
        return list;
    }

    /** A new unpaid order, answered with what the pay SDK of pay_type ("0" Alipay, "1" WeChat) takes. */
    private JsonObject order(JsonObject p, double amount, String payType, String payAble, String paymentType) {
        if (!payType.equals("0") && !payType.equals("1")) throw new Refusal(400, "400", "不支持的支付方式");
        LocalDateTime now = LocalDateTime.now();
        String no = now.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", ++serial);
        data.getAsJsonArray("orders").add(obj("order_no", no, "personid", p.get("personid"), "amount", amount, "payment_type", paymentType,
                "method", payType.equals("0") ? "alipay" : "wechatApp", "pay_able", payAble, "paid", false, "created_at", now.format(TIME), "pay_time", ""));
        String nonce = hex(8), stamp = String.valueOf(System.currentTimeMillis() / 1000);
        // These pay parameters are made up here rather than issued by Alipay or WeChat. Alipay's
        // order string also carries the app id, a biz_content holding these fields, and a
        // signature. WeChat's APP pay sign also covers appid and appends the merchant API key
        // before the uppercase MD5, while this one hashes only noncestr, package, partnerid,
        // prepayid and timestamp, with a prepayid of "wx" plus the order number.
        JsonObject params = payType.equals("0")
                ? obj("alipay_param", "out_trade_no=" + no + "&total_amount=" + money(amount) + "&subject=" + payAble)
                : obj("prepayid", "wx" + no, "package", "Sign=WXPay", "nonceStr", nonce, "timeStamp", stamp, "paySign", md5("noncestr=" + nonce
                        + "&package=Sign=WXPay&partnerid=" + str(data, "mch_id") + "&prepayid=wx" + no + "&timestamp=" + stamp));
        return ok("data", obj("order_no", no, "mch_id", data.get("mch_id"), "params", params));
    }

    /** The order with this number in the first of the lists that has it. */
    private JsonObject orderIn(String orderNo, String... lists) {
        for (String list : lists) {
            for (JsonElement e : data.getAsJsonArray(list)) {
                if (str(e.getAsJsonObject(), "order_no").equals(orderNo)) return e.getAsJsonObject();
            }
        }
        throw new Refusal(400, "400", "订单不存在");
    }

    /** Paid orders by month ("yyyy-MM", or "" for all), newest first: recharges are income, the rest payout. */
    private JsonArray bills(JsonObject p, String month) {
        Map<String, JsonObject> months = new TreeMap<>(Comparator.reverseOrder());
        JsonArray orders = data.getAsJsonArray("orders");
        for (int i = orders.size() - 1; i >= 0; i--) {
            JsonObject o = orders.get(i).getAsJsonObject();
            String at = str(o, "created_at");
            if (!str(o, "personid").equals(str(p, "personid")) || !o.get("paid").getAsBoolean() || !at.startsWith(month)) continue;
            JsonObject m = months.computeIfAbsent(at.substring(0, 7), ServerStandIn::month);
            String sum = str(o, "pay_able").equals("recharge_order") ? "income" : "payout";
            m.addProperty(sum, Math.round((num(m, sum) + num(o, "amount")) * 100) / 100.0);
            m.getAsJsonArray("records").add(obj("payment_type", o.get("payment_type"), "created_at", at, "amount", money(num(o, "amount")),
                    "order_no", o.get("order_no")));
        }
        if (!month.isEmpty()) months.computeIfAbsent(month, ServerStandIn::month);
        JsonArray list = new JsonArray();
        months.values().forEach(list::add);
        return list;
    }

    private static JsonObject month(String month) {
        return obj("query_month", month, "income", 0.0, "payout", 0.0, "records", new JsonArray());
    }

    private List<LocalDateTime> faceChangesThisWeek(JsonObject p) {
        List<LocalDateTime> changes = faceChanges.computeIfAbsent(str(p, "personid"), k -> new ArrayList<>());
        LocalDateTime monday = LocalDate.now().with(DayOfWeek.MONDAY).atStartOfDay();
        changes.removeIf(t -> t.isBefore(monday));
        return changes;
    }

    private void setFace(JsonObject p, String base64) {
        byte[] image = Base64.getMimeDecoder().decode(base64);
        if (image.length == 0) throw new Refusal(400, "400", "未检测到人脸照片");
        String name = "face_" + str(p, "personid") + "_" + (++serial) + ".jpg";
        faces.put(name, image);
        p.addProperty("face", name);
    }

    /** The person whose personid (key "personid") or phone (any other key) the request names. */
    private JsonObject person(JsonObject in, String key) {
        return find(key.equals("personid") ? "personid" : "phone", str(in, key));
    }

    private JsonObject find(String key, String value) {
        for (JsonElement e : data.getAsJsonArray("people")) {
            if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        }
        throw new Refusal(400, "400", "用户不存在");
    }

    private JsonObject group(String groupid) {
        JsonObject g = data.getAsJsonObject("groups").getAsJsonObject(groupid);
        if (g == null) throw new Refusal(400, "400", "平台不存在");
        return g;
    }

    private String pic(String name) {
        return base + "/pics/" + name;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte x : bytes) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))).toUpperCase(Locale.ROOT);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    private static double num(JsonObject o, String key) {
        return o.get(key).getAsDouble();
    }

    private static JsonObject status(String status) {
        return obj("status", status);
    }

    private static JsonObject ok(String key, Object value) {
        return obj("status", "0", key, value);
    }

    /** A JSON object of the keys and values given in turn. */
    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) o.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The JSON body merged with the query and form parameters. */
    private static JsonObject params(String query, String body) {
        boolean json = body.trim().startsWith("{");
        JsonObject in = json ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        for (String src : new String[]{query, json ? null : body}) {
            for (String kv : src == null ? new String[0] : src.split("&")) {
                String[] f = kv.split("=", 2);
                String k = URLDecoder.decode(f[0], StandardCharsets.UTF_8);
                if (!k.isEmpty() && !in.has(k)) in.addProperty(k, f.length > 1 ? URLDecoder.decode(f[1], StandardCharsets.UTF_8) : "");
            }
        }
        return in;
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static class Refusal extends RuntimeException {
        final int code;
        final String status;

        Refusal(int code, String status, String message) {
            super(message);
            this.code = code;
            this.status = status;
        }
    }
}
