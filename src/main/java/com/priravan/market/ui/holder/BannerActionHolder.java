/*
 * Builds and refreshes a vertical banner made of the base class's title layout followed by one
 * ActionInfoHolder row per action in the bound BannerActionInfo. setupHolder rebinds rows in
 * place, reusing existing row views, creating more when the list grew and hiding surplus ones.
 * setupCountDown picks a begin, end or finished clock state from the server time, and finished
 * countdowns call back into it so the state advances. The image callbacks read the memory cache
 * first, then local storage, then the network. mLoadFromMem links getCachedImage and
 * onLoadComplete so that a cache hit skips the fade-in.
 */
package com.priravan.market.ui.holder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.CountDown;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.model.ActionInfo;
import com.priravan.market.model.BannerActionInfo;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.ImageFrame;

import java.util.ArrayList;
import java.util.List;

public class BannerActionHolder extends BannerBaseHolder<BannerActionInfo> implements ImageItem, AsyncImageLoader.ImageLoader{

	private ImageFrame mImageFrame;
	private TextView mTitle;
	private LinearLayout mLayoutActionView;
	private TextView mTime;
	private TextView mEndTime;
	private ImageView mImgTimeClock;
	private LinearLayout mRootView;
	/**
	 * Because the cap is Integer.MAX_VALUE, the Math.min calls below always yield the action list
	 * size.
	 */
	private final int MAX_ITEM_COUNT = Integer.MAX_VALUE;
	private boolean mBlockLayout = false;
	/**
	 * Set when the memory cache returned the banner image, and cleared after each completed load.
	 */
	private boolean mLoadFromMem;
	
	private CountDown mCountDownBgein,mCountDownEnd;
	private List<ActionInfoHolder> mActionInfoHolders = new ArrayList<ActionInfoHolder>();
	private AbsListView mListView;
	private ImageListAdapter mAdapter;
	
	/**
	 * Shared by both countdowns, so whichever countdown is running updates the same time text.
	 */
	private CountDown.CallBackForCountDown mCountDownListener = new CountDown.CallBackForCountDown() {
		public void requestLayout() {
			if(mAdapter != null){
				mAdapter.notifyDataSetChanged();
			}
		}
		
		@Override
		public void onProgressPublish(CharSequence text, int progress) {
			setTime(text);
		}
		
		// Re-runs the state check, so a finished begin countdown is followed by an end countdown,
		// and a finished end countdown moves to the finished state.
		public void onCountDownFinish() {
			setupCountDown();			
		};
	};
	
	
	
	class ActionBannerOnClickListener extends BannerOnClickListener{

		public ActionBannerOnClickListener(LaunchBaseInfo info) {
			super(info);
		}
		
		@Override
		public void onClick(View view) {
			// Records a path event before the base listener handles the click.
			PathAnalysis.append(1835011L);
			super.onClick(view);
		}
		
	}


	public BannerActionHolder(MarketBaseActivity activity, AbsListView listView,ImageListAdapter adapter,BannerActionInfo bannerInfo) {
		super(activity,bannerInfo);
		mListView = listView;
		mAdapter = adapter;
		initView();
	}

	public View getRootView() {
		return mRootView;
	}

	/**
	 * The setters below do nothing while their view is null.
	 */
	public void setTime(CharSequence text){
		if(mTime != null){
			blockLayoutRequest();
			mTime.setText(text);
			unblockLayoutRequest();
		}
	}

	public void setTimeVisible(boolean visible){
		if(mTime != null){
			blockLayoutRequest();
			mTime.setVisibility(visible ? View.VISIBLE : View.GONE);
			unblockLayoutRequest();
		}
	}
	
	public void setEndTimeVisible(boolean visible){
		if(mEndTime != null){
			blockLayoutRequest();
			mEndTime.setVisibility(visible ? View.VISIBLE : View.GONE);
			unblockLayoutRequest();
		}
	}
	
	public void setImgClockVisible(boolean visible){
		if(mImgTimeClock != null){
			blockLayoutRequest();
			mImgTimeClock.setVisibility(visible ? View.VISIBLE : View.GONE);
			unblockLayoutRequest();
		}
	}
	
	
	public void setTitle(String title){
		if(mTitle != null){
			blockLayoutRequest();
			mTitle.setText(title);
			unblockLayoutRequest();
		}
	}

