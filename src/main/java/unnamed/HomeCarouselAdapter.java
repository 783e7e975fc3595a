/*
 * Feeds a carousel gallery with app, subject and web entries, and sends a tap to the screen that
 * matches the entry's type. The adapter keeps its own copy of the items. getView shows each entry
 * in a GifImageItemView kept as the tag of its root view, and onItemClick reads the tapped entry
 * back from that tag. The source value given at construction picks the statistics id reported on a
 * tap and the code passed to the dispatcher for type 10 entries. A tap first reports the click,
 * then starts the target screen.
 */
package unnamed;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.ActionWebPageActivity;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SpecialSubDetailNewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播Adapter
 *
 */
public class HomeCarouselAdapter extends BaseAdapter implements CarouselView.OnItemClickListener {

    // 轮播来源
    private int source;

    private MarketBaseActivity activity;
    private FlowGallery listView;
    /**
     * A private copy of the list passed in, so outside changes to that list do not reach the
     * adapter.
     */
    private List<AppDownloadInfo> items;

    private int layoutMode = 0;

    /**
     * Registers itself as the gallery's click listener, so building the adapter is enough to route
     * taps to onItemClick.
     */
    public HomeCarouselAdapter(MarketBaseActivity activity, List<AppDownloadInfo> items, FlowGallery listView, int source, int displayMode) {
        this.activity = activity;
        this.items = new ArrayList<AppDownloadInfo>(items);
        this.listView = listView;
        listView.setOnItemClickListener(this);
        this.source = source;
        this.layoutMode = displayMode;
    }

    public List<AppDownloadInfo> getItems() {
        return items;
    }

    public void setItems(List<AppDownloadInfo> items) {
        // Skips the copy when given its own list, such as one returned by getItems; clearing it
        // first would otherwise empty the source before addAll. It still notifies the activity in
        // that case.
        if (this.items != items) {
            this.items.clear();
            this.items.addAll(items);
        }
        activity.notifyAdapterChanged(this);
    }

