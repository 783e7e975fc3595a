/*
 * Reports an app's install state under SOFT_INSTALL at protocol version 11 and turns the reply
 * into update information. buildRequestBody reads a positional input array: three fields are
 * required, and each optional tail field is added only as far as the array reaches.
 * parseResponseBody reads input[0] again as the package name when it records a game type. Results
 * go back through output: an AppUpdateInfo is appended to the list at index 0, and passthrough
 * data is handed to a TaskSyncResult at index 1.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.util.BSDiff;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoftInstallRequest extends ProtocolRequest {
    
    public SoftInstallRequest(Context context) {
        super(context);
    }

    @Override
    public String getProtocolKey() {
        return "SOFT_INSTALL";
    }

    @Override
    protected int getVersion() {
        return 11;
    }

    @Override
    protected boolean supportsOffline() {
        return true;
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject requestBody, Object[] input) throws JSONException {
        // Later fields depend only on array length. A caller cannot set a later field without
        // padding every earlier slot.
        requestBody.put("PACKAGE_NAME", input[0]);
        requestBody.put("ID", input[1]);
        requestBody.put("SOFT_INSTALL_STATE", input[2]);
        // Tells the server whether the native diff library loaded, sent as 1 or 0.
        requestBody.put("NATIVE_LOADED", BSDiff.isNativeLoaded() ? 1 : 0);
        if (input.length >= 4) {
            requestBody.put("VCODE", input[3]);
        }

        if (input.length >= 5) {
            requestBody.put("MD5", input[4]);
        }

        if (input.length >= 6) {
            requestBody.put("INSTALL_FAILED_CODE", input[5]);
        }

        if (input.length >= 7) {
            requestBody.put("AUTO_INSTALL_FAILED_DESC", input[6]);
        }
        if (input.length >= 8) {
            requestBody.put("FROM_MARKET", input[7]);
        }

        if (input.length >= 9) {
            requestBody.put("IS_SILENT", input[8]);
        }
        
        if (input.length >= 10) {
            requestBody.put("IS_TASK", input[9]);
        }
        
        if (input.length >= 11) {
            requestBody.put("PARTNER_ID", input[10]);
        }
        
        if (input.length >= 12) {
            // The twelfth element does not go into the body. It is handed to setExtra instead.
            setExtra(input[11]);
        }
        if (input.length >= 13) {
            requestBody.put("TASK_SIGN", input[12]);
        }
        // DownloadInfo details apply only when the state is the Integer 1 and a fourteenth element
        // is a DownloadInfo. In that case they overwrite the ID that was set from input[1].
        if (input[2] instanceof Integer && ((Integer) input[2]).intValue() == 1
                && input.length >= 14 && input[13] instanceof DownloadInfo) {
            DownloadInfo downloadInfo = (DownloadInfo) input[13];
            
            // Status flags 1 and 2 give install type 3 or 2, depending on isAlternateInstall.
            // Every other flag gives 1.
            switch (downloadInfo.getStatusFlags()) {
                case 1:
                case 2: 
                    requestBody.put("INSTALL_TYPE", downloadInfo.isAlternateInstall() ? 3 : 2);
                    break;
                default: 
                    requestBody.put("INSTALL_TYPE", 1);
                    break;
            }
            requestBody.put("TID", downloadInfo.getFileSize());
            requestBody.put("ID", downloadInfo.getFileSizeAlt());
            requestBody.put("PARENT_PKG", downloadInfo.getMirrorUrl());
            requestBody.put("TASK_SUB_TYPE", downloadInfo.getErrorCode());
            requestBody.put("TASK_SUB_LIMIT", downloadInfo.getLastModified());
        }
        return requestBody;
    }

    @Override
    protected int parseResponseBody(int code, JSONObject jsonObject,
            Object[] output) throws JSONException {
        // A null body still returns the code and leaves output untouched.
        if (jsonObject == null) {
            return code;
        }
        // optInt yields 0 for a missing key. So only the values 1 and 2 record a game type for the
        // package in input[0].
        int isGame = jsonObject.optInt("ISGAMEAPP");
        if (isGame == 1 || isGame == 2) {
            //解析游戏应用
            RecentGameStore.getInstance(context).setGameType((String) input[0], isGame);
        }
        
        // DATA is a positional array, and the opt getters supply defaults for absent slots. Slot
        // 13 uses getString instead, so a missing description throws JSONException and aborts the
        // whole parse.
        JSONArray array = jsonObject.optJSONArray("DATA");
        if (array != null) {
            //升级数据解析
            AppUpdateInfo uInfo = new AppUpdateInfo();

            uInfo.setPackageName(array.optString(0));
            uInfo.setAppId(array.optInt(1));
            uInfo.setAppName(array.optString(2));
            // The wire value is in half units. For example, 7 becomes a rating of 3.5.
            float rate = array.optInt(3);
            uInfo.setRating(rate * 0.5f);
            uInfo.setIconUrl(array.optString(4));
            uInfo.setFileSize(array.optLong(5));
            uInfo.setVersionName(array.optString(6));
            uInfo.setDownloadUrl(array.optString(7));
            uInfo.setPublishTime(array.optString(8));
            uInfo.setVersionCode(array.optInt(9));
            uInfo.setDownloadCount(array.optInt(10));

            String md5 = array.optString(11);
            // Spaces are stripped from the digest, so "ab cd" is stored as "abcd".
            md5 = md5.replace(" ", "");
            uInfo.setMd5(md5);

            uInfo.setMinSdkVersion(array.optInt(12));
            uInfo.setDescription(array.getString(13));
            uInfo.setScreenshots(array.optJSONArray(14));
            uInfo.setPatchUrl(array.optString(15, ""));
            uInfo.setSignature(array.optString(16, ""));
            boolean hideChangeLog = false;
            // Change items are filled only for an installed package whose slot 17 equals 1. An
            // installed package with any other value gets null, and an uninstalled one leaves the
            // items unset. The new icon is switched off in both branches.
            if (AppManager.getInstance(context).isInstalled(uInfo.getPackageName())) {
                hideChangeLog = array.optInt(17, 0) == 1;
                // 本地已安装，则不显示新安装的图标
                uInfo.setShowNewIcon(false);
                if (hideChangeLog) {
                    uInfo.setChangeItems(parseTriples(array.optJSONArray(18)));
                } else {
                    uInfo.setChangeItems(null);
                }
            } else {
                uInfo.setShowNewIcon(false);
            }
            // 解析可升级数的表达式值
            String rangValue = array.optString(19);
            BannerListRequest.parseCountRange(rangValue, uInfo);
            
            // 解析升级的flag
            
            try {
                // Slot 20 is an ordinal into UpdateFlag, and an absent slot defaults to
                // FLAG_USER_CONTROL. A negative or too-large index throws, and the catch falls
                // back to the same flag.
                uInfo.setUpdateFlag(AppUpdateInfo.UpdateFlag.values()[array.optInt(20,
                        AppUpdateInfo.UpdateFlag.FLAG_USER_CONTROL.ordinal())]);
            } catch (Exception e) {
                uInfo.setUpdateFlag(AppUpdateInfo.UpdateFlag.FLAG_USER_CONTROL);
            }
            
            uInfo.setPushInfo(getPushInfo());
            uInfo.setUpdateType(array.optInt(21));
            uInfo.setUpdateDesc(array.optString(22));
            uInfo.setSourceText(array.optString(23));
            uInfo.setChannelId(array.optString(24));
            uInfo.setPriority(array.optInt(25));
            uInfo.setUpdateTime(array.optLong(26));
            uInfo.setPatchFileSize(array.optLong(27));
            // When slot 28 is absent, the report tag already on the object is kept.
            uInfo.setReportTag(array.optString(28, uInfo.getReportTag()));
            
            // output[0] is expected to be a List of AppUpdateInfo. Anything that is not a List
            // throws ClassCastException here.
            if (null != output && output.length >= 1) {
                ((List<AppUpdateInfo>) output[0]).add(uInfo);
            }
        }
        
        JSONObject j = jsonObject.optJSONObject("DATA_PASSTHROUGH");
        if (j != null) {
            // Passthrough data is handed on only when a TaskSyncResult sits at output[1].
            // Otherwise it is dropped.
            if (output != null && output.length > 1) {
                Object o = output[1];
                if (o instanceof TaskSyncResult) {
                    ((TaskSyncResult) output[1]).setPassthroughData(j);
                }
            }
        }

        return code;
    }

    /**
     * Turns an array of arrays into string triples from the first three entries of each inner
     * array, using empty strings for missing entries. If an element is not an array, the error is
     * logged and parsing stops, leaving later slots null. For example, [[a,b,c],5,[d]] gives
     * [[a,b,c],null,null].
     */
    private String[][] parseTriples(JSONArray array) {
        if(array == null) {
            return null;
        }
        
        int length = array.length();
        String[][] triples = new String[length][];

        for (int i = 0; i < length; i++) {
            try {
                JSONArray triplesArr = array.getJSONArray(i);
                triples[i] = new String[] { triplesArr.optString(0),
                        triplesArr.optString(1), triplesArr.optString(2), };
            } catch (JSONException e) {
                Logger.error(e);
                break;
            }
        }
        return triples;
    }
}