	public void setLayoutActionVisible(boolean visible){
		if(mLayoutActionView != null){
			blockLayoutRequest();
			mLayoutActionView.setVisibility(visible ? View.VISIBLE : View.GONE);
			unblockLayoutRequest();
		}
	}
	
	private void setImageFrame(Drawable drawable,boolean useAnim) {
		if (mImageFrame != null) {
			mImageFrame.setForegroundDrawable(drawable, useAnim);
		}
	}

	private void initView(){
		mRootView = new LinearLayout(getActivity()){
			
		};
		mRootView.setOrientation(LinearLayout.VERTICAL);
		// The title goes first, so action rows added later, in initView or setupHolder, sit below
		// it.
		View titleView = super.createTitleLayout();
		mRootView.addView(titleView);
		
		
		//初始化活动视图
		if(getData() != null && getData().getActionInfos() != null){
			// Creates empty rows only; they get their data in setupHolder.
			int count = Math.min(getData().getActionInfos().size(), MAX_ITEM_COUNT);
			for (int i = 0;i < count;i ++) {
				ActionInfoHolder holder = new ActionInfoHolder(getActivity(), mAdapter, null, mListView);
				mRootView.addView(holder.getRootView());
				mActionInfoHolders.add(holder);
			}
		}
		
	}


	public void setupHolder(){
		if(getData() == null){
			return;
		}
		setBannerTitle(getData().getName());
		setHeadBackgroundColor(getTitleBackgroundColor());
		//初始化更多事件
		registerMoreListener();
		
		if(getData().getActionInfos() == null){
			return;
		}
		
		
		//可以启动的活动有多少个，如果没有则全部隐藏
		int count = getData().getActionInfos().size();
		//之前创建的holder有多少个，把超过当前现有的活动总数隐藏
		int historyCount = mActionInfoHolders.size();
		// For example, 5 existing rows and 3 actions hide the rows at indices 3 and 4, and keep
		// them for later reuse.
		if(historyCount > count){
			for (int i = 0; i < historyCount - count; i ++) {
				ActionInfoHolder holder = mActionInfoHolders.get(count + i);
				holder.getRootView().setVisibility(View.GONE);
			}
		}
		
		count = Math.min(getData().getActionInfos().size(), MAX_ITEM_COUNT);
		for (int i = 0;i < count;i ++) {
			ActionInfo info = getData().getActionInfo(i);
			ActionInfoHolder holder = null;
			// Rows beyond the cached count start as null, so the branch below creates and appends
			// them in list order.
			if(i < mActionInfoHolders.size())
				holder = mActionInfoHolders.get(i);
			//如果活动不为空
			if(info != null){
				if(holder == null){
					//如果超过了已创建的数量，则重新创建view
					holder = new ActionInfoHolder(getActivity(), mAdapter, null, mListView);
					mRootView.addView(holder.getRootView());
					mActionInfoHolders.add(holder);
				}else{
					//利用已经缓存下来的view
					holder.getRootView().setVisibility(View.VISIBLE);
				
				}
				holder.setData(info);
				holder.setupHolder();
				holder.setActName(info.getActionName());
				// Once the server time passes the action's end time the row gets the action_imview
				// label; otherwise it gets action_imjoin.
				if(JSONProtocol.currentServerTMS() > info.getEndTime()){

					holder.setActState(getActivity().getString(R.string.action_imview));
				}else{
					holder.setActState(getActivity().getString(R.string.action_imjoin));
				}
				holder.loadImages();
				// A new listener is attached on every rebind, so a click launches the action
				// currently bound to the row.
				holder.getRootView().setOnClickListener(new ActionBannerOnClickListener(info.getLaunchParam()));
				
			}else if(holder != null){
				//multi info is null. hide current view
				holder.getRootView().setVisibility(View.GONE);
			}
		}
	}

