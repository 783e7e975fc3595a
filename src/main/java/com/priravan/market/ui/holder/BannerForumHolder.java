/*
 * Shows a forum banner whose center view depends on the topic's style and is built by a separate
 * topic holder kept in mHolder. creatCenterView creates that inner holder; setupHolder, loadImages
 * and the refresh methods then forward to it after or instead of the base class work. A click on
 * the top view opens the forum details screen and a click on the center view opens the post
 * details screen, each first recording a path node.
 */
package com.priravan.market.ui.holder;

import android.content.Intent;
import android.view.View;

import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.model.BannerForumInfo;
import com.priravan.market.model.TopicInfo;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.zhiyoo.ForumDetailsActivity;
import com.priravan.market.ui.zhiyoo.PostDetailsActivity;

public class BannerForumHolder extends ForumScanInnerBannerHolder<BannerForumInfo> {
	/**
	 * Inner topic holder; left unset when the data has no topic or the style is not 1, 2 or 3.
	 */
	private BaseHolder mHolder;

	public BannerForumHolder(MarketBaseActivity activity, BannerForumInfo data, boolean fling) {
		super(activity, data, fling);
	}

	@Override
	protected View creatCenterView() {
		BannerForumInfo bannerInfo = getData();
		if (bannerInfo != null) {
			TopicInfo topicInfo = bannerInfo.getTopicInfo();
			if (topicInfo != null) {
				// 1: large image, 2: three images, 3: no image
				switch (topicInfo.getStyle()) {
				case 1: {
					BannerTopicLargeImgHolder mLargerImgHolder = new BannerTopicLargeImgHolder(getActivity(),topicInfo);
					mLargerImgHolder.setParentHolder(this);
					mHolder = mLargerImgHolder;
					return mLargerImgHolder.getRootView();
				}
				case 2: {
					BannerTopicThreeImgHolder mThreeImgHolder = new BannerTopicThreeImgHolder(getActivity(),topicInfo);
					mThreeImgHolder.setParentHolder(this);
					mHolder = mThreeImgHolder;
					return mThreeImgHolder.getRootView();
				}
				case 3: {
					BannerTopicNoImgHolder mNoImgHolder = new BannerTopicNoImgHolder(getActivity(),topicInfo);
					mNoImgHolder.setParentHolder(this);
					mHolder = mNoImgHolder;
					return mNoImgHolder.getRootView();
				}
				}
			}
		}
		return null;
	}

	@Override
	public void appendPathAnalysis() {
		PathAnalysis.append(25165907L);
	}

	@Override
	public View getRootView() {
		return mRootView;
	}

	@Override
	public void setupHolder() {
		super.setupHolder();
		// The holder type is not chosen again here; the current topic is bound to whichever holder
		// creatCenterView made, and its parent is set once more.
		if (mHolder != null && getData() != null && getData().getTopicInfo() != null) {
			mHolder.setData(getData().getTopicInfo());
			if (mHolder instanceof BannerTopicLargeImgHolder) {
				((BannerTopicLargeImgHolder) mHolder).setupHolder();
				((BannerTopicLargeImgHolder) mHolder).setParentHolder(this);
			} else if (mHolder instanceof BannerTopicThreeImgHolder) {
				((BannerTopicThreeImgHolder) mHolder).setupHolder();
				((BannerTopicThreeImgHolder) mHolder).setParentHolder(this);
			} else if (mHolder instanceof BannerTopicNoImgHolder) {
				((BannerTopicNoImgHolder) mHolder).setupHolder();
				((BannerTopicNoImgHolder) mHolder).setParentHolder(this);
			}
		}
	}

	@Override
	protected void doOnClikCenterView() {
		// Only null data is guarded; the topic is passed to CommonInfo.toCommonInfo as it is.
		if (getData() != null) {
			PathAnalysis.append(25165902L);
			Intent intent = new Intent(getActivity(), PostDetailsActivity.class);
			intent.putExtra("POST_INFO", CommonInfo.toCommonInfo(getData()
					.getTopicInfo()));
			getActivity().startActivity(intent);
		}
	}

	@Override
	protected String getCenterExtraInfo() {
		// Requires data to be set, unlike the click handlers.
		return getData().getPostExtraBannerInfo();
	}

	@Override
	protected String getTopExtraInfo() {
		return getData().getForumExtraBannerInfo();
	}

	@Override
	protected void doOnClikTopView() {
		BannerForumInfo bannerInfo = getData();
		if (bannerInfo != null) {
			PathAnalysis.append(25165901L);
			Intent intent = new Intent(getActivity(), ForumDetailsActivity.class);
			intent.putExtra("FORUM_ID", getData().getForumPKGId());
			intent.putExtra("FORUM_TITLE", getData().getForumName());
			getActivity().startActivity(intent);
		}
	}

	@Override
	public void loadImages() {
		super.loadImages();
		if (mHolder != null && getData() != null && getData().getTopicInfo() != null) {
			// Only the large-image and three-image holders are asked to load; the no-image holder
			// is not.
			if (mHolder instanceof BannerTopicLargeImgHolder) {
				((BannerTopicLargeImgHolder) mHolder).loadImages();
			} else if (mHolder instanceof BannerTopicThreeImgHolder) {
				((BannerTopicThreeImgHolder) mHolder).loadImages();
			}
		}
	}

	@Override
	public void refreshState() {
		// Refresh is forwarded only when the inner holder is a BannerBaseHolder.
		if (mHolder != null && mHolder instanceof BannerBaseHolder<?>) {
			((BannerBaseHolder<?>) mHolder).refreshState();
		}
	}
	
	/**
	 * Both item-specific overloads ignore their argument and refresh the whole inner holder.
	 */
	@Override
	public void refreshItemState(long softId) {
		if (mHolder != null && mHolder instanceof BannerBaseHolder<?>) {
			((BannerBaseHolder<?>) mHolder).refreshState();
		}
	}

	@Override
	public void refreshItemState(String packageName) {
		if (mHolder != null && mHolder instanceof BannerBaseHolder<?>) {
			((BannerBaseHolder<?>) mHolder).refreshState();
		}
	}

}
