/*
 * Shows a paged list of game apps under a banner header with a tag row and a floating GIF banner,
 * and may open a pop-up banner when created. The StatefulFrameLayout built in createContentView3
 * ties loading to initViews, which fetches the first 20 apps, banners and tags into fields, and
 * ties content to createListView, which hands those fields to the adapter and header. Further
 * pages come through the adapter's getNextPageData, which delegates to buildRequest. Cache
 * refreshes arrive through GameSingleLoadCallback, which replaces the adapter data and posts a
 * header banner refresh to the UI thread. onDestroy pops the stats node pushed in onCreate and
 * stops the adapter's app-state observation.
 */
package com.priravan.market.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.priravan.market.R;
import com.priravan.market.control.AppManager;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.BannerMultipleLabelInfo;
import com.priravan.market.model.PopBannerInfo;
import com.priravan.market.net.protocol.AppListProtocol;
import com.priravan.market.net.protocol.GameSingleListProtocol;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.adapter.AppInfoListAdapter;
import com.priravan.market.ui.holder.CommonHeaderHolder;
import com.priravan.market.ui.widget.AbsoluteBannerLayout;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.MarketListView;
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
import unnamed.ProtocolRequest;
import unnamed.BackgroundExecutor;
import unnamed.FormatUtils;
import unnamed.Logger;
import unnamed.ServerConfig;
import unnamed.StatefulFrameLayout;
import unnamed.StatsReporter;
import unnamed.StorageDirs;
import unnamed.StringUtils;
import unnamed.TitleActionBar;

public class GameSingleActivity extends ActionBarActivity{
	
	private MarketListView listView;
	private GameSingleListAdapter listAdapter;
	/**
	 * Filled by initViews and passed by reference into the adapter in createListView, so the
	 * adapter sees the same list instance.
	 */
	private List<AppInfo> appList = new ArrayList<AppInfo>(20);
	private GameSingleListProtocol request;
	private List<BannerInfo> infoList = new ArrayList<BannerInfo>();
	private BannerMultipleLabelInfo firstTag;
	private CommonHeaderHolder listHeader;
	private GifImageView gifView;
	private BannerInfo pageInfo;
	
