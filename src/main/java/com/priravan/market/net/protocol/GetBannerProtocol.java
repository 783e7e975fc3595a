/*
 * Requests banners for one page id. It parses the BANNER string from the response into the lists
 * passed in params. With two params, banners go to params[0] and apps to params[1]; with one, only
 * banners are parsed.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>banner图</p>
 * 调用方式：
 * <pre>
 *    GET_BANNER bannerList appList
 *
 *    result,appList
 *    result,bannerList
 * </pre>
 */
public class GetBannerProtocol extends AppListProtocol {

    private final static String GET_BANNER = "GET_BANNER";

    private final static String PAGE_ID = "PAGEID";

    private final static String FILED_BANNER = "BANNER";

    /**
     * 精品游戏
     */
    public final static int PAGE_ID_PLAYPHONE = 2;

    /**
     * ucgame
     */
    public final static int PAGE_ID_UC = 1;
    
    /**
     * 游戏管理页
     */
    public final static int PAGE_ID_MANAGE = 5;

    public GetBannerProtocol(Context context) {
        super(context);
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject root, Object[] params) throws JSONException {
        // The page id comes from params[0], such as PAGE_ID_UC (1) or PAGE_ID_MANAGE (5).
        root.put(PAGE_ID, params[0]);
        return root;
    }
    
    @Override
    protected int onParseResponse(int status, JSONObject output, Object[] params) throws JSONException {
        if (output == null) {
            return status;
        }
        
        //先解析融出广告列表
        if (params == null || params.length < 1) {
            return status;
        }

        // A missing or empty BANNER leaves every passed list untouched.
        String banners = output.optString(FILED_BANNER);
        if (!StringUtils.isEmpty(banners)) {
            List bannerInfos = null;
            List appList = (List) params[0];
            if (params.length >= 2) {
                // When isCacheExpiredRes is true, a new list replaces params[0], so the caller
                // must read params[0] after the call. Otherwise the caller's list is cleared and
                // refilled.
                if (isCacheExpiredRes(output)) {
                    bannerInfos = new ArrayList();
                    params[0] = bannerInfos;
                } else {
                    bannerInfos = appList;
                    appList.clear();
                }
                parseBannerInfo(this, banners, bannerInfos, (List) params[1], true, null, mContext,
                        output.optBoolean("CACHE_EXPIRED_RES"), 0);

            } else {
                parseBannerInfo(this, banners, appList, null, false, null, mContext,
                        output.optBoolean("CACHE_EXPIRED_RES"), 0);
            }
        }
        return status;
    }

    @Override
    public String getKey() {
        return GET_BANNER;
    }
}
