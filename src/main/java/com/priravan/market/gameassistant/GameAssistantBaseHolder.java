/*
 * Base for list row holders. It keeps the Context, the bound data item and the row position, and
 * offers dp-to-pixel conversion for subclasses.
 */
package com.priravan.market.gameassistant;

import android.content.Context;

public abstract class GameAssistantBaseHolder<Data> {

	protected Context mContext;

	private Data mData;

	private int mPosition;

	public GameAssistantBaseHolder(Context context) {
		mContext = context;
	}
	
	/**
	 * @return the mData
	 */
	public Data getData() {
		return mData;
	}

	/**
	 * @param mData
	 *            the mData to set
	 */
	public void setData(Data mData) {
		this.mData = mData;
	}

	public void setPosition(int position) {
		mPosition = position;
	}

	public int dip2px(int dip) {
		float scale = mContext.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel. Example: 5 dp at density 1.5 gives 7.5 + 0.5 = 8.
		return (int) (dip * scale + 0.5);
	}

}
