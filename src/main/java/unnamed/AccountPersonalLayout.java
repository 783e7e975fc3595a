/*
 * Builds the scrollable body of the personal account screen in code: a gold-mall block at the top,
 * then an account menu column that ends in a hidden logout row, with ad helpers called between and
 * after them. The constructor registers with AppPrefs and FeedbackCache and then builds every
 * view. After that, callers feed gift items in through updateItems or setItems. Depending on the
 * AppPrefs switch isOswchsBit4 and a cached gold-mall string, those items are drawn either as a
 * horizontal row of cards or in two expandable holders. Title and menu-row clicks funnel through
 * onTitleItemClick into one replaceable dispatcher, card clicks go through itemClickListener, and
 * the two registered callbacks keep the unread dot and the account-safety row current.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.priravan.market.model.TaskInfo;
import com.priravan.market.model.FeedbackInfo;
import com.priravan.market.ui.AccountPersonalActivity;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.ChangePasswordActivity;
import com.priravan.market.ui.FeedbackCommitActivity;
import com.priravan.market.ui.FeedbackListActivity;
import com.priravan.market.ui.GoldMallForDuibaActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.MyFavoritesActivity;
import com.priravan.market.ui.PointRedeemActivity;
import com.priravan.market.ui.TaskCenterActivity;
import com.priravan.market.ui.WapBindActivity;
import com.priravan.market.ui.widget.ImageFrame;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for its own gold-mall title and menu rows, and as the callback target
 * for FeedbackCache and AppPrefs changes, which the constructor registers.
 */
public class AccountPersonalLayout extends LinearLayout implements TitleItemView.OnTitleItemClickListener, FeedbackCache.Listener, AppPrefs.PrefChangeListener {

