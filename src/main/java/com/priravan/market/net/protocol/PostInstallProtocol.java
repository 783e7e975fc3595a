/*
 * Reports an install, uninstall or install failure under SOFT_INSTALL, version 11, and reads
 * optional update and task data from the reply. onMakeRequest fills the body from a positional
 * inputs array whose first three entries are required. For a successful install with a
 * DownloadInfo at index 13, task and install-type fields are taken from that object.
 * onParseResponse may record the package as a game, may build one AppUpdateInfo from a
 * fixed-position DATA array into the list at outputs[0], and may pass a DATA_PASSTHROUGH object to
 * a TaskResultInfo at outputs[1]. Failed requests are always cached.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.RecentGameManage;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.TaskResultInfo;
import com.priravan.market.util.BSDiff;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传安装状态
 */
public class PostInstallProtocol extends JSONProtocol {
    private static final String FIELD_TASK_SIGN = "TASK_SIGN";
    public static final String SOFT_INSTALL = "SOFT_INSTALL";

    public static final String ID = "ID";
    public static final String PACKAGE_NAME = "PACKAGE_NAME";
    public static final String SOFT_INSTALL_STATE = "SOFT_INSTALL_STATE";

    public static final String VCODE = "VCODE";
    /**
     * 安装失败描述
     */
    public static final String AUTO_INSTALL_FAILED_DESC = "AUTO_INSTALL_FAILED_DESC";
    /**
     * 安装状态为安装失败时,返回状态码
     */
    public static final String INSTALL_FAILED_CODE = "INSTALL_FAILED_CODE";
    public static final String DATA = "DATA";
    public static final String ISGAMEAPP = "ISGAMEAPP";
    public static final String FIELD_DATA_PASSTHROUGH = "DATA_PASSTHROUGH";
    public static final String MD5 = "MD5";
    /**
     * 是否主动安装
     */
    public static final String FIELD_FROM_MARKET = "FROM_MARKET";
    public static final String FIELD_IS_SILENT = "IS_SILENT";
    public static final String FIELD_IS_TASK = "IS_TASK";
    public static final String FIELD_TASKID = "taskId";

    /** The task field. */
    public static final String FIELD_TID = "TID";
    /** The install type filed. */
    private static final String FIELD_INSTALL_TYPE = "INSTALL_TYPE";
    /** The partner id. */
    private static final String FIELD_PARTNER_ID = "PARTNER_ID";
    
    public static final String TASK_SUB_TYPE = "TASK_SUB_TYPE";

    public static final String TASK_SUB_LIMIT = "TASK_SUB_LIMIT";

    public static final String PARENT_PKG = "PARENT_PKG";

    /**
     * 安装成功
     */
    public static final int STATE_INSTALLED = 1;

    /**
     * 卸载
     */
    public static final int STATE_UNINSTALLED = 0;
    /**
     * 安装失败
     */
    public static final int STATE_INSTALL_FAILED = 2;

    public PostInstallProtocol(Context ctx) {
        super(ctx);
    }

    @Override
    protected boolean cacheRequestOnFailed() {
        return true;
    }

    @Override
    public String getKey() {
        return SOFT_INSTALL;
    }

