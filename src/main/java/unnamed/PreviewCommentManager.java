/*
 * Process-wide holder for state shared by the preview, comment and detail screens: the current
 * activities and comment info, two task holders, a refresh listener, an observer list and a cache
 * of high-opinion records grouped by package. updateRecord writes or deletes a row through
 * HighOpinionDao, then mirrors the change in the cache only if that package's list is already
 * cached. findRecord loads a package's rows on the first lookup and serves later lookups from the
 * cached list. showProgressDialog builds a LoadingDialog on the activity's thread, and
 * dismissProgressDialog dismisses the most recent one stored. Observers are told about
 * high-opinion and comment changes in registration order.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.database.DatabaseUtils;

import com.priravan.market.model.AppCommentInfo;
import com.priravan.market.ui.holder.ForumScanInnerBannerHolder;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreviewCommentManager {

    private static PreviewCommentManager instance = null;
    private static final Object lock = new Object();

    /**
     * Key is the package name, and each value is the list returned by findWhere. updateRecord
     * changes these lists in place, and findRecord copies one before scanning it.
     */
    private Map<String, List<FeedKeyInfo>> recordsByPackage = Collections
            .synchronizedMap(new HashMap<String, List<FeedKeyInfo>>());
    /**
     * register and unregister lock on this list itself.
     */
    private List<PreviewObserver> observers = new ArrayList<PreviewObserver>();
    private MarketBaseActivity previewActivity;
    private AppCommentInfo previewCommentInfo;
    private MarketBaseActivity commentActivity;
    private AppCommentInfo commentInfo;
    private MarketBaseActivity detailActivity;
    private Context context;
    private Dialog progressDialog;
    private ForumScanInnerBannerHolder opinionTask;
    private PreviewCommentManager.CommentChangeListener refreshListener;
    private ForumScanInnerBannerHolder reportTask;

    /**
     * The context is kept for the singleton's lifetime and passed to each
     * HighOpinionDao.getInstance call.
     */
    private PreviewCommentManager(Context ctx) {
        this.context = ctx;
    }

    /**
     * The Context is used only by the call that creates the instance; later calls return the
     * existing manager and ignore ctx.
     */
    public static PreviewCommentManager getInstance(Context ctx) {
        if (instance == null) {
            synchronized (lock) {
                instance = new PreviewCommentManager(ctx);
            }
        }
        return instance;
    }

    public AppCommentInfo getPreviewCommentInfo() {
        return previewCommentInfo;
    }

    public MarketBaseActivity getPreviewActivity() {
        return previewActivity;
    }

    public MarketBaseActivity getCommentActivity() {
        return commentActivity;
    }

    public AppCommentInfo getCommentInfo() {
        return commentInfo;
    }

    public MarketBaseActivity getDetailActivity() {
        return detailActivity;
    }

    public void setPreviewInfo(MarketBaseActivity activity, AppCommentInfo info) {
        previewActivity = activity;
        previewCommentInfo = info;
    }

    public void setCommentInfo(MarketBaseActivity activity, AppCommentInfo info) {
        commentActivity = activity;
        commentInfo = info;
    }

    public void setDetailActivity(MarketBaseActivity activity) {
        detailActivity = activity;
    }

    /**
     * Returns true for an insert when the DAO reports a positive result. For a delete it returns
     * true only when rows were deleted and a matching cached entry was also found and removed, so
     * deleting for an uncached package returns false even though its row is gone.
     */
    public boolean updateRecord(FeedKeyInfo info, boolean highOpinion) {
        boolean result = false;
        if (info != null && !StringUtils.isEmpty(info.getPkgName())) {
            if (highOpinion) {
                if (HighOpinionDao.getInstance(context).insertInfo(info) > 0) {
                    // If the package was never loaded, it stays out of the cache, so findRecord
                    // reads all its stored rows, now including this one, from the database.
                    if (recordsByPackage.containsKey(info.getPkgName())) {
                        recordsByPackage.get(info.getPkgName()).add(info);
                    }
                    result = true;
                }
            } else {
                // The id and type are embedded as quoted literals and the package is escaped; for
                // example, appId 42, package a.b and type 1 give hid = '42' and hpkg = 'a.b' and
                // htype = '1'.
                String where = "hid = '" + info.getAppId() + "'" + " and "
                        + "hpkg = " + DatabaseUtils.sqlEscapeString(info.getPkgName()) + " and "
                        + "htype = '" + info.getType() + "'";

                if (HighOpinionDao.getInstance(context).deleteWhere(where) > 0) {
                    if (recordsByPackage.containsKey(info.getPkgName())) {
                        List<FeedKeyInfo> records = recordsByPackage
                                .get(info.getPkgName());
                        // The loop breaks right after records.remove, so the for-each iterator is
                        // never advanced after the change; only the first match is removed.
                        for (FeedKeyInfo k : records) {
                            if (k.getAppId() == info.getAppId()
                                    && info.getPkgName().equals(k.getPkgName())
                                    && k.getType() == info.getType()) {
                                records.remove(k);
                                result = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Synchronized on the manager, and the recursive call re-enters the same lock. On a cache hit
     * it returns the first record whose type and appId equal the key's. On a miss it queries every
     * row for the package; if there are none, nothing is cached and null is returned, so the next
     * call queries again.
     */
    public synchronized FeedKeyInfo findRecord(FeedKeyInfo key) {
        FeedKeyInfo result = null;
        if (key != null && !StringUtils.isEmpty(key.getPkgName())) {
            if (recordsByPackage.containsKey(key.getPkgName())) {
                // Scanning a copy keeps the loop independent of updateRecord, which adds and
                // removes on the cached list without this lock.
                List<FeedKeyInfo> records = new ArrayList<FeedKeyInfo>(
                        recordsByPackage.get(key.getPkgName()));
                for (FeedKeyInfo r : records) {
                    if (r.getType() == key.getType()
                            && r.getAppId() == key.getAppId()) {
                        result = r;
                        break;
                    }
                }
            } else {
                String where = "hpkg = " + DatabaseUtils.sqlEscapeString(key.getPkgName());
                List<FeedKeyInfo> records = HighOpinionDao.getInstance(context)
                        .findWhere(where, (String) null, (String) null, (String) null);
                if (records != null && records.size() > 0) {
                    recordsByPackage.put(key.getPkgName(), records);
                    // The package is now cached, so this call takes the cache-hit branch and
                    // recurses only once.
                    result = findRecord(key);
                }
            }
        }
        return result;
    }

    /**
     * Uses the same condition as a delete in updateRecord, but String.valueOf turns a null package
     * into the text "null" before escaping. Only the database row is updated; recordsByPackage is
     * not touched.
     */
    public synchronized void saveRecord(FeedKeyInfo info) {
        String where = "hid = '" + info.getAppId() + "'" + " and " + "hpkg = "
                + DatabaseUtils.sqlEscapeString(String.valueOf(info.getPkgName()))
                + " and " + "htype = '"
                + info.getType() + "'";
        HighOpinionDao.getInstance(context).updateWhere(info, where);
    }

    /**
     * Does nothing for a null or finishing activity. If the caller is not on the activity's
     * thread, it hands creation to post2. Each call overwrites progressDialog, so only the latest
     * dialog can be dismissed.
     */
    public void showProgressDialog(final MarketBaseActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (android.os.Process.myTid() == activity.getThreadId()) {
            LoadingDialog pd = new LoadingDialog(activity);
            pd.setMessage(activity.getString(R.string.current_execute_task));
            progressDialog = pd;
            pd.showDialog();
        } else {
            activity.post2(new Runnable() {
                @Override
                public void run() {
                    LoadingDialog pd = new LoadingDialog(activity);
                    pd.setMessage(activity
                            .getString(R.string.current_execute_task));
                    progressDialog = pd;
                    pd.showDialog();
                }
            });
        }

    }

    /**
     * Dismisses whatever progressDialog holds, which is null if no dialog was shown or the posted
     * creation has not run yet.
     */
    public void dismissProgressDialog(MarketBaseActivity activity) {
        if (activity == null)
            return;

        activity.dismissDialogWindow(progressDialog);
    }

    /**
     * Null and duplicate observers are ignored. The logged size is the count before this add.
     */
    public void registerObserver(PreviewObserver observer) {
        synchronized (observers) {
            Logger.log("registerPreviewInnerHighOpinionObserver:" + observer
                    + " , " + observers.size());
            if (observer != null && !observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    public void unregisterObserver(PreviewObserver observer) {
        synchronized (observers) {
            Logger.log("unregisterPreviewInnerHighOpinionObserver:" + observer
                    + " , " + observers.size());
            observers.remove(observer);
        }
    }

    /**
     * Calls each observer in registration order on the caller's thread, iterating the live list
     * without the lock used by register and unregister.
     */
    public void notifyHighOpinionChanged(long id, boolean isOpinion) {
        Logger.log("notifyPreviewInnerHighOpinionObserver:" + observers.size());
        for (PreviewObserver observer : observers) {
            observer.onHighOpinionChanged(id, isOpinion);
        }
    }

    public void notifyCommentChanged(long id) {
        Logger.log("notifyPreviewInnerCommentObserver:" + observers.size());
        for (PreviewObserver observer : observers) {
            observer.onCommentChanged(id);
        }
    }

    public ForumScanInnerBannerHolder getOpinionTask() {
        return opinionTask;
    }

    public void setOpinionTask(ForumScanInnerBannerHolder opinionTask) {
        this.opinionTask = opinionTask;
    }

    public CommentChangeListener getRefreshListener() {
        return refreshListener;
    }

    public void setRefreshListener(CommentChangeListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public interface CommentChangeListener {
        public void onChanged();
    }

    /**
     * Both callbacks receive the id exactly as it was passed to the matching notify method.
     */
    public interface PreviewObserver {

        public void onHighOpinionChanged(long commentId, boolean isOpinion);

        public void onCommentChanged(long commentId);
    }

    public ForumScanInnerBannerHolder getReportTask() {
        return reportTask;
    }

    public void setReportTask(ForumScanInnerBannerHolder reportTask) {
        this.reportTask = reportTask;
    }
}
