/*
 * Parses a layout's JSON description into VideoGroupDescInfo and returns null if parsing throws,
 * so cacheCard skips the layout. Its spans are the preset column and row.
 */
package unnamed;

import com.cmcm.cmgame.gamedata.bean.BaseCardDescInfo;
import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class PlainCardConverter extends CardDataConverter {
    @Override
    public BaseCardDescInfo parseDesc(String tabId, CubeLayoutInfo layoutInfo) {
        try {
            // A null description is not checked here, and Gson returns null for a null
            // JsonElement, which also results in nothing being cached.
            JsonObject jsonObject =  layoutInfo.getDesc();
            return new Gson().fromJson(jsonObject, VideoGroupDescInfo.class);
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
