/*
 * Holds the in-memory search keyword data and tells registered observers when any of it changes.
 * The data covers hot keywords, top keywords, a keyword-to-package suggestion map and the default
 * keyword list. The single instance is built on first use and parses each keyword protocol's
 * cache, off the UI thread when it is constructed on it. updateNotify is the entry point for new
 * data: it picks the target collection by protocol name, replaces or merges the list, and then
 * passes the raw list on to every KeywordsObserver. The getters hand out copies rather than the
 * live collections.
 */
package com.priravan.market.control;

import android.content.Context;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.model.SearchKeywordsInfo;
import com.priravan.market.net.protocol.DefaultKeywordsProtocol;
import com.priravan.market.net.protocol.SearchHotKeywordsProtocol;
import com.priravan.market.net.protocol.SuggestKeywordsProtocol;
import com.priravan.market.net.protocol.TopKeywordsProtocol;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SearchManager {
	
	private List<SearchKeywordsInfo> mDataSearchKeywords;
	
	private List<String> mDataAutoKeywords;

	private Map<String, String> mDataSuggestKeywords;

	private List<SearchKeywordsInfo> mDefSearchList;
	
	private List<KeywordsObserver> mKeywordsObservers;

	private Context mContext;

	public static SearchManager sInstance;

	private SearchManager(Context context) {
		mDataSearchKeywords = new ArrayList<SearchKeywordsInfo>();
		// 200 is only an initial capacity; the list still grows past it.
		mDataAutoKeywords = new ArrayList<String>(200);
		mDataSuggestKeywords = new ConcurrentHashMap<String, String>();
		mDefSearchList = new ArrayList<SearchKeywordsInfo>();
		mKeywordsObservers = new LinkedList<KeywordsObserver>();
		mContext = context;
		// 在子线程去读取缓存数据
		if(MarketApplication.isUiThread()){
			UnimportantTaskExecutor.execute(new Runnable(){
				@Override
				public void run() {
					initData();
				}
			});
		}else{			
			initData();
		}
	}

	/**
	 * Double-checked creation under the class lock; the context passed on the first call is kept
	 * for the instance's lifetime, and later contexts are ignored.
	 */
	public static SearchManager getInstance(Context context) {
		if (sInstance == null) {
			synchronized (SearchManager.class) {
				if (sInstance == null) {
					sInstance = new SearchManager(context);
				}
			}
		}
		return sInstance;
	}

	
	/**
	 * Copies under the list's lock, the same lock updateNotify and updateDefKeyWordList hold while
	 * rewriting it, so the copy never sees a half-replaced list.
	 */
	public List<SearchKeywordsInfo> getDefSearchList() {
		List<SearchKeywordsInfo> list=null;
		synchronized (mDefSearchList) {
			list=new ArrayList<SearchKeywordsInfo>(mDefSearchList);
		}
		return list;
	}

	
	public List<SearchKeywordsInfo> getDataSearchKeywords() {
		return new ArrayList<SearchKeywordsInfo>(mDataSearchKeywords);
	}

	public List<String> getDataAutoKeywords() {
		return new ArrayList<String>(mDataAutoKeywords);
	}

	public Map<String, String> getDataSuggestKeywords() {
		return new ConcurrentHashMap<String, String>(mDataSuggestKeywords);
	}

	/**
	 * Parses the cached data of the default, hot, top and suggest keyword protocols in that order.
	 */
	private void initData() {
		DefaultKeywordsProtocol defaultKeywordsProtocol = new DefaultKeywordsProtocol(mContext);
		defaultKeywordsProtocol.parseCache();
		// 加载缓存
		SearchHotKeywordsProtocol searchHotKeywordsProtocol = new SearchHotKeywordsProtocol(
				mContext);
		searchHotKeywordsProtocol.parseCache();

		TopKeywordsProtocol mTopKeywordsProtocol = new TopKeywordsProtocol(
				mContext);
		mTopKeywordsProtocol.parseCache();

		SuggestKeywordsProtocol mSuggestKeywordsProtocol = new SuggestKeywordsProtocol(
				mContext);
		mSuggestKeywordsProtocol.parseCache();
	}

	public void updateNotify(final String protocolName,
			List<SearchKeywordsInfo> list) {
		// A null list or protocol name is ignored entirely, and no observer is notified.
		if (list == null) {
			return;
		}
		if (protocolName == null) {
			return;
		}
		if (protocolName.equals("SEARCH_HOT_KEYWORDS")) {
			// Hot keywords are replaced only when the stored list is empty or its List.hashCode
			// differs from the new one. That hash is computed from the elements in order, so a
			// list with the same element hashes is skipped and the stored list keeps its old
			// elements.
			if (mDataSearchKeywords != null
					&& (mDataSearchKeywords.size() == 0 || mDataSearchKeywords
							.hashCode() != list.hashCode())) {
				synchronized (mDataSearchKeywords) {
					mDataSearchKeywords.clear();
					mDataSearchKeywords.addAll(list);
				}
			}
		} else if (protocolName.equals("TOP_KEYWORDS")) {
			if (mDataAutoKeywords != null) {
				synchronized (mDataAutoKeywords) {
					mDataAutoKeywords.clear();
					for (int i = 0; i < list.size(); i++) {
						// Only the keyword text is kept, in the order received.
						mDataAutoKeywords.add(list.get(i).getKeywords());
					}
				}
			}
		} else if (protocolName.equals("SEARCH_SUGGEST_KEYWORDS")) {
			if (mDataSuggestKeywords != null) {
				synchronized (mDataSuggestKeywords) {
					mDataSuggestKeywords.clear();
					for (int i = 0; i < list.size(); i++) {
						SearchKeywordsInfo sk = list.get(i);
						// Keys are lowercased so lookups can ignore case; two keywords that differ
						// only in case collapse to one entry, and the later package name wins.
						mDataSuggestKeywords.put(sk.getKeywords().toLowerCase(),
								sk.getPackageName());
					}
				}
			}
		} else if ("DEFAULT_KEYWORDS".equals(protocolName)) {
			if (mDefSearchList != null) {
					synchronized (mDefSearchList) {
						mDefSearchList.clear();
						mDefSearchList.addAll(list);
					}
				}
		} else if ("SOFT_DETAIL_CATEGORY".equals(protocolName)
				|| "SOFT_DETAIL".equals(protocolName)
				|| "SOFT_DETAIL_PKGNAME".equals(protocolName)) {
			// Detail and download responses merge their keywords into the default list and fire
			// defKeywordChanged before the general update notification below.
			updateDefKeyWordList(list);
			notifyDefKeywordChanged();
		} else if ("REQ_DOWNLOAD".equals(protocolName)
				|| "REQ_MULTIPART_URL".equals(protocolName)
				|| "GET_APP_INFO".equals(protocolName)) {
			updateDefKeyWordList(list);
			notifyDefKeywordChanged();
		}
		// Runs for every non-null protocol name, including names that match no branch, so
		// observers see all updates.
		notifyKeywordsChanged(protocolName, list);
	}

	/**
	 * An empty list leaves the default list untouched. Otherwise every entry whose isRecommend is
	 * 1 is removed, with i stepped back so the element shifted into the removed slot is checked
	 * too. The new list is then inserted at the front in its own order. Example: [A(rec), B,
	 * C(rec)] merged with [X, Y] gives [X, Y, B].
	 */
	private void updateDefKeyWordList(List<SearchKeywordsInfo> list) {
		synchronized (mDefSearchList) {
			if (mDefSearchList != null && list.size() > 0) {
				for (int i = 0; i < mDefSearchList.size(); i++) {
					if (mDefSearchList.get(i).getIsRecommend() == 1) {
						mDefSearchList.remove(i);
						i--;
					}
				}
				for (int j = 0; j < list.size(); j++) {
					mDefSearchList.add(j, list.get(j));
				}
			}
		}
	}

	/**
	 * updateNotify receives every update with its protocol name; defKeywordChanged follows only
	 * the detail and download protocols that change the default list.
	 */
	public interface KeywordsObserver {
		void updateNotify(String protocolName,
				List<SearchKeywordsInfo> keywordsList);

		void defKeywordChanged();
	}

	/**
	 * Null and repeat registrations are ignored; the LinkedList keeps registration order for
	 * callbacks.
	 */
	public void registerKeywordsObserver(KeywordsObserver observer) {
		synchronized (mKeywordsObservers) {
			if (observer != null && !mKeywordsObservers.contains(observer)) {
				mKeywordsObservers.add(observer);
			}
		}
	}

	public void unregisterKeywordsObserver(KeywordsObserver observer) {
		synchronized (mKeywordsObservers) {
			mKeywordsObservers.remove(observer);
		}
	}

	/**
	 * Callbacks run on the caller's thread while the observer lock is held, so an observer that
	 * registers or unregisters from inside a callback on that thread modifies the list during
	 * iteration.
	 */
	public void notifyKeywordsChanged(final String protocolName,
			final List<SearchKeywordsInfo> list) {
		synchronized (mKeywordsObservers) {
			for (KeywordsObserver observer : mKeywordsObservers) {
				observer.updateNotify(protocolName, list);
			}
		}
	}
	
	public void notifyDefKeywordChanged() {
		synchronized (mKeywordsObservers) {
			for (KeywordsObserver observer : mKeywordsObservers) {
				observer.defKeywordChanged();
			}
		}
	}

}
