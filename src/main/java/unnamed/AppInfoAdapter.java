/*
 * Turns AppInfo entries into ranked summary rows for an AppStatusUpdater list. Both view builders
 * fetch the item for the adapter position, return null for anything that is not an AppInfo, reuse
 * or create an AppInfoSummaryView, and pass it to bindSummary with the item's index in getItems().
 * createAckView also attaches a VideoPlayer to the row but then hides it and turns expanding off.
 * bindSummary picks the rank display from that index and adds a badge for apps that are neither
 * installed nor listed by TaskManager.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.widget.ListView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

@SuppressLint("ResourceAsColor")
public abstract class AppInfoAdapter extends AppStatusUpdater{

	public AppInfoAdapter(MarketBaseActivity activity, List<? extends AppInfo>items,
						  List<AppBaseInfo2> aux, ListView listView, BaseFramePage parent, ProtocolRequest task) {
		super(activity, items, aux, listView, parent, task);
	}

	@Override
	protected ItemView createAckSimpleView(int position, ItemView currentView) {
		Object data=getItem(position);
		if(!(data instanceof AppInfo)){
			return null;
		}
		AppInfo appInfo=(AppInfo)data;
		AppInfoSummaryView summaryView=null;

		if (currentView instanceof AppInfoSummaryView) {
			summaryView = (AppInfoSummaryView) currentView;
			summaryView.bindInfo(appInfo);
		} else {
			summaryView = new AppInfoSummaryView(getActivity(), this, appInfo);
			summaryView.setClickListener(this);
		}
		summaryView.updatePosition(position);
		// The rank comes from the item's index in getItems(), not from position, so rows count 1,
		// 2, 3 by list order. An item missing from the list gives -1, which falls into the
		// rank-text branch and shows "0".
		int index=getItems().indexOf(appInfo);
		bindSummary(index, summaryView, appInfo);
		return summaryView;
	}

	@Override
	protected ItemView createAckView(int position, ItemView currentView) {
		Object data=getItem(position);
		if(!(data instanceof AppInfo)){
			return null;
		}
		AppInfo appInfo=(AppInfo)data;
		AppInfoSummaryView summaryView=null;
		VideoPlayer videoPlayer = null;
		// A recycled row already carries its VideoPlayer, so only the player's position and app
		// are rebound. A new row gets a player attached, and onBindItem is called for it once, at
		// creation.
		if (currentView instanceof AppDownloadItem) {
			summaryView = (AppInfoSummaryView) currentView;
			summaryView.bindInfo(appInfo);
			videoPlayer = summaryView.getVideoPlayer();
			videoPlayer.updatePosition(position);
			videoPlayer.bindApp(appInfo);
		} else {
			summaryView = new AppInfoSummaryView(getActivity(), this, appInfo, false);
			summaryView.setClickListener(this);
			videoPlayer = new VideoPlayer(getActivity(),
					summaryView, this, appInfo);
			videoPlayer.updatePosition(position);
			videoPlayer.setListener(this);
			summaryView.addVideo(videoPlayer);
			onBindItem(position, (AppDownloadItem)summaryView, appInfo);
			videoPlayer.setImageUrl(appInfo.getIconUrl());
		}
		// Whether the row was created or reused, it ends up with the video hidden and expanding
		// turned off.
		summaryView.setExpandable(false);
		summaryView.setVideoVisible(false);
		int index=getItems().indexOf(appInfo);
		summaryView.updatePosition(position);
		bindSummary(index, summaryView, appInfo);
		return summaryView;
	}



	/**
	 * 设置应用信息概要
	 */
	private void bindSummary(int position,AppInfoSummaryView item, AppInfo data) {
		item.setTitleText(this.getItemTitle(position,data));
		// Indices 0 to 2 (ranks 1 to 3) set the status text and show the progress view. Indices 3
		// to 98 show rank text, so index 5 shows "6". Index 99 and above put the number in the
		// detail field instead, so index 120 shows "121".
		if(position == 0){
			item.setStatusVisible(false);
			item.setDetailVisible(false);
			item.setStatusText(String.valueOf(position+1));
			item.setStatusColor(Integer.valueOf(2131100030));
			item.setProgressVisible(true);
		}else if(position == 1){
			item.setStatusVisible(false);
			item.setDetailVisible(false);
			item.setStatusText(String.valueOf(position+1));
			item.setStatusColor(Integer.valueOf(2131100030));
			item.setProgressVisible(true);
		}else if(position == 2){
			item.setStatusVisible(false);
			item.setDetailVisible(false);
			item.setStatusText(String.valueOf(position+1));
			item.setStatusColor(Integer.valueOf(2131100030));
			item.setProgressVisible(true);
		}else{
			item.setProgressVisible(false);
			if (position >= 99) {
				item.setStatusVisible(false);
				item.setDetailVisible(true);
				item.setDetailText(String.valueOf(position + 1));
				item.setDetailColor(Integer.valueOf(2131100029));
			} else {
				item.setStatusVisible(true);
				item.setDetailVisible(false);
				item.setRankText(String.valueOf(position + 1));
				item.setTitleColor(Integer.valueOf(2131100029));
			}
		}
		item.setItemLabel(buildItemLabel(position,data));
		item.setItemDescription(getItemDescription(position,data));
		item.setExpandListener(this);
		this.onBindAppItem(item, data);
		item.setSummary(data.getBriefDescription(), null);
		item.setTextColor(getActivity().getThemeColor(2131099890));
		// The badge applies only to apps that are not installed, have a positive aid and are not
		// listed by TaskManager. The drawable is loaded once into badgeDrawable, given bounds of
		// its intrinsic size so it can draw, and reused for later rows.
		if (!data.isInstalled()&&data.getAid()>0 && !TaskManager.getInstance(getActivity()).containsInstalledApp(data)) {
			if (badgeDrawable == null) {
				badgeDrawable = getActivity().getThemeDrawable(2131231416);
				int width = badgeDrawable.getIntrinsicWidth();
				int height = badgeDrawable.getIntrinsicHeight();
				badgeDrawable.setBounds(0, 0, width, height);
			}
			item.setProgressPicture(data.getAppAbstract(), badgeDrawable);
			item.setTextColor(getActivity().getThemeColor(2131099863));
		}
		item.setStatusText(item.hasIconKey());
		item.refreshState();
	}

	@Override
	protected CharSequence getItemDescription(int position, AppInfo data) {
		return data.getPrice()+ getActivity().getThemeString(2131558935);
	}
}
