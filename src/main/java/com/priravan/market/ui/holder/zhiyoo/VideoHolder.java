/*
 * Video row holder that reuses HeadlineHolder without adding fields or overrides.
 */
package com.priravan.market.ui.holder.zhiyoo;

import android.view.View;

import com.priravan.market.ui.MarketBaseActivity;

public class VideoHolder extends HeadlineHolder {

	public VideoHolder(View itemView, MarketBaseActivity activity) {
		super(itemView, activity);
	}
}
