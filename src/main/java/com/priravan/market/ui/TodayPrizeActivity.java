/*
 * Lists today's prizes, fetched through one of two request paths depending on whether a user name
 * is stored. The page id pushed before super.onCreate is popped in onDestroy, followed by saving
 * and uploading stats records. The stateful layout calls loadPrizes to fetch and initViews to
 * build the list. It shows the list only when at least one prize arrived.
 */
package com.priravan.market.ui;

import android.os.Bundle;
import android.view.View;

import com.priravan.market.model.PointRedeemInfo;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.net.protocol.tms.GetPointRedeemListNoLoginProtocol;
import com.priravan.market.net.protocol.tms.GetTodayPrizeProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.adapter.TodayPrizeAdapter;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;

import unnamed.ActionBar;
import unnamed.NavigationTitleBar;
import unnamed.StatefulFrameLayout;
import unnamed.StatsReporter;

public class TodayPrizeActivity extends ActionBarActivity {

	private NavigationTitleBar titleBar;
	private MarketListView listView;
	private StatefulFrameLayout stateLayout;
	private ArrayList<PointRedeemInfo> prizes;
	private TodayPrizeAdapter prizeAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		StatsReporter.pushPage(39321600L);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public ActionBar createActionBar() {
		titleBar = new NavigationTitleBar(this);
		titleBar.setTitle(getThemeString(R.string.gift));
		titleBar.setItemVisibility(-4, View.GONE);
		titleBar.setItemVisibility(-1, View.GONE);
		return titleBar;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Pops the same page id pushed in onCreate, keeping the stats page stack balanced.
		StatsReporter.popPage(39321600L, true);
		
		StatsReporter.saveRecords();
		StatsReporter.uploadRecords();
	}
	
	@Override
	public View createContentView3() {
		stateLayout = new StatefulFrameLayout(this) {

			@Override
			public boolean loadContent(View invokeView) {
				return loadPrizes();
			}

			@Override
			public View createContentView() {
				return initViews();
			}
			
			@Override
			public boolean shouldShowContent() {
				return (prizes != null && prizes.size() > 0);
			}
			
			
		};
		stateLayout.load();
		return stateLayout;
	}

	protected View initViews() {
		listView = new MarketListView(this);
		// The adapter keeps the current prizes reference; loadPrizes assigns a new list, so the
		// adapter must be built after loading to show its results.
		prizeAdapter = new TodayPrizeAdapter(this, prizes, listView);
		listView.setAdapter(prizeAdapter);
		
		return listView;
	}
	
	private boolean loadPrizes() {
		prizes = new ArrayList<PointRedeemInfo>();
		int status = 0;
		// With no stored user name the no-login request runs, and a GetTodayPrizeProtocol instance
		// only parses its response into prizes; otherwise that protocol performs the request
		// itself.
		if (DataPref.getInstance(this).userNameIsEmpty()) {
			GetPointRedeemListNoLoginProtocol request = new GetPointRedeemListNoLoginProtocol(this);
			GetTodayPrizeProtocol parser = new GetTodayPrizeProtocol(this);
			parser.setOutput(prizes);
			request.setPath(StatsReporter.getPath());
			status = request.setInput(1, 0, 20)
					.setOutput(parser)
					.request();
		} else {
			GetTodayPrizeProtocol request = new GetTodayPrizeProtocol(this);
			request.setPath(StatsReporter.getPath());
			status = request.setInput(1, 1, 20)
					.setOutput(prizes)
					.request();
		}
		
		if (200 == status) {
			return true;
		} else {
			// Non-200 statuses that are not server errors still count as success; the empty list
			// then decides what the layout shows.
			return (JSONProtocol.isServerError(status) == false);
		}
	}
}
