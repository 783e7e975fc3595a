/*
 * Turns a layout's JSON description into a BannerDescInfo and reports the column and row set on
 * the converter as its spans.
 */
package unnamed;

import com.cmcm.cmgame.gamedata.bean.BannerDescInfo;
import com.cmcm.cmgame.gamedata.bean.BaseCardDescInfo;
import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class BannerConverter extends CardDataConverter {
    @Override
    public BaseCardDescInfo parseDesc(String tabId, CubeLayoutInfo layoutInfo) {
        // Any exception from parsing yields null, so cacheCard stores nothing for this layout.
        try {
            JsonObject jsonObject =  layoutInfo.getDesc();
            return new Gson().fromJson(jsonObject, BannerDescInfo.class);
        } catch (Exception ignore) {
            // ignore
        }

        return null;
    }

    @Override
    public int getColumnSpan() {
        return getColumn();
    }

    @Override
    public int getRowSpan() {
        return getRow();
    }
}
