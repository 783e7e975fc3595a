/*
 * Asks which content to recommend after a given app is downloaded. The request carries the app's
 * ID and package name, a paging start and size, and optionally the source position and extra info
 * from an AppInfo. On a 200 reply, the DATA entries are parsed into AppInfo objects. Apps that are
 * installed or already known to the download manager are dropped before they reach the
 * DownloadRecommInfo's app list. The TIP strings are stored on that same object.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadRecommInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来获取指定应用下载后，应该推荐的内容信息。
 */
public class DownloadRecomendProtocol extends JSONProtocol {

    public final static String KEY = "DOWNLOAD_RECOMMEND";

    public final static String ID = "ID";

    public final static String PACKAGE_NAME = "PACKAGE_NAME";

    public final static String FIELD_LIST_INDEX_START = "LIST_INDEX_START";

    public final static String FIELD_LIST_INDEX_SIZE = "LIST_INDEX_SIZE";

    public final static String TIP = "TIP";

    public DownloadRecomendProtocol(Context context) {
        super(context);
    }

    @Override
    public JSONObject onMakeRequest(JSONObject request, Object[] objArray) throws JSONException {
        // The order is fixed as ID, package name, start index and page size, so objArray needs at
        // least four elements.
        request.put(ID, objArray[0]);
        request.put(PACKAGE_NAME, objArray[1]);

        request.put(FIELD_LIST_INDEX_START, objArray[2]);
        request.put(FIELD_LIST_INDEX_SIZE, objArray[3]);
        
        // A fifth element is optional and is used only when it is an AppInfo.
        if(objArray.length > 4 && objArray[4] instanceof AppInfo){
        	AppInfo appInfo = (AppInfo) objArray[4];
	        // A failure while reading the extra info or source position is logged, and the request
	        // goes on without the fields not yet added.
	        try{
	        	setExtra(appInfo.getExtraInfo());
	        	request.put("SRC_POSITION", appInfo.getSrcPosition());
	        }catch(Exception e){
	        	LogUtils.e(e);
	        }
        }
        
        return request;
    }

    @Override
    public int onParseResponse(int httpStatus, JSONObject response, Object[] objArray) throws JSONException {
        if (httpStatus == 200) {
        	
            DownloadRecommInfo info = (DownloadRecommInfo) objArray[0];
            // Apps are appended to the list the info object already holds; nothing clears it here.
            List<AppInfo> dest = info.getApps();

            // optJSONArray returns null when DATA is missing; that is read as an empty list.
            JSONArray array = response.optJSONArray("DATA");
            if (array == null) {
                array = new JSONArray();
            }
            List<AppInfo> allGames = new ArrayList<AppInfo>(array.length());

            for (int i = 0; i < array.length(); i++) {

		    	AppInfo appInfo = AppListProtocol.parseOneAppInfoCom(array.optJSONArray(i));
		    	// Every DATA element is kept in allGames and bound, whatever the filters below
		    	// decide.
		    	allGames.add(appInfo);
                //已安装的过滤掉
		    	boolean install = 
		    	AppManager.getInstance(mContext).isInstalled(appInfo.getPackageName(), appInfo.getAppVersionCode(), true);
		    	
		    	//已下载的进行过滤
		    	boolean download = 
		    	DownloadManager.getInstance(mContext).getDownloadInfo(appInfo.getAid()) != null;
		    	
		        // An app reaches dest only if it is neither installed (version code included in
		        // the check) nor has a download record. An installed app, or one with an existing
		        // download, is left out of dest but still bound.
		        if(!install && !download){
		        	dest.add(appInfo);
		        }
            }
            

            bindDataByPath(allGames, "DATA");
            
			// Unlike DATA, TIP is required, because getJSONArray throws when it is missing.
			// Non-string entries are turned into strings by optString.
			JSONArray tipArray = response.getJSONArray(TIP);
			int count = tipArray.length();
			String[] tips = new String[count];
			for(int i = 0; i < count; i++){
				tips[i] = tipArray.optString(i);
			}
			info.setTips(tips);
        }

        return httpStatus;
    }

    @Override
    protected int getVersion() {
    	return 31;
    }
    
    @Override
    public String getKey() {
        return KEY;
    }

}
