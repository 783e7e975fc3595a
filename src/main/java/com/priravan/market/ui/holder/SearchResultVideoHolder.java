/*
 * Builds the "video" card in search results. A single VideoItemInfoHolder does the video
 * rendering, and this card supplies the tag, title and "more" link around it. getHolderView
 * creates that inner holder from the current data. setData, setupHolder and loadImages then
 * forward to it only once it exists, so calls made before the view is built only update this
 * card's own data.
 */
package com.priravan.market.ui.holder;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.SearchResultVideoInfo;
import com.priravan.market.model.VideoItemInfo;
import com.priravan.market.model.VideoListInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.VideoListActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchResultVideoHolder extends MediaSearchBaseHolder<SearchResultVideoInfo> {

	/**
	 * Inner holder that renders the video list; it stays null until getHolderView runs.
	 */
	private VideoItemInfoHolder holder;
	private ListView listView;

	public SearchResultVideoHolder(MarketBaseActivity activity, SearchResultVideoInfo model, List<AppInfo> appInfos, ListView listView,
	        ImageListAdapter adapter) {
		super(activity, model, appInfos, adapter);
		this.listView = listView;
		initView();
	}

	/**
	 * Same truncation as the news title: at most five characters plus an ellipsis, with "" for an
	 * empty key.
	 */
	public String getTitle(SearchResultVideoInfo model) {
		String searchKey = model.getQueryKey();
		if (!StringUtils.isEmpty(searchKey)) {
			if (searchKey.length() > 5) {
				searchKey = searchKey.substring(0, 5) + "…";
			}
		} else {
			searchKey = "";
		}
		return getActivity().getThemeString(R.string.video_label_title, searchKey);
	}

	@Override
	public void setData(SearchResultVideoInfo model) {
		super.setData(model);
		if (holder != null) {
			VideoListInfo videoListInfo = model.getVideoListInfo();
			holder.setData(videoListInfo, getAppsFromSource(videoListInfo));
		}
	}

	/**
	 * For each video, appends the first app whose aid matches its source app id. Videos with no
	 * match add nothing, so positions need not line up. For example, source ids 7, 9, 7 with only
	 * aid 7 known give two entries.
	 */
	public List<AppInfo> getAppsFromSource(VideoListInfo model) {
		List<AppInfo> appInfos = new ArrayList<AppInfo>();
		if (model != null && mAppInfos != null) {
			List<VideoItemInfo> videoItemInfos = model.getVideoList();
			for (int i = 0; i < videoItemInfos.size(); i++) {
				Iterator<AppInfo> iterator = mAppInfos.iterator();
				while (iterator.hasNext()) {
					AppInfo appInfo = iterator.next();
					if (videoItemInfos.get(i).getSourceAppId() == appInfo.getAid()) {
						appInfos.add(appInfo);
						break;
					}
				}
			}
		}
		return appInfos;
	}

	public void setupHolder() {
		SearchResultVideoInfo model = getData();
		if (model == null) {
			return;
		}
		setTagViewTxt(getActivity().getThemeString(R.string.video));
		getTagView().setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.ic_green));
		setTitleTxt(getTitle(model));
		setTextMoreVisibility(model.hasMoreItems());
		if (holder != null) {
			holder.setPosition(getPosition());
			holder.setupHolder();
		}
	}

	@Override
	public void loadImages() {
		if (holder != null) {
			holder.loadImages();
		}
	}

	@Override
	public void initView() {
		super.initView();
	}

	@Override
	public View getHolderView() {
		// Requires data to be set already, because getData() is dereferenced here.
		VideoListInfo videoListInfo = getData().getVideoListInfo();
		holder = new VideoItemInfoHolder(getActivity(), videoListInfo, getAppsFromSource(videoListInfo), listView, getAdapter(), true);
		return holder.getRootView();
	}

	@Override
	public void enterMorePage() {
		// Records the ad click, then opens the video list with the full query key and the
		// shortened title.
		AdsAnalyze.getInstance().clicked(getData());
		Intent intent = new Intent(mActivity, VideoListActivity.class);
		intent.putExtra("EXTRA_SEARCH_KEY", getData().getQueryKey());
		intent.putExtra("EXTRA_ACTIONBAR_TITLE", getTitle(getData()));
		mActivity.startActivity(intent);
	}
}
