/*
 * Shows the prize gift held in GlobalData: its name, secret code and an optional description, with
 * a positive button whose action depends on the state of the gift's app. If the app is installed,
 * the button copies the secret and launches the app. If a download of the same version has
 * finished, it installs that download. Otherwise it starts a download, first fetching the app's
 * data through GetPrizeGiftDownloadInfoProtocol when GlobalData lacks it, while animated dots run
 * on the button. Download and package callbacks, registered in onCreate and removed in onDestroy,
 * keep the button text current. ImageLoader4 callbacks fill either a static icon from the image
 * URL or a GIF view from the GIF URL.
 */
package com.priravan.market.ui;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.TextWithDrawableView;

import org.json.JSONArray;

import com.priravan.market.control.GlobalData;
import com.priravan.market.persist.db.TableDownload;
import com.priravan.market.control.DownloadManager;
import unnamed.DrawableCache;
import unnamed.FileUtil;
import unnamed.FormatUtils;
import unnamed.ImageLoader4;
import unnamed.ImageUtils;
import unnamed.Logger;
import com.priravan.market.net.protocol.GetPrizeGiftDownloadInfoProtocol;
import com.priravan.market.model.PrizeUserDataInfo;
import unnamed.StatsReporter;
import unnamed.StringUtils;
import com.priravan.market.async.AsyncCallback;
import unnamed.TaskExecutor2;

