/*
 * Shows one list row as a wide banner image with an info layer over it, holding a title, a
 * subtitle, an icon and an action button. The constructor passes the summary's detail to the
 * superclass and registers the row with EventHub. refreshContent fills the texts and the action
 * label from the subscribe state, then calls onShow, which restarts the ImageLoader load for the
 * summary's two image keys. The load callbacks cache the banner, show it and reveal the info
 * layer. pendingDrawable links getErrorDrawable to the next showDrawable so that a banner served
 * straight from the cache does not trigger a rebind.
 */
package unnamed;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.ImageFrame;
import com.priravan.market.ui.widget.MarketProgressBar;

public class GcRowView extends AppActionView implements EventHub.EventListener {
   private ImageFrame imageFrame;
   private RelativeLayout infoLayer;
   private TextView titleText;
   private TextView subtitleText;
   private View divider;
   /**
    * Set when getErrorDrawable hands back a cached banner; cleared by onShow and by the next
    * matching showDrawable, and while it is set showDrawable skips bindItemWith.
    */
   private boolean pendingDrawable = false;
   private AppSummaryInfo summary;
   /**
    * Fixed at construction and applied on every refreshContent through setDividerVisible.
    */
   private boolean dividerVisible;

   @Override
   public void bindItem(Object item) {
      this.bindAppInfo((SubscribeActionAppInfo)item);
   }

   public GcRowView(MarketBaseActivity activity, ListItemController controller, AppSummaryInfo summary, boolean dividerVisible) {
      super(activity, controller, summary.getDetail());
      this.summary = summary;
      this.dividerVisible = dividerVisible;
      // Registers this row as a listener so that EventHub callbacks reach it from construction on.
      EventHub.getInstance().addListener(this);
   }

   @Override
   protected String getBannerUrl() {
      // hasBanner is overridden below to return false, so this yields null unless a subclass
      // changes hasBanner.
      return this.hasBanner() ? super.getBannerUrl() : null;
   }

   @Override
   protected void buildLayout() {
      this.buildRootLayout();
   }

