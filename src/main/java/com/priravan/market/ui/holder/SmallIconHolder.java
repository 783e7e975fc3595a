/*
 * Builds and binds an app tile: a static icon and a GIF view stacked in one spot, a corner badge
 * drawn on the icon, the app name below, and an optional bottom view that subclasses may supply.
 * Each binding loads up to three keys through AsyncImageLoader: the icon key, the corner key and
 * the GIF URL. loadImages cancels the keys of the previous binding and starts the new ones;
 * onLoadStart drops stale keys, loadInBackground reads a local file or downloads, and
 * onLoadComplete caches each result and applies it, holding a badge back until the icon has
 * arrived. While mBlockLayout is set, the root drops layout requests, and the cosmetic setters
 * raise that flag around their changes.
 */
package com.priravan.market.ui.holder;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.LogUtils;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.util.ImageUtils;

public abstract class SmallIconHolder<Data> extends BaseHolder<Data> implements ImageItem,
    AsyncImageLoader.ImageLoader {

  /**
   * 为true时跳过界面布局
   */
  protected boolean mBlockLayout = false;

  /**
   * 是否强制刷新布局
   */
  boolean mForceLayout = false;

  @Override
public View getRootView() {
    return mRootView;
  }

  protected View mRootView;

  protected IconView mImgIcon;

  protected GifImageView mGifIcon;

  protected TextView mAppName;

  /**
   * Set once this binding's icon has completed; a badge that completes earlier is parked in
   * mDecorDrawable until then.
   */
  private boolean mIconLoaded;

  private Drawable mDecorDrawable;

  /**
   * Hands both views to setGifIcon together with the current GIF URL, the adapter and the display
   * setting. mFadeIconKey remembers which key last faded in, so a second fade for the same key
   * object is shown without animation.
   */
  public void setIcon(Drawable drawable, boolean fadeIn) {
    // Identity comparison: a repeat fade-in for the same key object is shown without fading so a
    // second completion does not replay the animation.
    if (fadeIn && mFadeIconKey == getIconKey()) {
      LogUtils.i("ignore repeat fadein. Key:" + getIconKey());
      fadeIn = false;
    }

    if (fadeIn) {
      mFadeIconKey = getIconKey();
    }

    setGifIcon(mImgIcon, mGifIcon, drawable, fadeIn, getIconGifUrl(), mAdapter, shouldDisplayImages());
  }
  
  /**
   * Swaps which stacked view is visible. It uses INVISIBLE rather than GONE so the hidden view
   * keeps its slot and the name placed below mImgIcon does not move. The GIF view is chosen only
   * when the URL names a GIF file and its Movie is already in the memory cache.
   */
  public void refreshIcon(Drawable drawable, boolean faded){
      if(ImageUtils.isGifFile(getIconGifUrl()) && ImageMemCache.getGifIcon(getIconGifUrl()) != null){
          mImgIcon.setVisibility(View.INVISIBLE);
          mGifIcon.setVisibility(View.VISIBLE);
          LogUtils.e("----setMovieByteDrawable---"+mGifIcon.setMovieByteDrawable(getIconGifUrl())+"---"+mAppName.getText());
          // Copies the adapter's GIF state into the view's paused flag, so every GIF tile of that
          // adapter follows the same setting.
          if(mAdapter != null)
          mGifIcon.setPaused(mAdapter.getGifState());
      }else{
          mImgIcon.setVisibility(View.VISIBLE);
          mGifIcon.setVisibility(View.INVISIBLE);
      }
  }

  /**
   * Raises the block flag around the change, so any layout request it causes stops at the root;
   * the flag is cleared right after, so later requests pass again.
   */
  public void setCornerIcon(Drawable decor) {
    mBlockLayout = true;
    mImgIcon.setDecorDrawable(decor);
    mBlockLayout = false;
  }

  public void setAppNameText(CharSequence appName) {
    mAppName.setText(appName);
  }

  /**
   * Uses the same block pattern as setCornerIcon, because a text size change requests layout.
   */
  public void setAppNameSize(int unit, float size) {
    mBlockLayout = true;
    mAppName.setTextSize(unit, size);
    mBlockLayout = false;
  }

  public void setAppNameColor(int color) {
    mBlockLayout = true;
    mAppName.setTextColor(color);
    mBlockLayout = false;
  }

  /**
   * By default the name is as wide as the icon side (list_icon_side), so a long name is ellipsized
   * to the icon's width.
   */
  protected int getAppNameWidth() {
    return getThemeResources().getDimensionPixelSize(R.dimen.list_icon_side);
  }

  /**
   * Runs from the constructor, before any subclass constructor body. Overrides of
   * createContentView, creatBottomView, getIconSide and getAppNameWidth therefore must not rely on
   * subclass fields.
   */
  protected void initView() {
    RelativeLayout rootLayout = new RelativeLayout(getActivity()) {
      @Override
      public void requestLayout() {
        // A request passes when forced or when no block is active; otherwise it is dropped here
        // and goes no further up the hierarchy.
        if (mForceLayout || !mBlockLayout) {
          super.requestLayout();
        }
      }
    };

    View mainView = createContentView();
    RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
    rootLayout.addView(mainView, lp1);
    View bottomView = creatBottomView();

    if (bottomView != null) {
      RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      lp2.topMargin = getThemeResources().getDimensionPixelSize(
          R.dimen.detail_also_download_item_icon_padding_top);
      // Anchors the bottom view below the content view through the id UIINTERACT, which
      // createContentView assigns.
      lp2.addRule(RelativeLayout.BELOW, mainView.getId());
      lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
      rootLayout.addView(bottomView, lp2);
    }

    mRootView = rootLayout;
  }

  protected static final int UIINTERACT = 0x0010;

  protected View createContentView() {
    RelativeLayout layout = new RelativeLayout(getActivity());
    layout.setId(UIINTERACT);
    // The selector background, together with duplicated parent state, lets the content area
    // reflect the root's pressed or focused state.
    layout.setBackgroundDrawable(getActivity().getResDrawable(R.drawable.icon_item_selector));
    layout.setDuplicateParentStateEnabled(true);

    mImgIcon = new IconView(getActivity());
    mImgIcon.setId(R.id.maybelike_icon);
    mImgIcon.setDefaultResource(R.drawable.ic_app_default);
    // The icon takes neither focus nor clicks and mirrors its parent's state, so it does not
    // consume touches meant for the tile.
    mImgIcon.setFocusable(false);
    mImgIcon.setFocusableInTouchMode(false);
    mImgIcon.setClickable(false);
    mImgIcon.setDuplicateParentStateEnabled(true);
    int iconSize = getIconSide();

    // The icon and GIF views get the same size, centring and margins, so they cover one rectangle
    // and refreshIcon can swap them by visibility alone.
    RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(iconSize, iconSize);
    lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
    lp1.topMargin = getThemeResources().getDimensionPixelSize(
        R.dimen.detail_also_download_item_icon_padding_top);
    lp1.bottomMargin = getThemeResources().getDimensionPixelSize(
        R.dimen.detail_also_download_item_icon_padding_bottom);

    layout.addView(mImgIcon, lp1);

    //图标gif
    mGifIcon = new GifImageView(getActivity());
    mGifIcon.setId(R.id.maybelike_icon_gif);
    mGifIcon.setFocusable(false);
    mGifIcon.setFocusableInTouchMode(false);
    mGifIcon.setClickable(false);
    mGifIcon.setDuplicateParentStateEnabled(true);
    mGifIcon.setGifViewParams(iconSize, iconSize);

    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
            iconSize, iconSize);
    lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
    lp2.topMargin = getThemeResources().getDimensionPixelSize(
        R.dimen.detail_also_download_item_icon_padding_top);
    lp2.bottomMargin = getThemeResources().getDimensionPixelSize(
        R.dimen.detail_also_download_item_icon_padding_bottom);

    layout.addView(mGifIcon,lp2);
    //图标gif动画边框
    layout.addView(getBounds(),lp2);
    //应用名称
    mAppName = new TextView(getActivity());
    mAppName.setSingleLine(true);
    mAppName.setEllipsize(TextUtils.TruncateAt.END);
    mAppName.setHorizontalFadingEdgeEnabled(false);
    mAppName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getThemeDimensionPixel(R.dimen.general_rule_f_2));
    mAppName.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_5));
    mAppName.setId(R.id.maybelike_text);
    mAppName.setGravity(Gravity.CENTER);

    RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
        getAppNameWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);

    // The name is anchored to mImgIcon; because both icon views share one rectangle, it sits in
    // the same place whichever of them is showing.
    lp3.addRule(RelativeLayout.BELOW, mImgIcon.getId());
    lp3.addRule(RelativeLayout.CENTER_HORIZONTAL);
    layout.addView(mAppName, lp3);
    getThemeResources().getDimensionPixelSize(
        R.dimen.detail_also_download_item_icon_padding_top);

    return layout;
  }

  protected void blockLayout() {
    mBlockLayout = true;
  }

  protected void unBlockLayout() {
    mBlockLayout = false;
  }

  // ImageLoader
  public Drawable getCachedImage(Object key) {
    // Returns nothing while icons are switched off in settings. A memory hit sets mLoadFromMem,
    // which onLoadComplete reads to show the icon without a fade and to skip analysisDisplay.
    if (!shouldDisplayImages()) {
      return null;
    }

    Drawable drawable = ImageMemCache.getIcon(key);

    if (drawable != null && !mLoadFromMem) {
      mLoadFromMem = true;
    }

    return drawable;
  }

  public boolean shouldLoadImages() {
    return shouldDisplayImages();
  }

  /**
   * The GIF URL goes to getGifIcon. Any other key is cast to String for the download, and its
   * cache file name is its decimal hashCode: a key hashing to -42 is stored as "-42". A local copy
   * is tried before the network.
   */
  public Drawable loadInBackground(Object key) {
    if(key.equals(getIconGifUrl())){
        return getGifIcon(getIconGifUrl());
    }
    String tempFileName = String.valueOf(key.hashCode());
    Drawable drawable = AsyncImageLoader.loadLocalImage(getActivity(), tempFileName,
        false);
    if (drawable != null) {
      return drawable;
    }

    drawable = AsyncImageLoader.downloadImage(getActivity(), tempFileName,
        (String) key, false);
    return drawable;
  }

  public boolean onLoadStart(Object key) {
    // Only the current icon, GIF or corner key is accepted; a key left from a recycled binding
    // returns false.
    if (key.equals(getIconKey()) || key.equals(getIconGifUrl()) || key.equals(getCornerKey())) {
      return shouldLoadImages();
    }
    return false;
  }

  @Override
  protected boolean isImageInMem() {
    // True when either form of the icon is cached: a drawable under the icon key or a Movie under
    // the GIF URL.
    return ImageMemCache.getIcon(getIconKey()) != null || ImageMemCache.getGifIcon(getIconGifUrl()) != null;
  }

  /**
   * Branches are tested in this order: icon key, corner key, GIF URL. If two of these keys are
   * equal, the earlier branch handles the result.
   */
  public void onLoadComplete(Object key, Drawable drawable) {

    if (key.equals(getIconKey())) {
      ImageMemCache.putIcon(key, drawable);
      ImageMemCache.keepIcon(drawable);
      // A memory hit is shown without animation, and the flag is reset for the next binding. Only
      // a real load fades in, and it calls analysisDisplay when the tile is displayed.
      if (mLoadFromMem) {
        setIcon(drawable, false);
        mLoadFromMem = false;
      } else {
        setIcon(drawable, true);
        if (isDisplayed()) {
          analysisDisplay();
        }
      }

      mIconLoaded = true;
      // Draws a badge that completed before the icon, then drops the parked reference.
      if (mDecorDrawable != null) {
        setCornerIcon(mDecorDrawable);
        mDecorDrawable = null;
      }
      isGifAnim = false;
    } else if (key.equals(getCornerKey())) {
      ImageMemCache.putIcon(key, drawable);
      ImageMemCache.keepIcon(drawable);
      // The badge arrived first, so it is parked and drawn once the icon branch runs.
      if (!mIconLoaded) {
        mDecorDrawable = drawable;
      } else {
        setCornerIcon(drawable);
      }
    } else if (key.equals(getIconGifUrl())) {
        android.graphics.Movie previousDrawable = ImageMemCache.getGifIcon(getIconGifUrl());
        // Acts only once the Movie is in the GIF cache. analysisDisplay runs only if the GIF was
        // not already cached when loadImages ran, which is when mLoadGifFromMem is false.
        if(previousDrawable != null){
            setIcon(drawable, false);
            if(!mLoadGifFromMem && isDisplayed()){
                analysisDisplay();
            }
            mLoadGifFromMem = false;
        }
    }
  }

  protected abstract Object getIconKey();
  public abstract String getIconGifUrl();

  protected abstract Object getCornerKey();

  public boolean shouldDisplayImages() {
    return SettingsManager.getInstance(getActivity()).isShowIcon();
  }

  // end ImageLoader

  protected View creatBottomView() {
    return null;
  }

  public int getIconSide() {
    return getThemeResources().getDimensionPixelSize(R.dimen.list_icon_side);
  }

  /**
   * Cancels through mIconKey and mCornerKey, the keys recorded by the previous call, because
   * getIconKey and getCornerKey already return the new data's keys. It then clears the icon and
   * badge and resets the per-binding flags.
   */
  public void loadImages() {
    mLoader.cancel(mIconKey, this);
    mLoader.cancel(mCornerKey, this);
    if(ImageUtils.isGifFile(getIconGifUrl())){
        mLoader.cancel(getIconGifUrl(), this);
    }
    setIcon(null, false);
    setCornerIcon(null);
    mIconLoaded = false;
    mDecorDrawable = null;

    mLoadFromMem = false;
    mIconKey = getIconKey();

    // isGifAnim is true while the GIF Movie is not cached; mLoadGifFromMem is its inverse and
    // later limits analysisDisplay.
    isGifAnim = ImageMemCache.getGifIcon(getIconGifUrl()) == null;
    mLoadGifFromMem = !isGifAnim;
    // The static icon is loaded unless the URL names a GIF whose Movie is already cached. A GIF
    // URL with no cached Movie therefore loads both the icon key and the GIF URL.
    if(!ImageUtils.isGifFile(getIconGifUrl()) || ImageMemCache.getGifIcon(getIconGifUrl()) == null){
        mLoader.load(mIconKey, this);
    }

    // mCornerKey is recorded here and its badge is loaded when present.
    mCornerKey = getCornerKey();
    if (mCornerKey != null) {
      mLoader.load(mCornerKey, this);
    }
    if(ImageUtils.isGifFile(getIconGifUrl())){
        LogUtils.e("loadIMg:"+getIconGifUrl());
      mLoader.load(getIconGifUrl(), this);
    }
  }

  public void cancelLoadImages() {
    // Resets mIconLoaded along with cancelling, so a badge that still completes afterwards is
    // parked instead of drawn.
    mIconLoaded = false;
    mDecorDrawable = null;
    mLoader.cancel(mIconKey, this);
    mLoader.cancel(mCornerKey, this);
    if(ImageUtils.isGifFile(getIconGifUrl())){
        mLoader.cancel(getIconGifUrl(), this);
    }
  }

  public boolean shouldRefreshImages() {
    return shouldDisplayImages();
  }

  private AsyncImageLoader mLoader;

  /**
   * Set by getCachedImage and read and reset by onLoadComplete.
   */
  private boolean mLoadFromMem;
  private boolean mLoadGifFromMem;

  private Object mIconKey;
  private Object mCornerKey;

  /**
   * Key of the last fade-in, compared by identity in setIcon.
   */
  private Object mFadeIconKey;

  private ImageListAdapter mAdapter;

  /**
   * The adapter may be null; when present, it is told that it holds GIF views. initView runs last,
   * after mLoader and mAdapter are set.
   */
  public SmallIconHolder(MarketBaseActivity activity, Data data,
      ImageListAdapter adapter) {
    super(activity, data, adapter);
    mLoader = AsyncImageLoader.getInstance(activity);
    mAdapter = adapter;
    if(mAdapter != null){
        mAdapter.setHasGifView(true);
    }
    initView();
  }

}
