/*
 * Builds and drives one list row for an app: an icon box that shows either a static icon or a GIF,
 * a title/description body, and a status button where a text label and a progress bar share one
 * slot. The constructor gets the image loader and the app and download managers, then initViews
 * builds a vertical root (divider, then the row from createView). bind or bindData stores the
 * AppInfo and calls resetState, which runs updateState: it reads the download and installed state,
 * picks a state number, and setStateWithProgress hands that to applyState to set the label,
 * progress and colours. onClick uses the same state number to choose a DownloadManager action.
 * onShow starts the icon and GIF loads, whose loader callbacks (needsLoad, getErrorDrawable,
 * showDrawable) match keys against this row's AppInfo URLs.
 */
package unnamed;

import com.priravan.market.ui.adapter.AppInfoListAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Movie;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.LaunchAppDetailInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.priravan.market.control.DownloadManager;

/**
 * T is the row's data type; setData and bind take it, and onClick also casts the stored data to
 * AppBaseInfo2. The class is its own click listener for both the row and the status button, and
 * its own image callback.
 */
public class AppItemView3<T extends AppBaseInfo2> extends BaseItem implements View.OnClickListener, ImageLoader4.ImageCallback, PageRootView {
   private IconView iconView;
   private GifImageView gifImage;
   /**
    * Set by getErrorDrawable when it returns a cached drawable; the next matching showDrawable
    * then applies the icon without a fade and clears the flag.
    */
   private boolean imageLoaded;
   /**
    * Icon key captured in onShow; the next onShow or initViews() uses it to cancel the old
    * request, and needsLoad matches callbacks against it.
    */
   private Object imageKey;
   protected ImageLoader4 imageLoader;
   protected View actionButton;
   protected MarketProgressBar progressBar;
   protected TextView statusText;
   protected TextView titleView;
   private TextView sizeText;
   private TextView versionText;
   private TextView descriptionText;
   private View divider;
   protected View bodyView;
   // While true, the root layout skips requestLayout calls
   protected boolean updating = false;
   private AppManager appManager;
   private DownloadManager downloadManager;
   /**
    * View state number chosen by updateState and read by onClick; -1 means none, set by resetState
    * and by applyState on an unknown value.
    */
   protected int state;
   /**
    * Last state applyState accepted; only state 1 reads it, to skip the progress animation when
    * coming from state 8.
    */
   private int lastState = -1;
   /**
    * True only while resetState runs refreshState, so state 1 applied during a bind sets its
    * progress without animation.
    */
   private boolean setingState;
   private Listener listener;
   protected AppInfo appInfo;
   protected LinearLayout rootLayout;

   @Override
   public void setData(Object item) {
      // The cast to T is unchecked, but the call to bind still casts to AppBaseInfo2, so an item
      // of another type throws ClassCastException here.
      this.bind((T) item);
   }

   public AppItemView3(MarketBaseActivity activity, T app, ListItemController controller, AppInfo appInfo, boolean imgCache) {
      super(activity, app, controller, imgCache);
      // The controller is optional; when given, it is told to show progress before any view
      // exists.
      if(controller != null) {
         controller.setProgressVisible(true);
      }

      // A null AppInfo leaves the field null, and bind then skips state and text until bindData
      // supplies one.
      if(appInfo != null) {
         this.appInfo = appInfo;
      }

      // Each manager is fetched per activity before initViews, so every field is set before the
      // views are built and the first state is applied.
      this.imageLoader = ImageLoader4.getInstance(activity);
      this.appManager = AppManager.getInstance((Context) activity);
      this.downloadManager = DownloadManager.getInstance(activity);
      this.initViews(activity);
   }

   public AppItemView3(MarketBaseActivity activity, T app, ListItemController controller, AppInfo appInfo) {
      this(activity, app, controller, appInfo, false);
   }

   @Override
   public View getRootView() {
      return this.rootLayout;
   }

   public int getState() {
      return this.state;
   }

   protected DownloadManager getDownloadManager() {
      return this.downloadManager;
   }

   @Override
   public void resumeGif() {
      // Restarts the GIF view's drawable load through the inherited loadDrawable with the parent
      // view.
      loadDrawable(this.parent, this.gifImage);
   }

