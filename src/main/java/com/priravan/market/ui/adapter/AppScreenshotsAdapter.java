/*
 * Supplies one screenshot view per entry of mScreenshots, each driven by an AppScreenshotHolder
 * that gets the image string, its wifi variant and two thumbnail keys from the same index. getView
 * reuses a holder through the view's tag, starts its image loading and records it in mCacheMap by
 * its data string. releaseImage clears the image on every recorded holder and empties the map. The
 * thumbnail arrays are read at each position, so they need at least as many entries as
 * mScreenshots.
 */
package com.priravan.market.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.priravan.common.util.LogUtils;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.holder.AppScreenshotHolder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class AppScreenshotsAdapter extends BaseAdapter {
	private String[] mScreenshots;
	private String[] mThumbnailScreenshots;
	private String[] mScreenshotsWIFI;
	private String[] mThumbnailScreenshotsWifi;
	private MarketBaseActivity mActivity;

	/**
	 * Holders keyed by data string; the first holder seen for a string stays, and the map is
	 * emptied by releaseImage.
	 */
	private Map<String, AppScreenshotHolder> mCacheMap;

	public AppScreenshotsAdapter(MarketBaseActivity activity,
			String[] thumbnailSceenshots, String[] thumbnailScreenshotsWifi,
			String[] screenshots, String[] screenshotsWIFI) {
		this.mActivity = activity;
		this.mThumbnailScreenshots = thumbnailSceenshots;
		this.mThumbnailScreenshotsWifi = thumbnailScreenshotsWifi;
		this.mScreenshots = screenshots;
		this.mScreenshotsWIFI = screenshotsWIFI;

		mCacheMap = new HashMap<>();
	}

	/**
	 * Replaces three of the arrays and refreshes the view; mThumbnailScreenshotsWifi keeps the
	 * value set in the constructor.
	 */
	public void setData(String[] thumbnailSceenshots, String[] screenshots,
			String[] screenshotsWIFI) {
		this.mThumbnailScreenshots = thumbnailSceenshots;
		this.mScreenshots = screenshots;
		this.mScreenshotsWIFI = screenshotsWIFI;
		this.mActivity.refreshAdapterViewSafe(this);
	}

	@Override
	public int getCount() {
		// The count comes from mScreenshots alone; a null array gives 0.
		return mScreenshots != null ? mScreenshots.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return mScreenshots != null ? (position < mScreenshots.length ? mScreenshots[position] : null)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String data = (String) getItem(position);

		String wifiData = null;
		// A null or shorter wifi array leaves wifiData null and logs an error instead of failing
		// the row.
		try {
			wifiData = mScreenshotsWIFI[position];
		} catch (Exception e) {
			LogUtils.e("[getview] postion in ScreenshotsWIFI error!!");
		}

		// A position with no screenshot returns the recycled view unchanged.
		if (data == null)
			return convertView;
		AppScreenshotHolder ith;
		if (convertView != null && convertView.getTag() instanceof AppScreenshotHolder) {
			ith = (AppScreenshotHolder) convertView.getTag();
			ith.setPosition(position);
			ith.setThumbKey(mThumbnailScreenshots[position]);
			ith.setThumbKeyWifi(mThumbnailScreenshotsWifi[position]);
			ith.setDataWIFI(wifiData);
			ith.setData(data);
		} else {
			ith = new AppScreenshotHolder(mActivity, data, wifiData,
					mThumbnailScreenshots[position],
					mThumbnailScreenshotsWifi[position]);
			ith.setPosition(position);
			ith.getRootView().setTag(ith);
		}

		ith.loadImages();

		if (!mCacheMap.containsKey(ith.getData())) {
			mCacheMap.put(ith.getData(), ith);
		}
		return ith.getRootView();
	}

	/**
	 * After this call the map is empty, and later getView calls fill it again.
	 */
	public void releaseImage() {
		if (mCacheMap != null) {
			for (Iterator<Entry<String, AppScreenshotHolder>> iter = mCacheMap
					.entrySet().iterator(); iter.hasNext();) {
				Map.Entry<String, AppScreenshotHolder> entry = iter.next();
				String key = entry.getKey();
				if (mCacheMap.containsKey(key)) {
					entry.getValue().setImage(null);
				}
			}

			mCacheMap.clear();
		}
	}
}
