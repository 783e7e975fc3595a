/*
 * Parses TabsDescInfo, rejects an empty tab list, and lays the tabs out through
 * CardLayoutRegistry.fillLayout from column 0 and the preset row. The width and height reported
 * back by fillLayout become this converter's spans, and they stay 0 until a callback arrives.
 */
package unnamed;

import com.cmcm.cmgame.gamedata.bean.BaseCardDescInfo;
import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;
import com.cmcm.cmgame.gamedata.bean.TabsDescInfo;
import com.google.gson.Gson;

public class TabsConverter extends CardDataConverter {
    private int column;
    private int row;

    @Override
    public BaseCardDescInfo parseDesc(String tabId, CubeLayoutInfo layoutInfo) {
        // Resets the base column to 0 before parsing, so the layout always starts at column 0
        // whatever the caller set. The row set by the caller is kept.
        setColumn(0);
        try {
            TabsDescInfo descInfo = new Gson().fromJson(layoutInfo.getDesc(), TabsDescInfo.class);

            if (ListUtils.isEmpty(descInfo.getData())) {
                return null;
            }

            // The callback writes this instance's column and row. A failed parse leaves spans from
            // a previous call in place.
            CardLayoutRegistry.fillLayout(getColumn(), getRow(),
                    tabId, descInfo.getData(), new CardLayoutRegistry.LayoutSizeCallback() {
                        @Override
                        public void onWidth(int width) {
                            column = width;
                        }

                        @Override
                        public void onHeight(int height) {
                            row = height;
                        }
                    });
            return descInfo;
        } catch (Exception ignore) {
            // ignore
        }

        return null;
    }

    @Override
    public int getColumnSpan() {
        return column;
    }

    @Override
    public int getRowSpan() {
        return row;
    }
}
