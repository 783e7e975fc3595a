/*
 * Builds, in code, a list row for one news item: a thumbnail, a two-line title, a time and a read
 * count. It fills the row from a CooperateNewsInfo and loads the thumbnail asynchronously, with
 * this holder acting as the AsyncImageLoader callback. A tap records a path code and reports an ad
 * click, then branches on the item's opt flag. Flag 1 opens a plain web page and flag 2 opens the
 * cooperate web page. Flag 3 launches the partner app by scheme URI, falls back to the cooperate
 * web page, or offers a download or install dialog. After a launch, a record is posted off the UI
 * thread and a result is fed back to the hosting group under the same request code the cooperate
 * web page uses.
 */
package com.priravan.market.ui.holder;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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

import java.util.List;

/**
 * Acts as the row view, the image item for the adapter, the loader callback and the click listener
 * at once, so each of these roles reads the same data and view fields.
 */
public class CooperateNewsOneImgHolder extends BaseHolder<CooperateNewsInfo> implements
		ImageItem,
		AsyncImageLoader.ImageLoader,
		View.OnClickListener {

	private RelativeLayout mRootView;
	private ImageFrame mIconView;
	private TextView mTitleView;
	private TextView mTimeView;
	private TextView mReadCntView;

	/**
	 * Shared per-activity loader; cancel and load calls are keyed by the icon URL together with
	 * this holder.
	 */
	private AsyncImageLoader mLoader;
	
	/**
	 * Sent as an extra to both web pages and in the posted record; the two-argument setData
	 * overload can replace it after construction.
	 */
	private int cooperateId = 0;
	/**
	 * Selects the path code appended on click: 0 appends the last UI node's code plus 2, 1 appends
	 * a fixed code, and any other value appends nothing.
	 */
	private int mFrom = 0;
	
	public CooperateNewsOneImgHolder(MarketBaseActivity activity, CooperateNewsInfo news, ImageListAdapter adapter, int cooperateId) {
		this(activity, news, adapter, cooperateId, 0);
	}
	
	public CooperateNewsOneImgHolder(MarketBaseActivity activity, CooperateNewsInfo news, ImageListAdapter adapter, int cooperateId, int from) {
		super(activity, news, adapter);

		mLoader = AsyncImageLoader.getInstance(activity);
		
		this.cooperateId = cooperateId;
		this.mFrom = from;
		
		// Runs after super so mActivity is available; views are created only here, and setupHolder
		// later rewrites their text only.
		initView();
	}

	@Override
	public View getRootView() {
		return mRootView;
	}
	
	/**
	 * Only the first image URL is used; null data or a null or empty list gives null, and that
	 * null then reaches the loader and ImageMemCache calls.
	 */
	public String getIconUrl() {
		CooperateNewsInfo news = getData();
		if (news != null) {
			List<String> imgUrlList = news.getImgUrlList();
			if (imgUrlList!= null && imgUrlList.size() > 0) {
				return imgUrlList.get(0);
			}
		}

		return null;
	}
	
	/**
	 * loadImages passes null here to clear a recycled row's previous thumbnail before the new one
	 * arrives.
	 */
	public void setNewsIcon(Drawable icon) {
		if (mIconView != null) {
			mIconView.setForegroundDrawable(icon);
		}
	}
	
	public void setNewsTitle(String title) {
		if (mTitleView != null) {
			mTitleView.setText(title);
		}
	}
	
	public void setNewsTime(String time) {
		if (mTimeView != null) {
			mTimeView.setText(time);
		}
	}
	
	public void setReadCnt(String cnt) {
		if (mReadCntView != null) {
			mReadCntView.setText(cnt);
		}
	}
	
	/**
	 * Fills the text only; the thumbnail comes through loadImages and onLoadComplete.
	 */
	public void setupHolder() {
		CooperateNewsInfo news = getData();
		if (news == null) {
			return;
		}
		
		setNewsTitle(news.getTitle());
		setNewsTime(news.getNewsTime());
		setReadCnt(news.getReadCnt());
	}
	
	public void setData(CooperateNewsInfo info, int cooperateId) {
		super.setData(info);
		
		this.cooperateId = cooperateId;
	}
	
	public void initView() {

		mRootView = new RelativeLayout(mActivity);
		mRootView.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.bg_list_item));

		// This 12dp value is reused for the icon's side margins and for the info container's top,
		// right and bottom padding.
		int padding = mActivity.dip2px(12);

		// just for foreground
		mIconView = new ImageFrame(mActivity) {
			@Override
			public boolean needSpecifyDefaultIconSize() {
				return true;
			}

			@Override
			public int[] getSpecifyIconSize() {
				int iconSize = mActivity.dip2px(50);
				return new int[] {iconSize, iconSize};
			}
		};
		// Ids 1 to 3 exist only so RelativeLayout rules can refer to these views; the read-count
		// view gets none because nothing is positioned against it.
		mIconView.setId(1);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				mActivity.dip2px(80), mActivity.dip2px(64));
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.rightMargin = padding;
		lp.leftMargin = padding;
		mRootView.addView(mIconView, lp);

		RelativeLayout infoContainer = new RelativeLayout(mActivity);
		infoContainer.setPadding(0, padding, padding, padding);
		lp = new RelativeLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.RIGHT_OF, mIconView.getId());
		mRootView.addView(infoContainer, lp);

		mTitleView = new TextView(mActivity);
		mTitleView.setId(2);
		// A fixed two lines keeps every row the same height, so the time row does not move with
		// short titles; longer titles end in an ellipsis.
		mTitleView.setLines(2);
		mTitleView.setLineSpacing(mActivity.dip2px(4), 1f);
		mTitleView.setEllipsize(TextUtils.TruncateAt.END);
		mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				mActivity.getThemeDimensionPixel(R.dimen.general_rule_f_6));
		mTitleView.setTextColor(mActivity.getThemeColor(R.color.general_rule_c_5));

		lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		infoContainer.addView(mTitleView, lp);

		mTimeView = new TextView(mActivity);
		mTimeView.setId(3);
		mTimeView.setSingleLine(true);
		mTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				mActivity.getThemeDimensionPixel(R.dimen.list_item_info_text_size));
		mTimeView.setTextColor(mActivity.getThemeColor(R.color.general_rule_c_3));

		lp = new RelativeLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, mTitleView.getId());
		lp.topMargin = mActivity.dip2px(4);
		infoContainer.addView(mTimeView, lp);

		mReadCntView = new TextView(mActivity);
		mReadCntView.setSingleLine(true);
		mReadCntView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				mActivity.getThemeDimensionPixel(R.dimen.list_item_info_text_size));
		mReadCntView.setTextColor(mActivity.getThemeColor(R.color.general_rule_c_3));

		Drawable browseIcon = mActivity.getThemeDrawable(R.drawable.ic_browse);
		mReadCntView.setCompoundDrawablesWithIntrinsicBounds(browseIcon, null, null, null);
		mReadCntView.setCompoundDrawablePadding(mActivity.dip2px(3));

		lp = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Puts the read count at the right edge, bottom-aligned with the time view so both share
		// one row.
		lp.addRule(RelativeLayout.ALIGN_BOTTOM, mTimeView.getId());
		infoContainer.addView(mReadCntView, lp);

		mRootView.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		final CooperateNewsInfo cooperate = getData();
		if (cooperate == null) {
			return;
		}
		
		int optFlag = cooperate.getOptFlag();
		if(mFrom == 0){
			PathUiNode pathNode = PathAnalysis.getLastUiNode();
			if (pathNode != null) {
				// For example, a last node code of 1000 appends 1002.
				PathAnalysis.append(pathNode.getCode() + 2L);
			}
		} else if(mFrom == 1){
			PathAnalysis.append(55705604L);
		}

		// Runs before the branch, so unknown opt flags still record the path and the ad click but
		// open nothing.
		AdsAnalyze.getInstance().clicked(cooperate);
		
		if (optFlag == 1) {
			Intent intent = new Intent(mActivity, WebPageActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("EXTRA_URL", getData().getUri());
			intent.putExtra("EXTRA_TITLE", getData().getTitle());
			// Here the id is sent as a String, while enterCooperateWebPage puts the raw value
			// under the same key.
			intent.putExtra("EXTRA_ID", "" + getData().getId());
			intent.putExtra("EXTRA_SHARE", getData().getShare());
			intent.putExtra("EXTRA_TAG_ID", getData().getTagId());
			intent.putExtra("EXTRA_COOPERATE_ID", cooperateId);
			intent.putExtra("EXTRA_FROM", 7);
			mActivity.startActivity(intent);
		} else if (optFlag == 3) {
			AppInfo appInfo = cooperate.getAppInfo();
			int minVerCode = cooperate.getMinVerCode();
			
			// A null result means the package is not installed, which leads to the download
			// dialog.
			InstalledAppInfo ai = AppManager.getInstance(mActivity)
					.getInstalledApp(appInfo.getPackageName());
			
			if (ai == null) {
				showDownloadDialog(appInfo, cooperate.getTipMsg());
			}else{
				int vercode = ai.getAppVersionCode();
				// For example, with minVerCode 25, an installed code of 25 launches the app and 24
				// falls back to the web page.
				if (vercode >= minVerCode) {
					launchCooperateDetailPage(appInfo, cooperate.getSchemeData());
				} else {
					enterCooperateWebPage();
				}
			}
		} else if (optFlag == 2) {
			enterCooperateWebPage();
		}
	}

	public void enterCooperateWebPage() {
		Intent intent = new Intent(mActivity, CooperateWebPageActivity.class);
		intent.putExtra("EXTRA_APPINFO", getData().getAppInfo());
		intent.putExtra("EXTRA_TITLE", getData().getRelativeWapName());
		intent.putExtra("EXTRA_URL", getData().getUri());
		intent.putExtra("EXTRA_ID", getData().getId());
		intent.putExtra("EXTRA_SHARE", getData().getShare());
		intent.putExtra("EXTRA_TAG_ID", getData().getTagId());
		intent.putExtra("EXTRA_COOPERATE_ID", cooperateId);
		intent.putExtra("EXTRA_FROM", 1);
		intent.putExtra("EXTRA_RELATIVE_WAP_ID", getData().getRelativeWapId());
		// Started for a result; postCooperateRecord later delivers a result with this same request
		// code to the host group.
		mActivity.startActivityForResult(intent, 19079474);
	}

	public void showDownloadDialog(final AppInfo appInfo, String tipMsg) {

		MarketDialog.Builder dlgBuilder = new MarketDialog.Builder(getActivity());
		final MarketDialog dlg = dlgBuilder.create();

		MarketDialogView dv = dlg.getDialogView();
		dv.setLogoVisible(true);
		dv.setBtnCloseVisible(true);
		dv.setTitle(getActivity().getString(R.string.dlg_watch_app_title));
		dv.setTextContent(tipMsg);
		// The label is chosen when the dialog is shown, but the positive listener checks
		// hasDownloaded again when tapped.
		dv.setPositiveButtonText(getOkBtnText(appInfo));
		dv.setNegativeButtonText(getActivity().getString(R.string.cancel));
		dlgBuilder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// A finished download is installed from its stored download info instead of being
				// fetched again.
				if (hasDownloaded(appInfo)) {
					DownloadManager mgr = DownloadManager.getInstance(mActivity);
					mgr.installDownloaded(mgr.getDownloadInfo(appInfo.getAid()));
				} else {
					// Records the row position on the AppInfo and appends the last node code plus
					// 3 before starting the download check.
					appInfo.setSrcPosition(getPosition());
					PathUiNode pathNode = PathAnalysis.getLastUiNode();
					if (pathNode != null) {
						PathAnalysis.append(pathNode.getCode() + 3L);
					}
					DownloadManager.getInstance(mActivity).checkAndDownload(mActivity, appInfo,
							new DownloadManager.DownloadCheckListener() {
						@Override
						public void onChecked(long taskId) {
							Intent intent = new Intent(getActivity(), DownloadActivity.class);
							getActivity().startActivity(intent);
						}
					});
				}
			}
		});
		// Only the close button gets a dismiss listener here; the negative button is given text
		// only.
		dv.setCloseButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dlg.dismiss();
			}
		});
		dlg.showSafe();
	}
	
	public boolean isInstalled(AppInfo appInfo) {
		AppManager apm = AppManager.getInstance(mActivity);
		return apm.isInstalled(appInfo.getPackageName());
	}

	public void launchCooperateDetailPage(AppInfo appInfo, String schemeData) {
		// The implicit intent is limited to the partner package and carries the scheme URI; if no
		// activity matches, startActivity throws and the record is never posted.
		Intent intent = new Intent();
		intent.setPackage(appInfo.getPackageName());
		intent.setData(Uri.parse(schemeData));
		mActivity.startActivity(intent);
		postCooperateRecord();
	}

	public void postCooperateRecord() {
		final CooperateNewsInfo cooperate = getData();
		if (cooperate == null)
			return;

		// The protocol request runs on the background executor; the host-group notification is
		// then posted back to the UI thread.
		UnimportantTaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				PostCooperateRecordProtocol proto = new PostCooperateRecordProtocol(mActivity);
				proto.setPath(PathAnalysis.getPath());
				proto.setInput(cooperate.getTagId(), cooperate.getId(), cooperateId).request();
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// MainActivity forwards to its discover group, which may be null and is
						// checked; CooperateSubChannelActivity forwards to its page group without
						// a null check; other hosts are not notified.
						if(getActivity() instanceof MainActivity){
							DiscoverGroup discoverGroup = MainActivity.getInstance().getDiscoverGroup();
							Intent intent = new Intent();
							intent.putExtra("EXTRA_ID", cooperate.getId());
							if (discoverGroup != null) {
								discoverGroup.onActivityResult(
										19079474,
										Activity.RESULT_OK, intent);
							}
						}
						else if(getActivity() instanceof CooperateSubChannelActivity){
							CooperateSubChannelGroup cswGroup = ((CooperateSubChannelActivity) getActivity()).getPageGroup();
							Intent intent = new Intent();
							intent.putExtra("EXTRA_ID", cooperate.getId());
							cswGroup.onActivityResult(
									19079474,
									Activity.RESULT_OK, intent);
						}
					}
				});
			}
		});
	}

	public boolean hasDownloaded(AppInfo appInfo) {
		DownloadManager mgr = DownloadManager.getInstance(mActivity);
		return mgr.isDownloaded(appInfo.getAid());
	}

	public String getOkBtnText(AppInfo appInfo) {
		if (hasDownloaded(appInfo)) {
			return getActivity().getString(R.string.install_right_now);
		} else {
			return getActivity().getString(R.string.download_right_now);
		}
	}

	@Override
	protected boolean isImageInMem() {
		// Checks the cache under the current icon URL, not under the key of a finished load.
		return ImageMemCache.getImage(getIconUrl()) != null;
	}

	@Override
	public void loadImages() {
		// Cancels any pending load for this URL, then clears the old image before starting again,
		// so a recycled row never shows the previous item's thumbnail.
		mLoader.cancel(getIconUrl(), this);
		setNewsIcon(null);
		mLoader.load(getIconUrl(), this);
	}

	@Override
	public void cancelLoadImages() {
		mLoader.cancel(getIconUrl(), this);
	}

	@Override
	public Drawable getCachedImage(Object key) {
		// When the icon setting is off, every lookup reports a miss.
		if (shouldDisplayIcon()) {
			return ImageMemCache.getImage(key);
		} else {
			return null;
		}
	}

	@Override
	public Drawable loadInBackground(Object key) {
		if (key == null) {
			return null;
		}

		// The cache file name is the decimal hashCode of the key; the local file is tried first
		// and the image is downloaded only when that returns null.
		String filename = String.valueOf(key.hashCode());
		Drawable icon = AsyncImageLoader.loadLocalImage(mActivity, filename, false);
		if (icon != null) {
			return icon;
		}
		// The cast requires the key to be a String URL.
		icon = AsyncImageLoader.downloadImage(mActivity, filename, (String) key, false);
		return icon;
	}

	@Override
	public boolean onLoadStart(Object key) {
		if (key == null) {
			return false;
		}

		// Returns false when the row has been rebound to another URL or icons are turned off,
		// letting the loader skip the work.
		if (key.equals(getIconUrl())) {
			return shouldDisplayIcon();
		} else {
			return false;
		}
	}

	@Override
	public void onLoadComplete(Object key, Drawable img) {
		// Both branches cache and keep the image; only the first load for a row that is currently
		// displayed also calls analysisDisplay.
		if (!isImageInMem() && isDisplayed()) {
			ImageMemCache.putImage(key, img);
			ImageMemCache.keepImage(img);
			analysisDisplay();
		} else {
			ImageMemCache.putImage(key, img);
			ImageMemCache.keepImage(img);
		}

		// A late result for a row that now shows another item is still cached but is not
		// displayed.
		if (key != null && key.equals(getIconUrl())) {
			setNewsIcon(img);
		}
	}

	public boolean shouldDisplayIcon() {
		return SettingsManager.getInstance(mActivity).isShowIcon();
	}

}
