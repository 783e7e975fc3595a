/*
 * Parses GameCardDescInfo like the plain game card converter and also gives each game a grid
 * point, offset from the preset column and row. The span getters return the column and row of the
 * last game placed, so they are only current after a successful parseDesc.
 */
package unnamed;

import android.graphics.Point;

import com.cmcm.cmgame.gamedata.bean.BaseCardDescInfo;
import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;
import com.cmcm.cmgame.gamedata.bean.GameCardDescInfo;
import com.google.gson.Gson;

public class GameGridConverter extends CardDataConverter {
    /**
     * Kept apart from the base class's private column and row. They hold the last position
     * assigned, and stay 0 until a parse places a game.
     */
    private int column;
    private int row;

    @Override
    public BaseCardDescInfo parseDesc(String tabId, CubeLayoutInfo layoutInfo) {
        try {
            GameCardDescInfo descInfo = new Gson().fromJson(layoutInfo.getDesc(), GameCardDescInfo.class);
            if (ListUtils.isEmpty(descInfo.getData())) {
                return null;
            }

            assignPositions(descInfo);
            return descInfo;
        } catch (Exception ignore) {
            // ignore
        }

        return null;
    }

    // Lays the games out three per row, starting at row 1
    private void assignPositions(GameCardDescInfo baseCardDescInfo) {
        int x = 0;
        int y = 0;
        for (String cid : baseCardDescInfo.getData()) {
            if (y == 0) {
                y++;
            }
            x++;
            if (x > 3) {
                y++;
                x = 1;
            }
            column = getColumn() + x;
            row = getRow() + y;
            baseCardDescInfo.putGamePoint(cid, new Point(column, row));
        }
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
