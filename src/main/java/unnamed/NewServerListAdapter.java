/*
 * Drives a sectioned list of NewServerInfo items in one of two modes: listType 2 gives the
 * code-grab (抢号) variant and any other value the beta-test (开测) variant, which changes texts,
 * stats ids and dialogs. Sections come from NewServiceListRequest in fetchServers, are filtered by
 * removeInstalledApps, and are rendered as coloured headers and NewServerDetailView rows bound in
 * bindItem. Row taps go through onItemClick and onHolderClick, which hand off to the favorite
 * manager, run subscription requests in submitAction, or claim codes in claimActivationCode on a
 * background executor. Three fields carry work across screens: pendingInfo waits for a login
 * result, activatingInfo for a details-page result, and pendingByPackage for a package change.
 * Those results and the EventHub callbacks reach this adapter only between registerListeners and
 * unregisterListeners.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.LaunchAppDetailInfo;
import com.priravan.market.model.NewServerInfo;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.ActionBarActivity;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.NewServerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import com.priravan.market.control.DownloadManager;

/**
 * 开测 & 抢号列表adapter
 */
@SuppressLint({ "NewApi" })
public class NewServerListAdapter
        extends SectionedListAdapter2<GenericList<NewServerInfo>>
        implements PreferenceManager.OnActivityResultListener
        , EventHub.ServerListener {
    // Request code for the login page opened by onHolderClick in state 13; onActivityResult
    // matches it to resume the claim for pendingInfo.
    private static final int ACTION_REQUEST              = 1;
    // Request code for the details page opened by onItemClick; the result's obtain state and code
    // are written into activatingInfo.
    private static final int REDEEM_CODE_REQUEST         = 2;

    // Created on the first showProgress call and reused afterwards; dismissProgress does nothing
    // while it is still null.
    private LoadingDialog progressDialog;
    // Item whose code claim waits for login; set only in state 13 while the user is anonymous, and
    // read when the delayed claim runs, not when it is posted.
    private NewServerInfo pendingInfo;
    // Item last opened in the details page from onItemClick; onActivityResult updates this object
    // in place, so the row holding it shows the new code once the adapter is notified.
    private NewServerInfo activatingInfo;

    // Maps a package name to the item to claim once that package changes. It is filled by the
    // confirm dialog's positive button, which keeps the first item per package, and drained in
    // onPackageChanged under a lock on this map.
    private Map<String /* 应用包名 */, NewServerInfo> pendingByPackage = new HashMap<String, NewServerInfo>();
    // Used by showActionDialog to tell not-installed, updatable and openable apps apart.
    private AppManager appManager;

    // 上一次固定标题所在的section
    private int    lastSection2   = -1;
    // list type 主要用来区分“开测”和“抢号”
    private int    listType;

    // These four constant hooks configure the base SectionedListAdapter2; what each flag changes
    // is decided there, not here.
    @Override
    protected boolean usesItemCountForSections() {
        return true;
    }

    @Override
    protected int getExtraCount(List<GenericList<NewServerInfo>> sections, int i1, int i2) {
        return 0;
    }

    @Override
    protected boolean hasExtraSections() {
        return true;
    }

    @Override
    protected boolean isLoadMoreByCount() {
        return true;
    }

    // listType is fixed for the adapter's life; 2 selects the code-grab texts, stats ids and sub
    // texts, and any other value selects the beta-test ones.
    public NewServerListAdapter(
            MarketBaseActivity activity, List<GenericList<NewServerInfo>> sections,
            ListView listView, int listType) {
        super(activity, sections, listView);
        this.listType = listType;
        appManager = AppManager.getInstance(getActivity());
    }

    // Same as the other constructor, but passes framePage on to the base class.
    public NewServerListAdapter(
            MarketBaseActivity activity, List<GenericList<NewServerInfo>> sections,
            ListView listView, int listType, BaseFramePage framePage) {
        super(activity, sections, listView, framePage);
        this.listType = listType;
        appManager = AppManager.getInstance(getActivity());
    }

    // Must be paired with unregisterListeners: between the two calls, activity results reach
    // onActivityResult and EventHub delivers onCodeUpdated and onPackageChanged here.
    @Override
    public void registerListeners() {
        super.registerListeners();
        getActivity().addActivityResultListener(this);
        EventHub.getInstance().addListener(this);
    }

    @Override
    public void unregisterListeners() {
        super.unregisterListeners();
        getActivity().removeActivityResultListener(this);
        EventHub.getInstance().removeListener(this);
    }

    // Returns true when the section should be dropped: a non-null section whose list is null,
    // empty, or emptied by removing every item AppStatusUpdater.shouldRemove flags. A null section
    // returns false. Example: [a, b] with both flagged ends empty and returns true; with only b
    // flagged it keeps [a] and returns false. The list is changed in place.
    @Override
    protected boolean removeInstalledApps(GenericList<NewServerInfo> section) {
        // 过滤空的section
        if (section != null) {
            List<NewServerInfo> list = section.getList();
            if (list == null || list.size() <= 0) return true;

            // Walking from the end means list.remove(i) only shifts items already checked; a
            // forward loop would skip the item after each removal.
            for (int i = list.size() - 1; i >= 0; i--) {
                NewServerInfo app = list.get(i);
                if (AppStatusUpdater.shouldRemove(getContext(), app)) {
                    list.remove(i);
                }
            }
            
            if (list.size() == 0) {
                return true;
            }
        }
        return false;
    }

    // Template for the pinned header: built on an empty GenericList with the default background
    // and no subtitle; onPinnedHeaderChanged fills in its title later.
    @Override
    public CardHolder<GenericList<NewServerInfo>> createHeaderHolder() {
        ItemLayoutHolder<GenericList<NewServerInfo>> holder = new ItemLayoutHolder<GenericList<NewServerInfo>>(
                getActivity(), new GenericList<NewServerInfo>());
        holder.setSubtitleVisible(false);
        holder.setTextBackground(getActivity().getThemeDrawable(R.color.section_default_title_bg));
        holder.setMargins(getActivity().getThemeDimenPixelSize(R.dimen.section_divider_padding),
                getActivity().getThemeDimenPixelSize(R.dimen.section_header_vertical_spacing));
        holder.setTextColor(getActivity().getColorRes(R.color.section_default_title_color));
        return holder;
    }

    // Called as the pinned header moves. The title update and header refresh run only when the
    // section differs from lastSection2, but the background is recomputed on every call. Headers
    // whose tag is not an ItemLayoutHolder are ignored.
    @Override
    public void onPinnedHeaderChanged(View pinnedHeader, int pinnedHeaderPosition, int alpha) {
        if (pinnedHeader == null || !(pinnedHeader.getTag() instanceof ItemLayoutHolder<?>)) return;
        @SuppressWarnings("unchecked")
        ItemLayoutHolder<GenericList<NewServerInfo>> holder = (ItemLayoutHolder<GenericList<NewServerInfo>>) pinnedHeader
                .getTag();
        // 获得处于当前position中的section
        int section = this.getSectionForPosition(pinnedHeaderPosition);

        // 如果section发生改变，则设置section标题为处于当前position中的标题
        if (section != lastSection2) {
            // Guards the title update; an index of -1 or past the end leaves the old title in
            // place while lastSection2 still moves on.
            if (sectionList != null && section >= 0 && section < sectionList.size()) {
                holder.setTitle(getSectionTitle(section));
            }
            // 标题变化了，也就意味着高度有可能变化，需要更新状态
            if (getListView() instanceof PinnedHeaderListView) {
                ((PinnedHeaderListView) getListView()).refreshPinnedHeader();
            }
            // Remembering the section makes repeated calls for the same section skip setTitle and
            // refreshPinnedHeader.
            lastSection2 = section;
        }

        // Chooses the background by keyword, and the first match wins: a title with 今日 gets the
        // today colour, else one with 明日 the tomorrow colour, else one with 即将 the coming colour,
        // else the default. A title containing both 今日 and 明日 is shown as today; a null title,
        // such as for an out-of-range section, gets the default.
        CharSequence title = getSectionTitle(section);
        if (title != null && title.toString().contains("今日")) {
            holder.setTextBackground(getActivity().getThemeDrawable(R.color.section_alarm_today_title));
        } else if (title != null && title.toString().contains("明日")) {
            holder.setTextBackground(getActivity().getThemeDrawable(R.color.section_alarm_tomorrow_title));
        } else if (title != null && title.toString().contains("即将")) {
            holder.setTextBackground(getActivity().getThemeDrawable(R.color.section_alarm_coming_title));
        } else {
            holder.setTextBackground(getActivity().getThemeDrawable(R.color.section_default_title_bg));
        }
    }

    // Loads one page into sections and extraInfo through NewServiceListRequest, using listType
    // plus the base class's type and page index, and returns the request's status code;
    // submitAction treats 200 as success for the same request.
    @Override
    protected int fetchServers(List<GenericList<NewServerInfo>> sections,
            List<AppBaseInfo2> extraInfo, int type, int pageIndex) {
        return new NewServiceListRequest(getActivity())
                .setRequestParams(listType, type, pageIndex).setResultLists(sections, extraInfo).send();
    }

    // Merges by appending all of previous's items to current and returns previous's count, so
    // current ends with its own items followed by the old ones.
    @Override
    protected int replaceSection(GenericList<NewServerInfo> current, GenericList<NewServerInfo> previous) {
        current.addAll(previous.getList());
        return previous.getCount();
    }

    // Compares the two section keys; when either section is null it reports the same title. The
    // first section's key must not be null, since equals is called on it.
    @Override
    public boolean hasSameTitle(GenericList<NewServerInfo> first, GenericList<NewServerInfo> second) {
        if (first != null && second != null) {
            return first.getKey().equals(second.getKey());
        }
        return true;
    }

    // Returns the section's key as its title, or null when the sections are missing or the index
    // is negative or past the end.
    @Override
    protected CharSequence getSectionTitle(int sectionIndex) {
        if (getSections() != null && sectionIndex > -1 && getSections().size() > sectionIndex) {
            return getSections().get(sectionIndex).getKey();
        }
        
        return null;
    }

    // Returns null when sections are missing or itemIndex is past the list's end; sectionIndex
    // itself is not range-checked, so it must be a valid index.
    @Override
    public Object getChild(int groupPosition, int sectionIndex, int itemIndex) {
        if (getSections() != null) {
            GenericList<NewServerInfo> items = getSections().get(sectionIndex);
            if (itemIndex < items.getList().size()) {
                return items.getItemAt(itemIndex);
            }
        }
        return null;
    }

    // Featured items get type 30 whatever their app type; other items with app type 0 get 31;
    // everything else falls back to the base class's type.
    @Override
    protected int getChildViewType(int viewType, int section, int child) {
        Object item = getChildItem(viewType, section, child);
        if (item instanceof NewServerInfo) {
            NewServerInfo appItem = (NewServerInfo) item;
            if (appItem.isFeatured()) return 30;
            else if (appItem.getAppType() == 0) {
                return 31;
            }
        }
        return super.getChildViewType(viewType, section, child);
    }

    @Override
    protected int getViewTypeBase() {
        return super.getViewTypeBase() + 2;
    }

    // Reuses convertView when it is an ItemLayoutHolder, otherwise builds one for the section,
    // then sets the title and the same keyword colours as onPinnedHeaderChanged. The holder is
    // configured even when the section's view type is 0, in which case null is returned instead.
    @Override
    protected ItemView getSectionView(int groupPosition, int sectionIndex, ItemView convertView) {
        ItemLayoutHolder<GenericList<NewServerInfo>> holder = null;
        if (convertView instanceof ItemLayoutHolder<?>) {
            @SuppressWarnings("unchecked")
            ItemLayoutHolder<GenericList<NewServerInfo>> args = (ItemLayoutHolder<GenericList<NewServerInfo>>) convertView;
            holder = args;
        } else {
            holder = new ItemLayoutHolder<GenericList<NewServerInfo>>(getActivity(), getSections()
                    .get(sectionIndex));
        }
        CharSequence title = getSections().get(sectionIndex).getKey();
        holder.setTitle(title);
        if (title != null && title.toString().contains("今日")) {
            holder.setTextBackground(getActivity().getThemeDrawable(R.color.section_alarm_today_title));
        } else if (title != null && title.toString().contains("明日")) {
            holder.setTextBackground(getActivity().getThemeDrawable(R.color.section_alarm_tomorrow_title));
        } else if (title != null && title.toString().contains("即将")) {
            holder.setTextBackground(getActivity().getThemeDrawable(R.color.section_alarm_coming_title));
        } else {
            holder.setTextBackground(getActivity().getThemeDrawable(R.color.section_default_title_bg));
        }
        holder.setMargins(getActivity().getThemeDimenPixelSize(R.dimen.section_divider_padding),
                getActivity().getThemeDimenPixelSize(R.dimen.section_header_vertical_spacing));
        holder.setTextColor(getActivity().getColorRes(R.color.section_default_title_color));
        return getSectionViewType(sectionIndex) == 0 ? null : holder;
    }

    // NewServerInfo rows take one NewServerDetailView path whether featured or not: reuse or
    // create the view, update it, set its position and click listener, then bindItem. Other items
    // are built by the base class. Inside an ActionBarActivity, icon and banner holders get their
    // root view attached, and a NewServerActivity also marks that root as ignored.
    @Override
    protected ItemView getChildView(int viewType, int section, int child, ItemView convertView) {
        Object item = getChildItem(viewType, section, child);
        if (item instanceof NewServerInfo) {
            final NewServerInfo info = (NewServerInfo) item;
            if (info.isFeatured()) {
                /* 首测新服 */
                NewServerDetailView view = null;
                // convertView is reused only when it is already a NewServerDetailView; the
                // instanceof test also rejects null.
                if (convertView != null && convertView instanceof NewServerDetailView) {
                    view = (NewServerDetailView) convertView;
                } else {
                    view = new NewServerDetailView(getActivity(), this, info);
                }
                view.update(info);
                view.updatePosition(viewType);
                view.setClickListener(this);
                bindItem(child, view, info);
                
                return view;
            } else {
             /* 其他内测新服 */
                NewServerDetailView view = null;
                if (convertView != null && convertView instanceof NewServerDetailView) {
                    view = (NewServerDetailView) convertView;
                } else {
                    view = new NewServerDetailView(getActivity(), this, info);
                }
                view.update(info);
                view.updatePosition(viewType);
                view.setClickListener(this);
                bindItem(child, view, info);
                
                return view;
            }
        } else {
            ItemView view = super.getChildView(viewType, section, child, convertView);
            if (view instanceof AsyncIconHolder || view instanceof MultiFlowBannerHolder) {
                if (getActivity() instanceof ActionBarActivity) {
                    // 不需要显示全局标题的活动
                    if (getActivity() instanceof NewServerActivity) {
                        ((NewServerActivity) getActivity()).addIgnoredView(view.getRootView());
                    }
                    attachRootView(view.getRootView());
                }
            }
            return view;
        }
    }

    // Fills a row's texts after update(info). The info text is the prefix plus the coin unit,
    // except that code-grab non-featured rows use the code text. Code-grab featured rows get the
    // hint and an empty sub text, while other code-grab rows choose their sub text from gift count
    // and status. Beta-test rows get a highlighted updating sub text and a 110 dp progress bar in
    // the highlight colour.
    private void bindItem(int child, NewServerDetailView view, NewServerInfo info) {
        view.updatePadding();
        view.setActionVisible(false);
        // The icon is shown only when the view reports an icon URL.
        view.setIconVisible(view.hasIconUrl());
        view.setTitle(info.getName());
        String points = info.getPrefix() + getActivity().getThemeString(R.string.content_desc_coins_unit);
        if (listType == 2 && !info.isFeatured()) {
            points = info.getCodeText();
        }
        view.setSubtitle(AppManager.formatExpireInfo(getActivity(), info.getExpireTime(), info.getId(), info.getPackageName()));
        view.setInfoText(points);
        if (listType == 2) {
            if (info.isFeatured()) {
                view.setHintWithIcon(info.getHint(), (Drawable) null);
                view.setSubText("");
            } else {
                // 抢号
                if (((NewServerInfo) view.getData()).getGiftCount() > 0) {
                    view.setSubText(info.getStatus() == 1 ? getActivity().getString(R.string.news_item_award) : getActivity().getString(R.string.open_again));
                } else {
                    view.setSubText(info.getStatus() == 1 ? getActivity().getString(R.string.news_item_left) : getActivity().getString(R.string.open_again_unavailable));
                }
                view.setStatusColor(getActivity().getColorRes(R.color.red_small_color));
                view.setHintWithIcon(info.getSummary(), (Drawable) null);
            }
        } else {
            // 开测
            String subText = getActivity().getThemeString(R.string.app_updating, info.getTitle());
            // The highlight covers the sub text from index 4 to its end, leaving the first four
            // characters in the normal colour.
            view.setSubText(StringUtils.highlight(subText, getActivity().getThemeColor(R.color.highlight_color), 4, subText.length()));
            view.setHintWithIcon(info.getSummary(), (Drawable) null);
            view.setProgressColor(getActivity().getThemeColor(R.color.highlight_color));
            view.setProgressWidth(getActivity().dpToPx(110.0F));
        }
        view.setDetailVisible(true);        
    }

    // For each held item view, the base dispatchAppAction gets first say, and a true result skips
    // that view. Otherwise a NewServerDetailView whose data id equals appId gets its progress set
    // in a runnable posted to the activity. An IndexOutOfBoundsException during the loop is logged
    // and ends that pass.
    @Override
    protected void refreshAppById(long appId, final Integer progress) {
        try {
            List<ItemView> views = getItems();
            for (int i = 0; i < views.size(); i++) {
                ItemView view = views.get(i);
                if (dispatchAppAction(appId, view)) {
                    continue;
                }
                if (view instanceof NewServerDetailView) {
                    final NewServerDetailView item = (NewServerDetailView) view;
                    // The row's data is cast to AppInfo here, so it must be an AppInfo or the cast
                    // throws.
                    if (appId == ((AppInfo) item.getData()).getId()) {
                        getActivity().post(new Runnable() {
                            @Override
                            public void run() {
                                item.setProgressValue(progress);
                            }
                        });
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Logger.logError(e);
        }
    }

    // Package-based twin of refreshAppById: a null pkg returns at once, dispatchPackageAction gets
    // first say, and matching rows compare by package name instead of id.
    @Override
    protected void refreshAppByPackage(String pkg, final Integer progress) {
        if (pkg == null) return;
        try {
            List<ItemView> views = getItems();
            for (int i = 0; i < views.size(); i++) {
                ItemView view = views.get(i);
                if (dispatchPackageAction(pkg, view)) {
                    continue;
                }
                if (view instanceof NewServerDetailView) {
                    final NewServerDetailView item = (NewServerDetailView) view;
                    if (pkg.equals(((AppInfo) item.getData()).getPackageName())) {
                        getActivity().post(new Runnable() {
                            @Override
                            public void run() {
                                item.setProgressValue(progress);
                            }
                        });
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Logger.logError(e);
        }
    }

    // Returns one constant per list mode, 2 versus any other; it is the same number as
    // getEventId's position-0 id for that mode.
    @Override
    protected int getRecommendCount2() {
        if (listType == 2) {
            return 50462727;
        }
        return 50397191;
    }

    // One constant per list mode, like getRecommendCount2; sectionIndex is not consulted.
    @Override
    protected int getSectionEventId(int sectionIndex) {
        if (listType == 2) {
            return 50462732;
        }
        return 50397196;
    }

    // Maps positions 0 to 4 to five consecutive ids per mode, and anything else to 0. For listType
    // 2, a position outside 0 to 4 breaks out of the first switch into the second, whose default
    // returns 0: position 7 gives 0, while position 2 gives 50462729. sectionIndex is not
    // consulted.
    @Override
    protected long getEventId(int sectionIndex, int position) {
        if (listType == 2) {
            switch (position) {
            case 0:
                return 50462727L;
            case 1:
                return 50462728L;
            case 2:
                return 50462729L;
            case 3:
                return 50462730L;
            case 4:
                return 50462731L;
            default:
                break;
            }
        }
        switch (position) {
        case 0:
            return 50397191L;
        case 1:
            return 50397192L;
        case 2:
            return 50397193L;
        case 3:
            return 50397194L;
        case 4:
            return 50397195L;
        default:
            return 0L;
        }
    }

    // After the base handleItemClick declines, the position is made relative to the data by
    // subtracting list header views, then range-checked. Only views tagged with a
    // NewServerDetailView go on. Open type 2 opens a web page; otherwise, on a connected Wi-Fi
    // network with a non-zero request type, AdsLauncher opens details; else the details activity
    // starts for REDEEM_CODE_REQUEST.
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (handleItemClick(position)) {
            return;
        }
        if (getListView() instanceof ListView) {
            // Example: raw position 3 with one header view becomes data position 2.
            position -= ((ListView) getListView()).getHeaderViewsCount();
        }
        // Positions outside 0 to getCount()-1 after the header adjustment are ignored.
        if (position < 0 || position >= getCount()) return;
        if (view != null) {
            Object obj = view.getTag();
            if (!(obj instanceof NewServerDetailView)) return;
            // Reported before the branch, so every tagged tap counts, web links included.
            StatsReporter.report(getRecommendPosition());
            final NewServerDetailView item = (NewServerDetailView) obj;
            AppInfo info = (AppInfo) item.getData();
            // The adjusted position, not the raw one, is stored on the item.
            info.setPosition(position);
            if (info.getOpenType() == 2) {
                // 打开链接
                AppStatusUpdater.openWebPage(getActivity(), info);
            } else if (NetworkMonitor.getInstance(getActivity()).isConnected()
                    && NetworkMonitor.getInstance(getActivity()).isWifiConnected()
                    && info.getReqType() != 0) {
                // wifi 预加载
                AdsLauncher.getInstance(getActivity()).openDetailsWithInfo(info, LaunchAppDetailInfo.TYPE_THREE);
            } else {
                Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
                intent.putExtra("EXTRA_DATA_TYPE", 3);
                intent.putExtra("EXTRA_DATA", info);
                getActivity().startActivityForResult(intent, REDEEM_CODE_REQUEST);
                // Recorded so onActivityResult knows which row the returned code belongs to; only
                // this branch sets it, so the web and Wi-Fi paths leave the previous value in
                // place.
                activatingInfo = (NewServerInfo) item.getData();
            }
        }
    }

    // Stats id for a row tap in each list mode; onItemClick reports it for each tagged tap.
    @Override
    protected int getRecommendPosition() {
        if (listType == 2) return 50462721;
        return 50397185;
    }

    // Maps a view state to a stats id: states 0, 5 and 8 have ids in both modes, state 13 only in
    // code-grab mode, and everything else gives 0. For example, listType 1 with action 13 returns
    // 0.
    @Override
    protected int getActionEventId(int action) {
        if (listType == 2) {
            // 抢号
            if (action == 0) {
                return 50462722;
            } else if (action == 5) {
                return 50462723;
            } else if (action == 8) {
                return 50462724;
            } else if (action == 13) {
                return 50462733;
            }
        } else {
            // 开测
            if (action == 0) {
                return 50397186;
            } else if (action == 5) {
                return 50397187;
            } else if (action == 8) {
                return 50397188;
            }
        }
        return 0;
    }

    // Handles two result kinds, each only with RESULT_OK. A login result returns true and, if
    // pendingInfo is set and the user is no longer anonymous, claims it one second later. A
    // details result returns false after copying the outcome into activatingInfo. State 0 means a
    // new code. State 3 means a code claimed earlier, which is shown but does not lower the
    // remaining count.
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == ACTION_REQUEST && resultCode == Activity.RESULT_OK) {
            // 登录成功后自动领码
            if (pendingInfo != null && !AppPrefs.getInstance(getActivity()).isAnonymous()) {
                getActivity().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // pendingInfo is read when this runs, so a different item stored within
                        // the delay would be claimed instead.
                        claimActivationCode(pendingInfo);
                    }
                }, 1000L);
            }
            return true;
        }
        if (requestCode == REDEEM_CODE_REQUEST && resultCode == Activity.RESULT_OK) {
            // The state defaults to -1 when the extra is missing; that matches neither branch, but
            // the adapter is still notified below.
            int state = intent.getIntExtra("EXTRA_OBTAIN_STATE", -1);
            if (activatingInfo != null) {
                if (state == 0) {
                    String code = intent.getStringExtra("EXTRA_ACTIVATE_CODE");
                    activatingInfo.setPoints(1);
                    activatingInfo.setActivateCode(code);
                    // Remaining count: a negative value is reset to 0 and any other drops by one,
                    // so 3 becomes 2 and -2 becomes 0.
                    activatingInfo.setGiftRemaining(activatingInfo.getGiftRemaining() < 0 ? 0 : activatingInfo.getGiftRemaining() - 1);
                } // 如果已经领取过 也显示兑换码
                else if (state == 3) {
                    String code = intent.getStringExtra("EXTRA_ACTIVATE_CODE");
                    activatingInfo.setPoints(1);
                    activatingInfo.setActivateCode(code);
                }
                getActivity().notifyAdapterChanged(NewServerListAdapter.this);
            }
        }
        return false;
    }

    // Dispatches a row button by the view's state. States 0 and 5 download through the favorite
    // manager, 1 and 7 remove the server, 2 deletes the download record, and 4 starts the
    // download. State 6 confirms and 8 claims through the favorite manager; 11 subscribes and 12
    // cancels via submitAction. State 13 claims a code and 14 shows a code already held. Unlisted
    // states do nothing.
    @Override
    public void onHolderClick(AppItemHolder holder) {
        if (!(holder instanceof NewServerDetailView)) return;
        final NewServerDetailView view = (NewServerDetailView) holder;
        final NewServerInfo info = (NewServerInfo) view.getData();
        long serverId = info.getId();
        switch (view.getState()) {
        case 0: {
            info.setPosition(holder.getPosition());
            // A web-link item opens its page and skips both the stats report and the download.
            if (info.getOpenType() == 2) {
                // 打开链接
                AppStatusUpdater.openWebPage(getActivity(), info);
                break;
            }
            StatsReporter.report(getActionEventId(view.getState()));
            getFavoriteManager().downloadApp(getActivity(), info);
            break;
        }
        case 1: {
            getFavoriteManager().removeServer(serverId);
            break;
        }
        case 2:
            getFavoriteManager().deleteDownloadRecord(serverId, false, false);
            break;
        case 4: {
            getActivity().startDownloadById(info.getPackageName(), serverId);
            break;
        }
        case 5:
            StatsReporter.report(getActionEventId(view.getState()));
            // Unlike state 0, state 5 downloads even for open type 2 items.
            info.setPosition(holder.getPosition());
            getFavoriteManager().downloadApp(getActivity(), info);
            break;
        case 6:
            getFavoriteManager().confirmServer(getActivity(), serverId);
            break;
        case 7: {
            getFavoriteManager().removeServer(serverId);
            break;
        }
        case 8:
            StatsReporter.report(getActionEventId(view.getState()));
            getFavoriteManager().claimServer(getActivity(), serverId);
            break;
        // Shows the progress dialog first, then runs the background request; submitAction
        // dismisses the dialog on success, on results 0 and 2, and on non-200 statuses.
        case 11:
            StatsReporter.report(listType == 2 ? 50462725L : 50397189L);
            showProgress(0);
            submitAction(info, 1);
            break;
        case 12:
            StatsReporter.report(listType == 2 ? 50462726L : 50397190L);
            // Cancelling asks for confirmation first: the request with action 0 runs only from the
            // positive button, and the message differs by list mode.
            new MarketDialog.Builder(getActivity())
                    .setTitle(R.string.app_name)
                    .setMessage(listType == 2 ? R.string.delete_server_tips : R.string.cancel_subscribe_tips)
                    .setPositiveButtonListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showProgress(1);
                            submitAction(info, 0);
                        }
                    })
                    .create().show();
            break;
        case 13: {
            // Gift codes exist but none remain, so the row downloads the app instead of claiming
            // and returns straight away.
            if (info.getGiftCount() > 0 && info.getGiftRemaining() == 0) {
                StatsReporter.report(getActionEventId(view.getState()));
                info.setPosition(holder.getPosition());
                getFavoriteManager().downloadApp(getActivity(), info);
                return;
            }

            // A claim is made straight away only while isAnonymous() is false; otherwise the item
            // is kept in pendingInfo and the login page opens, and the claim resumes in
            // onActivityResult.
            if (!AppPrefs.getInstance(getActivity()).isAnonymous()) {
                claimActivationCode(info);
                break;
            }
            pendingInfo = info;
            // 开始登陆
            Intent intent = new Intent(getActivity(), AccountTransactionsActivity.class);
            intent.putExtra("PAGE_TYPE", 10);
            getActivity().startActivityForResult(intent, ACTION_REQUEST);
            break;
        }
        // The code is copied and shown only when checkAndShowDialog returns true, which needs the
        // package to be installed; otherwise that method has already shown its download toast or
        // dialog.
        case 14:
            // 显示兑换码
            if (checkAndShowDialog(info, getActivity())) {
                // 自动复制兑换码
                copyToClipboard(getActivity(), info.getAppCode());

                showRedeemDialog(info, getActivity());
            }
            break;
        default:
            break;
        }
    }

    // Claims a code for info on a background executor, but only when checkAndShowDialog returns
    // true, that is, when the package is installed. Statuses 0 and 3 store the code with points 1;
    // statuses 1, 2 and others set points to -1 and show a toast. Status 0 also copies the code,
    // shows the redeem dialog, lowers the remaining count and adds a wealth unit. Managed dialog 2
    // is dismissed after every response.
    private void claimActivationCode(final NewServerInfo info) {
        StatsReporter.report(50462733L);
        if (checkAndShowDialog(info, getActivity())) {
            getActivity().showMessage("领取中");
            // The stats path is read on the calling thread, before the work moves to the executor,
            // so the request carries the path current at tap time.
            final String path = StatsReporter.getPath();
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    BetaGrabCodeRequest r = new BetaGrabCodeRequest(NewServerListAdapter.this.getActivity());
                    // Holders handed to parseResult; their contents are read after send returns.
                    AtomicInteger status = new AtomicInteger(-1);
                    StringBuilder code = new StringBuilder();
                    StringBuilder errorContent = new StringBuilder();
                    r.setPath(path);
                    // The claim is keyed by info.getIconUrl4(), the same value submitAction and
                    // saveCodeState use.
                    int retStatus = r.setInput(info.getIconUrl4()).parseResult(status, code, errorContent).send();
                    if (retStatus == 200) {
                        if (status.get() == 0) {
                            info.setPoints(1);
                            info.setActivateCode(code.toString());
                            copyToClipboard(getActivity(), code.toString());
                            // 显示兑换码
                            showRedeemDialog(info, getActivity());
                            getActivity().notifyAdapterChanged(NewServerListAdapter.this);

                            // 剩余个数减1但不能小于0
                            info.setGiftRemaining(info.getGiftRemaining() - 1 >= 0 ? info.getGiftRemaining() - 1 : 0);
                            // Only a fresh claim (status 0) adds a wealth unit; a code claimed
                            // earlier (status 3) does not.
                            AppSessionState.getInstance().addWealthUnit(1);
                        } else if (status.get() == 3) {
                            info.setPoints(1);
                            info.setActivateCode(code.toString());
                            getActivity().notifyAdapterChanged(NewServerListAdapter.this);
                            getActivity().showToastRes(R.string.open_activation_common, Toast.LENGTH_SHORT);
                        } else if (status.get() == 1) {
                            info.setPoints(-1);
                            getActivity().notifyAdapterChanged(NewServerListAdapter.this);
                            String text = errorContent.toString();
                            // The server's error text wins; the fixed message is used only when
                            // that text is empty.
                            getActivity().showToast(StringUtils.isEmpty(text) ? "内测码已被抢完" : text,
                                    Toast.LENGTH_SHORT);
                        } else if (status.get() == 2) {
                            info.setPoints(-1);
                            getActivity().notifyAdapterChanged(NewServerListAdapter.this);
                            String text = errorContent.toString();
                            getActivity().showToast(StringUtils.isEmpty(text) ? "没测码已被删除或过期" : text,
                                    Toast.LENGTH_SHORT);
                        } else {
                            info.setPoints(-1);
                            getActivity().notifyAdapterChanged(NewServerListAdapter.this);
                            getActivity().showToast(errorContent.toString(), Toast.LENGTH_SHORT);
                        }
                    } else if (ProtocolRequest.isServerError(retStatus)) {
                        getActivity().showToast("网络异常，请重试", Toast.LENGTH_SHORT);
                    }
                    // Runs after every response, success or not, inside the executor's runnable.
                    getActivity().dismissManagedDialog(2);
                }
            });
        }
    }

    // 提交闹铃动作
    private void submitAction(final NewServerInfo info, final int action) {
        // Subscribes (action 1) or cancels (action 0) for info on a background executor, keyed by
        // getIconUrl4() and listType. On status 200 the body is read as an integer. Result 1 saves
        // the state, sets the rating to the action and notifies EventHub. Results 0 and 2 reload
        // the list and show the failure toast, and any other result only notifies the adapter.
        // Non-200 statuses dismiss the progress and show the failure toast.
        final String path = StatsReporter.getPath();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                NewServiceAlarmRequest r = new NewServiceAlarmRequest(getActivity());
                StringBuffer buffer = new StringBuffer();
                r.setPath(path);
                int retStatus = r.setParams(info.getIconUrl4(), action, listType)
                        .setResultBuffer(buffer).send();
                if (retStatus == 200) {
                    int result = -1;
                    if (!TextUtils.isEmpty(buffer)) {
                        // An empty body counts as result 1; a non-empty one must be a decimal
                        // integer.
                        result = Integer.parseInt(buffer.toString());
                    } else {
                        result = 1;
                    }
                    // 预约成功
                    if (result == 1) {
                        saveCodeState(action, info);
                        dismissProgress();
                        // On subscribe success, code-grab mode shows a plain message and beta-test
                        // mode shows the download-state dialog from showActionDialog.
                        if (action == 1) {
                            info.setRating(1);
                            if (listType == 2) {
                                showMessageDialog(getActivity().getString(R.string.subscribe_success_tips));
                            } else {
                                showActionDialog(info);
                            }
                            EventHub.getInstance().notifyServerChanged(info);
                        } else if (action == 0) {
                            info.setRating(0);
                            showToast(getActivity().getString(listType == 2 ? R.string.subscribe_canceled_succ : R.string.canceled_succ));
                            EventHub.getInstance().notifyServerChanged(info);
                        }
                    } else if (result == 2 || result == 0) {
                        // Results 0 and 2 rebuild the list: the request with parameters (listType,
                        // 0, 20) fills fresh lists, and only on status 200 are sectionList
                        // cleared, extraInfo added and the sections appended. The failure toast
                        // follows either way.
                        ArrayList<GenericList<NewServerInfo>> sections = new ArrayList<GenericList<NewServerInfo>>(20);
                        ArrayList<AppBaseInfo2> extraInfo = new ArrayList<AppBaseInfo2>();

                        if (200 == new NewServiceListRequest(getActivity())
                                .setRequestParams(listType, 0, 20)
                                .setResultLists(sections, extraInfo).send() && sections != null) {
                            sectionList.clear();
                            addAll(extraInfo);
                            appendData(sections);
                        }
                        dismissProgress();
                        isFirstInSection(action);
                    }
                    // Reached for every 200 response, whatever the result value.
                    getActivity().notifyAdapterChanged(NewServerListAdapter.this);
                } else {
                    dismissProgress();
                    isFirstInSection(action);
                }
            }
        });
    }

    // Mirrors a successful action in AppPrefs: 1 adds the item's getIconUrl4() value to the alarm
    // ids, 0 removes it, and other actions change nothing.
    private void saveCodeState(int action, NewServerInfo info) {
        if (action == 1) {
            AppPrefs.getInstance(getActivity()).addNewServerAlarmId(info.getIconUrl4());
        } else if (action == 0) {
            AppPrefs.getInstance(getActivity()).removeNewServerAlarmId(info.getIconUrl4());
        }
    }

    public void showToast(String text) {
        getActivity().showToast(text, Toast.LENGTH_SHORT);
    }

    // Shows the failure toast for an action: action 1 gets the subscribe-failure text and any
    // other action the cancel-failure text, each worded for the list mode.
    public void isFirstInSection(int action) {
        String text = null;
        if (action == 1) {
            text = getActivity().getString(listType == 2 ? R.string.subscribe_failed : R.string.isfirst_section);
        } else {
            text = getActivity().getString(listType == 2 ? R.string.canceled_failed : R.string.cancel_failed);
        }
        getActivity().showToast(text, Toast.LENGTH_SHORT);
    }

    // Posts a dialog chosen from the download and install state. With no state or state 0: not
    // installed gives action 2, installed with the target package found gives 3, otherwise 1.
    // States 1 to 4, 8 and 9 give 4; 5 gives 5; 6 gives 1; anything else an empty label and -1.
    // Actions 1 and 4 build the dialog with cancelable true, which hides its cancel button.
    private void showActionDialog(final NewServerInfo info) {
        if (info != null) {
            getActivity().post(new Runnable() {
                
                @Override
                public void run() {
                    String download = "";
                    String remark = "";
                    int action = -1;
                    
                    Integer downloadSize = DownloadManager
                            .getInstance(getActivity()).getDownloadState(
                                    info.getId());
                    if (downloadSize == null || downloadSize == 0) {
                        download = getActivity().getThemeString(R.string.action_download);
                        remark = getActivity().getThemeString(R.string.data_wifi);
                        if (!appManager.isInstalled(info.getPackageName())) {
                            action = 2;
                        } else {
                            download = getActivity().getThemeString(R.string.action_update);
                            remark = getActivity().getThemeString(R.string.update_tips);
                            if (appManager.findInstalled(info.getTargetPackage()) != null) {
                                download = getActivity().getThemeString(R.string.action_open);
                                remark = getActivity().getThemeString(R.string.have_installed);
                                action = 3;
                            } else {
                                action = 1;
                            }
                        }
                    } else {
                        switch (downloadSize) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 8:
                        case 9:
                            download = getActivity().getThemeString(R.string.action_cancel);
                            remark = getActivity().getThemeString(R.string.cancel_tsdk);
                            action = 4;
                            break;
                        case 5:
                            download = getActivity().getThemeString(R.string.action_reload);
                            remark = getActivity().getThemeString(R.string.reload_tips);
                            action = 5;
                            break;
                        case 6:
                            download = getActivity().getThemeString(R.string.action_update);
                            remark = getActivity().getThemeString(R.string.update_tips);
                            action = 1;
                            break;
                        default:
                            download = "";
                            action = -1;
                            break;
                        }
                    }

                    remark = remark.trim();
                    MarketDialog dialog = buildActionDialog(getActivity().getThemeString(R.string.bottomitem_title_managedownloads), download, remark, action, info, action == 1 || action == 4);
                    if (dialog != null) {
                        dialog.show();
                    }
                }
            });
        }
    }

    // A single-button message dialog posted to the activity, titled like the action dialog.
    private void showMessageDialog(final String msg) {
        getActivity().post(new Runnable() {
            @Override
            public void run() {
                new MarketDialog.Builder(getActivity())
                .setTextContent(msg).setTitle(getActivity().getThemeString(R.string.bottomitem_title_managedownloads))
                .setNegativeButtonVisible(false).create().show();
            }
        });
    }
    
    // Builds, without showing, a dialog whose positive button acts on action: 2 and 3 open the
    // details page for a fresh AppInfo holding only package and name, 5 installs the finished
    // download, and any other value does nothing. cancelable true hides the negative button; false
    // shows it, labelled cancel.
    private MarketDialog buildActionDialog(String title, String remark, String buttonText, final int action, final NewServerInfo info, boolean cancelable) {
		MarketDialog.Builder builder = new MarketDialog.Builder(getActivity());
		if (!cancelable) {
			builder.setNegativeButtonVisible(true).setNegativeButtonText(getActivity().getString(R.string.cancel));
		} else {
			builder.setNegativeButtonVisible(false);
		}
		MarketDialog dialog = builder
        .setTitle(title)
        .setTextContent(remark)
        .setPositiveButtonListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (action) {
                case 2:
                case 3: {
                    Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
                    AppInfo appInfo = new AppInfo();
                    appInfo.setAppPackage(info.getPackageName());
                    appInfo.setAppName(info.getName());
                    intent.putExtra("EXTRA_DATA", appInfo);
                    intent.putExtra("EXTRA_DATA_TYPE", 5);
                    // A failing startActivity is logged rather than thrown out of the click
                    // handler.
                    try {
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                    break;
                }
                case 5:
                    DownloadManager.getInstance(getActivity())
                            .installDownloaded(info.getId(), false, false);
                    break;
                default:
                    break;
                }
            }
        }).setPositiveButtonText(buttonText).create();
        return dialog;
    }

    // Sets the message for action 0 (subscribe) or 1 (cancel), and an empty message otherwise. The
    // first call only creates and configures the dialog; showLoading is called only on later
    // calls, when the existing dialog is not already showing.
    public void showProgress(int action) {
        String msg = "";
        switch (action) {
        case 0: // subscribe
            msg = getActivity().getString(R.string.loading_tips);
            break;
        case 1: // cancel
            msg = getActivity().getString(R.string.loading_tips_for1);
            break;
        default:
            break;
        }

        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getActivity());
            progressDialog.setMessage(msg);
            progressDialog.setTitle(getActivity().getString(R.string.loading));
        } else {
            progressDialog.setMessage(msg);
            progressDialog.setTitle(getActivity().getString(R.string.loading));
            if (!progressDialog.isShowing()) {
                progressDialog.showLoading();
            }
        }
    }

    // Dismissal goes through the activity; before the first showProgress there is nothing to
    // dismiss.
    public void dismissProgress() {
        if (progressDialog != null) {
            getActivity().dismissDialogWindow(progressDialog);
        }
    }

    /**
     * 自动复制到剪切版
     */
    public void copyToClipboard(final MarketBaseActivity activity, final String text) {
        // Writes to the clipboard from a runnable posted to the activity, using the service of the
        // activity argument; a null service is skipped.
        getActivity().post(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clip = (ClipboardManager) activity
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                if (clip != null) {
                    clip.setText(text);
                }
            }
        });
    }

    // Returns true only when info's package is installed; null info returns false. Otherwise it
    // reacts to the download state and returns false. No state, 0 or 3 shows the start-download
    // dialog with action 0; 1, 2, 4, 8 or 9 shows a downloading toast; 5 shows the download-failed
    // dialog with action 5; other states do nothing. For example, state 3 counts as not downloaded
    // and offers a new download.
    public boolean checkAndShowDialog(final NewServerInfo info, final MarketBaseActivity activity) {
        if (info == null) return false;
        final String pkg = info.getPackageName();
        if (AppManager.getInstance(activity).isInstalled(pkg)) {
            return true;
        }

        Integer ret = DownloadManager.getInstance(activity).getDownloadState(info.getId());
        String title = getActivity().getString(R.string.dialog_redeem_title);
        // Items with points 1 use the loading string as the title instead of the redeem title, and
        // their dialogs pick the _for1 texts.
        title = info.getPoints() == 1 ? getActivity().getString(R.string.loading) : title;
        if (ret != null && ret.intValue() != 0 && ret.intValue() != 3) {
            switch (ret.intValue()) {
            case 1:
            case 2:
            case 4:
            case 8:
            case 9:
                activity.showToast(activity.getString(R.string.download_status_downloading_for1), Toast.LENGTH_SHORT);
                break;
            case 5: // 下载失败
                buildConfirmDialog(
                        title,
                        info.getPoints() == 1 ? activity.getString(R.string.content_confirm_download_fail_for1) : activity.getString(R.string.content_confirm_download_fail),
                        null,
                        activity.getString(R.string.reload_tips), 5, info, false, activity)
                        .show();
                break;
            default:
                break;
            }
        } else {
            // 不存在或尚未下载：开始新的下载
            String tips = String.format(activity
                    .getThemeString(R.string.dialog_download_text), TextFormatter
                    .format(info.getExpireTime()));
            buildConfirmDialog(title, info.getPoints() == 1 ? activity.getString(R.string.content_confirm_download_for1) : activity.getString(R.string.content_confirm_download), null, tips, 0, info, false, activity).show();
        }
        return false;
    }

    // Builds, without showing, a confirm dialog. An empty title becomes the app name, and
    // cancelable false adds a cancel button. With empty leftInfo the text is plain content;
    // otherwise two stacked text views show text and leftInfo. The positive button first records
    // info in pendingByPackage, then acts: 0 starts a download from an AppInfo copy, 3 resumes it,
    // 5 installs it, and 6, when not cancelable, starts it by id and reports a launch.
    private MarketDialog buildConfirmDialog(String title, String text, final String leftInfo, String buttonText, final int action, final NewServerInfo info, final boolean cancelable, final MarketBaseActivity activity) {
        if (StringUtils.isEmpty(title)) {
            title = activity.getString(R.string.app_name);
        }
        MarketDialog.Builder builder = new MarketDialog.Builder(activity) {
            @Override
            protected int getPreferredWidth() {
                // A preferred width of -1 replaces the builder's default; what that value means is
                // decided by MarketDialog.
                return -1;
            }
        };
        if (!cancelable) {
            builder.setNegativeButtonVisible(true).setNegativeButtonText(activity.getString(R.string.cancel));
        } else {
            builder.setNegativeButtonVisible(false);
        }
        if (StringUtils.isEmpty(leftInfo)) {
            builder.setTextContent(text);
        } else {
            LinearLayout parent = new LinearLayout(activity);
            parent.setOrientation(LinearLayout.VERTICAL);

            // Both lines use DescTextView: the first has the large text size and an 11 dp bottom
            // margin, the second the huge size.
            TextView infoText = new DescTextView(activity);
            infoText.setTextColor(activity
                    .getThemeColor(R.color.action_dialog_content_first));
            infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity
                    .getThemeDimenPixelSize(R.dimen.text_large));
            infoText.setGravity(Gravity.CENTER_VERTICAL);
            infoText.setText(text);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = activity.dpToPx(11.0F);
            parent.addView(infoText, params);

            TextView leftInfoText = new DescTextView(activity);
            leftInfoText.setTextColor(activity
                    .getThemeColor(R.color.action_dialog_content_second));
            leftInfoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity
                    .getThemeDimenPixelSize(R.dimen.text_huge));
            leftInfoText.setGravity(Gravity.CENTER_VERTICAL);
            leftInfoText.setText(leftInfo);
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            parent.addView(leftInfoText, params);

            // The params passed here are the ones created for the second text view.
            builder.setContentViewWithParams(parent, params);
        }

        MarketDialog dialog = builder.setTitle(title)
        .setPositiveButtonListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An existing entry is kept, so the first item queued for a package wins until
                // onPackageChanged removes it and runs its claim.
                if (!pendingByPackage.containsKey(info.getPackageName())) {

                    pendingByPackage.put(info.getPackageName(), info);
                }
                switch (action) {
                case 0:
                    // Copies the fields the download needs into a new AppInfo; the id becomes the
                    // aid, and the detail URL and detail text go into the comments-number and
                    // permission-text fields.
                    AppInfo appInfo = new AppInfo();
                    appInfo.setAid(info.getId());
                    appInfo.setAppPackage(info.getPackageName());
                    appInfo.setCommentsNumber(info.getDetailUrl());
                    appInfo.setAppName(info.getName());
                    appInfo.setOtherFlag(info.getSourceType());
                    appInfo.setTargetMD5(info.getTargetMd5());
                    appInfo.setExpireTime(info.getExpireTime());
                    appInfo.setAdaptiveText(info.getAdaptiveText());
                    appInfo.setProductType(info.getProductType());
                    appInfo.setOtherAppCount(info.getOtherAppCount());
                    appInfo.setPermissionText(info.getDetailText());
                    appInfo.setCornerText(info.getCornerText());
                    appInfo.setSecondaryText(info.getSecondaryText());
                    DownloadManager.getInstance(activity).checkAndDownload(
                            activity, appInfo, new DownloadManager.DownloadCheckListener() {
                                @Override
                                public void onChecked(long aid) {
                                    activity.showToast(activity.getString(R.string.download_status_downloading_for1),
                                            Toast.LENGTH_SHORT);

                                }
                            }, null, false, false, StatsReporter.getPath());
                    break;
                case 3:
                    DownloadManager.getInstance(activity).checkAndResumeDownload(
                            activity, info.getId());
                    break;
                case 5:
                    // delete download
                    DownloadManager.getInstance(activity)
                            .installDownloaded(info.getId(), false, false);
                    break;
                case 6:
                    // 点击领兑换码
                    if (!cancelable) {
                        activity.startDownloadById(info.getPackageName(),
                                info.getId());
                        // 用户统计上报
                        final String path = StatsReporter.getPath();
                        TaskExecutor2.execute(new Runnable() {

                            @Override
                            public void run() {
                                PostLaunchedProtocol p = new PostLaunchedProtocol(context);
                                p.setParams(
                                        7,
                                        info.getId(), info.getId(),
                                        info.getPackageName());
                                p.setPath(path);
                                p.send();
                            }
                        });
                    }
                    break;
                default:
                    break;
                }
            }
        })
        .setPositiveButtonText(buttonText).create();

        return dialog;
    }

    // Shows the code result dialog on the activity's queue, checking isFinishing both before
    // posting and when the runnable runs. Points 1 switches the title to the app name. App type 0
    // uses buildActionDialog with action 6, which takes no branch in its click handler and hides
    // the cancel button. Other types use buildConfirmDialog with action 6 and cancelable false, so
    // its button starts the download and reports a launch.
    public void showRedeemDialog(final NewServerInfo info, final MarketBaseActivity activity) {
        if (activity == null || activity.isFinishing()) return;

        activity.post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                String title = getActivity().getThemeString(R.string.dialog_get_code_title);
                title = info.getPoints() == 1 ? getActivity().getString(R.string.app_name) : title;
                if (info.getAppType() == 0) {
                    String content = NewServerListAdapter.this.getActivity().getString(R.string.content_redeemet_app);
                    buildActionDialog(title, content,
                            NewServerListAdapter.this.getActivity().getString(R.string.content_redeemet_app_button),
                            6, info, true).show();
                } else {
                    buildConfirmDialog(
                            title,
                            activity.getString(R.string.dialog_get_success_tips),
                            "",
                            activity.getString(R.string.dialog_get_success_button), 6,
                            info, false, activity).show();
                }
            }
        });
    }

    // Copies update's rating to every row in every section with the same id and an app type other
    // than 1, and notifies the adapter once per match; update must not be null.
    @Override
    public void onCodeUpdated(NewServerInfo update) {
        List<GenericList<NewServerInfo>> sections = getSections();
        if (sections == null || sections.size() == 0) return;
        for (GenericList<NewServerInfo> section : sections) {
            List<NewServerInfo> list = section.getList();
            if (list == null || list.size() == 0) {
                continue;
            }
            for (NewServerInfo f : list) {
                if (f != null && f.getId() == update.getId() && f.getAppType() != 1) {
                    f.setRating(update.getRating());

                    getActivity().notifyAdapterChanged(NewServerListAdapter.this);
                }
            }
        }
    }

    // Base handling runs first. The pending entry is removed under the map's lock, and the claim
    // is posted to the activity rather than run inside the lock.
    @Override
    public void onPackageChanged(PackageInfo pkg, boolean uninstalled) {
        super.onPackageChanged(pkg, uninstalled);
        synchronized (pendingByPackage) {
            if (pendingByPackage.containsKey(pkg.packageName)) {
                // Each entry is consumed once on any package change, including uninstall, and the
                // claim then runs only when isAnonymous() is false.
                final NewServerInfo info = pendingByPackage.remove(pkg.packageName);
                if (!AppPrefs.getInstance(getActivity()).isAnonymous()) {
                    getActivity().post(new Runnable() {
                        @Override
                        public void run() {
                            claimActivationCode(info);
                        }
                    });
                }
            }
        }
    }
}
