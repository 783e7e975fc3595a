/*
 * A plain holder, not a BaseHolder, that inflates a certification layout and fills its app icon
 * and name.
 */
package com.priravan.market.ui.holder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.market.ui.MarketBaseActivity;

public class SafeCertificationHolder {
	private MarketBaseActivity mActivity;
	private ImageView mIcon;
	private TextView mTxtAppName;

	public SafeCertificationHolder(MarketBaseActivity activity) {
		mActivity = activity;
	}

	/**
	 * createContentView must run first because it assigns mIcon and mTxtAppName; until then both
	 * setters throw NullPointerException.
	 */
	public void setAppIcon(Drawable drawable) {
		mIcon.setImageDrawable(drawable);
	}

	public void setAppName(CharSequence appname) {
		mTxtAppName.setText(appname);
	}

	public View createContentView() {
		View content = mActivity.inflate(R.layout.safe_certification_content);
		mIcon = (ImageView) content.findViewById(R.id.img_icon);
		mTxtAppName = (TextView) content.findViewById(R.id.txt_appname);
		return content;
	}
}