   /**
    * Chooses between the two stacked icon views. When the GIF URL already has a cached Movie, the
    * GIF view is shown, the static icon is hidden and the drawable argument is ignored. Otherwise
    * the drawable (null in onShow) goes to the static icon. Both views stay laid out because the
    * hidden one is INVISIBLE rather than GONE.
    */
   public void setIconImage(Drawable drawable, boolean fade) {
      if(this.iconView != null) {
         Movie movie = null;
         if(this.getImageUrl() != null) {
            movie = DrawableCache.getMovie(this.getImageUrl());
         }

         if(ImageUtils.isNotBlank(this.getImageUrl()) && movie != null) {
            // gifPending is set by onShow (true when no Movie was cached yet) and copied here as
            // the view's animated flag.
            this.gifImage.animated = this.gifPending;
            this.gifImage.setVisibility(View.VISIBLE);
            this.iconView.setVisibility(View.INVISIBLE);
            this.gifImage.setMovie(movie);
            if(this.getParent2() != null) {
               this.gifImage.setPaused(this.getParent2().clearDownloadProgress());
            }
         } else {
            this.iconView.setVisibility(View.VISIBLE);
            this.gifImage.setVisibility(View.INVISIBLE);
            this.iconView.setContentDrawable(drawable, fade);
         }

      }
   }

   /**
    * The label and the progress bar share one slot, so this always hides the progress bar. An
    * empty or null text leaves the old label in place, but the bar is still hidden.
    */
   public void setStatusText(CharSequence text) {
      if(this.statusText != null && !TextUtils.isEmpty(text)) {
         this.beginUpdate();
         this.statusText.setText(text);
         this.statusText.setVisibility(View.VISIBLE);
         this.endUpdate();
      }

      this.setProgressVisible(false);
   }

   protected void setProgressVisible(boolean visible) {
      if(this.progressBar != null) {
         this.beginUpdate();
         this.progressBar.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
         this.endUpdate();
      }

   }

   /**
    * A negative value, such as the -1 sentinel, turns off the initial-progress segment instead of
    * setting it. Zero and above set it and show the bar.
    */
   public void setProgress(float progress) {
      if(this.progressBar != null) {
         if(progress >= 0.0F) {
            this.beginUpdate();
            this.progressBar.setInitialProgress(progress);
            this.progressBar.setVisibility(View.VISIBLE);
            this.endUpdate();
         } else {
            this.progressBar.setInitialProgressEnabled(false);
         }
      }

   }

   /**
    * Takes a whole percentage, e.g. 0.42 scaled to 42 by applyState. Zero or below leaves the
    * bar's value and visibility unchanged. The label is hidden in every case, so after this call
    * the bar owns the slot.
    */
   public void setProgressValue(int value, boolean animated) {
      if(this.progressBar != null) {
         this.beginUpdate();
         if(value > 0) {
            this.progressBar.setScaledProgress(value, animated);
            this.progressBar.setVisibility(View.VISIBLE);
         }

         this.endUpdate();
      }

      this.setStatusVisible(false);
   }

   private void setStatusVisible(boolean visible) {
      if(this.statusText != null) {
         this.beginUpdate();
         this.statusText.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
         this.endUpdate();
      }

   }

   /**
    * resetProgress runs before bind so a bar value left from earlier data doesn't show while the
    * new state is worked out.
    */
   public void bindData(T info, AppInfo appInfo) {
      this.appInfo = appInfo;
      this.resetProgress();
      this.bind(info);
   }

   public AppInfo getAppInfo() {
      return this.appInfo;
   }

   /**
    * super.setData stores the item even when the state is not refreshed. State, title and
    * description are updated only when both the item and appInfo are non-null.
    */
   public void bind(T data) {
      super.setData(data);
      if(data != null && this.appInfo != null) {
         this.resetState();
         this.setTitle(this.appInfo.getTitle());
         this.setDescription(this.appInfo.getBriefDescription());
      }
   }

   public void setActionEnabled(boolean enabled) {
      if(this.actionButton != null) {
         this.actionButton.setEnabled(enabled);
      }

   }

