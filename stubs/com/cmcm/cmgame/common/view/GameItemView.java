// Stand-in for the mini-game SDK (com.cmcm.cmgame), which no registry serves.
package com.cmcm.cmgame.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cmcm.cmgame.gamedata.bean.GameInfo;

/** One game tile; the stand-in shows nothing. */
public class GameItemView extends FrameLayout {
    public GameItemView(Context context) {
        super(context);
    }

    public GameItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setGameInfo(GameInfo gameInfo) {
    }

    public void setThemeName(String themeName) {
    }

    public void setStyleVer(String styleVer) {
    }

    public void setTabId(String tabId) {
    }

    public void setRecycleViewIndexX(int x) {
    }

    public void setRecycleViewIndexY(int y) {
    }

    /** Refreshes the item after layout; there is nothing shown to refresh. */
    public void a() {
    }
}
