/*
 * Shows up to three forum posts for an app in the details screen and handles taps on them.
 * initViews inflates the layout and caches each slot's views in parallel arrays indexed 0 to 2.
 * refreshForum fills the slots from a list and keeps that list for onClick. onClick maps a tapped
 * slot to the same list index and opens the post, while the "more" area opens the app's forum or a
 * web page. Taps do nothing until refreshForum has stored a non-empty list, because the slot
 * listeners are attached there.
 */
package com.priravan.market.ui.holder;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.behavior.BehaviorAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AreaItemInfo;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.WebPageActivity;
import com.priravan.market.ui.zhiyoo.ForumDetailsActivity;
import com.priravan.market.ui.zhiyoo.PostDetailsActivity;

import java.util.List;

/**
 * 帖子话题
 */
public class AppIntroductionForumHolder implements View.OnClickListener {
	private AppDetailsActivity mActivity;
	private AppInfo mAppInfo;

	private View mRootView;
	/**
	 * Index 0 to 2 of these arrays describe the same on-screen post and match the first three
	 * entries of mForumsList.
	 */
	private View[] mForumsLayoutArr = new View[3];
	private TextView[] mForumsMarkArr = new TextView[3];
	private TextView[] mForumsTitleArr = new TextView[3];
	private TextView[] mForumsSummaryArr = new TextView[3];
	private TextView[] mForumsNickArr = new TextView[3];
	private TextView[] mForumsTimeArr = new TextView[3];

	private TextView[] mForumsCountsArr = new TextView[3];
	private View[] mLines = new View[3];

	private RelativeLayout mLayoutForumsStyle;
	private LinearLayout mLayoutMore;
	private List<AreaItemInfo> mForumsList;

	public AppIntroductionForumHolder(AppDetailsActivity activity, AppInfo appInfo) {
		mActivity = activity;
		mAppInfo = appInfo;
		initViews();
	}

	/**
	 * Caches every slot view once, and refreshForum and onClick use these references for all three
	 * indices.
	 */
	private void initViews() {
		mRootView = mActivity.inflate(R.layout.app_introduction_forum);
		mForumsLayoutArr[0] = mRootView.findViewById(R.id.layout_forum_one);
		mForumsLayoutArr[1] = mRootView.findViewById(R.id.layout_forum_two);
		mForumsLayoutArr[2] = mRootView.findViewById(R.id.layout_forum_three);

		mForumsMarkArr[0] = (TextView) mRootView.findViewById(R.id.txt_forum_mark_one);
		mForumsMarkArr[1] = (TextView) mRootView.findViewById(R.id.txt_forum_mark_two);
		mForumsMarkArr[2] = (TextView) mRootView.findViewById(R.id.txt_forum_mark_three);
		mForumsTitleArr[0] = (TextView) mRootView.findViewById(R.id.txt_forum_title_one);
		mForumsTitleArr[1] = (TextView) mRootView.findViewById(R.id.txt_forum_title_two);
		mForumsTitleArr[2] = (TextView) mRootView.findViewById(R.id.txt_forum_title_three);
		mForumsSummaryArr[0] = (TextView) mRootView.findViewById(R.id.txt_forum_summary_one);
		mForumsSummaryArr[1] = (TextView) mRootView.findViewById(R.id.txt_forum_summary_two);
		mForumsSummaryArr[2] = (TextView) mRootView.findViewById(R.id.txt_forum_summary_three);
		mForumsNickArr[0] = (TextView) mRootView.findViewById(R.id.txt_forum_nick_one);
		mForumsNickArr[1] = (TextView) mRootView.findViewById(R.id.txt_forum_nick_two);
		mForumsNickArr[2] = (TextView) mRootView.findViewById(R.id.txt_forum_nick_three);
		mForumsTimeArr[0] = (TextView) mRootView.findViewById(R.id.txt_forum_time_one);
		mForumsTimeArr[1] = (TextView) mRootView.findViewById(R.id.txt_forum_time_two);
		mForumsTimeArr[2] = (TextView) mRootView.findViewById(R.id.txt_forum_time_three);
		mForumsCountsArr[0] = (TextView) mRootView.findViewById(R.id.txt_forum_count_one);
		mForumsCountsArr[1] = (TextView) mRootView.findViewById(R.id.txt_forum_count_two);
		mForumsCountsArr[2] = (TextView) mRootView.findViewById(R.id.txt_forum_count_three);

		mLines[0] = (View) mRootView.findViewById(R.id.line_one);
		mLines[1] = (View) mRootView.findViewById(R.id.line_two);
		mLines[2] = (View) mRootView.findViewById(R.id.line_three);

		mLayoutForumsStyle = (RelativeLayout) mRootView.findViewById(R.id.layout_forum_style);
		mLayoutMore = (LinearLayout) mRootView.findViewById(R.id.layout_forum_more);
	}