	private void setupCountDown(){
		// Begin time in the future means a countdown to start; for example, a begin time 10000 ms
		// ahead gives a countTime of 10000.
		if(getData().getBeginTime() > JSONProtocol.currentServerTMS()){
			//倒计时：距离活动开始
			clearCountDown();
			mImgTimeClock.setBackgroundDrawable(getActivity().getResDrawable(R.drawable.ic_time_clock_not_arrival));
			long countTime = getData().getBeginTime() - JSONProtocol.currentServerTMS();
			mCountDownBgein = new CountDown(getActivity(), mCountDownListener, -1, countTime, 1000L, R.string.banner_action_begin);
			mCountDownBgein.initCountTime(countTime);
			mCountDownBgein.start();
			setTimeVisible(true);
			setEndTimeVisible(false);
		}else if(getData().getEndTime() > JSONProtocol.currentServerTMS()){
			clearCountDown();
			mImgTimeClock.setBackgroundDrawable(getActivity().getResDrawable(R.drawable.ic_time_clock_not_over));
			long countTime = getData().getEndTime() - JSONProtocol.currentServerTMS();
			mCountDownEnd = new CountDown(getActivity(), mCountDownListener, 1, countTime, 1000L, R.string.banner_action_end);
			mCountDownEnd.initCountTime(countTime);
			mCountDownEnd.start();
			setTimeVisible(true);
			setEndTimeVisible(false);
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();			
			}
		}else if(JSONProtocol.currentServerTMS() > getData().getEndTime()){
			clearCountDown();
			mImgTimeClock.setBackgroundDrawable(getActivity().getResDrawable(R.drawable.ic_time_clock_act_over));
			setTimeVisible(false);
			setEndTimeVisible(true);
		}
		
	}

	private void clearCountDown(){
		if(mCountDownBgein != null){
			mCountDownBgein.cancel();
			mCountDownBgein = null;
		}
		if(mCountDownEnd != null){
			mCountDownEnd.cancel();
			mCountDownEnd = null;
		}
	}

	public void onMoreListener() {
		PathAnalysis.append(1835010L);
		// Passes the banner's launch parameter through adsInfoCopy before launching it, then
		// records the launch with the banner's position and id.
		getData().adsInfoCopy(getData().getLaunchParam());
		LaunchManager.getInstance().launch(getData().getLaunchParam(),getData().getPosition(),getActivity(),8,getData().getId());
	}

	public void blockLayoutRequest() {
		mBlockLayout = true;
	}

	public void unblockLayoutRequest() {
		mBlockLayout = false;
	}

	@Override
	public void loadImages() {
		super.loadImages();
	}

	private Object getImageKey() {
		if(getData() == null){
			return null;
		}
		return getData().getImgUrl();
	}

	@Override
	public void cancelLoadImages() {
		super.cancelLoadImages();
	}

	/**
	 * A memory-cache hit sets mLoadFromMem so that onLoadComplete shows the image without
	 * animation; the result also goes to the base class for the title image.
	 */
	public Drawable getCachedImage(Object key) {
		if (!shouldDisplayImage()) {
			return null;
		}
		
		Drawable drawable = ImageMemCache.getImage(key);
		if (drawable != null && !mLoadFromMem) {
			mLoadFromMem = true;
		}
		super.getHeadCachedImage(key, drawable);
		return drawable;
	}

	public Drawable loadInBackground(Object key) {
		if(key == null){
			return null;
		}
		// The local cache file name is the decimal hash code of the key, and the same name is
		// reused when the download is saved.
		String cacheName = String.valueOf(key.hashCode());
		Drawable drawable = AsyncImageLoader.loadLocalImage(getActivity(),
				cacheName, false);
		if (drawable != null) {
			return drawable;
		}
		// Falls back to a download that uses the key as the URL, so the key must be a String here.
		return AsyncImageLoader.downloadImage(getActivity(), cacheName,
				(String) key, false);
	}

	public boolean onLoadStart(Object key) {
		// The banner's own image depends on shouldDisplayImage; any other key is left to the base
		// class.
		if (key.equals(getImageKey())) {
			return shouldDisplayImage();
		} else {
			if (super.onLoadStart(key)) {
				return true;
			}
		}
		return false;
	}

	public void onLoadComplete(Object key, Drawable drawable) {
		if (key.equals(this.getImageKey())) {
			// Only the banner's own image is cached and shown here; a fresh load fades in unless
			// the memory cache supplied it.
			ImageMemCache.putImage(key, drawable);
			ImageMemCache.keepImage(drawable); 
			setImageFrame(drawable, !mLoadFromMem);
		}
		// Cleared after every completion, so the next load animates unless it again hits the
		// cache.
		mLoadFromMem = false;
		super.onLoadComplete(key, drawable);
	}
}