   /**
    * Builds the row. The root's id is the one onClick checks for a row click. The icon box and the
    * status button get ids before the body's RIGHT_OF and LEFT_OF rules refer to them, so the body
    * fills the space between the two.
    */
   public View createView() {
      RelativeLayout rootLayout = new RelativeLayout(this.getActivity6());
      rootLayout.setBackgroundDrawable(this.getActivity6().getThemeDrawable(2131230905));
      rootLayout.setId(2131296923);
      rootLayout.setOnClickListener(this);
      rootLayout.setPadding(0, this.activity.dpToPx(7.0F), 0, this.activity.dpToPx(7.0F));
      RelativeLayout content = new RelativeLayout(this.getActivity6());
      rootLayout.addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      RelativeLayout iconLayout = new RelativeLayout(this.getActivity6());
      iconLayout.setId(2131297040);
      // One theme size is used for the icon box and for the icon, GIF and placeholder views inside
      // it, so the stacked views match exactly.
      int iconSize = this.getIconSize();
      LayoutParams iconLayoutParams = new LayoutParams(iconSize, iconSize);
      iconLayoutParams.rightMargin = this.getIconRightMargin();
      iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
      iconLayoutParams.leftMargin = this.getIconMargin();
      content.addView(iconLayout, iconLayoutParams);
      this.iconView = new IconView(this.getContext3()) {
         // Once laid out, further layout requests are ignored
         private boolean laidOut = false;

         @Override
         public void requestLayout() {
            if(!this.laidOut) {
               super.requestLayout();
            }

         }

         @Override
         protected void onLayout(boolean changed, int l, int t, int r, int b) {
            this.laidOut = true;
            super.onLayout(changed, l, t, r, b);
         }
      };
      this.iconView.setId(2131297207);
      this.iconView.setDefaultResource(2131231293);
      LayoutParams imageSize = new LayoutParams(iconSize, iconSize);
      imageSize.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      imageSize.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      iconLayout.addView(this.iconView, imageSize);
      // Uses the same one-time layout guard as the icon view. setFixedSize below pins its size to
      // the icon box.
      this.gifImage = new GifImageView(this.getContext3()) {
         private boolean laidOut = false;

         @Override
         public void requestLayout() {
            if(!this.laidOut) {
               super.requestLayout();
            }

         }

         @Override
         protected void onLayout(boolean changed, int l, int t, int r, int b) {
            this.laidOut = true;
            super.onLayout(changed, l, t, r, b);
         }
      };
      this.gifImage.setId(2131297203);
      this.gifImage.animated = this.gifPending;
      this.gifImage.setFixedSize(iconSize, iconSize);
      LayoutParams layoutParams = new LayoutParams(iconSize, iconSize);
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      iconLayout.addView(this.gifImage, layoutParams);
      LayoutParams placeholderParams = new LayoutParams(iconSize, iconSize);
      // The placeholder is added last, so in this RelativeLayout it draws above both the icon and
      // the GIF view.
      iconLayout.addView(this.createPlaceholder(), placeholderParams);
      // The status group from createStatusView acts as the action button, and its click listener
      // is this class. onClick tells it apart from the row by reference.
      this.actionButton = this.createStatusView();
      this.actionButton.setId(2131296928);
      LayoutParams actionParams = new LayoutParams(this.getButtonWidth(), this.getButtonHeight());
      actionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      actionParams.addRule(RelativeLayout.CENTER_VERTICAL);
      actionParams.rightMargin = this.getButtonRightMargin();
      this.actionButton.setPadding(this.getButtonPaddingLeft(), this.getButtonPaddingTop(), this.getButtonPaddingRight(), 0);
      content.addView(this.actionButton, actionParams);
      // Subclasses may override inflateBody; its result must be non-null, because an id is set on
      // it at once.
      View bodyView = this.inflateBody();
      bodyView.setId(2131296924);
      LayoutParams layoutParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      layoutParam.addRule(RelativeLayout.RIGHT_OF, iconLayout.getId());
      layoutParam.addRule(RelativeLayout.LEFT_OF, this.actionButton.getId());
      content.addView(bodyView, layoutParam);
      return rootLayout;
   }

   protected View inflateBody() {
      // The title, size, version and description views are looked up inside the inflated body, so
      // a body layout without them would fail at setTypeface.
      View bodyView = this.findViewById2(2131427393);
      this.titleView = (TextView)bodyView.findViewById(2131297976);
      this.titleView.setTypeface(Typeface.DEFAULT);
      this.sizeText = (TextView)bodyView.findViewById(2131297895);
      this.versionText = (TextView)bodyView.findViewById(2131297899);
      this.descriptionText = (TextView)bodyView.findViewById(2131297894);
      return bodyView;
   }

