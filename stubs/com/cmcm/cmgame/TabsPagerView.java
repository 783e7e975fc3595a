// Stand-in for the mini-game SDK (com.cmcm.cmgame), which no registry serves.
package com.cmcm.cmgame;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;

import java.util.List;

import unnamed.CubeContext;

/** Tabs of card lists; the stand-in shows nothing. */
public class TabsPagerView extends FrameLayout {
    public TabsPagerView(Context context) {
        super(context);
    }

    public TabsPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabsPagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCubeContext(CubeContext cubeContext) {
    }

    public void bindTabs(List<String> tabIds, List<String> tabTitles, List<List<CubeLayoutInfo>> tabs) {
    }
}
