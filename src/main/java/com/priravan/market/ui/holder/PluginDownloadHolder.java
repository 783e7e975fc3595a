/*
 * Shows and drives the download of a plugin package for one activity. getRootView inflates the
 * title, the info texts and a progress bar. checkAndDownPlugin obtains plugin data and hands it to
 * the DownloadManager, and the observer callbacks update the views and tell the listener about
 * completion or failure. mInfo is the shared state, a copy of the caller's AppInfo with file type
 * 5; the state and progress callbacks are ignored until it is set and match its app id. Callbacks
 * only arrive after registerDownloadObserver, and getRootView must run first because the setters
 * skip views that are still null.
 */
package com.priravan.market.ui.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.util.StringUtils;
import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.net.protocol.GetPluginProtocol;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.priravan.market.util.StringFormatUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class PluginDownloadHolder implements DownloadManager.DownloadObserver {

	public static interface OnPluginDownloadStateListener {
		void onPluginDownloadCompleted();

		void onPluginDownloadFailed();
	}

	private MarketBaseActivity mActivity;

	private String mPackageName;

	private AppInfo mInfo;

	private MarketProgressBar mPrg;

	private TextView mBottomInfo;

	private TextView mTxtLeftInfo;
	private TextView mTxtRightInfo;
	private TextView mTxtTitle;

	private OnPluginDownloadStateListener mListener;

	public PluginDownloadHolder(MarketBaseActivity activity, String packageName) {
		mActivity = activity;
		mPackageName = packageName;
	}

	public void setPluginDownloadListener(OnPluginDownloadStateListener listener) {
		mListener = listener;
	}

	public void registerDownloadObserver() {
		DownloadManager.getInstance(mActivity).registerDownloadObserver(this);
	}

	public void unregisterDownloadObserver() {
		DownloadManager.getInstance(mActivity).unregisterDownloadObserver(this);
	}

	/**
	 * If an earlier call already set mInfo and the manager still holds a record for its id, that
	 * download is resumed with the stored copy and the new info is ignored. Otherwise the plugin
	 * data is loaded afresh from info.
	 */
	public void checkAndDownPlugin(AppInfo info) {

		if (mInfo != null) {
			DownloadInfo dInfo = DownloadManager.getInstance(mActivity)
					.getDownloadInfo(mInfo.getAid());

			if (dInfo != null) {
				DownloadManager.getInstance(mActivity).checkAndDownload(
						mActivity, mInfo);
			} else {
				loadData(info);
			}
		} else {
			loadData(info);
		}
	}

	public void pauseDownload() {
		if (mInfo != null) {
			// The state is boxed, so it is checked for null before the comparison to avoid an
			// unboxing exception.
			Integer state = DownloadManager.getInstance(mActivity).getDownloadState(mInfo.getAid());
			// 1: 正在下载
			if (state != null && state == 1) {
				DownloadManager.getInstance(mActivity).pauseDownload(mInfo.getAid());
			}
		}
	}
	
	private void loadData(final AppInfo info) {
		if (info == null) {
			return;
		}

		// An integrated URL already present in the info lets the download start at once, with no
		// server request.
		if (!StringUtils.isEmpty(info.getIntegrateUrl())) {
			mInfo = info.copyAppInfo();
			mInfo.setFileType(5);
			DownloadManager.getInstance(mActivity).checkAndDownload(mActivity,
					mInfo);

			return;
		}

		CommonTaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				final GetPluginProtocol protocol = new GetPluginProtocol(
						mActivity);

				final AtomicBoolean canDown = new AtomicBoolean(false);
				final AtomicBoolean installed = new AtomicBoolean(false);
				mInfo = info.copyAppInfo();
				mInfo.setFileType(5);
				
				// Only a result code of 200 counts as success. The protocol fills mInfo, and the
				// download is then started back on the UI thread through post.
				if (protocol.setInput(mPackageName).setOutput(canDown, installed,
						mInfo).request() == 200) {
					mActivity.post(new Runnable() {

						@Override
						public void run() {
							DownloadManager.getInstance(mActivity)
									.checkAndDownload(mActivity, mInfo);
						}
					});

				} else {
					mActivity.post(new Runnable() {
						
						@Override
						public void run() {
							// The failure texts are only written when a listener is set. Empty
							// text hides the left and bottom lines, and the title shows the
							// failure message.
							if (mListener != null) {
								setLeftInfo("");
								setTitleInfo(mActivity.getString(R.string.download_battle_plugin_fail_text));
								setBottomInfo("");
								mListener.onPluginDownloadFailed();
							}
						}
					});
				}
			}
		});
	}

	public View getRootView() {

		// Each call inflates a fresh layout and rebinds the view fields, so the setters act on the
		// view returned most recently.
		RelativeLayout content = (RelativeLayout) mActivity
				.inflate(R.layout.download_plugin_content);
		if (content != null) {

			content.setPadding(mActivity.dip2px(5), 0,
					mActivity.dip2px(5), 0);

			mTxtTitle = (TextView) content.findViewById(R.id.txt_title);

			mTxtLeftInfo = (TextView) content.findViewById(R.id.txt_left_info);
			mTxtLeftInfo.setEllipsize(TextUtils.TruncateAt.END);
			mTxtRightInfo = (TextView) content
					.findViewById(R.id.txt_right_info);

			mBottomInfo = (TextView) content.findViewById(R.id.txt_bottom_info);

			RelativeLayout lay_progress = (RelativeLayout) content
					.findViewById(R.id.lay_progress);

			// 构建进度条
			// 背景图
			mPrg = new MarketProgressBar(mActivity);
			// The progress bar is built in code and added to lay_progress at full width, with its
			// height taken from a dimension resource; its own percentage text is hidden.
			mPrg.setProgressBackgroundResource(R.drawable.bg_progress_bottom);
			mPrg.setInitialProgress(0);
			mPrg.setProgressResource(R.drawable.bg_progress_blue);
			mPrg.setProgressTextVisible(false);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, mActivity
							.getDimensionPixel(R.dimen.download_progress_height));

			lay_progress.addView(mPrg, layoutParams);
		}

		return content;
	}

	public void setProgress(int progress, boolean animate) {
		if (mPrg != null) {
			// Moving backwards never animates: going from 60 to 40 sets animate to false, so the
			// bar jumps straight to 40.
			if (progress < mPrg.getProgress()) {
				animate = false;
			}
			mPrg.setProgress(progress, animate);
		}
	}

	public void setLeftInfo(CharSequence info) {
		if (mTxtLeftInfo != null) {
			mTxtLeftInfo.setText(info);
			// An empty string hides the line with GONE so it takes no space; any other value,
			// including null, makes it visible.
			if ("".equals(info)) {
				mTxtLeftInfo.setVisibility(View.GONE);
			} else {
				mTxtLeftInfo.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void setTitleInfo(CharSequence info){
		if (mTxtTitle != null) {
			mTxtTitle.setText(info);
			if ("".equals(info)) {
				mTxtTitle.setVisibility(View.GONE);
			} else {
				mTxtTitle.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setBottomInfo(CharSequence info) {
		if (mBottomInfo != null) {
			mBottomInfo.setText(info);
			if ("".equals(info)) {
				mBottomInfo.setVisibility(View.GONE);
			} else {
				mBottomInfo.setVisibility(View.VISIBLE);
			}
		}
	}

	private void refreshSpeed(final DownloadInfo dInfo) {
		if (dInfo != null && mActivity != null) {
			// Checks again one second later. While the download stays in state 1 and the activity
			// is alive, it writes the speed and progress and reschedules itself. Any other state
			// ends the loop and calls endCurrentDownload.
			mActivity.postDelayed(new Runnable() {

				@Override
				public void run() {
					// 1: 正在下载
					if (dInfo.getDownloadState() == 1
							&& mActivity != null && !mActivity.isFinishing()) {
						String speed = dInfo.getCurrentSpeed();

						mTxtRightInfo.setText(speed);
						// The progress fraction is scaled to percent and truncated, so 0.375
						// becomes 37.
						int progress = (int) (DownloadManager.getInstance(
								mActivity).getDownloadProgress(dInfo.getAid()) * 100);
						setProgress(progress, false);
						refreshSpeed(dInfo);
					} else {
						dInfo.endCurrentDownload();
					}
				}
			}, 1000);
		}
	}

	@Override
	public void onDownloadCreated(DownloadInfo info) {
	}

	@Override
	public void onDownloadStateChanged(long[] appIdList, final int newState,
			int prevState) {
		// Only the first id in the list is compared. The view and listener work is posted to the
		// UI thread.
		if (mActivity != null && mInfo != null && appIdList.length > 0
				&& appIdList[0] == mInfo.getAid()) {
			mActivity.post(new Runnable() {

				@Override
				public void run() {
					// 5: 下载完成, 4: 下载失败
					if (newState == 5) {
						if (mListener != null) {
							mListener.onPluginDownloadCompleted();
						}
					} else if (newState == 4) {
						if (mListener != null) {
							setLeftInfo("");
							setTitleInfo(mActivity.getString(R.string.download_battle_plugin_fail_text));
							setBottomInfo("");
							mListener.onPluginDownloadFailed();
						}
					}
				}
			});
		}
	}

	@Override
	public void onDownloadProgressed(final long appId, long downloadSize,
			long appSize) {
		if (mActivity != null && mInfo != null && appId == mInfo.getAid()) {
			mActivity.post(new Runnable() {

				@Override
				public void run() {
					// The manager's record is looked up instead of using the downloadSize and
					// appSize arguments, and a speed refresh is started for it.
					final DownloadInfo dInfo = DownloadManager
							.getInstance(mActivity).getDownloadInfo(appId);
					if (dInfo != null) {

						refreshSpeed(dInfo);

						String finalSize = StringFormatUtils.formatFileSize(dInfo
								.getAppSize());

						// The current size is the app size times the progress fraction, truncated
						// to int. A size of 2,000,000 at 0.25 gives 500,000, which is shown as
						// current/total on the left line.
						String currentDSize = StringFormatUtils
								.formatFileSize(
										(int) (dInfo.getAppSize() * DownloadManager
												.getInstance(mActivity)
												.getDownloadProgress(dInfo.getAid())),
										true);

						setLeftInfo(currentDSize + "/" + finalSize);
					}
				}
			});

		}
	}

	@Override
	public void onDownloadDeleted(long[] appIdList) {
	}
}
