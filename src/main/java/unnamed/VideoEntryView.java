/*
 * Builds a horizontal row with an icon, a label and an optional arrow for an app. The icon loads
 * through ImageLoader4, with the app's icon URL as the key. onShow cancels any earlier request for
 * that key, clears the icon and requests it again. The loader callbacks accept only the current
 * key and use the small-drawable cache. bindInfo hides the row when there is no data and otherwise
 * sets the label.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;

public class VideoEntryView extends BaseItem<AppInfo> implements ImageLoader4.ImageCallback, PageRootView {

	private ImageView iconView;
	private TextView labelView;
	private ImageView arrowView;
	private LinearLayout rootLayout;
	private ImageLoader4 imageLoader;

	public VideoEntryView(MarketBaseActivity activity, AppInfo data) {
		super(activity, data);
		imageLoader = ImageLoader4.getInstance(activity);
		createViews();
	}

	@Override
	public View getRootView() {
		return rootLayout;
	}

	/**
	 * Null when there is no data; the icon URL serves as both the loader key and the cache key.
	 */
	public String getAppKey() {
		if (getData3() == null) {
			return null;
		}
		return getData3().getIconUrl();
	}

	public void setIcon(Drawable drawable) {
		if (iconView != null) {
			iconView.setImageDrawable(drawable);
		}
	}

	public void setArrowVisible(boolean visible) {
		if (arrowView != null) {
			arrowView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * The drawable used when isDown is false is also the arrow's starting image from createViews.
	 */
	public void setArrowImage(boolean isDown) {
		if (arrowView != null) {
			if (isDown) {
				arrowView.setImageResource(2131230828);
			} else {
				arrowView.setImageResource(2131230833);
			}
		}
	}

	public void setLabel(String label) {
		if (labelView != null) {
			labelView.setText(label);
		}
	}

	public void setRowClickListener(View.OnClickListener listener) {
		if (rootLayout != null) {
			rootLayout.setOnClickListener(listener);
		}
	}

	public void setRowClickable(boolean clickable) {
		if (rootLayout != null) {
			rootLayout.setClickable(clickable);
		}
	}

	/**
	 * Edits the icon's existing LayoutParams in place, then requestLayout applies the new square
	 * size.
	 */
	public void setIconSize(int size) {
		if (iconView != null) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iconView.getLayoutParams();
			lp.height = size;
			lp.width = size;
			iconView.requestLayout();
		}
	}

	public void setLabelSize(int size) {
		if (labelView != null) {
			labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}

	public void setLabelSelected(boolean selected) {
		if (labelView != null) {
			labelView.setSelected(selected);
		}
	}

	/**
	 * Called from the constructor. The icon and the arrow are squares sized by theme dimensions,
	 * and the arrow starts hidden.
	 */
	public void createViews() {
		rootLayout = new LinearLayout(activity);
		rootLayout.setOrientation(LinearLayout.HORIZONTAL);
		rootLayout.setGravity(Gravity.CENTER_VERTICAL);
		int padding = activity.dpToPx(3.0F);

		iconView = new ImageView(activity);
		iconView.setBackgroundResource(2131231293);
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(getActivity6().getThemeDimenPixelSize(2131165887),
				getActivity6().getThemeDimenPixelSize(2131165887));
		iconParams.leftMargin = padding;
		iconParams.rightMargin = activity.dpToPx(2.0F);
		rootLayout.addView(iconView, iconParams);

		labelView = new TextView(activity);
		labelView.setText("腾讯视频");
		labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity6().getThemeDimenPixelSize(2131165647));
		// A color state list lets the label color follow setLabelSelected.
		labelView.setTextColor(activity.getThemeColorStateList(2131099950));
		LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		labelParams.bottomMargin = padding;
		labelParams.topMargin = padding;
		labelParams.rightMargin = padding;
		rootLayout.addView(labelView, labelParams);

		arrowView = new ImageView(activity);
		arrowView.setVisibility(View.GONE);
		arrowView.setImageResource(2131230833);
		int arrowWidth = getActivity6().getThemeDimenPixelSize(2131166099);
		LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(arrowWidth, arrowWidth);
		arrowParams.rightMargin = padding;
		rootLayout.addView(arrowView, arrowParams);
	}

	public void bindInfo() {
		AppInfo appInfo = getData3();
		if (appInfo == null) {
			rootLayout.setVisibility(View.GONE);
			return;
		}
		rootLayout.setVisibility(View.VISIBLE);
		setLabel(appInfo.getLabel());
	}

	/**
	 * Cancelling and clearing first means the previous icon is not shown while the new one loads.
	 */
	@Override
	public void onShow() {
		imageLoader.cancel(getAppKey(), this);
		setIcon(null);
		imageLoader.display(getAppKey(), this);
	}

	@Override
	public void initViews() {
		imageLoader.cancel(getAppKey(), this);
	}

	/**
	 * Returns a cached small drawable only when loading is enabled and the key is the current one;
	 * otherwise it returns null.
	 */
	@Override
	public Drawable getLoadingDrawable(Object key) {
		if (this.isImageLoadEnabled()) {
			Drawable d = DrawableCache
					.getSmallDrawable(key);
			if (d != null && this.getAppKey().equals(key)) {
				return d;
			}
		}
		return null;
	}

	/**
	 * Tries an icon stored under the key's hashCode string, then downloads the URL under that
	 * name; the key must be a String.
	 */
	@Override
	public Drawable getErrorDrawable(Object key) {
		String halfKey = String.valueOf(key.hashCode());
		Drawable d = ImageLoader4.loadIcon(this.activity, halfKey, false);
		if (d != null) {
			return d;
		}
		return ImageLoader4.loadUrlDrawable(this.activity, halfKey,
				(String) key, false);
	}

	@Override
	public boolean needsLoad(Object key) {
		// Only the current key is loaded, and only while picture loading is allowed.
		if (key != null && this.getAppKey().equals(key)) {
			return this.isImageLoadEnabled();
		}
		return false;
	}

	@Override
	public void showDrawable(Object key, Drawable drawable) {
		// Every result is cached, even one for a key that is no longer current, but only a
		// non-null drawable for the current key is bound.
		DrawableCache.putSmallDrawable(key, drawable);
		DrawableCache.recycleSmallDrawable(drawable);
		if (drawable != null && this.getAppKey().equals(key)) {
			this.setIcon(drawable);
		}
	}

	public boolean isImageLoadEnabled() {
		return AppSettings.getInstance(this.activity).isPicLoadAllowed();
	}
}
