/*
 * Routes the screens' many statistics names into a few PathAnalysis calls. The class holds no path
 * data of its own. Its only field is the instance handed out by getInstance, and the instance
 * methods either reset the path or write one grouped entry. Because several names are reused with
 * different parameter lists, the arguments decide the effect. For example, recordEvent(code)
 * appends while recordEvent(code, flag) removes, and popPath() marks the path backward while
 * popPath(code, flag) removes.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.model.AdsImageInfo;

/**
 * Other name of {@link PathAnalysis}, kept for the screens written against it. Every member is a
 * one-line delegation: single codes are appended to the path, (code, flag) pairs remove a code,
 * and the no-argument calls made when a screen closes step back to the last UI node and mark the
 * path as going backward.
 */
public class StatsReporter {

    /**
     * Gives whatever PathAnalysis currently reports as the path. StatsTracker.sessionKey and
     * Statistics.getPath rely on this value.
     */
    public static String getPath() {
        return PathAnalysis.getPath();
    }

    public static void setPath(String path) {
        PathAnalysis.setPath(path);
    }

    /**
     * Starts the path afresh through PathAnalysis.init. The instance method init calls this too.
     */
    public static void resetPath() {
        PathAnalysis.init();
    }

    public static void recordPath(String path, String description) {
        PathAnalysis.outputCurPath(path, description);
    }

    /**
     * Passes both ids to PathAnalysis.alter and hands back its result unchanged.
     */
    public static boolean setSource(int fromId, int toId) {
        return PathAnalysis.alter(fromId, toId);
    }

    /**
     * Gives back the string that PathAnalysis builds for the operation id.
     */
    public static String recordClick(Context context, int opId) {
        return PathAnalysis.opPathAnalysis(context, opId);
    }

    /**
     * Ad click record of a carousel item: the item's size carries the ad id and its name the ad's
     * action parameter, as in the item's own dispatch.
     */
    public static String report(Context context, int opId, AppDownloadInfo info, int index) {
        // When info is null, a null ad is passed on rather than an empty AdsImageInfo.
        AdsImageInfo ad = null;
        if (info != null) {
            ad = new AdsImageInfo();
            ad.setId(info.getSize());
            ad.setActionParam(info.getName());
        }
        return PathAnalysis.opPathAnalysisAD(context, opId, ad, index);
    }

    /**
     * This one-argument report appends the code, while report(code, flag) further down removes it.
     */
    public static void report(long code) {
        PathAnalysis.append(code);
    }

    public static void enterPage(long code) {
        PathAnalysis.append(code);
    }

    public static void record(long code) {
        PathAnalysis.append(code);
    }

    public static void start(long code) {
        PathAnalysis.append(code);
    }

    /**
     * The one-argument recordEvent appends, while the overload taking a boolean removes.
     */
    public static void recordEvent(long code) {
        PathAnalysis.append(code);
    }

    /**
     * The one-argument reportEvent appends, while reportEvent(code, flag) removes.
     */
    public static void reportEvent(long code) {
        PathAnalysis.append(code);
    }

    public static void push(long code) {
        PathAnalysis.append(code);
    }

    public static void onEvent(long code) {
        PathAnalysis.append(code);
    }

    public static void startPage(long code) {
        PathAnalysis.append(code);
    }

    public static void appendPath(long code) {
        PathAnalysis.append(code);
    }

    public static void startEvent(long code) {
        PathAnalysis.append(code);
    }

    public static void pushPath(long code) {
        PathAnalysis.append(code);
    }

    public static void enter(long code) {
        PathAnalysis.append(code);
    }

    public static void onPageStart(long code) {
        PathAnalysis.append(code);
    }

    public static void logEvent(long code) {
        PathAnalysis.append(code);
    }

    public static void addPath(long code) {
        PathAnalysis.append(code);
    }

    public static void trackEvent(long code) {
        PathAnalysis.append(code);
    }

    public static void onPageEnter(long code) {
        PathAnalysis.append(code);
    }

    public static void pushPage(long code) {
        PathAnalysis.append(code);
    }

    public static void addEvent(long code) {
        PathAnalysis.append(code);
    }