	/**
	 * Static, so it is shared by every caller of showPopBanner; it is cleared when a pop banner is
	 * launched and set back 5000 ms later, suppressing new checks in that window.
	 */
	private static AtomicBoolean popBannerEnabled = new AtomicBoolean(true);
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Pushes the node that onDestroy pops; the two values must stay matched.
    	StatsReporter.push(4915200L);
    	// The same display value 2048 is passed to CommonHeaderHolder and to addBannerView in
    	// createListView.
    	showPopBanner(this, 2048, -1);
    }

    @Override
	public ActionBar createActionBar() {
		TitleActionBar bar = new TitleActionBar(this);
		bar.setItemVisibility(-4, View.VISIBLE);
        bar.setItemVisibility(-1, View.VISIBLE);
		// Uses server config value 3 as the title when it is non-empty, otherwise the console_game
		// string.
		bar.setTitle(!StringUtils.isEmpty(ServerConfig.getInstance(this).getValue(3)) ? ServerConfig.getInstance(this).getValue(3) : getString(R.string.console_game));
		return bar;
	}

	@Override
	public View createContentView3() {
		// The anonymous overrides route the page's loading step to initViews and its content view
		// to createListView.
		StatefulFrameLayout pageLayout = new StatefulFrameLayout(this) {

			@Override
			public boolean loadContent(View view) {
				return initViews();
			}

			@Override
			public View createContentView() {
				return createListView();
			}
		};
		pageLayout.load();
		return pageLayout;
	}

	/**
	 * Requests offset 0, length 20 into temporary lists and copies them into the fields only when
	 * the returned code is 200. Any other code still returns true unless
	 * ProtocolRequest.isServerError flags it, so a non-server failure leads to a content page
	 * built from empty lists.
	 */
	public boolean initViews() {
		List<AppInfo> tempApp = new ArrayList<AppInfo>(20);
		List<BannerInfo> tempInfo = new ArrayList<BannerInfo>();
		List<BannerMultipleLabelInfo> tempTag = new ArrayList<BannerMultipleLabelInfo>();
		// Kept in a field because the adapter constructor and the cache callback both pass this
		// request on.
		request = new GameSingleListProtocol(this);
		request.setOnCacheRefreshListener(new GameSingleLoadCallback());
		request.setPath(StatsReporter.getPath());
		int ret = request.setInput(0, 20).setOutput(tempApp,tempInfo,tempTag).request();
		if (200 == ret) {
			appList.addAll(tempApp);
			// The top banner is chosen from the new banners before they are appended to infoList.
			pageInfo = TopBannerUtils.getTopBanner(tempInfo);
			infoList.addAll(tempInfo);
			
			// Only the first tag is kept; an empty tag list leaves firstTag unchanged, which is
			// null on the first load.
			if(tempTag.size() > 0){
				firstTag=  tempTag.get(0);
			}
			return true;
		} else {
			return !ProtocolRequest.isServerError(ret);
		}
	}

	public View createListView() {
		AbsoluteBannerLayout floatingBannerView = new AbsoluteBannerLayout(this);
		listView = new MarketListView(this);
		// The adapter gets the same appList and infoList instances filled by initViews, plus the
		// stats path read at this moment.
		listAdapter = new GameSingleListAdapter(GameSingleActivity.this,appList,infoList,listView,null,StatsReporter.getPath());
		listHeader = new CommonHeaderHolder(GameSingleActivity.this, listView, firstTag, pageInfo, 2048, listAdapter, null) {

			@Override
			public int getTopBannerClickNode(int pos) {
				switch (pos) {
					case 0:
						return 4915212;
					case 1:
						return 4915213;
					case 2:
						return 4915214;
					case 3:
						return 4915215;
					case 4:
						return 4915216;
				}
				return super.getTopBannerClickNode(pos);
			}

			@Override
			public int getMultiLableNode() {
				return 4915218;
			}
		};
		// The floating banner layout receives the adapter's fling and idle scroll events.
		listAdapter.setOnScrollFlingAndIdleListener(floatingBannerView);
		listAdapter.setListHeader(listHeader);
		TopBannerUtils.setSingleBannerHolder(listAdapter, listHeader.getTopSingleHolder());
		// The header is added before setAdapter, which older ListView versions require for header
		// views.
		listView.addHeaderView(listHeader.getRootView(), null, true);

		listView.setAdapter(listAdapter);
		// Started here and stopped in onDestroy; onDestroy checks for null because this method may
		// never have run.
		listAdapter.startObserveAppState();
		floatingBannerView.addContentView(listView);
		gifView = new GifImageView(this);
		addIgnoredView(gifView);
		floatingBannerView.addBannerView(gifView, 2048);
		return floatingBannerView;
	}
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pops the node pushed in onCreate, then flushes and uploads the collected stats.
		StatsReporter.pop(4915200L, true);
		StatsReporter.flush();
		StatsReporter.upload();
		if (listAdapter != null) {
			listAdapter.stopObserveAppState();	
		}
	}

	/**
	 * Expects args[0] as the app list, args[1] as the banner list and an optional args[2] as the
	 * tag list; with only one argument, just the apps are replaced.
	 */
	class GameSingleLoadCallback implements JSONProtocol.OnCacheRefreshListener {
		@Override
		public void onCacheExpired() {
		}

		@Override
		public void onCacheRefreshed(int responseCode, Object... args) {
			MarketBaseActivity activity = GameSingleActivity.this;
			// Returns without changes when no arguments arrive or the list has not been built yet.
			if (args == null || null == listAdapter || activity == null) {
				return;
			}
			if (args.length >= 2) {
				@SuppressWarnings("unchecked")
				List<BannerInfo> infos = (List<BannerInfo>) args[1];
				pageInfo = TopBannerUtils.getTopBanner(infos);
				// Reset first so that a refresh without a non-empty tag list clears the tag shown
				// in the header.
				firstTag = null;
				listAdapter.setData((List<AppInfo>) args[0], infos, request);
				if (args.length >= 3 && args[2] instanceof List) {
					List<BannerMultipleLabelInfo> items = (List<BannerMultipleLabelInfo>) args[2];
					if (items.size() > 0) {
						firstTag = items.get(0);
					}
				}

				// The header is refreshed via postToUi, and firstTag and pageInfo are read when
				// the runnable runs, so a later refresh can change them first.
				activity.postToUi(new Runnable() {
					@Override
					public void run() {
						if (listHeader != null) {
							listHeader.refreshBanner(firstTag,pageInfo);
						}
					}
				});
			} else if (args.length >= 1) {
				listAdapter.setData((List<AppInfo>) args[0]);
			}
		}
	}

	class GameSingleListAdapter extends AppInfoListAdapter {

		/**
		 * Set by clickRefresh and consumed by the next buildRequest, so only one request carries
		 * the refresh suffix.
		 */
		private boolean refreshPending;
		private String basePath;
		
		@Override
		protected JSONProtocol getNextPageData(List<AppInfo> apps, List<BannerInfo> infos, int start, int length) {
			return buildRequest(apps, infos, start, length);
		}
		
		public GameSingleListAdapter(MarketBaseActivity activity, List<? extends AppInfo> data1, List<BannerInfo> data2,ListView listView, PageGroup page, String basePath) {
			// Passes the outer request field rather than a parameter, so initViews must have
			// created it before this adapter is built.
			super(activity, data1, data2,listView, page, request);
			this.basePath = basePath;
			setLoadMoreEnabled(true);
		}

		/** Here the call turns on the end-of-list footer. */
		@Override
		public void setLoadMoreEnabled(boolean enabled) {
			setToEndEnabled(enabled);
		}

		/**
		 * Builds a next-page request without a tag output. With basePath P and a pending refresh,
		 * the path becomes P,4915211 and the flag clears, so the following page uses plain P.
		 */
		protected AppListProtocol buildRequest(List<AppInfo> apps, List<BannerInfo> infos, int start, int length) {
			GameSingleListProtocol req = new GameSingleListProtocol(getActivity());
			if (refreshPending) {
				req.setPath(basePath + ",4915211");
				refreshPending = false;
			} else {
				req.setPath(basePath);
			}
			return (AppListProtocol) req.setInput(start, length,"").setOutput(apps, infos);
		}
		
		@Override
		protected void clickRefresh() {
			refreshPending = true;
			super.clickRefresh();
		}

		@Override
		public int getBannerSelfClickNode() {
			return 4915212;
		}
		
		@Override
		public int getBannerClickNode(int pos, int itemType) {
			// Maps item types 0 to 4 onto the same five nodes as the header's position mapping;
			// other types use the superclass value.
			switch (itemType) {
			case 0:
				return 4915212;
			case 1:
				return 4915213;
			case 2:
				return 4915214;
			case 3:
				return 4915215;
			case 4:
				return 4915216;
			}
			return super.getBannerClickNode(pos, itemType);
		}

		@Override
		public int getBannerFourIconClickNode(int itemType) {
			return 4915217;
		}

		@Override
		public int getLableClickNode() {
			return 4915218;
		}

		@Override
		protected int getOnItemClickNode() {
			return 4915207;
		}

		@Override
		protected int getOperatorClickNode(int index) {
			// Only indexes 0, 5 and 8 have nodes; every other index returns 0.
			switch (index) {
			case 0:
				return 4915208;
			case 5:
				return 4915209;
			case 8:
				return 4915210;
			}
			return 0;
		}

		@Override
		protected CharSequence getCenterInfoText(int position, AppInfo info) {
			return AppManager.getDownloadSizeText(getActivity(), info.getAppSize(), info.getAid(), info.getPackageName(), info.getAppVersionCode());
		}

		@Override
		protected CharSequence getCenterRightInfoText(int position, AppInfo info) {
			// Shows the download count followed by the themed download-records suffix.
			return info.getDownloadCount() + getActivity().getThemeString(R.string.howmany_download_records);
		}
	}

	/**
	 * Runs on BackgroundExecutor and does nothing while popBannerEnabled is false or the current
	 * activity is SubcribeAppAlarmRemaindActivity. A banner with image data whose id is not among
	 * the closed ids is marked shown and opens PopBannerActivity with the display value. Otherwise
	 * its icon bytes are read from a local file, or downloaded if the file is missing, and stored
	 * with savePopBannerImage.
	 */
	public static void showPopBanner(final MarketBaseActivity activity, final int display, final int id) {
		if (popBannerEnabled.get()) {
			Logger.e("---showPopBanner---activity--" + activity + "--display--" + display + "--id--" + id);
			BackgroundExecutor.execute(new Runnable() {
				@Override
				public void run() {
					PopBannerInfo popBanner = AppManager.getInstance((Context) activity).getPopBanner(display, id, true);
					if (popBanner != null && !(MarketBaseActivity.getCurrentActivity() instanceof SubcribeAppAlarmRemaindActivity)) {
						String closeIds = DataPref.getInstance(activity).getClosePopBannerIds();
						// The id is searched with FormatUtils.PLACEHOLDER on both sides, so an id
						// such as 1 does not count as closed merely because 12 is stored.
						if (popBanner.getImageData() != null && !closeIds.contains(FormatUtils.PLACEHOLDER + popBanner.getBannerId() + FormatUtils.PLACEHOLDER)) {
							popBannerEnabled.set(false);
							// Re-enables pop-banner checks on the UI thread 5000 ms after this
							// launch.
							activity.postToUiDelayed(new Runnable() {
								@Override
								public void run() {
									popBannerEnabled.set(true);
								}
							}, 5000L);
							AppManager.getInstance((Context) activity).markPopBannerShown(popBanner);
							Intent i = new Intent(activity, PopBannerActivity.class);
							i.putExtra("POP_DISPLAY", display);
							activity.startActivity(i);
						} else {
							// The file name is the hash code of the icon URL; the same hash string
							// is the key given to downloadImageStream.
							String localPath = StorageDirs.getManageDirectory(activity) + popBanner.getIconUrl().hashCode();
							Logger.debug("==== requestPopBanner get gif DynamicType filePath:" + localPath);
							InputStream inputStream = null;
							try {
								inputStream = new FileInputStream(localPath);
							} catch (FileNotFoundException e) {
								String iconUrl = popBanner.getIconUrl();
								inputStream = AsyncImageLoader.downloadImageStream(activity, String.valueOf(iconUrl.hashCode()), iconUrl, false);
							}
							Logger.debug("==== requestPopBanner inputStream inputStream:" + inputStream);
							ByteArrayOutputStream bo = new ByteArrayOutputStream();
							byte[] buf = new byte[1024];
							int read;
							try {
								// Copies the stream in 1024-byte chunks until read returns 0 or
								// less; any exception is logged and the image is not saved.
								while ((read = inputStream.read(buf)) > 0) {
									bo.write(buf, 0, read);
								}
								bo.flush();
								AppManager.getInstance((Context) activity).savePopBannerImage(popBanner, bo.toByteArray());
							} catch (Exception e) {
								Logger.error(e);
							} finally {
								// Both streams are closed here whether or not the copy succeeded,
								// and errors while closing are ignored.
								try {
									if (inputStream != null) {
										inputStream.close();
									}
									if (bo != null) {
										bo.close();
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
	
}
