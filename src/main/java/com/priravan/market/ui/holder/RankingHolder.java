/*
 * Adds a rank label to an app row from AppInfoHolder. It overrides createRankView to supply a
 * single-line, centered TextView and getRankWidth to return 32 dp through dip2px. It keeps that
 * view so setRankText and setRankVisible can change it later. Both setters do nothing until
 * createRankView has run.
 */
package com.priravan.market.ui.holder;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

/**
 * 显示rank
 * 
 */
public class RankingHolder extends AppInfoHolder {

    private TextView mRank;
    public RankingHolder(MarketBaseActivity activity, ImageListAdapter adapter,
            AppInfo appInfo) {
        super(activity, adapter, appInfo);
    }
    
    public RankingHolder(MarketBaseActivity activity, ImageListAdapter adapter,
            AppInfo appInfo, boolean showBottomDivider) {
        super(activity, adapter, appInfo, showBottomDivider);
    }
    
    public RankingHolder(MarketBaseActivity activity, ImageListAdapter adapter,
            AppInfo appInfo, int position, List<Long> ids) {
        super(activity, adapter, appInfo, position, ids);
    }
    
    /**
     * 位于appinfoholder中的rank可以不用显示。在这里可以隐藏起来
     * @param isShow
     */
    public void setRankVisible(boolean isShow){
        // Hiding uses INVISIBLE rather than GONE, so the label keeps its space and the row does
        // not shift. As in setRankText, the change sits between blockLayoutRequest and
        // unblockLayoutRequest.
        if (mRank != null) {
            blockLayoutRequest();
            mRank.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
            unblockLayoutRequest();
        }
    }
    
    public void setRankText(CharSequence text) {
        if (null != mRank) {
            blockLayoutRequest();
            mRank.setText(text);
            unblockLayoutRequest();
        }
    }

    
    @Override
    public View createRankView() {
        // Stored in mRank; the two setters above check it for null before use.
        mRank = new TextView(getActivity());
        mRank.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.text_size_16_pt));
        mRank.setTextColor(getActivity().getThemeColor(R.color.item_content));
        mRank.setGravity(Gravity.CENTER);
        mRank.setLines(1);
        return mRank;
    }

    @Override
    public int getRankWidth() {
        return getActivity().dip2px(32);
    }
    
    

}
