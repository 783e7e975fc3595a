/*
 * Builds and drives one list row for a partner news item: a single-line title, a wide banner image
 * sized to the screen width, and a bottom row with the time on the left and the read count on the
 * right. The constructor builds the views once through initView, setupHolder fills the text from
 * the current data, and loadImages hands the first image URL to the shared async loader, which
 * this holder serves through the AsyncImageLoader.ImageLoader methods at the end. A tap records a
 * path code and an ad click, then branches on the item's opt flag to an in-app web page, the
 * partner app's own page, or a download prompt. cooperateId goes with every page opened and with
 * the record posted after the partner app is launched.
 */
package com.priravan.market.ui.holder;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.analysis.path.PathUiNode;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.GlobalData;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.CooperateNewsInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.net.protocol.PostCooperateRecordProtocol;
import com.priravan.market.ui.CooperateSubChannelActivity;
import com.priravan.market.ui.CooperateSubChannelGroup;
import com.priravan.market.ui.CooperateWebPageActivity;
import com.priravan.market.ui.DiscoverGroup;
import com.priravan.market.ui.DownloadActivity;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.WebPageActivity;
import com.priravan.market.ui.widget.ImageFrame;
import com.priravan.market.ui.widget.MarketDialog;
import com.priravan.market.ui.widget.MarketDialogView;