    @Override
    protected int onParseResponse(int code, JSONObject content, Object[] ouputs)
            throws JSONException {

        // A missing body returns the code with no outputs filled.
        if (content == null)
            return code;

        // ISGAMEAPP values 1 and 2 add the package in mInput[0] to recent games with that value. A
        // missing key reads as 0, and 0 or any other value does nothing.
        int colorArgb = content.optInt(ISGAMEAPP);
        if (colorArgb == 1 || colorArgb == 2) {
            // 刷新我的游戏
            RecentGameManage.getInstance(mContext).addOneInstalledGame((String) mInput[0], colorArgb);

        }

        // DATA is a positional array, not an object: index 0 is the package name, index 1 the aid,
        // and so on up to index 28.
        JSONArray jo = content.optJSONArray(DATA);

        if (jo != null) {
            AppUpdateInfo appinfo = new AppUpdateInfo();
            appinfo.setPackageName(jo.optString(0));
            appinfo.setAid(jo.optInt(1));
            appinfo.setAppPay(jo.optString(2));
            // Stars arrive in half steps, so 9 becomes 4.5.
            appinfo.setAppStars(jo.optInt(3) * 0.5F);
            appinfo.setAppVersionName(jo.optString(4));
            appinfo.setAppSize(jo.optLong(5));
            appinfo.setAppName(jo.optString(6));
            appinfo.setAuthor(jo.optString(7));
            appinfo.setIconUrl(jo.optString(8));
            appinfo.setSafeState(jo.optInt(9));
            appinfo.setAppCategoryId(jo.optInt(10));
            // All spaces are stripped from the integrate URL.
            appinfo.setIntegrateUrl(jo.optString(11).replace(" ", ""));
            appinfo.setAppVersionCode(jo.optInt(12));
            // Unlike the other fields, index 13 uses getString, so a missing release time throws
            // JSONException out of this method and outputs[0] is not filled.
            appinfo.setAppPromulgateTime(jo.getString(13));
            appinfo.setLibs(jo.optJSONArray(14));
            appinfo.setSignature(jo.optString(15, ""));
            appinfo.setUpdateDes(jo.optString(16, ""));
            final AppManager mAppManager = AppManager.getInstance(mContext);
            // When delta updates are enabled for this aid, index 17 equal to 1 takes candidates
            // from index 18 and any other value sets them to null; when disabled, the candidates
            // are not touched.
            if (mAppManager.isDeltaUpdateEnabled(appinfo.getAid())) {
                // 增量更新
                boolean updateType = jo.optInt(17, 0) == 1;
                appinfo.setDeltaMode(false);
                if (updateType) {
                    appinfo.setDeltaCandidates(parseDeltaInfos(jo.optJSONArray(18)));
                } else {
                    appinfo.setDeltaCandidates((String[][]) null);
                }
            } else {
                appinfo.setDeltaMode(false);
            }
            AppListProtocol.parseMaxMinSdk(jo.optString(19), appinfo);
            try {
                // Index 20 is an ordinal into UpdateFlag. An out-of-range value such as 99 throws
                // ArrayIndexOutOfBoundsException and falls back to FLAG_USER_CONTROL, which is
                // also the default when the value is missing.
                appinfo.setSupportZeroUpdate(AppUpdateInfo.UpdateFlag.values()[jo.optInt(20,
                        AppUpdateInfo.UpdateFlag.FLAG_USER_CONTROL.ordinal())]);
            } catch (Exception e){
                appinfo.setSupportZeroUpdate(AppUpdateInfo.UpdateFlag.FLAG_USER_CONTROL);
            }
            appinfo.setPushInfo(getPushInfo());
            appinfo.setScore(jo.optInt(21));
            appinfo.setIconGifUrl(jo.optString(22));
            appinfo.setCk256Md5(jo.optString(23));
            appinfo.setParentPkg(jo.optString(24));
            appinfo.setTypeLimit(jo.optInt(25));
            appinfo.setLimit(jo.optLong(26));
            appinfo.setDownloadTaskId(jo.optLong(27));
            // Keeps the existing extra info when index 28 is absent.
            appinfo.setExtraInfo(jo.optString(28,appinfo.getExtraInfo()));

            // outputs[0] is cast to a List and receives the entry; without at least one output
            // slot, the parsed info is discarded.
            if (ouputs != null && ouputs.length >= 1) {
                ((List<AppUpdateInfo>) ouputs[0]).add(appinfo);
            }
        }

        JSONObject dataJson = content.optJSONObject(FIELD_DATA_PASSTHROUGH);
        // The passthrough data is used only when outputs has a second slot holding a
        // TaskResultInfo.
        if (dataJson != null && ouputs != null && ouputs.length > 1 && ouputs[1] instanceof TaskResultInfo) {
            TaskResultInfo taskResultInfo = (TaskResultInfo) ouputs[1];
            taskResultInfo.getTaskResultInfo(dataJson);
        }

        return code;
    }

