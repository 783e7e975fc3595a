/*
 * Shows one news item in the app details screen and opens it when tapped. The constructor passes
 * the item to BaseHolder, inflates the layout and makes the whole root view clickable. setupHolder
 * binds the title, summary, time and read count, reports the item as displayed to AdsAnalyze and
 * applies the activity's theme. onClick reports the tap and opens AreaListWebPageActivity with the
 * item's URL and the current AppInfo.
 */
package com.priravan.market.ui.holder;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.behavior.BehaviorAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AreaItemInfo;
import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.ui.AreaListWebPageActivity;
import com.priravan.market.ui.MarketBaseActivity;

/**
 * 游戏资讯
 */
public class AppIntroductionNewsHolder extends BaseHolder<AreaItemInfo> implements View.OnClickListener, ImageItem {
	private MarketBaseActivity mActivity;
	private AppInfo mAppInfo;

	private View mRootView;
	private LinearLayout mContentLayout;
	private TextView mNewsTitle;
	private TextView mNewsSummary;
	private TextView mNewsCounts;
	private TextView mNewsTime;
	private RelativeLayout mBottomLayout;

	public AppIntroductionNewsHolder(MarketBaseActivity activity, AreaItemInfo item, AppInfo appInfo) {
		super(activity, item);
		mActivity = activity;
		mAppInfo = appInfo;
		initViews();
	}

	private void initViews() {
		mRootView = mActivity.inflate(R.layout.app_introduction_news);
		mRootView.setOnClickListener(this);

		mContentLayout= (LinearLayout) mRootView.findViewById(R.id.layout_news_one);
		mNewsTitle = (TextView) mRootView.findViewById(R.id.txt_news_title_one);
		mNewsSummary = (TextView) mRootView.findViewById(R.id.txt_news_summary_one);
		mNewsTime = (TextView) mRootView.findViewById(R.id.txt_news_time_one);
		mNewsCounts = (TextView) mRootView.findViewById(R.id.txt_news_count_one);
		mBottomLayout = (RelativeLayout) mRootView.findViewById(R.id.layout_news_time_count_one);
	}
	
	/**
	 * GONE takes the time-and-count row out of the layout entirely, instead of leaving a blank
	 * gap.
	 */
	public void setBottomLayoutVisible(boolean visible) {
		if (mBottomLayout != null) {
			mBottomLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Updates the item and the AppInfo together, so a reused holder opens its news page with the
	 * matching app.
	 */
	public void setData(AreaItemInfo item, AppInfo appInfo) {
		super.setData(item);
		mAppInfo = appInfo;
	}

	@Override
	public View getRootView() {
		return mRootView;
	}

	public void setupHolder() {
		AreaItemInfo news = getData();
		// Without an item, nothing is bound and no display event is reported.
		if (news == null) {
			return;
		}
		AdsAnalyze.getInstance().displayed(news);
		mNewsTitle.setText(news.getAName());
		mNewsSummary.setText(news.getSummary());
		mNewsTime.setText(news.getPublishTime());
		mNewsCounts.setText(news.getReadCounts());
		changeUITheme(getActivity().getThemeInfo());
	}
	
	@Override
	public void changeUITheme(DetailThemeInfo info) {
		// A null theme or style type 0 keeps the colors from the inflated layout; any other style
		// replaces the title, summary and both background colors.
		if (info == null || info.getStyleType() == 0) {
			return ;
		}

		//新的风格
		mNewsTitle.setTextColor(info.getTitleColor());
		mNewsSummary.setTextColor(info.getDesColor());
		mRootView.setBackgroundColor(info.getModelBackgroundColor());
		mContentLayout.setBackgroundColor(info.getModelBackgroundColor());
	}

	/**
	 * This holder loads no images, so both image callbacks have nothing to do.
	 */
	@Override
	public void cancelLoadImages() {
	}

	@Override
	public void loadImages() {
	}

	@Override
	public void onClick(View v) {
		// A tap with no item does nothing; otherwise the tap is reported before the page is
		// launched.
		AreaItemInfo news = getData();
		if (news != null) {
			PathAnalysis.append(18415620L);
			AdsAnalyze.getInstance().clicked(news);
			BehaviorAnalyze.getInstance(mActivity).set("DETAILS", 3);
			Intent intent = new Intent(mActivity, AreaListWebPageActivity.class);
			intent.putExtra("EXTRA_DATA", mAppInfo);
			intent.putExtra("EXTRA_TYPE", 2);
			intent.putExtra("EXTRA_TITLE", news.getAName());
			intent.putExtra("EXTRA_URL", news.getUrl2());
			intent.putExtra("EXTRA_LAUNCH", true);
			mActivity.startActivity(intent);
		}
	}
}
