/*
 * Requests a page of suggested apps for one package and adds to a caller-supplied list the apps
 * that parse from the reply, skipping any the device already has installed. onMakeRequest sends
 * the package name, page start, page size and source tag from the input array, and keeps the
 * package name in mPackageName. onParseResponse reads the DATA_LIKE array. Caching is off, so each
 * call goes to the network, and the inherited filterVersion flag picks which mAm.isInstalled
 * overload does the check.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.market.model.AppInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDetailFeedBackupProtocol extends UserDownloadOtherBackupProtocol {

    public static final String FROM = "FROM";
    public AppDetailFeedBackupProtocol(Context context, boolean istv) {
        super(context,istv);

    }

    @Override
    protected boolean isCacheEnabled() {
        return false;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject jsonObj, Object[] param)
            throws JSONException {
        // Param order is 0 package name, 1 start index, 2 page size, 3 source tag; TIMESTAMP is
        // sent as 0 on every request.
        mPackageName = (String)param[0];
        jsonObj.put("PACKAGE_NAME", mPackageName);
        jsonObj.put("LIST_INDEX_START", param[1]);
        jsonObj.put("LIST_INDEX_SIZE",param[2]);
        jsonObj.put("TIMESTAMP",0);
        jsonObj.put(FROM,param[3]);
        return jsonObj;
    }

    @Override
    protected int onParseResponse(int status, JSONObject jsonObj, Object[] output)
            throws JSONException {
        // Only a 200 status with a body and a non-null list in output[0] is parsed; in any other
        // case the status is returned and the list is left as it was.
        if(status==200 && jsonObj!=null && output!=null &&
                output.length >= 1
                && output[0]!=null){
            List<AppInfo> appList = (List<AppInfo>) output[0];
            // getJSONArray throws JSONException when DATA_LIKE is absent, so a 200 reply without
            // it fails the parse instead of giving an empty list.
            JSONArray jsonArray = jsonObj.getJSONArray("DATA_LIKE");
            for(int i=0,size=jsonArray.length();i<size;i++){
                JSONArray jsonAppInfo = jsonArray.getJSONArray(i);
                // Entries that parseOneAppInfoCom returns as null are dropped without a log.
                AppInfo appInfo = AppListProtocol.parseOneAppInfoCom(jsonAppInfo);
                if(appInfo!=null){
                    boolean isInstalled ;
                    // Both overloads get the package name and the server's version code; only the
                    // extra boolean arguments differ.
                    if(filterVersion){
                        isInstalled = mAm.isInstalled(appInfo.getPackageName(),appInfo.getAppVersionCode(),true,false);
                    }else{
                        isInstalled = mAm.isInstalled(appInfo.getPackageName(),appInfo.getAppVersionCode(),false);
                    }

                    // Apps the check reports as installed are logged and skipped, so the list only
                    // grows with apps reported as not installed.
                    if( isInstalled ){
                        LogUtils.d("other user download back filter:"+appInfo.getPackageName());
                        continue;
                    }
                    appList.add(appInfo);
                }
            }
        }
        return status;
    }
}