    public static void enterNode(long code) {
        PathAnalysis.append(code);
    }

    /** The tab page's name for enterNode. */
    public static void reportViewShown(long code) {
        // Going through enterNode keeps this name in step with enterNode if that mapping changes.
        enterNode(code);
    }

    public static void begin(long code) {
        PathAnalysis.append(code);
    }

    public static void setPage(long code) {
        PathAnalysis.append(code);
    }

    public static void startStat(long code) {
        PathAnalysis.append(code);
    }

    public static void onPageShow(long code) {
        PathAnalysis.append(code);
    }

    public static void reportEntry(long code) {
        PathAnalysis.append(code);
    }

    public static void reportClick(long code) {
        PathAnalysis.append(code);
    }

    public static void startNode(long code) {
        PathAnalysis.append(code);
    }

    public static void recordFeature(long code) {
        PathAnalysis.append(code);
    }

    public static void beginPage(long code) {
        PathAnalysis.append(code);
    }

    public static void reportSource(long code) {
        PathAnalysis.append(code);
    }

    /**
     * Despite the name, the one-argument leavePage appends the code. leavePage(code, flag) is the
     * overload that removes.
     */
    public static void leavePage(long code) {
        PathAnalysis.append(code);
    }

    /**
     * From here on, each method with a (code, flag) pair passes both straight to
     * PathAnalysis.remove and returns its boolean unchanged.
     */
    public static boolean exitPage(long code, boolean excluded) {
        return PathAnalysis.remove(code, excluded);
    }

    public static boolean leavePage(long code, boolean excluded) {
        return PathAnalysis.remove(code, excluded);
    }

    public static boolean pop(long code, boolean excluded) {
        return PathAnalysis.remove(code, excluded);
    }

    public static boolean endEvent(long code, boolean excluded) {
        return PathAnalysis.remove(code, excluded);
    }

    public static boolean endPage(long code, boolean excluded) {
        return PathAnalysis.remove(code, excluded);
    }

    public static boolean end(long code, boolean excluded) {
        return PathAnalysis.remove(code, excluded);
    }

    public static boolean reportEnd(long code, boolean excluded) {
        return PathAnalysis.remove(code, excluded);
    }

    public static boolean onPageEnd(long code, boolean excluded) {
        return PathAnalysis.remove(code, excluded);
    }

    public static boolean stop(long code, boolean excluded) {
        return PathAnalysis.remove(code, excluded);
    }

    public static boolean finish(long code, boolean excluded) {
        return PathAnalysis.remove(code, excluded);
    }

    public static boolean exit(long code, boolean excluded) {
        return PathAnalysis.remove(code, excluded);
    }

    public static boolean reportEventEnd(long code, boolean excluded) {
        return PathAnalysis.remove(code, excluded);
    }

    /**
     * This is the removing overload of reportEvent, chosen by the extra boolean.
     */
    public static boolean reportEvent(long code, boolean excluded) {
        return PathAnalysis.remove(code, excluded);
    }

    public static boolean popPage(long code, boolean excluded) {
        return PathAnalysis.remove(code, excluded);
    }

    public static boolean reportPageLeave(long code, boolean excluded) {
        return PathAnalysis.remove(code, excluded);
    }

    public static boolean exitNode(long code, boolean excluded) {
        return PathAnalysis.remove(code, excluded);
    }

    public static boolean popPath(long code, boolean excluded) {
        return PathAnalysis.remove(code, excluded);
    }

    public static boolean recordWithFlag(long code, boolean excluded) {
        return PathAnalysis.remove(code, excluded);
    }

    /**
     * This is the removing overload of report, chosen by the extra boolean.
     */
    public static boolean report(long code, boolean excluded) {
        return PathAnalysis.remove(code, excluded);
    }

    public static boolean onPageLeave(long code, boolean excluded) {
        return PathAnalysis.remove(code, excluded);
    }

    public static boolean endStat(long code, boolean excluded) {
        return PathAnalysis.remove(code, excluded);
    }

    public static boolean onEventEnd(long code, boolean excluded) {
        return PathAnalysis.remove(code, excluded);
    }

