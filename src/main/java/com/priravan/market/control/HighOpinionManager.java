/*
 * Keeps the user's comment likes (HighOpinionInfo records) in a per-package in-memory map backed
 * by the TableHighOpinion table. It also holds shared references to the current comment pages, the
 * sending dialog and some UI holders. isHighOpinion fills a package's cache entry from the table
 * on its first lookup. changeHighOpinion writes to the table first and touches the cache only when
 * that write reports success. The like and lookup methods are synchronized on the instance, so
 * they run one at a time, while the activity, comment and holder fields are plain slots that one
 * screen sets and another reads.
 */
package com.priravan.market.control;

import android.app.Dialog;
import android.content.Context;
import android.os.Process;

import cn.ralrenex.market.R;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.model.AppCommentInfo;
import com.priravan.market.model.HighOpinionInfo;
import com.priravan.market.persist.db.TableHighOpinion;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.holder.ForumScanInnerBannerHolder;
import com.priravan.market.ui.widget.MarketProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评论点赞相关内容控制中心
 * 
 *              <pre>
 *       Singleton
 *              </pre>
 */
public class HighOpinionManager {

    private static HighOpinionManager mInstance;
    private Context mContext;
    private static final Object objectLock = new Object();
    /**
     * Preview observers; register and unregister change this list while holding its own monitor,
     * and register never adds null or a duplicate.
     */
    private List<OnPreviewInnerHighOpinionCommentObserver> observers;
    private MarketBaseActivity mWapSubActivity;

    // 评论详情页信息
    private AppCommentInfo mCommentInfo;
    /**
     * Activity showing mCommentInfo; setActivityCommentInfo sets both together and this class
     * never clears them.
     */
    private MarketBaseActivity mActivity;

    // 按包名缓存的点赞记录
    private Map<String, List<HighOpinionInfo>> mData;

    // 发表中显示的Dialog
    private Dialog mDialog;

    // 查看全部评论页信息
    private AppCommentInfo mCommentListInfo;
    /**
     * Activity showing mCommentListInfo; setCommentListCommentInfo sets both together.
     */
    private MarketBaseActivity mCommentListActivity;

    /**
     * The holder slots below are only stored and returned; this class never calls into them.
     */
    private ForumScanInnerBannerHolder mFroumScanInnerHolder;
    private FollowHolder mBannerPostLoginHolder;
    private ForumScanInnerBannerHolder mFroumScanInnerHolderShare;

    /**
     * Callbacks that the two notify methods deliver to every registered observer, one method each.
     */
    public interface OnPreviewInnerHighOpinionCommentObserver {
        void onPreviewInnerHighOpinion(long firstCommentId, boolean isHighOpinion);

        void onPreviewInnerComment(long commentcount);

    }

    /**
     * Single-callback slot set through setBannerPostLoginHolder; this class stores it but never
     * calls follow().
     */
    public interface FollowHolder {
        public void follow();
    }

    private HighOpinionManager(Context context) {
        // An absent package key means the table has not yet yielded rows for that package, so
        // isHighOpinion will query the table for it.
        mData = Collections.synchronizedMap(new HashMap<String, List<HighOpinionInfo>>());
        observers = new ArrayList<OnPreviewInnerHighOpinionCommentObserver>();
        mContext = context;
    }

