/*
 * Sends a list of installed apps to the server in pages and waits for every page to finish before
 * reporting one result. setInput must run first: it stores the list and works out the page size
 * and page count. requestInner then sends each page through its own MyGameListPageProtocol on
 * CommonTaskExecutor and polls until all pages report done or about 60 seconds pass. The page
 * results and the counter are guarded by locking codes. On success RecentGameManage rebuilds its
 * recent-game data.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.market.async.AsyncCallback;
import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.control.RecentGameManage;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.persist.DataPref;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGameDistingushBaseProtocol extends JSONProtocol {

	public static final int DEFAULT_PAGE_SIZE = 20;

	private int mTotalCount;

	private int mPageSize;

	private int mPageCount;

	private static final String KEY = "MY_GAME_DISTINGUISH_BASE";
	private List<InstalledAppInfo> mNeedSendInfos;

	private Integer requestCount;

	private volatile boolean mLoaded = false;
	
	/**
	 * Holds one result code per finished page, appended from worker threads.
	 */
	private  ArrayList<Integer> codes= new  ArrayList<Integer>();

	public MyGameDistingushBaseProtocol(Context ctx) {
		super(ctx);
	}

	@Override
	protected JSONObject onMakeRequest(JSONObject requestAll, Object[] params)
			throws JSONException {
		// requestInner never builds a body here; each page's body comes from
		// MyGameListPageProtocol.
		return null;
	}

	@Override
	protected int onParseResponse(int result, JSONObject responseAll,
			Object[] params) throws JSONException {
		return result;
	}

	/**
	 * 接收原始所有需要发送的有效数据
	 * 
	 * @param params
	 */
	@Override
	public JSONProtocol setInput(Object... params) {
		super.setInput(params);
		// params[0] must be a List<InstalledAppInfo>; a null list throws at size().
		mNeedSendInfos = (List<InstalledAppInfo>) params[0];
		mTotalCount = mNeedSendInfos.size();
		mPageSize = DataPref.getInstance(mContext).getMyGameGiftPageSize();
		if (mPageSize == 0) {
			mPageSize = DEFAULT_PAGE_SIZE;
		}
		LogUtils.d("my game pageSize:" + mPageSize);
		// This rounds up, so 45 items with a page size of 20 gives 2 full pages plus 1 partial
		// page, 3 in all.
		mPageCount = mTotalCount / mPageSize + 
				(mTotalCount % mPageSize > 0 ? 1 : 0);
		requestCount = 0;
		return this;
	}

	@Override
	public JSONProtocol setOutput(Object... params) {
		super.setOutput(params);
		return this;
	}

	@Override
	protected int requestInner(boolean needCache) {

		for (int i = 0; i < mPageCount; i++) {
			int start = mPageSize * i;
			// The last page is cut short; for 45 items and i = 2, start is 40 and end is 45.
			int end = mTotalCount - start > mPageSize ? (mPageSize * i
					+ mPageSize) : (mPageSize * i + mTotalCount - start);

			// subList is a view backed by mNeedSendInfos, so the backing list must not change
			// structurally while pages run.
			final List<InstalledAppInfo> list = mNeedSendInfos.subList(start,
					end);
			
			LogUtils.d("pageination soft Game request: start=" + start + ", end=" + end);

			final MyGameListPageProtocol myGameListPageProtocol = new MyGameListPageProtocol(
					mContext);
			myGameListPageProtocol.setPath(this.getPath());
		

			CommonTaskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					int code = myGameListPageProtocol.setInput(list).request(
							false);
					// Several pages can finish at once on different threads, and ArrayList does
					// not synchronize itself.
					synchronized (codes) {
						codes.add(code);
					}
					LogUtils.d("pageination soft Game request No."
							+ String.valueOf(requestCount));
				}

			}, new AsyncCallback() {

				@Override
				public void onDoneInBackground() {
					synchronized (codes) {
						requestCount++;
						// mLoaded is volatile, so the polling loop below sees it once the last
						// page counts in.
						if (requestCount == mPageCount) {
							mLoaded = true;
						}
					}
				}

			});
		}

		// wait up to 60 seconds for all pages to finish
		for (int i = 0; i < 3000 && mPageCount > 0; i++) {
			if (!mLoaded) {
				try {
					Thread.sleep(20);
				} catch (Exception e) {
					LogUtils.e(e);
				}
			} else {
				break;
			}
		}
		
		// An unfinished wait or no recorded result, including the zero-page case, counts as failure.
		if(!mLoaded || codes.size() == 0){
			return -1;
		}
		for(int j = 0 ;j < codes.size();j++){
			// Null entries are skipped; any code other than 200 or 204 fails the whole batch.
			if (codes.get(j) != null && codes.get(j) != 200
					&& codes.get(j) != 204) {
				return -1;
			}
		}
		RecentGameManage.getInstance(mContext).fillRecentGameData();
		return 200;
	}

	@Override
	public String getKey() {
		return KEY;
	}

}