    public static boolean resetNode(long code, boolean excluded) {
        return PathAnalysis.remove(code, excluded);
    }

    /** The tab page's name for resetNode. */
    public static boolean reportViewVisible(long code, boolean excluded) {
        // Going through resetNode keeps this name in step with resetNode.
        return resetNode(code, excluded);
    }

    public static boolean recordEventWithFlag(long code, boolean excluded) {
        return PathAnalysis.remove(code, excluded);
    }

    public static boolean finishFeature(long code, boolean excluded) {
        return PathAnalysis.remove(code, excluded);
    }

    public static boolean leave(long code, boolean excluded) {
        return PathAnalysis.remove(code, excluded);
    }

    public static boolean finishEvent(long code, boolean excluded) {
        return PathAnalysis.remove(code, excluded);
    }

    public static boolean endRecord(long code, boolean excluded) {
        return PathAnalysis.remove(code, excluded);
    }

    public static boolean endReport(long code, boolean excluded) {
        return PathAnalysis.remove(code, excluded);
    }

    public static boolean recordEvent(long code, boolean excluded) {
        return PathAnalysis.remove(code, excluded);
    }

    public static boolean reportFinish(long code, boolean excluded) {
        return PathAnalysis.remove(code, excluded);
    }

    /**
     * The six no-argument boolean methods from here on all call removeToLastPathUiNode and return
     * its result. Statistics.flush and StatsTracker.flush reach the path through this method.
     */
    public static boolean flush() {
        return PathAnalysis.removeToLastPathUiNode();
    }

    public static boolean commit() {
        return PathAnalysis.removeToLastPathUiNode();
    }

    public static boolean saveRecords() {
        return PathAnalysis.removeToLastPathUiNode();
    }

    public static boolean stop() {
        return PathAnalysis.removeToLastPathUiNode();
    }

    public static boolean saveEvents() {
        return PathAnalysis.removeToLastPathUiNode();
    }

    public static boolean commitEvents() {
        return PathAnalysis.removeToLastPathUiNode();
    }

    /**
     * The void no-argument methods from here on all call markBackward. Statistics.reset and
     * upload, and StatsTracker.release, end up here.
     */
    public static void reset() {
        PathAnalysis.markBackward();
    }

    public static void release() {
        PathAnalysis.markBackward();
    }

    public static void upload() {
        PathAnalysis.markBackward();
    }

    public static void clear() {
        PathAnalysis.markBackward();
    }

    public static void uploadRecords() {
        PathAnalysis.markBackward();
    }

    public static void endSession() {
        PathAnalysis.markBackward();
    }

    public static void submit() {
        PathAnalysis.markBackward();
    }

    public static void cleanup() {
        PathAnalysis.markBackward();
    }

    public static void clearEvents() {
        PathAnalysis.markBackward();
    }

    public static void uploadEvents() {
        PathAnalysis.markBackward();
    }

    /**
     * The no-argument popPath marks the path backward, while popPath(code, flag) removes a code.
     */
    public static void popPath() {
        PathAnalysis.markBackward();
    }

    /**
     * The no-argument popPage marks the path backward, while popPage(code, flag) removes a code.
     */
    public static void popPage() {
        PathAnalysis.markBackward();
    }

    /**
     * This is the only field. It exists just so that callers needing an object receive the same
     * one each time.
     */
    private static StatsReporter sInstance;

    /** The statistics as the optimizer service reports them: an instance for the app. */
    public static synchronized StatsReporter getInstance(android.content.Context context) {
        // Created once under the class lock. The context is not used.
        if (sInstance == null) {
            sInstance = new StatsReporter();
        }
        return sInstance;
    }

    /**
     * Calls the static resetPath, so the path is restarted for every caller, not just for this
     * instance.
     */
    public void init() {
        resetPath();
    }

    /** Counts the event under its group and key. */
    public void report(String group, String key, int count) {
        // Writes the group as the path and "key=count" as the description. For example, group
        // "clean", key "size" and count 3 record "clean" with "size=3".
        recordPath(group, key + "=" + count);
    }
}
