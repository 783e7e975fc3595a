/*
 * Shows a list of apps tied to one app, picked by a soft id, a package name and a more-type, all
 * taken from the launching intent. loadAppList fetches the entries into the shared items list, and
 * createListView gives that same list to the adapter. For more-type 1, a session flag is raised on
 * create and set again, committed and reset on destroy.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppListRequest;
import unnamed.ResponseCodes;
import unnamed.DialogBuilder;
import unnamed.AreaDialogListener;
import unnamed.AreaContentView;
import unnamed.AreaListAdapter;
import unnamed.AreaListCallback;
import unnamed.Dialog;
import unnamed.ContentView;
import unnamed.SessionManager;

public class AreaListActivity extends ActionBarActivity {

	private long softId;
	private String packageName;
	private int moreType;
	private String token;
	private AppInfo appInfo = null;
	List items = new ArrayList();

	/**
	 * The adapter gets the live items list, not a copy, so entries that loadAppList adds later
	 * reach it without being passed again.
	 */
	public static View createListView(AreaListActivity activity)
	{
		MarketListView listView = new MarketListView(activity);
		AreaListAdapter adapter = new AreaListAdapter(activity, activity, activity.items, listView, activity.moreType,activity.appInfo);
		listView.setAdapter(adapter);
		return listView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Extras are read before super.onCreate, so moreType, appInfo and the other fields are
		// already set if the base class builds the dialog or view during its own onCreate.
		this.token = SessionManager.getToken();
		Intent intent = getIntent();
		// Missing extras default to -1 for the soft id and the more-type, and to null for the
		// package name and data.
		this.softId = intent.getLongExtra("EXTRA_SOFT_ID", -1L);
		this.packageName = intent.getStringExtra("EXTRA_PACKAGE_NAME");
		this.moreType = intent.getIntExtra("EXTRA_MORE_TYPE", -1);
		this.appInfo = ((AppInfo)intent.getParcelableExtra("EXTRA_DATA"));
		// 33554432 equals 0x2000000, the same flag value that onDestroy sets, commits and resets.
		if (this.moreType == 1)
			SessionManager.addFlag(33554432);
		super.onCreate(savedInstanceState);
	}

	@Override
	public final Dialog createDialog()
	{
		DialogBuilder builder = new DialogBuilder(this);
		// The title is the moreType-th entry of a string-array resource, so moreType must be a
		// valid index: the default of -1 from a missing extra would be out of range.
		builder.setTitle(getResources().getStringArray(2131165184)[moreType]);
		builder.setButton(-4, 0);
		builder.setButton(-1, 0);
		builder.setDismissListener(new AreaDialogListener(this));
		return builder;
	}

	@Override
	public final View createView() {
		ContentView contentView = new AreaContentView(this, this);
		contentView.load();
		return contentView;
	}
	
	public final boolean loadAppList()
	{
		boolean success = true;
		ArrayList<AppInfo> apps;
		AreaListCallback callback;
		AppListRequest request;
		int result;
		apps = new ArrayList<AppInfo>();
		callback = new AreaListCallback(this);
		request = new AppListRequest(this);
		request.callback = callback;
		request.sessionToken = this.token;
		// Sends the soft id, package name and more-type with the session token, and the request
		// fills apps with the results.
		result = request.query(Long.valueOf(this.softId), this.packageName, Integer.valueOf(this.moreType)).setResultList(apps).send(false);
		// Only a 200 response adds to items; other codes that ResponseCodes.isError rejects return
		// false, and any remaining codes return true with nothing added.
		if (200 == result)
			items.addAll(apps);
		else if (ResponseCodes.isError(result))
			success = false;
		return success;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (moreType == 1) {
			SessionManager.setFlag(0x2000000, true);
			SessionManager.commit();
			SessionManager.reset();
		}
	}
}