public class CooperateNewsLineImgHolder extends BaseHolder<CooperateNewsInfo> implements ImageItem,
		AsyncImageLoader.ImageLoader, OnClickListener {
	/**
	 * Height-to-width ratio of the banner: for a content width of 336 px, adjustImageSize gives
	 * (int)(336 * 77 / 352) = 73 px.
	 */
	private static final float RATIO = 77f / 352f;
	private LinearLayout mRootView;
	private ImageFrame imgFrame;
	private TextView mTitleView;
	private TextView mReadCntView;
	private TextView mTimeView;
	/**
	 * Partner id sent as EXTRA_COOPERATE_ID and in the posted record; setData replaces it together
	 * with the data when the holder is reused for another item.
	 */
	private int cooperateId = 0;
	/**
	 * Read in onClick: 0 appends the last path node's code plus 2, 1 appends a fixed code, and any
	 * other value appends nothing.
	 */
	private int mFrom = 0;
	/**
	 * mActivity comes from BaseHolder; field initializers run after super(...) returns, so it is
	 * already set here and before initView.
	 */
	private AsyncImageLoader mLoader = AsyncImageLoader.getInstance(mActivity);

	public CooperateNewsLineImgHolder(MarketBaseActivity activity, CooperateNewsInfo data, ImageListAdapter adapter,
			int cooperateId) {
		// Delegates with from = 0, so clicks from this form take the last-path-node branch.
		this(activity, data, adapter, cooperateId, 0);
	}

	public CooperateNewsLineImgHolder(MarketBaseActivity activity, CooperateNewsInfo data, ImageListAdapter adapter,
			int cooperateId, int from) {
		super(activity, data, adapter);
		this.cooperateId = cooperateId;
		this.mFrom = from;
		// The views must exist before setupHolder or loadImages; the setters skip silently while a
		// view is still null.
		initView();
	}

	@Override
	public View getRootView() {
		return mRootView;
	}

	/**
	 * The first image URL is used as the memory-cache key, the loader key and the download URL at
	 * once; returns null when there is no data or the list is empty.
	 */
	public String getNewsIconKey() {
		CooperateNewsInfo listItem = getData();
		if (listItem != null && listItem.getImgUrlList().size() > 0) {
			return listItem.getImgUrlList().get(0);
		}
		return null;
	}

	/**
	 * Passing null clears the picture, as loadImages does before starting a new load.
	 */
	public void setNewsIcon(Drawable img) {
		if (imgFrame != null) {
			imgFrame.setForegroundDrawable(img);
		}
	}

	public void setNewsTitle(String title) {
		if (mTitleView != null) {
			mTitleView.setText(title);
		}
	}

	public void setReadCnt(String text) {
		if (mReadCntView != null) {
			mReadCntView.setText(text);
		}
	}

	public void setNewsTime(String text) {
		if (mTimeView != null) {
			mTimeView.setText(text);
		}
	}

	/**
	 * Only the texts are filled here; the image arrives separately through loadImages. With no
	 * data the previous texts stay on screen.
	 */
	public void setupHolder() {
		CooperateNewsInfo listItem = getData();
		if (listItem == null) {
			return;
		}
		setNewsTitle(listItem.getTitle());
		setNewsTime(listItem.getNewsTime());
		setReadCnt(listItem.getReadCnt());
	}

	/**
	 * Views are not refreshed here; setupHolder and loadImages do that for the new item.
	 */
	public void setData(CooperateNewsInfo data, int cooperateId) {
		super.setData(data);
		this.cooperateId = cooperateId;
	}

	public void initView() {
		mRootView = new LinearLayout(mActivity);
		mRootView.setOrientation(LinearLayout.VERTICAL);
		mRootView.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.bg_list_item));
		// The same 12 dp side padding is used for the title and the bottom row, matching the 12 dp
		// image margins in adjustImageSize so text and banner line up.
		final int paddingLeft = mActivity.dip2px(12);

		mTitleView = new TextView(mActivity);
		mTitleView.setPadding(paddingLeft, 0, paddingLeft, 0);
		mTitleView.setSingleLine(true);
		mTitleView.setEllipsize(TextUtils.TruncateAt.END);
		mTitleView.setGravity(Gravity.CENTER_VERTICAL);
		mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity
				.getThemeDimensionPixel(R.dimen.general_rule_f_6));
		mTitleView.setTextColor(mActivity.getThemeColor(R.color.general_rule_c_5));
		LinearLayout.LayoutParams foreParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				mActivity.dip2px(40));
		mRootView.addView(mTitleView, foreParams);

		imgFrame = new ImageFrame(mActivity);
		// Called before addView, so the frame has no layout params yet and takes the branch that
		// creates them with width and margins.
		adjustImageSize();
		mRootView.addView(imgFrame);

		RelativeLayout bottomLayout = new RelativeLayout(mActivity);
		bottomLayout.setPadding(paddingLeft, mActivity.dip2px(6), paddingLeft, mActivity.dip2px(7));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mRootView.addView(bottomLayout, layoutParams);

		mTimeView = new TextView(mActivity);
		mTimeView.setId(3);
		mTimeView.setSingleLine(true);
		mTimeView.setEllipsize(TextUtils.TruncateAt.END);
		mTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity
				.getThemeDimensionPixel(R.dimen.list_item_info_text_size));
		mTimeView.setTextColor(mActivity.getThemeColor(R.color.general_rule_c_3));
		RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		timeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		bottomLayout.addView(mTimeView, timeParams);

		mReadCntView = new TextView(mActivity);
		mReadCntView.setSingleLine(true);
		mReadCntView.setEllipsize(TextUtils.TruncateAt.END);
		mReadCntView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity
				.getThemeDimensionPixel(R.dimen.list_item_info_text_size));
		mReadCntView.setTextColor(mActivity.getThemeColor(R.color.general_rule_c_3));
		Drawable drawable = mActivity.getThemeDrawable(R.drawable.ic_browse);
		mReadCntView.setCompoundDrawablePadding(mActivity.dip2px(3));
		mReadCntView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		RelativeLayout.LayoutParams readParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		readParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		bottomLayout.addView(mReadCntView, readParams);

		// The whole row is the click target; onClick ignores which view was tapped.
		mRootView.setOnClickListener(this);
	}

	/**
	 * Example: screenWidth 720 and 12 dp = 24 px give width 672 and height (int)(672 * 77 / 352) =
	 * 147. When params already exist, only a differing height is updated and the width and margins
	 * are kept; an equal height changes nothing.
	 */
	public void adjustImageSize() {
		final int margin = mActivity.dip2px(12);
		final float width = GlobalData.screenWidth - margin * 2;
		int height = (int) (width * RATIO);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgFrame.getLayoutParams();
		if (params != null && params.height != height) {
			params.height = height;
			imgFrame.setLayoutParams(params);
		} else if (params == null) {
			params = new LinearLayout.LayoutParams((int) width, height);
			params.rightMargin = margin;
			params.leftMargin = margin;
			imgFrame.setLayoutParams(params);
		}
	}

	@Override
	public void onClick(final View v) {
		CooperateNewsInfo item = getData();
		if (item == null) {
			return;
		}
		// Flag 1 opens WebPageActivity, 2 opens the cooperate web page, 3 checks the partner app;
		// any other value stops after the analytics below.
		int optflag = item.getOptFlag();
		if (mFrom == 0) {
			PathUiNode node = PathAnalysis.getLastUiNode();
			// No path code is appended when there is no last UI node.
			if (node != null)
				PathAnalysis.append(node.getCode() + 2);
		} else if (mFrom == 1) {
			PathAnalysis.append(55705604L);
		}
		// The click is recorded before routing, so it counts even for an unknown flag.
		AdsAnalyze.getInstance().clicked(item);

		if (optflag == 1) {
			// 跳转内置页面
			Intent intent = new Intent(mActivity, WebPageActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("EXTRA_URL", getData().getUri());
			intent.putExtra("EXTRA_TITLE", getData().getTitle());
			// EXTRA_ID is put as a string here, while enterCooperateWebPage puts the raw id;
			// EXTRA_FROM is 7 here and 1 there.
			intent.putExtra("EXTRA_ID", "" + getData().getId());
			intent.putExtra("EXTRA_SHARE", getData().getShare());
			intent.putExtra("EXTRA_TAG_ID", getData().getTagId());
			intent.putExtra("EXTRA_COOPERATE_ID", cooperateId);
			intent.putExtra("EXTRA_FROM", 7);
			mActivity.startActivity(intent);
		} else if (optflag == 3) {
			// 判断用户有没有安装指定应用
			AppInfo app = item.getAppInfo();
			final int versionCode = item.getMinVerCode();
			InstalledAppInfo installedApp = AppManager.getInstance(mActivity).getInstalledApp(app.getPackageName());
			if (installedApp != null) {
				// Example: installed version 120 with a minimum of 100 launches the partner page;
				// installed 90 falls back to the web page.
				if (installedApp.getAppVersionCode() >= versionCode) {
					// 打开对应内容
					launchCooperateDetailPage(app, item.getSchemeData());
				} else {
					// 跳转内置页面
					enterCooperateWebPage();
				}
			} else {
				// Not installed: a dialog offering download or install, with the item's tip text
				// as its body.
				showDownloadDialog(app, item.getTipMsg());
			}
		} else if (optflag == 2) {
			enterCooperateWebPage();
		}
	}

	/**
	 * Started for result with request code 19079474, the same code postCooperateRecord passes to
	 * the group's onActivityResult, so the group sees one code after either path.
	 */
	public void enterCooperateWebPage() {
		Intent recordIntent = new Intent(mActivity, CooperateWebPageActivity.class);
		Intent intent = new Intent(mActivity, CooperateWebPageActivity.class);
		intent.putExtra("EXTRA_APPINFO", getData().getAppInfo());
		intent.putExtra("EXTRA_TITLE", getData().getRelativeWapName());
		intent.putExtra("EXTRA_RELATIVE_WAP_ID", getData().getRelativeWapId());
		intent.putExtra("EXTRA_URL", getData().getUri());
		intent.putExtra("EXTRA_ID", getData().getId());
		intent.putExtra("EXTRA_SHARE", getData().getShare());
		intent.putExtra("EXTRA_TAG_ID", getData().getTagId());
		intent.putExtra("EXTRA_COOPERATE_ID", cooperateId);
		intent.putExtra("EXTRA_FROM", 1);
		mActivity.startActivityForResult(intent, 19079474);
	}

	/**
	 * An implicit intent limited to the partner package and carrying the item's scheme URI; if
	 * startActivity throws because nothing matches, postCooperateRecord is not reached.
	 */
	public void launchCooperateDetailPage(AppInfo app, String scheme) {
		Intent intent = new Intent();
		intent.setPackage(app.getPackageName());
		intent.setData(Uri.parse(scheme));
		mActivity.startActivity(intent);
		postCooperateRecord();
	}

	/**
	 * data is captured before the task is queued, so a later setData on a reused holder does not
	 * change the ids sent; cooperateId and the path are read when the task runs.
	 */
	public void postCooperateRecord() {
		final CooperateNewsInfo data = getData();
		if (data == null)
			return;
		UnimportantTaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				PostCooperateRecordProtocol getCooperateRecord = new PostCooperateRecordProtocol(mActivity);
				String path = PathAnalysis.getPath();
				getCooperateRecord.setPath(path);
				getCooperateRecord.setInput(data.getTagId(), data.getId(), cooperateId);
				getCooperateRecord.request();
				// 获取发现分组的实例，更新上次点击的冒泡cell ID
				if (getActivity() instanceof MainActivity) {
					DiscoverGroup group = MainActivity.getInstance().getDiscoverGroup();
					Intent intent = new Intent();
					intent.putExtra("EXTRA_ID", data.getId());
					if (group != null)
						group.onActivityResult(19079474,
								MarketBaseActivity.RESULT_OK, intent);
				} else if (getActivity() instanceof CooperateSubChannelActivity) {
					CooperateSubChannelGroup group = ((CooperateSubChannelActivity) getActivity()).getPageGroup();
					Intent intent = new Intent();
					intent.putExtra("EXTRA_ID", data.getId());
					group.onActivityResult(19079474,
							MarketBaseActivity.RESULT_OK, intent);
				}

			}
		});
	}

	/**
	 * The dialog is built and then filled through its view. The positive button installs an
	 * already downloaded package, or starts a download tagged with the row position and path code
	 * +3, then opens DownloadActivity once the check passes.
	 */
	public void showDownloadDialog(final AppInfo appInfo, String tipMsg) {
		MarketDialog.Builder builder = new MarketDialog.Builder(getActivity());
		final MarketDialog dlg = builder.create();
		MarketDialogView dialogView = dlg.getDialogView();
		dialogView.setLogoVisible(true);
		dialogView.setBtnCloseVisible(true);

		dialogView.setTitle(getActivity().getString(R.string.dlg_watch_app_title));

		dialogView.setTextContent(tipMsg);
		dialogView.setPositiveButtonText(getOkBtnText(appInfo));
		dialogView.setNegativeButtonText(getActivity().getString(R.string.cancel));

		builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Rechecked at click time, because the download state can change while the dialog
				// is open.
				if (hasDownloaded(appInfo)) {
					final DownloadManager downloadManager = DownloadManager.getInstance(mActivity);
					downloadManager.installDownloaded(downloadManager.getDownloadInfo(appInfo.getAid()));
				} else {
					appInfo.setSrcPosition(getPosition());
					PathUiNode node = PathAnalysis.getLastUiNode();
					// Offset +3 separates the download action from the +2 row tap in onClick.
					if (node != null)
						PathAnalysis.append(node.getCode() + 3);
					DownloadManager.getInstance(mActivity).checkAndDownload(mActivity, appInfo,
							new DownloadManager.DownloadCheckListener() {
								@Override
								public void onChecked(long dlid) {
									Intent intent = new Intent(getActivity(), DownloadActivity.class);
									getActivity().startActivity(intent);
								}
							});
				}

			}
		});
		dialogView.setCloseButtonListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the close button is wired here; the cancel button has just its label.
				dlg.dismiss();
			}
		});
		dlg.showSafe();
	}

	public boolean hasDownloaded(AppInfo info) {
		DownloadManager downloadManager = DownloadManager.getInstance(mActivity);
		return downloadManager.isDownloaded(info.getAid());
	}

	/**
	 * The label is chosen when the dialog is built, using the same check the positive listener
	 * repeats later.
	 */
	public String getOkBtnText(AppInfo info) {
		if (hasDownloaded(info)) {
			return getActivity().getString(R.string.install_right_now);
		}
		return getActivity().getString(R.string.download_right_now);
	}

	@Override
	public void loadImages() {
		// A pending request for the current key is dropped and the old picture cleared before a
		// fresh load, so the row shows no stale image meanwhile.
		mLoader.cancel(getNewsIconKey(), this);
		setNewsIcon(null);
		mLoader.load(getNewsIconKey(), this);
	}

	@Override
	public void cancelLoadImages() {
		mLoader.cancel(getNewsIconKey(), this);
	}

	@Override
	public Drawable getCachedImage(Object key) {
		// With the icon setting off, no image is returned even when the cache holds one.
		if (shouldDisplayImage()) {
			return ImageMemCache.getImage(key);
		}
		return null;
	}

	@Override
	public Drawable loadInBackground(Object key) {
		// The local file name is the key's hashCode in decimal, so a URL whose hashCode is -12345
		// maps to "-12345"; the same name is passed to downloadImage. The key must be a String, as
		// the cast requires.
		final String partFileName = String.valueOf(key.hashCode());
		Drawable icon = AsyncImageLoader.loadLocalImage(mActivity, partFileName, false);
		if (icon != null) {
			return icon;
		}
		return AsyncImageLoader.downloadImage(mActivity, partFileName, (String) key, false);
	}

	@Override
	public boolean onLoadStart(Object key) {
		// A null key or a key belonging to another item declines the load; the current key loads
		// only when icons are enabled.
		if (key == null) {
			return false;
		}
		if (key.equals(getNewsIconKey())) {
			return shouldDisplayImage();
		}
		return false;
	}

	@Override
	protected boolean isImageInMem() {
		return ImageMemCache.getImage(getNewsIconKey()) != null ? true : false;
	}

	@Override
	public void onLoadComplete(Object key, Drawable drawable) {
		// isImageInMem is checked before putImage, so it reflects the cache before this result;
		// analysisDisplay runs only for the first arrival of an uncached image while the row is
		// displayed. Both branches cache and keep the drawable.
		if (!isImageInMem() && isDisplayed()) {
			ImageMemCache.putImage(key, drawable);
			ImageMemCache.keepImage(drawable);
			analysisDisplay();
		} else {
			ImageMemCache.putImage(key, drawable);
			ImageMemCache.keepImage(drawable);
		}
		// A late result for a previous item on a reused row is cached but not shown, because its
		// key no longer matches.
		if (key != null && key.equals(getNewsIconKey())) {
			setNewsIcon(drawable);
		}
	}

	/**
	 * The setting is read on every call, so a change applies to the next load without rebuilding
	 * the row.
	 */
	public boolean shouldDisplayImage() {
		return SettingsManager.getInstance(mActivity).isShowIcon();
	}

}
