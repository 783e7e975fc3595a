/*
 * Base for converters that parse a layout cell's JSON description and cache the result by tab id
 * and layout id. Callers set column and row first, and subclasses read them in parseDesc and in
 * their span getters.
 */
package unnamed;

import android.text.TextUtils;

import com.cmcm.cmgame.gamedata.bean.BaseCardDescInfo;
import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;

public abstract class CardDataConverter {
    private int column;
    private int row;

    protected abstract BaseCardDescInfo parseDesc(String tabId, CubeLayoutInfo layoutInfo);

    public abstract int getColumnSpan();

    public abstract int getRowSpan();

    public void setColumn(int column) {
        this.column = column;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    /**
     * Returns silently on an empty tab id, a null layout or a layout without an id. putCard is
     * called only when parseDesc returns non-null, so a failed parse makes no cache call at all.
     */
    public void cacheCard(String tabId, CubeLayoutInfo layout) {
        if (TextUtils.isEmpty(tabId)) {
            return;
        }

        if (layout == null || TextUtils.isEmpty(layout.getId())) {
            return;
        }

        BaseCardDescInfo baseCardDescInfo = parseDesc(tabId, layout);
        if (baseCardDescInfo != null) {
            CardCache.getInstance().putCard(tabId, layout.getId(), baseCardDescInfo);
        }
    }
}
