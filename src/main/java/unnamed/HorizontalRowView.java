/*
 * Shows a group row with a title bar and three equal square image cells; the group's items map to
 * cells by list index. onShow cancels the previous loads for each cell, records new keys in three
 * SparseArrays (icon key, title key, gif key), resets each cell and starts loads through
 * BackgroundTask. The callbacks needsLoad, getErrorDrawable and showDrawable find the cell by
 * searching those arrays for the key, cache the drawable and bind it with bindIcon. pendingBinds
 * marks cells that were served from the cache, and cachedFlags records whether the gif movie was
 * cached at show time; together they decide whether showDrawable calls rebindIfNeeded. Clicks,
 * theme changes and app-change events lead to the launch action, the details screen or a state
 * refresh.
 */
package unnamed;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HorizontalRowView extends AppDetailActionBar<LaunchGroupItem> {
   private List<IconView> iconViews;
   private List<GifImageView> gifViews;
   /**
    * Icon key per cell. onShow writes keys at consecutive indices from 0, so findKeyIndex can read
    * the index as the cell number.
    */
   private SparseArray<String> iconKeys;
   private SparseArray<String> titleKeys;
   private SparseArray<String> subtitleKeys;
   /**
    * Per cell: true when getErrorDrawable returned a cached drawable, so the next showDrawable
    * binds with false and clears the mark instead of rebinding the row.
    */
   private SparseBooleanArray pendingBinds;
   /**
    * Per cell: whether the gif movie was already cached at show time; when it was, the gif
    * showDrawable skips rebindIfNeeded.
    */
   private SparseBooleanArray cachedFlags;
   private TextView titleText;

   public HorizontalRowView(MarketBaseActivity activity, LaunchGroupItem item, ListItemController controller, boolean firstOption, boolean secondOption) {
      super(activity, item, controller, firstOption, secondOption);
   }

   @Override
   protected View createContentView() {
      this.iconViews = new ArrayList();
      this.gifViews = new ArrayList();
      this.iconKeys = new SparseArray();
      this.titleKeys = new SparseArray();
      this.subtitleKeys = new SparseArray();
      this.pendingBinds = new SparseBooleanArray();
      this.cachedFlags = new SparseBooleanArray();
      LinearLayout root = new LinearLayout(this.activity);
      root.setOrientation(LinearLayout.VERTICAL);
      RelativeLayout titleBar = new RelativeLayout(this.getMarketActivity());
      this.getMarketActivity().getDimenPixelSize(2131165350);
      LinearLayout.LayoutParams titleBarParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      // The gap below the title bar comes from a theme dimension.
      titleBarParams.bottomMargin = this.activity.getThemeDimenPixelSize(2131165343);
      root.addView(titleBar, titleBarParams);
      this.titleText = new TextView(this.getMarketActivity());
      this.titleText.setId(2131296439);
      this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)this.getMarketActivity().getDimenPixelSize(2131165652));
      this.titleText.setTextColor(this.getMarketActivity().getThemeColor(2131099859));
      this.titleText.setSingleLine();
      this.titleText.setGravity(Gravity.BOTTOM);
      this.titleText.setEllipsize(TextUtils.TruncateAt.END);
      android.widget.RelativeLayout.LayoutParams titleParams = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
      titleBar.addView(this.titleText, titleParams);
      RelativeLayout row = new RelativeLayout(this.getMarketActivity());
      root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

      // three cells: left, center and right aligned
      for(int index = 0; index < 3; ++index) {
         RelativeLayout cell = new RelativeLayout(this.getMarketActivity());
         IconView icon = new IconView(this.getMarketActivity());
         icon.setFlag(16, false);
         icon.setDefaultResource(2131231293);
         icon.setBackgroundResource(2131230963);
         this.iconViews.add(icon);
         android.widget.RelativeLayout.LayoutParams fillParams = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
         cell.addView(icon, fillParams);
         GifImageView gif = new GifImageView(this.getMarketActivity());
         this.gifViews.add(gif);
         cell.addView(gif, fillParams);
         // Only when a detail theme of type 0 is active, a placeholder is added last, so it lies
         // over the icon and the gif in that cell.
         if (this.getMarketActivity().getDetailTheme() != null && this.getMarketActivity().getDetailTheme().getType() == 0) {
            View placeholder = this.createPlaceholder();
            cell.addView(placeholder, new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
         }

         // Each cell is getItemWidth square, because getItemHeight returns the width.
         android.widget.RelativeLayout.LayoutParams cellParams = new android.widget.RelativeLayout.LayoutParams(this.getItemWidth(), this.getItemHeight());
         switch(index) {
         case 0:
            cellParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            break;
         case 1:
            cellParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            break;
         case 2:
            cellParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
         }

         row.addView(cell, cellParams);
      }

      return root;
   }

   public int getItemHeight() {
      return this.getItemWidth();
   }

   public int getRowMargin() {
      return this.getMarketActivity().getThemeDimenPixelSize(2131165365);
   }

   public int getItemWidth() {
      // Screen width minus twice the row margin and twice a theme gap, divided by 3 and rounded by
      // adding 0.5 before truncating. For example (1080 − 60 − 30) / 3 = 330.0, giving 330 px.
      return (int)((float)(this.getMarketActivity().getScreenWidth() - this.getRowMargin() * 2 - this.getMarketActivity().getThemeDimenPixelSize(2131165641) * 2) / 3.0F + 0.5F);
   }

   @Override
   protected void onContentClick() {
      // Ignores clicks with no data, clicks that ViewUtils.isRepeatedClick(500) flags, and clicks
      // on groups without launch info.
      if (this.getData() != null && !ViewUtils.isRepeatedClick(500)) {
         if (this.getData().getLaunchInfo() != null) {
            StatsReporter.report(25165887L);
            ((LaunchGroupItem)this.getData()).bindItem((BaseInfo)this.getData().getLaunchInfo());
            ActionDispatcher.getInstance().dispatch(this.getData().getLaunchInfo(), this.getPosition(), this.getMarketActivity(), 1, this.getData().getSourceId());
         }

      }
   }

   @Override
   protected void onLogin() {
      // Opens the details screen with the group's app info as EXTRA_DATA; nothing happens without
      // that info.
      if (this.getData() != null && this.getData().getAppInfo() != null) {
         Intent intent = new Intent(this.getMarketActivity(), AppDetailsActivity.class);
         intent.putExtra("EXTRA_DATA", this.getData().getAppInfo());
         this.getMarketActivity().startActivity(intent);
      }
   }

   @Override
   protected String getShareTitle() {
      // The share title is taken from the app info's getWapUrl.
      return ((LaunchGroupItem)this.getData()).getAppInfo().getWapUrl();
   }

   @Override
   protected String getShareLink() {
      // The share link is taken from the launch info's link URL.
      return ((LaunchGroupItem)this.getData()).getLaunchInfo().getLinkUrl();
   }

   @Override
   public void refresh() {
      super.refresh();
      this.titleText.setText(this.getData().getGroupTitle());
      // The theme is applied again after each refresh, so the title colour follows the current
      // detail theme.
      this.onThemeInfo(this.getMarketActivity().getDetailTheme());
   }

   @Override
   public void onThemeInfo(DetailThemeInfo info) {
      // A null theme or a type-0 theme keeps the default colours; type 0 is also the case that
      // gets placeholders in createContentView.
      if (info != null && info.getType() != 0) {
         super.onThemeInfo(info);
         this.titleText.setTextColor(info.getTextColor());
      }
   }

   @Override
   public void onItemChanged(long appId) {
      // Refreshes state only when the changed id matches this group's app.
      if (this.getData().getAppInfo() != null && appId == this.getData().getAppInfo().getAppId()) {
         super.refreshState();
      }

   }

   @Override
   public void onKeyChanged(String packageName) {
      // Empty package names and groups without app info are ignored; only a matching package name
      // refreshes the state.
      if (!StringUtils.isEmpty(packageName) && this.getData().getAppInfo() != null && packageName.equals(this.getData().getAppInfo().getPackageName())) {
         super.refreshState();
      }

   }

   public boolean canDisplayImages() {
      return this.canDisplayWithParent();
   }

   /**
    * Images need the global picture setting and, when the row has a list parent, that parent's
    * image-loading flag as well.
    */
   public boolean canDisplayWithParent() {
      if (this.getListParent() != null) {
         return this.isPicLoadAllowed() && this.getListParent().isImageLoadEnabled();
      } else {
         return this.isPicLoadAllowed();
      }
   }

   public boolean isPicLoadAllowed() {
      return AppSettings.getInstance(this.getMarketActivity()).isPicLoadAllowed();
   }

   @Override
   public void resumeGif() {
      super.resumeGif();
      // Each of the three gif views is synced with the list parent's paused state after the
      // inherited resume.
      Iterator iterator = this.gifViews.iterator();

      while(iterator.hasNext()) {
         GifImageView gif = (GifImageView)iterator.next();
         this.syncGifPaused(this.getListParent(), gif);
      }

   }

   @Override
   public void onShow() {
      super.onShow();
      List items = ((LaunchGroupItem)this.getData()).getItems();
      if (items != null && items.size() != 0) {
         for(int index = 0; index < items.size(); ++index) {
            PositionInfo position = (PositionInfo)items.get(index);
            // cancel the loads started for the previous binding of this cell
            if (index < this.iconKeys.size()) {
               BackgroundTask.cancelLoad((String)this.iconKeys.get(index), this);
            }

            if (index < this.titleKeys.size()) {
               BackgroundTask.cancelLoad((String)this.titleKeys.get(index), this);
            }

            if (index < this.subtitleKeys.size()) {
               BackgroundTask.cancelLoad((String)this.subtitleKeys.get(index), this);
            }

            // The icon key comes from getSubtitle, the title key from getTitle and the gif key
            // from getSourceUrl.
            String iconKey = position.getSubtitle();
            String titleKey = position.getTitle();
            String gifKey = position.getSourceUrl();
            if (ImageUtils.isNotBlank(gifKey)) {
               BackgroundTask.cancelLoad(gifKey, this);
            }

            // Resets the cell with a null drawable before any load result arrives, so a reused row
            // does not keep the previous icon.
            this.bindIcon((IconView)this.iconViews.get(index), (GifImageView)this.gifViews.get(index), (Drawable)null, false, gifKey, this.getListParent(), this.isPicLoadAllowed());
            this.pendingBinds.put(index, false);
            this.iconKeys.put(index, iconKey);
            this.titleKeys.put(index, titleKey);
            this.subtitleKeys.put(index, gifKey);
            // The static image is loaded (icon and title keys together) only when there is no gif
            // key or its movie is not cached yet; a cached movie makes it unnecessary.
            if (!ImageUtils.isNotBlank(gifKey) || DrawableCache.getMovie(gifKey) == null) {
               BackgroundTask.startLoad(iconKey, titleKey, this);
            }

            if (ImageUtils.isNotBlank(gifKey)) {
               // Records whether the movie was cached now, so a later showDrawable for this gif
               // does not rebind the row again.
               this.cachedFlags.put(index, DrawableCache.getMovie(gifKey) != null);
            } else {
               this.cachedFlags.put(index, false);
            }

            // The gif load is started for every item, even when its key is blank.
            BackgroundTask.startLoad(gifKey, this);
         }

      }
   }

   /**
    * Linear search that returns the first cell index whose key equals key; an empty key, a null
    * array or an empty array all give −1.
    */
   private int findKeyIndex(String key, SparseArray<String> keys) {
      if (!StringUtils.isEmpty(key) && keys != null && keys.size() != 0) {
         for(int index = 0; index < keys.size(); ++index) {
            String candidate = (String)keys.get(index);
            if (candidate != null && key.equals(candidate)) {
               return index;
            }
         }

         return -1;
      } else {
         return -1;
      }
   }

   @Override
   public void onBind() {
      super.onBind();
      List items = ((LaunchGroupItem)this.getData()).getItems();
      if (items != null && items.size() != 0) {
         for(int index = 0; index < items.size(); ++index) {
            PositionInfo position = (PositionInfo)items.get(index);
            if (index < this.iconKeys.size()) {
               BackgroundTask.cancelLoad((String)this.iconKeys.get(index), this);
            }

            if (index < this.titleKeys.size()) {
               BackgroundTask.cancelLoad((String)this.titleKeys.get(index), this);
            }

            if (index < this.subtitleKeys.size()) {
               BackgroundTask.cancelLoad((String)this.subtitleKeys.get(index), this);
            }

            String gifKey = position.getSourceUrl();
            if (ImageUtils.isNotBlank(gifKey)) {
               BackgroundTask.cancelLoad(gifKey, this);
            }
         }

      }
   }

   @Override
   public Drawable getErrorDrawable(Object key) {
      int iconIndex = this.findKeyIndex(key.toString(), this.iconKeys);
      int titleIndex = this.findKeyIndex(key.toString(), this.titleKeys);
      Drawable drawable;
      if (iconIndex >= 0) {
         if (!this.isPicLoadAllowed()) {
            drawable = null;
         } else {
            drawable = DrawableCache.getDrawable(key);
            if (drawable != null && !this.pendingBinds.get(iconIndex)) {
               this.pendingBinds.put(iconIndex, true);
            }
         }
      } else if (titleIndex >= 0) {
         if (!this.isPicLoadAllowed()) {
            drawable = null;
         } else {
            drawable = DrawableCache.getDrawable(key);
            if (drawable != null && !this.pendingBinds.get(titleIndex)) {
               this.pendingBinds.put(titleIndex, true);
            }
         }
      } else {
         drawable = super.getErrorDrawable(key);
      }

      return drawable;
   }

   @Override
   public boolean needsLoad(Object key) {
      int iconIndex = this.findKeyIndex(key.toString(), this.iconKeys);
      int titleIndex = this.findKeyIndex(key.toString(), this.titleKeys);
      int gifIndex = this.findKeyIndex(key.toString(), this.subtitleKeys);
      // For any key recorded in a cell, the answer is canDisplayImages; only unknown keys defer to
      // the superclass.
      return iconIndex < 0 && titleIndex < 0 && gifIndex < 0 ? super.needsLoad(key) : this.canDisplayImages();
   }

   @Override
   public void showDrawable(Object key, Drawable drawable) {
      // The superclass sees every drawable first; the cell handling runs after it.
      super.showDrawable(key, drawable);
      int iconIndex = this.findKeyIndex(key.toString(), this.iconKeys);
      int titleIndex = this.findKeyIndex(key.toString(), this.titleKeys);
      int gifIndex = this.findKeyIndex(key.toString(), this.subtitleKeys);
      if (iconIndex >= 0) {
         DrawableCache.putDrawable(key, drawable);
         DrawableCache.recycleDrawable(drawable);
         // A cell served from the cache binds with false and clears its mark. Otherwise it binds
         // with true and, when the item is visible, calls rebindIfNeeded.
         if (this.pendingBinds.get(iconIndex)) {
            this.bindIcon((IconView)this.iconViews.get(iconIndex), (GifImageView)this.gifViews.get(iconIndex), drawable, false, (String)this.subtitleKeys.get(iconIndex), this.getListParent(), true);
            this.pendingBinds.put(iconIndex, false);
         } else {
            this.bindIcon((IconView)this.iconViews.get(iconIndex), (GifImageView)this.gifViews.get(iconIndex), drawable, true, (String)this.subtitleKeys.get(iconIndex), this.getListParent(), this.isPicLoadAllowed());
            if (this.isItemVisible()) {
               this.rebindIfNeeded();
            }
         }
      } else if (titleIndex >= 0) {
         DrawableCache.putDrawable(key, drawable);
         DrawableCache.recycleDrawable(drawable);
         if (this.pendingBinds.get(titleIndex)) {
            this.bindIcon((IconView)this.iconViews.get(titleIndex), (GifImageView)this.gifViews.get(titleIndex), drawable, false, (String)this.subtitleKeys.get(titleIndex), this.getListParent(), this.isPicLoadAllowed());
            this.pendingBinds.put(titleIndex, false);
         } else {
            this.bindIcon((IconView)this.iconViews.get(titleIndex), (GifImageView)this.gifViews.get(titleIndex), drawable, true, (String)this.subtitleKeys.get(titleIndex), this.getListParent(), this.isPicLoadAllowed());
            if (this.isItemVisible()) {
               this.rebindIfNeeded();
            }
         }
      } else if (DrawableCache.getMovie((String)this.subtitleKeys.get(gifIndex)) != null) {
         this.bindIcon((IconView)this.iconViews.get(gifIndex), (GifImageView)this.gifViews.get(gifIndex), drawable, false, (String)this.subtitleKeys.get(gifIndex), this.getListParent(), this.isPicLoadAllowed());
         if (!this.cachedFlags.get(gifIndex) && this.isItemVisible()) {
            this.rebindIfNeeded();
         }

         this.cachedFlags.put(gifIndex, false);
      }
   }

   @Override
   public long getLogCodeForType(int type) {
      long code;
      // Types 0, 5 and 8 map to their own log codes; every other type gives 0.
      switch(type) {
      case 0:
         code = 25165891L;
         break;
      case 1:
      case 2:
      case 3:
      case 4:
      case 6:
      case 7:
      default:
         code = 0L;
         break;
      case 5:
         code = 25165892L;
         break;
      case 8:
         code = 25165893L;
      }

      return code;
   }

   @Override
   protected String getStatKey() {
      // Returns the empty string as the statistics key.
      return "";
   }
}
