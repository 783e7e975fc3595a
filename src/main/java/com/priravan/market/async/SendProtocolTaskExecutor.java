/*
 * Sends the download protocol for a DownloadInfo, with at most one send in flight per app id.
 * addTask records the info in mCache keyed by aid and, only when that aid is absent, starts a
 * WorkThread that posts through DownloadManager on CommonTaskExecutor. When posting ends, the
 * worker calls removeTask so the same aid can be sent again; calls for an aid already in flight
 * are ignored.
 */
package com.priravan.market.async;

import android.content.Context;

import com.priravan.market.control.DownloadManager;
import com.priravan.market.model.DownloadInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 所有需要发送下载协议的都执行在这个地方
 */
public class SendProtocolTaskExecutor {
    private static SendProtocolTaskExecutor sInstance;
    private Context mContext;
    /**
     * Aids with a send in progress; its monitor guards add and remove.
     */
    private Map<Long, DownloadInfo> mCache = new HashMap<Long, DownloadInfo>();
    private int mCount = 0;

    private final static int RETRY_COUNT = 3;

    private SendProtocolTaskExecutor(Context context) {
        mContext = context;
    }

    /**
     * The context from the first call is kept; contexts passed later are ignored.
     */
    public synchronized static SendProtocolTaskExecutor getInstance(
            Context context) {
        if (sInstance == null) {
            sInstance = new SendProtocolTaskExecutor(context);
        }
        return sInstance;
    }

    /**
     * 往队列中添加任务
     */
    public void addTask(DownloadInfo info, boolean finish, boolean silent) {
        synchronized (mCache) {
            if (!mCache.containsKey(info.getAid())) {
                mCache.put(info.getAid(), info);
                new WorkThread(mContext, info, finish, silent).process();
            }
        }

    }

    public void removeTask(long aid) {
        synchronized (mCache) {
            mCache.remove(aid);
        }
    }

    public DownloadInfo getTask(long aid) {
        DownloadInfo di = mCache.get(aid);
        return di;
    }

    /**
     * Runs no thread of its own; process submits the work to CommonTaskExecutor.
     */
    class WorkThread {
        private DownloadInfo mDInfo;
        private int mRetryCount = 1;
        private Context mContext;
        private boolean mIsNew;
        private boolean mSilent;

        WorkThread(Context context, DownloadInfo info, boolean isNew, boolean silent) {
            mDInfo = info;
            mContext = context;
            mIsNew = isNew;
            mSilent = silent;
        }

        public void process() {
            CommonTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // With mRetryCount starting at 1, one post is made: status 200 breaks out, and
                    // any other status drops the count to 0, ending the loop.
                    while (mRetryCount > 0) {
                        int status = DownloadManager.getInstance(mContext)
                                .postDownloadProtocol(mDInfo, mIsNew, mSilent);
                        if (status == 200) {
                            break;
                        }
                        mRetryCount--;
                    }
                    // Runs whatever the outcome, freeing the aid for the next addTask.
                    removeTask(mDInfo.getAid());
                }
            });
        }
    }

}