	public View getView() {
		return mRootView;
	}

	/**
	 * A null or empty list returns false and leaves every view untouched, so the caller can decide
	 * whether to show the section; otherwise the method returns true, even if every entry was
	 * null.
	 */
	public boolean refreshForum(List<AreaItemInfo> forumsList) {
		if (forumsList == null || forumsList.size() <= 0) {
			return false;
		}
		mForumsList = forumsList;
		// At most three entries are shown, and a null entry leaves its slot as the layout or an
		// earlier call left it.
		for (int i = 0; i < forumsList.size() && i <= 2; i++) {
			AreaItemInfo forums = forumsList.get(i);
			if (forums != null) {
				mForumsLayoutArr[i].setVisibility(View.VISIBLE);
				mForumsLayoutArr[i].setOnClickListener(this);
				mLines[i].setVisibility(View.VISIBLE);
				// The badge appears only for non-blank text, and Color.parseColor throws
				// IllegalArgumentException for a color string it cannot parse.
				if (!StringUtils.isEmpty(forums.getMarkText(), true) && mForumsMarkArr.length > 0) {
					mForumsMarkArr[i].setVisibility(View.VISIBLE);
					mForumsMarkArr[i].setText(forums.getMarkText());
					if (!StringUtils.isEmpty(forums.getMarkColor(), true)) {
						mForumsMarkArr[i].setBackgroundColor(Color.parseColor(forums.getMarkColor()));
					}
				}
				mForumsTitleArr[i].setText(forums.getAName());
				mForumsSummaryArr[i].setText(forums.getSummary());
				mForumsNickArr[i].setText(forums.getAuthorNick());
				mForumsTimeArr[i].setText("回复：" + forums.getReplyTime());
				mForumsCountsArr[i].setText(forums.getReadCounts());
			}
		}
		// The "more" row and its tap target are turned on only when some posts are hidden; for
		// example, four entries give three slots plus "more".
		if (forumsList.size() > 3) {
			mLayoutMore.setVisibility(View.VISIBLE);
			mLayoutForumsStyle.setOnClickListener(this);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// Taps before a successful refreshForum do nothing, because the list is still null.
		if (mForumsList == null || mForumsList.size() <= 0) {
			return;
		}
		AreaItemInfo forum = null;
		// The tapped view is matched by identity against the cached slot views and mapped to the
		// same list index.
		if (v == mForumsLayoutArr[0]) {
			forum = mForumsList.get(0);
		} else if (v == mForumsLayoutArr[1]) {
			forum = mForumsList.get(1);
		} else if (v == mForumsLayoutArr[2]) {
			forum = mForumsList.get(2);
		} else if (v == mLayoutForumsStyle) {
			PathAnalysis.append(18415621L);
			BehaviorAnalyze.getInstance(mActivity).set("DETAILS", 7);
			Intent intent = new Intent();
			// A positive forum id opens the native forum screen, with the id passed as a string;
			// otherwise the forum's "more" URL opens in the web page screen under a fixed title.
			if (mAppInfo.getForumId() > 0) {
				intent.setClass(mActivity, ForumDetailsActivity.class);
				intent.putExtra("FORUM_ID", "" + mAppInfo.getForumId());
				intent.putExtra("FORUM_TITLE", mAppInfo.getForumName());
			} else {
				intent.setClass(mActivity, WebPageActivity.class);
				intent.putExtra("EXTRA_TITLE", mActivity.getThemeString(R.string.forum_title_anzhi));
				intent.putExtra("EXTRA_ALLOW_CHANGE_TITLE", false);
				intent.putExtra("EXTRA_URL", mAppInfo.getForumMoreUrl());
				intent.putExtra("EXTRA_POST_WEB_LOADCOMPLETE", true);
			}
			mActivity.startActivity(intent);
		}
		// Only slot taps set forum, so the "more" branch never reaches this block; the post is
		// opened from its URL alone.
		if (forum != null) {
			PathAnalysis.append(18415622L);
			BehaviorAnalyze.getInstance(mActivity).set("DETAILS", 4);
			Intent intent = new Intent(mActivity, PostDetailsActivity.class);
			CommonInfo postInfo = new CommonInfo();
			postInfo.setPostUrl(forum.getUrl2());
			intent.putExtra("POST_INFO", postInfo);
			mActivity.startActivity(intent);
		}
	}
}
