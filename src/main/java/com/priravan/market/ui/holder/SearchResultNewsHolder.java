/*
 * Builds the "news" card in search results, showing up to three news items for the query in
 * stacked slots with a "more" link to the full news list. getHolderView creates the three
 * NewsItemInfoHolder slots once and keeps them in newsHolders; setupHolder later fills them from
 * the current SearchResultNewsInfo, matching each item to its source app through getAppFromSource.
 * Slots are reused, so setupHolder hides any slot beyond the available items instead of removing
 * it.
 */
package com.priravan.market.ui.holder;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.NewsItemInfo;
import com.priravan.market.model.SearchResultNewsInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.NewsListActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchResultNewsHolder extends MediaSearchBaseHolder<SearchResultNewsInfo> {

	/**
	 * Fixed pool of item slots filled by getHolderView; setupHolder reads indexes 0 to 2 and casts
	 * each entry to NewsItemInfoHolder.
	 */
	protected List<ImageItem> newsHolders = new ArrayList<ImageItem>();

	public SearchResultNewsHolder(MarketBaseActivity activity, SearchResultNewsInfo model, List<AppInfo> appInfos, ImageListAdapter adapter) {
		super(activity, model, appInfos, adapter);
		initView();
	}

	/**
	 * Linear scan over mAppInfos that returns the first app whose aid equals the item's source app
	 * id, or null when there is no list or no match.
	 */
	public AppInfo getAppFromSource(NewsItemInfo model) {
		if (mAppInfos != null) {
			Iterator<AppInfo> iterator = mAppInfos.iterator();
			while (iterator.hasNext()) {
				AppInfo appInfo = iterator.next();
				if (model.getSourceAppId() == appInfo.getAid()) {
					return appInfo;
				}
			}
		}
		return null;
	}

	/**
	 * Shortens the query to its first five characters plus an ellipsis, so "weatherapp" becomes
	 * "weath…"; an empty key is replaced by "" before it goes into the themed title string.
	 */
	public String getTitle(SearchResultNewsInfo model) {
		String searchKey = model.getQueryKey();
		if (!StringUtils.isEmpty(searchKey)) {
			if (searchKey.length() > 5) {
				searchKey = searchKey.substring(0, 5) + "…";
			}
		} else {
			searchKey = "";
		}
		return getActivity().getThemeString(R.string.news_label_title, searchKey);
	}

	public void setupHolder() {
		SearchResultNewsInfo model = getData();
		if (model == null) {
			return;
		}
		setTagViewTxt(getActivity().getThemeString(R.string.news));
		getTagView().setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.ic_red));
		setTitleTxt(getTitle(model));
		setTextMoreVisibility(model.hasMoreItems());
		// A null news list returns before the slot loop, so the slots keep whatever they showed
		// before.
		List<NewsItemInfo> newsListInfo = model.getNewsList();
		if (newsListInfo == null) {
			return;
		}

		int newsCount = newsListInfo.size();
		// Relies on getHolderView having added three slots; with newsCount 2, slots 0 and 1 are
		// filled and slot 2 is hidden.
		for (int i = 0; i < 3; i++) {
			NewsItemInfoHolder holder = (NewsItemInfoHolder) newsHolders.get(i);
			if (i < newsCount) {
				NewsItemInfo weMediaInfo = newsListInfo.get(i);
				holder.setRootViewVisibility(true);
				// Only the first item may show an image, and only when it has a non-empty image
				// URL.
				holder.setNewsImgVisibility(0 == i && !StringUtils.isEmpty(weMediaInfo.getNewsImgUrl()));
				holder.setData(weMediaInfo, getAppFromSource(weMediaInfo));
				holder.setPosition(getPosition());
				holder.setupHolder();
				holder.loadImages();
				// Hides the divider under the last item; with more than three items, the third
				// slot keeps its divider.
				holder.setBottonLineVisibility(i != newsCount - 1);
			} else {
				holder.setRootViewVisibility(false);
			}
		}
	}

	@Override
	public void initView() {
		super.initView();
	}

	@Override
	public View getHolderView() {
		LinearLayout newsContainer = new LinearLayout(getActivity());
		newsContainer.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < 3; i++) {
			// Each slot starts with no data and is filled later by setupHolder.
			NewsItemInfoHolder newsItemInfoHolder = new NewsItemInfoHolder(getActivity(), null, null, getAdapter(), 1) {
				// Items count as displayed while this search result card is displayed.
				@Override
				public boolean isDisplayed() {
					ImageListAdapter adapter = getAdapter();
					if (adapter != null) {
						List<ImageItem> displayedItems = getAdapter().getDisplayedItems();
						// A slot counts as displayed exactly when this whole card is in the
						// adapter's displayed items.
						return displayedItems != null && displayedItems.contains(SearchResultNewsHolder.this);
					}

					return false;
				}
			};
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getActivity().getThemeDimensionPixel(R.dimen.news_item_height));
			newsContainer.addView(newsItemInfoHolder.getRootView(), params);
			newsItemInfoHolder.addOnClickListener();
			newsHolders.add(newsItemInfoHolder);
		}
		return newsContainer;
	}

	/**
	 * Returns a full-width divider view one pixel high, drawn with the theme's divider drawable.
	 */
	public View createHorizontalLine() {
		View view = new View(getActivity());
		view.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.divider));
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
		view.setLayoutParams(params);
		return view;
	}

	@Override
	public void enterMorePage() {
		Intent newsListIntent = new Intent(getActivity(), NewsListActivity.class);
		// Records the navigation path event and the ad click before the news list activity starts.
		PathAnalysis.append(6357009L);
		AdsAnalyze.getInstance().clicked(getData());
		newsListIntent.putExtra("EXTRA_ACTIONBAR_TITLE", getTitle(getData()));
		newsListIntent.putExtra("EXTRA_SEARCH_KEY", getData().getQueryKey());
		getActivity().startActivity(newsListIntent);
	}
}
