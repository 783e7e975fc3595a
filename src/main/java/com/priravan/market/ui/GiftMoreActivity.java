/*
 * Lists further gifts for one game, taken from the GiftInfo in EXTRA_DATA; without it the activity
 * finishes. onCreate pushes stats nodes and records their path, reads the intent, runs
 * super.onCreate, sets the title and starts the page load. initViews fetches the first 20 gifts
 * for the game's package into gifts; when there are any, createListView wraps them in
 * GiftMoreListAdapter, which fetches later pages through getMoreData, and otherwise an empty view
 * links to GiftHomeActivity. A new intent with a different gift id clears the list and reloads,
 * and completed obtain or reserve actions update the matching item's state.
 */
package com.priravan.market.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.R;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBar;
import com.priravan.market.ui.widget.ActionItem;
import com.priravan.market.control.GamePushManager;
import com.priravan.market.control.GiftManager;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.net.protocol.GiftMoreListProtocol;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.ui.adapter.GiftAdapter;
import unnamed.StatefulFrameLayout;
import unnamed.StatsReporter;
import unnamed.TitleActionBar;

public class GiftMoreActivity extends ActionBarActivity implements ActionBarActivity.OnMenuItemClickListener, TitleActionBar.OnNavigationListener {

	private GiftMoreListAdapter listAdapter;
	private StatefulFrameLayout pageLayout;
	private ImageView emptyImage;
	private TitleActionBar titleBar;
	private GiftInfo giftInfo;
	private MarketListView listView;
	private List<GiftInfo> gifts = new ArrayList<GiftInfo>();
	private String requestPath;

