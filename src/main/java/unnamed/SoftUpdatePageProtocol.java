/*
 * Sends one page of installed apps to the server and turns the reply into update entries,
 * not-found package names and game entries in RecentGameStore. buildRequestBody writes each
 * installed app as a positional array under DATA, with several request flags. parseResponseBody
 * reads DATA back as positional arrays into AppUpdateInfo objects appended to output[0], and reads
 * DATA_NOTFOUND names into output[1]. The same parser reads the combined cache that
 * AppUpdateProtocol writes, so both rely on the same index positions.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.util.BSDiff;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 *         软件更新协议,允许分页请求
 */

public class SoftUpdatePageProtocol extends ProtocolRequest {

    public SoftUpdatePageProtocol(Context context, String pushInfo) {
        super(context, pushInfo);
    }

    public SoftUpdatePageProtocol(Context context) {
        super(context);
    }

    @Override
    public int request(boolean verifyToken) {
        // Ignores verifyToken and asks isTokenRequired instead; the result is also kept in
        // statusCode.
        super.statusCode = fetch(isTokenRequired());
        return super.statusCode;
    }

    @Override
    public JSONObject buildRequestBody(JSONObject jquery, Object[] input) throws JSONException {
        // input[0] must be the page's installed apps; each becomes a nine-element array in a fixed
        // order.
        List<InstalledAppInfo> appInfos = (List<InstalledAppInfo>) input[0];

        List<JSONArray> packageInfos = new ArrayList<JSONArray>(appInfos.size());
        for (InstalledAppInfo info : appInfos) {
            JSONArray jData = new JSONArray();
            jData.put(info.getPackageName());
            jData.put(info.getVersionCode());
            jData.put(info.getSignatureMd5());
            jData.put(info.getSize());
            // Install time is sent divided by 1000.
            jData.put(info.getInstallTime() / 1000);
            jData.put(info.getVersionName());
            jData.put(info.getInstallLocation());
            jData.put(info.getApkHash());
            jData.put(info.getInstallFlags());
            packageInfos.add(jData);
        }
        jquery.put("REQUIRE", 1);
        jquery.put("REQ_GAME_DATA", 1);

        // DATA字段存入安装应用信息.
        jquery.put("DATA", packageInfos);
        jquery.put("REQ_GAME_DATA", 1);
        jquery.put("ADAPTER", super.getLegacyFlag());
        // 添加c层加载状态，0：未加载；1：已载入。
        jquery.put("NATIVE_LOADED", BSDiff.isLoaded() ? 1 : 0);
        jquery.put("ATC_TMS", AppPrefs.getInstance(context).getActTms());

        return jquery;
    }

