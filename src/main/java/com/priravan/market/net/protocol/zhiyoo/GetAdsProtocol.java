/*
 * Fetches the recommended image ads and turns each DATA row into an AdsImageInfo appended to the
 * caller's list. The row columns are positional: 0 title, 1 image url, 2 id, 3 action parameter.
 * The list is cleared and refilled while holding its monitor, so code that synchronizes on the
 * same list never sees a half-filled list. getCacheFile exposes the cache entry for the current
 * input.
 */
package com.priravan.market.net.protocol.zhiyoo;

import android.content.Context;

import com.priravan.market.model.AdsImageInfo;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.util.ImageUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告协议
 */
public class GetAdsProtocol extends ZhiyooJSONProtocol {
	
	public static final String KEY = "RECOMMEND_IMAGE2";
    
    public GetAdsProtocol(Context context){
        super(context);

    }
    
	public Object[] getOutParams() {
        return mOutput;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject req, Object[] params)
            throws JSONException {
        return req;
    }

    @Override
    protected int onParseResponse(int status, JSONObject resp,
            Object[] outParams) throws JSONException {
        if (status != 200) {
            return status;
        }
        List<AdsImageInfo> adList = (List<AdsImageInfo>) outParams[0];
        synchronized (adList) {
            adList.clear();
            // getJSONArray throws when DATA is missing or not an array. In that case the list has
            // already been cleared and stays empty.
            JSONArray list = resp.getJSONArray("DATA");
            for (int index = 0; index < list.length(); index++) {
                JSONArray adJson = list.getJSONArray(index);
                AdsImageInfo ad = new AdsImageInfo();
                ad.setAdsTitle(adJson.optString(0));

                String url = adJson.optString(1);
                // A GIF url is stored only in the gif slot. Any other url is stored in both the
                // wifi slot and the 3G slot.
                if (ImageUtils.isGifImage(url)) {
                    ad.setUrlGif(url);
                } else {
                    ad.setUrlWifi(url);
                    ad.setUrl3G(url);
                }
                
                ad.setId(adJson.optLong(2));
                // A positive id gives type 6. An id of 0 or less, including a missing one (optLong
                // gives 0), gives type 3 with method 1 and the title copied as the subject name.
                if(ad.getId() > 0){
                    ad.setType(6);
                }else{                	    
                	ad.setType(3);
                	ad.setMethod(1);
                	ad.setSubjectName(ad.getAdsTitle());
                }
                
                ad.setActionParam(adJson.optString(3));

                adList.add(ad);
            }
        }
        return status;
    }
    
    @Override
    public void writeCache(int errorStatus, String result) {
    	super.writeCache(errorStatus, result);
    }

    public JSONProtocol.CacheFile getCacheFile() {
        return getCacheFile(mInput);
    }

    @Override
    protected boolean isCacheEnabled() {
        return true;
    }

    @Override
    protected int getVersion() {
        return 1;
    }

    @Override
    public String getKey() {
        return KEY;
    }
}
