package unnamed;

import android.content.Context;

import com.priravan.market.net.protocol.AppLaunchedProtocol;

/**
 * The "app launched" report (POST_LAUNCHED) under the name its callers use: an
 * {@link AppLaunchedProtocol} whose input is the source code, the id, the app id and the package
 * name, sent with {@link #send()}.
 */
public class ClickLogger extends AppLaunchedProtocol {

    public ClickLogger(Context context) {
        super(context);
    }

    public void setAnalysisPath(String path) {
        setPath(path);
    }

    /** The request reads the id as a Long, so the Integer id is widened here. */
    public void setClickData(Integer from, Integer id, Long appId, String packageName) {
        setInput(from, Long.valueOf(id.longValue()), appId, packageName);
    }

    public int send() {
        return request();
    }

    // The Go screens' click path: the same path PathAnalysis records.

    private static String sessionId = java.util.UUID.randomUUID().toString();

    public static void init() {
        com.priravan.market.analysis.path.PathAnalysis.init();
    }

    /** Starts the path anew, in a new session. */
    public static void reset() {
        com.priravan.market.analysis.path.PathAnalysis.init();
        sessionId = java.util.UUID.randomUUID().toString();
    }

    /** The session the clicks since the last reset belong to. */
    public static String getSessionId() {
        return sessionId;
    }

    public static void enterPage(int pageId) {
        com.priravan.market.analysis.path.PathAnalysis.append(pageId);
    }

    public static void exitPage(int pageId, boolean back) {
        logPageExit(pageId, back);
    }

    public static void log(int code) {
        logClick(code);
    }

    /** Writes the path so far to the app's log. */
    public static void flush() {
        Logger.debug("click path " + getCurrent());
    }

    /** The path so far, which the Go requests send along. */
    public static String getInstance() {
        return getCurrent();
    }

    public static String getLogData() {
        return getCurrent();
    }

    /** Records a click (its code) on the path. */
    public static void logClick(int code) {
        com.priravan.market.analysis.path.PathAnalysis.append(code);
    }

    /** Leaves a page: its node is taken off the path (and the path is cut back to it when back is true). */
    public static void logPageExit(int pageId, boolean back) {
        com.priravan.market.analysis.path.PathAnalysis.remove(pageId, back);
    }

    /** The path that led to the current page, which requests pass on as their referrer. */
    public static String getReferrer() {
        return getCurrent();
    }

    /** The device and build the reports describe the client with. */
    public static String getClientInfo() {
        return android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + "; Android "
                + android.os.Build.VERSION.RELEASE;
    }

    public static String getClickPath() {
        return getCurrent();
    }

    /** The click path so far, as reports send it. */
    public static String getCurrent() {
        return com.priravan.market.analysis.path.PathAnalysis.getPath();
    }
}
