/*
 * Builds in code a card with a title row, a banner image and a footer holding name and action
 * texts, and acts on taps according to the item's link type. The constructor calls createViews, so
 * every view field exists before bindData fills the texts. A tap records a statistic and reports
 * the click, then opens a web page, an installed app or a cooperate web page, or shows a download
 * dialog. The banner URL is the item's first tag: onShow and initViews start and cancel its load,
 * and the loader calls back into needsLoad, getLoadingDrawable and showDrawable, which keep
 * results in DrawableCache's small set.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.ui.CooperateSubChannelActivity;
import com.priravan.market.ui.CooperateWebPageActivity;
import com.priravan.market.ui.DownloadActivity;
import com.priravan.market.ui.DiscoverGroup;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.WebPageActivity;
import com.priravan.market.ui.widget.ImageFrame;
import com.priravan.market.control.DownloadManager;

public class WebItemView extends BaseItem<VideoInfo> implements View.OnClickListener, ImageLoader.ImageCallback, PageRootView {
  private LinearLayout container;
  private TextView titleView;
  private ImageFrame imageView;
  private TextView nameView;
  private TextView actionView;
  /**
   * Sent as EXTRA_COOPERATE_ID with both web pages and as the last input of the scan record
   * request.
   */
  private int cooperateId = 0;
  /**
   * Chooses the click statistic. 0 records the current counter plus two, 1 records a fixed code,
   * and any other value records nothing.
   */
  private int clickType = 0;
  /**
   * Field initializers run after the superclass constructor, so this.activity is already set when
   * the loader is fetched.
   */
  private ImageLoader imageLoader = ImageLoader.getInstance(this.activity);


  public WebItemView(MarketBaseActivity activity, VideoInfo data, ListItemController controller, int cooperateId, int clickType) {
    super(activity, data, controller);
    this.cooperateId = cooperateId;
    this.clickType = clickType;
    // Only the views are built here; the texts are filled by bindData and the image by onShow.
    this.createViews();
  }

  public WebItemView(MarketBaseActivity activity, VideoInfo data, ListItemController controller, int cooperateId) {
    this(activity, data, controller, cooperateId, 0);
  }

  @Override
  public View getRootView() {
    return this.container;
  }

  public String getIconUrl() {
    VideoInfo info = this.getData();
    // Null when there is no data or the tag list is empty. Otherwise the first tag, cast to
    // String, is both the image URL and the cache key.
    return info != null && info.getTags().size() > 0?(String)info.getTags().get(0):null;
  }

  public void setImageDrawable(Drawable drawable) {
    if(this.imageView != null) {
      this.imageView.setForegroundDrawable(drawable);
    }

  }

  public void setTitle(String title) {
    if(this.titleView != null) {
      this.titleView.setText(title);
    }

  }

  public void setActionText(String text) {
    if(this.actionView != null) {
      this.actionView.setText(text);
    }

  }

  public void setNameText(String text) {
    if(this.nameView != null) {
      this.nameView.setText(text);
    }

  }

  public void bindData() {
    VideoInfo info = this.getData();
    if(info != null) {
      this.setTitle(info.getTitle());
      this.setNameText(info.getCategory());
      this.setActionText(info.getActionLabel());
    }
  }

  /**
   * Replaces the item and its cooperate id together. It does not rebind the texts or reload the
   * image, and clickType keeps its old value.
   */
  public void setData(VideoInfo info, int cooperateId) {
    super.setData(info);
    this.cooperateId = cooperateId;
  }

  public void createViews() {
    this.container = new LinearLayout(this.activity);
    // Vertical: title, then image, then footer.
    this.container.setOrientation(LinearLayout.VERTICAL);
    this.container.setBackgroundDrawable(this.activity.getThemeDrawable(2131230905));
    // The 12dp side padding of the title and footer lines up with the 12dp side margins that
    // updateImageSize gives the image.
    int padding = this.activity.dpToPx(12.0F);
    this.titleView = new TextView(this.activity);
    this.titleView.setPadding(padding, 0, padding, 0);
    this.titleView.setSingleLine(true);
    this.titleView.setEllipsize(TextUtils.TruncateAt.END);
    // Centred vertically inside the 40dp title row.
    this.titleView.setGravity(Gravity.CENTER_VERTICAL);
    this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.activity.getThemeDimenPixelSize(2131165652));
    this.titleView.setTextColor(this.activity.getThemeColor(2131099859));
    LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.activity.dpToPx(40.0F));
    this.container.addView(this.titleView, titleParams);
    this.imageView = new ImageFrame(this.activity);
    this.updateImageSize();
    this.container.addView(this.imageView);
    RelativeLayout footer = new RelativeLayout(this.activity);
    footer.setPadding(padding, this.activity.dpToPx(6.0F), padding, this.activity.dpToPx(7.0F));
    LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    this.container.addView(footer, footerParams);
    this.nameView = new TextView(this.activity);
    this.nameView.setId(3);
    this.nameView.setSingleLine(true);
    this.nameView.setEllipsize(TextUtils.TruncateAt.END);
    this.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.activity.getThemeDimenPixelSize(2131165738));
    this.nameView.setTextColor(this.activity.getThemeColor(2131099857));
    RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // ALIGN_PARENT_LEFT here and ALIGN_PARENT_RIGHT below put name and action at opposite ends.
    nameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    footer.addView(this.nameView, nameParams);
    this.actionView = new TextView(this.activity);
    this.actionView.setSingleLine(true);
    this.actionView.setEllipsize(TextUtils.TruncateAt.END);
    this.actionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.activity.getThemeDimenPixelSize(2131165738));
    this.actionView.setTextColor(this.activity.getThemeColor(2131099857));
    Drawable actionIcon = this.activity.getThemeDrawable(2131231305);
    this.actionView.setCompoundDrawablePadding(this.activity.dpToPx(3.0F));
    this.actionView.setCompoundDrawablesWithIntrinsicBounds(actionIcon, null, null, null);
    RelativeLayout.LayoutParams actionParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    actionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    footer.addView(this.actionView, actionParams);
    this.container.setOnClickListener(this);
  }

  public void updateImageSize() {
    int margin = this.activity.dpToPx(12.0F);
    // Example: with screenShortSide 720 and 12dp equal to 36px, the width is 648 and the height is
    // (int)(0.21875 * 648) = 141.
    float width = AppSessionState.screenShortSide - margin * 2;
    // banner height is 7/32 of its width
    int height = (int)(0.21875F * width);
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)this.imageView.getLayoutParams();
    // Existing params get only their height changed, and their width and margins stay as first
    // set. On the first call, before the image is added to the container, the params are null, so
    // the full width, height and margins are created.
    if(params != null && params.height != height) {
      params.height = height;
      this.imageView.setLayoutParams(params);
    } else if(params == null) {
      params = new LinearLayout.LayoutParams((int)width, height);
      params.rightMargin = margin;
      params.leftMargin = margin;
      this.imageView.setLayoutParams(params);
    }

  }

  @Override
  public void onClick(View view) {
    VideoInfo info = this.getData();
    if(info != null) {
      // Link type 1 opens an in-app web page, 2 a cooperate web page and 3 an app target; any
      // other value only records and reports the click.
      int linkType = info.getLinkType();
      StatCounter counter;
      if(this.clickType == 0) {
        counter = StatsReporter.getCurrent();
        if(counter != null) {
          // Example: if the current counter holds 100, then 102 is recorded.
          StatsReporter.record(counter.getValue() + 2L);
        }
      } else if(this.clickType == 1) {
        StatsReporter.record(55705604L);
      }

      AdStatistics.getInstance().reportClicked(info);
      Intent intent;
      if(linkType == 1) {
        intent = new Intent(this.activity, WebPageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_URL", this.getData().getUrl());
        intent.putExtra("EXTRA_TITLE", this.getData().getTitle());
        // EXTRA_ID is built here as a String by concatenation, while openCooperateWebPage puts
        // getId() unchanged.
        intent.putExtra("EXTRA_ID", "" + this.getData().getId());
        intent.putExtra("EXTRA_SHARE", this.getData().getShareInfo());
        intent.putExtra("EXTRA_TAG_ID", this.getData().getTagId());
        intent.putExtra("EXTRA_COOPERATE_ID", this.cooperateId);
        intent.putExtra("EXTRA_FROM", 7);
        this.activity.startActivity(intent);
      } else if(linkType == 3) {
        AppInfo appInfo = info.getAppInfo();
        int minVersionCode = info.getMinVersionCode();
        AppManager appManager = AppManager.getInstance((Context)this.activity);
        InstalledAppInfo installed = appManager.getInstalledApp(appInfo.getPackageName());
        if(installed != null) {
          // An install whose versionCode is at least getMinVersionCode() is opened directly, an
          // older install falls back to the cooperate web page, and no install brings up the
          // download dialog. Example: with a minimum of 20, installed version 19 goes to the web
          // page.
          if(installed.getVersionCode() >= minVersionCode) {
            this.openInstalledApp(appInfo, info.getOpenUri());
          } else {
            this.openCooperateWebPage();
          }
        } else {
          this.showDownloadDialog(appInfo, info.getDownloadTip());
        }
      } else if(linkType == 2) {
        this.openCooperateWebPage();
      }

    }
  }

  public void openCooperateWebPage() {
    new Intent(this.activity, CooperateWebPageActivity.class);
    Intent intent = new Intent(this.activity, CooperateWebPageActivity.class);
    intent.putExtra("EXTRA_APPINFO", this.getData().getAppInfo());
    intent.putExtra("EXTRA_TITLE", this.getData().getPageTitle());
    intent.putExtra("EXTRA_RELATIVE_WAP_ID", this.getData().getRelativeWapId());
    intent.putExtra("EXTRA_URL", this.getData().getUrl());
    intent.putExtra("EXTRA_ID", this.getData().getId());
    intent.putExtra("EXTRA_SHARE", this.getData().getShareInfo());
    intent.putExtra("EXTRA_TAG_ID", this.getData().getTagId());
    intent.putExtra("EXTRA_COOPERATE_ID", this.cooperateId);
    intent.putExtra("EXTRA_FROM", 1);
    // Uses request code 19079474, the same code that reportAndNotifyResult hands to the pages'
    // onActivityResult.
    this.activity.startActivityForResult(intent, 19079474);
  }

  public void openInstalledApp(AppInfo appInfo, String uri) {
    Intent intent = new Intent();
    intent.setPackage(appInfo.getPackageName());
    // The intent is limited to the app's package and carries the item's open URI as its data.
    // After it starts, the visit is reported.
    intent.setData(Uri.parse(uri));
    this.activity.startActivity(intent);
    this.reportAndNotifyResult();
  }

  public void reportAndNotifyResult() {
    final VideoInfo info = this.getData();
    if(info != null) {
      // The Runnable sends a scan record with tag id, item id and cooperate id. It then delivers
      // result code -1, Android's RESULT_OK, with EXTRA_ID under request code 19079474 to the
      // host's recommend tab or channel page, in the same form a cooperate web page result would
      // take.
      TaskExecutor.execute(new Runnable() {
        @Override
        public void run() {
          CooperateScanRecordRequest request = new CooperateScanRecordRequest(WebItemView.this.activity);
          request.setPath(StatsReporter.getPath());
          request.setInput(Integer.valueOf(info.getTagId()), info.getId(), Integer.valueOf(WebItemView.this.cooperateId)).send();
          if(WebItemView.this.getMarketActivity() instanceof MainActivity) {
            DiscoverGroup page = MainActivity.getInstance().getRecommendTab();
            Intent result = new Intent();
            result.putExtra("EXTRA_ID", WebItemView.this.getData().getId());
            if(page != null) {
              page.onActivityResult(19079474, -1, result);
            }
          } else if(WebItemView.this.getMarketActivity() instanceof CooperateSubChannelActivity) {
            CooperateChannelPage channelPage = ((CooperateSubChannelActivity)WebItemView.this.getMarketActivity()).initViews();
            Intent result = new Intent();
            result.putExtra("EXTRA_ID", WebItemView.this.getData().getId());
            channelPage.onActivityResult(19079474, -1, result);
          }

        }
      });
    }

  }

  public void showDownloadDialog(final AppInfo appInfo, String message) {
    // The positive action installs a package that is already downloaded. Otherwise it sets the
    // source position, records the current counter plus three and starts checkAndDownload, which
    // opens the download screen once the check returns an id. Only the close button is given a
    // dismiss listener here.
    MarketDialog.Builder builder = new MarketDialog.Builder(this.getMarketActivity());
    final MarketDialog dialog = builder.create();
    DialogContentLayout content = dialog.getDialogView();
    content.setLogoVisible(true);
    content.setBtnCloseVisible(true);
    content.setTitle(this.getMarketActivity().getString(2131558919));
    content.setTextContent(message);
    content.setPositiveButtonText(this.getDownloadButtonText(appInfo));
    content.setNegativeButtonText(this.getMarketActivity().getString(2131558612));
    builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int which) {
        if(WebItemView.this.isDownloading(appInfo)) {
          DownloadManager manager = DownloadManager.getInstance(WebItemView.this.activity);
          manager.installDownloaded(manager.getDownloadInfo(appInfo.getDownloadKey()));
        } else {
          appInfo.setSrcPosition(WebItemView.this.getPosition());
          StatCounter counter = StatsReporter.getCurrent();
          if(counter != null) {
            StatsReporter.record(counter.getValue() + 3L);
          }

          DownloadManager.getInstance(WebItemView.this.activity).checkAndDownload(WebItemView.this.activity, appInfo, new DownloadManager.DownloadCheckListener() {
            @Override
            public void onChecked(long id) {
              Intent intent = new Intent(WebItemView.this.getMarketActivity(), DownloadActivity.class);
              WebItemView.this.getMarketActivity().startActivity(intent);
            }
          });
        }

      }
    });
    content.setCloseButtonListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.dismiss();
      }
    });
    dialog.showInActivity();
  }

  public boolean isDownloading(AppInfo appInfo) {
    DownloadManager manager = DownloadManager.getInstance(this.activity);
    // Returns DownloadManager.isDownloaded for the app's download key. That result picks both the
    // button label and what the positive button does.
    return manager.isDownloaded(appInfo.getDownloadKey());
  }

  public String getDownloadButtonText(AppInfo appInfo) {
    return this.isDownloading(appInfo)?this.getMarketActivity().getString(2131559101):this.getMarketActivity().getString(2131558930);
  }

  @Override
  public void onShow() {
    // Cancels any pending load for the URL before clearing the image and starting a new display
    // for that same URL.
    this.imageLoader.cancel(this.getIconUrl(), this);
    this.setImageDrawable((Drawable)null);
    this.imageLoader.display(this.getIconUrl(), this);
  }

  @Override
  public void initViews() {
    this.imageLoader.cancel(this.getIconUrl(), this);
  }

  @Override
  public Drawable getErrorDrawable(Object key) {
    // An error drawable is given only when isPicLoadAllowed() returns true.
    return this.isPicLoadAllowed()?DrawableCache.getSmallDrawable(key):null;
  }

  public boolean isPicLoadAllowed() {
    Context context = this.activity;
    AppSettings settings = AppSettings.getInstance(context);
    return settings.isPicLoadAllowed();
  }

  @Override
  public Drawable getLoadingDrawable(Object key) {
    Context context = this.activity;
    String cacheKey = String.valueOf(key.hashCode());
    // The key's hashCode, as a string, is the lookup key. A URL load, with the key cast to String,
    // is the fallback when loadIcon returns null.
    Drawable drawable = ImageLoader.loadIcon(context, cacheKey, false);
    if(drawable == null) {
      drawable = ImageLoader.loadUrlDrawable(this.activity, cacheKey, (String)key, false);
    }

    return drawable;
  }

  @Override
  public boolean needsLoad(Object key) {
    // Loads only for this view's current URL, and only when isPicLoadAllowed() returns true.
    return key == null?false:(!this.getIconUrl().equals(key)?false:this.isPicLoadAllowed());
  }

  @Override
  protected boolean needsRefresh() {
    // True once the small cache holds a drawable for the current URL.
    return DrawableCache.getSmallDrawable(this.getIconUrl()) != null;
  }

  @Override
  public void showDrawable(Object key, Drawable drawable) {
    // Every delivered drawable is stored and recycled in the small cache, and rebindIfNeeded runs
    // only on the first arrival while the item is visible. The image is shown only if the key
    // still matches the current URL, so a late result for earlier data is cached but not
    // displayed.
    if(!this.needsRefresh() && this.isItemVisible()) {
      DrawableCache.putSmallDrawable(key, drawable);
      DrawableCache.recycleSmallDrawable(drawable);
      this.rebindIfNeeded();
    } else {
      DrawableCache.putSmallDrawable(key, drawable);
      DrawableCache.recycleSmallDrawable(drawable);
    }

    if(this.getIconUrl() != null && this.getIconUrl().equals(key)) {
      this.setImageDrawable(drawable);
    }

  }
}
