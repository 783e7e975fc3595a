/*
 * Builds paged requests for the followed-items feed and parses the reply into caller-supplied
 * containers passed through the args array. onMakeRequest sends the start index, page size and an
 * optional page timestamp. onParseResponse then fills the app list, image URLs, banner list and
 * several StringBuilder outputs, each only when its args slot exists. Banner positions are shifted
 * by mOffset, which setOffset sets before parsing and which the parse step itself may raise.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.FeaturedAppInfo;
import com.priravan.market.net.FeaturedPageAppListProtocol;
import com.priravan.market.ui.FollowsView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowsBannerListProtocol  extends CustomBannerAppListProtocol {
	public static final String KEY = "FOLLOW_BANNER_LIST";
	public static final String KEY_IMAGE = "IMAGE";
	public static final String KEY_LARGEIMAGE = "LARGEIMAGE";
    private static final String PAGE_TMS = "PAGE_TMS";
    /**
     * Added to every parsed banner position. It persists between responses and grows by one for
     * each banner whose server position is zero while it is nonzero.
     */
    private int mOffset = 0;
    
    /** 最小关注个数 **/
    private static final String KEY_MINIMUM_CNT = "MINIMUM_CNT";
    
    /** List列表为空时的文字提示 **/
    private static final String KEY_TIP_MSG = "TIP_MSG";
	
	public FollowsBannerListProtocol(Context context) {
		super(context);
	}

	public void setOffset(int offset) {
		this.mOffset = offset;
	}
	
	@Override
	protected JSONObject onMakeRequest(JSONObject joMsg, Object[] args) throws JSONException {
		// args[0] and args[1] are the list start index and page size; a third element, when
		// present, is sent as the page timestamp.
		joMsg.put("LIST_INDEX_START", args[0]);
		joMsg.put("LIST_INDEX_SIZE", args[1]);
		if(args.length>2){
			joMsg.put(PAGE_TMS, args[2]);
		}
		return joMsg;
	}

	@Override
	protected int onParseResponse(int status, JSONObject joResponse, Object[] args) throws JSONException {
		if (joResponse == null){
			return status;
		}
		
		List<FeaturedAppInfo> list = (List<FeaturedAppInfo>) args[0];
		List<String> images = (List<String>) args[1];

        // On an expired-cache response the old lists are left untouched and fresh ones are stored
        // back into args. Callers must reread args[0] and args[1] after parsing rather than keep
        // their earlier references.
        if (isCacheExpiredRes(joResponse)) {
            list= new ArrayList<FeaturedAppInfo>(20);
            args[0]=list;
            if(images !=null){
                images = new ArrayList<String>(20);
                args[1]=images;
            }
            LogUtils.i("A new request for expired!" + getKey());
        } else {
            list.clear();
            if(images != null) {
                images.clear();
                LogUtils.i("Clear before parse cache." + getKey());
            }
        }

		parseImage(joResponse,images);
		String listJson = joResponse.optString("DATA");
		if (!StringUtils.isEmpty(listJson)) {
			JSONArray joList = new JSONArray(listJson);
			List<FeaturedAppInfo> featuredAppInfoList = new ArrayList<FeaturedAppInfo>();
			// args[2] receives the number of DATA entries, either appended as text or reported to
			// the adapter.
			if(args[2] instanceof StringBuilder)     ((StringBuilder)args[2]).append(joList.length());
			else if(args[2] instanceof FollowsView.FollowsAdapter) ((FollowsView.FollowsAdapter)args[2]).setLoadNewCntAdd(joList.length());
			
			for (int i = 0; i < joList.length(); i++) {
				JSONArray appArray = joList.getJSONArray(i);
				
				FeaturedAppInfo appInfo = FeaturedPageAppListProtocol.getFeaturedAppInfo(this, appArray, mContext, i);
				if(appInfo!=null){
                    fillAppInfoExtroData(appInfo);
				    list.add(appInfo);
				}
				
				featuredAppInfoList.add(appInfo);
			}
			bindDataByPath(featuredAppInfoList, "DATA");
		}
		else{
			// Only the StringBuilder form is told about an empty page; an adapter is not updated
			// here.
			if(args[2] instanceof StringBuilder)     ((StringBuilder)args[2]).append(0);
		}
		if (joResponse.has("BANNER") && args.length > 3) {
			String bannerRawString = joResponse.getString("BANNER");
			List<BannerInfo> bannerInfoList = (List<BannerInfo>) args[3];
			if(!StringUtils.isEmpty(bannerRawString)&&bannerInfoList!=null){
				bannerInfoList.clear();
				AppListProtocol.parseBannerInfo(this, bannerRawString, bannerInfoList, null, false, null, mContext, joResponse.optBoolean("CACHE_EXPIRED_RES"), 0);
				for (BannerInfo bannerInfo : bannerInfoList) {
					// With mOffset 3, server position 1 gives 0 + 3 = 3. Position 0 gives pos -1,
					// raises mOffset to 4, and also yields 3. With mOffset 0, position 0 stays at
					// -1.
					int pos = bannerInfo.getPosition() - 1;
					if(mOffset != 0 && pos == -1) {
						mOffset += 1;
					}
					bannerInfo.setPosition(pos + mOffset);
				}
			}
		}
		// args[4], args[5] and args[6] are StringBuilders that receive the large image URL, the
		// tip text and the minimum count, each appended as text.
		if(joResponse.has(KEY_LARGEIMAGE)&&args.length>4){
			StringBuilder sb=(StringBuilder)args[4];
			String largeImage_url = joResponse.optString(KEY_LARGEIMAGE);
			sb.append(largeImage_url);
		}
		
		if(joResponse.has(KEY_TIP_MSG)&&args.length>5){
			StringBuilder sb=(StringBuilder)args[5];
			sb.append(joResponse.optString(KEY_TIP_MSG));
		}
		
		if(joResponse.has(KEY_MINIMUM_CNT)&&args.length>6){
			StringBuilder sb=(StringBuilder)args[6];
			sb.append(joResponse.optString(KEY_MINIMUM_CNT));
		}
		
		parseNextStartIndex(joResponse);
		return status;
	}
	
	/**
	 * Reads IMAGE as a JSON array string and appends each entry in order. A malformed array fails
	 * in the JSONArray constructor, is printed and ignored, and leaves images as it was.
	 */
	protected void parseImage(JSONObject joResponse,List<String> images){
		try {
			String str=joResponse.optString(KEY_IMAGE);
			if(!StringUtils.isEmpty(str)&&images!=null){
				JSONArray joS=new JSONArray(str);
				for (int i = 0; i < joS.length(); i++) {
					String imageUrl=joS.optString(i);
					images.add(imageUrl);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public String getKey() {
		return KEY;
	}

	@Override
	public boolean reqMoreBanner() {
		return true;
	}

}
