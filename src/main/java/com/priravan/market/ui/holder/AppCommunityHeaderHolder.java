/*
 * Builds the header of one community section on an app detail page (forum, news or guides, per the
 * code's own comments). It inflates a layout and sets a title by the HeaderInfo type, and when
 * more content exists it makes the title row clickable with a more indicator. A click opens, by
 * type, a forum screen, a web page or a NewAreaListActivity tab for the same app. The constructor
 * runs initView, and setupHolder must run afterwards to set the title and wire the click.
 */
package com.priravan.market.ui.holder;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.DetailCommunityView;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.NewAreaListActivity;
import com.priravan.market.ui.WebPageActivity;
import com.priravan.market.ui.zhiyoo.ForumDetailsActivity;

public class AppCommunityHeaderHolder extends BaseHolder<DetailCommunityView.HeaderInfo> implements ImageItem,
        View.OnClickListener {

    private View mRootView;

    private RelativeLayout mTitleLayout;

    private TextView mTitleView;

    private LinearLayout mMoreView;

    public AppCommunityHeaderHolder(MarketBaseActivity activity, DetailCommunityView.HeaderInfo data) {
        super(activity, data);
        initView();
    }

    /**
     * Looks up the three views once; setupHolder and onClick rely on these fields being set by the
     * constructor's call.
     */
    public void initView() {
        mRootView = inflate(R.layout.app_community_header_more);
        mTitleLayout = (RelativeLayout) mRootView.findViewById(R.id.layout_news_style);
        mTitleView = (TextView) mRootView.findViewById(R.id.title_layout_news);
        mMoreView = (LinearLayout) mRootView.findViewById(R.id.layout_news_more);
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    public void setupHolder() {
        if (getData() == null) {
            return;
        }
        // A type other than 0, 1 or 2 keeps whatever title text the inflated layout has.
        int type = getData().getType();
        if (type == 0) {
            mTitleView.setText(getActivity().getThemeString(R.string.forum_title));
        } else if (type == 1) {
            mTitleView.setText(getActivity().getThemeString(R.string.info_title));
        } else if (type == 2) {
            mTitleView.setText(getActivity().getThemeString(R.string.raider_title));
        }
        // The listener, clickability and more indicator change together, so a header without more
        // content ignores taps.
        if (getData().isHasMore()) {
            mTitleLayout.setOnClickListener(this);
            mTitleLayout.setClickable(true);
            mMoreView.setVisibility(View.VISIBLE);
        } else {
            mTitleLayout.setOnClickListener(null);
            mTitleLayout.setClickable(false);
            mMoreView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Both the header data and its AppInfo must be present; otherwise the tap does nothing.
        if (getData() == null) {
            return;
        }
        if (getData().getAppInfo() == null) {
            return;
        }
        AppInfo appInfo = getData().getAppInfo();
        int type = getData().getType();
        if (type == 0) {
            PathAnalysis.append(18415621L); // 更多论坛
            Intent intent = null;
            // forumId > 0， 走论坛。
            // 否则应该是等于0， 对应的是网页形式.
            if (appInfo.getForumId() > 0) {
                intent = new Intent();
                intent.setClass(mActivity, ForumDetailsActivity.class);
                // The forum id is passed as a string, built by concatenating it to an empty
                // string.
                intent.putExtra("FORUM_ID", "" + appInfo.getForumId());
                intent.putExtra("FORUM_TITLE", appInfo.getForumName());
                // Only this branch starts its screen for a result, with request code 3841.
                mActivity.startActivityForResult(intent, 3841);
            } else {
                intent = new Intent();
                intent.setClass(mActivity, WebPageActivity.class);
                intent.putExtra("EXTRA_TITLE", mActivity.getThemeString(R.string.forum_title_anzhi));
                intent.putExtra("EXTRA_ALLOW_CHANGE_TITLE", false);
                intent.putExtra("EXTRA_URL", appInfo.getForumMoreUrl());
                intent.putExtra("EXTRA_POST_WEB_LOADCOMPLETE", true);
                mActivity.startActivity(intent);
            }
        } else if (type == 1) {// 更多资讯
            PathAnalysis.append(18415619L); // 更多资讯
            // 跳转到新资讯.
            Intent intent = NewAreaListActivity.createTabInfo((AppDetailsActivity) getActivity(), appInfo,
                    2);
            intent.putExtra("EXTRA_DATA", appInfo);
            intent.putExtra("EXTRA_MORE_TYPE", 2);
            mActivity.startActivity(intent);
        } else if (type == 2) {// 更多攻略
            PathAnalysis.append(18415617L); // 更多攻略
            // 跳转到攻略.
            Intent intent = NewAreaListActivity.createTabInfo((AppDetailsActivity) getActivity(), appInfo,
                    1);
            intent.putExtra("EXTRA_DATA", appInfo);
            intent.putExtra("EXTRA_MORE_TYPE", 1);
            mActivity.startActivity(intent);
        }

    }

    /**
     * This header loads no images, so both image hooks are empty.
     */
    @Override
    public void cancelLoadImages() {
    }

    @Override
    public void loadImages() {
    }
}
