/*
 * Binds a two-sided vote post into a row: title, description, both option names, a split bar and
 * the matching percentages. The constructor caches every child view, and setData fills them on
 * each bind. setVoteOnClickListener attaches one listener to both vote buttons, the status label
 * and the whole row.
 */
package com.priravan.market.ui.holder.zhiyoo;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.util.LogUtils;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.persist.db.zhiyoo.TablePostLoaded;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.recycler.BaseHolder;

public class VoteHolder extends BaseHolder<CommonInfo> {

    private TextView mTvTitle;
    private TextView mTvContent;

    private TextView mTvLeftName;
    private TextView mTvRightName;

    private TextView mTvLeftScore;
    private TextView mTvRightScore;

    private TextView mTvLeftVote;
    private TextView mTvRightVote;
    private TextView mTvExpired;
    private ProgressBar mPbScore;

    public VoteHolder(View itemView, MarketBaseActivity activity) {
        super(itemView, activity);

        mTvTitle = (TextView) itemView.findViewById(R.id.vote_title);
        mTvContent = (TextView) itemView.findViewById(R.id.vote_content);
        mTvLeftName = (TextView) itemView.findViewById(R.id.vote_left_name);
        mTvRightName = (TextView) itemView.findViewById(R.id.vote_right_name);
        mTvLeftScore = (TextView) itemView.findViewById(R.id.vote_left_score);
        mTvRightScore = (TextView) itemView.findViewById(R.id.vote_right_score);
        mTvLeftVote = (TextView) itemView.findViewById(R.id.vote_left_btn);
        mTvRightVote = (TextView) itemView.findViewById(R.id.vote_right_btn);
        mTvExpired = (TextView) itemView.findViewById(R.id.vote_expirated_btn);
        mPbScore = (ProgressBar) itemView.findViewById(R.id.vote_score_progress);

    }

    @Override
    public void setData(CommonInfo data) {
        super.setData(data);

        mTvTitle.setText(data.getTitle());
        // The title colour depends on whether TablePostLoaded holds this post's id, cast to int,
        // and picks item_content if it does and title_text_color if not.
        mTvTitle.setTextColor(mActivity.getThemeColor(TablePostLoaded.getInstance(mActivity).contains((int) data.getId()) ? R.color.item_content : R.color.title_text_color));
        mTvContent.setText(data.getVoteDesc());

        mTvLeftName.setText(data.getVoteLeftTitle());
        mTvRightName.setText(data.getVoteRightTitle());

        int allCount = data.getVoteLeftCount() + data.getVoteRightCount();
        LogUtils.d("VoteCount: " + data.getVoteLeftCount() + " vs " + data.getVoteRightCount());
        // With no votes the split is 50/50. Otherwise the left share is rounded and the right
        // share takes the remainder, so the two always add to 100. Example: 1 left and 2 right
        // gives 33.33, rounded to 33, and 67.
        int leftScore = allCount <= 0 ? 50 : Math.round(data.getVoteLeftCount() * 100f / allCount);
        int rightScore = 100 - leftScore;

        // The bar shows only the left share. The right share is the rest of the bar.
        mPbScore.setProgress(leftScore);
        mTvLeftScore.setText(leftScore + "%");
        mTvRightScore.setText(rightScore + "%");

        // vote state: 1 = can vote, 0 = expired, 2 = already voted
        if (1 == data.getVoteState()) {
            mTvLeftVote.setVisibility(View.VISIBLE);
            mTvRightVote.setVisibility(View.VISIBLE);
            mTvExpired.setVisibility(View.INVISIBLE);
        } else {
            mTvLeftVote.setVisibility(View.INVISIBLE);
            mTvRightVote.setVisibility(View.INVISIBLE);

            mTvExpired.setVisibility(View.VISIBLE);

            // Only states 0 and 2 set the label text. Any other state shows the label with
            // whatever text it already holds, which may be left over from an earlier bind of this
            // recycled row.
            switch (data.getVoteState()) {
                case 0:
                    mTvExpired.setText(R.string.vote_expirated);
                    break;
                case 2:
                    mTvExpired.setText(R.string.vote_been_voted);
                    break;
            }
        }
    }

    /**
     * All four views share one listener. onClick receives the view that was clicked, so the
     * listener must tell them apart by that view.
     */
    public void setVoteOnClickListener(View.OnClickListener listener) {
        mTvLeftVote.setOnClickListener(listener);
        mTvRightVote.setOnClickListener(listener);
        mTvExpired.setOnClickListener(listener);
        itemView.setOnClickListener(listener);
    }
}