    /**
     * Only the context passed when the instance is first created is kept; later calls return the
     * existing instance and ignore their argument.
     */
    public static HighOpinionManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (objectLock) {
                mInstance = new HighOpinionManager(context);
            }
        }
        return mInstance;
    }

    public AppCommentInfo getCommentInfo() {
        return mCommentInfo;
    }

    public MarketBaseActivity getCommentInfoActivity() {
        return mActivity;
    }

    public MarketBaseActivity getCommentListActivity() {
        return mCommentListActivity;
    }

    public AppCommentInfo getCommentListInfo() {
        return mCommentListInfo;
    }

    public MarketBaseActivity getWapSubActivity() {
        return mWapSubActivity;
    }

    public void setActivityCommentInfo(MarketBaseActivity activity, AppCommentInfo commentInfo) {
        mActivity = activity;
        mCommentInfo = commentInfo;
    }

    public void setCommentListCommentInfo(MarketBaseActivity activity, AppCommentInfo commentInfo) {
        mCommentListActivity = activity;
        mCommentListInfo = commentInfo;
    }

    public void setWapSubActivity(MarketBaseActivity activity) {
        mWapSubActivity = activity;
    }


    /**
     * 点赞或取消点赞操作
     * 
     * @param info
     * @return true 操作成功,false 操作失败
     */
    public synchronized boolean changeHighOpinion(HighOpinionInfo info, boolean isHighOpinion) {
        boolean isSuc = false;
        if (info == null || StringUtils.isEmpty(info.getPkg())) {
            return isSuc;
        }
        if (isHighOpinion) {
            // The in-memory cache is updated only when the insert returns a positive row id, so a
            // failed insert leaves memory and table in step.
            // Load the package's stored records into memory first, if they are not cached yet.
            isHighOpinion(info);
            long ret = TableHighOpinion.getInstance(mContext).add(info);
            isSuc = ret > 0;
            if (isSuc) {
                // If isHighOpinion found no stored rows for the package, it cached nothing, so the
                // first like in a package creates the list here.
                if (mData.containsKey(info.getPkg())) {
                    mData.get(info.getPkg()).add(info);
                } else {
                    List<HighOpinionInfo> ids = new ArrayList<HighOpinionInfo>();
                    ids.add(info);
                    mData.put(info.getPkg(), ids);
                }
            }
        } else {
            // 单引号转义, 避免包名破坏查询语句
            String where = "hid = '" + info.getId() + "' and hpkg = '" + info.getPkg().replace("'", "''")
                    + "' and htype = '" + info.getType() + "'";
            // isSuc becomes true only when the table reports a removed row and a matching record
            // is also found in the cached list. A package that was never cached returns false even
            // though its row was deleted.
            long ret = TableHighOpinion.getInstance(mContext).remove(where);
            if (ret > 0) {
                if (mData.containsKey(info.getPkg())) {
                    List<HighOpinionInfo> list = mData.get(info.getPkg());
                    for (HighOpinionInfo data : list) {
                        // A record matches on id, package and type together; the same id under
                        // another type is a different like.
                        if (data.getId() == info.getId() && info.getPkg().equals(data.getPkg()) && data.getType() == info.getType()) {
                            // The break right after removing is required, because continuing the
                            // for-each over a list just changed by remove would throw
                            // ConcurrentModificationException.
                            list.remove(data);
                            isSuc = true;
                            break;
                        }
                    }
                }
            }
        }
        return isSuc;
    }

    /**
     * 判断指定评论是否已点赞
     * 
     * @param info
     * @return 已点赞时返回对应记录, 否则返回null
     */
    public synchronized HighOpinionInfo isHighOpinion(HighOpinionInfo info) {
        if (info == null || StringUtils.isEmpty(info.getPkg()))
            return null;
        HighOpinionInfo target = null;
        if (mData.containsKey(info.getPkg())) {
            // Scans a copy of the cached list rather than the list object that changeHighOpinion
            // adds to and removes from.
            List<HighOpinionInfo> tempList = new ArrayList(mData.get(info.getPkg()));
            for (HighOpinionInfo data : tempList) {
                if (data.getType() == info.getType() && data.getId() == info.getId()) {
                    target = data;
                    break;
                }
            }
        } else {
            // The first lookup for a package loads every stored record of that package, not only
            // the requested one.
            String where = "hpkg = '" + info.getPkg().replace("'", "''") + "'";
            List<HighOpinionInfo> list = TableHighOpinion.getInstance(mContext).find(where, null, null, null);
            if (null != list && list.size() > 0) {
                mData.put(info.getPkg(), list);
                // The recursive call now finds the package key and takes the cached branch, so it
                // recurses at most once. If the table returned no rows, nothing is cached and the
                // next call queries the table again.
                target = isHighOpinion(info);
            }
        }

        return target;
    }

    public synchronized void updateHighOpinion(HighOpinionInfo info) {
        // Only the table row matching id, package and type is rewritten; the cached list in mData
        // is not changed here. String.valueOf turns a null package into the text null instead of
        // throwing.
        String where = "hid = '" + info.getId() + "' and hpkg = '" + String.valueOf(info.getPkg()).replace("'", "''")
                + "' and htype = '" + info.getType() + "'";
        TableHighOpinion.getInstance(mContext).set(info, where);
    }

    public void showSendDialog(final MarketBaseActivity activity) {
        if (activity == null || activity.isFinishing()) return;

        // On the activity's UI thread the dialog is built and shown at once. From any other thread
        // the creation is posted, so mDialog is assigned later, when the runnable runs.
        if (Process.myTid() == activity.getUIThreadId()) {
            mDialog = new MarketProgressDialog(activity);
            ((MarketProgressDialog) mDialog).setText(activity.getString(R.string.comment_sending));
            ((MarketProgressDialog) mDialog).showSafe();
        } else {
            activity.post(new Runnable() {

                @Override
                public void run() {
                    mDialog = new MarketProgressDialog(activity);
                    ((MarketProgressDialog) mDialog).setText(activity.getString(R.string.comment_sending));
                    ((MarketProgressDialog) mDialog).showSafe();
                }
            });
        }
    }

    public void dismissSendDialog(MarketBaseActivity activity) {
        if (activity == null) {
            return;
        }
        // Dismisses whatever dialog mDialog holds at this moment, which is the one stored by the
        // most recent showSendDialog that has actually run.
        activity.dismissDialogSafe(mDialog);
    }

    /**
     * 注册应用详情页内嵌评论预览页,查看全部评论
     * 
     * @param observer
     */
    public void registerPreviewInnerHighOpinionCommentObserver(OnPreviewInnerHighOpinionCommentObserver observer) {
        synchronized (observers) {
            LogUtils.d("registerPreviewInnerHighOpinionObserver:" + observer + " , " + observers.size());
            if (observer != null && !observers.contains(observer))
                observers.add(observer);
        }

    }

    public void unregisterPreviewInnerHighOpinionCommentObserver(OnPreviewInnerHighOpinionCommentObserver observer) {
        synchronized (observers) {
            LogUtils.d("unregisterPreviewInnerHighOpinionObserver:" + observer + " , " + observers.size());
            observers.remove(observer);
        }
    }

    /**
     * Calls each registered observer in list order on the caller's thread, passing the comment id
     * and the new like state.
     */
    public void notifyPreviewInnerHighOpinionObserver(long cid, boolean isHighOpinion) {
        LogUtils.d("notifyPreviewInnerHighOpinionObserver:" + observers.size());
        for (OnPreviewInnerHighOpinionCommentObserver observer : observers) {
            observer.onPreviewInnerHighOpinion(cid, isHighOpinion);
        }
    }

    /**
     * Same fan-out as above, delivering the new comment count instead.
     */
    public void notifyPreviewInnerCommentObserver(long commentcount) {
        LogUtils.d("notifyPreviewInnerCommentObserver:" + observers.size());
        for (OnPreviewInnerHighOpinionCommentObserver observer : observers) {
            observer.onPreviewInnerComment(commentcount);
        }
    }

    public ForumScanInnerBannerHolder getForumScanInnerHolder() {
        return mFroumScanInnerHolder;
    }

    public void setForumScanInnerHolder(ForumScanInnerBannerHolder froumScanInnerHolder) {
        mFroumScanInnerHolder = froumScanInnerHolder;
    }

    public FollowHolder getBannerPostLoginHolder() {
        return mBannerPostLoginHolder;
    }

    public void setBannerPostLoginHolder(FollowHolder bannerPostLoginHolder) {
        mBannerPostLoginHolder = bannerPostLoginHolder;
    }

    public ForumScanInnerBannerHolder getForumScanInnerHolderShare() {
        return mFroumScanInnerHolderShare;
    }

    public void setForumScanInnerHolderShare(ForumScanInnerBannerHolder froumScanInnerHolderShare) {
        mFroumScanInnerHolderShare = froumScanInnerHolderShare;
    }

}
