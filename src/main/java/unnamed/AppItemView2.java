/*
 * Builds and fills a vertical card for one ExcellentItem: a header row with a small icon, name,
 * info and price text, then a wide image frame, then a title of up to two lines. The constructor
 * builds the whole view tree once, and refreshContent copies the item's texts into it. onShow
 * starts two loads through the shared ImageLoader4: one keyed by the item's secondary key, which
 * becomes the header icon background, and one keyed by its primary key, which fills the image
 * frame. The loader calls back into getLoadingDrawable, getErrorDrawable, needsLoad and
 * showDrawable, and the primaryLoaded flag carries state between those callbacks.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.ImageFrame;

public class AppItemView2 
		extends BaseItem<ExcellentItem> 
		implements ImageLoader4.ImageCallback, ItemView {

	/**
	 * Fetched in the constructor; every request this view starts through it uses this view as the
	 * callback and one of the item's two keys.
	 */
	private ImageLoader4 imageLoader;

	private LinearLayout rootLayout = null;
	private TextView titleView;
	private TextView nameView;
	private TextView infoView;
	private TextView priceView;
	private ImageView iconView;
	private ImageFrame imageFrame;

	/**
	 * Set by getErrorDrawable when the primary picture is already in the small-drawable cache, so
	 * showDrawable sets it without animation and skips the rebind; onShow, initViews and
	 * showDrawable clear it again.
	 */
	private boolean primaryLoaded;

	public AppItemView2(MarketBaseActivity activity, ExcellentItem item,
			AdapterHost host) {
		super(activity, item, host);
		rootLayout = null;
		imageLoader = null;
		primaryLoaded = false;

		// The loader is obtained before buildLayout, so a fully built tree exists as soon as
		// construction ends and getRootView never returns the null set just above.
		imageLoader = ImageLoader4.getInstance(activity);

		buildLayout();
	}

	@Override
	public View getRootView() {
		return rootLayout;
	}

	/**
	 * Both key getters return null while no item is bound; the loader callbacks below call equals
	 * on their results, so they assume an item is bound.
	 */
	public String getPrimaryKey() {
		if(getData3() == null)
			return null;
		return getData3().getPrimaryKey();
	}

	public String getSecondaryKey() {
		if(getData3() == null)
			return null;
		return getData3().getSecondaryKey();
	}

	/**
	 * The secondary picture goes into the icon view's background rather than its image, matching
	 * the placeholder that onShow puts there.
	 */
	public void setIconBackground(Drawable drawable) {
		if(iconView != null) {
			iconView.setBackgroundDrawable(drawable);
		}
	}

	public void setImageDrawable(Drawable drawable, boolean needsAnim) {
		if(imageFrame != null) {
			imageFrame.setIconDrawable(drawable, needsAnim);
		}
	}

	public void setNameText(String text) {
		if(null != nameView) {
			nameView.setText(text);
		}
	}

	public void setInfoText(String text) {
		if(infoView != null) {
			infoView.setText(text);
		}
	}

	public void setPriceText(String text) {
		if(priceView != null) {
			priceView.setText(text);
		}
	}

	public void setTitleText(String text) {
		if(titleView != null) {
			titleView.setText(text);
		}
	}

	/**
	 * The order of the addView calls fixes the vertical order of header, image frame and title;
	 * the 12 dp side padding equals the pad that updateImageSize subtracts twice, so the image
	 * fills the width inside the padding.
	 */
	private void buildLayout() {
		rootLayout = new LinearLayout(getActivity6());
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundDrawable(ResourceHelper.getDrawable(2131230905));

		int pad = ResourceHelper.dpToPx(12.0F);
		rootLayout.setPadding(pad, 0, pad, 0);

		View headerView = createHeaderView();
		if(headerView != null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			rootLayout.addView(headerView, params);
		}

		imageFrame = new ImageFrame(getActivity6());
		// The frame is sized before it is added, so it enters the layout with its computed width
		// and height.
		updateImageSize();
		rootLayout.addView(imageFrame);

		titleView = new TextView(getActivity6());
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHelper
				.getDimen(2131165648));
		titleView.setTextColor(getActivity6().getThemeColor(2131099857));
		// The title wraps to at most two lines, and any longer text is cut at the end with an
		// ellipsis.
		titleView.setMaxLines(2);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setLineSpacing(ResourceHelper.dpToPx(1.0F), 1.0F);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Vertical margins come from theme dimensions so the gap around the title follows the
		// active theme.
		params.topMargin = getActivity6().getThemeDimenPixelSize(2131165625);
		params.bottomMargin = getActivity6().getThemeDimenPixelSize(2131165624);
		rootLayout.addView(titleView, params);
	}

	private View createHeaderView() {
		
		// Each header child gets an id (1, 2, 3, 5) because the RelativeLayout rules below anchor
		// views to one another by id.
		RelativeLayout v = new RelativeLayout(getActivity6());
		int topPad = ResourceHelper.dpToPx(10.0F);
		int botPad = ResourceHelper.dpToPx(7.0F);
		v.setPadding(0, topPad, 0, botPad);

		iconView = new ImageView(getActivity6());
		iconView.setId(1);
		iconView.setBackgroundResource(2131231512);
		iconView.setEnabled(false);
		int size = getActivity6().getThemeDimenPixelSize(2131165626);
		RelativeLayout.LayoutParams params = new RelativeLayout
				.LayoutParams(size, size);
		// The icon is pinned to the left edge, and nameView is placed to its right by anchoring on
		// its id.
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.topMargin = ResourceHelper.dpToPx(4.0F);
		v.addView(iconView, params);

		nameView = new TextView(getActivity6());
		nameView.setId(2);
		nameView.setSingleLine(true);
		nameView.setEllipsize(TextUtils.TruncateAt.END);
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity6()
				.getThemeDimenPixelSize(2131165652));
		nameView.setTextColor(getActivity6().getThemeColor(2131099859));
		params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// The name takes the width to the right of the icon, top-aligned, on one line with an
		// ellipsis, 7 dp away from the icon.
		params.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.leftMargin = ResourceHelper.dpToPx(7.0F);
		v.addView(nameView, params);

		infoView = new TextView(getActivity6());
		infoView.setId(3);
		infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity6()
				.getThemeDimenPixelSize(2131165648));
		infoView.setTextColor(getActivity6().getThemeColor(2131099857));
		params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// The info line starts at the same left edge as the name and sits just below it.
		params.addRule(RelativeLayout.ALIGN_LEFT, nameView.getId());
		params.addRule(RelativeLayout.BELOW, nameView.getId());
		params.topMargin = ResourceHelper.dpToPx(1.0F);
		v.addView(infoView, params);

		priceView = new TextView(getActivity6());
		priceView.setId(5);
		priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity6()
				.getThemeDimenPixelSize(2131165648));
		priceView.setTextColor(getActivity6().getThemeColor(2131099857));

		Drawable priceDrawable = getActivity6().getThemeDrawable(2131231354);
		size = ResourceHelper.dpToPx(15F);
		// setCompoundDrawables draws a drawable at its own bounds, so the 15 dp square must be set
		// first, or the price icon would have empty bounds.
		priceDrawable.setBounds(0, 0, size, size);
		priceView.setCompoundDrawables(priceDrawable, null, null, null);
		priceView.setCompoundDrawablePadding(ResourceHelper.dpToPx(4F));
		params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The price is pinned to the right edge and top-aligned with the info line, 2 dp lower.
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_TOP, infoView.getId());
		params.topMargin = ResourceHelper.dpToPx(2.0F);
		v.addView(priceView, params);

		return v;
	}

	/**
	 * Does nothing until the frame exists; otherwise sizes it to the screen width less the side
	 * padding, with height at 0.33783785 of that width.
	 */
	private void updateImageSize() {
		
		if(imageFrame == null)
			return;

		int pad = ResourceHelper.dpToPx(12.0F);
		int shapePic_width = getActivity6().getScreenWidth() - pad * 2;
		// Example: if the screen is 1080 px wide and dpToPx(12) gives 36, the width is 1008 and
		// the height is (int) 340.54 = 340.
		int shapePic_height = (int) (shapePic_width * 0.33783785F);
		
		ViewGroup.LayoutParams curParams = imageFrame.getLayoutParams();
		// New params are set only when none exist or the height changed, so a repeated refresh
		// with the same screen width leaves the frame alone instead of requesting a new layout.
		if((curParams == null) || ((curParams != null) && (curParams.height != shapePic_height))) {
			FrameLayout.LayoutParams frDateParams = new FrameLayout
					.LayoutParams(shapePic_width, shapePic_height);
			imageFrame.setLayoutParams(frDateParams);
		}
	}

	/**
	 * Returns early while no item is bound; it recomputes the image size on each call so the frame
	 * follows the current getScreenWidth value.
	 */
	public void refreshContent() {
		
		ExcellentItem data3 = getData3();
		
		if(null == data3) return;
		
		updateImageSize();
		
		setNameText(data3.getName());
		setInfoText(data3.getInfo());
		setPriceText(data3.getPrice());
		setTitleText(data3.getTitle());
	}

	@Override
	public void onShow() {
		
		// Each key's pending request is cancelled before its new display call, so an earlier
		// request for that key does not also report into this view; the placeholder background is
		// restored so the old icon is not shown while loading.
		imageLoader.cancel(getSecondaryKey(), this);
		setIconBackground(getActivity6().getThemeDrawable(
				2131231512));
		imageLoader.display(getSecondaryKey(), this);
		
		imageLoader.cancel(getPrimaryKey(), this);
		// The frame is cleared and primaryLoaded reset before the primary request, so the next
		// primary result animates unless getErrorDrawable finds it in the cache.
		setImageDrawable(null, false);
		primaryLoaded = false;
		imageLoader.display(getPrimaryKey(), this);
	}

	@Override
	public void initViews() {
		// Cancels both requests and resets primaryLoaded; the views keep whatever they currently
		// show.
		imageLoader.cancel(getSecondaryKey(), this);
		primaryLoaded = false;
		imageLoader.cancel(getPrimaryKey(), this);
	}

	@Override
	public Drawable getErrorDrawable(Object key) {
		
		// Returns the cached small drawable for the key, which may be null; a cache hit on the
		// primary key marks it as already loaded so showDrawable sets it without animation.
		Drawable d = DrawableCache.getSmallDrawable(key);
		
		if((d != null) && (getPrimaryKey().equals(key))) {
			primaryLoaded = true;
		}
		
		return d;
	}

	@Override
	public Drawable getLoadingDrawable(Object key) {
	
		if(key == null) 
			return null;
				
		
		// The key's hashCode, as a decimal string, names the local icon; the local copy is tried
		// first, then a URL load, which casts the key to String, so keys must be Strings.
		String str = String.valueOf(key.hashCode());
		Drawable drawable = ImageLoader4.loadIcon(getActivity6(), str, false);
		if(drawable != null) {
			return drawable;
		}

		return ImageLoader4.loadUrlDrawable(getActivity6(), str, 
				(String) key, false);
	}

	@Override
	public boolean needsLoad(Object key) {

		// Null keys and keys that belong to neither of this item's two images are refused before
		// the setting is consulted.
		if (key == null) {
			return false;
		}
		
		if ((!getSecondaryKey().equals(key))
				&& (!getPrimaryKey().equals(key))) {
			return false;
		}
		
		// For a key of this item, the result is the pic-load-allowed setting.
		return isPicLoadAllowed();
	}

	private boolean isPicLoadAllowed() {
		return AppSettings.getInstance(getActivity6()).isPicLoadAllowed();
	}

	@Override
	protected boolean needsRefresh() {
		// True once the primary picture is in the small-drawable cache.
		return DrawableCache.getSmallDrawable(getPrimaryKey()) != null;
	}

	@Override
	public void showDrawable(Object key, Drawable drawable) {

		// Every delivered drawable goes through DrawableCache's put and recycle calls before the
		// key is matched.
		DrawableCache.putSmallDrawable(key, drawable);
		DrawableCache.recycleSmallDrawable(drawable);
		
		// For the primary key the image animates only when it did not come from the cache; a fresh
		// result on a visible item also triggers rebindIfNeeded, and the flag is then cleared so
		// the next delivery counts as fresh. A secondary key fills the icon background, and any
		// other key is ignored.
		if (getPrimaryKey().equals(key)) {
			setImageDrawable(drawable, !primaryLoaded);
			if ((!primaryLoaded) && (isItemVisible())) {
				rebindIfNeeded();
			}
			primaryLoaded = false;
		} else if (getSecondaryKey().equals(key)) {
			setIconBackground(drawable);
		}
	}
}