    @Override
    public int parseResponseBody(int statusCode, JSONObject jquery, Object[] output)
            throws JSONException {
        // A null body returns the status unchanged and leaves both output lists untouched.
        if (jquery == null) {
            return statusCode;
        }

        // output must hold the update list and then the not-found list; entries are appended to
        // them, not replaced.
        List<AppUpdateInfo> updateInfos = (List<AppUpdateInfo>) output[0];
        List<String> packageNotFound = (List<String>) output[1];

        // DATA is a JSON string that is parsed again, which matches how the aggregate cache stores
        // it.
        String data = jquery.optString("DATA");
        if (!StringUtils.isEmpty(data)) {
            JSONArray datas = new JSONArray(data);
            int count = datas.length();
            for (int i = 0; i < count; ++i) {
                JSONArray jAppInfo = datas.getJSONArray(i);
                AppUpdateInfo appInfo = new AppUpdateInfo();
                appInfo.setPackageName(jAppInfo.optString(0));
                appInfo.setAppId(jAppInfo.optLong(1));
                appInfo.setIconUrl(jAppInfo.optString(2));
                // Index 3 holds a doubled rating: 7 becomes 3.5.
                appInfo.setRating(jAppInfo.optInt(3) * 0.5f);
                appInfo.setVersionName(jAppInfo.optString(4));
                appInfo.setSize(jAppInfo.optLong(5));
                appInfo.setAppName(jAppInfo.optString(6));
                appInfo.setDownloadUrl(jAppInfo.optString(7));
                appInfo.setDescription(jAppInfo.optString(8));
                appInfo.setDownloadCount(jAppInfo.optInt(9));
                appInfo.setAppType(jAppInfo.optInt(10));
                // All spaces are removed from the summary.
                appInfo.setSummary(jAppInfo.optString(11).replace(" ", ""));
                appInfo.setVersionCode(jAppInfo.optInt(12));
                // Unlike the optional fields, a missing index 13 throws JSONException and ends
                // parsing of the whole response.
                appInfo.setApkMd5(jAppInfo.getString(13));
                appInfo.setCategories(jAppInfo.optJSONArray(14));
                appInfo.setLabel(jAppInfo.optString(15, ""));
                appInfo.setIntro(jAppInfo.optString(16, ""));
                // Change logs are read only for apps AppManager reports as installed, and only
                // when index 17 is 1; force update is false in every case.
                boolean isInstalled = AppManager.getInstance(context).isInstalled(appInfo.getAppId());
                if (isInstalled) {
                    boolean containLog = jAppInfo.optInt(17, 0) == 1 ? true : false;
                    appInfo.setForceUpdate(false); // 是否强制升级设置为false
                    if (containLog) {
                        String[][] logs = SoftUpdatePageProtocol.parseNameMatrix(jAppInfo
                                .optJSONArray(18));
                        appInfo.setChangeLogs(logs);
                    } else {
                        appInfo.setChangeLogs((String[][]) null);
                    }
                } else {
                    appInfo.setForceUpdate(false);
                }
                BannerListRequest.parseCountRange(jAppInfo.optString(20), appInfo);
                try {
                    // A missing index gives FLAG_USER_CONTROL's ordinal; an index outside the enum
                    // throws and the catch also falls back to FLAG_USER_CONTROL.
                    int index = jAppInfo.optInt(21,
                            AppUpdateInfo.UpdateFlag.FLAG_USER_CONTROL.ordinal());//默认由用户控制；
                    appInfo.setUpdateFlag(AppUpdateInfo.UpdateFlag.values()[index]);
                } catch (Exception e) {
                    appInfo.setUpdateFlag(AppUpdateInfo.UpdateFlag.FLAG_USER_CONTROL);//默认由用户控制；
                }
                appInfo.setPushInfo(super.getPushInfo());
                appInfo.setPriority(jAppInfo.optInt(22));
                appInfo.setDiffUrl(jAppInfo.optString(23));
                // 更新内容
                appInfo.setUpdateNote(jAppInfo.optString(24, appInfo.getSummary()));
                appInfo.setStatInfo(jAppInfo.optString(25));
                appInfo.setLicenseSignature(jAppInfo.optString(26));
                appInfo.setActivationInfo(jAppInfo.optString(27));

                appInfo.setAdId(jAppInfo.optString(28));
                appInfo.setAutoFlag(jAppInfo.optInt(29));
                appInfo.setAdaptTimestamp(jAppInfo.optLong(30));
                appInfo.setActivateTimestamp(jAppInfo.optLong(31));

                // A missing source keeps the value AppUpdateInfo already holds.
                appInfo.setSource(jAppInfo.optString(32, appInfo.getSource()));

                {
                    // Optional check block at index 33. A missing or empty array leaves the check
                    // fields at their defaults, and a missing check app ID inside it defaults to
                    // 1.
                    JSONArray array = jAppInfo.optJSONArray(33);
                    if (array != null && array.length() > 0) {
                        appInfo.setCheckAppId(array.optInt(0, 1));
                        appInfo.setCheckAppHash(array.optString(1));
                        appInfo.setCheckDownloadUri(array.optString(2));
                        appInfo.setCheckNative(array.optString(3));
                        appInfo.setScannerEnabled(array.optInt(4, 0) == 1);
                    }
                }
                appInfo.setSyncPromotion(jAppInfo.optInt(34));

                updateInfos.add(appInfo);
            }
        }

        // Package names the server did not find go to output[1] as plain strings.
        String dataNoFound = jquery.optString("DATA_NOTFOUND");
        if (!StringUtils.isEmpty(dataNoFound)) {
            JSONArray datas = new JSONArray(dataNoFound);
            int count = datas.length();
            for (int i = 0; i < count; ++i) {
                packageNotFound.add(datas.optString(i));
            }
        }

        {
            // GAME_DATA names are added to RecentGameStore with type 1, and OTHER_GAME_DATA names
            // below with type 2.
            JSONArray recommendArray = jquery.optJSONArray("GAME_DATA");
            if (recommendArray != null) {
                for (int i = 0; i < recommendArray.length();++i) {
                    String gpn = recommendArray.optString(i);
                    //加入游戏数据仓库
                    RecentGameStore.getInstance(context).addGame(gpn, 1);
                }
            }
        }
        
        {
            ///其它游戏；
            JSONArray recommendArray = jquery.optJSONArray("OTHER_GAME_DATA");
            if (recommendArray != null) {
                for (int i = 0; i < recommendArray.length();++i) {
                    String gpn = recommendArray.optString(i);
                    //加入游戏数据仓库
                    RecentGameStore.getInstance(context).addGame(gpn, 2);
                }
            }
        }
        // The incoming status is returned unchanged after a successful parse.
        return statusCode;
    }

