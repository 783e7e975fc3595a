/*
 * Loads the home recommendation page by batching three requests that share one path: a
 * recommendation list with a count, a text-link tip, and a parsed home section with an item list,
 * two counts, two info lists and, while the banner preference is on, a banner list and a video
 * list. fetchFeaturedPage sends the batch and copies the results into the caller's holders only on
 * code 200. onDataLoaded unpacks the same requests from its params and forwards them to the
 * registered listener. Responses are cached under one fixed key.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 首页“为您推荐”页请求类<br />
 * 请求推荐列表、横幅，cache推荐轮播位
 * <li>{@link RecommendNewRequest}、{@link HomeRecommendParser}</li>
 */
public class FeaturedPageLoader extends BatchCallProtocol implements ProtocolRequest.ProtocolCallback {

	/**
	 * Receives onPrepare and the repacked onDataLoaded results; while it is null, both callbacks
	 * do nothing.
	 */
	private ProtocolRequest.ProtocolCallback listener;

	public FeaturedPageLoader(Context context) {
		super(context);
	}

	public void setListener(ProtocolRequest.ProtocolCallback listener) {
		this.listener = listener;
	}

	/**
	 * 使用BatchRequest方式实现
	 */
	public int fetchFeaturedPage(List<AppDownloadInfo> list1,
			AtomicInteger totalCount1, List<AppListItem> list2,
			AtomicInteger batchCount, AtomicInteger batchTotalCount,
			List<AppBaseInfo2> list3, List<AppBaseInfo2> list4,
			List<AppBaseInfo2> semBannerList, List<PopBannerInfo> semVideoList, String path) {
		// Results are parsed into local holders first, so the caller's lists and counters change
		// only when the batch returns 200; any caller argument may be null and is then skipped.
		List<AppDownloadInfo> dataList1 = new ArrayList<AppDownloadInfo>();
		List<AppListItem> dataList2 = new ArrayList<AppListItem>();
		List<AppBaseInfo2> dataList3 = new ArrayList<AppBaseInfo2>();
		List<AppBaseInfo2> dataList4 = new ArrayList<AppBaseInfo2>();
		// These stay null unless isCacheEnabled is true at request time, which is why the copy
		// step below checks both for null.
		List<AppBaseInfo2> semBannerList1 = null;
		List<PopBannerInfo> semVideoList1 = null;
		AtomicInteger count1 = new AtomicInteger(0);
		AtomicInteger count2 = new AtomicInteger();
		AtomicInteger totalCount2 = new AtomicInteger();

		RecommendNewRequest request1 = new RecommendNewRequest(context);
		request1.setPath(path);
		request1.setInput().setOutput(dataList1, count1);

		TextLinkTipRequest request2 = new TextLinkTipRequest(context);
		request2.setPath(path);
		request2.setInput().setOutput();

		HomeRecommendParser request3 = new HomeRecommendParser(context);
		request3.setPath(path);
		request3.setInput(0, 10);
		// The seven-argument output adds the banner and video lists, which onDataLoaded later
		// finds as output entries 5 and 6.
		if (isCacheEnabled()) {
			semBannerList1 = new ArrayList<AppBaseInfo2>();
			semVideoList1 = new ArrayList<PopBannerInfo>();
			request3.setOutput(dataList2, count2, totalCount2, dataList3,
					dataList4, semBannerList1, semVideoList1);
		} else {
			request3.setOutput(dataList2, count2, totalCount2, dataList3,
					dataList4);
		}

		setCallback(this);
		// The parser goes second and the tip request last; onDataLoaded reads params[0] as the
		// recommendation request and params[1] as the parser, so another order would make its
		// instanceof checks skip that data.
		int code = batch(request1, request3, request2). // create
				collect(request1, request3, request2). // collect
				send(); // send

		if (code == 200) {
			if (list1 != null) {
				list1.addAll(dataList1);
			}
			if (totalCount1 != null) {
				totalCount1.set(count1.get());
			}
			if (list2 != null) {
				list2.addAll(dataList2);
			}
			if (batchCount != null) {
				batchCount.set(count2.get());
			}
			if (batchTotalCount != null) {
				batchTotalCount.set(totalCount2.get());
			}
			if (list3 != null) {
				list3.addAll(dataList3);
			}
			if (list4 != null) {
				list4.addAll(dataList4);
			}
			if (semBannerList1 != null && semVideoList1 != null) {
				// Lists are appended, not replaced, and an empty banner or video result leaves the
				// caller's list as it was.
				if (semBannerList != null && semBannerList1.size() > 0)
				{
					semBannerList.addAll(semBannerList1);
					
					Logger.info("SemBanner Batch protocol semBannerList size=" + semBannerList.size());
				}
				if (semVideoList != null && semVideoList1.size() > 0)
				{
					semVideoList.addAll(semVideoList1);
				}
			}
			
		}
		return code;
	}

