// Stand-in for the mini-game SDK (com.cmcm.cmgame), which no registry serves.
package com.cmcm.cmgame.common.promotebanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cmcm.cmgame.gamedata.bean.BannerDescInfo;

import java.util.List;

import unnamed.CubeContext;

/** A banner carousel; the stand-in shows nothing. */
public class PromoteBannerView extends FrameLayout {
    public PromoteBannerView(Context context) {
        super(context);
    }

    public PromoteBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PromoteBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCubeContext(CubeContext cubeContext) {
    }

    public void bindBanners(List<BannerDescInfo.Data> banners) {
    }

    public void setRatio(float ratio) {
    }
}