    public boolean isItemSelected(int position) {
        // A hidden gallery reports no selected item.
        if (listView.isShown()) {
            return listView.getSelection() == position;
        }
        return false;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Negative positions are not checked here; only positions at or past the end give null.
        if (items != null && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppDownloadInfo data = (AppDownloadInfo) getItem(position);
        // Positions with no data return the recycled view unchanged, which may be null.
        if (data == null) {
            return convertView;
        }

        GifImageItemView itemView;
        if (convertView != null && convertView.getTag() instanceof GifImageItemView) {
            itemView = (GifImageItemView) convertView.getTag();
            // A recycled view already showing this exact entry at this position only runs onShow,
            // and is not rebound.
            if (itemView.getPosition() == position && itemView.getData3() == data) {
                itemView.onShow();
                return itemView.getRootView();
            }
            // A recycled view holding other data is rebound, and then gets the new position below.
            itemView.setData(data);
        } else {
            itemView = new GifImageItemView(activity, data, this, source, layoutMode);
            itemView.getRootView().setTag(itemView);
        }
        itemView.setPosition(position, false);
        itemView.onShow();
        return itemView.getRootView();
    }

    @Override
    public void onItemClick(int position, View itemView, MotionEvent e) {
        if (itemView.getTag() instanceof GifImageItemView) {
            GifImageItemView view = (GifImageItemView) itemView.getTag();
            final AppDownloadInfo info = view.getData3();
            // Dispatch code used only for type 10 entries: 9 unless the source case below sets
            // another value. Source 3 gives 17, and sources 2 and 8 keep 9.
            int code = 9;
            switch (source) {
                case 1:
                    StatsReporter.report(1114118L);
                    break;
                case 2:
                    StatsReporter.report(3211276L);
                    EventLogger.getInstance(activity).logEvent("APP_CAROUSE", 1);
                    break;
                case 3:
                    StatsReporter.report(4259853L);
                    EventLogger.getInstance(activity).logEvent("GAME_CAROUSE", 1);
                    code = 17;
                    break;
                case 4:
                    StatsReporter.report(44105729L);
                    code = 18;
                    break;
                case 5:
                	StatsReporter.report(46137345L);
                	code = 19;
                	break;
                case 6:
                	StatsReporter.report(54788097L);
                	code = 20;
                	break;
                case 7:
                	StatsReporter.report(55705601L);
                	code = 21;
                	break;
                case 8:
                	// Source 8 reports with the activity, the tapped entry and its position
                	// instead of a fixed id.
                	StatsReporter.report(activity, 1342767105, info, position);
                    break;
            }
            // The ad click is reported before the type switch, so it is counted even when a type 2
            // entry has an unparseable id.
            AdStatistics.getInstance().reportClicked(info);

            // Entry fields are reused per type: in type 1, name is the app name, the download URL
            // goes into the update description, and key goes into the gift icon URL. The new
            // AppInfo is also stored back on the entry.
            switch (info.getType()) {
                case 1:
                    Intent intent = new Intent(activity, AppDetailsActivity.class);
                    AppInfo appInfo = new AppInfo();
                    appInfo.setAppName(info.getName());
                    if (info.getAppInfo() != null && info.getAppInfo().getAppShortName() != null) {
                        appInfo.setAppShortName(info.getAppInfo().getAppShortName());
                    }
                    appInfo.setUpdateDes(info.getDownloadUrl());
                    appInfo.setSrcPosition(position);
                    appInfo.setGiftIconUrl(info.getKey());
                    info.setAppInfo(appInfo);
                    intent.putExtra("EXTRA_DATA", appInfo);
                    intent.putExtra("EXTRA_DATA_TYPE", 2);
                    activity.startActivity(intent);
                    break;
                case 2:
                    // For a subject, the name field holds the numeric subject id; when it does not
                    // parse, the error is logged and nothing is opened.
                    String subStringId = info.getName();
                    long specId;
                    try {
                        specId = Long.parseLong(subStringId);
                    } catch (NumberFormatException e1) {
                        Logger.error(e1);
                        return;
                    }
                    Intent specIntent = new Intent(activity, SpecialSubDetailNewActivity.class);
                    specIntent.putExtra("SUBJECT_ID", specId);
                    specIntent.putExtra("EXTRA_SUBJECT_TYPE", 1);
                    specIntent.putExtra("title", info.getDownloadUrl());
                    specIntent.putExtra("EXTRA_PUSHINFO", info.getKey());
                    specIntent.putExtra("SUBJECT_LIST_POSITION", position);
                    activity.startActivity(specIntent);
                    break;
                case 3:
                    AdsLauncher.getInstance(activity).openWebPage(info.getName(), info.getDownloadUrl(), info.getState(), 2,info.getKey());
                    break;
                case 4:
                  Intent intentWeb = new Intent(activity, ActionWebPageActivity.class);
                   // In web entries the name field carries the URL and the download URL carries
                   // the title, which is the reverse of the subject case, and size is passed as
                   // the action id.
                   intentWeb.putExtra("ACTION_URL", info.getName());
                    intentWeb.putExtra("ACTION_NAME", info.getDownloadUrl());
                    intentWeb.putExtra("ACTION_FROM", 2);
                    intentWeb.putExtra("ACTION_ID", info.getSize());
                    intentWeb.putExtra("EXTRA_PUSH_INFO", info.getKey());
                    activity.startActivity(intentWeb);
                  break;
                case 6:
                    MarketUtils.startPostDetails(activity, info.getName());
                    break;
                case 10:
                    info.setLaunchInfo(info.getLaunchInfo());
                    // Size is sent to the dispatcher as a decimal string, along with the
                    // source-specific code.
                    ActionDispatcher.getInstance().dispatch(info.getLaunchInfo(), position, activity, code, "" + info.getSize());
                    break;
                default:
                    break;
            }
        }
    }
}