   protected void buildRootLayout() {
      // After its first onLayout, the root drops requestLayout calls whenever the inherited
      // suppressLayout flag is set, so content changes in that state do not lay out the whole row
      // again.
      RelativeLayout root = new RelativeLayout(this.getMarketActivity()) {
         private boolean laidOut = false;

         @Override
         public void requestLayout() {
            // Before the first layout, requests always pass, so the initial layout is never
            // blocked.
            if (!this.laidOut || !GcRowView.this.suppressLayout) {
               super.requestLayout();
            }

         }

         @Override
         protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            this.laidOut = true;
            super.onLayout(changed, left, top, right, bottom);
         }
      };
      root.setId(2131296431);
      root.setOnClickListener(this);
      this.imageFrame = new ImageFrame(this.getMarketActivity());
      AppSessionState.getInstance();
      // banner height is a fixed fraction of the screen size
      int bannerHeight = (int)(AppSessionState.screenShortSide * 0.47291666F);
      android.widget.RelativeLayout.LayoutParams frameParams = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight);
      root.addView(this.imageFrame, frameParams);
      this.divider = new View(this.activity);
      this.divider.setBackgroundDrawable(this.activity.getDrawableRes(2131231199));
      // One pixel high and pinned to the root's bottom edge, so it draws over the bottom of the
      // banner.
      android.widget.RelativeLayout.LayoutParams dividerParams = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
      dividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      root.addView(this.divider, dividerParams);
      this.infoLayer = new RelativeLayout(this.getMarketActivity());
      this.infoLayer.setId(2131296428);
      this.infoLayer.setBackgroundColor(this.getMarketActivity().getThemeColor(2131099720));
      LinearLayout actionColumn = new LinearLayout(this.getMarketActivity());
      actionColumn.setId(2131296430);
      actionColumn.setOrientation(LinearLayout.VERTICAL);
      RelativeLayout iconBox = new RelativeLayout(this.getMarketActivity());
      iconBox.setId(2131297580);
      // After its first layout this icon ignores requestLayout; its size is fixed by iconParams,
      // so setting new drawables later does not lay out the row again.
      this.iconView = new IconView(this.getMarketActivity()) {
         private boolean laidOut = false;

         @Override
         public void requestLayout() {
            if (!this.laidOut) {
               super.requestLayout();
            }

         }

         @Override
         protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            this.laidOut = true;
            super.onLayout(changed, left, top, right, bottom);
         }
      };
      this.iconView.setId(2131297207);
      this.iconView.setRoundDrawble(true);
      this.iconView.setDefaultResource(2131231293);
      // Same one-shot layout guard as the icon view, for the animated icon.
      this.gifIconView = new GifImageView(this.getMarketActivity()) {
         private boolean laidOut = false;

         @Override
         public void requestLayout() {
            if (!this.laidOut) {
               super.requestLayout();
            }

         }

         @Override
         protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            this.laidOut = true;
            super.onLayout(changed, left, top, right, bottom);
         }
      };
      this.gifIconView.setId(2131297203);
      int iconSize = this.getMarketActivity().getDimenPixelSize(2131165725);
      this.gifIconView.setFixedSize(iconSize, iconSize);
      android.widget.RelativeLayout.LayoutParams iconParams = new android.widget.RelativeLayout.LayoutParams(iconSize, iconSize);
      // The icon view and the gif view share one size and position, so they are stacked in the
      // same spot of iconBox.
      iconBox.addView(this.iconView, iconParams);
      iconBox.addView(this.gifIconView, iconParams);
      actionColumn.addView(iconBox, new android.widget.RelativeLayout.LayoutParams(iconSize, iconSize));
      this.actionButton = new RelativeLayout(this.getViewContext()) {
         // do not show the pressed state when the press comes from the parent
         @Override
         public void setPressed(boolean pressed) {
            // A release always passes through, so the button can leave the pressed state even
            // while the parent is still pressed.
            if (!pressed || !(this.getParent() instanceof View) || !((View)this.getParent()).isPressed()) {
               super.setPressed(pressed);
            }

         }
      };
      this.actionButton.setGravity(Gravity.CENTER);
      this.actionButton.setId(2131296928);
      this.actionLabel = new TextView(this.getViewContext());
      this.actionLabel.setGravity(Gravity.CENTER);
      this.actionLabel.setBackgroundDrawable(this.getMarketActivity().getThemeDrawable(2131231216));
      this.actionLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)this.getMarketActivity().getDimenPixelSize(2131165738));
      // Label and progress bar copy the button's state, so their state-list colours and
      // backgrounds follow presses on actionButton.
      this.actionLabel.setDuplicateParentStateEnabled(true);
      this.actionLabel.setTextColor(this.getMarketActivity().getThemeColorStateList(2131099849));
      android.widget.RelativeLayout.LayoutParams buttonParams = new android.widget.RelativeLayout.LayoutParams(iconSize, this.getMarketActivity().getThemeDimenPixelSize(2131165766));
      this.actionButton.addView(this.actionLabel, buttonParams);
      this.actionProgressBar = new MarketProgressBar(this.getMarketActivity());
      this.actionProgressBar.setBackgroundDrawable(this.getMarketActivity().getThemeDrawable(2131231216));
      this.resetProgress();
      this.actionProgressBar.setProgressTextSize((float)this.getMarketActivity().getThemeDimenPixelSize(2131165689));
      this.actionProgressBar.setProgressTextColor(this.getMarketActivity().getThemeColorStateList(2131099849));
      this.actionProgressBar.setDuplicateParentStateEnabled(true);
      // The download progress starts hidden when the layout is built.
      this.setDownloadVisible(false);
      buttonParams = new android.widget.RelativeLayout.LayoutParams(iconSize, this.getMarketActivity().getThemeDimenPixelSize(2131165766));
      this.actionButton.addView(this.actionProgressBar, buttonParams);
      this.actionButton.setOnClickListener(this);
      LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(iconSize, this.getMarketActivity().getThemeDimenPixelSize(2131165339));
      // Puts a 13 dp gap between the icon box and the action button in the vertical column.
      actionParams.topMargin = this.getMarketActivity().dpToPx(13.0F);
      actionColumn.addView(this.actionButton, actionParams);
      android.widget.RelativeLayout.LayoutParams columnParams = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      columnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      columnParams.addRule(RelativeLayout.CENTER_VERTICAL);
      // The column is pinned to the right edge, centred vertically and kept 35 dp from that edge.
      columnParams.rightMargin = this.getMarketActivity().dpToPx(35.0F);
      this.infoLayer.addView(actionColumn, columnParams);
      LinearLayout textColumn = new LinearLayout(this.getMarketActivity());
      textColumn.setId(2131296429);
      textColumn.setOrientation(LinearLayout.VERTICAL);
      textColumn.setGravity(Gravity.CENTER);
      int padding = this.getMarketActivity().dpToPx(20.0F);
      textColumn.setPadding(padding, 0, padding, 0);
      this.titleText = new TextView(this.getMarketActivity());
      this.titleText.setEllipsize(TextUtils.TruncateAt.END);
      this.titleText.setLines(1);
      this.titleText.setGravity(Gravity.CENTER);
      this.titleText.setTextColor(this.getMarketActivity().getColorRes(2131100112));
      this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)this.getMarketActivity().getDimenPixelSize(2131166031));
      textColumn.addView(this.titleText);
      this.subtitleText = new TextView(this.getMarketActivity());
      this.subtitleText.setEllipsize(TextUtils.TruncateAt.END);
      this.subtitleText.setLines(1);
      this.subtitleText.setGravity(Gravity.CENTER);
      this.subtitleText.setTextColor(this.getMarketActivity().getColorRes(2131099710));
      this.subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)this.getMarketActivity().getDimenPixelSize(2131166027));
      this.subtitleText.setPadding(0, this.activity.dpToPx(6.0F), 0, 0);
      textColumn.addView(this.subtitleText);
      android.widget.RelativeLayout.LayoutParams textParams = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      textParams.addRule(RelativeLayout.CENTER_VERTICAL);
      // The text column fills the space left of the action column; this rule resolves only because
      // the column was given an id above.
      textParams.addRule(RelativeLayout.LEFT_OF, actionColumn.getId());
      this.infoLayer.addView(textColumn, textParams);
      // Given the same height as the image frame and added after it in the same RelativeLayout, so
      // the info layer draws on top of the banner.
      android.widget.RelativeLayout.LayoutParams infoParams = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight);
      infoParams.addRule(RelativeLayout.CENTER_VERTICAL);
      root.addView(this.infoLayer, infoParams);
      // Kept invisible until a banner drawable is cached (refreshContent) or arrives
      // (showDrawable).
      this.infoLayer.setVisibility(View.INVISIBLE);
      // onClick compares the clicked view against rootLayout to tell a row click from an
      // action-button click.
      this.rootLayout = root;
   }

   /**
    * The null check makes the text setters harmless if they are called before buildRootLayout has
    * created the views.
    */
   private void setTitleText(String text) {
      if (this.titleText != null) {
         this.titleText.setText(text);
      }

   }

   private void setSubtitleText(String text) {
      if (this.subtitleText != null) {
         this.subtitleText.setText(text);
      }

   }

   public void setDividerVisible(boolean visible) {
      if (this.divider != null) {
         this.divider.setVisibility(visible ? View.VISIBLE : View.GONE);
      }

   }

   @Override
   public void bindAppInfo(SubscribeActionAppInfo info) {
      super.bindAppInfo(info);
   }

   /**
    * Swapping the summary also changes the image keys that the next onShow cancels and loads.
    */
   public void setAppSummary(AppSummaryInfo summary) {
      this.summary = summary;
      this.bindAppInfo(summary.getDetail());
   }

   public AppSummaryInfo getAppSummary() {
      return this.summary;
   }

   @Override
   protected void logClickEvent() {
      StatsReporter.report(25165862L);
   }

   @Override
   protected int getLogCodeForOption(int option) {
      // Option 0 maps to one log code and every other option to a second one.
      return option == 0 ? 25165858 : 25165859;
   }

   @Override
   protected int getLogCodeForType(int type) {
      // Type 1 maps to one log code and every other type to a second one.
      return type == 1 ? 25165860 : 25165861;
   }

   @Override
   public void onClick(View view) {
      // A row click reports the click statistic and then picks a target. When downloads is 2, the
      // inherited click handling runs. Otherwise, when the app info's open type is 2, a web page
      // opens. In every other case the details screen opens with the app info as EXTRA_DATA.
      if (view == this.rootLayout) {
         StatsReporter.report(25165862L);
         if (this.getAppSummary().getDownloads() == 2) {
            super.onClick(view);
         } else if (this.getAppSummary().getAppInfo().getOpenType() == 2) {
            FeatureLinkHelper.openWebPage(this.getMarketActivity(), this.getAppSummary().getAppInfo());
         } else {
            Intent intent = new Intent(this.getMarketActivity(), AppDetailsActivity.class);
            // NEW_TASK is added to the intent before it is started from the market activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("EXTRA_DATA", this.getAppSummary().getAppInfo());
            this.getMarketActivity().startActivity(intent);
         }
      } else {
         // Clicks on any other view, such as actionButton, go to the inherited handling.
         super.onClick(view);
      }

   }

   /**
    * Left empty on purpose, so this row draws no update bar.
    */
   @Override
   public void updateUpdateBar() {
   }

   @Override
   public void refreshState() {
      // Skipped until data is bound, so the inherited refresh never runs with null data.
      if (this.getData() != null) {
         super.refreshState();
      }
   }

   @Override
   public void resumeGif() {
      if (this.getData() != null) {
         super.resumeGif();
      }
   }

   @Override
   public void refreshContent() {
      if (this.summary != null) {
         // The info layer is shown only when the cache already holds a drawable for the summary
         // key or for the screenshot URL; otherwise it waits for showDrawable.
         if (DrawableCache.getDrawable(this.summary.getSummary()) == null && DrawableCache.getDrawable(this.summary.getScreenshotUrl()) == null) {
            this.infoLayer.setVisibility(View.INVISIBLE);
         } else {
            this.infoLayer.setVisibility(View.VISIBLE);
         }

         // Clears the previous banner before the new load, so a reused row does not show stale
         // art.
         this.imageFrame.setForegroundDrawable((Drawable)null);
         this.setTitleText(this.summary.getTitle());
         // The subtitle text is taken from summary.getIconUrl().
         this.setSubtitleText(this.summary.getIconUrl());
         this.setDividerVisible(this.dividerVisible);
         // State 2 applies status style 1 and then falls through to set the label text; state 3
         // leaves the label untouched; every other state only sets the label text.
         switch(((SubscribeActionAppInfo)this.getData()).getSubscribeState()) {
         case 2:
            this.setStatusStyle(1);
         default:
            this.setActionLabel(((SubscribeActionAppInfo)this.getData()).getSubscribeStateText());
            break;
         case 3:
         }

         this.onShow();
      }
   }

   @Override
   public void onShow() {
      // Cancels any outstanding banner load before starting a new one, so repeated onShow calls do
      // not pile up loads for this row, and clears pendingDrawable because a fresh load begins.
      ImageLoader.cancelLoad(this.summary.getSummary(), this.summary.getScreenshotUrl(), this);
      this.pendingDrawable = false;
      super.onShow();
      ImageLoader.startLoad(this.summary.getSummary(), this.summary.getScreenshotUrl(), this);
   }

   @Override
   public void initViews() {
      super.initViews();
      // After the inherited view setup, any banner load still running for this row is cancelled.
      ImageLoader.cancelLoad(this.summary.getSummary(), this.summary.getScreenshotUrl(), this);
   }

   @Override
   public Drawable getErrorDrawable(Object key) {
      Drawable result;
      if (key != null) {
         Drawable cached = DrawableCache.getDrawable(key);
         if (cached != null && (key.equals(this.summary.getSummary()) || key.equals(this.summary.getScreenshotUrl()))) {
            this.pendingDrawable = true;
            result = cached;
         } else {
            result = super.getErrorDrawable(key);
         }
      } else {
         result = null;
      }

      return result;
   }

   @Override
   public boolean needsLoad(Object key) {
      // The row's own two banner keys always need loading; any other key defers to the superclass.
      return key != null && (key.equals(this.summary.getSummary()) || key.equals(this.summary.getScreenshotUrl())) ? true : super.needsLoad(key);
   }

   @Override
   public void updatePosition(int position) {
      // Passes false to setPosition. Only rows whose summary has downloads equal to 2 then rebind
      // their area item.
      super.setPosition(position, false);
      if (this.summary.getDownloads() == 2) {
         this.rebindIfNeeded();
         this.bindItemWith(((SubscribeActionAppInfo)this.getData()).getAreaItemInfo(), false);
      }

   }

   @Override
   protected boolean needsRefresh() {
      // Also forces a refresh whenever either banner key is already cached, so refreshContent can
      // reveal the info layer at once.
      return super.needsRefresh() || DrawableCache.getDrawable(this.summary.getSummary()) != null || DrawableCache.getDrawable(this.summary.getScreenshotUrl()) != null;
   }

   @Override
   public void showDrawable(Object key, Drawable drawable) {
      // Null drawables and null keys are ignored. Keys other than the two banner keys go to the
      // superclass.
      if (drawable != null) {
         if (key != null) {
            if (key.equals(this.summary.getSummary()) || key.equals(this.summary.getScreenshotUrl())) {
               // A matching banner is cached, shown on the image frame and makes the info layer
               // visible.
               DrawableCache.putDrawable(key, drawable);
               DrawableCache.recycleDrawable(drawable);
               this.imageFrame.setForegroundDrawable(drawable);
               if (this.infoLayer.getVisibility() != View.VISIBLE) {
                  this.infoLayer.setVisibility(View.VISIBLE);
               }

               // When the drawable was already served by getErrorDrawable, the flag is just
               // cleared. Otherwise a visible row whose summary has downloads equal to 2 rebinds
               // its data with true.
               if (!this.pendingDrawable) {
                  if (this.isItemVisible() && this.summary.getDownloads() == 2) {
                     this.bindItemWith((BaseInfo)this.getData(), true);
                  }
               } else {
                  this.pendingDrawable = false;
               }
            } else {
               super.showDrawable(key, drawable);
            }

         }
      }
   }

   @Override
   protected boolean hasBanner() {
      // Always false, so getBannerUrl above always returns null for this row.
      return false;
   }

   @Override
   protected View inflateInfoView() {
      // Returns no info view; the title, subtitle and action views come from buildRootLayout.
      return null;
   }

   @Override
   public void setSubtitle(String text) {
   }

   @Override
   public void setVersion(String text) {
   }

   @Override
   public void onSubscribeResult(AppActionView.SubscribeResult result) {
      // Every non-null result is recorded in SubscribePrefs while data is bound. Only a result
      // whose code equals the bound subscribe id marks the data as state 2, which refreshContent
      // draws with status style 1, and updates its text and count.
      if (result != null && this.getData() != null) {
         SubscribePrefs.getInstance(this.getMarketActivity()).addBannerSubscribe(result);
         if (result.getCode() == ((SubscribeActionAppInfo)this.getData()).getSubscribeId()) {
            ((SubscribeActionAppInfo)this.getData()).setSubscribeState(2);
            ((SubscribeActionAppInfo)this.getData()).setSubscribeStateText(this.getMarketActivity().getThemeString(2131559518));
            ((SubscribeActionAppInfo)this.getData()).setSubscribeNum(result.getDoneNumber());
            // The refresh is posted through the activity rather than run directly, so it happens
            // in a later pass through the activity's runnable queue.
            this.activity.postRunnable(new Runnable() {
               @Override
               public void run() {
                  GcRowView.this.refreshContent();
               }
            });
         }

      }
   }
}
