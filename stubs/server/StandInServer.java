// Stand-in for the app's server: protobuf and JSON endpoints over com.sun.net.httpserver, state in memory.
package server;

import app.core.proto.model.BookList;
import app.core.proto.model.TokenResponse;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import media.feed.proto.AccountProto;
import media.feed.proto.ApiResponse;
import media.feed.proto.Detail;
import media.feed.proto.OrderRequest;
import media.feed.proto.PayRequest;
import media.feed.proto.ProtoResponse;
import media.feed.proto.ResList;
import media.feed.proto.SignRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tests: {@link #shared()} (or {@code start(0)}, then property langsong.server = http://127.0.0.1:PORT/)
 * before the app starts. Run alone: {@code main [port]} (default 8580). SMS codes are printed on the
 * console; orders stay unpaid until {@link #markPaid} is called.
 */
public final class StandInServer {
    /** Response codes and their messages; 4305/4306 make the app log out. */
    static final String CODES = "200 OK|4000 Bad request|4301 Wrong or expired SMS code|4302 Already registered or bound|"
            + "4303 Mobile not registered|4304 Captcha required|4305 Login expired|4306 Logged in elsewhere|4307 Wrong password|"
            + "4401 Bad signature|4403 Not found|4404 Already bought|4405 Not paid yet|4406 Referrer refused|4501 Price changed";
    private static final long MINUTE = 60_000L;
    /** Calls that carry a user id and token, with their request message. */
    private static final Map<String, String> TOKEN_CALLS = new HashMap<>();

    static {
        String[] calls = {"user/get_user_info.php GetUserInfoReq", "user/refresh_sig.php RefreshSigReq", "user/bind_wechat.php BindWechatReq",
                "user/unbind_wechat.php UnbindWechatReq", "res/get_collected_res.php CollectedResRequest", "res/get_paid_res.php PaidResRequest",
                "res/change_collected_state.php ChangeCollectRequest", "res/audio/transfer_old_books.php PayOrderRequest"};
        for (String c : calls) TOKEN_CALLS.put(c.split(" ")[0], c.split(" ")[1]);
    }
    private static final int[] DIGITS = {0x7B6F, 0x2C97, 0x73E7, 0x73CF, 0x5BC9, 0x79CF, 0x79EF, 0x7249, 0x7BEF, 0x7BCF};

    private static StandInServer shared;
    private HttpServer http;
    private int port;
    private final SecureRandom random = new SecureRandom();
    private final byte[] orderKey = new byte[32];
    private final Map<Integer, String> texts = new HashMap<>();
    final Catalogue catalogue = new Catalogue();
    /** Lifetime of a token issued at login, registration, reset or refresh. */
    public volatile long tokenLifetime = 30L * 24 * 60 * MINUTE;

    private final Map<Long, Account> users = new HashMap<>();
    private final Map<String, Account> byMobile = new HashMap<>();
    private final Map<String, long[]> sms = new HashMap<>();
    private final Map<String, List<Long>> smsTimes = new HashMap<>();
    private final Map<String, Integer> failures = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, Device> devices = new HashMap<>();
    private long nextId = 100001, nextCoupon = 1;

    static final class Account {
        long id, expire;
        String mobile, password, token = "", openid = "", unionid = "", device = "";
        final Set<Integer> collected = new LinkedHashSet<>(), paid = new LinkedHashSet<>();
    }

    static final class Order {
        String id, device = "";
        long user;
        int book;
        long coupon;
        boolean paid, done;
    }

    static final class Device {
        String shareId, referrer = "";
        final Set<Integer> books = new LinkedHashSet<>();
        final List<JSONObject> coupons = new ArrayList<>();
    }

    private StandInServer() {
        random.nextBytes(orderKey);
        for (String c : CODES.split("\\|")) texts.put(Integer.parseInt(c.substring(0, 4).trim()), c.substring(4).trim());
    }

    private void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        this.port = http.getAddress().getPort();
        catalogue.servedAt("http://127.0.0.1:" + this.port + "/");
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer();
        s.listen(port);
        return s;
    }

    /** For tests: one stand-in per class loader on a free port, with the app's setting (property langsong.server) pointed at it. */
    public static synchronized StandInServer shared() throws IOException {
        if (shared == null) shared = start(0);
        System.setProperty("langsong.server", "http://127.0.0.1:" + shared.port + "/");
        return shared;
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8580);
        System.out.println("[stand-in server] listening on http://127.0.0.1:" + s.port() + "/");
    }

    public int port() {
        return port;
    }

    public void stop() {
        http.stop(0);
    }

    /** Listens again on the same port after stop(), its state kept. */
    public void restart() throws IOException {
        listen(port);
    }

    /** What a real payment would do: the order (protobuf order id or JSON trade no) becomes paid. */
    public synchronized void markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o != null) o.paid = true;
    }

    /** The code last sent by "SMS" (also printed on the console), or null. */
    public synchronized Integer smsCode(String mobile, int type) {
        long[] s = sms.get(mobile + "/" + type);
        return s == null ? null : (int) s[0];
    }

    /** The text of the captcha image last served for this key, or null. */
    public synchronized String captcha(String key) {
        return captchas.get(key);
    }

    /** A new upload of a catalogue book (book or storage id): sets its data_version, returns the previous one. */
    public synchronized long setBookVersion(long bookId, long dataVersion) throws org.json.JSONException {
        JSONObject book = catalogue.find(bookId);
        long old = book.getLong("data_version");
        book.put("data_version", dataVersion);
        return old;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        byte[] out;
        String type = "application/x-protobuf";
        try {
            byte[] body = readAll(ex.getRequestBody());
            synchronized (this) {
                if (path.startsWith("/api/v2/")) {
                    out = json(path.substring(8), new String(body, StandardCharsets.UTF_8)).toString().getBytes(StandardCharsets.UTF_8);
                    type = "application/json";
                } else if (path.startsWith("/books/") && path.endsWith(".zip")) {
                    out = catalogue.zip(Integer.parseInt(path.substring(7, path.length() - 4)));
                    type = "application/zip";
                } else if (path.startsWith("/covers/") && path.endsWith(".png")) {
                    out = catalogue.cover(Integer.parseInt(path.substring(8, path.length() - 4)));
                    type = "image/png";
                } else if (path.equals("/get_time")) {
                    out = new byte[0];
                } else {
                    out = proto(path.substring(1), body, ex);
                }
            }
            if (out == null) status = 404;
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        if (out == null) out = new byte[0];
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) ex.getResponseBody().write(out);
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private byte[] reply(int code, Object data) {
        ByteString bytes = data instanceof MessageLite ? ((MessageLite) data).toByteString()
                : data instanceof byte[] ? ByteString.copyFrom((byte[]) data) : ByteString.EMPTY;
        return ApiResponse.newBuilder().setCode(code).setMessage(texts.get(code)).setData(bytes).build().toByteArray();
    }

    private byte[] reply(int code) {
        return reply(code, null);
    }

    private String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/";
    }

    // ---- protobuf API ----

    private byte[] proto(String path, byte[] body, HttpExchange ex) throws Exception {
        switch (path) {
            case "user/get_sms_sec_code.php": return smsCode(Wire.read("GetSmsSecCodeReq", body), signed(ex, body, 0));
            case "user/get_captcha.php": return captchaImage(Wire.read("GetCaptchaReq", body).str("mobile"));
            case "user/register.php": return register(Wire.read("RegisterReq", body), false);
            case "user/reset_pwd.php": return register(Wire.read("ResetPwdReq", body), true);
            case "user/bind_mobile.php": return bindMobile(Wire.read("BindMobileReq", body));
            case "user/login_by_pwd.php": return login(Wire.read("LoginByPwdReq", body));
            case "pay/sign_alipay_res_order.php": return signOrder(SignRequest.parseFrom(body));
            case "pay/pay_success.php": return paySuccess(OrderRequest.parseFrom(body).getOrderId());
            case "res/audio/get_audio_album.php": {
                JSONObject book = catalogue.find(Wire.read("UserIdRequest", body).num("user_id"));
                if (!signed(ex, body, 0)) return reply(4401);
                return book == null ? reply(4403) : reply(200, catalogue.metadata(book, base(ex)));
            }
            case "res/get_res_list_by_uid.php": {
                List<Integer> ids = new ArrayList<>();
                for (long id : Wire.read("ResListRequest", body).nums("uids")) if (catalogue.find(id) != null) ids.add(Catalogue.id(catalogue.find(id)));
                return reply(200, BookList.newBuilder().addAllBooks(catalogue.items(ids)).build());
            }
        }
        String req = TOKEN_CALLS.get(path);
        if (req == null) return null;
        Wire r = Wire.read(req, body);
        Account a = users.get(r.num("user_id"));
        int stale = tokenCode(a, r.str("token"));
        if (stale != 200) return reply(stale);
        boolean signedCall = path.equals("user/refresh_sig.php") || path.contains("wechat") || path.endsWith("transfer_old_books.php");
        if (signedCall && !signed(ex, body, a.id)) return reply(4401);
        switch (path) {
            case "user/get_user_info.php": return reply(200, detail(a));
            case "user/refresh_sig.php":
                issueToken(a);
                return reply(200, TokenResponse.newBuilder().setToken(a.token).setExpireTime(a.expire).build());
            case "user/bind_wechat.php": {
                String openid = r.str("openid"), unionid = r.str("unionid");
                for (Account other : users.values()) {
                    if (other != a && (!openid.isEmpty() && openid.equals(other.openid) || !unionid.isEmpty() && unionid.equals(other.unionid))) return reply(4302);
                }
                a.openid = r.num("bind") != 0 ? openid : "";
                a.unionid = r.num("bind") != 0 ? unionid : "";
                return reply(200, detail(a));
            }
            case "user/unbind_wechat.php":
                a.openid = a.unionid = "";
                return reply(200, detail(a));
            case "res/get_collected_res.php": return reply(200, ResList.newBuilder().addAllResource(catalogue.items(a.collected)).build());
            case "res/get_paid_res.php": return reply(200, ResList.newBuilder().addAllResource(catalogue.items(a.paid)).build());
            case "res/change_collected_state.php": {
                JSONObject book = catalogue.find(r.num("res_id"));
                if (book == null) return reply(4403);
                if (r.num("collected") != 0) a.collected.add(Catalogue.id(book));
                else a.collected.remove(Catalogue.id(book));
                return reply(200);
            }
            default: { // res/audio/transfer_old_books.php: a device purchase moves to the user
                Order o = orders.get(r.str("trade_no"));
                if (o == null) return reply(4403);
                if (!o.paid) return reply(4405);
                if (o.book > 0) a.paid.add(o.book);
                return reply(200, ResList.newBuilder().addAllResource(catalogue.items(a.paid)).build());
            }
        }
    }

    /** Signed calls carry headers time (the Date of get_time) and sign, computed as the app computes it. */
    private boolean signed(HttpExchange ex, byte[] body, long userId) {
        String time = ex.getRequestHeaders().getFirst("time"), sign = ex.getRequestHeaders().getFirst("sign");
        if (time == null || sign == null) return false;
        try {
            long t = Long.parseLong(time);
            if (Math.abs(System.currentTimeMillis() - t) > 10 * MINUTE) return false;
            Account a = users.get(userId);
            return sign.equalsIgnoreCase(Digests.sign(body, t, userId, a != null ? a.token : ""));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private int tokenCode(Account a, String token) {
        if (a == null || !token.isEmpty() && !token.equals(a.token)) return 4306;
        return token.isEmpty() || a.expire <= System.currentTimeMillis() ? 4305 : 200;
    }

    private void issueToken(Account a) {
        byte[] t = new byte[16];
        random.nextBytes(t);
        a.token = hex(t);
        a.expire = System.currentTimeMillis() + tokenLifetime;
    }

    private Detail detail(Account a) {
        boolean wechat = !a.openid.isEmpty() || !a.unionid.isEmpty();
        return Detail.newBuilder().setUserId(a.id).setRegionMobile(a.mobile).setNickname(mask(a.mobile))
                .setAccount(AccountProto.newBuilder().setId(wechat ? a.id : 0).setNickname(a.openid.isEmpty() ? a.unionid : a.openid)
                        .setRemark(wechat ? "wechat" : "").build())
                .setToken(a.token).setExpireTime(a.expire).build();
    }

    private static String mask(String mobile) {
        return mobile.length() > 8 ? mobile.substring(0, mobile.length() - 8) + "****" + mobile.substring(mobile.length() - 4) : mobile;
    }

    /** Issues an SMS code (type 2 register, 4 reset, 5 bind); the fourth request in ten minutes for a mobile needs the captcha. */
    private byte[] smsCode(Wire r, boolean signed) throws IOException {
        if (!signed) return reply(4401);
        String mobile = r.str("mobile");
        int type = (int) r.num("type");
        if (mobile.isEmpty() || type != 2 && type != 4 && type != 5) return reply(4000);
        long now = System.currentTimeMillis();
        List<Long> times = smsTimes.computeIfAbsent(mobile, k -> new ArrayList<>());
        times.removeIf(t -> t < now - 10 * MINUTE);
        if (times.size() >= 3) {
            if (!captchaPassed(mobile, r.str("captcha"))) return captchaDue(mobile);
            times.clear();
        }
        times.add(now);
        if ((type == 4) == (byMobile.get(mobile) == null)) return reply(type == 4 ? 4303 : 4302);
        int code = 100000 + random.nextInt(900000);
        sms.put(mobile + "/" + type, new long[]{code, now + 10 * MINUTE});
        System.out.println("[stand-in server] SMS code for " + mobile + " (type " + type + "): " + code);
        return reply(200);
    }

    private boolean captchaPassed(String key, String text) {
        String expected = captchas.remove(key);
        return expected != null && expected.equalsIgnoreCase(text);
    }

    private byte[] captchaDue(String key) {
        return reply(4304, ProtoResponse.newBuilder().setKey(key).build());
    }

    /** A PNG of four digits drawn without fonts; its text is kept per key for the next check. */
    private byte[] captchaImage(String key) throws IOException {
        StringBuilder text = new StringBuilder();
        BufferedImage img = new BufferedImage(120, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 120; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, random.nextInt(8) == 0 ? 0xB0B0B0 : 0xFFFFFF);
        for (int i = 0; i < 4; i++) {
            int d = random.nextInt(10), x0 = 8 + i * 28, y0 = 6 + random.nextInt(8);
            text.append(d);
            for (int p = 0; p < 15; p++) {
                if ((DIGITS[d] >> (14 - p) & 1) == 0) continue;
                for (int dx = 0; dx < 6; dx++) for (int dy = 0; dy < 6; dy++) img.setRGB(x0 + p % 3 * 6 + dx, y0 + p / 3 * 6 + dy, 0x203080);
            }
        }
        captchas.put(key, text.toString());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private boolean smsPassed(String mobile, int type, long code) {
        long[] s = sms.get(mobile + "/" + type);
        if (s == null || s[0] != code || s[1] < System.currentTimeMillis()) return false;
        sms.remove(mobile + "/" + type);
        return true;
    }

    /** The app sends hex of User.Companion.getPwd, a SHA-256 digest. */
    private static boolean isDigest(String password) {
        return password.matches("[0-9a-fA-F]{64}");
    }

    /** register.php (type 2 code, new mobile) and reset_pwd.php (type 4 code, known mobile); both log in. */
    private byte[] register(Wire r, boolean reset) throws IOException {
        String mobile = r.str("mobile"), password = r.str("password");
        if (!isDigest(password)) return reply(4000);
        if (!smsPassed(mobile, reset ? 4 : 2, r.num("sms_code"))) return reply(4301);
        Account a = byMobile.get(mobile);
        if (reset != (a != null)) return reply(reset ? 4303 : 4302);
        if (a == null) {
            a = new Account();
            a.id = nextId++;
            a.mobile = mobile;
            for (JSONObject b : catalogue.books) a.collected.add(Catalogue.id(b));
            users.put(a.id, a);
            byMobile.put(mobile, a);
        }
        a.password = password;
        a.device = r.msg("client_info", "ClientInfo").str("device_id");
        failures.remove(mobile);
        issueToken(a);
        return reply(200, detail(a));
    }

    /** Wrong passwords count per mobile; from the third on a captcha is needed. */
    private int checkPassword(Account a, String password, String captcha) {
        int failed = failures.getOrDefault(a.mobile, 0);
        if (failed >= 3 && !captchaPassed(a.mobile, captcha)) return 4304;
        if (!a.password.equals(password)) {
            failures.put(a.mobile, failed + 1);
            return 4307;
        }
        failures.remove(a.mobile);
        return 200;
    }

    private byte[] login(Wire r) {
        Account a = byMobile.get(r.str("mobile"));
        if (a == null) return reply(4303);
        int code = checkPassword(a, r.str("password"), r.str("captcha"));
        if (code == 4304) return captchaDue(a.mobile);
        if (code != 200) return reply(code);
        issueToken(a);
        return reply(200, detail(a));
    }

    private byte[] bindMobile(Wire r) {
        Account a = users.get(r.num("user_id"));
        String mobile = r.str("mobile");
        if (a == null) return reply(4306);
        int code = checkPassword(a, r.str("password"), r.str("captcha"));
        if (code == 4304) return captchaDue(a.mobile);
        if (code != 200) return reply(code);
        if (byMobile.containsKey(mobile) && byMobile.get(mobile) != a) return reply(4302);
        if (!smsPassed(mobile, 5, r.num("sms_code"))) return reply(4301);
        byMobile.remove(a.mobile);
        a.mobile = mobile;
        byMobile.put(mobile, a);
        return reply(200, detail(a));
    }

    // ---- payment ----

    private String newOrderId() {
        return "SI" + System.currentTimeMillis() + (1000 + random.nextInt(9000));
    }

    private String signOrderText(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(orderKey, "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** SignRequest{user_id, time}: the app puts the book's catalogue id in time. */
    private byte[] signOrder(SignRequest req) throws Exception {
        Account a = users.get(req.getUserId());
        JSONObject book = catalogue.find(req.getTime());
        if (a == null) return reply(4306);
        if (book == null) return reply(4403);
        if (a.paid.contains(Catalogue.id(book))) return reply(4404);
        Order o = new Order();
        o.id = newOrderId();
        o.user = a.id;
        o.book = Catalogue.id(book);
        orders.put(o.id, o);
        JSONObject biz = new JSONObject().put("out_trade_no", o.id).put("subject", book.getString("title"))
                .put("total_amount", String.format(java.util.Locale.ROOT, "%.2f", book.getDouble("price") * book.getDouble("discount")))
                .put("product_code", "QUICK_MSECURITY_PAY");
        Map<String, String> p = new TreeMap<>();
        p.put("app_id", "stand-in");
        p.put("biz_content", biz.toString());
        p.put("charset", "utf-8");
        p.put("method", "alipay.trade.app.pay");
        p.put("sign_type", "HMAC-SHA256");
        p.put("timestamp", String.valueOf(System.currentTimeMillis()));
        StringBuilder info = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            info.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
        }
        info.append("sign=").append(URLEncoder.encode(signOrderText(info.substring(0, info.length() - 1)), "UTF-8"));
        return reply(200, PayRequest.newBuilder().setOrderInfo(info.toString()).setOrderId(o.id).build());
    }

    private byte[] paySuccess(String orderId) {
        Order o = orders.get(orderId);
        if (o == null || o.user == 0) return reply(4403);
        if (!o.paid) return reply(4405);
        users.get(o.user).paid.add(o.book);
        return reply(200);
    }

    // ---- JSON API (/api/v2/) ----

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String part : body.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private JSONObject answer(int code, Object... response) throws Exception {
        JSONArray array = new JSONArray();
        for (Object o : response) array.put(o);
        return new JSONObject().put("code", code).put("message", texts.get(code)).put("response", array);
    }

    private Device device(String id) {
        Device d = devices.get(id);
        if (d == null && !id.isEmpty()) {
            devices.put(id, d = new Device());
            do {
                d.shareId = Integer.toString(100000 + random.nextInt(900000), 36).toUpperCase();
            } while (shareOwner(d.shareId) != d);
            addCoupon(d, 0.9);
        }
        return d;
    }

    private Device shareOwner(String shareId) {
        for (Device d : devices.values()) if (d.shareId.equals(shareId)) return d;
        return null;
    }

    private void addCoupon(Device d, double discount) {
        try {
            d.coupons.add(new JSONObject().put("coupon_id", nextCoupon++).put("discount", discount)
                    .put("expiry_date", System.currentTimeMillis() / 1000 + 30L * 24 * 3600).put("state", 0));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject json(String path, String body) throws Exception {
        Map<String, String> f = form(body);
        switch (path) {
            case "get_book_list.php": return answer(200, catalogue.books.toArray());
            case "get_device_books.php": {
                Device d = device(f.getOrDefault("device_id", ""));
                StringBuilder ids = new StringBuilder();
                for (int id : d != null ? d.books : new LinkedHashSet<Integer>()) ids.append(id).append(',');
                return ids.length() == 0 ? answer(200) : answer(200, ids.toString());
            }
            case "get_share_id.php": {
                Device d = device(f.getOrDefault("device_id", ""));
                if (d == null) return answer(4000);
                return answer(200, new JSONObject().put("share_id", d.shareId).putOpt("referrer_id", d.referrer.isEmpty() ? null : d.referrer));
            }
            case "get_coupon_list.php": {
                Device d = device(f.getOrDefault("device_id", ""));
                return d == null ? answer(4000) : answer(200, d.coupons.toArray());
            }
            case "bind_referrer.php": {
                int cut = body.lastIndexOf("&sign=");
                if (cut < 0 || !body.substring(cut + 6).equalsIgnoreCase(Digests.formSign(body.substring(0, cut)))) return answer(4401);
                Device d = device(f.getOrDefault("device_id", "")), referrer = shareOwner(f.getOrDefault("referrer_id", ""));
                if (d == null || referrer == null || referrer == d || !d.referrer.isEmpty()) return answer(4406);
                d.referrer = referrer.shareId;
                addCoupon(d, 0.8);
                addCoupon(referrer, 0.8);
                return answer(200, new JSONObject().put("referrer_id", d.referrer));
            }
            case "transfer_device_books_to_user.php": {
                Account a = users.get(Long.parseLong(f.getOrDefault("user_id", "0")));
                Order o = orders.get(f.getOrDefault("trade_no", ""));
                if (a == null || o == null) return answer(4403);
                if (!o.paid) return answer(4405);
                if (o.book > 0) a.paid.add(o.book);
                return answer(200);
            }
            case "pay_success.php": {
                Order o = orders.get(f.getOrDefault("pay_order_no", ""));
                if (o == null) return answer(4403);
                if (!o.paid) return answer(4405);
                Device d = device(o.device);
                if (d != null && o.book > 0) d.books.add(o.book);
                if (d != null && !o.done) for (JSONObject c : d.coupons) if (c.getLong("coupon_id") == o.coupon) c.put("state", 1);
                o.done = true;
                return answer(200);
            }
            case "signatures_url.php": return createOrder(f);
        }
        return answer(4403);
    }

    /** signatures_url.php: platform_type 1 Alipay (biz_content JSON), 2 WeChat (plain fields); price checked against the catalogue and coupon. */
    private JSONObject createOrder(Map<String, String> f) throws Exception {
        boolean alipay = "1".equals(f.get("platform_type"));
        JSONObject p = alipay ? new JSONObject(f.getOrDefault("biz_content", "{}")) : new JSONObject(f);
        Order o = new Order();
        o.id = p.optString("out_trade_no");
        o.device = p.optString("device_id");
        o.book = Integer.parseInt(p.optString("book_id", "0"));
        o.coupon = Long.parseLong(f.getOrDefault("coupon_id", "0"));
        double amount = Double.parseDouble(p.optString(alipay ? "total_amount" : "price", "0"));
        Device d = device(o.device);
        if (o.id.isEmpty() || d == null || orders.containsKey(o.id)) return answer(4000);
        double discount = 1;
        for (JSONObject c : d.coupons) if (c.getLong("coupon_id") == o.coupon && c.getInt("state") == 0) discount = c.getDouble("discount");
        if (o.coupon > 0 && discount == 1) return answer(4403);
        if (o.book > 0) {
            JSONObject book = catalogue.find(o.book);
            if (book == null) return answer(4403);
            o.book = Catalogue.id(book);
            if (d.books.contains(o.book)) return answer(4404);
            if (Math.abs(book.getDouble("price") * book.getDouble("discount") * discount - amount) > 0.005) return answer(4501);
        }
        orders.put(o.id, o);
        String sign = signOrderText(alipay ? f.get("biz_content") : o.id + "|" + amount);
        if (alipay) return answer(200, sign);
        return answer(200, new JSONObject().put("prepay_id", "wx" + o.id).put("nonce_str", Integer.toHexString(random.nextInt()))
                .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("sign", sign));
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }
}