public class MarketPrizeGiftDetailDialog extends DialogActivity implements
		ImageLoader4.ImageCallback, AppManager.PackageChangeListener,
		DownloadManager.DownloadObserver {
	
	private LinearLayout dialogLayout;
	/**
	 * Read from GlobalData in onCreate; a null value ends the dialog, so later code assumes it is
	 * non-null.
	 */
	private PrizeUserDataInfo giftInfo;
	/**
	 * Null until the gift's package has an entry in GlobalData's prize gift map; every
	 * download-related path checks it first.
	 */
	private AppInfo appInfo;
	private LinearLayout headerLayout;
	private LinearLayout.LayoutParams layoutParams;
	
	private IconView iconView;
	private GifImageView gifView;
	
	private TextView titleView;
	private TextView descView;
	private TextWithDrawableView statusView;
	/**
	 * Set only when a download in state 5 has the same version code as appInfo; it is cleared
	 * again when that download's file is missing or the download is deleted.
	 */
	private boolean downloadFinished = false;
	
	/**
	 * While true, each loading tick schedules the next one; clearing it ends the dot animation
	 * after the current tick.
	 */
	private boolean loading = false;
	// 加载中时循环刷新按钮上的省略点
	private Handler loadingHandler = new Handler() {
		// Cycles 1, 2, 3 dots, padded with spaces to three characters so the button text keeps a
		// steady width. It starts at 2, so the first tick shows three dots, the next one dot, and
		// so on; it is reset to 0 when loading stops.
		private int count = 2;

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				StringBuilder sb = new StringBuilder();
				if (count >= 3) {
					count = 0;
				}

				count++;
				for (int i = 0; i < count; i++) {
					sb.append(".");
				}
				
				for (int i = count; i < 3; i++) {
					sb.append(" ");
				}
				
				Logger.debug("builder.toString().length():" + sb.toString().length());
				
				// The dot string fills the placeholder of the same format string that
				// updatePositiveButton uses for the size suffix.
				initResources().setPositiveButtonText(
						getThemeString(
								2131558857, sb.toString()));
		
				if (loading) {
					loadingHandler.sendEmptyMessageDelayed(1, 300);
				} else {
					count = 0;
				}
			}
		}
	};
	
	private ImageLoader4 imageLoader;
	

	/**
	 * Remembers the key last handed to the loader so refreshIcon can cancel that request before
	 * starting a new one.
	 */
	private Object iconKey;
	/**
	 * Set by markIconLoaded when the icon came from DrawableCache; showDrawable then skips the
	 * fade-in once and clears it.
	 */
	private boolean iconLoaded;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Paired with finishEvent for the same id in onDestroy.
		StatsReporter.recordEvent(43646976L);
	
		super.onCreate(savedInstanceState);
		
		// Registering before the null check is balanced by onDestroy, which unregisters both
		// listeners even after the early finish.
		DownloadManager.getInstance(this).registerDownloadObserver(
				MarketPrizeGiftDetailDialog.this);
		AppManager.getInstance(this).addPackageChangeListener(
				MarketPrizeGiftDetailDialog.this);
		
		this.giftInfo = GlobalData.getInstance().getPrizeUserInfo();
		if (this.giftInfo == null) {
			finish();
			return;
		}
		
		// Looked up by package name; a miss triggers a background fetch without starting a
		// download.
		this.appInfo = (AppInfo) GlobalData.getInstance().getPrizeGiftInfos().get(this.giftInfo.getSoftPkgName());
		
		this.imageLoader = ImageLoader4.getInstance(this);
		
		initViews();
		
		if (appInfo == null) {
			loadGiftData(false);
		}
					
		// Width is 94% of the smaller screen side. For example, 1080 gives (int) 1015.2 = 1015
		// pixels; the height wraps the content.
		this.getWindow().setLayout((int)(getScreenMinSize() * 0.94), ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	private void loadGiftData(final boolean toDownnload) {
		
		loading = true;
		
		startLoading();
		
		TaskExecutor2.executeWithCallback(new Runnable() {

			@Override
			public void run() {
				GetPrizeGiftDownloadInfoProtocol request = new GetPrizeGiftDownloadInfoProtocol(
						MarketPrizeGiftDetailDialog.this);
				JSONArray idArray = new JSONArray();
				idArray.put(giftInfo.getSoftPkgName());
				
				// The protocol writes its result into GlobalData's map, which the callback then
				// reads back by package name.
				request.setInput(idArray).setOutput(GlobalData.getInstance().getPrizeGiftInfos()).request();
			}
		}, new AsyncCallback() {
			
			@Override
			public void onDoneInBackground() {
				// Clears the flag and removes any queued tick so the dots stop before the button
				// text is replaced.
				loading = false;
				
				stopLoading();
				
				AppInfo ai = (AppInfo) GlobalData.getInstance().getPrizeGiftInfos().get(giftInfo.getSoftPkgName());
				if (ai != null) {
					appInfo = ai;
					// The button is changed only inside runnables passed to post2, never directly
					// in this callback.
					post2(new Runnable() {

						@Override
						public void run() {
							
							updatePositiveButton();
							
							if (toDownnload) {
								handlePositiveAction();
							}
						}
					});
				} else {
					Logger.warn("Did not find the market update data!");
					post2(new Runnable() {
						
						@Override
						public void run() {
							showToast((CharSequence) getThemeString(
									2131559377), Toast.LENGTH_SHORT);
							
							// Fills the format with an empty suffix so no dots remain after a
							// failed fetch.
							initResources().setPositiveButtonText(
									getThemeString(2131558857, ""));
						}
					});
				}
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A tick that is still queued will see this flag and not schedule another.
		this.loading = false;
		StatsReporter.finishEvent(43646976L, true);
		StatsReporter.flush();
		StatsReporter.commit();
		DownloadManager.getInstance(this)
				.unregisterDownloadObserver(MarketPrizeGiftDetailDialog.this);
		AppManager.getInstance(this)
				.removePackageChangeListener(MarketPrizeGiftDetailDialog.this);
		AppManager.getInstance(this).onDialogClosed();
	}
	
	private void initViews() {
		
		this.dialogLayout = new LinearLayout(this);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		dialogLayout.setPadding(0, 0, 0, dpToPx(13));
		
		this.headerLayout = new LinearLayout(this);
		
		//图标
		RelativeLayout iconLayout = new RelativeLayout(this);
		int iconWidth = getThemeDimenPixelSize(2131165725);
		// The icon and GIF views overlap at the same size in one RelativeLayout, and
		// updateIconView makes one of them invisible.
		this.iconView = new IconView(getApplicationContext()) {
			
			// 首次布局完成后不再响应 requestLayout
			private boolean laidOut = false;

			@Override
			public void requestLayout() {
				if (!laidOut) {
					super.requestLayout();
				}
			}

			@Override
			protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
				laidOut = true;
				super.onLayout(changed, left, top, right, bottom);
			}
		};
		this.iconView.setId(R.id.license_authorize_icon_prize);
		this.iconView.setDefaultResource(2131231293);
		
		RelativeLayout.LayoutParams iconViewParams = new RelativeLayout.LayoutParams(iconWidth, iconWidth);
		iconLayout.addView(iconView, iconViewParams);
		
		// Like the icon view, it ignores layout requests after its first layout, so replacing the
		// movie does not lay out the dialog again.
		this.gifView = new GifImageView(getApplicationContext()) {
			
			private boolean laidOut = false;

			@Override
			public void requestLayout() {
				if (!laidOut) {
					super.requestLayout();
				}
			}

			@Override
			protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
				laidOut = true;
				super.onLayout(changed, left, top, right, bottom);
			}
		};
		
		gifView.setId(R.id.license_agreement_gifview);
		gifView.setFixedSize(iconWidth, iconWidth);
		
		RelativeLayout.LayoutParams gifViewParams = new RelativeLayout.LayoutParams(iconWidth, iconWidth);
		iconLayout.addView(gifView, gifViewParams);
		
		LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(iconWidth, iconWidth);
		iconLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		headerLayout.addView(iconLayout, iconLayoutParams);
		
		//小标题
		int bordPadding = dpToPx(10);
		
		LinearLayout valueLayout = new LinearLayout(this);
		valueLayout.setPadding(bordPadding, bordPadding, bordPadding, bordPadding);
		valueLayout.setOrientation(LinearLayout.VERTICAL);
		
		this.titleView = new TextView(this);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				getDimenPixelSize(2131166029));
		titleView.setTextColor(getThemeColor(2131099859));
		titleView.setSingleLine();
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setText(this.giftInfo.getPrName());
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		valueLayout.addView(titleView, layoutParams);
		
		statusView = new TextWithDrawableView(this);
		statusView.setTextSize(getDimenPixelSize(2131166027));
		statusView.setTextColor(getThemeColor(2131099857));
		
		// Type 7 takes a different label prefix before the secret code; every other type shares
		// the second one.
		if (giftInfo.getPrType() == 7) {
			statusView.setText(getThemeString(2131559383) + this.giftInfo.getSecrects());
		} else {
			statusView.setText(getThemeString(2131559382) + this.giftInfo.getSecrects());
		}
		
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.LEFT;
		layoutParams.topMargin = dpToPx(13);
		valueLayout.addView(statusView, layoutParams);
		
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		
		headerLayout.addView(valueLayout, layoutParams);
		
		
		
		//添加item
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = dpToPx(8);
		layoutParams.bottomMargin = dpToPx(8);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		dialogLayout.addView(headerLayout, layoutParams);
		
		//内容
		this.descView = new TextView(this);
		descView.setLineSpacing(0.0f, 1.2f);
		descView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				this.getDimenPixelSize(2131166025));
		descView.setTextColor(getThemeColor(2131100000));
		descView.setText(buildPrizeDescription());
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = dpToPx(5);
		dialogLayout.addView(descView, layoutParams);
		
		initResources().setContentPadding(0, getThemeDimenPixelSize(2131165551));
		initResources().setButtonPadding(0,
				getThemeDimenPixelSize(2131165551));
		initResources().setTitleVisible(false);
		initResources().setNegativeButtonText(2131558652);
		initResources().setContentView(dialogLayout);
		
		// Sets the initial text from the current install and download state; the click listener is
		// attached afterwards.
		updatePositiveButton();
		
		initResources()
				.setPositiveButtonListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						handlePositiveAction();
					}

				});
		
		// Starts the first image requests once both image views exist.
		refreshIcon();
	}
	
	/**
	 * Cancels the old icon key and the GIF URL, clears the icon state, and then requests both
	 * again. Both callers and the loader callbacks compare keys against the current gift's URLs.
	 */
	public void refreshIcon() {
		imageLoader.cancel(this.iconKey, this);
		if (ImageUtils.isNotBlank(getIconUrl())) {
			imageLoader.cancel(getIconUrl(), this);
		}
		
		iconLoaded = false;
		updateIconView(null, false);
		this.iconKey = getIconKey();
		imageLoader.display(iconKey, this);
		
		if (ImageUtils.isNotBlank(getIconUrl())) {
			imageLoader.display(getIconUrl(), this);
		}
	}
	
	
	/**
	 * Builds up to three sections: remark, usage method and usage time. Each has a heading in
	 * title size and color and a body in content size and color, and an empty field skips its
	 * section. For example, a remark of "A" alone gives "奖品说明:\nA\n", with heading spans over
	 * characters 0 to 6.
	 */
	private CharSequence buildPrizeDescription() {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		
		int titleSize = getDimenPixelSize(2131166027);
		int contentSize = getDimenPixelSize(2131166025);
		if (!StringUtils.isEmpty((CharSequence) giftInfo.getPrRemark())) {
			builder.append("奖品说明:\n");
			builder.setSpan(new AbsoluteSizeSpan(titleSize), 0, 0 + "奖品说明:\n".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(new ForegroundColorSpan(getThemeColor(2131099859)), 0, 0 + "奖品说明:\n".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			CharSequence cs = giftInfo.getPrRemark();
			builder.append(cs);
			// The body span starts at builder.length() - cs.length(), which is where cs was just
			// appended.
			builder.setSpan(new AbsoluteSizeSpan(contentSize), builder.length() - cs.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(new ForegroundColorSpan(getThemeColor(2131099857)), builder.length() - cs.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.append("\n");
		}
		
		// Each later section takes its heading spans from the builder's length before that section
		// is appended.
		int start = builder.length();
		if (!StringUtils.isEmpty((CharSequence) giftInfo.getUseWay())) {
			builder.append("使用方法:\n");
			builder.setSpan(new AbsoluteSizeSpan(titleSize), start, start + "使用方法:\n".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(new ForegroundColorSpan(getThemeColor(2131099859)), start, start + "使用方法:\n".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			CharSequence cs = giftInfo.getUseWay();
			builder.append(cs);
			builder.setSpan(new AbsoluteSizeSpan(contentSize), builder.length() - cs.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(new ForegroundColorSpan(getThemeColor(2131099857)), builder.length() - cs.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			builder.append("\n");
		}
		
		start = builder.length();
		if (!StringUtils.isEmpty((CharSequence) giftInfo.getUsageTime())) {
			builder.append("使用时间:\n");
			builder.setSpan(new AbsoluteSizeSpan(titleSize), start, start + "使用时间:\n".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(new ForegroundColorSpan(getThemeColor(2131099859)), start, start + "使用时间:\n".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			CharSequence cs = giftInfo.getUsageTime();
			builder.append(cs);
			builder.setSpan(new AbsoluteSizeSpan(contentSize), builder.length() - cs.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The last section adds no trailing newline, unlike the first two.
			builder.setSpan(new ForegroundColorSpan(getThemeColor(2131099857)), builder.length() - cs.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);			
		}
		
		return builder;
	}
	
	/**
	 * Installed app: copy the secret, launch the app and close. Known app that is not installed:
	 * install a matching finished download, or else start a checked download. Unknown app: fetch
	 * its data first and come back here.
	 */
	private void handlePositiveAction() {
		if (AppManager.getInstance(MarketPrizeGiftDetailDialog.this).isInstalled(this.giftInfo.getSoftPkgName())) {

			StringUtils.copyToClipboard(MarketPrizeGiftDetailDialog.this, giftInfo.getSecrects());
			
			showToast(getText(2131559626),
					Toast.LENGTH_SHORT);
			launchApp(giftInfo.getSoftPkgName());
			finish();
		} else {
			if (this.appInfo != null) {
				DownloadInfo downloadInfo = DownloadManager.getInstance(
						MarketPrizeGiftDetailDialog.this).getDownloadInfo(this.appInfo.getAid());
				if (downloadInfo != null && downloadInfo.getDownloadState() == 5) {
					if (downloadInfo.getAppVersionCode() == this.appInfo.getAppVersionCode()) {
						downloadFinished = true;
					}
				}
				
				//下载完成的安装包不存在时重新下载
				if (downloadFinished && downloadInfo != null && !FileUtil.exists(downloadInfo.getDownloadUrl())) {
					downloadFinished = false;
					// The download manager entry is deleted only when a database row was actually
					// removed.
					if (TableDownload.getInstance(this).remove("aid", downloadInfo.getAid()) > 0) {
						DownloadManager.getInstance(this).deleteDownload(downloadInfo.getAid(), true);
					}
				}
				
				if (downloadFinished) {
					DownloadManager.getInstance(
							MarketPrizeGiftDetailDialog.this).installDownloaded(
							this.appInfo.getAid(), false, false);
				} else {
					StatsReporter.recordEvent(43646977L);
					// The dialog closes only when the checked id is this gift's app; other ids
					// leave it open.
					DownloadManager.getInstance(getApplicationContext()).checkAndDownload(
							MarketPrizeGiftDetailDialog.this,
							this.appInfo,
							new DownloadManager.DownloadCheckListener() {
								@Override
								public void onChecked(long id) {
									if (id == appInfo.getAid()) {
										showToast(
												(CharSequence) getThemeString(2131559378),
												Toast.LENGTH_SHORT);
										finish();
									}
								}
							}, null, false, false);
				}
			} else {
				// Fetches the app data; the callback calls this method again once the data
				// arrives.
				loadGiftData(true);
			}
		}
	}
	
	/**
	 * Repeats the finished-download check from handlePositiveAction, including cleanup of a
	 * missing file, and then picks the text. Installed beats finished download, which beats the
	 * download text with "(" + formatted size + ")", or "" while appInfo is null.
	 */
	private void updatePositiveButton() {
		if (this.appInfo != null) {
			DownloadInfo downloadInfo = DownloadManager.getInstance(
					MarketPrizeGiftDetailDialog.this).getDownloadInfo(this.appInfo.getAid());
			if (downloadInfo != null && downloadInfo.getDownloadState() == 5) {
				if (downloadInfo.getAppVersionCode() == this.appInfo.getAppVersionCode()) {
					downloadFinished = true;
				}
			}
			
			//下载完成的安装包不存在时重新下载
			if (downloadFinished && downloadInfo != null && !FileUtil.exists(downloadInfo.getDownloadUrl())) {
				downloadFinished = false;
				if (TableDownload.getInstance(this).remove("aid", downloadInfo.getAid()) > 0) {
					DownloadManager.getInstance(this).deleteDownload(downloadInfo.getAid(), true);
				}
			}
		}
			
		boolean isInstall = AppManager.getInstance(MarketPrizeGiftDetailDialog.this)
				.isInstalled(this.giftInfo.getSoftPkgName());
		
		Logger.debug("initPositiveText isInstall:" + isInstall);
		
		// update button text
		initResources().setPositiveButtonText(
				isInstall ? getThemeString(2131558992)
						: (downloadFinished ? getThemeString(2131558862)
								: getThemeString(2131558857, 
										appInfo == null ? "" : "(" + FormatUtils.formatSize(appInfo.getSize()) + ")")));
	}
	
	/**
	 * Removes any pending tick first so only one chain of ticks runs; the first tick comes after
	 * 300 ms.
	 */
	private void startLoading() {
		stopLoading();
		loadingHandler.sendEmptyMessageDelayed(1, 300);
	}

	private void stopLoading() {
		loadingHandler.removeMessages(1);
	}

	@Override
	public void onDownloadProgressed(long id, long downgressSpeed, long progressLong) {
	}

	@Override
	public void onDownloadCreated(DownloadInfo downloadInfo) {
	}

	@Override
	public void onDownloadStateChanged(long[] ids, int state, int reason) {
		// On a completion it checks the stored record for this app's id and version and updates
		// only the button text; downloadFinished is set on the next updatePositiveButton or
		// handlePositiveAction call.
		if (state == 5 && appInfo != null) {
			DownloadInfo downloadInfo = DownloadManager.getInstance(
					MarketPrizeGiftDetailDialog.this).getDownloadInfo(this.appInfo.getAid());
			if (downloadInfo != null && downloadInfo.getDownloadState() == 5) {
				if (downloadInfo.getAppVersionCode() == this.appInfo.getAppVersionCode()) {
					post2(new Runnable() {
						public void run() {
							initResources().setPositiveButtonText(
									2131558862);
						}
					});
				}
			}
		}
	}

	@Override
	public void onDownloadDeleted(long[] ids) {
		if (ids != null && this.appInfo != null) {
			// Only the first id in the array is compared with this app's id.
			long packageId = ids[0];
			if (packageId == this.appInfo.getAid()) {
				downloadFinished = false;
				post2(new Runnable() {
					@Override
					public void run() {
						updatePositiveButton();
					}
				});
			}
		}
	}

	@Override
	public void onPackageAdded(PackageInfo packageInfo, boolean updated) {
		// Only changes to the gift's own package refresh the button, through post2.
		if (this.giftInfo.getSoftPkgName().equals(packageInfo.packageName)) {
			post2(new Runnable() {
				@Override
				public void run() {
					updatePositiveButton();
				}
			});
		}
	}

	@Override
	public void onPackageRemoved(String packageName, boolean updated) {
		if (this.giftInfo.getSoftPkgName().equals(packageName)) {
			post2(new Runnable() {
				@Override
				public void run() {
					updatePositiveButton();
				}
			});
		}
	}

	/**
	 * Returns null for a null key, and also when a GIF URL exists but its movie is not cached yet.
	 * Otherwise it returns the cached small drawable and marks it through markIconLoaded, so
	 * showDrawable will not fade in.
	 */
	@Override
	public Drawable getErrorDrawable(Object key) {
		if (key == null) {
			return null;
		}
		
		if (!StringUtils.isEmpty((CharSequence) getIconUrl()) && DrawableCache.getMovie(getIconUrl()) == null) {
			return null;
		}
		
		Drawable errorDrawable = DrawableCache.getSmallDrawable(key);
		
		if (key != null && errorDrawable != null) {
			markIconLoaded(key, errorDrawable);
		}
		
		return errorDrawable;
	}
	
	private Object getIconKey() {
		return this.giftInfo.getPrImgUrl();
	}
	
	private String getIconUrl() {
		return this.giftInfo.getPrGifUrl();
	}
	
	/**
	 * Only a hit for the current icon key counts; drawables for the GIF URL never set the flag.
	 */
	protected void markIconLoaded(Object key, Drawable drawable) {
		if (key != null && drawable != null) {
			if (key.equals(getIconKey())) {
				if (!this.iconLoaded) {
					this.iconLoaded = true;
				}
			}
		}
	}

	/**
	 * For the GIF URL it loads through ImageUtils, keyed by the URL's hash. Any other key is first
	 * looked up as a cached drawable by its hash and then fetched from its URL. The cast is valid
	 * because both keys come from the gift's URL getters.
	 */
	@Override
	public Drawable getLoadingDrawable(Object key) {
		if (key == null) {
			return null;
		}
		
		if (!StringUtils.isEmpty((CharSequence) getIconUrl()) && key.equals(getIconUrl())) {
			String imageKey = String.valueOf(getIconUrl().hashCode());
			Drawable loadingDrawable = ImageUtils.loadDrawable(this,
					getIconUrl(), getIconUrl(), imageKey, ImageLoader4.ImageSize.ICON_PRIZE_IMAGELOAD);
			return loadingDrawable;
		}
		
		String imageKey = String.valueOf(key.hashCode());
		Drawable loadingDrawable = ImageLoader4
				.loadDrawable(this, imageKey, false, ImageLoader4.ImageSize.ICON_PRIZE_IMAGELOAD);
		if (loadingDrawable != null) {
			return loadingDrawable;
		}

		return ImageLoader4.loadUrlDrawableCached(this, imageKey, (String) key, false, ImageLoader4.ImageSize.ICON_PRIZE_IMAGELOAD);
	}

	/**
	 * Only the gift's static image URL and GIF URL are loaded; any other key, and null, is
	 * refused.
	 */
	@Override
	public boolean needsLoad(Object key) {
		if (key == null) {
			return false;
		}
		
		return key.equals(getIconKey()) || key.equals(getIconUrl());
	}

	@Override
	public void showDrawable(Object key, Drawable drawable) {
		if (key == null) {
			return;
		}
		
		// Static image: it is cached, then shown without animation if the cache already supplied
		// it, or with animation on a fresh load. The GIF key only refreshes the views once its
		// movie is cached.
		if (key.equals(getIconKey())) {
			DrawableCache.putSmallDrawable(key, drawable);
			DrawableCache.recycleSmallDrawable(drawable);
			if (this.iconLoaded) {
				updateIconView(drawable, false);
				this.iconLoaded = false;
			} else {
				updateIconView(drawable, true);
			}
		} else if (key.equals(getIconUrl())) {
			if (DrawableCache.getMovie(getIconUrl()) != null) {
				updateIconView(drawable, false);
			}
		}
	}

	
	/**
	 * Returns early when called before initViews. A cached GIF movie makes the GIF view the
	 * visible one. Otherwise the icon view is shown, and its drawable is replaced only when one is
	 * given, so refreshIcon's null call only swaps which view is visible.
	 */
	private void updateIconView(Drawable drawable, boolean animate) {
		
		if (this.iconView == null) {
			return;
		}
		
		if (ImageUtils.isNotBlank(getIconUrl()) && DrawableCache.getMovie(getIconUrl()) != null) {
			iconView.setVisibility(View.INVISIBLE);
			gifView.setVisibility(View.VISIBLE);
			gifView.setMovieFromObject(getIconUrl());
		} else {
			iconView.setVisibility(View.VISIBLE);
			gifView.setVisibility(View.INVISIBLE);
			if (drawable != null) {
				iconView.setContentDrawable(drawable, animate);
			}
		}
	}
}
