/*
 * Shows a recommendation card with one icon and two post titles taken from the first two entries
 * of the info's list. Each title is clickable on its own: onClick works out which title was hit,
 * records a path-analysis code and opens that post. Titles of posts already read are drawn in the
 * read color.
 */
package com.priravan.market.ui.holder.zhiyoo;

import android.view.View;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.model.zhiyoo.DailyRecommendInfo;
import com.priravan.market.persist.db.zhiyoo.TablePostLoaded;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.util.ClutterUtils;

import java.util.List;

/**
 * Description:
 * 云推荐 holder  资讯变种样式
 */
public class DailyRecommendHolder extends ClickableHolder<DailyRecommendInfo>{

    private IconView mUilImageView;
    private GifImageView mGifImageView;
    private TextView mTitle1;
    private TextView mTitle2;
    public DailyRecommendHolder(View view, MarketBaseActivity activity) {
        super(view, activity);
        mUilImageView = (IconView) view.findViewById(R.id.recommend_icon);
        mGifImageView = (GifImageView) view.findViewById(R.id.list_gif_icon);
        mTitle1 = (TextView) view.findViewById(R.id.recommend_title_1);
        mTitle2 = (TextView) view.findViewById(R.id.recommend_title_2);
    }

    @Override
    public void setData(DailyRecommendInfo data) {
        // The list must hold at least two entries; with fewer, get(1) throws
        // IndexOutOfBoundsException.
        super.setData(data);
        mTitle1.setText(data.getData().get(0).getTitle());
        mTitle1.setOnClickListener(this);
        mTitle2.setText(data.getData().get(1).getTitle());
        mTitle2.setOnClickListener(this);
        List<CommonInfo> item = data.getData();
        markReaded(mTitle1, (int) item.get(0).getId());
        markReaded(mTitle2, (int) item.get(1).getId());
    }

    @Override
    public void onClick(View v) {
        List<CommonInfo> item = getData().getData();
        String url = null;
        // The root view also routes here through ClickableHolder, but its id matches neither case,
        // so url stays null and nothing opens.
        switch (v.getId()){
            case R.id.recommend_title_1:
                PathAnalysis.append(0x50090002L);
                url = item.get(0).getPostUrl();
                break;
            case R.id.recommend_title_2:
                PathAnalysis.append(0x50090003L);
                url = item.get(1).getPostUrl();
                break;
        }
        // A post without a URL still records the path event but opens nothing.
        if(!StringUtils.isEmpty(url))
            ClutterUtils.clickPost(mActivity, url);
    }

    private void markReaded(TextView item, int id) {
        // The read/unread color is chosen per title from TablePostLoaded, so each of the two posts
        // is marked on its own.
        int themeColorId = TablePostLoaded.getInstance(mActivity).contains(id) ? R.color.item_content : R.color.title_text_color; //已读与未读的字体颜色
        item.setTextColor(mActivity.getThemeColor(themeColorId));
    }

    @Override
    public void loadImages() {
        super.loadImages();
        // After the parent's images, the card's own icon is loaded, with both the icon view and
        // the GIF view passed along.
        loadImage(mUilImageView, mGifImageView, getData().getIcon());
    }

}
