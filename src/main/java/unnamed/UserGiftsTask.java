/*
 * Lists the user's gifts one page at a time on API v6, with an optional status filter, and appends
 * each entry to an ExpandableList passed first. The reply's hasTimeoutData flag decides whether
 * the list is expanded. Each row becomes a PointRecord through the static parseGift, which can be
 * called on any single gift object.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserGiftsTask extends TmsProtocol {

    public UserGiftsTask(final Context context) {
        super(context);
    }

    @Override
    public String getActionName() {
        return "userGift/getUserGifts";
    }

    @Override
    protected JSONObject buildData(JSONObject jo, Object[] args)
            throws JSONException {
        // Page and page size are needed for any body keys; a third Integer adds the status filter,
        // and fewer than two arguments send an empty body.
        if (args.length >= 2) {
            jo.put("page", (Integer) args[0]);
            jo.put("pageSize", (Integer) args[1]);
            if (args.length > 2) {
                jo.put("status", (Integer) args[2]);
            }
        }
        return jo;
    }

    @Override
    protected int handleResult(int statusCode, JSONObject result, Object[] args)
            throws JSONException {
        if (result != null && args != null && args.length > 0) {
            ExpandableList list = (ExpandableList) args[0];
            JSONObject data = result.optJSONObject("data");
            if (data == null) {
                return statusCode;
            }
            boolean expired = data.optBoolean("hasTimeoutData");
            // This is set on every page, so the most recent page decides the expanded state.
            list.setExpanded(expired);
            // 解析数据
            JSONArray datas = data.optJSONArray("list");
            int size = datas == null ? 0 : datas.length();
            for (int i = 0; i < size; ++i) {
                PointRecord rec = parseGift(datas.optJSONObject(i));
                // Items are appended to the list's existing contents.
                list.getItems().add(rec);
            }
        }
        return statusCode;
    }

    /**
     * Builds a PointRecord from one gift object; absent keys become 0, false or empty text, and
     * rec itself must not be null.
     */
    public static PointRecord parseGift(JSONObject rec) {
        PointRecord info = new PointRecord();
        info.setGiftId(rec.optLong("giftId"));
        info.setGiftType(rec.optInt("giftType"));
        info.setGiftFrom(rec.optInt("giftFrom"));
        info.setGiftName(rec.optString("giftName"));
        info.setGiftImage(rec.optString("giftImage"));
        info.setTelephone(rec.optString("telephone"));
        info.setTime(rec.optString("drawTime"));
        // 关键属性并非全部由giftObject解析
        info.setUserGiftId(rec.optLong("userGiftId"));
        info.setStatus(rec.optInt("status"));
        info.setSendStatus(rec.optInt("sendStatus"));
        info.setRemark(rec.optString("remark"));
        info.setUseWay(rec.optString("useWay"));
        info.setUsageTime(rec.optString("usageTime"));
        info.setThirdGiftId(rec.optLong("thirdGiftId"));
        info.setFileName(rec.optString("fileName"));
        // 解析秘密等信息
        JSONObject giftObject = rec.optJSONObject("giftObject");
        // Card fields come only from the nested giftObject; without it they stay at the new
        // record's defaults.
        if (giftObject != null) {
            info.setCardNo(giftObject.optString("cardNo"));
            info.setSecrets(giftObject.optString("secrects"));
            info.setStartDate(giftObject.optString("startDate"));
            info.setEndDate(giftObject.optString("endDate"));
            info.setSoftPack(giftObject.optString("softPack"));
            info.setCardValue(giftObject.optInt("cardValue"));
        }
        return info;
    }

    @Override
    protected String getApiVersion() {
        return "v6";
    }
}
