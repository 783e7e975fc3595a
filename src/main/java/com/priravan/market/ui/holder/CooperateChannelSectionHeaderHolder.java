package com.priravan.market.ui.holder;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.analysis.path.PathUiNode;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.model.CooperateChannelGroupInfo;
import com.priravan.market.ui.CooperateSubChannelActivity;
import com.priravan.market.ui.CooperateSubChannelGroup;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.PacketAssistActivity;
import com.priravan.market.ui.widget.IconView;

/**
 * 合作渠道头控件
 */
public class CooperateChannelSectionHeaderHolder extends
		SectionHeaderHolder<CooperateChannelGroupInfo> implements
		AsyncImageLoader.ImageLoader, ImageItem {
	/**
	 * Values for mFrom; the three-argument constructor uses FROM_COOPERATE_CHANNEL.
	 */
	public static final int FROM_COOPERATE_CHANNEL = 0 ;
	public static final int FROM_PACKET_ASSIST_PAGE = 1 ;
	
	private AsyncImageLoader mAsyncImageLoader;

	protected View mRootView;

	protected TextView mTxtSectionName;

	protected IconView mImgView;
	
	protected TextView mTxtSectionTag;
	protected TextView more_lable ;
	private int mFrom = FROM_COOPERATE_CHANNEL ;

	public CooperateChannelSectionHeaderHolder(MarketBaseActivity activity,
			CooperateChannelGroupInfo item, ImageListAdapter adapter) {
		this( activity, item, adapter , FROM_COOPERATE_CHANNEL) ;
	}
	
	public CooperateChannelSectionHeaderHolder(MarketBaseActivity activity,
			CooperateChannelGroupInfo item, ImageListAdapter adapter, int from) {
		super(activity, item, adapter);
		mFrom = from ;
		mAsyncImageLoader = AsyncImageLoader.getInstance(activity);
	}

	/**
	 * 设置 区段 名字
	 * 
	 * @param secName
	 */
	@Override
	public void setSectionName(CharSequence secName) {
		// A null name leaves the previous text in place.
		if (secName != null) {
			mTxtSectionName.setText(secName);
		}
	}
	
	/**
	 * 更多
	 * 
	 * @param visibility
	 */
	public void setSectionMoreVisible(boolean visibility) {
		
		if (more_lable != null){
			// INVISIBLE keeps the label's space reserved, so the header layout does not shift.
			more_lable.setVisibility(visibility? View.VISIBLE:View.INVISIBLE);
		}
	}
	
	/**
	 * 小标签
	 * 
	 * @param visibility
	 */
	public void setSectionTagNameVisible(int visibility) {
		if (mTxtSectionTag != null){
			mTxtSectionTag.setVisibility(visibility);
		}
	}
	
	/**
	 * 小标签
	 * 
	 * @param secName
	 */
	public void setSectionTagName(CharSequence secName) {
		if (mTxtSectionTag != null){
			mTxtSectionTag.setText(secName);
		}
	}

	@Override
	public View getRootView() {
		return mRootView;
	}
	@Override
	protected View createContentView() {

		mRootView = inflate(R.layout.section_header_coorperate_channel);
		mImgView =  (IconView) mRootView
				.findViewById(R.id.img_section_name);
		// The default icon shows until the asynchronous load delivers a drawable.
		mImgView.setDefaultResource(R.drawable.ic_app_default);	
		mTxtSectionName = (TextView) mRootView
				.findViewById(R.id.txt_section_name);
		mTxtSectionTag = (TextView) mRootView
				.findViewById(R.id.txt_setction_tag_name);
		
		more_lable = (TextView) mRootView
				.findViewById(R.id.more_lable);
		mRootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				MarketBaseActivity activity = getActivity();
				// With no activity the click is ignored.
				if (activity == null) {
					return;
				}
					if (getData().isHasMore()) {
						if ( mFrom == FROM_COOPERATE_CHANNEL ) {
							PathUiNode node = PathAnalysis.getLastUiNode();
							if (node != null) {
								// Appends the code one above the last node's, e.g. 100 becomes
								// 101; with no last node nothing is appended.
								PathAnalysis.append(node.getCode() + 1);
							}
						} else if ( mFrom == FROM_PACKET_ASSIST_PAGE ) {
							PathAnalysis.append(55705603L);
						}
						AdsAnalyze.getInstance().clicked(getData());
						
						// Host activities other than these three get the analytics calls but no
						// navigation.
						if (activity instanceof MainActivity) {
							if (getData().getLaunchType() == 1) {
								startParentGroupActivity(getData().getTagId());
							} else if (getData().getLaunchType() == 2) {
								startChildGroupActivity();
							}
						} else if (activity instanceof CooperateSubChannelActivity) {
							if (getData().getLaunchType() == 2) {
								CooperateSubChannelGroup group = ((CooperateSubChannelActivity) activity).getPageGroup();
								if (group != null) {
									// If the open group has the same cooperate ID and channel
									// type, it switches pages in place instead of starting a new
									// activity; a null group does nothing.
									if (group.getCooID() == getData().getCooperateFrom() && group.getChannelType() == getData().getType()) {
										group.selectPageCurrentActitity(getData().getTagId(), getData().getTag());
									} else {
										startChildGroupActivity();
									}
								}
							} else if (getData().getLaunchType() == 1) {
								startParentGroupActivity(getData().getTagId());
							}
						} else if (activity instanceof PacketAssistActivity) {
							if (getData().getLaunchType() == 1) {
								startParentGroupActivity(getData().getTagId());
							} else if (getData().getLaunchType() == 2) {
								startChildGroupActivity();
							}
						}
						
					}
				}
			
		});

		return mRootView;
	}
	
	/**
	 * If MainActivity is alive and its discover group reports isState(), it switches that page
	 * directly. Otherwise it wraps a MainActivity intent under EXTRA_MAIN_INTENT and passes it to
	 * handleOuterIntent.
	 */
	private void startParentGroupActivity(int channelId) {
		//MainActivity正在运行且停在发现页时直接切换页面
		MainActivity mainActivity = MainActivity.getInstance();
		if (mainActivity != null && !mainActivity.isFinishing() 
				&& mainActivity.getDiscoverGroup() != null && mainActivity.getDiscoverGroup().isState()) {
			mainActivity.closeMenu(false);
			mainActivity.selectPage(3, mainActivity.getDiscoverGroup().getSelectPos(channelId), false);
			MarketBaseActivity.finishAll(mainActivity);
		} else {
			Intent intent = new Intent();
			intent.setClass(mActivity, MainActivity.class);
			intent.putExtra("TAB_INDEX", 3);
			intent.putExtra("PAGE_INDEX", 0);
			intent.putExtra("EXTRA_CLEAR_TOP", true);
			intent.putExtra("EXTRA_FORCE_SWITCH", true);
			intent.putExtra("PAGE_CHANNEL_ID", channelId);
			Intent i = new Intent();
			i.putExtra("EXTRA_MAIN_INTENT", intent);
			MainActivity.handleOuterIntent(mActivity, i);
		}
	}
	
	/**
	 * The extras identify the sub-channel by type, cooperate ID, tag ID and tag, plus the title
	 * and relative wap ID.
	 */
	private void startChildGroupActivity() {
		Intent intent = new Intent(mActivity, CooperateSubChannelActivity.class);
		intent.putExtra("CH_TYPE", getData().getType());	
		intent.putExtra("COOID", getData().getCooperateFrom());
		intent.putExtra("ID", getData().getTagId());
		intent.putExtra("FIRST_TYPE", getData().getTag());
		//标题
		intent.putExtra("TITLE", getData().getRelativeWapName());
		intent.putExtra("EXTRA_RELATIVE_WAP_ID", getData().getRelativeWapId());
		mActivity.startActivity(intent);
	}

	public void setupHolder() {
		//1、3:带图标与小标签样式 其他:原始样式
		int showType = getData().getShowType();
		if (showType == 1 || showType == 3) {
			loadImages();
			mImgView.setVisibility(View.VISIBLE);
			setSectionName(getData().getCooperateName());
			setSectionTagNameVisible(View.VISIBLE);
			setSectionTagName(getData().getTagName());
		} else {
			setSectionName(getData().getTagName());
			setSectionTagNameVisible( View.INVISIBLE);
			mImgView.setVisibility(View.GONE);
		}
		setSectionMoreVisible(getData().isHasMore());
	}

	@Override
	public void loadImages() {
		// Clears the previous icon so a rebound holder does not show a stale image while the new
		// one loads.
		mImgView.setForegroundDrawable(null);
		mAsyncImageLoader.load(getData().getImgUrl(), this);
	}

	@Override
	public void cancelLoadImages() {
		mAsyncImageLoader.cancel(getData().getImgUrl(), this);
	}

	@Override
	public Drawable getCachedImage(Object data) {
		return ImageMemCache.getIcon(data);
	}

	@Override
	public Drawable loadInBackground(Object data) {
		if (data == null) {
			return null;
		}

		// The URL's hashCode string is the local file key; a local miss falls back to a download
		// stored under the same key.
		String imgUrl = String.valueOf(data.hashCode());
		Drawable drawable = AsyncImageLoader.loadLocalImage(mActivity, imgUrl,
				true);
		if (drawable != null) {
			return drawable;
		}

		drawable = AsyncImageLoader.downloadImage(mActivity, imgUrl, (String) data,
				true);

		return drawable;
	}

	@Override
	public boolean onLoadStart(Object data) {
		// Starts loading only if the requested URL is still this holder's current one.
		return data != null && data.equals(getData().getImgUrl());
	}

	@Override
	protected boolean isImageInMem() {
		return ImageMemCache.getIcon(getData().getImgUrl()) != null;
	}

	@Override
	public void onLoadComplete(Object data, Drawable drawable) {
		// Drops results for a URL the holder no longer shows, e.g. after it was rebound to other
		// data.
		if(data == null || !data.equals(getData().getImgUrl())){
			return;
		}
		
		if(drawable != null){
			mImgView.setForegroundDrawable(drawable);
			// isImageInMem is checked before putIcon, so analysisDisplay runs only the first time
			// the icon enters the cache while displayed; both branches cache the drawable.
			if((!isImageInMem()) && isDisplayed()){
				ImageMemCache.putIcon(getData().getImgUrl(), drawable);
				ImageMemCache.keepIcon(drawable);
				analysisDisplay();
			}else{
				ImageMemCache.putIcon(getData().getImgUrl(), drawable);
				ImageMemCache.keepIcon(drawable);
			}
		}
	}

}
