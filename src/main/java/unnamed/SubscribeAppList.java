/*
 * Requests a page of subscribable apps with the device IMEI and MAC and adds the parsed entries to
 * the caller's list. Each DATA element is an object whose INFO, APP_INFO and NEWS_CONTENT arrays
 * are parsed by the static parseSubscribeItem. That method can be called without a request, in
 * which case it records no metadata. When the reply's CACHE_EXPIRED_RES is true, the list is
 * cleared first and subscribed items may be overridden from locally saved subscription results.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.AreaItemInfo;
import com.priravan.market.ui.holder.SubscribeActionAppHolder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeAppList extends ProtocolRequest {
    public SubscribeAppList(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject request, Object[] pn)
            throws JSONException {
        request.put("IMEI", AppPrefs.getInstance(mContext).getIMEI());
        request.put("MAC", AppPrefs.getInstance(mContext).getMacAddress());
        // pn[0] and pn[1] are the start index and page size.
        request.put("LIST_INDEX_START", pn[0]);
        request.put("LIST_INDEX_SIZE", pn[1]);
        return request;
    }

    @Override
    protected int parseResponseBody(int status, JSONObject response,
            Object[] output) throws JSONException {
        if (response == null || output == null) {
            return status;
        }
        JSONArray array = response.optJSONArray("DATA");
        if (array == null) {
            // 后台返回错误，不用解析
        } else {
            List<SubscribeActionAppInfo> appsArray = (List<SubscribeActionAppInfo>) output[0];
            // -----------------解析返回内容
            boolean isPass = !response.optBoolean("CACHE_EXPIRED_RES");
            if(!isPass){
                appsArray.clear();
            }

            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                // Elements that are not objects, or that lack an INFO array, are skipped.
                if (jsonObject != null && jsonObject.optJSONArray("INFO") != null) {
                    SubscribeActionAppInfo appInfo = parseSubscribeItem(jsonObject, i, this);
                    // The override applies only to state 1 items that have a saved local result
                    // while isCacheable holds. Such an item becomes state 2 with the saved count
                    // and the download text.
                    if(!isPass && appInfo.getSubscribeState()==1){
                        SubscribeActionAppHolder.SubscribeUpdateInfo preResult = AppPrefs2.getInstance(MarketApplication.getInstance()).getBannerSubscribe(appInfo.getSubscribeId());
                        if(preResult!=null&&isCacheable()){
                            appInfo.setSubscribeState(2);
                            appInfo.setSubscribeNum(preResult.getNumerbers());
                            appInfo.setSubscribeStateText(MarketApplication.getInstance().getString(R.string.subscribe_download));
                        }
                    }
                    if(appInfo!=null){
                        appsArray.add(appInfo);
                    }
                }
            }
        }

        return status;
    }
    
    @Override
    protected boolean isCacheable() {
        // An output array with more than one slot turns caching on, and otherwise the base rule
        // decides.
        if (getOutput().length > 1) {
            return true;

        } else {
            return super.isCacheable();
        }

    }
    
    /**
     * 解析预约项
     * 
     * @param item json
     * @param i 该app位于列表中的位置
     * @param request ProtocolRequest对象
     */
    public static SubscribeActionAppInfo parseSubscribeItem(JSONObject item,int i, ProtocolRequest request) {
        // Returns null for a null item or a missing INFO array. Otherwise it fills the basic
        // fields from INFO by position, then parses the attached app info and the optional news
        // content.
        if (item == null) {
            return null;
        }
        JSONArray subArray = item.optJSONArray("INFO");
        if (subArray == null) {
            return null;
        }
        // 解析预约应用基本信息
        SubscribeActionAppInfo appInfo = new SubscribeActionAppInfo();
        appInfo.setAppId(subArray.optLong(0));
        appInfo.setSubscribeId(subArray.optInt(1));
        appInfo.setPackageName(subArray.optString(2));
        appInfo.setSubscribeTime(subArray.optString(3));
        appInfo.setSubscribeNum(subArray.optString(4));
        appInfo.setSubscribeDesc(subArray.optString(5));
        appInfo.setSubscribePicUrl(subArray.optString(6));
        appInfo.setSubscribeState(subArray.optInt(7));
        appInfo.setSubscribeStateText(subArray.optString(8));
        appInfo.setSubscribeHeaderPicUrl(subArray.optString(9));
        appInfo.setSubscribeDetailWapUrl(subArray.optString(10));
        appInfo.setSubscribeWapTitle(subArray.optString(11));
        appInfo.setSubscribeRemark(subArray.optString(12));
        // Only 1 enables the flag, and a missing index 13 defaults to 0.
        boolean enabled4=subArray.optInt(13,0)==1?true:false;
        appInfo.setEnabled4(enabled4);
        if(null!=request){
            // Metadata paths use the item's position, so i = 3 gives DATA/3/INFO, DATA/3/APP_INFO
            // and DATA/3/NEWS_CONTENT.
            request.putMeta(appInfo, new String[] { "DATA", String.valueOf(i), "INFO" });
        }

        // 解析预约应用信息
        appInfo.setAppInfo(BannerListRequest.parseAppInfo(item.optJSONArray("APP_INFO")));
        if(null!=request){
            request.putMeta(appInfo.getAppInfo(), new String[] { "DATA", String.valueOf(i), "APP_INFO" });
        }

        // newsContent 应用解析
        JSONArray newsContent = item.optJSONArray("NEWS_CONTENT");
        // NEWS_CONTENT is optional, and an absent or empty array leaves the area info unset.
        if (newsContent != null && newsContent.length() > 0) {
            AreaItemInfo itemInfo = new AreaItemInfo();
            itemInfo.setAid(newsContent.optInt(0));
            itemInfo.setAname(newsContent.optString(1));
            itemInfo.setUrl(newsContent.optString(2));
            itemInfo.setProfile(newsContent.optString(3));
            itemInfo.setBrowseCount(newsContent.optString(4));
            itemInfo.setAtime(newsContent.optString(5));
            itemInfo.setType4(newsContent.optInt(6));
            appInfo.setAreaItemInfo(itemInfo);
            if(null!=request){
                request.putMeta(itemInfo, new String[] { "DATA", String.valueOf(i), "NEWS_CONTENT" });
            }
       
        }
        return appInfo;
    }

    @Override
    public String getProtocolKey() {
        return "SUBSCRIBE_ACTION_APP_LIST";
    }

    @Override
    protected int getVersion() {
        return 31;
    }
}
