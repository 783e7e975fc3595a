/*
 * Lists play-phone posts with optional banners, built on VoteAdapter so vote handling comes from
 * the parent. getMoreData pages in CommonInfo entries through PlayPhoneListProtocol by start and
 * count, and getItemHolder binds each entry to a PlayPhoneListHolder. getHolder registers
 * multi-flow banner views with the ActionBarActivity. Scroll events run the parent's handling
 * first and are then passed on to an optional listener.
 */
package com.priravan.market.ui.adapter.zhiyoo;

import android.widget.AbsListView;
import android.widget.ListView;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.net.protocol.zhiyoo.PlayPhoneListProtocol;
import com.priravan.market.ui.ActionBarActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.holder.BannerMultipleFlowHolder;
import com.priravan.market.ui.holder.zhiyoo.PlayPhoneListHolder;

import java.util.List;

/**
 * 玩机落地页
 * 
 */
public class PlayPhoneAdapter extends VoteAdapter {
	/**
	 * Null until setCacheFileName is called; getCacheFileName returns it as is.
	 */
	private String cacheFileName;
	private OnScrollListener mOnScrollListener;

	public PlayPhoneAdapter(MarketBaseActivity activity,
			List<? extends CommonInfo> dataList, List<BannerInfo> bannerInfoList,
			ListView listView) {
		super(activity, dataList, bannerInfoList, listView);
	}

	public PlayPhoneAdapter(MarketBaseActivity activity,
			List<? extends CommonInfo> dataList, ListView listView) {
		super(activity, dataList, listView);
	}

	public void setCacheFileName(String cacheFileName) {
		this.cacheFileName = cacheFileName;
	}

	@Override
	public String getCacheFileName() {
		return cacheFileName;
	}

	@Override
	protected int getMoreData(List<CommonInfo> dataList,
			List<BannerInfo> bannerInfoList, int start, int count) {
		return new PlayPhoneListProtocol(getActivity()).setInput(start, count)
				.setOutput(dataList).request();
	}

	@Override
	protected ImageItem getItemHolder(int position, ImageItem item) {
		// Positions outside the item range yield null instead of a holder.
		if (position >= 0 && position < getItemCount()) {
			CommonInfo commInfo = (CommonInfo) getItem(position);
			PlayPhoneListHolder hodler = null;
			// instanceof is also false for a null item, so a missing or differently typed recycled
			// holder is replaced by a new one.
			if (item instanceof PlayPhoneListHolder) {
				hodler = (PlayPhoneListHolder) item;
			} else {
				hodler = new PlayPhoneListHolder(getActivity(), commInfo, getListView());
			}
			hodler.setData(commInfo);
			return hodler;
		} else {
			return null;
		}
	}

	@Override
	protected ImageItem getHolder(int position, ImageItem item) {
		ImageItem hodler = null;
		hodler = super.getHolder(position, item);
		// Banner flow views are registered with addIgnoredView only when the host is an
		// ActionBarActivity; under other hosts they are left as is.
		if (hodler instanceof BannerMultipleFlowHolder) {
			if (getActivity() instanceof ActionBarActivity) {
				((ActionBarActivity)getActivity()).addIgnoredView(hodler.getRootView());
			}
		}
		return hodler;
	}

	public interface OnScrollListener {
		void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// super runs before the listener, so the parent's scroll handling is done first.
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
	
	public void setOnScrollListener(OnScrollListener onScrollListener) {
		mOnScrollListener = onScrollListener;
	}
}
