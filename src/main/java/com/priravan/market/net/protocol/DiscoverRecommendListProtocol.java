/*
 * Parses the discovery hot-recommendation list and handles only a 200 status with a body. The
 * first caller list is refilled with one AppInfo per DATA item. A second list receives banners
 * parsed from the BANNER string, and an optional third list, when it is a List, receives the
 * custom banners. The next start index is read from every handled response, even when objArray is
 * null. No request fields are added here.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.StringUtils;
import com.priravan.market.model.AppInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用发现-热门 接口
 */
public class DiscoverRecommendListProtocol extends AppListProtocol {

    private final static String KEY = "RECOMMEND_LIST_DISCOVERY";
    
    private final static String BANNER = "BANNER";

    public DiscoverRecommendListProtocol(Context context) {
        super(context);
    }

    @Override
    protected int onParseResponse(int httpStatus, JSONObject response, Object[] objArray) throws JSONException {
    	
        if (200 == httpStatus && null != response ) {

            if(objArray != null){
            
                if(objArray.length >= 1){
                    // Earlier contents are discarded, so the list reflects only the latest
                    // response.
                    List<AppInfo> result = (List<AppInfo>) objArray[0];
                    result.clear();
                    
                    // DATA must be present, because getJSONArray throws otherwise, and each of its
                    // elements must itself be an array.
                    JSONArray dataArray = response.getJSONArray("DATA");
                    for (int i = 0; i < dataArray.length(); i++) {
                        AppInfo appInfo = parseOneAppInfoWithLableCom(dataArray.getJSONArray(i));
                        result.add(appInfo);
                    }
                    bindDataByPath(result, "DATA");
                }
                
                if(objArray.length >= 2){
                    List bannerList = (List) objArray[1];
                    bannerList.clear();
                    
                    List bannerCustomList = null;
                    // The third slot is optional. Anything that is not a List leaves
                    // bannerCustomList null, and that null is passed on to parseBannerInfo.
                    if(objArray.length >= 3 && objArray[2] instanceof List){
                        bannerCustomList = (List) objArray[2];
                        if(bannerCustomList != null){
                            bannerCustomList.clear();
                        }
                    }
                    
                    // BANNER must be present even when it is empty, because getString throws
                    // otherwise.
                    String jsonString = response.getString(BANNER);
                    if (!StringUtils.isEmpty(jsonString) && bannerList != null) {
                        // The CACHE_EXPIRED_RES flag is read as false when it is missing.
                        parseBannerInfo(DiscoverRecommendListProtocol.this, jsonString, bannerList, bannerCustomList, false, 
                                        null, mContext, 
                                        response.optBoolean("CACHE_EXPIRED_RES"), 0);
                    }
                }
            }
            
            // This runs after the list parsing, so a JSONException above skips it.
            parseNextStartIndex(response);
        }
        
        return httpStatus;
    }

    @Override
    public String getKey() {
        return KEY;
    }
}