   /**
    * Stacks the label and the progress bar at the same size and position in one group, and only
    * one is visible at a time. Both copy the group's drawable state, so pressing the button
    * changes how each one is drawn.
    */
   public View createStatusView() {
      RelativeLayout statusGroup = new RelativeLayout(this.getContext3()) {
         // Do not show the pressed state when the pressed parent passes it down
         @Override
         public void setPressed(boolean pressed) {
            if(!pressed || !(this.getParent() instanceof View) || !((View)this.getParent()).isPressed()) {
               super.setPressed(pressed);
            }

         }
      };
      this.statusText = new TextView(this.getContext3());
      this.statusText.setGravity(Gravity.CENTER);
      this.statusText.setBackgroundDrawable(this.getActivity6().getThemeDrawable(2131231216));
      this.statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getActivity6().getDimenPixelSize(2131165738));
      this.statusText.setDuplicateParentStateEnabled(true);
      this.statusText.setTextColor(this.getActivity6().getThemeColorStateList(2131099849));
      LayoutParams textParams = new LayoutParams(this.getActivity6().getThemeDimenPixelSize(2131165762), this.getActivity6().getThemeDimenPixelSize(2131165766));
      textParams.addRule(RelativeLayout.CENTER_VERTICAL);
      textParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      statusGroup.addView(this.statusText, textParams);
      this.progressBar = new MarketProgressBar(this.getActivity6());
      this.progressBar.setBackgroundDrawable(this.getActivity6().getThemeDrawable(2131231216));
      // The bar is reset and hidden while it is built, so a fresh row shows neither a value nor
      // the bar until a state is applied.
      this.resetProgress();
      this.progressBar.setProgressTextSize(this.getActivity6().getThemeDimenPixelSize(2131165689));
      this.progressBar.setProgressTextColor(this.getActivity6().getThemeColor(2131099849));
      this.progressBar.setDuplicateParentStateEnabled(true);
      this.setProgressVisible(false);
      LayoutParams progressParams = new LayoutParams(this.getActivity6().getThemeDimenPixelSize(2131165762), this.getActivity6().getThemeDimenPixelSize(2131165766));
      progressParams.addRule(RelativeLayout.CENTER_VERTICAL);
      progressParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      statusGroup.addView(this.progressBar, progressParams);
      statusGroup.setOnClickListener(this);
      return statusGroup;
   }

   /**
    * Setting state to -1 first makes setStateWithProgress see a change for any real state, so
    * applyState rewrites the label even when the new state equals the old one.
    */
   protected void resetState() {
      this.state = -1;
      this.setingState = true;
      this.refreshState();
      this.setingState = false;
   }

   /**
    * Builds the root: an 8dp divider, hidden at first, above the row from createView. It stores
    * the row in bodyView.
    */
   public void initViews(MarketBaseActivity activity) {
      this.rootLayout = new LinearLayout(activity) {
         private boolean laidOut = false;

         @Override
         public void requestLayout() {
            // Skips the layout request only when laidOut is true and an update bracket is open.
            if(!this.laidOut || !AppItemView3.this.updating) {
               super.requestLayout();
            }

         }

         @Override
         protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
         }
      };
      this.rootLayout.setOrientation(LinearLayout.VERTICAL);
      this.divider = new View(this.activity);
      this.divider.setBackgroundDrawable(this.activity.getDrawableRes(2131231199));
      this.setDividerVisible(false);
      this.rootLayout.addView(this.divider, new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.activity.dpToPx(8.0F)));
      this.bodyView = this.createView();
      android.widget.LinearLayout.LayoutParams contentParams = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      this.rootLayout.addView(this.bodyView, contentParams);
   }

   public void setDividerVisible(boolean visible) {
      if(this.divider != null) {
         // GONE rather than INVISIBLE, so a hidden divider takes no height.
         int visibility = visible?View.VISIBLE:View.GONE;
         this.divider.setVisibility(visibility);
      }
   }

   /**
    * Starts from the default theme background and text colours. Only 0, 1 and 2 replace them, and
    * 0 and 2 use the same pair. Any other value keeps the defaults. Nothing is done while the
    * activity is missing or finishing.
    */
   public void applyStateColors(int state) {
      if(this.getActivity6() != null && !this.getActivity6().isFinishing()) {
         Drawable bg = this.getActivity6().getThemeDrawable(2131231216);
         ColorStateList textColor = this.getActivity6().getThemeColorStateList(2131099849);
         switch(state) {
         case 0:
            bg = this.getActivity6().getThemeDrawable(2131231218);
            textColor = this.getActivity6().getThemeColorStateList(2131099945);
            break;
         case 1:
            bg = this.getActivity6().getThemeDrawable(2131231218);
            textColor = this.getActivity6().getThemeColorStateList(2131100096);
            break;
         case 2:
            bg = this.getActivity6().getThemeDrawable(2131231218);
            textColor = this.getActivity6().getThemeColorStateList(2131099945);
         }

         if(this.statusText != null) {
            this.statusText.setBackgroundDrawable(bg);
            this.statusText.setTextColor(textColor);
         }

         if(this.progressBar != null) {
            this.progressBar.setBackgroundDrawable(bg);
            this.progressBar.setProgressTextColor(textColor);
         }

      }
   }

   public void setStatusEnabled(boolean enabled) {
      if(this.statusText != null) {
         this.statusText.setEnabled(enabled);
      }

   }

   /**
    * First cancels the loads tied to the previous key and GIF URL, clears the icon and resets
    * imageLoaded, then takes the new key. The static icon is requested only when there is no GIF
    * URL or no cached Movie for it. The GIF is requested whenever its URL is non-blank, so with
    * both missing from the cache both loads run.
    */
   @Override
   public void onShow() {
      this.imageLoader.cancel(this.imageKey, this.getImageKey(), this);
      if(ImageUtils.isNotBlank(this.getImageUrl())) {
         this.imageLoader.cancel(this.getImageUrl(), this);
      }

      this.setIconImage((Drawable)null, false);
      this.imageLoaded = false;
      this.imageKey = this.getCachedKey();
      this.gifPending = DrawableCache.getMovie(this.getImageUrl()) == null;
      if(!ImageUtils.isNotBlank(this.getImageUrl()) || DrawableCache.getMovie(this.getImageUrl()) == null) {
         this.imageLoader.displayWithFallback(this.imageKey, this.getImageKey(), this);
      }

      if(ImageUtils.isNotBlank(this.getImageUrl())) {
         this.imageLoader.display(this.getImageUrl(), this);
      }

   }

   /**
    * Same result as getCachedKey, the icon URL or null. The two are kept as separate keys in the
    * loader calls.
    */
   private Object getImageKey() {
      AppInfo info;
      if(this.appInfo == null) {
         info = null;
      } else {
         info = this.appInfo;
      }

      return info == null?null:info.getIconUrl();
   }

   private Object getCachedKey() {
      AppInfo info;
      if(this.appInfo == null) {
         info = null;
      } else {
         info = this.appInfo;
      }

      return info == null?null:info.getIconUrl();
   }

   /**
    * The GIF URL, or null when there is no AppInfo. A blank value means the row has no GIF.
    */
   private String getImageUrl() {
      AppInfo info;
      if(this.appInfo == null) {
         info = null;
      } else {
         info = this.appInfo;
      }

      return info == null?null:info.getIconGifUrl();
   }

   /**
    * Cancels this row's icon and GIF loads, the same first step onShow takes before starting new
    * ones.
    */
   @Override
   public void initViews() {
      this.imageLoader.cancel(this.imageKey, this.getImageKey(), this);
      if(ImageUtils.isNotBlank(this.getImageUrl())) {
         this.imageLoader.cancel(this.getImageUrl(), this);
      }

   }

   /**
    * The GIF URL loads through the inherited loadDrawable. Any other key is treated as a URL
    * string: the hash of its text names a cached file, loaded directly if present and otherwise
    * fetched through the URL-backed cached loader. A null key throws at equals.
    */
   @Override
   public Drawable getLoadingDrawable(Object url) {
      if(url.equals(this.getImageUrl())) {
         return this.loadDrawable(this.getImageUrl(), ImageLoader4.ImageSize.ICON_BANNER_SINGLE_IMAGELOAD);
      } else {
         String urlHashCode = String.valueOf(url.hashCode());
         Drawable drawable = ImageLoader4.loadDrawable(this.getActivity6(), urlHashCode, false, ImageLoader4.ImageSize.ICON_BANNER_SINGLE_IMAGELOAD);
         return drawable != null?drawable:ImageLoader4.loadUrlDrawableCached(this.getActivity6(), urlHashCode, (String)url, false, ImageLoader4.ImageSize.ICON_BANNER_SINGLE_IMAGELOAD);
      }
   }

   /**
    * True only for keys that belong to this row (the stored key, the icon URL or the GIF URL) and
    * only while isEnabledState allows loading. Keys left from an older row return false.
    */
   @Override
   public boolean needsLoad(Object key) {
      return !key.equals(this.imageKey) && !key.equals(this.getImageKey()) && !key.equals(this.getImageUrl())?false:this.isEnabledState();
   }

   /**
    * A static-icon key caches the drawable, then applies it with a fade, or without one when
    * getErrorDrawable already showed a cached copy. After a fading apply on a visible row it calls
    * rebindIfNeeded. Either path clears gifPending. A GIF-URL key is applied only once its Movie
    * is in DrawableCache. Other keys are ignored.
    */
   @Override
   public void showDrawable(Object key, Drawable drawable) {
      if(!key.equals(this.getCachedKey()) && !key.equals(this.getImageKey())) {
         if(key.equals(this.getImageUrl())) {
            Movie movie = DrawableCache.getMovie(this.getImageUrl());
            if(movie != null) {
               this.setIconImage(drawable, false);
            }
         }
      } else {
         DrawableCache.putSmallDrawable(key, drawable);
         DrawableCache.recycleSmallDrawable(drawable);
         if(this.imageLoaded) {
            this.setIconImage(drawable, false);
            this.imageLoaded = false;
         } else {
            this.setIconImage(drawable, true);
            if(this.isItemVisible()) {
               this.rebindIfNeeded();
            }
         }

         this.gifPending = false;
      }

   }

   @Override
   protected boolean needsRefresh() {
      // True when any of the row's images (static icon under either key, or the GIF Movie) is
      // already cached.
      return DrawableCache.getSmallDrawable(this.getCachedKey()) != null || DrawableCache.getMovie(this.getImageUrl()) != null || DrawableCache.getSmallDrawable(this.getImageKey()) != null;
   }

   @Override
   public Drawable getErrorDrawable(Object key) {
      // While loading is turned off, no cached drawable is offered.
      if(!this.isEnabledState()) {
         return null;
      } else {
         // A cache hit marks imageLoaded, so the later showDrawable for the same key swaps the
         // icon in without a fade.
         Drawable drawable = DrawableCache.getSmallDrawable(key);
         if(drawable != null && !this.imageLoaded) {
            this.imageLoaded = true;
         }

         return drawable;
      }
   }

   /**
    * A click on the row opens details. A click on the status button acts on the current state
    * number. States 3 and 10, and any other value, do nothing, and every button click returns
    * early when there is no data or AppInfo.
    */
   @Override
   public void onClick(View v) {
      if(v.getId() == 2131296923) {
         if(this.getData3() == null) {
            return;
         }

         this.openApp(this.appInfo);
      } else if(v == this.actionButton) {
         if(this.getData3() == null) {
            return;
         }

         AppInfo app = this.appInfo;
         if(app == null) {
            return;
         }

         ((AppBaseInfo2)this.getData3()).setAppInfo(this.appInfo);
         long appId = app.getAppId();
         switch(this.getState()) {
         case 0:
            app.setSrcPosition(this.getPosition());
            // Value 2 of getIsShowBanner sends state 0 to the third-party detail screen instead of
            // a download, the same branch openApp takes.
            if(app.getIsShowBanner() == 2) {
               AppInfoListAdapter.enterThirdWapDetail(this.getActivity6(), app);
            } else {
               StatUtils.report(this.getStatId(1));
               this.getDownloadManager().checkAndDownload(this.getActivity6(), app);
               this.notifyListener();
            }
            break;
         case 1:
            this.getDownloadManager().pauseDownload(appId);
            this.notifyListener();
            break;
         case 2:
            this.getDownloadManager().installDownloaded(app, false, false);
            break;
         case 6:
            this.getDownloadManager().checkAndResumeDownload(this.getActivity6(), appId);
            this.notifyListener();
            break;
         case 4:
            this.getActivity6().launchAppTracked(app.getPackageName(), app.getAppId());
            break;
         case 5:
            StatUtils.report(this.getStatId(2));
            app.setSrcPosition(this.getPosition());
            this.getDownloadManager().checkAndDownload(this.getActivity6(), app);
            this.notifyListener();
            break;
         case 7:
            this.getDownloadManager().pauseDownload(appId);
            break;
         case 8:
            StatUtils.report(this.getStatId(3));
            app.setSrcPosition(this.getPosition());
            this.getDownloadManager().checkAndRetryDownload(this.getActivity6(), appId);
            this.notifyListener();
            break;
         case 9:
            this.getDownloadManager().patchDeltaDownload(appId);
         }
      }

   }

   /**
    * A null argument makes updateState ask the DownloadManager for the app's download state.
    */
   public void refreshState() {
      this.updateState((Integer)null);
   }

   /**
    * Maps the download state and installed version to a view state. With no download entry: not
    * installed gives 0; installed but older than versionCode gives 5, or 0 when needsReinstall; up
    * to date gives 4, or 0 when needsReinstall. Download states map as 1→1 and 3→6 (with
    * progress), 2→7, 5→3 while installing else 2, 6→4 if installed else 2, 8→9, 9→10. Download
    * states 4 and 10 give 4 only when installed, current and not needing reinstall, else 8.
    * Example: installed version 3, versionCode 5, download state 4 gives 8. Any other download
    * value leaves the state unchanged.
    */
   public void updateState(Integer pluginState) {
      AppInfo appInfo = this.appInfo;
      AppInfo info;
      if(appInfo == null) {
         info = null;
      } else {
         info = this.appInfo;
      }

      if(info != null) {
         long appId = info.getAppId();
         String packageName = info.getPackageName();
         int versionCode = info.getVersionCode();
         if(pluginState == null) {
            if(this.downloadManager == null) {
               pluginState = null;
            } else {
               pluginState = this.downloadManager.getDownloadState(appId);
            }
         }

         // appVersion stays null when there is no AppManager or the package is not installed. That
         // null is the only test for installed.
         Integer appVersion = null;
         if(this.appManager != null) {
            appVersion = this.appManager.getInstalledVersion(packageName);
         }

         boolean installed = appVersion != null;
         if(pluginState == null) {
            if(installed) {
               if(appVersion.intValue() < versionCode) {
                  if(info.needsReinstall()) {
                     this.setState(0, true);
                  } else {
                     this.setState(5, true);
                  }
               } else if(info.needsReinstall()) {
                  this.setState(0, true);
               } else {
                  this.setState(4, true);
               }
            } else {
               this.setState(0, true);
            }
         } else if(pluginState.intValue() == 1) {
            this.setStateWithProgress(1, this.downloadManager.getDownloadProgress(appId), true);
         } else if(pluginState.intValue() == 3) {
            this.setStateWithProgress(6, this.downloadManager.getDownloadProgress(appId), true);
         } else if(pluginState.intValue() == 2) {
            this.setState(7, true);
         } else if(pluginState.intValue() == 5) {
            if(this.downloadManager.isInstalling(appId)) {
               this.setState(3, true);
            } else {
               this.setState(2, true);
            }
         } else if(pluginState.intValue() != 4 && pluginState.intValue() != 10) {
            if(pluginState.intValue() == 6) {
               if(installed) {
                  this.setState(4, true);
               } else {
                  this.setState(2, true);
               }
            } else if(pluginState.intValue() == 8) {
               this.setState(9, true);
            } else if(pluginState.intValue() == 9) {
               this.setState(10, true);
            }
         } else if(installed) {
            if(appVersion.intValue() < versionCode) {
               this.setState(8, true);
            } else if(info.needsReinstall()) {
               this.setState(8, true);
            } else {
               this.setState(4, true);
            }
         } else {
            this.setState(8, true);
         }

      }
   }

   /**
    * States 0, 1 and 6 refresh on every call. The others rewrite the label only on a change but
    * always reapply the colours. In state 1, progress 0.37 becomes 37. A call from setState passes
    * -1, which scales to -100, and setProgressValue leaves the bar as it is. Cases 0, 1 and 6
    * dereference appInfo, which updateState has already checked.
    */
   protected void applyState(int state, boolean stateChanged, float progress) {
      switch(state) {
      case 0:
         if(this.appInfo.getIsShowBanner() == 2) {
            this.setStatusText(this.appInfo.getDescription());
         } else {
            this.setStatusText(this.getResources2().getString(2131558923));
         }

         this.setStatusEnabled(true);
         if(this.progressBar != null) {
            this.progressBar.setProgress(0);
         }

         this.applyStateColors(0);
         break;
      case 1:
         this.setProgress(DownloadManager.getInstance(this.getActivity6()).getDeltaDownloadInitialProgress(this.appInfo.getAppId()));
         // The bar animates only outside resetState and when the previous accepted state was not
         // 8.
         this.setProgressValue((int)(progress * 100.0F), !this.setingState && this.lastState != 8);
         this.setStatusEnabled(true);
         this.applyStateColors(0);
         break;
      case 2:
         if(stateChanged) {
            this.setStatusText(this.getResources2().getString(2131559091));
            this.setStatusEnabled(true);
         }

         this.applyStateColors(1);
         break;
      case 3:
         if(stateChanged) {
            this.setStatusText(this.getResources2().getString(2131559107));
            this.setStatusEnabled(false);
         }

         this.applyStateColors(1);
         break;
      case 4:
         if(stateChanged) {
            this.setStatusText(this.getResources2().getString(2131559330));
            this.setStatusEnabled(true);
         }

         this.applyStateColors(2);
         break;
      case 5:
         if(stateChanged) {
            this.resetProgress();
            this.setStatusText(this.getResources2().getString(2131559718));
            this.setStatusEnabled(true);
         }

         this.applyStateColors(0);
         break;
      case 6:
         this.setProgress(DownloadManager.getInstance(this.getActivity6()).getDeltaDownloadInitialProgress(this.appInfo.getAppId()));
         // State 6 sets the progress value and then the label. setStatusText hides the bar again,
         // so the label ends up visible.
         this.setProgressValue((int)(progress * 100.0F), false);
         if(this.progressBar != null) {
            this.setStatusText(this.getResources2().getString(2131559432));
         }

         this.setStatusEnabled(true);
         this.applyStateColors(1);
         break;
      case 7:
         if(stateChanged) {
            this.setStatusText(this.getResources2().getString(2131558964));
            this.setStatusEnabled(true);
         }

         this.setStatusEnabled(true);
         this.applyStateColors(0);
         break;
      case 8:
         if(stateChanged) {
            this.resetProgress();
            this.setStatusText(this.getResources2().getString(2131559433));
            this.setStatusEnabled(true);
         }

         this.applyStateColors(0);
         break;
      case 9:
         if(stateChanged) {
            this.setStatusText(this.getResources2().getString(2131559774));
            this.setStatusEnabled(true);
         }

         this.applyStateColors(1);
         break;
      case 10:
         if(stateChanged) {
            this.setStatusText(this.getResources2().getString(2131558629));
            this.setStatusEnabled(false);
         }

         this.applyStateColors(0);
         break;
      // An unknown state becomes -1 and is logged, and lastState keeps its old value because the
      // method returns before it is updated.
      default:
         this.state = -1;
         Logger.e("Undefined state " + state);
         return;
      }

      this.lastState = state;
   }

   /**
    * -1 means no progress value; only states 1 and 6 use one.
    */
   protected void setState(int state, boolean enabled) {
      this.setStateWithProgress(state, -1.0F, enabled);
   }

   protected void setStateWithProgress(int state, float progress, boolean enabled) {
      // The comparison must happen before the field is overwritten, or every state would look
      // unchanged.
      boolean stateChanged = this.state != state;
      this.state = state;
      this.setActionEnabled(enabled);
      this.applyState(state, stateChanged, progress);
   }

   /**
    * Clears both the initial-progress segment and the scaled value without animation. The bar's
    * visibility is unchanged.
    */
   public void resetProgress() {
      if(this.progressBar != null) {
         this.progressBar.setInitialProgress(0);
         this.progressBar.setScaledProgress(0, false);
      }

   }

   /**
    * Theme size used for the width and height of the icon box and its three stacked views;
    * subclasses may override this and the margin and button sizes below.
    */
   public int getIconSize() {
      return this.getActivity6().getThemeDimenPixelSize(2131165327);
   }

   public int getIconMargin() {
      return this.getActivity6().getDimenPixelSize(2131165722);
   }

   public int getIconRightMargin() {
      return this.getActivity6().dpToPx(7.0F);
   }

   public int getButtonWidth() {
      return this.getActivity6().getThemeDimenPixelSize(2131165746);
   }

   /**
    * MATCH_PARENT, so the button spans the row's height.
    */
   public int getButtonHeight() {
      return ViewGroup.LayoutParams.MATCH_PARENT;
   }

   protected int getButtonRightMargin() {
      return this.getResources2().getDimensionPixelSize(2131165722);
   }

   protected int getButtonPaddingRight() {
      return 0;
   }

   protected int getButtonPaddingTop() {
      return 0;
   }

   protected int getButtonPaddingLeft() {
      return 0;
   }

   /**
    * Gate for image loading. When false, needsLoad rejects every key and getErrorDrawable returns
    * null.
    */
   protected boolean isEnabledState() {
      return true;
   }

   public void setTitle(String title) {
      this.beginUpdate();
      if(this.titleView != null) {
         this.titleView.setText(title);
      }

      this.endUpdate();
   }

   public void setDescription(String description) {
      this.beginUpdate();
      if(this.descriptionText != null) {
         this.descriptionText.setText(description);
      }

      this.endUpdate();
   }

   /**
    * The flag is a boolean, not a counter, so the first endUpdate ends any outer bracket as well.
    */
   public void beginUpdate() {
      this.updating = true;
   }

   public void endUpdate() {
      this.updating = false;
   }

   /**
    * Reports the click first. Then value 2 of getIsShowBanner opens the third-party detail screen.
    * When the network is off or unavailable, or getAppCount is 0, the local AppDetailsActivity
    * opens with the app as an extra. Otherwise AdsLauncher opens the details.
    */
   public void openApp(AppInfo app) {
      if(app != null) {
         AdStatistics.getInstance().reportClicked((BaseInfo)this.getData3());
         StatUtils.report(this.getStatId(0));
         if(app.getIsShowBanner() == 2) {
            AppInfoListAdapter.enterThirdWapDetail(this.getActivity6(), app);
         } else if(!NetworkMonitor.getInstance(this.activity).isEnabled() || !NetworkMonitor.getInstance(this.activity).isAvailable() || app.getAppCount() == 0) {
            Intent intent = new Intent(this.getActivity6(), AppDetailsActivity.class);
            intent.putExtra("EXTRA_DATA_TYPE", 1);
            intent.putExtra("EXTRA_DATA", app);
            this.getActivity6().startActivity(intent);
         } else {
            AdsLauncher.getInstance(this.getActivity6()).openDetailsWithInfo(app, LaunchAppDetailInfo.TYPE_THREE);
         }

      }
   }

   public void setListener(Listener l) {
      this.listener = l;
   }

   /**
    * onClick calls this after actions that start, pause, resume or retry a download (states 0, 1,
    * 5, 6 and 8), but not for install, launch or states 7 and 9.
    */
   public void notifyListener() {
      if(this.listener != null) {
         this.listener.onUpdated();
      }

   }

   /**
    * Called with 0 for a row click and 1 to 3 for download, update and retry clicks. This base
    * version returns 0 for all of them.
    */
   public long getStatId(int button) {
      return 0L;
   }

   /**
    * Callback for a click that started, paused, resumed or retried a download; set through
    * setListener.
    */
   public interface Listener {
      void onUpdated();
   }
}
