package com.priravan.market.ui.holder;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AreaItemInfo;
import com.priravan.market.ui.MarketBaseActivity;

/**
 * 游戏攻略: the guide items come as the same area items as the news and show in the same row.
 */
public class AppIntroductionRaiderHolder extends AppIntroductionNewsHolder {

	public AppIntroductionRaiderHolder(MarketBaseActivity activity, AreaItemInfo item, AppInfo appInfo) {
		super(activity, item, appInfo);
	}
}
