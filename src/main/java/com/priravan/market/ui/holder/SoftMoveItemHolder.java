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

import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.ui.MarketBaseActivity;

import unnamed.AppItemHolder;
import unnamed.DrawableCache;
import unnamed.FormatUtils;
import unnamed.ListItemController;
import unnamed.PackageSizeReflector;
import unnamed.R;
import unnamed.ReflectUtil;

/**
 * Row holder for the app-move list; the icon is hidden, and a finished size query rewrites this
 * row's size text.
 */
public class SoftMoveItemHolder extends AppItemHolder<InstalledAppInfo>
		implements View.OnClickListener {

	public TextView titleView3;
	private ImageView iconView3;
	private TextView sizeView;
	private TextView subtitleView;

	private AppItemListener clickListener3;

	private boolean iconFromPackage;

	public SoftMoveItemHolder(MarketBaseActivity activity,
			ListItemController parent, InstalledAppInfo data) {
		super(activity, parent, data);
	}

	public void setTitle7(CharSequence title) {
		if (title != null) {
			lockLayout();
			titleView3.setText(title);
			unlockLayout();
		}
	}

	public void setIcon(Drawable icon) {
		if (icon != null) {
			lockLayout();
			iconView3.setImageDrawable(icon);
			unlockLayout();
		}
	}

	public void setSize(String sizeString) {
		if (sizeString != null) {
			lockLayout();
			sizeView.setText(sizeString);
			unlockLayout();

			// Each size query ends by calling setSize again; the loop stops only once the app
			// level is no longer -1.
			if (getData3().getAppLevel() == -1) {
				PackageSizeReflector.getPackageSize(getActivity6()
						.getPackageManager(), getData3().getPackageName(),
						new PkgSizeObserver(getData3()));
			}
		}
	}

	public void setSubtitle(CharSequence text) {
		if (text != null && subtitleView != null) {
			lockLayout();
			subtitleView.setText(text);
			unlockLayout();
		}
	}

	@Override
	public void setExpandListener(AppItemListener l) {
		clickListener3 = l;
	}

	public void onRecycled() {
		// do nothing.
	}

	@Override
	public Object getPrimaryKey() {
		InstalledAppInfo data = getData3();
		if (data != null) {
			return data.getPackageName();
		}

		return null;
	}

	@Override
	public Object getSecondaryKey() {
		return null;
	}

	@Override
	public String getImageUrl() {
		return null;
	}

	// ------------------------------------------------------------------------
	// override
	// ------------------------------------------------------------------------
	@Override
	public View createLeftView() {

		View container = findViewById2(2131427511);

		if (container != null) {
			titleView3 = (TextView) container
					.findViewById(R.id.list_item_title);
			titleView3.setTypeface(Typeface.DEFAULT);
			titleView3.setEllipsize(TextUtils.TruncateAt.END);
			titleView3.setHorizontalFadingEdgeEnabled(false);
			titleView3.setFadingEdgeLength(0);

			iconView3 = (ImageView) container.findViewById(R.id.list_item_icon);
			// The icon is hidden, so icon loading still runs but nothing from it is visible.
			iconView3.setVisibility(View.GONE);
			subtitleView = (TextView) container
					.findViewById(R.id.list_item_subtitle);
			ViewGroup.LayoutParams param = subtitleView.getLayoutParams();

			// delete subtitleView in item layout margin
			if (param instanceof RelativeLayout.LayoutParams) {
				((RelativeLayout.LayoutParams) param).setMargins(0, 0, 0, 0);
			}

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
	public int getActionWidth() {
		// The reported width uses the small dimen, while the button itself is laid out with the
		// full action_button_width.
		return getActivity6().getThemeDimenPixelSize(
				R.dimen.action_button_width_small);
	}

	@Override
	public View createActionView() {
		RelativeLayout actionLayout = new RelativeLayout(getContext3());

		// statusView is a superclass field; it is replaced on each call, so only the most recent
		// action view is updated.
		statusView = new TextView(getContext3());
		statusView.setGravity(Gravity.CENTER);
		statusView.setBackgroundDrawable(getActivity6().getThemeDrawable(
				R.drawable.action_button));
		statusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity6()
				.getDimenPixelSize(R.dimen.action_text_size));
		// The text duplicates the parent state, so the color state list follows presses on the
		// surrounding layout.
		statusView.setDuplicateParentStateEnabled(true);
		statusView.setTextColor(getActivity6().getThemeColorStateList(
				R.color.action_text_color));

		int width = getActivity6().getThemeDimenPixelSize(
				R.dimen.action_button_width);
		int height = getActivity6().getThemeDimenPixelSize(
				R.dimen.action_button_height);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width, height);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		actionLayout.addView(statusView, params);
		// Clicks register on the wrapping layout, which is what getActionView compares against in
		// onClick.
		actionLayout.setOnClickListener(this);

		return actionLayout;
	}

	@Override
	public void onClick(View v) {
		if (v == getActionView()) {
			if (v == getActionView() && clickListener3 != null) {
				clickListener3.onActionClick(this);
			}
		}
	}

	@Override
	public boolean needsLoad(Object key) {
		iconFromPackage = false;
		return super.needsLoad(key);
	}

	@Override
	public Drawable getLoadingDrawable(Object key) {
		PackageManager pm = getActivity6().getPackageManager();
		ApplicationInfo info = getData3().getApplicationInfo();
		if (info == null) {
			return null;
		}

		Drawable drawable = pm.getDrawable(info.packageName, info.icon, info);
		if (drawable != null) {
			iconFromPackage = true;
			return drawable;
		}

		// The fallback default icon is marked as not package-sourced, so showDrawable removes it
		// from the cache.
		iconFromPackage = false;
		return ReflectUtil.invokeMethod(Drawable.class,
				ApplicationInfo.class, "loadDefaultIcon",
				new Class[] { PackageManager.class }, info, new Object[] { pm },
				true);
	}

	@Override
	public void showDrawable(Object key, Drawable drawable) {
		super.showDrawable(key, drawable);
		if (!iconFromPackage) {
			DrawableCache.removeDrawable(key);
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
			// Unlike the installed-list observer, pStats is not null-checked here, so a null
			// result fails inside the posted task.
			getActivity6().post2(new Runnable() {
				@Override
				public void run() {
					long size = pStats.codeSize + pStats.dataSize;
					mData.setAppSize(size);
					// The text is the themed label followed by the formatted byte count from
					// codeSize + dataSize.
					setSize(getActivity6().getThemeString(
							R.string.hms_app_occupy_rom_space)
							+ FormatUtils.formatSize(size));
				}
			});
		}
	}
}
