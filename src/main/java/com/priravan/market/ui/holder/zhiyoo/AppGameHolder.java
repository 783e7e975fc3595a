/*
 * Binds a headline item that shows a wide banner image plus an optional corner label whose
 * background depends on a type the caller passes in. The constructor sizes the image and the ads
 * view once. Callers must use the two-argument setData, because the one-argument form inherited
 * from HeadlineHolder throws an exception.
 */
package com.priravan.market.ui.holder.zhiyoo;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.util.StringUtils;
import com.priravan.market.control.GlobalData;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.MarketBaseActivity;

/**
 *智宝帖推荐的holder
 */
public class AppGameHolder extends HeadlineHolder{

    private TextView mLeftMark;


    public AppGameHolder(View view, MarketBaseActivity activity) {
        super(view, activity);

        mLeftMark = (TextView) view.findViewById(R.id.recommend_left_mark);
        View adsIcon = view.findViewById(R.id.ads);

        /*调整图片的宽度为屏幕宽度减去左边距，高度为按照该宽度和0.44的比率得到*/
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mIconIv.getLayoutParams();
        // Width spans the screen minus the left margin, and height is 0.44 of that width; a 1080
        // px screen with a 40 px margin gives 1040 wide and 457 high, since the cast truncates
        // 457.6.
        layoutParams.width = GlobalData.screenWidth - mActivity.getDimensionPixel(R.dimen.recommend_margin_left);
        layoutParams.height = (int) ((double) (layoutParams.width) * 0.44);

        mIconIv.setLayoutParams(layoutParams);

        /*同时调整广告的宽度和高度*/
        adsIcon.setLayoutParams(layoutParams);

    }

    /**
     * 绑定数据
     */
    public void setData(CommonInfo data, int type) {
        super.setData(data);
        itemView.setTag(data.getTitle());
        // An empty or null label is hidden with INVISIBLE, so it still keeps its space in the
        // layout.
        if(StringUtils.isEmpty(data.getLeftMarkText())){
            mLeftMark.setVisibility(View.INVISIBLE);
        }
        else {
            mLeftMark.setVisibility(View.VISIBLE);
            if(type == 17) {
                mLeftMark.setBackgroundResource(R.drawable.ic_recommend_app);
            }
            else {
                mLeftMark.setBackgroundResource(R.drawable.ic_recommend_game);
            }

            mLeftMark.setText(data.getLeftMarkText());

        }
    }

    @Override
    public void setData(CommonInfo data) {
        throw new IllegalArgumentException("禁止调用该方法");
    }

}
