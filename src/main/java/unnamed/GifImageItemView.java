/*
 * Shows one carousel banner as a static image in an ImageFrame or as a GIF movie in a
 * GifImageView, stacked in one FrameLayout. onShow cancels earlier loads, shows the placeholder,
 * and asks imageCache for the static image, keyed by package name, unless a movie is already
 * cached for the icon URL. It then asks for the GIF. Results come back through
 * showDrawable(Object, Drawable), which can trigger rebindIfNeeded for the selected carousel
 * position. The inherited flags loaded, gifPending and visible record what has arrived.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.ImageFrame;

public class GifImageItemView extends ImageLoadingItem<AppDownloadInfo> {
	
	private FrameLayout container;
	private GifImageView gifView;
	private HomeCarouselAdapter gate;
	private int mode = 0;
	private float scale;
	
	public GifImageItemView(MarketBaseActivity activity, AppDownloadInfo data, HomeCarouselAdapter gate, int mWidth, int mode) {
		super(activity, data, mWidth);
		this.gate = gate;
		this.mode = mode;
		initViews13();
	}
	
	/**
	 * Returns null when no data is bound, so callers check it with isNotBlank first.
	 */
	private String getImageKey(){
		if(getData() != null){
			return getData().getIconUrl();
		}else{
		    return null;
		}
	}

	@Override
	public View getRootView() {
		return container;
	}
	
	@Override
	public void onShow() {
		imageCache.cancel(currentKey, this);
		if(ImageUtils.isNotBlank(getImageKey())){
		    imageCache.cancel(getImageKey(), this);
		}
		
		// set preview drawable
		Drawable drawable = getPlaceholder();
		if (drawable == null) {
			showDrawable((Drawable) null, false);
		} else {
			showDrawable(drawable, false);
		}
		loaded = false;

		// load bitmap
		currentKey = getKey();
		// True when no movie is cached yet; showDrawable copies it to gifView.animated when the
		// movie appears.
		gifPending = DrawableCache.getMovie(this.getImageKey()) == null;
		// The static image is skipped only when a GIF key exists and its movie is already cached.
		if(!ImageUtils.isNotBlank(this.getImageKey()) || (ImageUtils.isNotBlank(this.getImageKey()) && DrawableCache.getMovie(this.getImageKey()) == null)){
		    imageCache.displayWithFallback(this.currentKey, getImageUrl(), this);
		}
		
		if(ImageUtils.isNotBlank(this.getImageKey())){
		    visible = DrawableCache.getMovie(this.getImageKey()) != null;
		}
		imageCache.display(this.getImageKey(), this);
	}

	@Override
	public void initViews() {
		imageCache.cancel(currentKey, this);
		if(ImageUtils.isNotBlank(getImageKey())){
		    imageCache.cancel(getImageKey(), this);
		}
	}
	
	@Override
	public boolean needsLoad(Object key) {
		// Only results for the current static key or the GIF key are accepted.
		if (!key.equals(this.currentKey) && !key.equals(getImageKey())) {
			return false;
		}
		return canShowImage();
	}

	@Override
	public void showDrawable(Object key, Drawable drawable) {
		// Static result: the drawable is cached and shown, and animation is used only when loaded
		// is false.
		if(key.equals(getKey())){
			DrawableCache.putSmallDrawable(key, drawable);
			DrawableCache.recycleSmallDrawable(drawable);
			// store drawable and refresh screen
			showDrawable(drawable, !loaded);
			// Rebind only when the drawable arrived asynchronously (loaded false) and this
			// carousel position is selected.
			if (!loaded && gate.isItemSelected(getPosition())) {
				rebindIfNeeded();
			}
			loaded = false;
			gifPending = false;
		}else if(key.equals(getImageKey()) && DrawableCache.getMovie(this.getImageKey()) != null){
			this.showDrawable((Drawable)null, false);
			if (!visible && gate.isItemSelected(getPosition())) {
				rebindIfNeeded();
			}
			visible = false;
		}
	}
	
	@Override
	protected boolean needsRefresh() {
		return DrawableCache.getSmallDrawable(getKey()) != null
				|| DrawableCache.getSmallDrawable(getImageUrl()) != null
				|| DrawableCache.getMovie(getImageKey()) != null;
	}
	
	@Override
	protected void createFrame() {
	}
	
	protected void initViews13() {
		container = new FrameLayout(getContext());
		frame = new ImageFrame(getContext(), 0);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		container.addView(frame, lp);
		gifView = new GifImageView(getContext());
		if(scale == 0){
		    scale = BannerHolder.getAspectRatio(style,mode);
		}
		// Height is the screen's short side divided by the aspect ratio; for example, 1080 / 2.0
		// gives 540.
		gifView.setFixedSize(AppSessionState.getInstance().screenShortSide, (int)(AppSessionState.getInstance().screenShortSide/scale));
		container.addView(gifView, lp);
		// mode 1 adds a shadow layer over the banner
		if(this.mode == 1){
		    View shadowView = new View(getContext());
		    shadowView.setBackgroundDrawable(getActivity().getDrawableRes(R.drawable.banner_bg_layer));
			container.addView(shadowView, lp);
		}
	}
	
	@Override
	public void showDrawable(Drawable drawable, boolean animate) {
		// A cached movie always takes priority, and the drawable argument is then ignored.
		if(ImageUtils.isNotBlank(getImageKey()) && DrawableCache.getMovie(getImageKey()) != null){
			gifView.animated = gifPending;
			frame.setVisibility(View.INVISIBLE);
			gifView.setVisibility(View.VISIBLE);
			gifView.setMovie(DrawableCache.getMovie(getImageKey()));
			gifPending = false;
		}else{
			frame.setVisibility(View.VISIBLE);
			gifView.setVisibility(View.INVISIBLE);
		    frame.setIconDrawable(drawable, animate);
		}
	}

	@Override
	public Drawable getLoadingDrawable(Object key) {
		if(key.equals(getImageKey())){
	        return loadDrawable(getImageKey(), getLoadType());
		}else{
		    return super.getLoadingDrawable(key);
		}
	}

	@Override
	public Drawable getErrorDrawable(Object key) {
		return super.getErrorDrawable(key);
	}

	/**
	 * The static image's key is the package name, and getImageUrl returns the version name.
	 */
	@Override
	protected Object getKey() {
		return getData().getPackageName();
	}

	@Override
	protected Object getImageUrl() {
		return getData().getVersionName();
	}
}
