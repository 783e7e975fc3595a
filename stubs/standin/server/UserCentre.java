/*
 * Stand-in for the market's user centre (the "/uc/" requests of UcenterJsonProtocol): accounts kept in memory, made by
 * registering with a phone and the code the centre "sends" (kept for the test, see sentCode, and logged), or with the
 * register SMS that a phone sends to the centre's number (one-tap register, see smsReceived), checked at login. A
 * login opens a user-centre session (sessiontoken); LOGIN_NEW binds a market session to the account whose
 * session token it brings, so that the market requests after it know their user. Its web pages ("/uc/mweb/...": the
 * third-party sign-in, the register page, the password reset and the account-safety page with its binding) are plain
 * forms that post back here; each reply page's script calls the bridge method the app gives that page (AnzhiActivitys).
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
    /** The 3DES key of the bind page's data parameter (the app's UcenterProtocolManager.APP_SECRET). */
    private static final String PAGE_KEY = "YOUR_APP_SECRET";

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
    /** market session id -> the SDK level its LOGIN_NEW gave */
    private final Map<String, Integer> sessionSdks = new ConcurrentHashMap<>();
    /** phone or e-mail -> {validcode handed to the app, code "sent" to the phone or mailbox} */
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** The number the centre takes register SMS at (one-tap register, GET_SEND_NUMBER). */
    public static final String SMS_NUMBER = "10690000029";
    /** register SMS text -> the SIM (IMSI) that was given it */
    private final Map<String, String> smsTexts = new ConcurrentHashMap<>();
    /** SIM (IMSI) -> the account that its register SMS made, until the app asks for it (onceregister) */
    private final Map<String, Account> smsAccounts = new ConcurrentHashMap<>();
    /** The market session of the request being answered on this thread. */
    final ThreadLocal<String> currentSession = new ThreadLocal<>();

    /** The code last "sent" to a phone number or e-mail address, as its owner would read it; null when none. */
    public String sentCode(String to) {
        String[] c = codes.get(to);
        return c == null ? null : c[1];
    }

    /** The text that a SIM is to send to SMS_NUMBER to register: a new one, that names this SIM to the centre. */
    String registerSmsText(String imsi) {
        String text = "REG " + (100000 + random.nextInt(900000));
        smsTexts.put(text, imsi);
        return text;
    }

    /**
     * A register SMS reaches SMS_NUMBER from a phone, as the operator hands it on: when its text is one the centre gave,
     * the phone's account is made (its password "sent" back to it, and logged) for the SIM that was given the text;
     * whether it was.
     */
    public boolean smsReceived(String fromPhone, String text) {
        String imsi = smsTexts.remove(text);
        if (imsi == null) {
            return false;
        }
        Account a = find(fromPhone);
        if (a == null) {
            a = create(fromPhone, "", String.valueOf(100000 + random.nextInt(900000)));
            System.out.println("stand-in user centre: password " + a.password + " sent to " + fromPhone);
        }
        smsAccounts.put(imsi, a);
        return true;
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

    /** The SDK level of the device whose request is being answered, as its session's LOGIN_NEW gave it. */
    int sdk() {
        String sid = currentSession.get();
        return sid == null ? 0 : sessionSdks.getOrDefault(sid, 0);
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
        sessionSdks.put(sid, request.optInt("SDK"));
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
        if (ex.getRequestURI().getPath().contains("/mweb/")) {
            onPage(ex);
            return;
        }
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
            case "onceregister": { // one-tap register: the account the SIM's register SMS made, once it has come
                Account a = smsAccounts.remove(d.optString("imsi"));
                return a == null ? fail(201, "\u77ed\u4fe1\u5c1a\u672a\u6536\u5230")
                        : ok(session(a)).put("msg", "\u6ce8\u518c\u6210\u529f");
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
                return ok(session(create(tel, d.optString("loginName"), d.optString("password"))));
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

    /** A new account of a phone (its login name, or the phone when none is given). */
    private Account create(String tel, String name, String password) {
        Account a = new Account();
        a.loginName = name.isEmpty() ? tel : name;
        a.password = password;
        a.tel = tel;
        a.nickname = a.loginName;
        accounts.put(a.loginName, a);
        return a;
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
        return decrypt(text, DATA_KEY);
    }

    private static String decrypt(String text, String secret) throws Exception {
        byte[] key = new byte[24];
        byte[] raw = secret.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(raw, 0, key, 0, Math.min(raw.length, 24));
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    /** A web page of the centre: GET shows its form, POST takes what the form sends. */
    private void onPage(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        String page = path.substring(path.indexOf("/mweb/account/1/") + "/mweb/account/1/".length());
        Map<String, String> form = params(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod())) {
            form.putAll(params(new String(MarketServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
        }
        String html;
        try {
            html = page(page, "POST".equals(ex.getRequestMethod()), form);
        } catch (Exception e) {
            e.printStackTrace();
            MarketServer.send(ex, 400, new byte[0]);
            return;
        }
        if (html == null) {
            MarketServer.send(ex, 404, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        MarketServer.send(ex, 200, html.getBytes(StandardCharsets.UTF_8));
    }

    private String page(String page, boolean post, Map<String, String> f) throws Exception {
        switch (page) {
            case "snslogin": { // the third party's sign-in: its app is not installed here, so it is cancelled
                String party = "weibo".equals(f.get("appType")) ? "Weibo" : "QQ";
                return html(party + " sign-in", "<p>" + party + " is not installed on this device: the sign-in was cancelled.</p>"
                        + "<button onclick=\"AnzhiActivitys.closePage()\">Back</button>", null);
            }
            case "password/resetpwd": {
                if (!post) { // the account list of the login screen, its default account first
                    String first = f.getOrDefault("account", "").split(",", -1)[0];
                    return resetForm(first, "");
                }
                Account a = find(f.getOrDefault("account", ""));
                String[] c = a == null ? null : codes.get(a.tel);
                if (c == null || !c[1].equals(f.get("code"))) {
                    return resetForm(f.getOrDefault("account", ""), "\u9a8c\u8bc1\u7801\u9519\u8bef");
                }
                if (f.getOrDefault("password", "").length() < 6) {
                    return codeForm("password/resetpwd", "account", a.loginName, "\u5bc6\u7801\u957f\u5ea6\u4e0d\u80fd\u5c11\u4e8e6\u4f4d", true);
                }
                codes.remove(a.tel);
                a.password = f.get("password");
                return html("Reset password", "<p>The password of " + esc(a.loginName) + " is reset.</p>",
                        "AnzhiActivitys.resetPasswordSuccess(" + JSONObject.quote(a.loginName) + ", "
                                + JSONObject.quote("\u5bc6\u7801\u5df2\u91cd\u7f6e") + ");");
            }
            case "password/sendcode": { // the code goes to the account's phone
                Account a = find(f.getOrDefault("account", ""));
                if (a == null || a.tel.isEmpty()) {
                    return resetForm(f.getOrDefault("account", ""), "\u8d26\u53f7\u4e0d\u5b58\u5728");
                }
                send(a.tel);
                return codeForm("password/resetpwd", "account", a.loginName, "", true);
            }
            case "security/bind":
            case "security/sendcode": {
                JSONObject data = new JSONObject(decrypt(f.getOrDefault("data", ""), PAGE_KEY));
                Account a = ucSessions.get(data.optString("sid"));
                if (a == null || !a.loginName.equals(data.optString("account"))) { // the page's "log in again"
                    return html("Account safety", "<p>\u767b\u5f55\u5df2\u5931\u6548</p>", "AnzhiActivitys.goBackLogin("
                            + JSONObject.quote(data.optString("account")) + ", " + JSONObject.quote("\u767b\u5f55\u5df2\u5931\u6548") + ");");
                }
                String to = f.getOrDefault("to", "").trim();
                if (!post) {
                    return safety(a, f.get("data"), "");
                }
                boolean mail = !to.matches("[0-9]*");
                if (mail ? !to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") : !to.matches("1\\d{10}")) {
                    return safety(a, f.get("data"), mail ? "\u90ae\u7bb1\u683c\u5f0f\u4e0d\u6b63\u786e" : "\u624b\u673a\u53f7\u7801\u683c\u5f0f\u4e0d\u6b63\u786e");
                }
                Account other = find(to);
                if (other != null && other != a) {
                    return safety(a, f.get("data"), "\u8be5\u8d26\u53f7\u5df2\u88ab\u7ed1\u5b9a");
                }
                if ("security/sendcode".equals(page)) {
                    send(to);
                    return codeForm("security/bind", "data", f.get("data"), "", false).replace("</form>",
                            "<input type=\"hidden\" name=\"to\" value=\"" + esc(to) + "\"></form>");
                }
                String[] c = codes.get(to);
                if (c == null || !c[1].equals(f.get("code"))) {
                    return safety(a, f.get("data"), "\u9a8c\u8bc1\u7801\u9519\u8bef");
                }
                codes.remove(to);
                if (mail) {
                    a.email = to;
                } else {
                    a.tel = to;
                }
                return html("Account safety", "<p>" + esc(to) + " is bound to " + esc(a.loginName) + ".</p>",
                        "AnzhiActivitys.bindSuccess(" + JSONObject.quote(to) + ");");
            }
            case "reg": { // the web register page: a phone, the code sent to it and a password make the account
                String tel = f.getOrDefault("telphone", "").trim();
                if (!post) {
                    return regForm("", false, "");
                }
                if (!tel.matches("1\\d{10}")) {
                    return regForm(tel, false, "\u624b\u673a\u53f7\u7801\u683c\u5f0f\u4e0d\u6b63\u786e");
                }
                if (find(tel) != null) {
                    return regForm(tel, false, "\u8be5\u624b\u673a\u53f7\u5df2\u6ce8\u518c");
                }
                if (!f.containsKey("code")) {
                    send(tel);
                    return regForm(tel, true, "");
                }
                String[] c = codes.get(tel);
                if (c == null || !c[1].equals(f.get("code"))) {
                    return regForm(tel, true, "\u9a8c\u8bc1\u7801\u9519\u8bef");
                }
                if (f.getOrDefault("password", "").length() < 6) {
                    return regForm(tel, true, "\u5bc6\u7801\u957f\u5ea6\u4e0d\u80fd\u5c11\u4e8e6\u4f4d");
                }
                codes.remove(tel);
                Account a = create(tel, "", f.get("password"));
                JSONObject done = new JSONObject().put("account", a.loginName).put("sid", session(a).getString("sessiontoken"))
                        .put("pid", a.pid);
                return html("Register", "<p>" + esc(a.loginName) + " is registered.</p>",
                        "AnzhiActivitys.registerSuccess(" + JSONObject.quote(done.toString()) + ");");
            }
            default:
                return null;
        }
    }

    /**
     * The register page: the phone that gets the code; once it is sent, the code (which the app fills in from the SMS
     * through AZ.dealValidCode) and the password.
     */
    private static String regForm(String tel, boolean sent, String message) {
        return html("Register", (message.isEmpty() ? "" : "<p>" + esc(message) + "</p>")
                + "<form method=\"post\" action=\"reg\">" + (sent
                ? "<p>" + esc(tel) + "</p><input type=\"hidden\" name=\"telphone\" value=\"" + esc(tel) + "\">"
                        + "<input name=\"code\" placeholder=\"Code\"><input type=\"password\" name=\"password\" placeholder=\"Password\">"
                        + "<button type=\"submit\">Register</button>"
                : "<input name=\"telphone\" value=\"" + esc(tel) + "\" placeholder=\"Phone\"><button type=\"submit\">Send code</button>")
                + "</form>", sent ? "var AZ = {dealValidCode: function (code) { document.getElementsByName('code')[0].value = code; }};" : null);
    }

    /** The reset page's first step: the account whose phone gets the code. */
    private static String resetForm(String account, String message) {
        return html("Reset password", (message.isEmpty() ? "" : "<p>" + esc(message) + "</p>")
                + "<form method=\"post\" action=\"sendcode\"><input name=\"account\" value=\"" + esc(account) + "\">"
                + "<button type=\"submit\">Send code</button></form>", null);
    }

    /** The step after a code was sent: the code (and for the reset, the new password), posted to the action. */
    private static String codeForm(String action, String field, String value, String message, boolean password) {
        return html(action.startsWith("password") ? "Reset password" : "Account safety", (message.isEmpty() ? "" : "<p>" + esc(message) + "</p>")
                + "<form method=\"post\" action=\"" + action.substring(action.indexOf('/') + 1) + "\">"
                + "<input type=\"hidden\" name=\"" + field + "\" value=\"" + esc(value) + "\">"
                + "<input name=\"code\" placeholder=\"Code\">"
                + (password ? "<input type=\"password\" name=\"password\" placeholder=\"New password\">" : "")
                + "<button type=\"submit\">OK</button></form>", null);
    }

    /** The account-safety page: what the account has bound, a form to bind a phone or e-mail, and log out. */
    private static String safety(Account a, String data, String message) {
        return html("Account safety", (message.isEmpty() ? "" : "<p>" + esc(message) + "</p>")
                + "<p>" + esc(a.loginName) + "</p><p>Phone: " + esc(a.tel) + "</p><p>E-mail: " + esc(a.email) + "</p>"
                + "<form method=\"post\" action=\"sendcode\"><input type=\"hidden\" name=\"data\" value=\"" + esc(data) + "\">"
                + "<input name=\"to\" placeholder=\"Phone or e-mail\"><button type=\"submit\">Send code</button></form>"
                + "<button onclick=\"AnzhiActivitys.logOut()\">Log out</button>", null);
    }

    private static String html(String title, String body, String script) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>"
                + body + (script == null ? "" : "<script>" + script + "</script>") + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The fields of a query or a posted form. */
    private static Map<String, String> params(String text) {
        Map<String, String> out = new java.util.HashMap<>();
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            out.put(java.net.URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }
}
