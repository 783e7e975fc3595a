/*
 * Parses TabStubDescInfo, rejects an empty item list, and passes the items with the preset column
 * and row to CardLayoutRegistry.fillLayout, whose callback sets this converter's spans.
 * getColumnSpan and getRowSpan return the last width and height reported, or 0 if no report has
 * come.
 */
package unnamed;

import com.cmcm.cmgame.gamedata.bean.BaseCardDescInfo;
import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;
import com.cmcm.cmgame.gamedata.bean.TabStubDescInfo;
import com.google.gson.Gson;

public class TabStubConverter extends CardDataConverter {
    /**
     * Kept apart from the base class's column and row. They are written only by the fillLayout
     * callback.
     */
    private int column;
    private int row;

    @Override
    public BaseCardDescInfo parseDesc(String tabId, CubeLayoutInfo layoutInfo) {
        try {
            TabStubDescInfo descInfo = new Gson().fromJson(layoutInfo.getDesc(), TabStubDescInfo.class);
            if (ListUtils.isEmpty(descInfo.getData())) {
                return null;
            }

            // Spans change only through these callbacks. A null return from parseDesc leaves the
            // values from an earlier call unchanged.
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
