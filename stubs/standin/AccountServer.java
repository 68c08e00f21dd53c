/*
 * Stands in for the SDK's account server (config, accounts, SMS codes, logins, orders, reports,
 * crash uploads), in memory, for the example host and tests. SMS codes are printed, never sent.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountServer {
    private static AccountServer running;
    private static final Pattern PAYLOAD = Pattern.compile("\"developerPayload\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    /**
     * The config flags sdk/init answers with; a test or the example may change them. Keys: mobile, password,
     * floating, bindtips, httpDns, agreementStatus, agreementContent, phonecode ("country:code;...").
     */
    public final Map<String, String> settings = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    private final HttpServer http;
    private final String base;
    private final SecureRandom random = new SecureRandom();
    private final List<Map<String, String>> reports = new ArrayList<>(), crashes = new ArrayList<>(),
            orders = new ArrayList<>(), resetMails = new ArrayList<>();
    private final Map<String, User> users = new HashMap<>(), byEmail = new HashMap<>(), byPhone = new HashMap<>(),
            guests = new HashMap<>(), thirds = new HashMap<>();
    /** areaCode + mobile -> {serial, code} of the last SMS sent. */
    private final Map<String, String[]> sms = new HashMap<>();
    private int lastId = 10000;

    private static class User {
        String userId, token, nickName, email = "", areaCode = "", mobile = "", password = "";
        boolean vip, visitor;
    }

    private AccountServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        String[] defaults = {"mobile", "1", "password", "1", "floating", "1", "bindtips", "1", "httpDns", "0",
                "agreementStatus", "1", "agreementContent", base + "agreement",
                "phonecode", "China:+86;Hong Kong:+852;Macau:+853;Taiwan:+886;Singapore:+65;Malaysia:+60"};
        for (int i = 0; i < defaults.length; i += 2) {
            settings.put(defaults[i], defaults[i + 1]);
        }
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String answer = answer(ex.getRequestURI().getPath().substring(1), form(ex.getRequestBody()));
                byte[] out = answer.getBytes("UTF-8");
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                ex.sendResponseHeaders(answer.startsWith("{\"code\":404,") ? 404 : 200, out.length);
                ex.getResponseBody().write(out);
                ex.close();
            }
        });
        http.start();
    }

    /** Starts the server once per JVM (port 0: any free port); later calls return the running one. */
    public static synchronized AccountServer start(int port) {
        if (running == null) {
            try {
                running = new AccountServer(port);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return running;
    }

    /** "http://127.0.0.1:<port>/", the API domain; the stats domain is base() + "stat/". */
    public String base() {
        return base;
    }

    public void stop() {
        synchronized (AccountServer.class) {
            http.stop(0);
            if (running == this) {
                running = null;
            }
        }
    }

    public synchronized List<Map<String, String>> reports() {
        return copy(reports);
    }

    public synchronized List<Map<String, String>> crashes() {
        return copy(crashes);
    }

    public synchronized List<Map<String, String>> orders() {
        return copy(orders);
    }

    public synchronized List<Map<String, String>> resetMails() {
        return copy(resetMails);
    }

    /** The last code made for that number, or null. */
    public synchronized String smsCode(String areaCode, String mobile) {
        String[] s = sms.get(areaCode + mobile);
        return s == null ? null : s[1];
    }

    private synchronized String answer(String path, Map<String, String> f) {
        String phone = f.get("areaCode") + f.get("mobile");
        boolean known = byPhone.containsKey(phone);
        User u;
        if (path.startsWith("order/") && session(f) == null) {
            return fail("Login expired");
        }
        switch (path) {
            case "sdk/init":
                if (f.get("gameId").isEmpty() || "0".equals(f.get("gameId"))) {
                    return fail("Unknown game");
                }
                List<StringBuilder> codes = new ArrayList<>();
                for (String c : settings.get("phonecode").split(";")) {
                    int i = c.lastIndexOf(':');
                    codes.add(obj("country", c.substring(0, i), "code", c.substring(i + 1)));
                }
                return ok(obj("apiDomain", base, "tjDomain", base + "stat/", "mobile", settings.get("mobile"),
                        "password", settings.get("password"), "floating", settings.get("floating"),
                        "bindtips", settings.get("bindtips"), "httpDns", settings.get("httpDns"),
                        "agreement", obj("status", settings.get("agreementStatus"), "content", settings.get("agreementContent")),
                        "phonecode", new StringBuilder("[" + String.join(",", codes) + "]")));
            case "user/register":
                if (byEmail.containsKey(f.get("email"))) {
                    return fail("Email already registered");
                }
                u = newUser(f.get("email"), true, false);
                u.email = f.get("email");
                u.password = f.get("password");
                byEmail.put(u.email, u);
                return login(u);
            case "user/login":
            case "user/phoneLogin":
                boolean email = path.equals("user/login");
                u = email ? byEmail.get(f.get("email")) : byPhone.get(phone);
                return u != null && u.password.equals(f.get("password")) ? login(u)
                        : fail(email ? "Wrong email or password" : "Wrong phone number or password");
            case "sms/send":
                if ("1".equals(f.get("type")) && known || "3".equals(f.get("type")) && !known) {
                    return fail(known ? "Phone number already registered" : "Phone number not registered");
                }
                String[] s = {Long.toHexString(random.nextLong() & Long.MAX_VALUE), String.valueOf(100000 + random.nextInt(900000))};
                sms.put(phone, s);
                System.out.println("SMS code for " + phone + ": " + s[1]);
                return ok(obj("serial", s[0], "accounts", known ? byPhone.get(phone).email : ""));
            case "sms/verify":
                return codeOk(phone, f) ? ok(obj()) : fail("Wrong verification code");
            case "user/phoneRegister":
            case "user/phoneReset":
                boolean register = path.endsWith("Register");
                if (!codeOk(phone, f)) {
                    return fail("Wrong verification code");
                }
                if (known == register) {
                    return fail(known ? "Phone number already registered" : "Phone number not registered");
                }
                if (known) {
                    byPhone.get(phone).password = f.get("password");
                    return ok(obj());
                }
                u = newUser(phone, true, false);
                u.areaCode = f.get("areaCode");
                u.mobile = f.get("mobile");
                u.password = f.get("password");
                byPhone.put(phone, u);
                return login(u);
            case "user/resetPwd":
                if (!byEmail.containsKey(f.get("email"))) {
                    return fail("Email not registered");
                }
                resetMails.add(Collections.singletonMap("email", f.get("email")));
                return ok(obj());
            case "user/guest":
                u = guests.get(f.get("uuid"));
                if (u == null) {
                    u = newUser(null, false, true);
                    u.nickName = "Guest" + u.userId;
                    guests.put(f.get("uuid"), u);
                }
                return login(u);
            case "user/token":
                u = session(f);
                return u == null ? fail("Login expired") : login(u);
            case "user/third":
                String id = f.get("101".equals(f.get("type")) ? "id" : "userid");
                if (id.isEmpty()) {
                    return fail("Third-party sign-in failed");
                }
                u = thirds.get(f.get("type") + ":" + id);
                if (u == null) {
                    u = newUser(id, false, false);
                    thirds.put(f.get("type") + ":" + id, u);
                }
                return login(u);
            case "order/create":
                Map<String, String> o = new LinkedHashMap<>(f);
                o.remove("token");
                o.put("orderNo", "SO" + (System.currentTimeMillis() / 1000) + (orders.size() + 1));
                o.put("status", "created");
                orders.add(o);
                return ok(obj("orderNo", o.get("orderNo"), "productId", o.get("goodsId")));
            case "order/verify":
                Matcher m = PAYLOAD.matcher(f.get("purchaseData"));
                String orderNo = m.find() ? m.group(1) : "";
                for (Map<String, String> order : orders) {
                    if (order.get("orderNo").equals(orderNo) && order.get("userId").equals(f.get("userId"))) {
                        if ("paid".equals(order.get("status"))) {
                            return fail("Order already paid");
                        }
                        order.put("status", "paid");
                        return ok(obj("orderNo", orderNo));
                    }
                }
                return fail("Unknown order");
            case "crash/info":
            case "crash/file":
            case "stat/report":
                (path.startsWith("crash") ? crashes : reports).add(new LinkedHashMap<>(f));
                return ok(obj());
            default:
                return obj("code", 404, "msg", "Unknown path: /" + path, "data", obj()).toString();
        }
    }

    private User newUser(String nickName, boolean vip, boolean visitor) {
        User u = new User();
        u.userId = String.valueOf(++lastId);
        u.nickName = nickName;
        u.vip = vip;
        u.visitor = visitor;
        users.put(u.userId, u);
        return u;
    }

    /** Issues a new token and answers with the user. */
    private String login(User u) {
        u.token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        return ok(obj("userId", u.userId, "token", u.token, "nickName", u.nickName, "email", u.email,
                "areaCode", u.areaCode, "mobile", u.mobile, "vip", u.vip, "isVisitor", u.visitor));
    }

    /** The user whose current token was sent, or null. */
    private User session(Map<String, String> f) {
        User u = users.get(f.get("userId"));
        return u != null && u.token != null && u.token.equals(f.get("token")) ? u : null;
    }

    private boolean codeOk(String phone, Map<String, String> f) {
        String[] s = sms.get(phone);
        return s != null && s[0].equals(f.get("serial")) && s[1].equals(f.get("code"));
    }

    private static List<Map<String, String>> copy(List<Map<String, String>> list) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : list) {
            out.add(new LinkedHashMap<>(m));
        }
        return out;
    }

    /** The form fields of the body (one line: newlines come encoded); a missing field reads as "". */
    private static Map<String, String> form(InputStream in) throws IOException {
        String body = new BufferedReader(new InputStreamReader(in, "UTF-8")).readLine();
        Map<String, String> f = new LinkedHashMap<String, String>() {
            @Override
            public String get(Object key) {
                String v = super.get(key);
                return v == null ? "" : v;
            }
        };
        for (String pair : body == null ? new String[0] : body.split("&")) {
            String[] kv = pair.split("=", 2);
            f.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length < 2 ? "" : URLDecoder.decode(kv[1], "UTF-8"));
        }
        return f;
    }

    private static String ok(StringBuilder data) {
        return obj("code", 0, "msg", "ok", "data", data).toString();
    }

    private static String fail(String msg) {
        return obj("code", 1, "msg", msg, "data", obj()).toString();
    }

    /** A JSON object from key, value pairs: Strings are quoted, other values (JSON, booleans) go in as they are. */
    private static StringBuilder obj(Object... kv) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            b.append(i > 0 ? "," : "").append(quote((String) kv[i])).append(':')
                    .append(v instanceof String ? quote((String) v) : v);
        }
        return b.append('}');
    }

    private static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20) {
                b.append(c < 0x10 ? "\\u000" : "\\u001").append(Integer.toHexString(c & 0xf));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }
}
