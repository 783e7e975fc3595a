/*
 * Loads pop banners under POP_BANNER at version 6 into the caller's list in `values[0]`. On
 * success it also stores the response and its timestamp in AppPrefs. `parseBanners` is static, so
 * it can rebuild the list from a stored JSON object. It drops banners whose launch check passes
 * and expands each remaining banner into one base entry plus one copy per tag flag listed in
 * SHOW_PARAMS.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.LaunchBaseInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopBannerRequest extends ProtocolRequest {

    public PopBannerRequest(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject holder, Object[] params) throws JSONException {
        return holder;
    }

    @Override
    protected int parseResponseBody(int statusCode, JSONObject holder, Object[] values) throws JSONException {
        List<PopBannerInfo> list = (List<PopBannerInfo>) values[0];
        // The list is cleared before any status check, so every failure path leaves it empty.
        if (null != list) {
            list.clear();
        }

        // A failed call stores null as the pop banner in AppPrefs, clearing any saved response.
        if (null == holder || statusCode != 200 || null == list) {
            AppPrefs.getInstance(context).setPopBanner((JSONObject) null);
            return statusCode;
        }

        AppPrefs.getInstance(context).setPopBannerTimestamp(holder.optLong("TIMESTAMP"));
        AppPrefs.getInstance(context).setPopBanner(holder);

        parseBanners(holder, list);

        return statusCode;
    }

    /**
     * The return value is the body's CODE field, not the HTTP status. Missing DATA gives zero
     * banners, and CODE is still returned.
     */
    public static int parseBanners(JSONObject holder, List<PopBannerInfo> list) {
        int state = holder.optInt("CODE");
        JSONArray value = holder.optJSONArray("DATA");

        int count = null == value ? 0 : value.length();
        List<PopBannerInfo> metaList = new ArrayList<PopBannerInfo>();
        for (int i = 0; i < count; i++) {
            JSONObject object = value.optJSONObject(i);

            LaunchBaseInfo info = ActionDispatcher.getInstance().parseLaunchInfo(
                    object.optJSONObject("JUMP_DEFINE"));

            // Only banners for which `checkLaunch` returns false are kept.
            if (!ActionDispatcher.getInstance().checkLaunch(MarketApplication.getAppContext(), info)) {
                PopBannerInfo banner = new PopBannerInfo();
                banner.setBannerId(object.optString("BANNERID"));
                banner.setIconUrl(object.optString("GIFURL"));
                metaList.add(banner);

                try {
                    // BANNER_TYPE is 1-based: 1 maps to the first enum constant. Zero, a negative
                    // value or anything past the last constant throws an index error, which is
                    // caught and falls back to PopType. IMAGE_TYPE below follows the same rule
                    // with StaticType as its fallback.
                    banner.setBannerType(PopBannerInfo.BannerType.values()[object.optInt("BANNER_TYPE", 1) - 1]);
                } catch (Exception e) {
                    banner.setBannerType(PopBannerInfo.BannerType.PopType);
                }

                if (banner.getBannerType() == PopBannerInfo.BannerType.QuickIcon) {
                    // For QuickIcon banners, ICON_NAME becomes the click URL, with a fixed
                    // fallback name when the key is absent.
                    banner.setClickUrl(object.optString("ICON_NAME", "示例商店"));
                }

                try {
                    banner.setImageType(PopBannerInfo.ImageType.values()[object.optInt("IMAGE_TYPE", 1) - 1]);
                } catch (Exception e) {
                    banner.setImageType(PopBannerInfo.ImageType.StaticType);
                }

                banner.setCloseFlag(object.optInt("DISPLAY_FLG"));
                banner.setPopShow(object.optInt("POS_SHOW"));
                // GIFENDTIME is multiplied by 1000; for example, 1500 is stored as 1500000.
                banner.setEndTime(object.optLong("GIFENDTIME") * 1000);
                banner.setLaunchInfo(info);
                // The action URL stays null when JUMP_DEFINE is absent.
                JSONObject jumpDefine = object.optJSONObject("JUMP_DEFINE");
                banner.setActionUrl(null == jumpDefine ? null : jumpDefine.toString());
                banner.setTimeout(object.optInt("TIME_OUT", 0));

                JSONObject tagContainer = object.optJSONObject("SHOW_PARAMS");
                // -1 marks the base entry; copies made below carry a real tag flag.
                banner.setShowTagFlag(-1);
                list.add(banner);

                if (null != tagContainer) {
                    // each listed tag flag adds a copy of the banner for that show position
                    JSONArray array2M, array4M, array8M, array16M;
                    // Each key is the decimal form of the pop-show value its copies receive, for
                    // example 2097152 for 0x00200000.
                    array2M = tagContainer.optJSONArray("2097152");
                    array4M = tagContainer.optJSONArray("4194304");
                    array8M = tagContainer.optJSONArray("8388608");
                    array16M = tagContainer.optJSONArray("16777216");

                    if (null != array2M) {
                        for (int v = 0; v < array2M.length(); v++) {
                            PopBannerInfo render = banner.copy();
                            int showFlag = array2M.optInt(v);
                            render.setPopShow(0x00200000);
                            // Copy ids join the key, the base id and the flag with MARKER. For
                            // example, base id 77 and flag 3 give "2097152", MARKER, "77", MARKER,
                            // "3".
                            render.setBannerId("2097152" + FormatUtils.MARKER + banner.getBannerId() + FormatUtils.MARKER + showFlag);
                            render.setShowTagFlag(showFlag);

                            list.add(render);
                        }
                    }

                    if (null != array4M) {
                        for (int v = 0; v < array4M.length(); v++) {
                            PopBannerInfo render = banner.copy();
                            int showFlag = array4M.optInt(v);
                            render.setPopShow(0x00400000);
                            render.setBannerId("4194304" + FormatUtils.MARKER + banner.getBannerId() + FormatUtils.MARKER + showFlag);
                            render.setShowTagFlag(showFlag);

                            list.add(render);
                        }
                    }

                    if (null != array8M) {
                        for (int v = 0; v < array8M.length(); v++) {
                            PopBannerInfo render = banner.copy();
                            int showFlag = array8M.optInt(v);
                            render.setPopShow(0x00800000);
                            render.setBannerId("8388608" + FormatUtils.MARKER + banner.getBannerId() + FormatUtils.MARKER + showFlag);
                            render.setShowTagFlag(showFlag);

                            list.add(render);
                        }
                    }

                    if (null != array16M) {
                        for (int v = 0; v < array16M.length(); v++) {
                            PopBannerInfo render = banner.copy();
                            int showFlag = array16M.optInt(v);
                            render.setPopShow(0x01000000);
                            render.setBannerId("16777216" + FormatUtils.MARKER + banner.getBannerId() + FormatUtils.MARKER + showFlag);
                            render.setShowTagFlag(showFlag);

                            list.add(render);
                        }
                    }
                }
            } else {
                // A null placeholder keeps `metaList` positions aligned with DATA indices for
                // skipped banners.
                metaList.add(null);
            }

            // `applyMeta` runs once per DATA element with the list built so far.
            applyMeta(metaList, holder, new String[] {
                "DATA"
            });
        }

        return state;
    }

    @Override
    public String getProtocolKey() {
        return "POP_BANNER";
    }

    @Override
    protected int getVersion() {
        return 6;
    }

}
