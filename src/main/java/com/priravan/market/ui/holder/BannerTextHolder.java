/*
 * Inflates a layout that holds one TextView and shows the description from BannerTextInfo in it.
 * The image-loading methods do nothing.
 */
package com.priravan.market.ui.holder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.VersionUtils;
import com.priravan.market.model.BannerTextInfo;
import com.priravan.market.ui.MarketBaseActivity;

public class BannerTextHolder extends BaseHolder<BannerTextInfo> implements
		ImageItem {

	private TextView description;
	private MarketBaseActivity mActivity;

	private RelativeLayout mRootView;

	public BannerTextHolder(MarketBaseActivity activity,
			BannerTextInfo bannerTextInfo, ImageListAdapter adapter, boolean flying) {
		super(activity, bannerTextInfo, adapter, flying);
		mActivity = activity;
		// The view is built in the constructor, so getRootView and setupItemHolder work as soon as
		// the holder exists.
		initView();
	}

	private void initView() {
		mRootView = (RelativeLayout) mActivity
				.inflate(R.layout.banner_text_holder);
		description = (TextView) mRootView
				.findViewById(R.id.banner_text_holder_txt);
		int spacing = mActivity.getDimensionPixel(R.dimen.banner_text_spacing);
		// On Lollipop and later the text is padded above and below by the spacing. Earlier
		// versions get top padding only.
		if (VersionUtils.hasLollipop()) {
			description.setPadding(0, spacing, 0, spacing);
		} else {
			description.setPadding(0, spacing, 0, 0);
		}
	}

	private void setText(CharSequence text) {
		if (description != null) {
			description.setText(text);
		}
	}

	@Override
	public View getRootView() {
		return mRootView;
	}

	public void setupItemHolder() {
		BannerTextInfo bannerTextInfo = getData();
		// With no data, the text is left as it was.
		if (bannerTextInfo == null) {
			return;
		}
		setText(bannerTextInfo.getDescription());
	}

	@Override
	public void cancelLoadImages() {

	}

	@Override
	public void loadImages() {
	}

}