    /**
     * Turns each inner array into a row of its first three strings, with missing elements read as
     * empty strings. A non-array element stops parsing and leaves that row and all later rows
     * null: [[a,b,c], 5, [d]] gives {{a,b,c}, null, null}.
     */
    private String[][] parseDeltaInfos(JSONArray array) {
        if (array == null)
            return null;
        int leng = array.length();
        String[][] deltaInfos = new String[leng][];
        for (int i = 0; i < leng; i++) {
            try {
                JSONArray item = array.getJSONArray(i);
                deltaInfos[i] = new String[] {
                        item.optString(0), item.optString(1), item.optString(2),
                };
            } catch (JSONException e) {
                LogUtils.e(e);
                break;
            }
        }
        return deltaInfos;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject request, Object[] inputs) throws JSONException {

        // Indices 0 to 2 are required: package name, ID and state.
        request.put(PACKAGE_NAME, inputs[0]);
        request.put(ID, inputs[1]);
        request.put(SOFT_INSTALL_STATE, inputs[2]);
        // NATIVE_LOADED is 1 when BSDiff reports native support, otherwise 0.
        request.put("NATIVE_LOADED", BSDiff.isNativeEnabled() ? 1 : 0);

        // Later entries are optional and positional, each tested against the array length: a
        // length of 5 adds VCODE and MD5 only.
        if (inputs.length >= 4) {
            request.put(VCODE, inputs[3]);
        }
        if (inputs.length >= 5) {
            request.put(MD5, inputs[4]);
        }
        if (inputs.length >= 6) {
            request.put(INSTALL_FAILED_CODE, inputs[5]);
        }
        if (inputs.length >= 7) {
            request.put(AUTO_INSTALL_FAILED_DESC, inputs[6]);
        }
        if (inputs.length >= 8) {
            request.put(FIELD_FROM_MARKET, inputs[7]);
        }
        if (inputs.length >= 9) {
            request.put(FIELD_IS_SILENT, inputs[8]);
        }
        if (inputs.length >= 10) {
            request.put(FIELD_IS_TASK, inputs[9]);
        }
        if (inputs.length >= 11) {
            request.put(FIELD_PARTNER_ID, inputs[10]);
        }
        if (inputs.length >= 12) {
            // inputs[11] goes to setExtra instead of into the body.
            setExtra(inputs[11]);
        }
        if (inputs.length >= 13) {
            request.put(FIELD_TASK_SIGN, inputs[12]);
        }
        // Task fields are added only for an Integer state equal to STATE_INSTALLED with a
        // DownloadInfo at index 13, and ID is then overwritten with the download's app id.
        if (inputs[2] instanceof Integer && (Integer) inputs[2] == STATE_INSTALLED && inputs.length >= 14
                && inputs[13] instanceof DownloadInfo) {
            final DownloadInfo downloadInfo = (DownloadInfo) inputs[13];
            int silentIntallStatus = downloadInfo.getSilentIntallStatus();
            // Silent status 1 or 2 gives install type 3 when silent install after download is set,
            // and 2 otherwise; any other status gives 1.
            if (silentIntallStatus == 1 || silentIntallStatus == 2) {
                request.put(FIELD_INSTALL_TYPE, downloadInfo.isSilentInstallAftDown() ? 3 : 2);
            }else{
                request.put(FIELD_INSTALL_TYPE, 1);
            }
            request.put(FIELD_TID, downloadInfo.getAid());
            request.put(ID, downloadInfo.getAppid());
            request.put(PARENT_PKG, downloadInfo.getParentPkg());
            request.put(TASK_SUB_TYPE, downloadInfo.getTypeLimit());
            request.put(TASK_SUB_LIMIT, downloadInfo.getLimit());
        }

        return request;
    }

    @Override
    protected int getVersion() {
        return 11;
    }
}
