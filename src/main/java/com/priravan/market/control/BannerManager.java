/*
 * Keeps process-wide banner data in one shared instance: the last scene list, video info and
 * four-column banner, each replaced by its setter and returned as is. It also relays banner-close
 * events to every observer registered through registerBannerClose.
 */
package com.priravan.market.control;

import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.model.FourColumnsBanner;
import com.priravan.market.model.NewListAppInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * Banner缓存
 */
public class BannerManager {
	
	private static BannerManager mInstance;
	/*场景选择缓存*/
	private NewListAppInfo mSceneListCache;
	
	/*视频Info缓存*/
	private BannerVideoInfo mVideoInfo;
	
	/*四栏Banner缓存*/
	private FourColumnsBanner mBannerMultiInfo;
	
	/**
	 * A HashSet, so an observer registered twice is kept once, and notification order is
	 * unspecified.
	 */
	private Set<BannerColseObserver> mBannerColseObserverSet = new HashSet<BannerColseObserver>();
	
	private BannerManager(){
		
	}
	public static synchronized BannerManager getInstance(){
		if (mInstance == null) {
			mInstance = new BannerManager();
		}
		return mInstance;
	}
	
	public interface BannerColseObserver{
		public void onBannerClose(BannerInfo bannerInfo);
	}
	
	public void registerBannerClose(BannerColseObserver observer){
		mBannerColseObserverSet.add(observer);
	}
	public void unRegisterBannerClose(BannerColseObserver observer){
		mBannerColseObserverSet.remove(observer);
	}
	/**
	 * Calls onBannerClose on every observer currently in the set, in the set's iteration order.
	 */
	public void notifyBannerClose(BannerInfo bannerInfo){
		for (BannerColseObserver observer : mBannerColseObserverSet) {
			observer.onBannerClose(bannerInfo);
		}
	}

	/**
	 * Replaces the cached reference. Passing null clears it, and later getters then return null.
	 */
	public void setSceneListCache(NewListAppInfo cache) {
		this.mSceneListCache = cache;
	}

	public NewListAppInfo getSceneListCache() {
		return mSceneListCache;
	}

	public void setVideoInfo(BannerVideoInfo videoInfo) {
		this.mVideoInfo = videoInfo;
	}

	public BannerVideoInfo getVideoInfo() {
		return mVideoInfo;
	}

	public void setBannerMultiInfo(FourColumnsBanner bannerMultiInfo) {
		this.mBannerMultiInfo = bannerMultiInfo;
	}

	public FourColumnsBanner getBannerMultiInfo() {
		return mBannerMultiInfo;
	}
}
