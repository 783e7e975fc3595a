/*
 * Parses VideoCardDescInfo from a layout's description. It returns null when the description is
 * missing and logs parse exceptions instead of ignoring them silently. Its spans are the preset
 * column and row.
 */
package unnamed;

import com.cmcm.cmgame.gamedata.bean.BaseCardDescInfo;
import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class VideoCardConverter extends CardDataConverter {
    @Override
    public BaseCardDescInfo parseDesc(String tabId, CubeLayoutInfo layoutInfo) {
        try {
            JsonObject jsonObject = layoutInfo.getDesc();
            if (jsonObject != null) {
                return new Gson().fromJson(jsonObject, VideoCardDescInfo.class);
            }
        } catch (Exception e) {
            // Logging does not change the result: null is still returned, and cacheCard caches
            // nothing.
            GameLog.logError("VideoCardDataConverter", "parseData", e);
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