  /**
   * Scratch value that initViews reassigns before nearly every addView, so its value after
   * construction carries no meaning.
   */
  private LinearLayout.LayoutParams layoutParams;
  private ScrollView scrollView;
  private HorizontalScrollView goldMallScroll;
  private RelativeLayout goldMallRow;
  private LinearLayout goldMallContainer;
  private LinearLayout pointRedeemContainer;
  private LinearLayout accountItemsLayout;
  private LinearLayout logoutLayout;
  private TitleItemView goldMallTitle;
  private TextView logoutText;
  private AccountMenuItem safeItem;
  private AccountMenuItem pwdModifyItem;
  private AccountMenuItem collectItem;
  private AccountMenuItem feedbackItem;
  /**
   * Fixed at two slots, so showPointRedeemHolders and refreshHolder can only ever bind the first
   * two gift items.
   */
  private ExpandableHeaderView pointRedeemHolders[] = new ExpandableHeaderView[2];
  /**
   * Filled from the gold-mall container background's padding in initViews and read again later for
   * the first holder's bottom padding, so it must be populated before that holder is padded.
   */
  private Rect paddingRect = new Rect();
  /**
   * Default dispatcher for shortcut clicks, which setOnTitleItemClickListener can replace.
   * Shortcut types not listed in the switch do nothing.
   */
  private TitleItemView.OnTitleItemClickListener titleItemClickListener = new TitleItemView.OnTitleItemClickListener() {
    @Override
    public void onTitleItemClick(LotteryBannerView.ShortcutType shortcutType) {
      switch (shortcutType) {
        case ACCOUNT_SAFE:
          AccountPersonalLayout.this.activity.startActivity(new Intent(AccountPersonalLayout.this.activity, WapBindActivity.class));
          break;
        case ACCOUNT_PWDMODIFY:
          AccountPersonalLayout.this.activity.startActivity(new Intent(AccountPersonalLayout.this.activity, ChangePasswordActivity.class));
          break;
        case ACCOUNT_FEEDBACK: {
          List<FeedbackInfo> list = FeedbackCache.getInstance(AccountPersonalLayout.this.activity).loadCachedList();
          // A null or empty cached list means there is nothing to show yet, so the user goes
          // straight to the commit screen instead of the list.
          if (list == null || list.size() <= 0) {
            Intent intent = new Intent(AccountPersonalLayout.this.activity, FeedbackCommitActivity.class);
            AccountPersonalLayout.this.activity.startActivity(intent);
          } else {
            Intent intent = new Intent(AccountPersonalLayout.this.activity, FeedbackListActivity.class);
            AccountPersonalLayout.this.activity.startActivity(intent);
          }
        }
        break;
        case ACCOUNT_COLLECT:
          StatsReporter.onEvent(38797315L);
          Intent intent2;
          // Users not logged in go through AccountTransactionsActivity with a result. The request code
          // tells the activity which entry point returned, and each branch here uses its own code
          // (4, 15, 24).
          if (AppPrefs.getInstance((Context) AccountPersonalLayout.this.activity).isAnonymous()) {
            intent2 = new Intent(AccountPersonalLayout.this.activity, AccountTransactionsActivity.class);
            AccountPersonalLayout.this.activity.startActivityForResult(intent2, 4);
          } else {
            AccountPersonalLayout.this.activity.startActivity(new Intent(AccountPersonalLayout.this.activity, MyFavoritesActivity.class));
            ActivityHelper.getInstance(AccountPersonalLayout.this.activity).markViewed();
          }
          break;
        case RECEIVEGIFT:
          StatsReporter.onEvent(38797321L);
          Intent intent;
          // With the switch on, the gift entry needs a login: anonymous users go through
          // AccountTransactionsActivity with code 15, and others open GoldMallForDuibaActivity
          // with type 1. With the switch off, PointRedeemActivity opens without any login check.
          if (AppPrefs.getInstance((Context) AccountPersonalLayout.this.activity).isOswchsBit4()) {
            if (AppPrefs.getInstance((Context) AccountPersonalLayout.this.activity).isAnonymous()) {
              intent = new Intent(AccountPersonalLayout.this.activity, AccountTransactionsActivity.class);
              AccountPersonalLayout.this.activity.startActivityForResult(intent, 15);
            } else {
              intent = new Intent(AccountPersonalLayout.this.activity, GoldMallForDuibaActivity.class);
              intent.putExtra("EXTRA_DUIBA_TYPE", 1);
              AccountPersonalLayout.this.activity.startActivity(intent);
            }
          } else {
            AccountPersonalLayout.this.activity.startActivity(new Intent(AccountPersonalLayout.this.activity, PointRedeemActivity.class));
          }
          break;
        case TASKCENTER:
          StatsReporter.onEvent(38797319L);
          AccountPersonalLayout.this.activity.startActivity(new Intent(AccountPersonalLayout.this.activity, TaskCenterActivity.class));
          break;
      }
    }
  };
  boolean accountFlag = false;
  /**
   * Shared by every gold-mall card. Each card's tag holds its index into goldItems, set in
   * showGoldMallItems, so a tag of 3 selects the fourth item. The handler does nothing when the
   * switch is off, goldItems is null, the index is out of range, the item is null or its lottery
   * id is empty.
   */
  private View.OnClickListener itemClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      if (AppPrefs.getInstance((Context) AccountPersonalLayout.this.activity).isOswchsBit4() && goldItems != null) {
        int parseInt = Integer.parseInt(view.getTag().toString());
        if (parseInt < goldItems.size() && AccountPersonalLayout.this.goldItems.get(parseInt) != null) {
          ToggleItem toggleItem = (ToggleItem) AccountPersonalLayout.this.goldItems.get(parseInt);
          if (StringUtils.isEmpty((CharSequence) toggleItem.getLotteryId())) {
            return;
          }
          StatsReporter.onEvent(38797325L);
          Intent intent;
          if (AppPrefs.getInstance((Context) AccountPersonalLayout.this.activity).isAnonymous()) {
            // For users not logged in the lottery id travels through the session state rather than the
            // intent, so it must be set before the activity starts.
            AppSessionState.getInstance().setSessionId(((ToggleItem) AccountPersonalLayout.this.goldItems.get(parseInt)).getLotteryId());
            intent = new Intent(AccountPersonalLayout.this.activity, AccountTransactionsActivity.class);
            AccountPersonalLayout.this.activity.startActivityForResult(intent, 24);
          } else {
            intent = new Intent(AccountPersonalLayout.this.activity, GoldMallForDuibaActivity.class);
            // For logged-in users the lottery id goes in the intent, with type 4 selecting the
            // lottery page.
            intent.putExtra("EXTRA_DUIBA_LOTTERY", ((ToggleItem) AccountPersonalLayout.this.goldItems.get(parseInt)).getLotteryId());
            intent.putExtra("EXTRA_DUIBA_TYPE", 4);
            AccountPersonalLayout.this.activity.startActivity(intent);
          }
        }
      }
    }
  };
  /**
   * Gift items behind whichever presentation is showing; setItems replaces the list wholesale and
   * may leave it null, which the click handler and refreshHolder check for.
   */
  private List<ToggleItem> goldItems = new ArrayList<ToggleItem>();
  private List<TaskInfo> secondaryItems = new ArrayList<TaskInfo>();
  private AccountPersonalActivity activity;

  /**
   * Listeners are registered before initViews, so a FeedbackCache callback can arrive while
   * feedbackItem is still null; refreshFeedbackBadge guards against that.
   */
  public AccountPersonalLayout(AccountPersonalActivity activity, ScrollView scrollView) {
    super(activity);
    this.setOrientation(LinearLayout.VERTICAL);
    this.activity = activity;
    if (this.activity instanceof AccountPersonalActivity) {
      accountFlag = (this.activity).loadingEnabled;
    }
    this.scrollView = scrollView;
    this.registerListeners();
    this.initViews();
  }

  public void registerListeners() {
    AppPrefs.getInstance((Context) this.activity).registerListener(this);
    FeedbackCache.getInstance(this.activity).registerListener(this);
  }

  /**
   * Undoes the registration made in the constructor. Nothing in this class calls it, so the owner
   * must call it or the layout stays registered with both AppPrefs and FeedbackCache.
   */
  public void unregisterListeners() {
    AppPrefs.getInstance((Context) this.activity).unregisterListener(this);
    FeedbackCache.getInstance(this.activity).unregisterListener(this);
  }

  /**
   * Replaces the default dispatcher. Passing null makes onTitleItemClick ignore every title and
   * menu-row click.
   */
  public void setOnTitleItemClickListener(TitleItemView.OnTitleItemClickListener listener) {
    titleItemClickListener = listener;
  }

  /**
   * The account-safety row is shown only while the user is logged in. The second list is not
   * read here.
   */
  public void updateItems(List<ToggleItem> items, List<TaskInfo> secondaryItems) {
    setItems(items);
    this.setAccountVisible(this.isLoggedIn());
  }

  /**
   * Picks the presentation. With the switch on and a non-empty cached string that parses to a
   * list, the parsed list replaces items and is drawn as cards. If parsing returns null, the given
   * items are restored and drawn in the holders. If the switch is off or the cache is empty, the
   * given items go to the holders.
   */
  public void setItems(List<ToggleItem> items) {
    goldItems = items;
    if (AppPrefs.getInstance((Context) activity).isOswchsBit4()) {
      String s = AppPrefs2.getInstance(activity).getGoldMallFromDuiba();
      if (!StringUtils.isEmpty((CharSequence) s)) {
        goldItems = GoldMallRequest.parseGoldItems(s);
        if (goldItems != null) {
          this.showGoldMallItems();
        } else {
          this.goldItems = items;
          this.showPointRedeemHolders();
        }
      } else {
        this.showPointRedeemHolders();
      }
    } else {
      this.showPointRedeemHolders();
    }
  }

  /**
   * Cards sit side by side in a RelativeLayout, placed by left margin alone: card i starts at
   * (150dp + 12dp) × i, so the third card (i = 2) starts at 324dp. At most 8 cards are drawn, and
   * later items are left out.
   */
  private void showGoldMallItems() {
    this.goldMallContainer.setVisibility(View.VISIBLE);
    this.goldMallTitle.setVisibility(View.VISIBLE);
    this.goldMallTitle.setTag(null);
    this.goldMallTitle.setTitle("金币商城");
    this.goldMallTitle.setValue("");
    // Clears cards from an earlier call so repeated calls do not stack them.
    this.goldMallRow.removeAllViews();
    int min = Math.min(this.goldItems.size(), 8);
    int dpToPx = this.activity.dpToPx(12.0f);
    int dpToPx2 = this.activity.dpToPx(150.0f);
    for (int i = 0; i < min; ++i) {
      RelativeLayout.LayoutParams layoutParamsRel = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      layoutParamsRel.leftMargin = (dpToPx2 + dpToPx) * i;
      View itemView = this.createGoldItemView(this.goldItems.get(i), dpToPx, dpToPx2);
      itemView.setBackgroundDrawable(this.activity.getThemeDrawable(2131230906));
      // Ids start at 200 so each card gets a distinct id, while the tag holds the plain index that
      // itemClickListener parses back.
      itemView.setId(i + 200);
      itemView.setTag(i);
      itemView.setOnClickListener(this.itemClickListener);
      this.goldMallRow.addView(itemView, layoutParamsRel);
    }
    // The card row takes the place of the holders, so they are hidden.
    this.pointRedeemContainer.setVisibility(View.GONE);
  }

  /**
   * Holder mode. When goldItems has entries, it shows the title and binds up to two holders to the
   * first two items, hiding any holder without an item: with one item, holder 0 is shown and
   * holder 1 is GONE. A null or empty list hides the whole gold-mall block. The card row is always
   * cleared first.
   */
  private void showPointRedeemHolders() {
    this.goldMallRow.removeAllViews();
    if (this.goldItems != null && this.goldItems.size() > 0) {
      this.goldMallContainer.setVisibility(View.VISIBLE);
      this.goldMallTitle.setVisibility(View.VISIBLE);
      this.goldMallTitle.setTag(null);
      this.goldMallTitle.setTitle("金币商城");
      this.goldMallTitle.setValue("");
      this.pointRedeemContainer.setVisibility(View.VISIBLE);
      ToggleItem[] array = new ToggleItem[this.goldItems.size()];
      this.goldItems.toArray(array);
      if (array.length < 1 || this.pointRedeemHolders.length < 1) {
        this.pointRedeemHolders[0].getRootView().setVisibility(View.GONE);
      } else {
        this.pointRedeemHolders[0].getRootView().setVisibility(View.VISIBLE);
        this.pointRedeemHolders[0].bindInfo(array[0]);
        this.pointRedeemHolders[0].refreshViews();
        this.pointRedeemHolders[0].bindAll();
      }
      if (array.length < 2 || this.pointRedeemHolders.length < 2) {
        this.pointRedeemHolders[1].getRootView().setVisibility(View.GONE);
      } else {
        this.pointRedeemHolders[1].getRootView().setVisibility(View.VISIBLE);
        this.pointRedeemHolders[1].bindInfo(array[1]);
        this.pointRedeemHolders[1].refreshViews();
        this.pointRedeemHolders[1].bindAll();
      }
      return;
    }
    this.goldMallContainer.setVisibility(View.GONE);
    this.goldMallTitle.setVisibility(View.GONE);
    this.pointRedeemContainer.setVisibility(View.GONE);
  }

  /**
   * Builds one card as a vertical column: an itemWidth × 93dp image frame, a title and a one-line
   * subtitle. Each child gets the margin on both sides. The frame stacks the loaded icon under an
   * overlay view drawn from a fixed background resource.
   */
  private View createGoldItemView(ToggleItem toggleItem, int margin, int itemWidth) {
    int dpToPx = this.activity.dpToPx(6.0f);
    LinearLayout linearLayout = new LinearLayout(this.activity);
    linearLayout.setOrientation(LinearLayout.VERTICAL);
    linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
    FrameLayout frameLayout = new FrameLayout(this.activity);
    LinearLayout.LayoutParams layoutParamsLin = new LinearLayout.LayoutParams(itemWidth, this.activity.dpToPx(93.0f));
    layoutParamsLin.topMargin = this.activity.getThemeDimenPixelSize(2131165945);
    layoutParamsLin.rightMargin = (layoutParamsLin.leftMargin = margin);
    linearLayout.addView((View) frameLayout, layoutParamsLin);
    ImageFrame imageView = new ImageFrame(this.activity);
    imageView.setId(505);
    // The icon loads asynchronously by URL. The callbacks compare the URL they receive with this
    // item's URL before touching the ImageFrame, so only this card's own icon is applied.
    ImageLoader4.getInstance(this.activity).display(toggleItem.getIconUrl(), new ImageLoader4.ImageCallback() {
      @Override
      public void showDrawable(Object o, Drawable drawable) {
        if (o.equals(toggleItem.getIconUrl())) {
          DrawableCache.putDrawable(o, drawable);
          DrawableCache.recycleDrawable(drawable);
          imageView.setIconDrawable(drawable, true);
        }
      }

      @Override
      public Drawable getLoadingDrawable(Object o) {
        // Builds the placeholder key from the URL's hashCode as a string. It tries a stored icon
        // under that key first and falls back to loadUrlDrawable.
        String key = String.valueOf(o.hashCode());
        Drawable drawable = ImageLoader4.loadIcon(AccountPersonalLayout.this.activity, key, false);
        if (drawable != null) {
          return drawable;
        }
        return ImageLoader4.loadUrlDrawable(AccountPersonalLayout.this.activity, key, (String) o, false);
      }

      @Override
      public Drawable getErrorDrawable(Object o) {
        // When picture loading is not allowed, the foreground is cleared and no error drawable is
        // returned. Only when it is allowed is the cached drawable for this URL used.
        if (!AppSettings.getInstance(AccountPersonalLayout.this.activity).isPicLoadAllowed()) {
          imageView.setForegroundDrawable(null);
          return null;
        }
        if (o.equals(toggleItem.getIconUrl())) {
          return DrawableCache.getDrawable(o);
        }
        return null;
      }

      @Override
      public boolean needsLoad(Object o) {
        // Never lets the loader skip fetching.
        return true;
      }
    });
    frameLayout.addView((View) imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    // Added after the image, so it draws over the whole frame.
    View view = new View(this.activity);
    view.setBackgroundResource(2131231579);
    frameLayout.addView(view, (ViewGroup.LayoutParams) new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    TextView textView = new TextView(this.activity);
    textView.setText(toggleItem.getTitle());
    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) this.activity.getThemeDimenPixelSize(2131165647));
    textView.setTextColor(this.activity.getThemeColor(2131099863));
    textView.setGravity(Gravity.CENTER_HORIZONTAL);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    layoutParams.topMargin = dpToPx;
    layoutParams.rightMargin = margin;
    layoutParams.leftMargin = margin;
    linearLayout.addView((View) textView, layoutParams);
    TextView textView2 = new TextView(this.activity);
    textView2.setText(toggleItem.getSubtitle());
    textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) this.activity.getThemeDimenPixelSize(2131166026));
    textView2.setTextColor(this.activity.getThemeColor(2131099992));
    // Keeps the subtitle to one line of at most 8 ems, cut with a trailing ellipsis.
    textView2.setSingleLine(true);
    textView2.setGravity(Gravity.CENTER_HORIZONTAL);
    textView2.setEllipsize(TextUtils.TruncateAt.END);
    textView2.setMaxEms(8);
    LinearLayout.LayoutParams layoutParamsLin2 = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    layoutParamsLin2.topMargin = this.activity.dpToPx(3.0f);
    layoutParamsLin2.rightMargin = margin;
    layoutParamsLin2.leftMargin = margin;
    // The bottom gap reuses the same 6dp value as the title's top margin.
    layoutParamsLin2.bottomMargin = dpToPx;
    linearLayout.addView((View) textView2, layoutParamsLin2);
    return (View) linearLayout;
  }

  public View getGoldMallScrollView() {
    return this.goldMallScroll;
  }

  public View getAccountLayout() {
    return this.accountItemsLayout;
  }

  private View getHorizontalLine() {
    View view = new View((Context) this.activity);
    view.setBackgroundDrawable(this.activity.getThemeDrawable(2131231199));
    return view;
  }

  /**
   * Builds the whole hierarchy once. Child order gives vertical order: the gold-mall container
   * (title, horizontal scroller with the card row, then the holder container), then the menu
   * column (safety, password, favourites, feedback, a divider and logout). The constructor is the
   * only caller.
   */
  private void initViews() {
    this.activity.getDimenPixelSize(2131165383);
    this.activity.getDimenPixelSize(2131165384);
    this.setBackgroundColor(this.activity.getColorRes(2131099722));
    this.goldMallContainer = new LinearLayout((Context) this.activity);
    this.goldMallContainer.setOrientation(LinearLayout.VERTICAL);
    this.goldMallContainer.setBackgroundDrawable(this.activity.getThemeDrawable(2131230905));
    Drawable background = this.goldMallContainer.getBackground();
    // The container takes its left, top and right padding from its background drawable but uses
    // zero bottom padding. When the drawable reports no padding, all four sides are zero.
    if (background.getPadding(this.paddingRect)) {
      this.goldMallContainer.setPadding(this.paddingRect.left, this.paddingRect.top, this.paddingRect.right, 0);
    } else {
      this.goldMallContainer.setPadding(0, 0, 0, 0);
    }
    this.goldMallTitle = new TitleItemView(this.activity);
    // Bound as RECEIVEGIFT, so tapping the title goes through onTitleItemClick into the gift
    // branch of the dispatcher.
    this.goldMallTitle.bindItem(this, LotteryBannerView.ShortcutType.RECEIVEGIFT);
    this.layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.activity.dpToPx(40.0f));
    this.goldMallContainer.addView((View) this.goldMallTitle, (ViewGroup.LayoutParams) this.layoutParams);
    this.goldMallScroll = new HorizontalScrollView((Context) this.activity);
    this.goldMallScroll.setHorizontalScrollBarEnabled(false);
    this.layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    this.goldMallContainer.addView((View) this.goldMallScroll, (ViewGroup.LayoutParams) this.layoutParams);
    this.goldMallRow = new RelativeLayout((Context) this.activity);
    this.goldMallRow.setId(502);
    this.layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    this.goldMallScroll.addView((View) this.goldMallRow, (ViewGroup.LayoutParams) this.layoutParams);
    this.pointRedeemContainer = new LinearLayout((Context) this.activity);
    this.pointRedeemContainer.setOrientation(LinearLayout.VERTICAL);
    this.pointRedeemContainer.setId(504);
    // Each holder subclasses ExpandableHeaderView, pins both action views right and centred, and
    // zeroes its end margin and action right padding. Tapping its root toggles expansion, and
    // setScrollView hands it the outer ScrollView.
    this.pointRedeemHolders[0] = new ExpandableHeaderView(this.activity, null, null, 1) {
      @Override
      public View createRootView() {
        View view = super.createRootView();
        RelativeLayout.LayoutParams relLayoutParams = (RelativeLayout.LayoutParams) this.actionView.getLayoutParams();
        // Both action views are pinned to the right edge and centred vertically.
        relLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        RelativeLayout.LayoutParams relLayoutParams2 = (RelativeLayout.LayoutParams) this.secondaryActionView.getLayoutParams();
        relLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relLayoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
        return view;
      }

      @Override
      protected int getEndMargin() {
        return 0;
      }

      @Override
      protected int getActionRightPadding() {
        return 0;
      }
    };
    this.pointRedeemHolders[0].getRootView().setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        AccountPersonalLayout.this.pointRedeemHolders[0].toggleExpand();
      }
    });
    this.pointRedeemHolders[0].setScrollView(this.scrollView);
    this.pointRedeemHolders[0].getRootView().setBackgroundDrawable(this.activity.getThemeDrawable(2131230905));
    // Only the first holder takes the background's bottom padding from paddingRect; the second
    // gets zero bottom padding below.
    this.pointRedeemHolders[0].getRootView().setPadding(0, 0, this.activity.getDimenPixelSize(2131165383), this.paddingRect.bottom);
    this.layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    this.pointRedeemContainer.addView(this.pointRedeemHolders[0].getRootView(), (ViewGroup.LayoutParams) this.layoutParams);
    this.layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
    View horizontalLine = this.getHorizontalLine();
    this.pointRedeemContainer.addView(horizontalLine, this.layoutParams);
    this.pointRedeemHolders[1] = new ExpandableHeaderView(this.activity, null, null, 1) {
      @Override
      public View createRootView() {
        View view = super.createRootView();
        RelativeLayout.LayoutParams relLayoutParams = (RelativeLayout.LayoutParams) this.actionView.getLayoutParams();
        relLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        RelativeLayout.LayoutParams relLayoutParams2 = (RelativeLayout.LayoutParams) this.secondaryActionView.getLayoutParams();
        relLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relLayoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
        return view;
      }

      @Override
      protected int getEndMargin() {
        return 0;
      }

      @Override
      protected int getActionRightPadding() {
        return 0;
      }
    };
    this.pointRedeemHolders[1].getRootView().setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        AccountPersonalLayout.this.pointRedeemHolders[1].toggleExpand();
      }
    });
    this.pointRedeemHolders[1].setScrollView(this.scrollView);
    this.pointRedeemHolders[1].getRootView().setBackgroundDrawable(this.activity.getThemeDrawable(2131230905));
    this.pointRedeemHolders[1].getRootView().setPadding(0, 0, this.activity.getDimenPixelSize(2131165383), 0);
    this.layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    this.pointRedeemContainer.addView(this.pointRedeemHolders[1].getRootView(), (ViewGroup.LayoutParams) this.layoutParams);
    this.layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    this.goldMallContainer.addView((View) this.pointRedeemContainer, (ViewGroup.LayoutParams) this.layoutParams);
    this.layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    this.addView((View) this.goldMallContainer, (ViewGroup.LayoutParams) this.layoutParams);
    AdHelper.createPaddedAd(this.activity, (View) this, "945330730", 32768);
    this.accountItemsLayout = new LinearLayout((Context) this.activity);
    this.accountItemsLayout.setOrientation(LinearLayout.VERTICAL);
    this.layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    this.addView((View) this.accountItemsLayout, (ViewGroup.LayoutParams) this.layoutParams);
    this.safeItem = new AccountMenuItem((MarketBaseActivity) this.activity);
    this.safeItem.bind(this, LotteryBannerView.ShortcutType.ACCOUNT_SAFE);
    // Each menu row is a fixed 60dp tall.
    this.layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.activity.dpToPx(60.0f));
    this.accountItemsLayout.addView((View) this.safeItem, (ViewGroup.LayoutParams) this.layoutParams);
    this.pwdModifyItem = new AccountMenuItem((MarketBaseActivity) this.activity);
    this.pwdModifyItem.bind(this, LotteryBannerView.ShortcutType.ACCOUNT_PWDMODIFY);
    this.layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.activity.dpToPx(60.0f));
    this.accountItemsLayout.addView((View) this.pwdModifyItem, (ViewGroup.LayoutParams) this.layoutParams);
    // The password row is built but starts GONE, and nothing in this class shows it again.
    this.pwdModifyItem.setVisibility(View.GONE);
    this.collectItem = new AccountMenuItem((MarketBaseActivity) this.activity);
    this.collectItem.bind(this, LotteryBannerView.ShortcutType.ACCOUNT_COLLECT);
    this.layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.activity.dpToPx(60.0f));
    this.accountItemsLayout.addView((View) this.collectItem, (ViewGroup.LayoutParams) this.layoutParams);
    this.feedbackItem = new AccountMenuItem((MarketBaseActivity) this.activity);
    this.feedbackItem.bind(this, LotteryBannerView.ShortcutType.ACCOUNT_FEEDBACK);
    this.layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.activity.dpToPx(60.0f));
    this.accountItemsLayout.addView((View) this.feedbackItem, (ViewGroup.LayoutParams) this.layoutParams);
    this.layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
    View horizontalLine2 = this.getHorizontalLine();
    this.accountItemsLayout.addView(horizontalLine2, this.layoutParams);
    this.logoutLayout = new LinearLayout((Context) this.activity);
    this.logoutText = new TextView((Context) this.activity);
    this.logoutText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) this.activity.getThemeDimenPixelSize(2131165556));
    this.logoutText.setText("退出账号");
    this.logoutText.setDuplicateParentStateEnabled(true);
    this.logoutText.setTextColor(this.activity.getThemeColor(2131099855));
    this.logoutText.setGravity(Gravity.CENTER);
    this.logoutText.setBackgroundDrawable(this.activity.getThemeDrawable(2131231312));
    this.layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    this.logoutLayout.addView((View) this.logoutText, (ViewGroup.LayoutParams) this.layoutParams);
    int dimenPixelSize3 = this.activity.getDimenPixelSize(2131165383);
    this.logoutLayout.setPadding(dimenPixelSize3, dimenPixelSize3, dimenPixelSize3, dimenPixelSize3);
    this.layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.activity.getDimenPixelSize(2131165368));
    this.accountItemsLayout.addView((View) this.logoutLayout, (ViewGroup.LayoutParams) this.layoutParams);
    // The logout row starts hidden; getLoginOutLayout hands it to the owner.
    this.logoutLayout.setVisibility(View.GONE);
    // Sets the initial unread dot now that feedbackItem exists.
    this.refreshFeedbackBadge();
    AdHelper.createLargeBannerAd(this.activity, this, "945330735", 8388608);
  }

  /**
   * Rebinds the holder showing a given item, matched by getId, and stops at the first match. Only
   * indices 0 and 1 have holders, so a match at index 2 or later rebinds nothing. The loop walks a
   * copy of goldItems, not the list itself.
   */
  public void refreshHolder(ToggleItem holderAppInfo) {
    if (this.goldItems == null) {
      return;
    }
    List<ToggleItem> list = new ArrayList<ToggleItem>(this.goldItems);
    for (int i = 0; i < list.size(); ++i) {
      if (list.get(i).getId() == holderAppInfo.getId() && i < this.pointRedeemHolders.length) {
        this.pointRedeemHolders[i].bindAll();
        break;
      }
    }
  }

  public LinearLayout getLoginOutLayout() {
    return this.logoutLayout;
  }

  /**
   * Logged in means AppPrefs does not report the user as anonymous.
   */
  private boolean isLoggedIn() {
    return !AppPrefs.getInstance((Context) this.activity).isAnonymous();
  }

  /**
   * Both FeedbackCache callbacks reduce to the same badge refresh.
   */
  @Override
  public void onChanged() {
    this.refreshFeedbackBadge();
  }

  @Override
  public void onUpdated() {
    this.refreshFeedbackBadge();
  }

  /**
   * The work is posted through View.post, so countUnread and the dot update run on the UI thread
   * whatever thread the callback came from. The dot shows when the unread count is above zero.
   */
  private void refreshFeedbackBadge() {
    if (this.feedbackItem == null) {
      return;
    }
    this.post(new Runnable() {
      @Override
      public void run() {
        if (activity == null) {
          return;
        }
        int countUnread = FeedbackCache.getInstance(activity).countUnread();
        if (feedbackItem != null) {
          feedbackItem.setDotIndicatorVisible(countUnread > 0);
        }
      }
    });
  }

  /**
   * Only the account-safety row follows this flag.
   */
  private void setAccountVisible(boolean visible) {
    int visibility;
    if (visible) {
      visibility = View.VISIBLE;
    } else {
      visibility = View.GONE;
    }
    this.safeItem.setVisibility(visibility);
  }

  /**
   * Returns the field itself rather than a copy, so callers reach the same two holders this layout
   * binds.
   */
  public PrizeDetailItem[] getPointRedeemHolders() {
    return this.pointRedeemHolders;
  }

  /**
   * Forwards title and menu-row clicks to titleItemClickListener and skips them when it is null.
   */
  @Override
  public void onTitleItemClick(LotteryBannerView.ShortcutType shortcutType) {
    if (this.titleItemClickListener != null) {
      this.titleItemClickListener.onTitleItemClick(shortcutType);
    }
  }

  @Override
  public void onPrefChanged(final String key, final Object oldValue, final Object newValue) {
    if (this.activity == null || this.activity.isFinishing()) {
      return;
    }
    this.activity.post2(new Runnable() {
      public void run() {
        if (AccountPersonalLayout.this.activity == null || AccountPersonalLayout.this.activity.isFinishing()) {
          return;
        }
        if (key.equals("land")) {
          if (newValue == null || newValue.toString().length() == 0) {
            AccountPersonalLayout.this.setAccountVisible(false);
          } else {
            AccountPersonalLayout.this.setAccountVisible(true);
          }
        }
      }
    });
  }

  /**
   * One menu row: a 1px divider on top, then a clickable area with the title on the left, an arrow
   * on the right and an optional dot left of the arrow. Taps on that area call the bound listener
   * with the bound shortcut type.
   */
  public class AccountMenuItem extends RelativeLayout {
    private RelativeLayout.LayoutParams params;
    private TextView titleView;
    private ImageView dotView;
    private LotteryBannerView.ShortcutType itemType;
    private TitleItemView.OnTitleItemClickListener listener;
    private RelativeLayout clickArea;
    private MarketBaseActivity activity;

    public AccountMenuItem(MarketBaseActivity activity) {
      super((Context) activity);
      this.activity = activity;
      this.buildLayout();
    }

    private void setTitle(CharSequence text) {
      if (this.titleView != null) {
        this.titleView.setText(text);
      }
    }

    /**
     * Stores the listener and type for any shortcut type, but only the four account types set a
     * title; any other type leaves it empty.
     */
    public void bind(TitleItemView.OnTitleItemClickListener listener, LotteryBannerView.ShortcutType shortcutType) {
      this.listener = listener;
      this.itemType = shortcutType;
      switch (shortcutType) {
        case ACCOUNT_SAFE:
          this.setTitle("账号安全");
          break;
        case ACCOUNT_PWDMODIFY:
          this.setTitle("修改登录密码");
          break;
        case ACCOUNT_FEEDBACK:
          this.setTitle("意见反馈");
          break;
        case ACCOUNT_COLLECT:
          this.setTitle("我的收藏");
          break;
      }
    }

    /**
     * Clicks are handled by clickArea rather than the row, so enabling or disabling must reach
     * clickArea too.
     */
    public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      if (this.clickArea != null) {
        this.clickArea.setEnabled(enabled);
      }
    }

    /**
     * refreshFeedbackBadge drives this. Hiding uses INVISIBLE, the same state buildLayout starts
     * the dot in.
     */
    public void setDotIndicatorVisible(boolean visible) {
      this.dotView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void buildLayout() {
      LinearLayout linearLayout = new LinearLayout(activity);
      linearLayout.setOrientation(LinearLayout.VERTICAL);
      this.clickArea = new RelativeLayout((Context) this.activity);
      this.clickArea.setBackgroundDrawable(this.activity.getThemeDrawable(2131231714));
      // Gives the click area 12dp of horizontal padding so the title and arrow sit inside the row
      // edges.
      this.clickArea.setPadding(AccountPersonalLayout.this.activity.dpToPx(12.0f), 0, AccountPersonalLayout.this.activity.dpToPx(12.0f), 0);
      this.clickArea.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (AccountMenuItem.this.listener != null) {
            AccountMenuItem.this.listener.onTitleItemClick(AccountMenuItem.this.itemType);
          }
        }
      });
      this.titleView = new TextView((Context) this.activity);
      this.titleView.setGravity(Gravity.CENTER);
      this.titleView.setTextColor(this.activity.getThemeColor(2131099992));
      this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) this.activity.getThemeDimenPixelSize(2131166026));
      (this.params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)).addRule(RelativeLayout.CENTER_VERTICAL);
      this.clickArea.addView((View) this.titleView, (ViewGroup.LayoutParams) this.params);
      ImageView imageView = new ImageView((Context) AccountPersonalLayout.this.activity);
      imageView.setId(2131296397);
      imageView.setImageDrawable(AccountPersonalLayout.this.activity.getThemeDrawable(2131231086));
      (this.params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)).addRule(RelativeLayout.CENTER_VERTICAL);
      this.params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      this.clickArea.addView((View) imageView, (ViewGroup.LayoutParams) this.params);
      this.dotView = new ImageView((Context) AccountPersonalLayout.this.activity);
      this.dotView.setImageResource(2131230914);
      (this.params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)).addRule(RelativeLayout.CENTER_VERTICAL);
      // The dot sits 15dp to the left of the arrow, which needs the arrow's id
      // set above.
      this.params.addRule(RelativeLayout.LEFT_OF, imageView.getId());
      this.params.rightMargin = AccountPersonalLayout.this.activity.dpToPx(15.0f);
      this.clickArea.addView((View) this.dotView, (ViewGroup.LayoutParams) this.params);
      this.dotView.setVisibility(View.INVISIBLE);
      View view = new View((Context) AccountPersonalLayout.this.activity);
      view.setBackgroundDrawable(AccountPersonalLayout.this.activity.getThemeDrawable(2131231199));
      // The params field is reused for every child. This 1px divider is added to the column before
      // the click area, so it sits on top.
      this.params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
      linearLayout.addView(view, (ViewGroup.LayoutParams) this.params);
      linearLayout.addView((View) this.clickArea, (ViewGroup.LayoutParams) new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      this.params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      this.params.addRule(RelativeLayout.CENTER_VERTICAL);
      this.addView(linearLayout, (ViewGroup.LayoutParams) this.params);
    }
  }
}
