/*
 * Builds one list row that shows a single promoted card image with a title strip, a badge and a
 * corner icon, all filled from the first item of a CooperateVideoLineInfo. The constructor builds
 * the view tree once. bindData stores a new model, and bindItems then pushes it into the title and
 * the click overlay. onShow asks ImageLoader4 for up to three URLs, and the loader calls back
 * showDrawable, which picks the target view by matching the URL. A click runs onItemClick: it
 * records statistics, then branches on the item type to a web page, a cooperate web page, an
 * installed app, or a download dialog.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.ui.CooperateWebPageActivity;
import com.priravan.market.ui.DownloadActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.WebPageActivity;

import java.util.List;
import com.priravan.market.control.DownloadManager;

public class RecommendBannerView extends BaseItem<CooperateVideoLineInfo> implements ImageLoader4.ImageCallback, 
	PageRootView{

	private LinearLayout rootLayout;
	private ImageView mainImage;
	private TextView titleText;
	private ImageView cornerImage;
	private ImageView badgeImage;
	private ImageView clickOverlay;
	private RelativeLayout contentLayout;
	private ImageLoader4 imageLoader;
	public DownloadManager downloadManager;;
	public CooperateVideoLineInfo model;
	public List<CooperateVideoItemInfo> items;
	private WindowManager windowManager;
	/**
	 * Passed to every launched page and to the exposure request, so rebinding through bindData
	 * changes which id later clicks report.
	 */
	private int cooperateId = 0;
	/**
	 * Chooses the statistics branch in onItemClick: 0 records the last counter value plus 2, 1
	 * records a fixed value, and any other value records nothing.
	 */
	private int clickMode = 0;
	
	/**
	 * Written by getDownloadLabel while the dialog is built, and read by that dialog's positive
	 * button, so the button text and the button's action always agree.
	 */
	private boolean installed;// apk 是否已下载完成
	
	public RecommendBannerView(MarketBaseActivity activity,
			CooperateVideoLineInfo model, ListItemController listController, int cooperateId) {
		this(activity, model, listController, cooperateId, 0);
	}
	
	public RecommendBannerView(MarketBaseActivity activity,
			CooperateVideoLineInfo model, ListItemController listController, int cooperateId, int mode) {

		// The fields used by buildLayout are assigned before it runs, because its first line reads
		// the window width.
		super(activity, model, listController);
		imageLoader = ImageLoader4.getInstance(activity);
		downloadManager = DownloadManager.getInstance(this.activity);
		windowManager = getActivity().getWindowManager();
		this.cooperateId = cooperateId;
		this.clickMode = mode;
		buildLayout();
	}

	private void buildLayout() {

		// With a 1080 px screen and 3 px per dp, padding is 36 px, so width becomes 1080 - 72 =
		// 1008 and the image height is (int)(1008 * 0.4279...) = 431.
		int width = windowManager.getDefaultDisplay().getWidth();
		int padding = activity.dpToPx(12f);
		int space = activity.dpToPx(12f);
		width = width - padding * 2;
		int mainImageHeight = (int) (width * 0.42792792792792794);
		rootLayout = new LinearLayout(activity);
		rootLayout.setOrientation(LinearLayout.HORIZONTAL);
		rootLayout.setPadding(padding, space, padding, space);

		AbsListView.LayoutParams rootParam = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		// Returning true consumes touches that reach the row itself, so they are not handled as
		// list item presses; child views such as the click overlay still get theirs first.
		rootLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return true;
			}
		});
		
		rootLayout.setLayoutParams(rootParam);

		RelativeLayout.LayoutParams contParam = new RelativeLayout.LayoutParams(
				width, RelativeLayout.LayoutParams.WRAP_CONTENT);
		contentLayout = new RelativeLayout(activity);
		// The fixed ids let RelativeLayout rules refer to siblings; the title and the overlay both
		// align their bottoms to id 101, the main image.
		contentLayout.setId(100);
		contentLayout.setLayoutParams(contParam);

		RelativeLayout.LayoutParams mainImageParam = new RelativeLayout.LayoutParams(
				width, mainImageHeight);
		mainImage = new ImageView(activity);
		mainImage.setId(101);
		mainImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

		mainImage.setLayoutParams(mainImageParam);
		contentLayout.addView(mainImage);

		badgeImage = new ImageView(activity);
		badgeImage.setId(102);
		// The same dimension is used for width and height, so the badge is square; with no rules
		// it sits at the top left.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(getResources2().getDimensionPixelSize(R.dimen.homepage_wraplayout_video_image_width), 
				getResources2().getDimensionPixelSize(R.dimen.homepage_wraplayout_video_image_width));
		badgeImage.setLayoutParams(param);
		badgeImage.setVisibility(View.GONE);
		contentLayout.addView(badgeImage);

		RelativeLayout.LayoutParams imagePam = new RelativeLayout.LayoutParams(getResources2().getDimensionPixelSize(R.dimen.homepage_wraplayout_video_imagestate_width), 
				getResources2().getDimensionPixelSize(R.dimen.homepage_wraplayout_video_imagestate_height));
		cornerImage = new ImageView(activity);
		cornerImage.setId(103);
		// The corner icon is pinned to the top right edge of the card.
		imagePam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		cornerImage.setLayoutParams(imagePam);
		cornerImage.setVisibility(View.GONE);
		contentLayout.addView(cornerImage);

		titleText = new TextView(activity);
		titleText.setId(104);
		param = new RelativeLayout.LayoutParams(width,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Bottom-aligned to the main image, so the single-line title lies over the lower edge of
		// the picture.
		param.addRule(RelativeLayout.ALIGN_BOTTOM, 101);
		titleText.setEllipsize(TextUtils.TruncateAt.END);
		titleText.setSingleLine();
		titleText.setTextColor(activity.getResources().getColor(
				R.color.cooperatevideo_title_color));
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				activity.getResources().getDimensionPixelSize(R.dimen.cooperate_rec_desc_font));
		titleText.setBackgroundResource(R.drawable.recommend_title_bg);
		titleText.setLayoutParams(param);
		contentLayout.addView(titleText);
		// The overlay has the same size and alignment as the main image and is added last, so it
		// draws on top and receives the clicks wired in bindItems.
		param = new RelativeLayout.LayoutParams(width, mainImageHeight);
		param.addRule(RelativeLayout.ALIGN_BOTTOM, 101);
		clickOverlay = new ImageView(activity);
		clickOverlay.setBackgroundResource(R.drawable.btn_list_line);
		clickOverlay.setLayoutParams(param);
		contentLayout.addView(clickOverlay);

		rootLayout.addView(contentLayout);
		
	}
	
	/**
	 * Only stores the model and id; bindItems must follow for the title and click target to
	 * change.
	 */
	public void bindData(CooperateVideoLineInfo model, int cooperateId) {
		
		super.setData(model);
		this.cooperateId = cooperateId;
	}
	
	/**
	 * Only the first item is used, and only when isSingleColumn() returns 1; otherwise the title
	 * and listener from an earlier binding stay in place.
	 */
	public void bindItems() {
		
		this.model = getData();
		items = this.model.getItems();
		
		if (null != items && items.size() > 0) {
			
			if (this.model.isSingleColumn() == 1) {
			
				final CooperateVideoItemInfo itemInfo = items.get(0);
				titleText.setText(itemInfo.getTitle());
				clickOverlay.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onItemClick(itemInfo);
					}
				});
			}
		}	
	}

	@Override
	public void onShow() {

		// Each URL is cancelled before being requested again, so repeated onShow calls do not
		// stack duplicate callbacks; the placeholder background shows until the card drawable
		// arrives.
		if (null != items.get(0).getCardImageUrl() ) {

			imageLoader.cancel(items.get(0).getCardImageUrl(), this);
			mainImage.setBackgroundResource(R.drawable.textpicbox_bg);
			imageLoader.display(items.get(0).getCardImageUrl(), this);
			
		} else {

			mainImage.setBackgroundResource(R.drawable.textpicbox_bg);
		}

		// The type URL is skipped when empty as well as when null, while the state URL is checked
		// only for null.
		if (null != items.get(0).getVideoTypeUrl() && 
				!items.get(0).getVideoTypeUrl().equals("")) {

			imageLoader.cancel(items.get(0).getVideoTypeUrl(), this);
			imageLoader.display(items.get(0).getVideoTypeUrl(), this);
			
		} else {

			badgeImage.setVisibility(View.GONE);
		}

		if (null != items.get(0).getVideoStateUrl()) {
			
			imageLoader.cancel(items.get(0).getVideoStateUrl(), this);
			imageLoader.display(items.get(0).getVideoStateUrl(), this);

		} else {

			cornerImage.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Cancels pending loads for the three URLs of the first item but leaves already shown
	 * drawables in place.
	 */
	@Override
	public void initViews() {

		if (null != items.get(0).getCardImageUrl() ) {

			imageLoader.cancel(items.get(0).getCardImageUrl(), this);
		}

		if (null != items.get(0).getVideoTypeUrl()) {

			imageLoader.cancel(items.get(0).getVideoTypeUrl(), this);
		}

		if (null != items.get(0).getVideoStateUrl()) {

			imageLoader.cancel(items.get(0).getVideoStateUrl(), this);
		}
	}

	@Override
	public View getRootView() {
		
		return rootLayout;
	}
	
	
	@Override
	public boolean needsLoad(Object url) {
		
		return true;
	}

	@Override
	public Drawable getErrorDrawable(Object url) {
		
		return DrawableCache.getSmallDrawable(url);
	}

	@Override
	public Drawable getLoadingDrawable(Object url) {

		// The cache key is the string form of the URL's hash code: an icon already stored under
		// that key is returned first, and otherwise a drawable is loaded by key and URL.
		if (url == null)
			return null;
		
		Drawable drawable =null;
		
		String key = String.valueOf(url.hashCode());			

		drawable = ImageLoader4.loadIcon(activity, key, true);
		if (null != drawable) {

			return drawable;

		} else {

			drawable = ImageLoader4.loadUrlDrawable(activity,
					key, (String) url, true);
			
			return drawable;
		} 
	}

	@Override
	protected boolean needsRefresh() {
		// True once the small drawable cache already holds an entry for the card URL.
		return DrawableCache.getSmallDrawable(items.get(0).getCardImageUrl()) != null;
	}

	@Override
	public void showDrawable(Object url, Drawable drawable) {
		
		// Callbacks with no URL or no drawable are ignored, so views keep their placeholder or
		// hidden state.
		if (url == null || drawable == null) {
			
			return;
		}

		// URLs are matched in order card, type, state; if two of them are equal, only the first
		// matching view is updated.
		if (url.equals(items.get(0).getCardImageUrl())) {
			
			mainImage.setImageDrawable(drawable);
			
			// For the card image, an entry already in the cache while the row is visible leads to
			// a rebind after caching.
			if (needsRefresh() && isItemVisible()) {

	            DrawableCache.putSmallDrawable(url,drawable);
	            DrawableCache.recycleSmallDrawable(drawable);
	            rebindIfNeeded();
	        }
		} else if (url.equals(items.get(0).getVideoTypeUrl())) {
			
			// The badge and corner icon start hidden and become visible only when their drawable
			// is delivered.
			badgeImage.setVisibility(View.VISIBLE);
			badgeImage.setImageDrawable(drawable);
		} else if (url.equals(items.get(0).getVideoStateUrl())) {
			
			cornerImage.setVisibility(View.VISIBLE);
			cornerImage.setImageDrawable(drawable);
		}
		
		// Every delivered drawable is stored in the small cache, including the card image that may
		// already have been stored above.
		DrawableCache.putSmallDrawable(url,drawable);
        DrawableCache.recycleSmallDrawable(drawable);
	}

	@Override
	protected void rebindIfNeeded() {

		if (items != null) {
            CooperateVideoItemInfo item = items.get(0);

            // A null or invalid first item ends the rebind without touching the views.
            if (item == null || !item.isValid()) {
                return;
            }
            bindItem(item);
        }
	}

	private void onItemClick(CooperateVideoItemInfo item) {
		
		if (null == item) {
			return;
		}
		int type = item.getType();

		// 统计
		if (clickMode == 0) {
			final StatCounter statCounter = StatsReporter.getLast();
			if(statCounter!=null)
				StatsReporter.record(statCounter.getValue() + 2L);
		} else if (clickMode == 1) {
			StatsReporter.record(55705604L);
		} 
		
		AdStatistics.getInstance().reportClicked(item);

		// 点击推荐图片，跳转到配合web页面
		if (type == 2) {

			openCooperateWeb(item);
		}

		else if (type == 3) {

			// For example, with 120 installed and 118 required the app is opened at openUri; with
			// 100 installed the cooperate page opens; with nothing installed the download dialog
			// is shown.
			AppInfo info = item.getAppInfo();
			int versionCode = item.getVersionCode();

			InstalledAppInfo installedInfo = AppManager.getInstance((Context) activity).getInstalledApp(info.getPackageName());

			// 已经安装了
			if (installedInfo != null) {

				// 已经安装了指定版本号（或更高）的版本
				if (installedInfo.getVersionCode() >= versionCode) {

					openInApp(info, item.getOpenUri());
				} else {

					openCooperateWeb(item);
				}
			} else {

				showDownloadDialog(info, item.getDownloadMessage());
			}
		}

		// 点击图片，跳到web页面
		else if (type == 1) {
			
			Intent intent = new Intent(activity, WebPageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("EXTRA_URL", item.getUrl());
            intent.putExtra("EXTRA_TITLE", item.getTitle());
            intent.putExtra("EXTRA_ID", "" + item.getId());
            intent.putExtra("EXTRA_SHARE", item.getShare());
            intent.putExtra("EXTRA_TAG_ID", item.getTagId());// 视频id
            intent.putExtra("EXTRA_COOPERATE_ID", this.cooperateId);
            // Source code 7 marks this plain web page launch; openCooperateWeb sends 2 under the
            // same key.
            intent.putExtra("EXTRA_FROM", 7);// 是否是配合来源
            activity.startActivity(intent);
		}
	}
	
	/**
	 * 打开合作web页面
	 */
	public void openCooperateWeb(CooperateVideoItemInfo item) {
		// The id is put as the item's own value here, while the type 1 branch in onItemClick sends
		// it as a string.
		Intent intent = new Intent(activity, CooperateWebPageActivity.class);
        intent.putExtra("EXTRA_URL", item.getUrl());
        intent.putExtra("EXTRA_TITLE", item.getCooperateTitle());
        intent.putExtra("EXTRA_RELATIVE_WAP_ID", item.getRelativeWapId());
        intent.putExtra("EXTRA_APPINFO", item.getAppInfo());
        intent.putExtra("EXTRA_ID", item.getId());
        intent.putExtra("EXTRA_SHARE", item.getShare());
        intent.putExtra("EXTRA_TAG_ID", item.getTagId());// 视频id
        intent.putExtra("EXTRA_COOPERATE_ID", this.cooperateId);
        intent.putExtra("EXTRA_FROM", 2);// 是否是配合来源
        activity.startActivity(intent);

	}
	
	/**
	 * 打开应用内具体页面
	 */
	public void openInApp(AppInfo info, String uri) {
		Intent intent = new Intent();
		// The intent has no action; it is limited to the target package and carries the item's
		// open URI as data.
		intent.setPackage(info.getPackageName());
		intent.setData(Uri.parse(uri));
		getActivity().startActivity(intent);
		
		// 数据上报
		reportExposure();
	}

	/**
	 * 数据上报
	 */
	public void reportExposure() {

		// The line data is read on the calling thread; the request is built and sent on
		// TaskExecutor using the first item's tag id and id plus cooperateId.
		final CooperateVideoLineInfo lineInfo = getData();

		if (lineInfo == null) {
			return;
		}

		TaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				CooperateScanRecordRequest request = new CooperateScanRecordRequest(
						activity);

				request.setPath(StatsReporter.getPath());

				request.setArguments(Integer.valueOf(((CooperateVideoItemInfo) lineInfo.getItems()
								.get(0)).getTagId()), ((CooperateVideoItemInfo) lineInfo
								.getItems().get(0)).getId(),
						Integer.valueOf(cooperateId)).request();
			}
		});

	}

	/**
	 * 显示下载的对话框
	 */
	public void showDownloadDialog(final AppInfo appInfo, String msg) {

		final MarketDialog.Builder builder = new MarketDialog.Builder(activity);

		final MarketDialog dialog = builder.create();

		final DialogContentLayout dialogView = dialog.getDialogView();

		dialogView.setLogoVisible(true);
		dialogView.setBtnCloseVisible(true);

		dialogView.setTitle(activity.getString(R.string.download_dialog_title));
		dialogView.setTextContent(msg);

		// Computing the label also sets installed, so it must happen before the positive button
		// can be pressed.
		dialogView.setPositiveButtonText(getDownloadLabel(appInfo));
		dialogView.setNegativeButtonText(activity
				.getString(R.string.btn_cancel_label));

		builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// 下载此app
				if (installed) {
					// Already downloaded: the stored download for this app id is handed to the
					// installer instead of downloading again.
					DownloadInfo downloadInfo = downloadManager.getDownloadInfo(appInfo
							.getId());
					downloadManager.installDownloaded(downloadInfo);
				} else {
					// New download: the row position is stored on the app info, the last counter
					// plus 3 is recorded, and the download screen opens once checkAndDownload
					// reports the check.
					appInfo.setPosition(getPosition());
					final StatCounter statCounter = StatsReporter.getLast();
					if (statCounter != null)
						StatsReporter.record(statCounter.getValue() + 3L);
					downloadManager
							.checkAndDownload(activity, appInfo, new DownloadManager.DownloadCheckListener() {

								@Override
								public void onChecked(long id) {

									Intent intent = new Intent(
											activity,
											DownloadActivity.class);
									activity.startActivity(intent);
								}
							});
				}
			}

		});

		// Only the close button is given a listener here; the cancel button's text is set without
		// one.
		dialogView.setCloseButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});

		dialog.showInActivity();
	}

	/**
	 * 获得下载的标识
	 */
	private String getDownloadLabel(AppInfo appInfo) {

		// 判断待下载的app的apk文件是否已经下载了 apk文件
		installed = this.downloadManager.isDownloaded(appInfo
				.getId());

		// 已下载
		if (installed) {

			return activity
					.getString(R.string.menu_download_management_install);
		}

		// 未下载
		else {

			return activity.getString(R.string.menu_download_add);
		}
	}
}
