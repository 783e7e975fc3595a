/*
 * Builds a list item that shows an icon, or an animated movie in the same spot, above a title, and
 * loads its images through ImageLoader4 callbacks. Subclasses supply three keys: the image key, a
 * fallback key and the image URL. onShow cancels earlier requests, resets the load state and
 * starts loads for all three; the loader then calls needsLoad, getLoadingDrawable,
 * getErrorDrawable and showDrawable for each key. The fields loaded, pendingDrawable, skipFadeIn
 * and pendingRetry carry state between those callbacks. Because the constructor calls initLayout,
 * overrides of createContentLayout, createExtraView, getIconSize or getTitleWidth run before the
 * subclass constructor body.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;

public abstract class AbstractImageItem<Data> extends BaseItem<Data> implements ImageLoader4.ImageCallback, PageRootView {
	protected View rootLayout;
	protected TextView titleView;
	protected IconView iconView;
	protected GifImageView movieView;
	/**
	 * True only while a setter changes a child view, so the root's requestLayout override drops
	 * the layout request that change triggers.
	 */
	protected boolean suppressLayout = false;
	/**
	 * When true, the root passes every layout request through, whatever suppressLayout says.
	 */
	boolean allowLayout = false;
	private ImageLoader4 imageLoader;
	/**
	 * Image key last bound with fade-in; showImage compares it by reference, so binding the same
	 * key object again skips the fade.
	 */
	private Object shownKey;
	/**
	 * Image key of the last onShow, kept so onShow and initViews can cancel that request even if
	 * getImageKey has changed since.
	 */
	private Object currentKey;
	private Object fallbackKey;
	/**
	 * Fallback drawable that arrived before the main image; it is applied as the icon decoration
	 * once the main image is shown.
	 */
	private Drawable pendingDrawable;
	private boolean loaded;
	/**
	 * Set by a cache hit in getLoadingDrawable. It makes the next main-key showDrawable bind
	 * without fading.
	 */
	private boolean skipFadeIn;
	/**
	 * True when the URL's movie was already cached at onShow; it suppresses one rebind in
	 * showDrawable's URL branch.
	 */
	private boolean pendingRetry;
	private ListItemController mediaControl;

	/**
	 * A null controller is allowed. It is stored as mediaControl, and showMovieOrIcon then leaves
	 * the movie's paused state untouched.
	 */
	public AbstractImageItem(MarketBaseActivity activity, Data data, ListItemController control) {
		super(activity, data, control);
		imageLoader = ImageLoader4.getInstance(activity);
		mediaControl = control;
		if (control != null) {
			control.setProgressVisible(true);
		}
		initLayout();
	}

	protected abstract Object getImageKey();

	protected abstract Object getFallbackKey();

	public abstract String getImageUrl();

	@Override
	public View getRootView() {
		return rootLayout;
	}

	/**
	 * With fadein, a repeated call for the same key binds without fading, so each image key fades
	 * in once. Without fadein it always binds, which lets onShow() clear the icon
	 * with null.
	 */
	public void showImage(Drawable drawable, boolean fadein) {
		if (fadein) {
			// 设置shownKey变量表示显示了一张图片
			if (shownKey != getImageKey()) {
				fadein = true;
			} else {
				fadein = false;
			}
			if (!fadein) {
				Logger.log("ignore repeat fadein. Key:" + getImageKey());
			}
			shownKey = getImageKey();
		}
		bindIcon(iconView, movieView, drawable, fadein, getImageUrl(), mediaControl, shouldLoadImages());
	}

	/**
	 * Shows the movie view only when the URL is non-blank and its movie is already in
	 * DrawableCache; otherwise it shows the static icon. INVISIBLE rather than GONE keeps both
	 * views holding their space.
	 */
	public void showMovieOrIcon(Drawable drawable, boolean fadein) {
		if (ImageUtils.isNotBlank(getImageUrl()) && DrawableCache.getMovie(getImageUrl()) != null) {
			iconView.setVisibility(View.INVISIBLE);
			movieView.setVisibility(View.VISIBLE);
			boolean is = movieView.setMovieFromObject(getImageUrl());
			Logger.print("----setMovieByteDrawable---" + is + "---" + titleView.getText());
			if (mediaControl != null) {
				// The boolean returned by clearDownloadProgress decides whether the movie starts
				// paused.
				movieView.setPaused(mediaControl.clearDownloadProgress());
			}
		} else {
			iconView.setVisibility(View.VISIBLE);
			movieView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * onShow calls this with null to clear the decoration.
	 */
	public void setIconDrawable(Drawable icon) {
		suppressLayout = true;
		iconView.setDecorDrawable(icon);
		suppressLayout = false;
	}

	/**
	 * Unlike the other setters, this one is not wrapped in suppressLayout, so a new title still
	 * requests layout.
	 */
	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	public void setTitleSize(int unit, float size) {
		suppressLayout = true;
		titleView.setTextSize(unit, size);
		suppressLayout = false;
	}

	public void setTitleColor(int color) {
		suppressLayout = true;
		titleView.setTextColor(color);
		suppressLayout = false;
	}

	/**
	 * Uses the same dimension as getIconSize, so the title is as wide as the icon unless a
	 * subclass overrides one of them.
	 */
	protected int getTitleWidth() {
		return getResources2().getDimensionPixelSize(2131165725);
	}

	@SuppressLint("NewApi")
	protected void initLayout() {
		// The override drops a request only while suppressLayout is true and allowLayout is false;
		// in every other case it calls super.
		RelativeLayout root = new RelativeLayout(getActivity6()) {
			@Override
			public void requestLayout() {
				if (allowLayout) {
					super.requestLayout();
				} else {
					if (!suppressLayout) {
						super.requestLayout();
					}
				}
			}
		};
		View contentView = createContentLayout();
		RelativeLayout.LayoutParams contentViewLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		contentViewLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		root.addView(contentView, contentViewLp);
		View extraView = createExtraView();
		if (extraView != null) {
			RelativeLayout.LayoutParams extraViewLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			extraViewLp.topMargin = getResources2().getDimensionPixelSize(2131165467);
			// BELOW needs an id on the content view; the default createContentLayout sets it to
			// 16.
			extraViewLp.addRule(RelativeLayout.BELOW, contentView.getId());
			extraViewLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			root.addView(extraView, extraViewLp);
		}
		rootLayout = root;
	}

	/**
	 * The icon and the movie view get the same size, margins and centering, so showMovieOrIcon can
	 * swap them in place. Duplicate parent state lets the children follow the item's pressed and
	 * selected state.
	 */
	protected View createContentLayout() {
		RelativeLayout root = new RelativeLayout(getActivity6());
		root.setId(16);
		root.setBackgroundDrawable(getActivity6().getDrawableRes(2131231557));
		root.setDuplicateParentStateEnabled(true);
		iconView = new IconView(getActivity6());
		iconView.setId(R.id.icon_view);
		iconView.setDefaultResource(2131231293);
		iconView.setFocusable(false);
		iconView.setFocusableInTouchMode(false);
		iconView.setClickable(false);
		iconView.setDuplicateParentStateEnabled(true);
		int iconSize = getIconSize();
		RelativeLayout.LayoutParams logoLp = new RelativeLayout.LayoutParams(iconSize, iconSize);
		logoLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		logoLp.topMargin = getResources2().getDimensionPixelSize(2131165467);
		logoLp.bottomMargin = getResources2().getDimensionPixelSize(2131165466);
		root.addView(iconView, logoLp);

		movieView = new GifImageView(getActivity6());
		movieView.setId(R.id.movie_view);
		movieView.setFocusable(false);
		movieView.setFocusableInTouchMode(false);
		movieView.setClickable(false);
		movieView.setDuplicateParentStateEnabled(true);
		movieView.setFixedSize(iconSize, iconSize);

		RelativeLayout.LayoutParams movieLp = new RelativeLayout.LayoutParams(iconSize, iconSize);
		movieLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		movieLp.topMargin = getResources2().getDimensionPixelSize(2131165467);
		movieLp.bottomMargin = getResources2().getDimensionPixelSize(2131165466);
		root.addView(movieView, movieLp);

		// Reusing movieLp gives the placeholder the same size and position as the icon and movie
		// views.
		root.addView(createPlaceholder(), movieLp);
		titleView = new TextView(getActivity6());
		titleView.setSingleLine(true);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setHorizontalFadingEdgeEnabled(false);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity6().getThemeDimenPixelSize(2131165647));
		titleView.setTextColor(getActivity6().getThemeColor(2131099859));
		titleView.setId(R.id.name_view);
		titleView.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(getTitleWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleLp.addRule(RelativeLayout.BELOW, iconView.getId());// 向下生长
		titleLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		root.addView(titleView, titleLp);
		getResources2().getDimensionPixelSize(2131165467);
		return root;
	}

	/**
	 * A cache hit for any key sets skipFadeIn, including the fallback or URL key. Only the
	 * main-key branch of showDrawable or onShow clears it.
	 */
	@Override
	public Drawable getLoadingDrawable(Object key) {
		if (!shouldLoadImages()) {
			return null;
		}
		Drawable d = DrawableCache.getDrawable(key);
		if (d != null) {
			// 缓存中已有图片时置skipFadeIn为true, 加载完成后不再显示渐现效果
			if (!skipFadeIn) {
				skipFadeIn = true;
			}
		}
		return d;
	}

	@Override
	public Drawable getErrorDrawable(Object key) {
		// 图片地址加载错误时重新加载
		if (key.equals(getImageUrl())) {
			return loadDrawable(getImageUrl());
		}
		// 按key的hashCode尝试加载图标
		String halfKey = String.valueOf(key.hashCode());
		Drawable errorIcon = ImageLoader4.loadIcon(getActivity6(), halfKey, false);
		if (errorIcon != null) {
			return errorIcon;
		}
		// The cast requires every non-URL key that reaches this point to be a String.
		return ImageLoader4.loadUrlDrawable(getActivity6(), halfKey, (String) key, false);
	}

	@Override
	public boolean needsLoad(Object key) {
		// The fallback key is loaded like the main key; any other key returns false.
		if (key.equals(getImageKey()) || key.equals(getImageUrl())) {
			return canShowImage();
		}
		if (key.equals(getFallbackKey())) {
			return canShowImage();
		}
		return false;
	}

	@Override
	protected boolean needsRefresh() {
		// True when either the main drawable or the URL's movie is already in DrawableCache.
		return DrawableCache.getDrawable(getImageKey()) != null || DrawableCache.getMovie(getImageUrl()) != null;
	}

	@Override
	public void showDrawable(Object key, Drawable drawable) {
		if (key.equals(getImageKey())) {
			// Caching before binding lets a later onShow find the image through
			// getLoadingDrawable.
			DrawableCache.putDrawable(key, drawable);
			DrawableCache.recycleDrawable(drawable);
			if (skipFadeIn) {
				showImage(drawable, false);
				skipFadeIn = false;
			} else {
				showImage(drawable, true);
				if (isItemVisible()) {
					// Rebinding happens only for a fade-in bind of a visible item, not for one
					// served from the cache.
					rebindIfNeeded();
				}
			}
			loaded = true;
			if (pendingDrawable != null) {
				setIconDrawable(pendingDrawable);
				pendingDrawable = null;
			}
			// gifPending was set in onShow when no movie was cached; it is cleared once the main
			// image arrives.
			gifPending = false;
		} else if (key.equals(getFallbackKey())) {
			DrawableCache.putDrawable(key, drawable);
			DrawableCache.recycleDrawable(drawable);
			// fallback的Key是在onShow中指定的, 主图未加载完成时先暂存
			if (!loaded) {
				pendingDrawable = drawable;
			} else {
				setIconDrawable(drawable);
			}
		} else if (key.equals(getImageUrl()) && DrawableCache.getMovie(getImageUrl()) != null) {
			showImage(drawable, false);
			if (!pendingRetry && isItemVisible()) {
				rebindIfNeeded();
			}
			// Cleared after the first URL callback, so any later movie callbacks rebind again.
			pendingRetry = false;
		}
	}

	@Override
	public void onShow() {
		// Requests for the old keys are cancelled before the keys are replaced, and all flags are
		// reset before the new loads start.
		imageLoader.cancel(currentKey, this);
		imageLoader.cancel(fallbackKey, this);
		if (ImageUtils.isNotBlank(getImageUrl())) {
			imageLoader.cancel(getImageUrl(), this);
		}
		showImage(null, false);
		setIconDrawable(null);
		loaded = false;
		pendingDrawable = null;
		skipFadeIn = false;
		currentKey = getImageKey();
		gifPending = DrawableCache.getMovie(getImageUrl()) == null;// 判断是不是已经作为gif被下载过了
		// pendingRetry is the inverse of gifPending: with the movie already cached, the first URL
		// callback skips the rebind.
		pendingRetry = !gifPending;
		// The main key is requested unless a non-blank URL already has a cached movie; a blank URL
		// always loads the main key.
		if (!ImageUtils.isNotBlank(getImageUrl()) || DrawableCache.getMovie(getImageUrl()) == null) {
			imageLoader.display(currentKey, this);
		}

		// fallbackKey is recorded for the next cancel, and its load is started here.
		fallbackKey = getFallbackKey();
		if (fallbackKey != null) {
			imageLoader.display(fallbackKey, this);
		}
		// A non-blank URL is always requested, even when its movie is cached, so that
		// showDrawable's URL branch can bind the movie.
		if (ImageUtils.isNotBlank(getImageUrl())) {
			Logger.print("loadIMg:" + getImageUrl());
			imageLoader.display(getImageUrl(), this);
		}

	}

	/**
	 * Cancels the three requests and resets the load state, but leaves the shown image and the
	 * stored keys as they are.
	 */
	@Override
	public void initViews() {
		loaded = false;
		pendingDrawable = null;
		imageLoader.cancel(currentKey, this);
		imageLoader.cancel(fallbackKey, this);
		if (ImageUtils.isNotBlank(getImageUrl())) {
			imageLoader.cancel(getImageUrl(), this);
		}
	}

	/**
	 * needsLoad reads this; the base version follows the global picture-loading setting.
	 */
	public boolean canShowImage() {
		return shouldLoadImages();
	}

	/**
	 * The setting is read on every call, so a change takes effect on the next load or bind.
	 */
	public boolean shouldLoadImages() {
		return AppSettings.getInstance(getActivity6()).isPicLoadAllowed();
	}

	public int getIconSize() {
		return getResources2().getDimensionPixelSize(2131165725);
	}

	/**
	 * The default null adds nothing below the content.
	 */
	protected View createExtraView() {
		return null;
	}
}
