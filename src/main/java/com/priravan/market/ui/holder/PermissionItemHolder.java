/*
 * Builds one row of a permission list. The constructor inflates the row layout, gives it a fixed
 * height for use inside an AbsListView, and keeps the icon, group title and detail text views so
 * the setters can fill them later. createContentView returns that row, or a blank View when
 * inflation returned null.
 */
package com.priravan.market.ui.holder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.market.ui.MarketBaseActivity;

public class PermissionItemHolder {

	// Activity实例化Holder
	private MarketBaseActivity mActivity;

	// 条目跟布局
	private View mRootView;

	// 权限类型的icon
	private ImageView mPermissionIcon;

	// 权限分组
	private TextView mPermissionGroup;

	// 权限的具体信息
	private TextView mPermissionInfo;

	public PermissionItemHolder(MarketBaseActivity activity) {
		mActivity = activity;

		initView();
	}

	/**
	 * 设置权限类型的Icon
	 * 
	 * @param drawable
	 */
	public void setPermissionDrawable(Drawable drawable) {
		// A null drawable leaves whatever icon the layout already shows.
		if (drawable != null) {
			mPermissionIcon.setImageDrawable(drawable);
		}
	}

	/**
	 * 设置权限的分组名字
	 * 
	 * @param sequence
	 */
	public void setPermissionTitle(CharSequence sequence, int textColor) {
		// A null title skips the color change too, so the color and the text are only updated
		// together.
		if (sequence != null) {
			mPermissionGroup.setTextColor(textColor);
			mPermissionGroup.setText(sequence);
		}
	}

	/**
	 * 设置权限的详细信息
	 * 
	 * @param sequence
	 */
	public void setPermissionInfo(CharSequence sequence) {
		if (sequence != null) {
			mPermissionInfo.setText(sequence);
		}
	}

	/**
	 * 实例化各种对象
	 */
	private void initView() {
		View rootView = mActivity.inflate(R.layout.permission_info_content);
		if (rootView != null) {
			// AbsListView.LayoutParams is used because the row is handed to a list; the height
			// comes from a dimension resource rather than from the layout itself.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					mActivity.getDimensionPixel(R.dimen.detail_permission_item_height));
			rootView.setLayoutParams(params);

			mPermissionIcon = (ImageView) rootView
					.findViewById(R.id.img_permission_icon);
			mPermissionGroup = (TextView) rootView
					.findViewById(R.id.txt_permission_title);
			mPermissionInfo = (TextView) rootView
					.findViewById(R.id.txt_permission_info);

			this.mRootView = rootView;

		} else {
			mRootView = new View(mActivity);
		}
	}

	public View createContentView() {
		return mRootView;
	}
}
