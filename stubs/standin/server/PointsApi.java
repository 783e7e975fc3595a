/*
 * Stand-in market server: the task server's requests of a logged-in account ("/tms/<version>/<key>", answered as
 * {code, msg, data}). The account is the user-centre session the request's sid names. Each account keeps its points,
 * its daily sign-in, its draws and the prizes it won (a gift card with its code, a phone credit with its amount);
 * tasks and prizes come from the "tasks" and "prizes" sections of catalog.json, the draw's price from its "lottery"
 * section, the well-chosen apps' steps from the apps' "wellChosen" (those of the apps it downloaded); its gift box also
 * holds the gift codes it took in the gift centre. The mall's sign-on address (the lottery's mallPath) is a page with the
 * account's points, whose script asks the app to refresh them (duiba_app.localRefresh).
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PointsApi {
    /** What the server keeps of one account. */
    private static final class Wallet {
        long points;
        LocalDate lastSign;
        int signDays;
        LocalDate lastDraw;
        int drawsToday;
        /** Task type -> the day it was last done and how often that day (claim a gift: T7, read the news: T14). */
        final Map<String, LocalDate> lastDone = new HashMap<>();
        final Map<String, Integer> doneToday = new HashMap<>();
        final List<JSONObject> prizes = new ArrayList<>();
        /** The gift codes it claimed or found in the gift centre (GiftsApi), as its gift box lists them. */
        final List<JSONObject> gifts = new ArrayList<>();
        /** Package of a well-chosen app it downloaded -> whether the app's step was reported done (and credited). */
        final Map<String, Boolean> steps = new HashMap<>();
    }

    private static final Map<UserCentre.Account, Wallet> WALLETS = new WeakHashMap<>();
    /** prize id -> how many codes of that gift card were handed out so far */
    private static final Map<Long, Integer> GIVEN = new HashMap<>();
    private static final long DAY = 24L * 3600 * 1000;
    private static JSONArray tasks;
    private static JSONArray prizes;
    private static JSONObject lottery;
    private static JSONArray apps;

    private PointsApi() {
    }

    /** The reply to a task-server request, or null when the path is not one of these. */
    static synchronized JSONObject answer(UserCentre users, HttpExchange ex, JSONObject req) throws JSONException {
        String path = ex.getRequestURI().getPath();
        String key = path.substring(path.indexOf("/tms/") + 5);
        key = key.substring(key.indexOf('/') + 1);
        if (!known(key)) {
            return null;
        }
        load();
        UserCentre.Account account = users.sessionUser(req.optString("sid"));
        if (account == null) {
            return new JSONObject().put("code", 9016).put("msg", "\u767b\u5f55\u5df2\u5931\u6548");
        }
        Wallet w = WALLETS.computeIfAbsent(account, a -> new Wallet());
        req.put("host", "http://" + ex.getRequestHeaders().getFirst("Host"));
        if ("usertask/getUseGigtsComb".equals(key)) { // a batch: each part answered in turn, in order
            JSONArray parts = req.optJSONArray("batchReq");
            JSONArray results = new JSONArray();
            for (int i = 0; parts != null && i < parts.length(); i++) {
                String url = parts.getJSONObject(i).optString("url");
                JSONObject one = part(account, w, url.substring(url.indexOf('/') + 1),
                        parts.getJSONObject(i).put("host", req.optString("host")));
                results.put(one == null ? JSONObject.NULL : one.opt("data"));
            }
            return ok(new JSONObject().put("batchRes", results));
        }
        return part(account, w, key, req);
    }

    /** A part of the personal centre's batch (getUseCenterInfo), answered as its own request would be: its data. */
    static synchronized Object centrePart(UserCentre.Account account, JSONObject part) throws JSONException {
        load();
        String url = part.optString("url");
        JSONObject one = known(url.substring(url.indexOf('/') + 1)) ? part(account, WALLETS.computeIfAbsent(account,
                a -> new Wallet()), url.substring(url.indexOf('/') + 1), part) : null;
        return one == null ? new JSONObject() : one.opt("data");
    }

    /** A guest's lottery: its prizes (pictures on host), its draw's price and its winners, as the task server answers each. */
    static synchronized JSONArray guestLottery(String host) throws JSONException {
        load();
        JSONArray parts = new JSONArray();
        for (String key : new String[] {"userdraw/getCurrentGifts", "userdraw/getEveryDrawInfo", "userdraw/getTopWinners"}) {
            parts.put(part(null, null, key, new JSONObject().put("host", host)).opt("data"));
        }
        return parts;
    }

    private static boolean known(String key) {
        switch (key) {
            case "usertask/getUserTasks": case "usertask/userSign": case "exchangegifts/getExchangeGifts":
            case "user/getUserWealthByPid": case "userdraw/getEveryDrawInfo": case "userdraw/getUserDrawTimes":
            case "userdraw/userDrawGift": case "userdraw/getCurrentGifts": case "userdraw/getTopWinners":
            case "usertask/getUseGigtsComb": case "userGift/getUserGifts": case "duiba/scoreMarket/login":
            case "userGift/getUserGiftsList": case "exchangegifts/getPointsDetailAndSum": case "userGift/clean":
            case "task/getStepTaskStautsList":
                return true;
            default:
                return false;
        }
    }

    private static JSONObject part(UserCentre.Account account, Wallet w, String key, JSONObject req)
            throws JSONException {
        LocalDate today = LocalDate.now();
        switch (key) {
            case "usertask/getUserTasks": {
                JSONArray data = new JSONArray();
                for (int i = 0; i < tasks.length(); i++) {
                    JSONObject t = tasks.getJSONObject(i);
                    boolean signed = "T1".equals(t.optString("type")) && today.equals(w.lastSign);
                    data.put(TasksApi.row(t, signed ? 1 : done(w, t.optString("type"), today), account.pid));
                }
                return ok(data);
            }
            case "task/getStepTaskStautsList": { // the steps of the well-chosen apps (catalogue "wellChosen")
                // What the user does inside an app is out of the stand-in's sight: the step of an app that the account
                // downloaded is reported done, once, while the task (T2) is not done its times today; as it is reported,
                // it earns its points and counts toward the task, as the app credits it.
                JSONObject t = task("T2");
                JSONArray list = new JSONArray();
                for (int i = 0; i < apps.length(); i++) {
                    JSONObject a = apps.getJSONObject(i);
                    JSONObject step = a.optJSONObject("wellChosen");
                    if (step != null && t != null && Boolean.FALSE.equals(w.steps.get(a.optString("package")))
                            && done(w, "T2", today) < t.optInt("times")) {
                        w.steps.put(a.optString("package"), true);
                        count(w, "T2", today, step.optInt("points"));
                        list.put(new JSONObject().put("softName", a.optString("name")).put("softPack", a.optString("package"))
                                .put("subTaskConstraint", step.optString("constraint")).put("subType", step.optInt("type"))
                                .put("point", step.optInt("points")).put("taskType", "T2"));
                    }
                }
                return ok(new JSONObject().put("list", list));
            }
            case "usertask/userSign": {
                JSONObject t = task("T1");
                if (t == null || today.equals(w.lastSign)) { // refused: the task is done for today
                    return ok(new JSONObject().put("sync", -1).put("code", 53003)
                            .put("msg", "\u4eca\u5929\u5df2\u7ecf\u7b7e\u8fc7\u5230\u4e86"));
                }
                w.signDays = today.minusDays(1).equals(w.lastSign) ? w.signDays + 1 : 1;
                w.lastSign = today;
                w.points += t.optInt("points");
                return ok(new JSONObject().put("sync", 0).put("taskId", String.valueOf(t.optLong("id")))
                        .put("taskType", "T1").put("point", t.optInt("points")).put("pid", account.pid)
                        .put("finishedQty", 1).put("totalQty", t.optInt("times")).put("points", w.points)
                        .put("finishTime", now(0)).put("days", w.signDays));
            }
            case "exchangegifts/getExchangeGifts":
            case "userdraw/getCurrentGifts":
                return ok(prizeList(req.optString("host"), key.startsWith("userdraw") ? 1 : req.optInt("giftFrom", 2),
                        req.optInt("page", 1), req.optInt("pageSize", 20)));
            case "user/getUserWealthByPid":
                return ok(new JSONObject().put("pid", account.pid).put("points", w.points)
                        .put("gifts", mine(w, false).size()));
            case "exchangegifts/getPointsDetailAndSum": // the account's total; no log of its points is kept
                return ok(new JSONObject().put("points", w.points).put("list", new JSONArray()));
            case "userdraw/getEveryDrawInfo":
                return ok(new JSONObject().put("payPoints", lottery.optInt("payPoints"))
                        .put("giftDesc", lottery.optString("desc")).put("remark", lottery.optString("remark"))
                        .put("display", true));
            case "userdraw/getUserDrawTimes":
                return ok(new JSONObject().put("times", today.equals(w.lastDraw) ? w.drawsToday : 0));
            case "userdraw/getTopWinners": {
                JSONArray data = new JSONArray();
                synchronized (WALLETS) {
                    for (Map.Entry<UserCentre.Account, Wallet> e : WALLETS.entrySet()) {
                        for (JSONObject p : e.getValue().prizes) {
                            data.put(new JSONObject().put("giftId", p.optLong("giftId")).put("giftType", p.optInt("giftType"))
                                    .put("giftName", p.optString("giftName")).put("drawTime", p.optString("drawTime"))
                                    .put("userName", e.getKey().nickname));
                        }
                    }
                }
                return ok(data);
            }
            case "userdraw/userDrawGift":
                return draw(account, w, today);
            case "userGift/getUserGifts": {
                List<JSONObject> list = mine(w, req.optInt("status") == 1);
                Catalog.Page<JSONObject> page = Catalog.page(list, (Math.max(1, req.optInt("page", 1)) - 1)
                        * req.optInt("pageSize", 20), req.optInt("pageSize", 20));
                return ok(new JSONObject().put("list", new JSONArray(page.items))
                        .put("hasTimeoutData", !mine(w, true).isEmpty()));
            }
            case "userGift/getUserGiftsList": { // the gift box: the prizes and gift codes it holds, with the server's time
                List<JSONObject> held = mine(w, false);
                held.addAll(w.gifts);
                return ok(new JSONObject().put("list", new JSONArray(held)).put("serviceTime", now(0))
                        .put("updateTime", now(0)).put("hasIncrData", false).put("hasTimeoutData", !mine(w, true).isEmpty()));
            }
            case "userGift/clean": // the expired prizes exchanged: the account no longer holds them
                return ok(new JSONObject().put("ret", w.prizes.removeAll(mine(w, true))));
            case "duiba/scoreMarket/login": // the mall's sign-on address carries the account and its points
                return ok(new JSONObject().put("point", w.points).put("loginUrl", req.optString("host") + lottery.optString("mallPath")
                        + "?uid=" + account.pid + "&credits=" + w.points + "&dest=" + req.optString("dest")));
            default:
                return null;
        }
    }

    /** How often the account did a task of this type today. */
    private static int done(Wallet w, String type, LocalDate today) {
        return today.equals(w.lastDone.get(type)) ? w.doneToday.get(type) : 0;
    }

    /**
     * A task done with the id of a task of the given type: a gift claimed (GET_GIFT, claim a gift: T7) or a partner's news
     * page read (SCAN_TASK_DONE, read the news: T14). When the id is that task's and the account has not done it its
     * times today, it counts toward it and earns its points; the result as the sign-in answers it.
     */
    static synchronized JSONObject taskDone(UserCentre.Account account, String type, String taskId) throws JSONException {
        load();
        Wallet w = WALLETS.computeIfAbsent(account, a -> new Wallet());
        LocalDate today = LocalDate.now();
        JSONObject t = task(type);
        if (t == null || !String.valueOf(t.optLong("id")).equals(taskId) || done(w, type, today) >= t.optInt("times")) {
            return new JSONObject().put("sync", -1).put("code", 53003)
                    .put("msg", "\u4eca\u5929\u5df2\u7ecf\u5b8c\u6210\u4e86"); // refused: not the task, or done today
        }
        count(w, type, today, t.optInt("points"));
        return new JSONObject().put("sync", 0).put("taskId", taskId).put("taskType", type).put("point", t.optInt("points"))
                .put("pid", account.pid).put("finishedQty", w.doneToday.get(type)).put("totalQty", t.optInt("times"))
                .put("points", w.points).put("finishTime", now(0));
    }

    /** The task type done once more today, earning the account the points. */
    private static void count(Wallet w, String type, LocalDate today, int points) {
        w.doneToday.put(type, done(w, type, today) + 1);
        w.lastDone.put(type, today);
        w.points += points;
    }

    /** A gift code the account took in the gift centre (GiftsApi.boxed): its gift box holds it from now on. */
    static synchronized void giftTaken(UserCentre.Account account, JSONObject gift) throws JSONException {
        Wallet w = WALLETS.computeIfAbsent(account, a -> new Wallet());
        w.gifts.add(gift.put("drawTime", now(0)).put("userGiftId", System.currentTimeMillis() * 10 + w.gifts.size()));
        gift.getJSONObject("giftObject").put("startDate", now(0));
    }

    /** An app the account downloaded (POST_DOWNLOAD_STATE): a well-chosen app's step is its to do, as the app holds it. */
    static synchronized void downloaded(UserCentre.Account account, JSONObject app) {
        if (app.has("wellChosen")) {
            WALLETS.computeIfAbsent(account, a -> new Wallet()).steps.putIfAbsent(app.optString("package"), false);
        }
    }

    /**
     * A draw: the day's first is free, the next ones cost the lottery's price. The prize is drawn from the lottery's
     * prizes still in stock, each as likely as its stock, with a generator seeded for this request.
     */
    private static JSONObject draw(UserCentre.Account account, Wallet w, LocalDate today) throws JSONException {
        int draws = today.equals(w.lastDraw) ? w.drawsToday : 0;
        int price = draws == 0 ? 0 : lottery.optInt("payPoints");
        if (w.points < price) {
            return new JSONObject().put("code", 53013).put("msg", "\u79ef\u5206\u4e0d\u8db3");
        }
        List<JSONObject> stock = new ArrayList<>();
        int total = 0;
        for (int i = 0; i < prizes.length(); i++) {
            JSONObject p = prizes.getJSONObject(i);
            if (p.optInt("from") == 1 && p.optInt("qty") > 0) {
                stock.add(p);
                total += p.optInt("qty");
            }
        }
        if (total == 0) {
            return new JSONObject().put("code", 53014).put("msg", "\u5956\u54c1\u5df2\u62bd\u5b8c");
        }
        int n = new Random(System.nanoTime() ^ account.pid.hashCode()).nextInt(total);
        JSONObject won = stock.get(0);
        for (JSONObject p : stock) {
            won = p;
            n -= p.optInt("qty");
            if (n < 0) {
                break;
            }
        }
        won.put("qty", won.optInt("qty") - 1);
        w.lastDraw = today;
        w.drawsToday = draws + 1;
        w.points += won.optInt("award") - price;
        long userGiftId = System.currentTimeMillis() * 10 + w.prizes.size();
        String code = ""; // a gift card's code, made as the gifts' codes are (GiftsApi.code); kept with the prize
        if (won.optInt("type") == 2) {
            code = GiftsApi.code(String.valueOf(won.optLong("id")), GIVEN.merge(won.optLong("id"), 1, Integer::sum));
        }
        JSONObject detail = new JSONObject().put("points", won.optInt("award")).put("softPack", won.optString("pkg"))
                .put("cardNo", won.optInt("type") == 2 ? "C" + userGiftId : "").put("secrects", code).put("startDate", now(0))
                .put("endDate", now(won.optInt("days", 30))).put("cardValue", won.optInt("value")); // a phone credit's amount
        w.prizes.add(new JSONObject().put("giftId", won.optLong("id")).put("giftType", won.optInt("type"))
                .put("giftFrom", 1).put("giftName", won.optString("name")).put("giftImage", "")
                .put("drawTime", now(0)).put("userGiftId", userGiftId).put("status", 0).put("sendStatus", 0)
                .put("giftObject", detail));
        return ok(new JSONObject().put("giftId", won.optLong("id")).put("giftType", won.optInt("type"))
                .put("giftName", won.optString("name")).put("giftImage", "").put("userGiftId", userGiftId)
                .put("curPoints", w.points).put("giftDetail", detail));
    }

    /** The account's prizes, current or overdue (past their end date); points won are credited, not kept. */
    private static List<JSONObject> mine(Wallet w, boolean overdue) {
        List<JSONObject> out = new ArrayList<>();
        String now = now(0);
        for (JSONObject p : w.prizes) {
            if (p.optInt("giftType") != 1 && (p.optJSONObject("giftObject").optString("endDate").compareTo(now) < 0) == overdue) {
                out.add(p);
            }
        }
        return out;
    }

    /** The prizes of one source (1 lottery, 2 redeem), cheapest first, a page (from 1) at a time, each with its picture on host. */
    private static JSONArray prizeList(String host, int from, int page, int size) throws JSONException {
        List<JSONObject> shown = new ArrayList<>();
        for (int i = 0; i < prizes.length(); i++) {
            if (prizes.getJSONObject(i).optInt("from") == from) {
                shown.add(prizes.getJSONObject(i));
            }
        }
        shown.sort((a, b) -> Integer.compare(a.optInt("points"), b.optInt("points")));
        JSONArray data = new JSONArray();
        for (JSONObject p : Catalog.page(shown, (Math.max(1, page) - 1) * size, size).items) {
            data.put(new JSONObject().put("giftId", p.optLong("id")).put("giftType", p.optInt("type"))
                    .put("giftFrom", p.optInt("from")).put("giftName", p.optString("name"))
                    .put("giftImage", host + "/img/prize/" + p.optLong("id") + ".png").put("remark", "").put("useWay", "").put("useRange", "").put("softPack", p.optString("pkg"))
                    .put("giftQty", String.valueOf(p.optInt("qty"))).put("giftValue", p.optInt("points"))
                    .put("more", p.optInt("qty") > 0));
        }
        return data;
    }

    private static JSONObject task(String type) throws JSONException {
        for (int i = 0; i < tasks.length(); i++) {
            if (type.equals(tasks.getJSONObject(i).optString("type"))) {
                return tasks.getJSONObject(i);
            }
        }
        return null;
    }

    private static String now(int plusDays) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + plusDays * DAY));
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("code", 200).put("msg", "").put("data", data);
    }

    /** The gold mall's page for the account whose pid is the uid of the sign-on address; 404 for none. */
    static synchronized void onMallPage(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getQuery();
        String uid = query == null ? "" : query.replaceAll("^(?:.*&)?uid=([^&]*).*$", "$1");
        for (Map.Entry<UserCentre.Account, Wallet> e : WALLETS.entrySet()) {
            if (e.getKey().pid.equals(uid)) {
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>\u91d1\u5e01\u5546\u57ce</title></head><body>"
                        + "<p>" + e.getKey().nickname.replace("&", "&amp;").replace("<", "&lt;") + "</p><p>" + e.getValue().points + "</p>"
                        + "<script>duiba_app.localRefresh(\"\");</script></body></html>";
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                MarketServer.send(ex, 200, html.getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        MarketServer.send(ex, 404, new byte[0]);
    }

    private static void load() throws JSONException {
        if (tasks != null) {
            return;
        }
        try (InputStream in = Catalog.class.getResourceAsStream("catalog.json")) {
            JSONObject all = new JSONObject(new String(MarketServer.readAll(in), StandardCharsets.UTF_8));
            tasks = all.getJSONArray("tasks");
            prizes = all.getJSONArray("prizes");
            lottery = all.getJSONObject("lottery");
            apps = all.getJSONArray("apps");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
