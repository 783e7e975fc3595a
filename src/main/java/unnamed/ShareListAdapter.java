/*
 * Shows share targets as a list of rows, each an icon centred above a one-line title. getView
 * reuses the ShareItemHolder kept in a recycled view's tag, updating its position and data, then
 * bindItem sets the title and chooses the icon. When picture loading is disallowed, every row gets
 * one theme drawable. Otherwise checked items get a per-type background, and unchecked items go
 * through setStatus; in both cases a fixed overlay is added through setErrorIcon. The holder is
 * also a DrawableLoader callback: onShow starts a load keyed by the app name, and a result is
 * accepted only while that key is still current.
 */
package unnamed;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.AppShareInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.IconView;

import java.util.Vector;

public class ShareListAdapter extends BaseAdapter {
	private MarketBaseActivity activity;

	/**
	 * getCount and getItem tolerate a null list, but getView reads it directly.
	 */
	private Vector<AppShareInfo> shares;

	public ShareListAdapter(MarketBaseActivity activity, Vector<AppShareInfo> shares) {
		this.activity = activity;
		this.shares = shares;
	}

	@Override
	public int getCount() {
		return shares == null ? 0 : shares.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null when the list is null or the position is past its end.
		return shares != null && position < shares.size() ? shares
				.get(position) : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppShareInfo InfoItem = shares.get(position);
		ShareItemHolder itemHolder;
		// A new holder is built when there is no view to reuse or its tag is not a
		// ShareItemHolder. The tag is then set on the holder's root so later calls can reuse it.
		if (convertView == null || !(convertView.getTag() instanceof ShareItemHolder)) {
			itemHolder = new ShareItemHolder(activity, InfoItem);
			itemHolder.updatePosition(position);

			View convertView1 = itemHolder.getRootView();
			convertView1.setTag(itemHolder);
		} else {
			itemHolder = (ShareItemHolder) (convertView.getTag());
			itemHolder.updatePosition(position);
			itemHolder.setData(InfoItem);
		}
		bindItem(itemHolder, InfoItem);
		return itemHolder.getRootView();
	}

	private void bindItem(ShareItemHolder holder, AppShareInfo item) {
		// The title shows the package name, not the app name.
		holder.setTitle(item.getPackageName());
		// When picture loading is not allowed every row gets the same theme icon; per-type icons
		// apply only when it is allowed.
		if (!AppSettings.getInstance(activity).isPicLoadAllowed()) {
			holder.setIcon(activity
					.getThemeDrawable(2131231293));
		} else {
			// Checked items use a type-specific background. Types 5 and any type without a case
			// leave the icon as it was, whereas setStatus gives those types a default icon.
			if (item.isChecked()) {
				switch (item.getShareType()) {
				case 0:
					holder.setErrorIcon(activity
							.getDrawableRes(2131231724));
					break;
				case 1:
					holder.setErrorIcon(activity
							.getDrawableRes(2131231725));
					break;
				case 2:
					holder.setErrorIcon(activity
							.getDrawableRes(2131231722));
					break;
				case 3:
					holder.setErrorIcon(activity
							.getDrawableRes(2131231729));
					break;
				case 4:
					holder.setErrorIcon(activity
							.getDrawableRes(2131231727));
					break;
				case 6:
					holder.setErrorIcon(activity
							.getDrawableRes(2131231720));
					break;
				}
			} else {
				holder.setStatus(item.getShareType());
			}
		}
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position.
		return position;
	}

	/**
	 * Builds one row's views in code and tracks which icon load belongs to the row it is currently
	 * showing.
	 */
	class ShareItemHolder extends BaseItem<AppShareInfo> implements
			DrawableLoader.ImageCallback, PageRootView {

		protected RelativeLayout container;

		private IconView iconView;

		private TextView titleView;

		protected DrawableLoader imageLoader;

		/**
		 * The key of the last load that was started, kept so onShow and onHide can cancel it. It
		 * is null before the first onShow.
		 */
		protected Object loadKey;

		public ShareItemHolder(MarketBaseActivity activity, AppShareInfo data) {
			super(activity, data);
			imageLoader = DrawableLoader.getInstance(activity);
			initViews();
		}

		private void initViews() {
			container = new RelativeLayout(activity);
			iconView = new IconView(activity);
			iconView.setId(2131297530);
			iconView.setDefaultResource(2131231293);

			titleView = new TextView(activity);
			int textSize = activity
					.getThemeDimenPixelSize(2131165568);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			titleView.setTypeface(Typeface.DEFAULT);
			titleView.setEllipsize(TextUtils.TruncateAt.END);
			titleView.setTextColor(activity
					.getThemeColor(2131099839));
			titleView.setLines(1);
			titleView.setGravity(Gravity.CENTER);
			titleView.setId(2131297534);

			// 图标容器
			int iconSize = activity.getThemeDimenPixelSize(2131165981);

			RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
					iconSize, iconSize);
			iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

			container.addView(iconView, iconParams);

			RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			// The BELOW rule depends on the id given to iconView above; without it the title would
			// not be placed under the icon.
			textParams.addRule(RelativeLayout.BELOW, iconView.getId());
			textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			textParams.topMargin = activity
					.getThemeDimenPixelSize(2131165567);

			container.addView(titleView, textParams);

			int height = activity.getThemeDimenPixelSize(2131165566);
			// Full width; height comes from a theme dimension.
			container.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		}

