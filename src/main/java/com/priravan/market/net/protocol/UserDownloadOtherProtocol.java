/*
 * Requests the apps that other users downloaded alongside a given package, always asking for the
 * first 36 entries, and fills the caller's list with those not yet installed, up to DataPref's
 * maybe-like size. Every parsed entry, nulls included, is bound under the DATA_LIKE path, while
 * only the filtered apps go into the output list. If the installed-only filter leaves that list
 * short, a backup protocol is started with this instance, the package and the backup size, and it
 * writes into the same output list. The backup page counter can be read and bumped through this
 * instance.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.persist.DataPref;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDownloadOtherProtocol extends JSONProtocol {

    private static final String PACKAGE_NAME = "PACKAGE_NAME";
    public static final String FIELD_LIST_INDEX_START = "LIST_INDEX_START";
    public static final String FIELD_LIST_INDEX_SIZE = "LIST_INDEX_SIZE";
    private String mPackageName;
    /**
     * Volatile, so the getter sees a count written from another thread.
     */
    private volatile int mUserDownloadOtherBackupPageCount;
    private AppManager mAm;
    private Context mContext;
    private DataPref mDataPref;

    private static final String DATA_LIKE = "DATA_LIKE";
    public static final String MAYBE_LIKE = "MAYBE_LIKE";

    /**
     * Chooses the installed check. When true, an app is dropped only by the version-aware
     * isInstalled(pkg, versionCode, true, false). When false, any installed copy drops it, and the
     * backup request may run. Nothing in this class sets it to true.
     */
    protected boolean filterVersion = false;


    public UserDownloadOtherProtocol(Context context, String packageName) {
        super(context);
        mAm = AppManager.getInstance(context);
        mContext = context;
        mDataPref = DataPref.getInstance(context);
        mPackageName = packageName;
    }


    @Override
    protected boolean notifyUseCache() {
        return true;
    }


    /**
     * The cache is kept per first request parameter. For example, key MAYBE_LIKE with com.a gives
     * MAYBE_LIKE_com.a.
     */
    @Override
    protected String getCacheFileName(Object... params) {
        return getKey() + "_" + params[0];
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject jsonObject, Object[] params)
            throws JSONException {
        //仅仅传递第一个参数
        mPackageName = (String) params[0];
        // The window is fixed at start 0 and size 36, whatever else is passed.
        jsonObject.put(FIELD_LIST_INDEX_START, 0);
        jsonObject.put(FIELD_LIST_INDEX_SIZE, 36);
        jsonObject.put(PACKAGE_NAME, mPackageName);
        return jsonObject;
    }

    @Override
    protected boolean isCacheEnabled() {
        return true;
    }

    @Override
    protected int onParseResponse(
            int transactId, JSONObject jsonObject, Object[] params)
            throws JSONException {
        // A null response leaves the caller's list untouched.
        if (jsonObject == null) {
            return transactId;
        }
        // params[0] is the caller's output list. It is cleared first, so results from an earlier
        // parse don't mix in.
        List<AppInfo> outputList = (List<AppInfo>) params[0];
        outputList.clear();
        JSONArray array = jsonObject.getJSONArray(DATA_LIKE);
        List<AppInfo> tmpList = new ArrayList<AppInfo>();
        for (int i = 0; i < array.length(); i++) {
            JSONArray singleArray = array.getJSONArray(i);
            AppInfo value = AppListProtocol.parseOneAppInfoCom(singleArray);
            // The item is added before the null check, so tmpList holds one entry per response
            // item, while the output list skips nulls.
            tmpList.add(value);
            if (value == null) {
                continue;
            }
            if (filterVersion) {
                if (mAm.isInstalled(value.getPackageName(),
                        value.getAppVersionCode(), true, false)) {
                    //过滤掉
                    LogUtils.d("other user download filter:"
                            + value.getPackageName());
                } else {
                    // The size cap is checked on each add. With a maybe-like size of 8, the ninth
                    // and later uninstalled apps are ignored, but the loop still runs to fill
                    // tmpList.
                    if (outputList.size() < mDataPref.getMaybeLikeSize()) {
                        outputList.add(value);
                    }
                }
            } else {
                if (mAm.isInstalled(value.getPackageName())) {
                    //过滤掉
                    LogUtils.d("other user download filter:"
                            + value.getPackageName());
                } else {
                    if (outputList.size() < mDataPref.getMaybeLikeSize()) {
                        outputList.add(value);
                    }
                }
            }
        }
        // Binds every parsed item, including installed ones and nulls, not just the filtered
        // output.
        bindDataByPath(tmpList, DATA_LIKE);
        //如果不够，则请求备份的数据
        if (!filterVersion && outputList.size() < mDataPref.getMaybeLikeSize()) {
            LogUtils.d("maybe like not enough,request backup data.");

            // The backup protocol receives this instance, the package, start 0 and the backup
            // size. It adds to the same outputList the caller holds.
            UserDownloadOtherBackupProtocol
                    userDownloadOtherBackupProtocol =
                    new UserDownloadOtherBackupProtocol(mContext,
                            filterVersion);
            userDownloadOtherBackupProtocol.setInput(mPackageName,
                    0, mDataPref.getMaybeLikeBackupSize(),
                    UserDownloadOtherProtocol.this);
            userDownloadOtherBackupProtocol.setOutput(outputList).request();
        }

        LogUtils.d("user download total infos:" + outputList.size());
        return transactId;
    }

    @Override
    public String getKey() {
        return MAYBE_LIKE;
    }

    @Override
    protected int getVersion() {
        return 31;
    }

    public int getUserDownloadOtherBackupPageCount() {
        return mUserDownloadOtherBackupPageCount;
    }

    /**
     * It takes no value: each call adds one to the counter.
     */
    public void setUserDownloadOtherBackupPageCount() {
        mUserDownloadOtherBackupPageCount++;
        LogUtils.d("BackupPageCount:" + mUserDownloadOtherBackupPageCount);
    }

}
