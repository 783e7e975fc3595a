/*
 * Stand-in for the market's user centre (the "/uc/" requests of UcenterJsonProtocol): accounts kept in memory, made by
 * registering with a phone and the code the centre "sends" (kept for the test, see sentCode, and logged), checked at
 * login. A login opens a user-centre session (sessiontoken); LOGIN_NEW binds a market session to the account whose
 * session token it brings, so that the market requests after it know their user.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCentre {
    /** The 3DES key of the requests' data field (the app's UcenterJsonProtocol.DATA_SECRET). */
    private static final String DATA_KEY = "UC_DATA_SECRET_KEY_24B_X";

    static final class Account {
        String loginName;
        String password;
        String tel = "";
        String email = "";
        String nickname = "";
        final String userToken = UUID.randomUUID().toString().replace("-", "");
        final String pid = String.valueOf(100000 + ACCOUNT_IDS.nextInt(900000));
    }

    private static final SecureRandom ACCOUNT_IDS = new SecureRandom();

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** user-centre session token -> account */
    private final Map<String, Account> ucSessions = new ConcurrentHashMap<>();
    /** market session id -> account */
    private final Map<String, Account> marketSessions = new ConcurrentHashMap<>();
    /** phone or e-mail -> {validcode handed to the app, code "sent" to the phone or mailbox} */
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** The market session of the request being answered on this thread. */
    final ThreadLocal<String> currentSession = new ThreadLocal<>();

    /** The code last "sent" to a phone number or e-mail address, as its owner would read it; null when none. */
    public String sentCode(String to) {
        String[] c = codes.get(to);
        return c == null ? null : c[1];
    }

    /** The account of a user-centre session token; null when the token opens none. */
    Account sessionUser(String token) {
        return ucSessions.get(token);
    }

    /** The account of the market session whose request is being answered; null for an anonymous session. */
    Account user() {
        String sid = currentSession.get();
        return sid == null ? null : marketSessions.get(sid);
    }

    /** LOGOUT: the market session of this request no longer belongs to an account. */
    void endMarketSession() {
        String sid = currentSession.get();
        if (sid != null) {
            marketSessions.remove(sid);
        }
    }

    /**
     * LOGIN_NEW: binds the new market session to the account named by PWF when BWE is that account's user-centre
     * session; false when they do not match. An anonymous login (no PWF) is always taken.
     */
    boolean bindMarketSession(String sid, JSONObject request) {
        String name = request.optString("PWF", "");
        if (name.isEmpty() || "null".equals(name)) {
            return true;
        }
        Account a = ucSessions.get(request.optString("BWE", ""));
        if (a == null || !a.loginName.equals(name)) {
            return false;
        }
        marketSessions.put(sid, a);
        return true;
    }

    void onRequest(HttpExchange ex) throws java.io.IOException {
        String op = ex.getRequestURI().getPath().substring(ex.getRequestURI().getPath().lastIndexOf('/') + 1);
        JSONObject reply;
        try {
            JSONObject body = new JSONObject(new String(MarketServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            JSONObject data = new JSONObject(decrypt(body.optString("data")));
            reply = answer(op, data);
        } catch (Exception e) {
            e.printStackTrace();
            MarketServer.send(ex, 400, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/json");
        MarketServer.send(ex, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject answer(String op, JSONObject d) throws JSONException {
        switch (op) {
            case "login": {
                Account a = find(d.optString("loginName"));
                if (a == null || !a.password.equals(d.optString("password"))) {
                    return fail(201, "\u7528\u6237\u540d\u6216\u5bc6\u7801\u9519\u8bef");
                }
                return ok(session(a));
            }
            case "getcode": {
                String tel = d.optString("telphone");
                if (!tel.matches("1\\d{10}")) {
                    return fail(201, "\u624b\u673a\u53f7\u7801\u683c\u5f0f\u4e0d\u6b63\u786e");
                }
                if ("0".equals(d.optString("type")) && find(tel) != null) {
                    return fail(201, "\u8be5\u624b\u673a\u53f7\u5df2\u6ce8\u518c");
                }
                return ok(new JSONObject().put("validcode", send(tel)));
            }
            case "getemailcode": {
                if (sessionAccount(d) == null) {
                    return fail(9016, "\u767b\u5f55\u5df2\u5931\u6548");
                }
                return ok(new JSONObject().put("validcode", send(d.optString("email"))));
            }
            case "register": {
                String tel = d.optString("telphone");
                String[] c = codes.get(tel);
                if (c == null || !c[0].equals(d.optString("validcode")) || !c[1].equals(d.optString("code"))) {
                    return fail(201, "\u9a8c\u8bc1\u7801\u9519\u8bef");
                }
                if (find(tel) != null) {
                    return fail(201, "\u8be5\u624b\u673a\u53f7\u5df2\u6ce8\u518c");
                }
                if (d.optString("password").length() < 6) {
                    return fail(201, "\u5bc6\u7801\u957f\u5ea6\u4e0d\u80fd\u5c11\u4e8e6\u4f4d");
                }
                codes.remove(tel);
                Account a = new Account();
                String name = d.optString("loginName");
                a.loginName = name.isEmpty() ? tel : name;
                a.password = d.optString("password");
                a.tel = tel;
                a.nickname = a.loginName;
                accounts.put(a.loginName, a);
                return ok(session(a));
            }
            case "alterpwd": {
                Account a = sessionAccount(d);
                if (a == null) {
                    return fail(9016, "\u767b\u5f55\u5df2\u5931\u6548");
                }
                if (!a.password.equals(d.optString("oldpwd"))) {
                    return fail(201, "\u539f\u5bc6\u7801\u9519\u8bef");
                }
                a.password = d.optString("newpwd");
                return ok(new JSONObject());
            }
            case "validatelogin": {
                Account a = sessionAccount(d);
                return a == null ? fail(9016, "\u767b\u5f55\u5df2\u5931\u6548") : ok(session(a).put("lastlogintime", System.currentTimeMillis()));
            }
            case "updateuserinfo": {
                Account a = sessionAccount(d);
                if (a == null) {
                    return fail(9016, "\u767b\u5f55\u5df2\u5931\u6548");
                }
                a.nickname = d.optString("param");
                return ok(new JSONObject());
            }
            default:
                return fail(404, "not found");
        }
    }

    /** A new code for a phone or mailbox: {validcode for the app, the code its owner reads}. */
    private String send(String to) {
        String[] c = {UUID.randomUUID().toString().replace("-", ""), String.valueOf(100000 + random.nextInt(900000))};
        codes.put(to, c);
        System.out.println("stand-in user centre: code " + c[1] + " sent to " + to);
        return c[0];
    }

    private Account find(String name) {
        Account a = accounts.get(name);
        if (a != null) {
            return a;
        }
        for (Account x : accounts.values()) {
            if (name.equals(x.tel) || (!x.email.isEmpty() && name.equals(x.email))) {
                return x;
            }
        }
        return null;
    }

    private Account sessionAccount(JSONObject d) {
        Account a = ucSessions.get(d.optString("sessiontoken"));
        return a != null && (d.optString("loginName").isEmpty() || a.loginName.equals(d.optString("loginName"))) ? a : null;
    }

    /** Opens a user-centre session for the account: its data as the login and register replies carry it. */
    private JSONObject session(Account a) throws JSONException {
        String token = UUID.randomUUID().toString().replace("-", "");
        ucSessions.put(token, a);
        return new JSONObject().put("loginName", a.loginName).put("usertoken", a.userToken).put("pid", a.pid)
                .put("sessiontoken", token).put("telphone", a.tel).put("email", a.email).put("nickname", a.nickname)
                .put("headurl", "").put("account", a.loginName).put("accountType", 0);
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("code", 200).put("msg", "").put("data", data);
    }

    private static JSONObject fail(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg).put("data", new JSONObject());
    }

    private static String decrypt(String text) throws Exception {
        byte[] key = new byte[24];
        byte[] raw = DATA_KEY.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(raw, 0, key, 0, Math.min(raw.length, 24));
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }
}
