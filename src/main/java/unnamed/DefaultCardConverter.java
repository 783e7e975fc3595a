/*
 * Parses a layout's JSON description into SearchCardInfo and returns null if parsing throws. Its
 * spans are the column and row preset on the converter.
 */
package unnamed;

import com.cmcm.cmgame.gamedata.bean.BaseCardDescInfo;
import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class DefaultCardConverter extends CardDataConverter {
    @Override
    public BaseCardDescInfo parseDesc(String tabId, CubeLayoutInfo layoutInfo) {
        try {
            JsonObject jsonObject =  layoutInfo.getDesc();
            return new Gson().fromJson(jsonObject, SearchCardInfo.class);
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
