/*
 * Parses a layout description into GameCardDescInfo and keeps it only when its game list has
 * entries. Its spans are the preset column and row.
 */
package unnamed;

import com.cmcm.cmgame.gamedata.bean.BaseCardDescInfo;
import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;
import com.cmcm.cmgame.gamedata.bean.GameCardDescInfo;
import com.google.gson.Gson;

public class GameCardConverter extends CardDataConverter {
    @Override
    public BaseCardDescInfo parseDesc(String tabId, CubeLayoutInfo layoutInfo) {
        try {
            GameCardDescInfo descInfo = new Gson().fromJson(layoutInfo.getDesc(), GameCardDescInfo.class);
            // An empty or missing game list yields null, so cacheCard caches nothing for this
            // layout.
            if (ListUtils.isEmpty(descInfo.getData())) {
                return null;
            }

            return descInfo;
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
