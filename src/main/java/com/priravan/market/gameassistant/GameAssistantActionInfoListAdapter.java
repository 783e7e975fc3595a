/*
 * Supplies ActionInfo rows to the game assistant list. getHolder reuses or creates a
 * GameAssistantActionHolder, binds the item and starts its countdown. getMoreData fetches the next
 * page for this adapter's game package through AppActionListProtocol. onItemClick records the
 * click and opens the action's web page in ActionWebPageActivity.
 */
package com.priravan.market.gameassistant;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.app.RecentGameService;
import com.priravan.market.model.ActionInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.net.protocol.AppActionListProtocol;
import com.priravan.market.ui.ActionWebPageActivity;

import java.util.List;

public class GameAssistantActionInfoListAdapter extends
		GameAssistantBaseListAdapter<ActionInfo> {

	private String mGamePkg;

	public GameAssistantActionInfoListAdapter(Context context,
			List<? extends ActionInfo> items, ListView listView,
			RecentGameService service, String gamepkg) {
		super(context, items, listView, service);
		mGamePkg = gamepkg;
	}

	@Override
	protected int getMoreData(List<ActionInfo> items,
			List<BannerInfo> bannerItems, int bannerId, int size) {
		AppActionListProtocol protocol = new AppActionListProtocol(getContext());
		// The protocol writes fetched actions into items. The result code of request() is returned
		// unchanged.
		int code = protocol.setInput(bannerId, size, null, mGamePkg).setOutput(items)
				.request();
		return code;
	}

	@Override
	protected ImageItem getHolder(int position, ImageItem convertView) {
		if (position >= 0 && position < mItems.size()) {
			ActionInfo info = mItems.get(position);
			GameAssistantActionHolder holder;
			// A convertView is reused only if it is this holder type; any other ImageItem is
			// replaced with a new holder.
			if (convertView instanceof GameAssistantActionHolder) {
				holder = (GameAssistantActionHolder) convertView;
			} else {
				holder = new GameAssistantActionHolder(mContext);
			}
			holder.setPosition(position);
			holder.setData(info);
			holder.setTitle(info.getActionName());
			// Runs after setData because it reads the bound item. On a reused holder, each branch
			// clears the previous item's timer before a new one is set up.
			holder.setupCountDown();
			return holder;
		}
		// Positions outside mItems give no holder.
		return null;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position >= 0 && position < mItems.size()) {
			PathAnalysis.append(51576833L);
			AdsAnalyze.getInstance().clicked(mItems.get(position));

			Intent intent = new Intent(mContext, ActionWebPageActivity.class);
			intent.putExtra("ACTION_ID", mItems.get(position).getActId());
			intent.putExtra("ACTION_URL", mItems.get(position).getActUrl());
			intent.putExtra("ACTION_NAME", mItems.get(position).getActionName());
			// Starting an activity from a context that is not an Activity, such as a service,
			// requires a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
			// mService may be null. When present, the floating window for its third-party package
			// is hidden after the page opens.
			if(mService != null){
				mService.hideFloatWindow(mService.getThirdPkgName());
			}
		}
	}

}
