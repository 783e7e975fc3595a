/*
 * Requests a page of exchangeable gifts and parses the array reply into ToggleItem entries
 * appended to a caller list. The caller supplies gift source, page and page size as request
 * arguments, and the output list plus an optional clear flag for the result. While parsing, it
 * collects the package names of type 2 gifts that are absent from the session's app-info cache.
 * When there are any, it starts a background PrizeGiftInfoRequest whose output is that same cache.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.app.MarketApplication;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeGiftsTask extends TmsProtocol {

    public ExchangeGiftsTask(final Context context) {
        super(context);
    }

    @Override
    public String getActionName() {
        return "exchangegifts/getExchangeGifts";
    }

    @Override
    protected JSONObject buildData(JSONObject jo, Object[] args)
            throws JSONException {
        // With fewer than three arguments the body carries no paging keys; each of the three must
        // be an Integer, or the cast throws.
        if (args.length >= 3) {
            jo.put("giftFrom", (Integer) args[0]);
            jo.put("page", (Integer) args[1]);
            jo.put("pageSize", (Integer) args[2]);
        }
        return jo;
    }

    @Override
    protected ResponseType getResponseType() {
        return ResponseType.JSONARRAY;
    }

    @Override
    protected int handleResult(int statusCode, JSONObject result, Object[] args)
            throws JSONException {
        if (result != null && args != null && args.length > 0) {
            @SuppressWarnings("unchecked")
            List<ToggleItem> list = (List<ToggleItem>) args[0];
            // The clear flag takes effect only on status 200, so a failed refresh keeps the
            // entries already in the list; without the flag, successive pages accumulate.
            boolean mark = args.length > 1 ? (Boolean) args[1] : false;
            if (mark && statusCode == 200) {
                list.clear();
            }
            // 解析数据
            JSONArray datas = result.optJSONArray("data");
            int size = datas == null ? 0 : datas.length();
            // Holds the packages to look up; it must stay effectively final because the Runnable
            // below captures it.
            JSONArray giftArray = new JSONArray();
            for (int i = 0; i < size; ++i) {
                JSONObject item = datas.optJSONObject(i);
                ToggleItem info = new ToggleItem();
                info.setGiftId(item.optLong("giftId"));
                info.setGiftType(item.optInt("giftType"));
                info.setGiftFrom(item.optInt("giftFrom"));
                info.setGiftName(item.optString("giftName"));
                info.setGiftImage(item.optString("giftImage"));
                info.setRemark(item.optString("remark"));
                info.setUseWay(item.optString("useWay"));
                info.setUseRange(item.optString("useRange"));
                info.setTime(item.optString("createTime"));
                info.setUsageTime(item.optString("usageTime"));
                info.setSoftPack(item.optString("softPack"));
                info.setQuantity(item.optString("giftQty"));
                info.setGiftValue(item.optInt("giftValue"));
                // 是否需要额外执行“获取更多”
                info.setMore(item.optBoolean("more"));
                list.add(info);

                // 如果应用不在缓存中则加入到获取数组中
                if (info.getGiftType() == 2
                        && AppSessionState.getInstance().getAppInfoCache()
                        .get(info.getSoftPack()) == null) {
                    giftArray.put(info.getSoftPack());
                }
            }

            if (giftArray.length() > 0) {
                // The lookup runs off the calling thread with the application context, and its
                // results land in the shared cache, not in this list.
                TaskExecutor2.execute(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("giftArray.toString() " + giftArray.toString());
                        new PrizeGiftInfoRequest(MarketApplication.getAppContext()).setInput(new Object[] { giftArray }).setOutput(
                                AppSessionState.getInstance().getAppInfoCache()).request();
                    }
                });
            }
        }
        return statusCode;
    }
}
