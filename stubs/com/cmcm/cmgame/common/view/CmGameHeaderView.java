// Stand-in for the mini-game SDK (com.cmcm.cmgame), which no registry serves.
package com.cmcm.cmgame.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cmcm.cmgame.gamedata.bean.RewardCardDescInfo;

import java.util.List;

import unnamed.CubeContext;

/** The reward header of the game list; the stand-in shows nothing. */
public class CmGameHeaderView extends FrameLayout {
    public CmGameHeaderView(Context context) {
        super(context);
    }

    public CmGameHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CmGameHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCubeContext(CubeContext cubeContext) {
    }

    public void setTemplateId(String templateId) {
    }

    public void showRewardCards(List<RewardCardDescInfo.Data> rewards) {
    }
}
