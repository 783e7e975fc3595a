// Stand-in for the mini-game SDK (com.cmcm.cmgame), which no registry serves.
package com.cmcm.cmgame.cube.rankcard.reportview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cmcm.cmgame.gamedata.bean.GameInfo;

/** One ranking row that reports its shows; the stand-in reports nothing. */
public class RankCardReportLayout extends RelativeLayout {
    public RankCardReportLayout(Context context) {
        super(context);
    }

    public RankCardReportLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RankCardReportLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setGameInfo(GameInfo gameInfo) {
    }

    public void setTabId(String tabId) {
    }

    public void setTemplateId(String templateId) {
    }
}
