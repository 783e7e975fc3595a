/*
 * Batches three sub-requests for the home page's second page (ads, text links and featured
 * columns) into one cached request, then copies their results into the caller's lists. requestData
 * gives every sub-protocol the same path and registers itself as the cache refresh listener. It
 * fills the caller's outputs only on HTTP 200, and skips any output the caller passed as null. SEM
 * top banners and popups are requested only while DataPrefBranch reports them shown, which grows
 * the featured sub-protocol's output from five slots to seven. onCacheRefreshed reads those output
 * arrays back by position and forwards them, in a different order, to the listener set with
 * setOnPageCacheRefreshListener.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.market.model.AdsImageInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.FeaturedAppInfo;
import com.priravan.market.model.PopBannerInfo;
import com.priravan.market.net.FeaturedPageAppListProtocol;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.persist.cache.JSONCacheFile;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class HomeFeaturePageListProtocol extends BatchProtocol implements JSONProtocol.OnCacheRefreshListener
{
	/**
	 * Combined with a fixed suffix in getCacheFileName, so every request shares one cache file.
	 */
	private static final String CACHE_KEY = "HOME_FEATURED_PAGE_LIST";

	/**
	 * Passed with 0 as the featured list's input.
	 */
	public static final int DEFAULT_LOADED_CNT = 10;
	//缓存更新刷新回调
	private OnCacheRefreshListener mOnCacheRefreshListener;
	public HomeFeaturePageListProtocol(Context context)
	{
		super(context);
	}
	//设置缓存更新通知监听
	public void setOnPageCacheRefreshListener(OnCacheRefreshListener listener)
	{
		mOnCacheRefreshListener = listener;
	}
	
	public boolean isSemBannerShow(){
		return DataPrefBranch.getInstance(mContext).isSemBannerShow();
	}
	
	@Override
	protected CacheFile getCacheFile(Object... referenceObj)
	{
		final String cacheName=getCacheFileName(referenceObj);
		// Before each cache save, setSemBannerShow is called again if the SEM flag is on; the save
		// result itself comes from the superclass.
		return new JSONCacheFile( mContext, cacheName){
			@Override
			public boolean save(long responseCode, long length,
					String responseRef) {
				if(isSemBannerShow()){
					DataPrefBranch.getInstance( mContext).setSemBannerShow();
				}
				return super.save(responseCode, length, responseRef);
			}
		};
	}
	
	/**
	 * 请求首页第二页应用.
	 * @param appInfoList 广告列表
	 * @param appInfoRet  返回的广告个数
	 * @param featuredAppList 专栏列表
	 * @param featuredAppRet  专栏的应用数
	 * @param featuredCntTot   专栏的应用总数
	 * @param bannerList  专栏顶部banner列表
	 * @param launchBannerList 专栏底部投放栏
	 * @param semBannerOutList sem投放-- 顶部banner
	 * @param popBannerOutList sem投放-- 弹窗
	 * @param filepath request flag with channel.
	 * @return 请求的返回码
	 */
	public int requestData(List<AdsImageInfo> appInfoList, AtomicInteger appInfoRet,List<FeaturedAppInfo> featuredAppList,AtomicInteger featuredAppRet,
			AtomicInteger featuredCntTot,List<BannerInfo> bannerList,List<BannerInfo> launchBannerList,List<BannerInfo> semBannerOutList,List<PopBannerInfo> popBannerOutList,String filepath)
	{
		// Results go into local buffers first, so the caller's lists change only after a
		// successful request.
		List<AdsImageInfo> infoList = new ArrayList<AdsImageInfo>();
		List<FeaturedAppInfo> featuredInfoList=new ArrayList<FeaturedAppInfo>();
		List<BannerInfo> BannerInfoList=new ArrayList<BannerInfo>();
		List<BannerInfo> launchBannerInfoList=new ArrayList<BannerInfo>();
		AtomicInteger cnt = new AtomicInteger(0);
		AtomicInteger featuredCntRet=new AtomicInteger();
		AtomicInteger featuredCntTotRet=new AtomicInteger();
		// 应用第二页的广告
		GetAdsProtocol getAdsProtocol = new GetAdsProtocol(mContext);
		getAdsProtocol.setPath(filepath);
		getAdsProtocol.setInput().setOutput(infoList, cnt);
		// textlink
		TextLinkProtocol getTextLinkProtocol = new TextLinkProtocol(mContext);
		getTextLinkProtocol.setPath(filepath);
		getTextLinkProtocol.setInput().setOutput();
		//第二页的专栏列表
		FeaturedPageAppListProtocol featuredPageList=new FeaturedPageAppListProtocol (mContext);
		featuredPageList.setPath(filepath);
		featuredPageList.setInput(0,DEFAULT_LOADED_CNT);
		List<BannerInfo> mSemBannerList=null;      //sem投放-- 顶部banner
		List<PopBannerInfo> mPopBannerList=null;   //sem投放-- 弹窗
		// The flag is read once here; it decides both the output shape and whether the SEM lists
		// are copied at the end.
		if(isSemBannerShow()){
			mSemBannerList=new ArrayList<BannerInfo>();
			mPopBannerList=new ArrayList<PopBannerInfo>();
			featuredPageList.setOutput(featuredInfoList,featuredCntRet,featuredCntTotRet,BannerInfoList,launchBannerInfoList,
					mSemBannerList ,mPopBannerList);
		}else{
			featuredPageList.setOutput(featuredInfoList,featuredCntRet,featuredCntTotRet,BannerInfoList,launchBannerInfoList);	
		}
		// Registers this object, so cache updates for the batch reach onCacheRefreshed.
		setOnCacheRefreshListener(this);
		// Input and output order is ads, featured, text link; onCacheRefreshed relies on ads at
		// index 0 and featured at index 1.
		int retCode =setInput( getAdsProtocol, featuredPageList, getTextLinkProtocol).setOutput( getAdsProtocol,
				featuredPageList, getTextLinkProtocol).request();
		if (retCode == HttpURLConnection.HTTP_OK)
		{
			if(appInfoList != null) appInfoList.addAll(infoList);
			if(appInfoRet != null) appInfoRet.set(cnt.get());
			//专栏
			if(featuredAppList != null) featuredAppList.addAll(featuredInfoList);
			if(featuredAppRet != null) featuredAppRet.set(featuredCntRet.get());			
			if(featuredCntTot != null) featuredCntTot.set(featuredCntTotRet.get());
			if(bannerList != null) bannerList.addAll(BannerInfoList);
			if(launchBannerList!=null) launchBannerList.addAll(launchBannerInfoList);
			// The SEM lists are non-null only when the flag was on, and each is copied only when
			// it is non-empty.
			if(mSemBannerList!=null&&mPopBannerList!=null){
				if(semBannerOutList!=null&&mSemBannerList.size()>0){
					semBannerOutList.addAll(mSemBannerList);
					LogUtils.e("SemBanner Batch protocol semBannerList size="+semBannerOutList.size());
				}
				if(popBannerOutList!=null&&mPopBannerList.size()>0){
					popBannerOutList.addAll(mPopBannerList);
				}
			}
		}

		return retCode;
	}

	@Override
	protected String getCacheFileName(Object... objs)
	{
		// The arguments are ignored, so the name never depends on the reference objects.
		return CACHE_KEY + "_v31_TL";
	}

	@Override
	protected boolean isCacheEnabled()
	{
		return true;
	}

	@Override
	protected boolean isSameResponseRef()
	{
		return true;
	}

	/**
	 * Passes expiry straight to the page listener, if one is set.
	 */
	@Override
	public void onCacheExpired()
	{
		// 传递过去
		if(mOnCacheRefreshListener!=null){
			mOnCacheRefreshListener.onCacheExpired();
		}
	}
	@Override
	public void onCacheRefreshed(int status, Object... outputs)
	{
		LogUtils.e("SemBanner FeaturedAppInfo on CACHE refresh=======");
		// Nothing is forwarded without a listener, with null outputs, or when the status is a
		// server error.
		if(mOnCacheRefreshListener!=null&&outputs!=null&&!isServerError(status)){ //请求成功
			List<AdsImageInfo> adsList=new ArrayList<AdsImageInfo>();
			List<FeaturedAppInfo> featuredList=new ArrayList<FeaturedAppInfo>();
			AtomicInteger adsCount=new AtomicInteger(0);
			AtomicInteger featuredCnt=new AtomicInteger();
			AtomicInteger featuredCntTot=new AtomicInteger();
			List<BannerInfo> bannerList=new ArrayList<BannerInfo>();
			List<BannerInfo> launchbannerList=new ArrayList<BannerInfo>();
			List<BannerInfo> semBannerList=null; //sem投放--顶部banner
			List<PopBannerInfo> popBannerList=null; //sem投放弹窗
			Object [] mOutputs=null;
			// Each slot is type-checked; a missing or mistyped slot leaves the empty list or 0
			// default in place.
			if(outputs.length>0){
				Object output1 = outputs[0];
				if(output1 instanceof GetAdsProtocol){
					mOutputs=((GetAdsProtocol) output1).getOutputParams();
					if(mOutputs!=null){
						// The ads output needs at least two slots: the list, then the count.
						if(mOutputs.length>1){ //AtomicInteger和List.
							if(mOutputs[0]instanceof List<?>){
								adsList.addAll((List<AdsImageInfo>)mOutputs[0]);
							}
							if(mOutputs[1] instanceof AtomicInteger){
								adsCount.set(((AtomicInteger)mOutputs[1]).get());
							}
						}
					}
				}
			}
			if(outputs.length>1){
				Object output2=outputs[1];
				if(output2 instanceof FeaturedPageAppListProtocol){
					mOutputs=((FeaturedPageAppListProtocol) output2).getOutputParams();
					if(mOutputs!=null){
						// The featured output needs the five base slots: list, count, total, top
						// banners and launch banners.
						if(mOutputs.length>4){
							if(mOutputs[0]instanceof List<?>){
								featuredList.addAll((List<FeaturedAppInfo>)mOutputs[0]);
							}
							if(mOutputs[1] instanceof AtomicInteger){
								featuredCnt.set(((AtomicInteger)mOutputs[1]).get());
							}
							if(mOutputs[2] instanceof AtomicInteger){
								featuredCntTot.set(((AtomicInteger)mOutputs[2]).get());
							}
							if(mOutputs[3] instanceof List<?>){
								bannerList.addAll((List<BannerInfo>)mOutputs[3]);
							}
							if(mOutputs[4] instanceof List<?>){
								launchbannerList.addAll((List<BannerInfo>)mOutputs[4]);
							}
							// Slots 5 and 6 exist only when SEM output was requested in
							// requestData.
							if(mOutputs.length>6){
								if(mOutputs[5] instanceof List<?>){
									semBannerList=new ArrayList<BannerInfo>();
									semBannerList.addAll((List<BannerInfo>)mOutputs[5]);
								}
								if(mOutputs[6] instanceof List<?>){
									popBannerList=new ArrayList<PopBannerInfo>();
									popBannerList.addAll((List<PopBannerInfo>)mOutputs[6]);
								}
							}
							
						}
					}
				}
			}
			// The forwarded order is featured list, count, total, banners, launch banners, ads,
			// ads count, and then the two SEM lists only when both were read.
			if(semBannerList!=null&&popBannerList!=null){
				//sem 投放为空时不传递.
				mOnCacheRefreshListener.onCacheRefreshed(status, featuredList,featuredCnt,featuredCntTot,bannerList,launchbannerList, 
						adsList, adsCount,semBannerList,popBannerList );
			}else{
				mOnCacheRefreshListener.onCacheRefreshed(status, featuredList,featuredCnt,featuredCntTot,bannerList,launchbannerList, 
						adsList, adsCount );
			}
		}
	}

}
