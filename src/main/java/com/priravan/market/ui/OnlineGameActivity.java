/*
 * Shows the online game list page. A stateful frame fetches the first 20 apps with their banners
 * and label info, then builds a list with a banner header and a floating GIF banner on display
 * 1024. Later cache refreshes of the same request arrive through DataCallback, which pushes the
 * new data into the adapter and redraws the header banners on the UI thread. On creation the
 * activity also tries a pop-up banner for display 1024 in the background, and on destroy it
 * reports the page event and ends the stats session.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.priravan.market.R;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.BannerMultipleLabelInfo;
import com.priravan.market.model.PopBannerInfo;
import com.priravan.market.net.protocol.GameOnlineListProtocol;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.ui.adapter.OnlineAdapter;
import com.priravan.market.ui.holder.CommonHeaderHolder;
import com.priravan.market.ui.widget.AbsoluteBannerLayout;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.widget.MarketListView;
import com.priravan.market.util.StorageUtils;
import com.priravan.market.util.TopBannerUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ActionBar;
import unnamed.StatefulFrameLayout;
import unnamed.FormatUtils;
import unnamed.Logger;
import unnamed.StringUtils;
import unnamed.StatsReporter;
import unnamed.TaskExecutor;
import unnamed.TitleActionBar;

public class OnlineGameActivity extends ActionBarActivity {

	private GameOnlineListProtocol request = null;

	/**
	 * Apps shown in the list. loadContent appends the first page here, and the adapter is built on
	 * this same list.
	 */
	private List<AppInfo> apps = new ArrayList<AppInfo>(20);

	/**
	 * Top banner that TopBannerUtils picks from the banner list; the header holder displays it.
	 */
	private BannerInfo pageToken;

	private List<BannerInfo> pageTokens = new ArrayList<BannerInfo>();

	/**
	 * Multi-label banner info, taken from the first extra output of the request when there is one.
	 */
	private BannerMultipleLabelInfo pageInfo = null;

	private OnlineAdapter listAdapter;
	private CommonHeaderHolder loadMoreHelper;

	private MarketListView listView;
	private TitleActionBar titleActionBar;

	public GifImageView gifImageView;
	/**
	 * True while a pop banner may be requested. Showing a pop banner sets it false for 5000 ms, so
	 * calls in that window do nothing.
	 */
	private AtomicBoolean popShowing = new AtomicBoolean(true);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatsReporter.enterPage(4980736L);
		// 调弹窗动态广告
		showPopBanner(this, 1024, -1);
	}

	public void showPopBanner(final MarketBaseActivity activity,
			final int display, final int id) {
		// The flag is checked here but cleared only inside the background task, after a banner has
		// been found.
		if (popShowing.get()) {
			Logger.error("---showPopBanner---activity--" + activity + "--display--"
					+ display + "--id--" + id);
			TaskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					// Runs on a TaskExecutor thread; a null result ends the task with no effect.
					PopBannerInfo iv = AppManager.getInstance(activity).getPopBanner(display, id,
							true);
					if (iv != null) {
						// No pop banner is started while SubcribeAppAlarmRemaindActivity is in
						// front.
						if (MarketBaseActivity.getTopActivity() instanceof SubcribeAppAlarmRemaindActivity) {
							return;
						}
						InputStream inputStream = null;
						ByteArrayOutputStream bos = null;
						String popBannerCloseIds = DataPref.getInstance(activity)
								.getClosePopBannerIds();
						// The closed-id list stores each id wrapped in FormatUtils.ID_SEPARATOR on
						// both sides. Searching for the wrapped id means id 1 is not matched
						// inside 12.
						if (iv.getImageData() != null
								&& !popBannerCloseIds.contains(FormatUtils.ID_SEPARATOR
										+ iv.getBannerId() + FormatUtils.ID_SEPARATOR)) {
							popShowing.set(false);
							activity.runOnUiDelayed(new Runnable() {
								@Override
								public void run() {
									popShowing.set(true);
								}
							}, 5000L);
							// The banner is stored in AppManager before PopBannerActivity starts,
							// and the display value is passed along as POP_DISPLAY.
							AppManager.getInstance(activity).setShowingPopBanner(iv);
							Intent intent = new Intent(activity,
									PopBannerActivity.class);
							intent.putExtra("POP_DISPLAY", display);
							activity.startActivity(intent);
						} else {
							// Otherwise the image is fetched now. The cache file is named by the
							// decimal hashCode of the icon URL, and the same key is used for the
							// download if that file is missing.
							String filePath = StorageUtils.getManageDirectory(activity)
									+ String.valueOf(iv.getIconUrl().hashCode());
							Logger.debug("==== requestPopBanner get gif DynamicType filePath:"
									+ filePath);
							try {
								inputStream = new FileInputStream(filePath);
							} catch (FileNotFoundException e) {
								inputStream = AsyncImageLoader.downloadImageStream(activity,
										String.valueOf(iv.getIconUrl()
												.hashCode()), iv.getIconUrl(),
										false);
							}
							Logger.debug("==== requestPopBanner inputStream inputStream:"
									+ inputStream);
							int c;
							bos = new ByteArrayOutputStream();
							byte[] buf = new byte[1024];
							try {
								// Copies the stream in 1024-byte chunks until read returns -1 at
								// the end, then hands the whole image to AppManager to save. Any
								// failure is logged, and both streams are still closed in finally,
								// where close errors are ignored.
								while ((c = inputStream.read(buf)) > 0) {
									bos.write(buf, 0, c);
								}
								bos.flush();
								AppManager.getInstance(activity).savePopBannerImage(iv, bos.toByteArray());
							} catch (Exception e) {
								Logger.logException(e);
							} finally {
								try {
									if (inputStream != null) {
										inputStream.close();
									}
									if (bos != null) {
										bos.close();
									}
								} catch (IOException e) {

								}
							}
						}
					}
				}
			});
		}
	}

	@Override
	public View createContentView3() {
		StatefulFrameLayout contentView = new StatefulFrameLayout(this) {

			@Override
			public boolean loadContent(View contentView) {
				List<AppInfo> tempApps = new ArrayList<AppInfo>(20);
				List<BannerInfo> tempPageTokens = new ArrayList<BannerInfo>();
				List<Object> outputs = new ArrayList<Object>();

				// The request is kept in a field because createContentView passes it to the
				// adapter and DataCallback passes it to setData.
				OnlineGameActivity.this.request = new GameOnlineListProtocol(OnlineGameActivity.this);
				OnlineGameActivity.this.request.setOnCacheRefreshListener(new DataCallback());
				OnlineGameActivity.this.request.setPath(StatsReporter.getPath());
				// Asks for offset 0 and limit 20. Results land in temporary lists first, so the
				// fields change only on a 200 result.
				int resultCode = OnlineGameActivity.this.request
						.setInput(0, 20)
						.setOutput(tempApps, tempPageTokens, outputs).request();
				if (200 == resultCode) {
					OnlineGameActivity.this.apps.addAll(tempApps);
					OnlineGameActivity.this.pageToken = TopBannerUtils
							.getTopBanner(tempPageTokens);
					OnlineGameActivity.this.pageTokens.addAll(tempPageTokens);
					if (outputs.size() > 0) {
						OnlineGameActivity.this.pageInfo = (BannerMultipleLabelInfo) outputs.get(0);
					}
					return true;
				}
				// A failed request still counts as loaded unless JSONProtocol classes the code as
				// a server error.
				return !JSONProtocol.isServerError(resultCode);
			}

			@Override
			public View createContentView() {
				AbsoluteBannerLayout contentView = new AbsoluteBannerLayout(
						OnlineGameActivity.this);
				OnlineGameActivity.this.listView = new MarketListView(OnlineGameActivity.this);
				OnlineGameActivity.this.listAdapter = new OnlineAdapter(OnlineGameActivity.this,
						OnlineGameActivity.this.apps, OnlineGameActivity.this.pageTokens,
						OnlineGameActivity.this.listView, null,
						StatsReporter.getPath(), OnlineGameActivity.this.request);
				OnlineGameActivity.this.listAdapter.setOnScrollFlingAndIdleListener(contentView);
				OnlineGameActivity.this.loadMoreHelper = new CommonHeaderHolder(OnlineGameActivity.this,
						OnlineGameActivity.this.listView, OnlineGameActivity.this.pageInfo,
						OnlineGameActivity.this.pageToken,
						1024, OnlineGameActivity.this.listAdapter, null) {
					@Override
					public int getTopBannerClickNode(int position) {
						// Header banner positions 0 to 4 map to consecutive nodes; for example,
						// position 2 gives 4980744. Other positions use the base class's node.
						switch (position) {
						case 0:
							return 4980742;
						case 1:
							return 4980743;
						case 2:
							return 4980744;
						case 3:
							return 4980745;
						case 4:
							return 4980746;
						}
						return super.getTopBannerClickNode(position);
					}

					@Override
					public int getMultiLableNode() {
						return 4980748;
					}
				};
				// The header holder is set on the adapter and given its single top-banner holder.
				// It is added as the list header before setAdapter is called.
				OnlineGameActivity.this.listAdapter.setListHeader(OnlineGameActivity.this.loadMoreHelper);
				TopBannerUtils.setSingleBannerHolder(OnlineGameActivity.this.listAdapter,
						OnlineGameActivity.this.loadMoreHelper.getTopSingleHolder());
				OnlineGameActivity.this.listView.addHeaderView(
						OnlineGameActivity.this.loadMoreHelper.getRootView(), null, true);
				OnlineGameActivity.this.listView.setAdapter(OnlineGameActivity.this.listAdapter);
				OnlineGameActivity.this.listAdapter.startObserveAppState();
				contentView.addContentView(OnlineGameActivity.this.listView);
				OnlineGameActivity.this.gifImageView = new GifImageView(OnlineGameActivity.this);
				// The GIF banner uses the same display value, 1024, as the pop banner and the
				// header.
				contentView.addBannerView(OnlineGameActivity.this.gifImageView, 1024);
				return contentView;
			}
		};
		contentView.load();
		return contentView;
	}

	// 请求服务器的回调
	class DataCallback implements JSONProtocol.OnCacheRefreshListener {
		@Override
		public void onCacheRefreshed(int op, Object... result) {
			// Refreshes that arrive before the list is built, or with null data, are dropped.
			if (result == null || listAdapter == null) {
				return;
			}

			// Expected layout: result[0] holds the apps, result[1] the banners, and an optional
			// result[2] a list whose first item is the label info. An empty list in result[2]
			// clears pageInfo. With only one element, just the apps are replaced.
			if (result.length >= 2) {
				List<BannerInfo> tempPageTokens = (List<BannerInfo>) result[1];
				pageToken = TopBannerUtils.getTopBanner(tempPageTokens);
				listAdapter.setData((List<AppInfo>) result[0], tempPageTokens,
						request);
				if (result.length >= 3 && result[2] instanceof List<?>) {
					List<?> outputs = (List<?>) result[2];
					pageInfo = outputs.size() > 0 ? (BannerMultipleLabelInfo) outputs.get(0)
							: null;
				}
				// Posts to the UI thread to redraw the header with the new pageInfo and pageToken.
				OnlineGameActivity.this.runOnUi(new Runnable() {
					@Override
					public void run() {
						if (loadMoreHelper != null) {
							loadMoreHelper.refreshBanner(pageInfo, pageToken);
						}
					}
				});
			} else if (result.length >= 1) {
				listAdapter.setData((List<AppInfo>) result[0]);
			}

		}

		@Override
		public void onCacheExpired() {
		}
	}

	@Override
	public ActionBar createActionBar() {
		titleActionBar = new TitleActionBar(this);
		titleActionBar.setItemVisibility(-4, View.VISIBLE);
		titleActionBar.setItemVisibility(-1, View.VISIBLE);
		// Uses the third tab name from MainActivity when it is non-empty; otherwise it uses the
		// game title resource.
		String string = MainActivity.mTabName[2];
		titleActionBar
				.setTitle(!StringUtils.isEmpty((CharSequence) string) ? MainActivity.mTabName[2] : getString(R.string.fragment_title_game));
		return titleActionBar;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The event reported after super.onDestroy uses the same id that enterPage received in
		// onCreate.
		StatsReporter.reportEvent(4980736L, true);
		StatsReporter.flush();
		StatsReporter.endSession();
	}

}
