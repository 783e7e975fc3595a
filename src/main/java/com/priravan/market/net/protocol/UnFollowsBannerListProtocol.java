/*
 * Reuses the follows banner list request under its own key and adds an optional FOLLOW_MORE value
 * from params[2]. Image parsing is changed to keep only a single IMAGE field per entry.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.StringUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未安装状态下的热门关注活动列表.
 */
public class UnFollowsBannerListProtocol extends FollowsBannerListProtocol {
	public final static String KEY = "UNFOLLOW_LIST";
	
	public final static String KEY_FOLLOW_MORE = "FOLLOW_MORE";
	
	public UnFollowsBannerListProtocol(Context ctx) {
		super(ctx);
	}
	
	@Override
	protected JSONObject onMakeRequest(JSONObject json, Object[] params) throws JSONException {
		json = super.onMakeRequest(json, params);
		if (params.length > 2) {
			json.put(KEY_FOLLOW_MORE, params[2]);
		}

		return json;
	}
	
	@Override
	protected void parseImage(JSONObject json, List<String> list) {
		// A missing or empty IMAGE value, or a null list, adds nothing.
		String image = json.optString("IMAGE");
		// 说明获取到的数据是图文
		if(!StringUtils.isEmpty(image) && list != null) {
			list.add(image);
		}
	}

	@Override
	public String getKey() {
		return KEY;
	}
}
