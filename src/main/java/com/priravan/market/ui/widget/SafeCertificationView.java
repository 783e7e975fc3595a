/*
 * Shows a list of apps as a table with two cells per row, each cell built by
 * SafeCertificationHolder from an app's name. The rows are built once, in the constructor.
 */
package com.priravan.market.ui.widget;

import android.widget.TableLayout;
import android.widget.TableRow;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.holder.SafeCertificationHolder;

import java.util.List;

public class SafeCertificationView extends TableLayout {
	private MarketBaseActivity mActivity;

	public SafeCertificationView(MarketBaseActivity context,
			List<AppInfo> appList) {
		super(context);
		mActivity = context;
		initView(appList);
	}

	private void initView(List<AppInfo> appList) {
		// A null or empty list leaves the table with no rows.
		if (appList == null || appList.size() == 0) {
			return;
		}
		// Rounds the row count up: 5 apps give 3 rows, and the last row holds one cell.
		int tableNum = 0;
		if (appList.size() % 2 == 0) {
			tableNum = appList.size() / 2;
		} else {
			tableNum = appList.size() / 2 + 1;
		}
		for (int i = 0; i < tableNum; i++) {
			TableRow table = new TableRow(mActivity);
			// The padding values are raw pixels, not density-scaled units.
			table.setPadding(0, 5, 0, 5);
			for (int j = 0; j < 2; j++) {
				int index = i * 2 + j;
				// Stops the last row early when the app count is odd.
				if (index >= appList.size()) {
					break;
				}
				SafeCertificationHolder safeCertHolder = new SafeCertificationHolder(
						mActivity);
				safeCertHolder.setAppName(appList.get(index).getAppName());
				table.addView(safeCertHolder.createContentView());
			}
			addView(table);
		}
	}

}
