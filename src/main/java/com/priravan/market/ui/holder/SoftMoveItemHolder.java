/*
 * Binds an installed app to a list row that has one action button: the layout supplies the title,
 * subtitle and size views, the icon view is hidden, and createOperationView builds the button
 * whose clicks onClick forwards to the operation listener. Icon loading shares iconFromPackage
 * across onLoadStart, loadInBackground and onLoadComplete. A row that shows size text for an app
 * with level -1 and no size yet starts a PkgSizeObserver query; its result is stored in the model
 * and written back into the size view as a labelled, formatted size.
 */
package com.priravan.market.ui.holder;

import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.ReflectUtils;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.PackageSizeManager;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.ui.MarketBaseActivity;

import unnamed.FormatUtils;
import unnamed.R;

public class SoftMoveItemHolder extends BaseAppItemHolder<InstalledAppInfo>
		implements View.OnClickListener {

	public TextView titleView;
	private ImageView iconView;
	private TextView sizeView;
	private TextView subtitleView;

	private OnOperationClickListener operationClickListener;

	/**
	 * True only when loadInBackground got the package's own icon; no getCachedImage override sets
	 * it here, so an icon served from the cache keeps the false value set in onLoadStart.
	 */
	private boolean iconFromPackage;

	public SoftMoveItemHolder(MarketBaseActivity activity,
			ImageListAdapter parent, InstalledAppInfo data) {
		super(activity, parent, data);
	}

	public void setTxtTitle(CharSequence title) {
		if (title != null) {
			blockLayoutRequest();
			titleView.setText(title);
			unblockLayoutRequest();
		}
	}

	public void setLocationIcon(Drawable icon) {
		if (icon != null) {
			blockLayoutRequest();
			iconView.setImageDrawable(icon);
			unblockLayoutRequest();
		}
	}

	public void setTxtLeftInfo(String sizeString) {
		if (sizeString != null) {
			blockLayoutRequest();
			sizeView.setText(sizeString);
			unblockLayoutRequest();

			// A size query ends by calling this again with the size it stored, so only a row
			// whose size is not known yet asks for it.
			if (getData().getAppLevel() == -1 && getData().getAppSize() <= 0) {
				PackageSizeManager.getPkgSizeInfo(getActivity()
						.getPackageManager(), getData().getPackageName(),
						new PkgSizeObserver(getData()));
			}
		}
	}

	public void setTxtCenterInfo(CharSequence text) {
		// A null text and a missing subtitle view both leave the row unchanged.
		if (text != null && subtitleView != null) {
			blockLayoutRequest();
			subtitleView.setText(text);
			unblockLayoutRequest();
		}
	}

	@Override
	public void setOnOperationClickListener(OnOperationClickListener l) {
		operationClickListener = l;
	}

	/**
	 * Nothing is released on recycle; a pending size query still holds its own model reference.
	 */
	public void onRecycled() {
		// do nothing.
	}

	@Override
	public Object getIconKey() {
		InstalledAppInfo data = getData();
		if (data != null) {
			return data.getPackageName();
		}

		return null;
	}

	@Override
	public Object getDecorKey() {
		return null;
	}

	@Override
	public String getIconGifUrl() {
		return null;
	}

	// ------------------------------------------------------------------------
	// override
	// ------------------------------------------------------------------------
	@Override
	public View createContentView() {

		// The row content is looked up by a fixed resource id; if it is absent, no view fields are
		// set and null is returned.
		View container = findViewById2(2131427511);

		if (container != null) {
			titleView = (TextView) container
					.findViewById(R.id.list_item_title);
			titleView.setTypeface(Typeface.DEFAULT);
			titleView.setEllipsize(TextUtils.TruncateAt.END);
			titleView.setHorizontalFadingEdgeEnabled(false);
			titleView.setFadingEdgeLength(0);

			iconView = (ImageView) container.findViewById(R.id.list_item_icon);
			// The icon view is hidden, although setLocationIcon and the icon load still write to
			// it.
			iconView.setVisibility(View.GONE);
			subtitleView = (TextView) container
					.findViewById(R.id.list_item_subtitle);
			ViewGroup.LayoutParams param = subtitleView.getLayoutParams();

			// delete subtitleView in item layout margin
			if (param instanceof RelativeLayout.LayoutParams) {
				((RelativeLayout.LayoutParams) param).setMargins(0, 0, 0, 0);
			}

			// The size view is cut with an ellipsis and widened to its parent when its params are
			// RelativeLayout params.
			sizeView = (TextView) container.findViewById(R.id.app_size_view);
			if (sizeView != null) {
				sizeView.setEllipsize(TextUtils.TruncateAt.END);
				param = sizeView.getLayoutParams();
				if (param instanceof RelativeLayout.LayoutParams) {
					((RelativeLayout.LayoutParams) param).width = ViewGroup.LayoutParams.MATCH_PARENT;
				}
			}
		}

		return container;
	}

	@Override
	public int getOperatorWidth() {
		// Reports the small action width to the base class, while createOperationView lays the
		// button out at the full action_button_width.
		return getActivity().getThemeDimenPixelSize(
				R.dimen.action_button_width_small);
	}

	@Override
	public View createOperationView() {
		// The button sits in a RelativeLayout wrapper so it can be centred vertically at a fixed
		// size; clicks land on the wrapper.
		RelativeLayout actionLayout = new RelativeLayout(getThemeContext());

		// mTxtOp is a superclass field; it is replaced on each call, so only the most recent
		// action view is updated.
		mTxtOp = new TextView(getThemeContext());
		mTxtOp.setGravity(Gravity.CENTER);
		mTxtOp.setBackgroundDrawable(getActivity().getThemeDrawable(
				R.drawable.action_button));
		// The size is given in pixels because getDimenPixelSize has already converted it.
		mTxtOp.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
				.getDimenPixelSize(R.dimen.action_text_size));
		// The text view takes its pressed state from the wrapper, so the action_button background
		// and the colour list react when the wrapper is pressed.
		mTxtOp.setDuplicateParentStateEnabled(true);
		mTxtOp.setTextColor(getActivity().getThemeColorStateList(
				R.color.action_text_color));

		int width = getActivity().getThemeDimenPixelSize(
				R.dimen.action_button_width);
		int height = getActivity().getThemeDimenPixelSize(
				R.dimen.action_button_height);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width, height);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		actionLayout.addView(mTxtOp, params);
		// onClick acts only when the clicked view equals getOperationView(), so this wrapper has
		// to be the view the base class keeps as the operation view.
		actionLayout.setOnClickListener(this);

		return actionLayout;
	}

	/**
	 * Sizes the move button to the standard action button, as createOperationView first lays it out.
	 */
	public void setThreeBtnPamars() {
		// Does nothing until mTxtOp has layout params, which it gets once it is added to its
		// wrapper.
		if (mTxtOp != null) {
			ViewGroup.LayoutParams params = mTxtOp.getLayoutParams();
			if (params != null) {
				params.width = getActivity().getThemeDimenPixelSize(R.dimen.action_button_width);
				params.height = getActivity().getThemeDimenPixelSize(R.dimen.action_button_height);
				mTxtOp.setLayoutParams(params);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the operation view is handled; any other view is ignored.
		if (v == getOperationView()) {
			if (v == getOperationView() && operationClickListener != null) {
				operationClickListener.onOperationClick(this);
			}
		}
	}

	@Override
	public boolean onLoadStart(Object key) {
		iconFromPackage = false;
		return super.onLoadStart(key);
	}

	@Override
	public Drawable loadInBackground(Object key) {
		PackageManager pm = getActivity().getPackageManager();
		ApplicationInfo info = getData().getApplicationInfo();
		if (info == null) {
			return null;
		}

		// Loads the app's own icon resource through the PackageManager; if that fails,
		// ApplicationInfo.loadDefaultIcon is called by reflection instead.
		Drawable drawable = pm.getDrawable(info.packageName, info.icon, info);
		if (drawable != null) {
			iconFromPackage = true;
			return drawable;
		}

		iconFromPackage = false;
		return ReflectUtils.invoke(Drawable.class,
				ApplicationInfo.class, "loadDefaultIcon",
				new Class[] { PackageManager.class }, info, new Object[] { pm },
				true);
	}

	@Override
	public void onLoadComplete(Object key, Drawable drawable) {
		super.onLoadComplete(key, drawable);
		// Runs after the base class has taken the drawable; any icon this load did not fetch from
		// the package, cached ones included, has its cache entry removed by key.
		if (!iconFromPackage) {
			ImageMemCache.removeIcon(key);
		}
	}

	class PkgSizeObserver extends IPackageStatsObserver.Stub {
		InstalledAppInfo mData;

		PkgSizeObserver(InstalledAppInfo data) {
			mData = data;
		}

		@Override
		public void onGetStatsCompleted(final PackageStats pStats, boolean arg1)
				throws RemoteException {
			// As in the installed-list observer, a failed query that delivers no stats leaves
			// the row as it is.
			if (pStats == null) {
				return;
			}
			getActivity().post2(new Runnable() {
				@Override
				public void run() {
					// The size counts code plus data, for example 40,000,000 + 8,000,000 =
					// 48,000,000 bytes, and the label puts the theme string before
					// FormatUtils.formatSize.
					long size = pStats.codeSize + pStats.dataSize;
					mData.setAppSize(size);
					// Calling setTxtLeftInfo again re-checks the size: a stored size above 0
					// starts no further query, while a total of 0 starts one more.
					setTxtLeftInfo(getActivity().getThemeString(
							R.string.hms_app_occupy_rom_space)
							+ FormatUtils.formatSize(size));
				}
			});
		}
	}
}
