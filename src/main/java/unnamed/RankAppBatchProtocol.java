/*
 * Loads a ranking list, with its groups and tabs, through one batch call and can filter it against
 * installed apps. loadApps sends a RankTabListRequest, plus a HotDepotAll request for replacement
 * apps when filtering is on, and registers itself as the batch callback. filterAndFill drops
 * flagged apps that are already installed and inserts replacements at a marked position. Gaps
 * still left are filled by fillAsync from further HotDepotAll pages on TaskExecutor2, which hands
 * its result to the listener. onResult repeats the filtering on the batch result and forwards it,
 * switching fillMode so passes started in local mode stop.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RankAppBatchProtocol extends BatchCallProtocol implements
        ProtocolRequest.ProtocolCallback {

    /**
     * Receives onPrepare, the batch result and any asynchronously filled list; each of these is
     * skipped while it is null.
     */
    private ProtocolRequest.ProtocolCallback listener;
    /**
     * Set by loadApps when filter_count is positive; onResult filters only when it is true.
     */
    private boolean filterEnabled = false;
    /**
     * Requested item count, which is part of the cache key.
     */
    private int count = 0;

    public RankAppBatchProtocol(Context context) {
        super(context);
    }

    public void setListener(ProtocolRequest.ProtocolCallback listener) {
        this.listener = listener;
    }

    public int loadApps(List<AppInfo> result_app, List<AppBaseInfo2> result_group,
            List<TabInfo2> result_tab, int filter_count, String path) {
        ProtocolRequest hotRequest;
        LinkedList<AppInfo> tmpList = new LinkedList<AppInfo>();
        List<AppInfo> list_app = new LinkedList<AppInfo>();
        List<TabInfo2> list_tab = new ArrayList<TabInfo2>();
        List<AppBaseInfo2> list_group = new ArrayList<AppBaseInfo2>();

        RankTabListRequest req = new RankTabListRequest(context, 1);
        req.setPath(path);

        // Without filtering 20 items are requested; with filtering, filter_count items.
        int reqCnt = 20;

        if (filter_count > 0) {
            hotRequest = new HotDepotAll(context);
            ((HotDepotAll) hotRequest).setInput(0, 10, "1").setOutput(tmpList);
            this.filterEnabled = true;
            reqCnt = this.count = filter_count;
        } else {
            hotRequest = null;
            filterEnabled = false;
            this.count = 20;
        }

        req.setInput(0, reqCnt).setOutput(list_app, list_group, list_tab);
        // This object receives the batch callbacks and forwards them to listener after its own
        // processing.
        setCallback(this);

        int errorStatusCode;

        if (hotRequest != null) {
            // Set a list of input/output objects to the submitting protocol, then submit.
            // Use the total error Status Code as the return.
            errorStatusCode = setInput(req, hotRequest)
                    .setOutput(req, hotRequest).send();
        } else {
            Logger.debug("filter>> No Filter!!!");
            // Set a list of input/output objects to the submitting protocol, then submit.
            // Use the total error Status Code as the return.
            errorStatusCode = setInput(req)
                    .setOutput(req).send();
        }

        // Local pass over the lists filled by send, in FILL_MODE_LOACL mode; if onResult has
        // already switched fillMode, list_app is returned unfiltered.
        if (filterEnabled) {
            result_app.addAll(filterAndFill(list_app, tmpList, FILL_MODE_LOACL));
        } else {
            result_app.addAll(list_app);
        }

        if (list_group != null) {
            result_group.addAll(list_group);
        }

        if (list_tab != null) {
            result_tab.addAll(list_tab);
        }

        return errorStatusCode;
    }

    private static final int FILL_MODE_LOACL = 0;
    private static final int FILL_MODE_NET = 1;
    private static final int MAX_FILL_PAGE_CNT = 10;
    private static final int PAGE_CNT = 10;
    /**
     * Mode of the latest fill pass: it starts local and onResult sets it to FILL_MODE_NET. Every
     * fill loop compares it with its own mode and stops on a mismatch.
     */
    private int fillMode = FILL_MODE_LOACL;

    /**
     * Merge and filter the ad list retrieved from the server.
     */
    public List<AppInfo> filterAndFill(List<AppInfo> appInfos,
            LinkedList<AppInfo> fils, int mode) {
        // When appInfos is null or empty this list is returned empty; fils is consumed from its
        // front as replacements are taken.
        LinkedList<AppInfo> list = new LinkedList<AppInfo>();
        if (appInfos != null && appInfos.size() > 0) {
            int insPos = 0;
            // Counting the filtered ad
            int cnt = 0;

            for (int i = 0; i < appInfos.size(); ++i) {
                AppInfo info = appInfos.get(i);
                if (info != null) {
                    // A pass whose mode no longer matches returns appInfos unfiltered.
                    if (fillMode != mode) {
                        Logger.debug("Cancel local fill operation,fillMode=" + fillMode + ",local mode=" + mode);
                        return appInfos;
                    }
                    // Apps flagged with 2 are dropped when already installed
                    if ((info.getIsFree() & 2) > 0 &&
                            (AppManager.getInstance(context).isPackageInstalled(info.getPackageName(), info.getVersionCode(), true))) {
                        // Filter statistics
                        ++cnt;
                        Logger.debug("filter>> appCnt=" + cnt + ",appName=" + info.getAppName());
                    } else {
                        list.add(info);
                    }

                    // Register insertion location
                    if ((info.getIsFree() & 1) > 0) {
                        // insPos becomes the list size after the last app with bit 1 set. For A
                        // (bit 1), B (bit 2, installed) and C, the list is [A, C], cnt is 1 and
                        // insPos is 1.
                        insPos = list.size();
                        Logger.debug("filter>> update insert position=" + insPos);
                    }
                }
            }

            Logger.debug("filter>> count=" + cnt + ",insertPos=" + insPos);
            // Number of filtered apps still to be replaced
            int ramlNum = cnt;
            if (fils != null && fils.size() > 0) {
                // Each outer pass places at most one replacement, skipping installed apps and ones
                // already in the list. When fils runs out without a fill, the loop stops with cnt
                // still positive.
                while (cnt > 0) {
                    boolean flag = false;
                    while (fils.size() > 0) {
                        if (fillMode != mode) {
                            Logger.debug("Cancel local fill operation,fillMode=" + fillMode + ",local mode=" + mode);
                            return appInfos;
                        }
                        // Advertisements that should be filled remove from the advertisements sent by remote calls
                        AppInfo info = fils.removeFirst();
                        if (info != null) {
                            // Fill only apps that are not installed and not yet in the list
                            boolean isHardUpdate = AppManager.getInstance(context)
                                    .isPackageInstalled(info.getPackageName(), info.getVersionCode(), true);
                            boolean isExist = list.contains(info);
                            if (!isHardUpdate && !isExist) {
                                --cnt;
                                --ramlNum;
                                Logger.debug("filter>> fill"
                                        + insPos
                                        + " appName=" + info.getAppName());
                                // Continuing the example, a replacement D that is not installed
                                // gives [A, D, C], insPos 2 and ramlNum 0.
                                list.add(insPos, info);
                                ++insPos;
                                flag = true;
                                break;
                            }
                        }
                    }
                    if (!flag) {
                        break;
                    }
                }
            }
            // Fill the remaining slots asynchronously
            if (ramlNum != 0) {
                // The async fill works on a copy, so the list returned here keeps its gaps; the
                // filled copy reaches only the listener.
                fillAsync(list, ramlNum, insPos, mode);
            }
        }
        return list;
    }

    /**
     * Asynchronous loading of advertisements from the server
     * @param list Final list of results list
     * @param insPos Insertion location
     * @param cnt List to be filled number
     * @param mode Advertising filter mode
     */
    public void fillAsync(final List<AppInfo> list, final int cnt, final int insPos, final int mode) {
        // Copy taken before the task starts; list itself is not changed by the async fill.
        final List<AppInfo> fillList = new LinkedList<AppInfo>(list);
        // Stops as soon as the fill mode changes
        TaskExecutor2.execute(new Runnable() {

            @Override
            public void run() {
                boolean flag = false;
                int insertPos = insPos;
                int ramnum = cnt;
                int batch;
                LinkedList<AppInfo> tmpList = new LinkedList<AppInfo>();
                if (fillMode != mode) {
                    Logger.debug("Cancel local fill operation,fillMode=" + fillMode + ",local mode=" + mode);
                    return;
                }
                // At most MAX_FILL_PAGE_CNT pages of PAGE_CNT items, at offsets 10, 20 and so on
                // up to 100.
                for (int i = 0; i < MAX_FILL_PAGE_CNT; i++) {
                    // Offset of the next page; the first page was used by the local fill
                    int cur = (i + 1) * 10;
                    // Load the next page synchronously
                    HotDepotAll req =  new HotDepotAll(context);
                    req.setInput(cur, PAGE_CNT, "1").setOutput(tmpList);
                    // send runs synchronously on this background thread, and batch counts what
                    // tmpList holds afterwards.
                    int status = req.send();
                    batch = tmpList.size();
                    // Stop on an error or an empty page
                    if (ProtocolRequest.isServerError(status) || batch == 0) {
                        break;
                    }
                    // Same fill rule as filterAndFill: one replacement per pass, skipping
                    // installed apps and ones already in fillList, inserted at insertPos, which
                    // then moves on by one.
                    while (ramnum > 0) {
                        flag = false;
                        while (tmpList.size() > 0) {
                            if (fillMode != mode) {
                                Logger.debug("Cancel local fill operation,fillMode=" + fillMode + ",local mode=" + mode);
                                return;
                            }
                            AppInfo info = tmpList.removeFirst();
                            if (info != null) {
                                boolean hu = AppManager.getInstance(context).isPackageInstalled(info.getPackageName(), info.getVersionCode(), true);
                                boolean isExist = fillList.contains(info);
                                if (!hu && !isExist) {
                                    --ramnum;
                                    flag = true;
                                    Logger.debug("filter>> Async fill " + insPos
                                            + " appName=" + info.getAppName());
                                    // Fill advertising
                                    fillList.add(insertPos, info);
                                    ++insertPos;
                                    break;
                                }
                            }
                        }
                        if (!flag) {
                            break;
                        }
                    }

                    // Request the next page only while slots remain and the page was full
                    if (ramnum == 0 || batch < PAGE_CNT) {
                        break;
                    }

                    if (fillMode != mode) {
                        Logger.debug("Cancel local fill operation! mFillMode " + fillMode + ",mode " + mode);
                        return;
                    }
                }
                // The listener gets the filled copy as its single output, even when no slot could
                // be filled; a cancelled task returns earlier without calling it.
                if (listener != null) {
                    listener.onResult(200, fillList);
                }
            }
        });
    }

    @Override
    protected String getCacheKey(Object... args) {
        // Depends on the count set by loadApps: filter_count 15 gives
        // RANK_APP_BATCH_1_v31_COUNT_15, and no filter gives RANK_APP_BATCH_1_v31_COUNT_20.
        return "RANK_APP_BATCH_" + 1 + "_v31_COUNT_" + count;
    }

    @Override
    public void onPrepare() {
        if (listener != null) {
            listener.onPrepare();
        }
    }

    @Override
    public void onResult(int statusCode, Object... output) {
        if (listener != null && output != null) {
            // Server errors are dropped here and are not forwarded to listener.
            if (isServerError(statusCode)) {
                return;
            }

            List<AppInfo> list_apps = new LinkedList<AppInfo>();
            List<AppInfo> list_filters = new LinkedList<AppInfo>();
            List<AppBaseInfo2> list_groups = new ArrayList<AppBaseInfo2>();
            List<TabInfo2> list_tabs = new ArrayList<TabInfo2>();
            // output holds the batch requests in the order loadApps passed them: the rank request
            // first, then the HotDepotAll request when filtering.
            if (output.length > 0 && output[0] instanceof RankTabListRequest) {
                RankTabListRequest req = (RankTabListRequest) output[0];
                Object[] ret = req.getOutput();
                // The rank request's output is apps, groups and tabs at indexes 0 to 2; a shorter
                // array leaves all three empty.
                if (ret != null && ret.length > 2) {
                    if (ret[0] instanceof List<?>) {
                        list_apps.addAll((List<AppInfo>) ret[0]);
                    }
                    if (ret[1] instanceof List<?>) {
                        list_groups.addAll((List<AppBaseInfo2>) ret[1]);
                    }
                    if (ret[2] instanceof List<?>) {
                        list_tabs.addAll((List<TabInfo2>) ret[2]);
                    }
                }
            }

            if (output.length > 1 && output[1] instanceof HotDepotAll) {
                HotDepotAll req = (HotDepotAll) output[1];
                Object[] ret = req.getOutput();
                if (ret != null && ret.length > 0 && ret[0] instanceof List<?>) {
                    list_filters.addAll((List<AppInfo>) ret[0]);
                }
            }

            // Switching to FILL_MODE_NET before filtering makes local passes and async fills
            // started in FILL_MODE_LOACL stop at their next check.
            this.fillMode = FILL_MODE_NET;
            if (filterEnabled) {
                // list_filters is a new LinkedList copy, so the cast holds and the request's own
                // output list is not consumed.
                list_apps = filterAndFill(list_apps, (LinkedList<AppInfo>) list_filters, FILL_MODE_NET);
            }
            listener.onResult(statusCode, list_apps, list_groups, list_tabs);
        }
    }

    @Override
    protected boolean isCacheable() {
        // Batch results are cached under the key from getCacheKey.
        return true;
    }

}
