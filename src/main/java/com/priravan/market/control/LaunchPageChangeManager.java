/*
 * Keeps launch-page change records in an in-memory map and persists them in
 * TableLaunchPageChangeRecord. The map key is the string form of a record's code, or of its aid
 * when the code is zero. Save and update work runs as tasks on UnimportantTaskExecutor: each task
 * writes the table first, changes the map only on a positive result, and then resets
 * mIsInitPageChangeInfo. initLaunchPageChangeInfoCache reloads the map from the table whenever
 * that flag is false, and observers learn of changes through notifyDataChange.
 */
package com.priravan.market.control;

import android.content.Context;

import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.model.LaunchPageChangeInfo;
import com.priravan.market.persist.db.TableLaunchPageChangeRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class LaunchPageChangeManager {

    private Context mContext;

    private Map<String, LaunchPageChangeInfo> mLaunchPageChangeInfos;

    /**
     * False means the map may not match the table, so the next initLaunchPageChangeInfoCache must
     * read the table. It also serves as the lock for init and getLaunchPageChangeInfos.
     */
    private AtomicBoolean mIsInitPageChangeInfo;

    private TableLaunchPageChangeRecord dataRecord = null;

    private List<LaunchPageChangeObserver> mLaunchPageChangeObs;

    public static LaunchPageChangeManager mInstance;

    private LaunchPageChangeManager(Context context) {
        mContext = context;

        mLaunchPageChangeInfos = new HashMap<String, LaunchPageChangeInfo>();

        mIsInitPageChangeInfo = new AtomicBoolean(false);

        mLaunchPageChangeObs = new ArrayList<LaunchPageChangeObserver>();
    }

    /**
     * Synchronized on the class, so concurrent first calls create one instance; the first caller's
     * context is the one kept.
     */
    public synchronized static LaunchPageChangeManager getInstance(Context context) {
        if (mInstance == null)
            mInstance = new LaunchPageChangeManager(context);
        return mInstance;
    }

    public TableLaunchPageChangeRecord getDataRecord() {
        // The table handle is fetched lazily on first use and reused afterwards.
        if (dataRecord == null)
            dataRecord = TableLaunchPageChangeRecord.getInstance(mContext);
        return dataRecord;
    }

    public void registerLaunchPageChangeObsever(LaunchPageChangeObserver ob) {
        synchronized (mLaunchPageChangeObs) {
            if (ob != null) {
                if (!mLaunchPageChangeObs.contains(ob))
                    mLaunchPageChangeObs.add(ob);
            }
        }

    }

    public void unRegisterLaunchPageChangeObsever(LaunchPageChangeObserver ob) {
        synchronized (mLaunchPageChangeObs) {
            if (ob != null)
                mLaunchPageChangeObs.remove(ob);
        }
    }

    /**
     * Records with code zero are ignored. A successful add only updates the map and the flag;
     * unlike the update path, it notifies no observer.
     */
    public void saveLaunchPageChangeInfo(final LaunchPageChangeInfo info) {
        if (null == info)
            return;
        if (info.getCode() != 0) {
            UnimportantTaskExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    synchronized (mLaunchPageChangeInfos) {
                        long ret = getDataRecord().add(info);
                        if (ret > 0) {
                            mLaunchPageChangeInfos.put(String.valueOf(info.getCode()), info);
                            mIsInitPageChangeInfo.set(false);
                        }
                    }

                }
            });
        }
    }

    public void updateLaunchPageChangeInfo(final LaunchPageChangeInfo info) {
        if (null == info)
            return;

        // A non-zero aid wins: the record is added and keyed by aid even if it also has a code.
        // When aid and code are both zero, nothing is written.
        if (info.getAid() != 0) {
            UnimportantTaskExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    synchronized (mLaunchPageChangeInfos) {
                        long ret = getDataRecord().add(info);
                        if (ret > 0) {
                            mLaunchPageChangeInfos.put(String.valueOf(info.getAid()), info);
                            notifyLaunchDataUpdate();
                            mIsInitPageChangeInfo.set(false);
                        }
                    }

                }
            });
        } else {
            final int code = info.getCode();
            if (code != 0) {
                UnimportantTaskExecutor.execute(new Runnable() {

                    @Override
                    public void run() {
                        // An existing map entry for the code selects an in-place table update by
                        // code; otherwise the record is inserted as new. For example, with code 7
                        // already cached, the row where code=7 is rewritten and the map entry
                        // replaced.
                        LaunchPageChangeInfo oldtmp = mLaunchPageChangeInfos.get(String.valueOf(code));
                        if (null != oldtmp) {
                            synchronized (mLaunchPageChangeInfos) {
                                String where = "code=" + code;
                                long ret = getDataRecord().set(info, where);
                                if (ret > 0) {
                                    mLaunchPageChangeInfos.put(String.valueOf(code), info);
                                    notifyLaunchDataUpdate();
                                    mIsInitPageChangeInfo.set(false);
                                }
                            }

                        } else {
                            synchronized (mLaunchPageChangeInfos) {
                                long ret = getDataRecord().add(info);
                                if (ret > 0) {
                                    mLaunchPageChangeInfos.put(String.valueOf(info.getCode()), info);
                                    notifyLaunchDataUpdate();
                                    mIsInitPageChangeInfo.set(false);
                                }
                            }
                        }
                    }
                });
            }
        }

    }

    /**
     * Returns the manager's own map, not a copy, so the caller sees later changes made by the
     * executor tasks.
     */
    public Map<String, LaunchPageChangeInfo> getLaunchPageChangeInfos() {
        Map<String, LaunchPageChangeInfo> retMap = null;
        synchronized (mIsInitPageChangeInfo) {
            retMap = mLaunchPageChangeInfos;
        }
        return retMap;
    }

    public void initLaunchPageChangeInfoCache() {
        synchronized (mIsInitPageChangeInfo) {
            if (!mIsInitPageChangeInfo.get()) {

                // Reads the whole table on the calling thread while holding the flag's monitor.
                List<LaunchPageChangeInfo> list = getDataRecord().findAll();

                if (list != null && list.size() > 0) {
                    synchronized (mLaunchPageChangeInfos) {
                        notifyDataInitComplete(list);
                    }

                } else {
                    synchronized (mLaunchPageChangeInfos) {
                        mLaunchPageChangeInfos.clear();
                    }

                }
                // Set even when the table was empty, so later calls skip the read until a
                // successful write resets the flag.
                mIsInitPageChangeInfo.set(true);
            }
        }

    }

    private void notifyDataInitComplete(List<LaunchPageChangeInfo> list) {
        if (!mIsInitPageChangeInfo.get()) {
            // Sizes alone decide whether to rebuild. With 3 table rows and 3 cached entries,
            // nothing is rebuilt and no observer is notified.
            if (mLaunchPageChangeInfos.size() == list.size()) {
            	//已存在无需重复创建。
            } else {
                mLaunchPageChangeInfos.clear();
                for (LaunchPageChangeInfo lci : list) {
                    // Code takes precedence over aid as the key, and a row with both zero is left
                    // out of the map.
                    if (lci.getCode() != 0)
                        mLaunchPageChangeInfos.put(String.valueOf(lci.getCode()), lci);
                    else if (lci.getAid() != 0) {
                        mLaunchPageChangeInfos.put(String.valueOf(lci.getAid()), lci);
                    }
                }
                for (LaunchPageChangeObserver ob : mLaunchPageChangeObs) {
                    ob.notifyDataChange();
                }
            }
        }
    }

    /**
     * Called from inside the executor tasks, so observers run on the executor's thread while the
     * map's lock is still held.
     */
    private void notifyLaunchDataUpdate() {
        if (mLaunchPageChangeObs != null) {
            for (LaunchPageChangeObserver ob : mLaunchPageChangeObs) {
                ob.notifyDataChange();
            }
        }
    }

    public interface LaunchPageChangeObserver {
        void notifyDataChange();
    }
}