		@Override
		public View getRootView() {
			return container;
		}

		public void setIcon(Drawable drawable) {
			setIconVisible(true);
			iconView.setContentDrawable(drawable, false);
		}

		/**
		 * The given drawable becomes the background, and one fixed drawable is always drawn on top
		 * as the content.
		 */
		public void setErrorIcon(Drawable drawable) {
			setIconVisible(true);
			iconView.setBackgroundDrawable(drawable);
			Drawable errorDrawable = activity
					.getDrawableRes(2131230954);
			iconView.setContentDrawable(errorDrawable, false);
		}

		public void setIcon(Drawable drawable, boolean changeParam) {
			setIconVisible(true);
			iconView.setContentDrawable(drawable, changeParam);
		}

		/**
		 * INVISIBLE keeps the icon's space in the layout, so hiding it does not shift the title.
		 */
		public void setIconVisible(boolean visible) {
			if (visible) {
				iconView.setVisibility(View.VISIBLE);
			} else {
				iconView.setVisibility(View.INVISIBLE);
			}
		}

		public void setTitle(CharSequence title) {
			titleView.setText(title);
		}

		@Override
		public Drawable getErrorDrawable(Object key) {
			// shouldLoadIcon always returns true here, so this always returns the DrawableCache
			// lookup.
			if (!shouldLoadIcon()) {
				return null;
			}
			return DrawableCache.getDrawable(key);
		}

		@Override
		public Drawable getLoadingDrawable(Object key) {
			// Caches under the key's hashCode as a string. It tries the loader's cached copy first
			// and then a cached URL load, which casts the key to String, so keys must be Strings.
			String cacheKey = String.valueOf(key.hashCode());
			Drawable drawable = DrawableLoader.loadDrawable(getActivity(),
					cacheKey, true, DrawableLoader.ImageSize.ICON_SHARE_IMAGELOAD);
			if (drawable != null) {
				return drawable;
			}
			return DrawableLoader.loadUrlDrawableCached(getActivity(), cacheKey,
					(String) key, true, DrawableLoader.ImageSize.ICON_SHARE_IMAGELOAD);
		}

		@Override
		public boolean needsLoad(Object key) {
			// Rejects loads for a key this holder no longer shows, which can happen after the row
			// has been reused for other data.
			if (!key.equals(getLoadKey())) {
				return false;
			}
			return canLoad();
		}

		@Override
		public void showDrawable(Object key, Drawable drawable) {
			// Drops results for an old key, so a late load cannot overwrite the icon of a reused
			// row.
			if (!key.equals(getLoadKey())) {
				return;
			}
			DrawableCache.putDrawable(key, drawable);

			DrawableCache.recycleDrawable(drawable);

			setIcon(drawable, false);
		}

		@Override
		public void onShow() {
			// The previous load is cancelled before a new one starts, so only one load per holder
			// is pending.
			imageLoader.cancel(loadKey, this);
			loadKey = getLoadKey();
			imageLoader.display(loadKey, this);
		}

		@Override
		public void onHide() {
			imageLoader.cancel(loadKey, this);
		}

		protected Object getLoadKey() {
			// The load key is the app name; getLoadingDrawable passes it on as the URL string.
			return this.getData().getAppName();
		}

		/**
		 * 是否允许加载图标
		 */
		public boolean canLoad() {
			return shouldLoadIcon();
		}

		/**
		 * 根据分享类型设置默认图标
		 * 
		 * @param status
		 */
		public void setStatus(int status) {
			// Maps share type to a default icon. Type 5 and any unlisted value get the same
			// resource that iconView uses as its default.
			switch (status) {
			case 1:
				Drawable manual = getActivity().getDrawableRes(2131231726);
				setErrorIcon(manual);
				break;
			case 2:
				Drawable built_in = getActivity().getDrawableRes(2131231723);
				setErrorIcon(built_in);
				break;
			case 3:
				Drawable browser = getActivity().getDrawableRes(2131231730);
				setErrorIcon(browser);
				break;
			case 4:
				Drawable store = getActivity().getDrawableRes(2131231728);
				setErrorIcon(store);
				break;
			case 6:
				Drawable mobileHelper = getActivity().getDrawableRes(2131231721);
				setErrorIcon(mobileHelper);
				break;
			case 5:
			default:
				Drawable x5 = getActivity().getDrawableRes(
						2131231293);
				setErrorIcon(x5);
			}
		}

		public boolean shouldLoadIcon() {
			return true;
		}

	}

}