	private int requestType = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Type 1 pushes an extra stats node here and also posts a push receipt in initViews.
		requestType = getIntent().getIntExtra("EXTRA_REQUST_TYPE", 0);
		if(requestType == 1){
			StatsReporter.push(196617L);
		}
		StatsReporter.push(4849664L);
		// Captured right after the pushes; used as the path of the first request and as the
		// adapter's source.
		requestPath = StatsReporter.getPath();		
		readIntent();
		super.onCreate(savedInstanceState);
		setupHeader();
		if (pageLayout != null) {
			pageLayout.load();
		}
	}

	@Override
	public ActionBar createActionBar() {
		titleBar = new TitleActionBar(this);
		titleBar.setOnNavigationListener(this);
		titleBar.setItemVisibility(-4, View.GONE);
		titleBar.setItemVisibility(-1, View.GONE);
		return titleBar;
	}

	private void readIntent() {
		Intent i = getIntent();
		if (i != null) {
			giftInfo = (GiftInfo) i.getParcelableExtra("EXTRA_DATA");
			if (giftInfo == null) {
				// finish leaves giftInfo null, so setupHeader skips setting the title.
				this.finish();
			}
		}
	}

	private void setupHeader() {
		if (giftInfo != null) {
			String title = giftInfo.getGameName();
			titleBar.setTitle(title + " - " + getThemeString(R.string.gift_name));
			
		}
		setMenuListener((ActionBarActivity.OnMenuItemClickListener) this);
		RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getThemeDimenPixelSize(R.dimen.downloadingbar_height));
		headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (null != listAdapter) {
			listAdapter.startObtainGiftObsever();
			notifyAdapterChanged((BaseAdapter)listAdapter);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		GiftInfo ginfo = (GiftInfo) intent.getParcelableExtra("EXTRA_DATA");
		// Reloads only when both gifts exist and their ids differ; the list is cleared before the
		// page is reset to unloaded and loaded again.
		if (giftInfo != null && ginfo != null && !ginfo.getGiftId().equals(giftInfo.getGiftId())) {
			giftInfo = ginfo;
			setupHeader();
			if (pageLayout != null) {
				gifts.clear();
				pageLayout.showUnloadedView();
				pageLayout.load();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void releaseCounters() {
		StatsReporter.pop(4849664L, true);
		StatsReporter.flush();
		StatsReporter.upload();
	}

	public class GiftMoreListAdapter extends GiftAdapter {

		public GiftMoreListAdapter(MarketBaseActivity activity, List<? extends GiftInfo> data1, ListView listView, String source, int position) {
			super(activity, data1, listView, source, position,0);
		}

		@Override
		protected int getMoreData(List<GiftInfo> result, List<BannerInfo> infos, int start, int length) {
			GiftMoreListProtocol req = new GiftMoreListProtocol(getActivity());
			req.setPath(mPath);
			return req.setInput(giftInfo.getGamePkg(), Integer.valueOf(start), Integer.valueOf(length))
				.setOutput(result).request();
		}
		
		@Override
		public int getGifiOpNode(int itemType, int position) {
			// Only item types 1, 2, 3 and 5 have nodes; other types return 0.
			switch (itemType) {
			case 1:
				return 4849667;
			case 2:
				return 4849666;
			case 3:
				return 4849668;
			case 5:
				return 4849670;
			}
			return 0;
		}

		@Override
		protected void reserveGift(GiftInfo item, int progressIndex, int itemIndex, String options) {
			if (item != null) {
				GiftManager.getInstance((Context) GiftMoreActivity.this).reserveGift(item.getGiftType(), item, 1, getActivity(),0);
			}
		}
		
		@Override
		protected void obtainGiftInfo(GiftInfo item, int itemOffset, boolean showTargetPage, String currentPath) {
			GiftManager.getInstance((Context) GiftMoreActivity.this).obtainGiftInfo(item.getGiftType(), item, showTargetPage, currentPath, getActivity(),0);
		}

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// Positions outside the data list are ignored; valid ones push a node and open
			// GiftDetailActivity with request type 4.
			if (position >= 0 && position < getData().size()) {
				StatsReporter.push(4849665L);
				GiftManager.getInstance((Context) GiftMoreActivity.this).setCurrPosition(position);
				Intent intent = new Intent();
				intent.setClass(getActivity(), GiftDetailActivity.class);
				intent.putExtra(GiftDetailActivity.INFO_EXTRA, (Parcelable) getData().get(position));
				intent.putExtra(GiftDetailActivity.REQUEST_TYPE_EXTRA, 4);

				getActivity().startActivity(intent);
			}
		}

		@Override
		public void giftDataChanage(int arg) {
			//Do nothing
		}

		@Override
		public void obtainGiftComplete(final GiftInfo item) {
			// useGift is posted to the UI thread, so the state update below runs before it.
			getActivity().postToUi(new Runnable() {
				@Override
				public void run() {
					GiftManager.getInstance((Context) GiftMoreActivity.this).useGift(item, getActivity());
				}
			});
			updateGiftState(item, 1);
			super.obtainGiftComplete(item);
		}

		@Override
		public void reserveGiftComplete(GiftInfo item) {
			// Reserving marks the matching item with state 3, while obtaining uses state 1.
			updateGiftState(item, 3);
			super.reserveGiftComplete(item);
		}

		/**
		 * Finds the matching item by gift id and updates only the first match.
		 */
		private void updateGiftState(GiftInfo item, int state) {
			if (item == null) {
				return;
			}
			for (GiftInfo info : getData()) {
				if (info.getGiftId().equals(item.getGiftId())) {
					// Merges the completed item's data and the new state into the list's own
					// entry.
					mGiftManager.setAppDetailGiftInfoCompat(info, item, state);
					break;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Pops only the node pushed in onCreate for every request type, then flushes and uploads.
		releaseCounters();
		if (null != listAdapter) {
			listAdapter.stopObtainGiftObsever();
		}
		super.onDestroy();
	}

	@Override
	public void onNavigate() {
		exitToParent();
	}

	@Override
	public void onMenuItemClick(ActionItem item) {
	}

	@Override
	public View createContentView3() {
		pageLayout = new StatefulFrameLayout(this) {
			@Override
			public boolean loadContent(View view) {
				return initViews();
			}

			@Override
			public int getPageID() {
				return 2097152;
			}

			@Override
			public View createContentView() {
				return createListView();
			}

			@Override
			public boolean shouldShowContent() {
				// Content is shown only when at least one gift loaded; otherwise
				// createNoContentView supplies the empty view.
				return gifts != null && gifts.size() > 0;
			}

			@Override
			public View createNoContentView() {
				return createEmptyView();
			}

			@Override
			public ImageView onCancelled() {
				return emptyImage;
			}

			@Override
			public void refreshContent() {
			}
		};
		return pageLayout;
	}

	/**
	 * Loads gifts 0 to 20 for the game's package into gifts. A server error returns false; any
	 * other status returns true even with no gifts, and for request type 1 a receipt is posted
	 * with EXTRA_PUSH_ID, which defaults to 0.
	 */
	protected boolean initViews() {
		GiftMoreListProtocol req = new GiftMoreListProtocol(this);
		req.setPath(requestPath);
		
		int status = req.setInput(giftInfo.getGamePkg(), Integer.valueOf(0), Integer.valueOf(20))
				.setOutput(gifts).request();
				
		if (JSONProtocol.isServerError(status)) {
			return false;
		}
		if(requestType == 1){
			GamePushManager.getInstance(this).postReceiptGame(-9223372036854775807L, getIntent().getLongExtra("EXTRA_PUSH_ID", 0L), -9223372036854775807L, requestPath);
		}
		return true;
	}

	public View createEmptyView() {
		View view = inflateView(R.layout.error_retry_view);
		TextView text = (TextView) view.findViewById(R.id.retry_textview);
		emptyImage = (ImageView) view.findViewById(R.id.empty_icon);
		// The icon is kept in emptyImage so that onCancelled can return it.
		emptyImage.setImageResource(R.drawable.failed_gift);
		text.setText(getString(R.string.no_more_gifts_This_APP));
		view.findViewById(R.id.cancel_update_botton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(GiftMoreActivity.this, GiftHomeActivity.class);
				startActivity(i);
			}
		});
		return view;
	}

	protected View createListView() {
		listView = new MarketListView(this);
		// The last argument is the gift type of the first gift, so this needs a non-empty gifts
		// list, which is the case when shouldShowContent returns true.
		listAdapter = new GiftMoreListAdapter(this, gifts, listView, requestPath ,gifts.get(0).getGiftType());
		listView.setAdapter(listAdapter);
		listAdapter.startObtainGiftObsever();
		listAdapter.setLoadMoreEnabled(true);
		return listView;
	}
}
