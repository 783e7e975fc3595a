/*
 * Binds a recommended forum card showing the forum title, its description and up to three of its
 * post titles. The whole item view is registered with this holder as its click listener.
 */
package com.priravan.market.ui.holder.zhiyoo;

import android.view.View;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.market.model.zhiyoo.RecommendForumInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.recycler.BaseHolder;

public class RecommendForumHolder extends BaseHolder<RecommendForumInfo> implements View.OnClickListener {

    private TextView mForumTitleTv;
    private TextView mForumDescTv;
    private TextView[] mPostTitleAry;

    public RecommendForumHolder(View itemView, MarketBaseActivity activity) {
        super(itemView, activity);
        mForumTitleTv = (TextView) itemView.findViewById(R.id.forum_title);
        mForumDescTv = (TextView) itemView.findViewById(R.id.forum_desc);

        // The card has exactly three post title slots in a fixed array, filled in order from
        // `post_1` to `post_3`.
        mPostTitleAry = new TextView[3];
        mPostTitleAry[0] = (TextView) itemView.findViewById(R.id.post_1);
        mPostTitleAry[1] = (TextView) itemView.findViewById(R.id.post_2);
        mPostTitleAry[2] = (TextView) itemView.findViewById(R.id.post_3);

        itemView.setOnClickListener(this);
    }

    @Override
    public void setData(RecommendForumInfo data) {
        super.setData(data);
        mForumTitleTv.setText(data.getTitle());
        mForumDescTv.setText(data.getDescription());
        // Slots beyond the number of titles are set to "" so a reused card does not keep titles
        // from an earlier forum, and titles past the third are ignored. Example: two titles fill
        // `post_1` and `post_2` and blank `post_3`.
        for (int i = 0; i < mPostTitleAry.length; i++) {
            mPostTitleAry[i].setText(i < data.getPostTitles().length ? data.getPostTitles()[i] : "");
        }

    }

    @Override
    public void onClick(View v) {
    }
}
