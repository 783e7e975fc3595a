/*
 * Shows one channel entry as a card row and sends taps to a channel screen. createRootView
 * inflates the layout, keeps the icon, title, subtitle and badge views and installs the click
 * handler. bindData then fills those views according to the item's X style. onShow and initViews
 * start and cancel an icon load keyed by getColor(), and the loader calls back into
 * getLoadingDrawable, needsLoad and showDrawable, which store the result in DrawableCache. On a
 * tap, the host activity's type and the item's Y value decide whether a main-activity tab is
 * switched or a cooperate sub-channel is opened or updated.
 */
package unnamed;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.priravan.market.ui.CooperateSubChannelActivity;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.PacketAssistActivity;
import com.priravan.market.ui.widget.IconView;

public class ChannelItemHolder extends CardHolder<TextStyleList> implements ImageLoader.ImageCallback, PageRootView {
  protected View rootView;
  private ImageLoader imageLoader;
  protected IconView iconView;
  protected TextView titleView;
  protected TextView subtitleView;
  protected TextView badgeView;
  /**
   * Chooses the click statistic. 0 records the current counter's value plus one, 1 records a fixed
   * code, and any other value records nothing.
   */
  private int sourceType = 0;


  public ChannelItemHolder(MarketBaseActivity activity, TextStyleList data, ListItemController controller, int sourceType) {
    super(activity, data, controller);
    this.sourceType = sourceType;
    // Both constructors end here, so the loader is always set before onShow or initViews can use
    // it.
    this.imageLoader = ImageLoader.getInstance(activity);
  }

  public ChannelItemHolder(MarketBaseActivity activity, TextStyleList data, ListItemController controller) {
    this(activity, data, controller, 0);
  }

  @Override
  public void setTitle(CharSequence title) {
    // A null title keeps whatever text the view already shows.
    if (title != null) {
      this.titleView.setText(title);
    }

  }

  public void setBadgeVisible(boolean visible) {
    if (this.badgeView != null) {
      // A hidden badge is INVISIBLE, so it still takes up its layout space.
      this.badgeView.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
    }

  }

  public void setSubtitleVisibility(int visibility) {
    if (this.subtitleView != null) {
      this.subtitleView.setVisibility(visibility);
    }

  }

  public void setSubtitle(CharSequence subtitle) {
    if (this.subtitleView != null) {
      this.subtitleView.setText(subtitle);
    }

  }

  @Override
  public View getRootView() {
    return this.rootView;
  }

