/*
 * Requests a page of recommended apps for the download manager, with start and size taken from
 * params[0] and params[1] and the protocol version set to 31. On status 200, onParseResponse
 * parses each DATA entry and binds the full list. It adds to out[0] only apps that AppManager does
 * not report as installed at their version code, or apps with a DownloadManager record in state 5.
 * When out has two slots, out[1] receives the count of entries before filtering.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageDownloadRecommendProtocol extends JSONProtocol {
    private static final String KEY = "DOWNLOAD_MGR_RECOMMEND";
    public static final String FIELD_LIST_INDEX_START = "LIST_INDEX_START";
    public static final String FIELD_LIST_INDEX_SIZE = "LIST_INDEX_SIZE";
    private static final String DATA = "DATA";
    private static final String TITLE = "TITLE";

    @Override
    protected int getVersion() {
        return 31;
    }

    public ManageDownloadRecommendProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject request, Object[] params) throws JSONException {
        request.put(FIELD_LIST_INDEX_START, params[0]);
        request.put(FIELD_LIST_INDEX_SIZE, params[1]);
        return request;
    }

    @Override
    protected int onParseResponse(int resCode, JSONObject response, Object[] out)
            throws JSONException {
        if (resCode == 200) {
            List<AppInfo> outList = (List<AppInfo>) out[0];
            JSONArray jRoot = response.optJSONArray(DATA);
            if (jRoot != null) {


                // The raw DATA length is reported. For example, 10 entries with 4 installed apps
                // that have no state-5 download give 10 here but only 6 in out[0].
                if (out.length == 2) {
                    ((AtomicInteger) out[1]).set(jRoot.length());
                }
                List<AppInfo> infoList = new ArrayList<AppInfo>();
                for (int i = 0; i < jRoot.length(); i++) {
                    AppInfo info =
                            AppListProtocol.parseOneAppInfoCom(jRoot.optJSONArray(i));
                    // infoList gets every parsed entry, including those that the filter below
                    // keeps out of out[0].
                    infoList.add(info);

                    AppInfo appInfo = info;
                    AppManager appManager =
                            AppManager.getInstance(mContext);

                    boolean isLocalFileValid =
                            appManager.isInstalled(appInfo.getPackageName(),
                                    appInfo.getAppVersionCode(), true);
                    DownloadManager dm =
                            DownloadManager.getInstance(mContext);
                    DownloadInfo download =
                            dm.getDownloadInfo(info.getAid());

                    // && binds tighter than ||, so this reads as "not installed, or (a download
                    // exists and its state is 5)".
                    if (!isLocalFileValid || download != null
                            && download.getDownloadState() == 5) {
                        outList.add(info);
                    }
                }
                bindDataByPath(infoList, DATA);
            }
        }
        return resCode;
    }

    @Override
    public String getKey() {
        return KEY;
    }

}