	@Override
	protected ProtocolRequest.CacheRecord createRequest(Object... args) {
		// Saves through the returned store call clearSemBannerShow first, and only while
		// isCacheEnabled is true, then store the content unchanged.
		return new CacheStore(context, getCacheKey(args)) {

			@Override
			public boolean save(long ts, long expires, String content) {				
				if (isCacheEnabled())
					AppPrefs2.getInstance(context).clearSemBannerShow();
				return super.save(ts, expires, content);
			}
		};
	}
	
	public boolean isCacheEnabled() {
		return AppPrefs2.getInstance(context).isSemBannerShow();
	}


	@Override
	public void onPrepare() {
		if (listener != null) {
			listener.onPrepare();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDataLoaded(int status, Object... params) {

		Logger.info("SemBanner FeaturedAppInfo on CACHE refresh=======");
		
		// Returns without notifying when there is no listener, no params or a server-error status.
		if (null == listener || null == params || isServerError(status)) {
			return;
		}
		List<AppListItem> list1 = new ArrayList<AppListItem>();
		List<AppDownloadInfo> list2 = new ArrayList<AppDownloadInfo>();
		AtomicInteger total1 = new AtomicInteger(0);
		AtomicInteger batchCount = new AtomicInteger();
		AtomicInteger batchTotalCount = new AtomicInteger();
		List<AppBaseInfo2> list3 = new ArrayList<AppBaseInfo2>();
		List<AppBaseInfo2> list4 = new ArrayList<AppBaseInfo2>();
		List<AppBaseInfo2> semBannerList = null;
		List<PopBannerInfo> semVideoList = null;
		// Each output array is read by position, and every slot is type-checked, so a missing or
		// mismatched slot leaves its default of an empty list or zero.
		if (params.length > 0 && params[0] instanceof RecommendNewRequest) {
			Object[] output = ((RecommendNewRequest) params[0]).getOutput();
			if (output != null && output.length > 1) {
				if (output[0] instanceof List<?>) {
					list2.addAll((List<AppDownloadInfo>) output[0]);
				}
				if (output[1] instanceof AtomicInteger) {
					total1.set(((AtomicInteger) output[1]).get());
				}
			}
		}
		if (params.length > 1 && params[1] instanceof HomeRecommendParser) {
			Object[] output = ((HomeRecommendParser) params[1]).getOutput();
			if (output != null && output.length > 4) {
				if (output[0] instanceof List<?>) {
					list1.addAll((List<AppListItem>) output[0]);
				}
				if (output[1] instanceof AtomicInteger) {
					batchCount.set(((AtomicInteger) output[1]).get());
				}
				if (output[2] instanceof AtomicInteger) {
					batchTotalCount.set(((AtomicInteger) output[2]).get());
				}
				if (output[3] instanceof List<?>) {
					list3.addAll((List<AppBaseInfo2>) output[3]);
				}
				if (output[4] instanceof List<?>) {
					list4.addAll((List<AppBaseInfo2>) output[4]);
				}
				
				// Banner and video lists exist only when the parser got the seven-slot output; if
				// either is absent, the listener gets the shorter eight-argument call.
				if (output.length > 6) {
					if (output[5] instanceof List<?>) {
						semBannerList = new ArrayList<AppBaseInfo2>();
						semBannerList.addAll(((List<AppBaseInfo2>) output[5]));
					}
					if (output[6] instanceof List<?>) {
						semVideoList = new ArrayList<PopBannerInfo>();
						semVideoList.addAll((List<PopBannerInfo>) output[6]);
					}
				}

			}
		}
		if (semBannerList != null && semVideoList != null) {
			// Argument order differs from fetchFeaturedPage: the parser's item list comes first,
			// and the recommendation list and its count come seventh and eighth.
			listener.onDataLoaded(status, list1, batchCount, batchTotalCount,
					list3, list4, list2, total1, semBannerList, semVideoList);
		} else {
			listener.onDataLoaded(status, list1, batchCount, batchTotalCount,
					list3, list4, list2, total1);
		}
	}

	@Override
	protected boolean isCacheable() {
		return true;
	}

	@Override
	protected String getCacheKey(Object... args) {
		// The same key is returned whatever args hold, so every fetch shares one cache entry.
		return "HOME_FEATURED_PAGE_LIST_v31_TL"; // 缓存key
	}

	@Override
	protected boolean isJsonResponse() {
		return true;
	}
}