  @Override
  protected View createRootView() {
    // The view fields are assigned only here, so this must run before bindData, onShow or
    // setTitle, which use iconView and titleView without a null check.
    this.rootView = this.inflateView(2131427632);
    this.iconView = (IconView)this.rootView.findViewById(2131297016);
    this.iconView.setDefaultResource(2131231293);
    this.titleView = (TextView)this.rootView.findViewById(2131297965);
    this.subtitleView = (TextView)this.rootView.findViewById(2131297967);
    this.badgeView = (TextView)this.rootView.findViewById(2131297270);
    this.rootView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        MarketBaseActivity host = ChannelItemHolder.this.getMarketActivity();
        if(host != null) {
          // When isSelectable() is false, a tap does nothing: no statistic, no click report and no
          // navigation.
          if(!ChannelItemHolder.this.getData().isSelectable()) {
            return;
          }

          StatCounter counter;
          if(ChannelItemHolder.this.sourceType == 0) {
            counter = StatsReporter.getCurrent();
            if(counter != null) {
              // Example: if the current counter holds 100, then 101 is recorded.
              StatsReporter.record(counter.getValue() + 1L);
            }
          } else if(ChannelItemHolder.this.sourceType == 1) {
            StatsReporter.record(55705603L);
          }

          AdStatistics.getInstance().reportClicked(ChannelItemHolder.this.getData());
          // Y picks the target. 1 switches to the main tab for getSortOrder() and 2 opens a
          // cooperate sub-channel; other values, and hosts of any other type, only record and
          // report the click.
          if(host instanceof MainActivity) {
            if(ChannelItemHolder.this.getData().getY() == 1) {
              ChannelItemHolder.this.openMainTab(ChannelItemHolder.this.getData().getSortOrder());
            } else if(ChannelItemHolder.this.getData().getY() == 2) {
              ChannelItemHolder.this.openCooperateActivity();
            }
          } else if(host instanceof CooperateSubChannelActivity) {
            if(ChannelItemHolder.this.getData().getY() == 2) {
              // initViews() on the cooperate host returns its current channel page. When that is
              // null, the tap stops after the report.
              CooperateChannelPage page = ((CooperateSubChannelActivity)host).initViews();
              if(page != null) {
                // Already inside the matching cooperate channel: switch in place
                if(page.getCooID() == ChannelItemHolder.this.getData().getHeight() && page.getChannelType() == ChannelItemHolder.this.getData().getWidth()) {
                  page.showSubChannel(ChannelItemHolder.this.getData().getSortOrder(), ChannelItemHolder.this.getData().getFirstType());
                } else {
                  ChannelItemHolder.this.openCooperateActivity();
                }
              }
            } else if(ChannelItemHolder.this.getData().getY() == 1) {
              ChannelItemHolder.this.openMainTab(ChannelItemHolder.this.getData().getSortOrder());
            }
          } else if(host instanceof PacketAssistActivity) {
            if(ChannelItemHolder.this.getData().getY() == 1) {
              ChannelItemHolder.this.openMainTab(ChannelItemHolder.this.getData().getSortOrder());
            } else if(ChannelItemHolder.this.getData().getY() == 2) {
              ChannelItemHolder.this.openCooperateActivity();
            }
          }

        }
      }
    });
    return this.rootView;
  }

  /**
   * Reuses the running main activity only when it exists, is not finishing, has a recommend tab
   * and applyTabBarStyle() on that tab returns true. Otherwise it launches the main activity
   * through a wrapper intent that carries tab 3, page 0, the clear-top and force-switch flags and
   * the channel id.
   */
  private void openMainTab(int channelId) {
    MainActivity main = MainActivity.getInstance();
    if(main != null && !main.isFinishing() && main.getRecommendTab() != null && main.getRecommendTab().applyTabBarStyle()) {
      main.onToggleMenu(false);
      // The channel id is turned into a tab position by the recommend tab itself, and page 3
      // matches the TAB_INDEX used in the relaunch branch.
      main.showPage(3, main.getRecommendTab().findTabPosition(channelId), false);
      MarketBaseActivity.finishOthers(main);
    } else {
      Intent mainIntent = new Intent();
      mainIntent.setClass(this.activity, MainActivity.class);
      mainIntent.putExtra("TAB_INDEX", 3);
      mainIntent.putExtra("PAGE_INDEX", 0);
      mainIntent.putExtra("EXTRA_CLEAR_TOP", true);
      mainIntent.putExtra("EXTRA_FORCE_SWITCH", true);
      mainIntent.putExtra("PAGE_CHANNEL_ID", channelId);
      Intent wrapper = new Intent();
      wrapper.putExtra("EXTRA_MAIN_INTENT", mainIntent);
      MainActivity.launch(this.activity, wrapper);
    }

  }

  /**
   * Sends the item's Width, Height, SortOrder, FirstType, Text and FontSize under the keys that
   * the receiving sub-channel screen is started with.
   */
  private void openCooperateActivity() {
    Intent intent = new Intent(this.activity, CooperateSubChannelActivity.class);
    intent.putExtra("CH_TYPE", this.getData().getWidth());
    intent.putExtra("COOID", this.getData().getHeight());
    intent.putExtra("ID", this.getData().getSortOrder());
    intent.putExtra("FIRST_TYPE", this.getData().getFirstType());
    intent.putExtra("TITLE", this.getData().getText());
    intent.putExtra("EXTRA_RELATIVE_WAP_ID", this.getData().getFontSize());
    this.activity.startActivity(intent);
  }

  public void bindData() {
    int style = this.getData().getX();
    // Styles 1 and 3 show the icon, put getIcon() in the title and the label in the subtitle; all
    // other styles show only the label as title, with the icon GONE and the subtitle INVISIBLE.
    if(style != 1 && style != 3) {
      this.setTitle(this.getData().getLabel());
      this.setSubtitleVisibility(View.INVISIBLE);
      this.iconView.setVisibility(View.GONE);
    } else {
      // The icon load starts only for styles that show the icon.
      this.onShow();
      this.iconView.setVisibility(View.VISIBLE);
      this.setTitle(this.getData().getIcon());
      this.setSubtitleVisibility(View.VISIBLE);
      this.setSubtitle(this.getData().getLabel());
    }

    // The badge follows isSelectable(), the same flag that gates taps.
    this.setBadgeVisible(this.getData().isSelectable());
  }

  @Override
  public void onShow() {
    // Clears the old icon first, so it is not left on screen while the load for the current
    // getColor() key runs.
    this.iconView.setForegroundDrawable(null);
    this.imageLoader.display(this.getData().getColor(), this);
  }

  @Override
  public void initViews() {
    // Cancels using the same key that onShow displays with, so the pending request for this item
    // is the one dropped.
    this.imageLoader.cancel(this.getData().getColor(), this);
  }

  @Override
  public Drawable getErrorDrawable(Object key) {
    return DrawableCache.getDrawable(key);
  }

  @Override
  public Drawable getLoadingDrawable(Object key) {
    if(key == null) {
      return null;
    } else {
      // The key's hashCode, as a string, is the lookup key. A URL load, with the key cast to
      // String, runs only when loadIcon returns null.
      String cacheKey = String.valueOf(key.hashCode());
      Drawable drawable = ImageLoader.loadIcon(this.activity, cacheKey, true);
      if(drawable == null) {
        drawable = ImageLoader.loadUrlDrawable(this.activity, cacheKey, (String)key, true);
      }

      return drawable;
    }
  }

  @Override
  public boolean needsLoad(Object key) {
    // Wants only a load for this item's current key, so results meant for earlier data bound to
    // this holder are refused.
    return key != null?key.equals(this.getData().getColor()):false;
  }

  @Override
  protected boolean needsRefresh() {
    // True once DrawableCache already holds a drawable for this item's key.
    return DrawableCache.getDrawable(this.getData().getColor()) != null;
  }

  @Override
  public void showDrawable(Object key, Drawable drawable) {
    if(key != null && key.equals(this.getData().getColor()) && drawable != null) {
      this.iconView.setForegroundDrawable(drawable);
      // needsRefresh() is checked before putDrawable, so rebindIfNeeded runs only when this key's
      // first drawable arrives while the item is visible. Both branches store and recycle the
      // drawable in the same way.
      if(!this.needsRefresh() && this.isItemVisible()) {
        DrawableCache.putDrawable(this.getData().getColor(), drawable);
        DrawableCache.recycleDrawable(drawable);
        this.rebindIfNeeded();
      } else {
        DrawableCache.putDrawable(this.getData().getColor(), drawable);
        DrawableCache.recycleDrawable(drawable);
      }
    }

  }
}
