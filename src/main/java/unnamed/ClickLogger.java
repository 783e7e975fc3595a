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

    public static void init() {
        com.priravan.market.analysis.path.PathAnalysis.init();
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