    /**
     * Each row becomes the strings at its first three positions; a row that is not an array stops
     * parsing and leaves later rows null.
     */
    private static String[][] parseNameMatrix(JSONArray jmatrix) {
        if (jmatrix == null) {
            return null;
        }

        int rcount = jmatrix.length();
        String[][] strmat = new String[rcount][];
        for (int i = 0; i < rcount; ++i) {
            try {
                JSONArray jarray = jmatrix.getJSONArray(i);
                strmat[i] = new String[] {
                        jarray.optString(0),
                        jarray.optString(1),
                        jarray.optString(2)
                };
            } catch (JSONException e) {
                Logger.exception(e);
                break;
            }
        }
        return strmat;
    }

    /**
     * Inverse of parseNameMatrix for the cache. Null gives an empty array, each row keeps all its
     * strings, and on an error the rows built so far are returned.
     */
    static JSONArray toJsonArray(String[][] logsUpdate) {
        JSONArray jlogsUpdate = new JSONArray();
        if (logsUpdate == null || logsUpdate.length < 0) {
            return jlogsUpdate;
        }
        try {
            for (String[] strs : logsUpdate) {
                JSONArray jstrs = new JSONArray();
                for (int i = 0; i < strs.length; i++) {
                    jstrs.put(strs[i]);
                }
                jlogsUpdate.put(jstrs);
            }
        } catch (Exception e) {
            Logger.exception(e);
        }

        return jlogsUpdate;
    }

    /**
     * {@inheritDoc}
     * <p>
     * The cache key is the protocol key followed by the protocol version.
     */
    @Override
    public String getCacheKey(Object... args) {
        // The args are ignored, so this is always SOFT_UPDATE_PAGE_v15; AppUpdateProtocol
        // delegates here, so both use this key.
        return getProtocolKey() + "_v" + getVersion();
    }

    @Override
    public String getProtocolKey() {
        return "SOFT_UPDATE_PAGE";
    }

    @Override
    protected int getVersion() {
        // Part of the cache key.
        return 15;
    }

    @Override
    protected void cacheResponse(int statusCode, String response) {
        // disable caching function
    }

    @Override
    public boolean isCacheable() {
        // AppUpdateProtocol checks this before writing its combined cache.
        return true;
    }
    
    @Override
    public boolean shouldResend() {
        // Page requests are not resent.
        return false;
    }
}
