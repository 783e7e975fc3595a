/*
 * Adapter that turns grouped NewServerInfo entries into a sectioned Android list. It pulls pages
 * of groups plus banners through NewServerListProtocol and drops apps that are already installed.
 * It draws each entry with a NewServerHolder and routes each button press, by the holder's state,
 * to download, install, launch, alarm or activation-code flows. Network requests run on
 * CommonTaskExecutor, and their results come back to the UI thread through the activity's post and
 * "Safe" helpers. Two fields carry work across startActivityForResult and onActivityResult, and
 * mGrabCache carries it from an install prompt to onPackageAdded, so startObserveAppState must run
 * before those callbacks can arrive.
 */
package com.priravan.market.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralrenex.market.R;

import com.priravan.common.net.Connectivity;
import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.SectionListView;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.AdsManager;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.GlobalData;
import com.priravan.market.control.ResponseManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.BaseGroupInfo;
import com.priravan.market.model.LaunchAppDetailInfo;
import com.priravan.market.model.NewServerInfo;
import com.priravan.market.net.protocol.AppLaunchedProtocol;
import com.priravan.market.net.protocol.GrabGameCodeProtocol;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.net.protocol.NewServerAlarmProtocol;
import com.priravan.market.net.protocol.NewServerListProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.ActionBarActivity;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.NewServerActivity;
import com.priravan.market.ui.PageGroup;
import com.priravan.market.ui.holder.BannerBaseHolder;
import com.priravan.market.ui.holder.BannerMultipleFlowHolder;
import com.priravan.market.ui.holder.BaseAppItemHolder;
import com.priravan.market.ui.holder.NewServerHolder;
import com.priravan.market.ui.holder.SectionHeaderHolder;
import com.priravan.market.ui.holder.ThemeSectionHeaderHolder;
import com.priravan.market.ui.widget.MarketDialog;
import com.priravan.market.ui.widget.MarketProgressDialog;
import com.priravan.market.ui.widget.WordBreakTextView;
import com.priravan.market.util.StringFormatUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sectioned adapter that also listens for activity results and alarm changes. It only receives
 * them between startObserveAppState and stopObserveAppState, because those two methods register
 * and unregister it.
 */
public class NewServerAdapter extends MarketSectionListAdapter<NewServerInfo, BaseGroupInfo<NewServerInfo>, Void>
                               implements PreferenceManager.OnActivityResultListener, ResponseManager.NewServerAlarmObserver{

    /**
     * Returned by getNonHeaderItemViewType for featured entries. getNonHeaderItemViewTypeCount
     * reserves one of its two extra slots for it.
     */
    public final static int VIEW_TYPE_RECOMMEND = 30;
    /**
     * Returned for entries that are not featured and whose getServerState() is 0. It takes the
     * second extra slot.
     */
    public final static int VIEW_TYPE_NEW_SERVER = 31;
    
    /**
     * Entry whose activation-code grab waits on login. onOperationClick sets it before starting
     * the login screen with request code 1, and onActivityResult reads it when the 1000 ms delayed
     * grab runs.
     */
    private NewServerInfo mWaitLoginServerInfo;
    /**
     * Entry opened in AppDetailsActivity with request code 2. onActivityResult updates its obtain
     * state and code from the returned extras, and the next detail click overwrites it.
     */
    private NewServerInfo mWaitDetailServerInfo;
    
    /**
     * Section whose name the pinned header last showed. The start value of -1 matches no real
     * section, so the first onConfigurePinnedHeader call always sets the name.
     */
    private int mFirstVisibleSection;
    private AppManager mAppMrg;
    /**
     * Listing type given by the caller. It is sent with every list and alarm request, and the
     * value 2 selects the alternate texts, dialogs and click-node constants throughout the
     * adapter.
     */
    private int mServerType;
    /**
     * Progress dialog created lazily by showProcessingDialog, reused afterwards, and closed by
     * dismissProcessingDialog.
     */
    private MarketProgressDialog mProcessingDialog;
    
    //待安装完成后领取激活码的应用，key为包名
    private Map<String, NewServerInfo> mGrabCache = new HashMap<String, NewServerInfo>();
    
    /**
     * Sets the pinned-header sentinel, stores the listing type and caches the AppManager that the
     * reserve-success dialog uses to check installs.
     */
    public NewServerAdapter(MarketBaseActivity activity,
            List<BaseGroupInfo<NewServerInfo>> data, ListView listView,int type) {
        super(activity, data, listView);
        mFirstVisibleSection = -1;
        mServerType = type;
        mAppMrg = AppManager.getInstance(getActivity());
    }
    
    /**
     * Same setup as the other constructor, with a PageGroup handed to the base adapter.
     */
    public NewServerAdapter(MarketBaseActivity activity,
            List<BaseGroupInfo<NewServerInfo>> data, ListView listView,int type,PageGroup pageGroup) {
        super(activity, data, listView,pageGroup);
        mFirstVisibleSection = -1;
        mServerType = type;
        mAppMrg = AppManager.getInstance(getActivity());
    }
    
    /**
     * Registers for activity results, which drive the login and detail round trips, and for
     * alarm-change broadcasts, which feed onAlarmChanged. Each registration is undone in
     * stopObserveAppState.
     */
    @Override
    public void startObserveAppState() {
        super.startObserveAppState();
        getActivity().registerOnActivityResultObserver(this);
        ResponseManager.getInstance().registerNewServerAlarmObserver(this);
    }
    
    /**
     * Mirror of startObserveAppState. Without it, the activity and ResponseManager keep references
     * to this adapter after the list is gone.
     */
    @Override
    public void stopObserveAppState() {
        super.stopObserveAppState();
        getActivity().unregisterOnActivityResultObserver(this);
        ResponseManager.getInstance().unRegisterNewServerAlarmObserver(this);
    }
    
    public int getServerType() {
    	return mServerType;
    }
    
    /**
     * Removes installed apps from the section's own item list in place, then reports whether the
     * section is now empty. Example: with 3 items of which 2 are installed, 1 item stays and the
     * result is false. A null or empty item list gives true, and a null section gives false.
     */
    @Override
    protected boolean filterSection(BaseGroupInfo<NewServerInfo> section) {
        if (section != null) {
            List<NewServerInfo> childs = section.getItems();
            if (childs != null && childs.size() > 0) {
                // Walks backwards so that removing index j never shifts the indexes still to be
                // visited.
                for (int j = childs.size() - 1; j >= 0; --j) {
                    NewServerInfo appInfo = childs.get(j);
                    if (AppInfoListAdapter.filterInstalled(getContext(), appInfo)) {
                        childs.remove(j);
                    }
                }
                // Only a section with at least one surviving item returns false here.
                int size = childs.size();
                if (size != 0) {
                    return false;
                } 
            }
            return true;
        } else {
            return false;
        }
    }
    
    
    /**
     * 置顶Header
     */
    @Override
    public SectionHeaderHolder<BaseGroupInfo<NewServerInfo>> getPinnedHeaderHolder() {
        // Template for the floating header. It starts with an empty group and a blue bubble and
        // hides the item count; onConfigurePinnedHeader later sets the real name and colour.
        ThemeSectionHeaderHolder pin = new ThemeSectionHeaderHolder<BaseGroupInfo<NewServerInfo>>(
                getActivity(), new BaseGroupInfo<NewServerInfo>());
        pin.setSectionItemCountVisible(false);
        pin.setSectionNameBackground(getActivity().getThemeDrawable(R.drawable.bubble_blue_normal));
        pin.setSectionTxtLayoutParams(
                getActivity().getThemeDimensionPixel(R.dimen.section_txt_title_margintop),
                getActivity().getThemeDimensionPixel(R.dimen.section_txt_title_marginbottom));
        pin.setSectionTxtColor(getActivity().getColorRes(R.color.white));
        
        return pin;
    }
    
    @Override
    public void onConfigurePinnedHeader(View header, int position, int alpha) {
        // Only headers whose tag is a ThemeSectionHeaderHolder are touched. The alpha argument is
        // not used.
        if (header != null && header.getTag() instanceof ThemeSectionHeaderHolder) {
            ThemeSectionHeaderHolder holder 
                = (ThemeSectionHeaderHolder) header.getTag();
            int section = getSectionForPosition(position);
            // The name text and layout are redone only when the top section changes, which spares
            // a relayout on every scroll frame within one section.
            if (section != mFirstVisibleSection) {
                if (mSections != null && section >= 0 && section < mSections.size()) {
                    holder.setSectionName(getSectionName(section));
                }
                // The pinned header is re-laid out so that a longer or shorter name gets its new
                // width.
                if (getListView() instanceof SectionListView) {
                    ((SectionListView) getListView()).layoutPinnedHeader();
                }
                mFirstVisibleSection = section;
            }
            // The bubble colour is recomputed on every call from keywords in the name, checked in
            // order: 今日 gives orange, then 明日 purple, then 即将 green, and anything else blue. A
            // name holding both 今日 and 即将 is orange, because 今日 is tested first.
            CharSequence name = getSectionName(section);
            if (name != null && name.toString().contains("今日")) {
                holder.setSectionNameBackground(getActivity().getThemeDrawable(R.drawable.bubble_orange));
            } else if (name != null && name.toString().contains("明日")) {
                holder.setSectionNameBackground(getActivity().getThemeDrawable(R.drawable.bubble_purple));
            } else if(name != null && name.toString().contains("即将")){
                holder.setSectionNameBackground(getActivity().getThemeDrawable(R.drawable.bubble_green));
            } else {
                holder.setSectionNameBackground(getActivity().getThemeDrawable(R.drawable.bubble_blue_normal));
            }
        }
    }
    
    @Override
    protected boolean showBannerBySection() {
        return true;
    }
    /**
     * Fetches one page with a single NewServerListProtocol request, keyed by server type, start
     * offset and count. The groups land in outSectionData and the banners in banners, and the
     * request's status code is returned.
     */
    @Override
    protected int getMoreSectionDataAndBanner(List<BaseGroupInfo<NewServerInfo>> outSectionData,
            List<BannerInfo> banners, int start, int requestCount) {
        NewServerListProtocol protocol = new NewServerListProtocol(getActivity());
        int ret = protocol.setInput(mServerType,
                                    start, 
                                    requestCount)
                          .setOutput(outSectionData, banners)
                          .request();
        return ret;
    }
    /**
     * Always returns 0 without loading anything. This listing fills its sections only through
     * getMoreSectionDataAndBanner.
     */
    @Override
    protected int getMoreSectionData(List<BaseGroupInfo<NewServerInfo>> outSectionData,
            int start, int requestCount) {
        return 0;
    }

    /**
     * Merges a page's group into an existing group with the same name by appending all its items.
     * It returns how many items the merged group held.
     */
    @Override
    protected int unionSection(BaseGroupInfo<NewServerInfo> sourceSection,
            BaseGroupInfo<NewServerInfo> unionSection) {
        sourceSection.addAllInfo(unionSection.getItems());
        return unionSection.size();
    }

    /**
     * Groups count as the same when their group names are equal. A null on either side is also
     * reported as a duplicate.
     */
    @Override
    public boolean isSectionDuplicate(BaseGroupInfo<NewServerInfo> sourceSection,
            BaseGroupInfo<NewServerInfo> unionSection) {
        if (sourceSection == null || unionSection == null) {
            return true;
        } 
        return sourceSection.getGroupName().equals(unionSection.getGroupName());
    }

    /**
     * Returns the group name for an in-range section index, or null for a negative or too-large
     * index, or when there is no data.
     */
    @Override
    protected CharSequence getSectionName(int section) {
        if (getData() != null && section > -1 && getData().size() > section) {
            return getData().get(section).getGroupName();
        }
        return null;
    }
    /**
     * Resolves a row inside a section. A child index past the group's item count yields null
     * instead of an exception.
     */
    @Override
    public Object getItemInner(int position, int section, int child) {
        List<BaseGroupInfo<NewServerInfo>> groups = getData();
        if (groups != null) {
            BaseGroupInfo<NewServerInfo> group = groups.get(section);
            if (child < group.getItems().size()) {
                return group.getChildItem(child);
            }
        }
        return null;
    }
    
    /**
     * 当前类的getNonHeaderItemViewType方法
     * 当不再Section类型的时候将会调用此函数，让其定义公用的Item Type
     */
    @Override
    protected int getNonHeaderItemViewType(int position, int section, int child) {
        // Picks the row layout type. Featured entries take priority over server state: a featured
        // entry with state 0 is still VIEW_TYPE_RECOMMEND. Other states and non-NewServerInfo rows
        // fall back to the base class.
        Object item = getItem(position, section, child);
        if (item instanceof NewServerInfo) {
            final NewServerInfo wr = (NewServerInfo) item;
            if (wr.isFeatured()) {
                return VIEW_TYPE_RECOMMEND;
            } else if (wr.getServerState() == 0) {
                return VIEW_TYPE_NEW_SERVER;
            } else {
                return super.getNonHeaderItemViewType(position, section, child);
            }
        } else {
            return super.getNonHeaderItemViewType(position, section,
                    child);
        }
    }
    
    /**
     * Two extra types, for VIEW_TYPE_RECOMMEND and VIEW_TYPE_NEW_SERVER, on top of whatever the
     * base adapter declares.
     */
    @Override
    protected int getNonHeaderItemViewTypeCount() {
        return super.getNonHeaderItemViewTypeCount() + 2;
    }
    
    @Override
    protected ImageItem getSectionHeader(int position, int section,
            ImageItem holder) {
        // A recycled ThemeSectionHeaderHolder is reused. Otherwise a new one is bound to this
        // section's group.
        ThemeSectionHeaderHolder holderNew = null;
        if (holder instanceof ThemeSectionHeaderHolder) {
            holderNew = (ThemeSectionHeaderHolder) holder;
        } else {
            holderNew = new ThemeSectionHeaderHolder<BaseGroupInfo<NewServerInfo>>(
                    getActivity(), getData().get(section));
        }
        // Same keyword-to-colour precedence as the pinned header, so a scrolled section header and
        // the pinned one match.
        CharSequence name = getData().get(section).getGroupName();
        holderNew.setSectionName(name);

        if (name != null && name.toString().contains("今日")) {
            holderNew.setSectionNameBackground(getActivity().getThemeDrawable(R.drawable.bubble_orange));
        } else if (name != null && name.toString().contains("明日")) {
            holderNew.setSectionNameBackground(getActivity().getThemeDrawable(R.drawable.bubble_purple));
        } else if(name != null && name.toString().contains("即将")){
            holderNew.setSectionNameBackground(getActivity().getThemeDrawable(R.drawable.bubble_green));
        } else {
            holderNew.setSectionNameBackground(getActivity().getThemeDrawable(R.drawable.bubble_blue_normal));
        }
        
        holderNew.setSectionTxtLayoutParams(
                getActivity().getThemeDimensionPixel(R.dimen.section_txt_title_margintop),
                getActivity().getThemeDimensionPixel(R.dimen.section_txt_title_marginbottom));
        holderNew.setSectionTxtColor(getActivity().getColorRes(R.color.white));
        //添加当section为0条的时候，不显示section。
        int count = getItemCount(section);
        // The holder is fully configured before being dropped. A null return is how the base
        // adapter gets no header for an empty section.
        if (count == 0) {
            holderNew = null;
        }
        return holderNew;
    }
    @Override
    protected ImageItem getHolder(int position, int section, int child,
            ImageItem oldHolder) {
        // Rows that are not NewServerInfo go to the base adapter. NewServerInfo rows always get a
        // NewServerHolder; a recycled one is reused when oldHolder already has that type.
        NewServerHolder holder = null;
        Object item = getItem(position, section, child);
        // Banner holders from the base adapter get their root view registered with
        // addPagerTouchInterceptor inside any ActionBarActivity, and also with addIgnoredView when
        // that activity is a NewServerActivity.
        if (!(item instanceof NewServerInfo)) {
            ImageItem result = super.getHolder(position, section, child, oldHolder);
            if (result instanceof BannerBaseHolder
                    ||result instanceof BannerMultipleFlowHolder) {
                if (getActivity() instanceof ActionBarActivity) {
                    if (getActivity() instanceof NewServerActivity) {
                        ((NewServerActivity)getActivity()).addIgnoredView(result.getRootView());
                    }
                    addPagerTouchInterceptor(result.getRootView());
                }
            }
            return result;
        }
        NewServerInfo adInfo = (NewServerInfo) item;
        // Both branches run the same steps. Featured or not, the holder is rebound to the item,
        // given its absolute list position for later refreshItem matching, wired to this adapter
        // for button clicks, and laid out by setupNotStartHolder.
        if (adInfo.isFeatured()) {
            BaseAppItemHolder h = null;
            if (oldHolder != null && oldHolder instanceof NewServerHolder) {
                h = (NewServerHolder) oldHolder;
            } else {
            	h = new NewServerHolder(getActivity(), this, adInfo);
            }
            holder = (NewServerHolder) h;
            holder.setData(adInfo);
            // 设置其在列表中位置，以便更新时使用
            holder.setPosition(position);
            holder.setOnOperationClickListener(this);
            setupNotStartHolder(child, holder, adInfo);
        } else {
        	BaseAppItemHolder h = null;
            if (oldHolder != null && oldHolder instanceof NewServerHolder) {
                h = (NewServerHolder) oldHolder;
            } else {
            	h = new NewServerHolder(getActivity(), this, adInfo);
            }
            holder = (NewServerHolder) h;
            holder.setData(adInfo);
            // 设置其在列表中位置，以便更新时使用
            holder.setPosition(position);
            holder.setOnOperationClickListener(this);
            setupNotStartHolder(child, holder, adInfo);
		}
        return holder;
    }
    
    /**
     * Fills a holder's text lines from the item and mServerType. The middle line always shows the
     * download size or delta from AppManager; the right side of the middle line and the bottom
     * line change with the listing type and the featured flag.
     */
    private void setupNotStartHolder(int child,NewServerHolder holder,NewServerInfo adInfo){
        holder.setupPadding(); 
        holder.setRatingVisible(false);
        holder.setCenterWithImgContainerVisible(holder.hasIndentification());
        holder.setTitle(adInfo.getAppName());
        String download = adInfo.getDownloadNumber() + getActivity().getThemeString(R.string.downloadnums);
        String srcContent;
        // Type 2 non-featured rows show the category on the second line's right side; every other
        // row shows the download count followed by the themed suffix.
        if(mServerType == 2 && !adInfo.isFeatured()){
            srcContent = adInfo.getCategory();//内测类型的第二行右侧显示分类
        }else{
            srcContent = download;
        }
        holder.setCenterInfo(AppManager.getDownloadTotalOrDeltaSize(getActivity(),adInfo.getAppSize(), adInfo.getAid(), adInfo.getPackageName()));
        holder.setCenterRightInfo(srcContent);
        // Type 2 featured rows show the brief description with an empty right side. Type 2 other
        // rows show the server time, with a coloured right label picked from four strings.
        if(mServerType == 2){
            if(adInfo.isFeatured()){//不显示正式服时间
                holder.setTxtBottomInfo(adInfo.getBriefDescription(),null);//第三行左侧显示游戏简介，右侧显示无信息
                holder.setBottomRightInfo("");
            }else{
                // The label choice is two-way twice. Whether the total activation-code count is
                // above 0 picks the "limit" variant, and whether getTestMode() is 1 picks the
                // deletion-mode wording. Example: total 10 and mode 1 gives
                // new_server_test_del_model_limit.
                if(holder.getData().getTotalActivateCode() > 0){//此处查看激活码字段
                    holder.setBottomRightInfo((adInfo.getTestMode() == 1) 
                           ?getActivity().getString(R.string.new_server_test_del_model_limit) :getActivity().getString(R.string.new_server_test_no_del_mode_limit));
                }else{
                    holder.setBottomRightInfo((adInfo.getTestMode() == 1) 
                            ?getActivity().getString(R.string.new_server_test_del_model) :getActivity().getString(R.string.new_server_test_no_del_mode));
                }
                holder.setBottomRightInfoColor(getActivity().getColorRes(R.color.new_server_test_model));
                holder.setTxtBottomInfo(adInfo.getServerTime(),null);
            }
        }else{
            // Other listing types show the formatted server name on the right. Every character
            // from index 4 to the end is highlighted; for a 10-character string, characters 4
            // through 9 get the colour.
            String newServerName = getActivity().getThemeString(R.string.new_server_name,adInfo.getServerName());
            holder.setBottomRightInfo(StringUtils.getHighLightText(newServerName, getActivity().getThemeColor(R.color.general_rule_c_7), 4, newServerName.length()));
            holder.setTxtBottomInfo(adInfo.getServerTime(),null);
            holder.setBottomInfoColor(getActivity().getThemeColor(R.color.general_rule_c_7));
            // The bottom-left text is capped at 110 dp, converted to pixels, so the server time
            // leaves room for the right label.
            holder.setBottomLeftInfoWidth(getActivity().dip2px(110));
        }
        holder.setCenterInfoVisible(true);
        return;
    }
    
    /**
     * Pushes a new download or install state to visible rows whose app id matches. Banner holders
     * are offered the update first and are skipped here if they consume it.
     */
    @Override
    protected void refreshItem(long id, Integer state) {
        try {
            List<ImageItem> holders = getDisplayedItems();
            for (int i = 0; i < holders.size(); i++) {
                ImageItem iHolder = holders.get(i);
                // handleRefreshBannerItem returning true means the banner took the update, so the
                // row check is skipped.
                if (!handleRefreshBannerItem(id, iHolder)) {
                    if (iHolder instanceof NewServerHolder) {
                        final NewServerHolder holder = (NewServerHolder) iHolder;
                        if (id == holder.getData().getAid()) {
                            // The refresh is posted to the activity, so the holder view changes on
                            // the UI thread even when this method is called from another thread.
                            getActivity().post(new Runnable() {

                                @Override
                                public void run() {
                                    holder.refreshState(state);
                                }

                            });
                        }
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            // An IndexOutOfBoundsException while walking the displayed holders is logged, and the
            // remaining holders are not refreshed.
            LogUtils.e(e);
        }
    }

    @Override
    protected void refreshItem(String packageName, Integer state) {
        // Same as the id variant but matches on package name. A null name returns at once, which
        // also keeps equals from being called on null.
        if (packageName == null) {
            return;
        }
        try {
            List<ImageItem> holders = getDisplayedItems();
            for (int i = 0; i < holders.size(); i++) {
                ImageItem iHolder = holders.get(i);
                if (!handleRefreshBannerItem(packageName, iHolder)) {
                    if (iHolder instanceof NewServerHolder) {
                        final NewServerHolder holder = (NewServerHolder) iHolder;
                        if (packageName.equals(holder.getData().getPackageName())) {
                            getActivity().post(new Runnable() {

                                @Override
                                public void run() {
                                    holder.refreshState(state);
                                }

                            });
                        }
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            LogUtils.e(e);
        }
    }
    
    /**
     * Banner click-node constant chosen only by whether mServerType is 2.
     */
    @Override
    protected int getBannerSelfClickNode() {
        if(mServerType == 2){
            return 0x03020007;
        }else{
            return 0x03010007;
        }
    }
    /**
     * Same constant for every index; only mServerType chooses between the two values.
     */
    @Override
    protected int getBannerFourIconClickNode(int index) {
        if(mServerType == 2){
            return 0x0302000C;
        }else{
            return 0x0301000C;
        }
    }
    /**
     * The type argument is ignored, and the index picks one of five constants per listing type.
     * Example: type 2 and index 3 give 0x0302000A. An index outside 0 to 4 misses both switches
     * and returns 0, because the type 2 switch falls through into the second one.
     */
    @Override
    protected long getBannerClickNode(int type, int index) {
        if(mServerType == 2){
            switch (index) {
                case 0:
                    return 0x03020007;
                case 1:
                    return 0x03020008;
                case 2:
                    return 0x03020009;
                case 3:
                    return 0x0302000A;
                case 4:
                    return 0x0302000B;
            }
        }
        switch (index) {
            case 0:
                return 0x03010007;
            case 1:
                return 0x03010008;
            case 2:
                return 0x03010009;
            case 3:
                return 0x0301000A;
            case 4:
                return 0x0301000B;
        }
        return 0;
    }
    
    /**
     * Handles taps on list rows. Banner taps are handled first and end the method.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

        if (this.handleOnBannerItemClick(position)) {
            return;
        }

        // Header views shift positions. With 2 headers, a raw position of 5 becomes 3, the
        // adapter's own index.
        if (getListView() instanceof ListView) {
            position -= ((ListView) getListView()).getHeaderViewsCount();
        }

        // Only in-range rows that carry a NewServerHolder tag react. Other tags, or a null view,
        // do nothing.
        if (position >= 0 && position < getCount() && view != null) {
            Object tag = view.getTag();
            if (tag instanceof NewServerHolder) {
                
                PathAnalysis.append(getOnItemClickNode());
                NewServerHolder holder = (NewServerHolder) tag;
                AppInfo appInfo = holder.getData();
                appInfo.setSrcPosition(position);
                // Three routes: apps with getAppFrom() 2 open the third-party detail page; on a
                // connected and usable Wi-Fi with a non-zero getOptFlg(), AdsManager handles the
                // app; otherwise the detail screen opens for a result.
                if(appInfo.getAppFrom() == 2){
                    AppInfoListAdapter.enterThirdWapDetail(getActivity(), appInfo);
                }else if(Connectivity.getInstance(getActivity()).isWifiConnected() 
                    && Connectivity.getInstance(getActivity()).isWifiAvailable()
                    && appInfo.getOptFlg() != 0){
                    AdsManager.getInstance(getActivity()).processAppListApp(appInfo, LaunchAppDetailInfo.FROM_TYPE_APP_LIST);
                }else {
                    // Request code 2 ties this launch to the second branch of onActivityResult,
                    // which needs mWaitDetailServerInfo set.
                    Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
                    intent.putExtra("EXTRA_DATA_TYPE", 3);
                    intent.putExtra("EXTRA_DATA", appInfo);
                    getActivity().startActivityForResult(intent, 2);
                    mWaitDetailServerInfo = holder.getData();
                }
            }
        }
    }
    
    /**
     * Row-click node constant, chosen only by whether mServerType is 2.
     */
    @Override
    protected int getOnItemClickNode() {
        if(mServerType == 2){
            return 0x03020001;
        }else{
            return 0x03010001;
        }
    }
    
    /**
     * Maps holder states 0, 5 and 8 to constants per listing type. State 13 maps only for type 2.
     * Every other combination gives 0; for example, state 13 with type 1 gives 0.
     */
    @Override
    protected int getOperatorClickNode(int state) {
        if (state == 0) {
            if(mServerType == 2){
                return 0x03020002;
            }else{
                return 0x03010002;
            }
        } else if (state == 5) {
            if(mServerType == 2){
                return 0x03020003;
            }else{
                return 0x03010003;
            }
        } else if (state == 8) {
            if(mServerType == 2){
                return 0x03020004;
            }else{
                return 0x03010004;
            }
        } else if (state == 13) {
            if(mServerType == 2){
                return 0x0302000D;
            }
        }
        return 0;
    }
    
    /**
     * Continues flows started with request codes 1 (login) and 2 (app details). Only a RESULT_OK
     * result does anything.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1
                && resultCode == Activity.RESULT_OK) {
            // 从登录返回后领取激活码
            if (mWaitLoginServerInfo != null
                    && !DataPref.getInstance(getActivity()).userNameIsEmpty()) {
                // The grab waits 1000 ms and reads mWaitLoginServerInfo when it runs, not when it
                // is posted. A later overwrite of the field changes which entry gets grabbed.
                getActivity().postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        grabCode(mWaitLoginServerInfo);
                    }
                }, 1000);
            }
            // Request code 1 is reported as handled by returning true. Every other path returns
            // false.
            return true;
        } else if (requestCode == 2
                && resultCode == Activity.RESULT_OK) {
            // A missing EXTRA_OBTAIN_STATE reads as -1, which matches neither branch. The list is
            // still refreshed as long as a detail entry is pending.
            int obtianState = data.getIntExtra("EXTRA_OBTAIN_STATE", -1);
            if (mWaitDetailServerInfo != null) {
                 // State 0 records the code and lowers the remaining count by one, floored at 0.
                 // Example: 5 becomes 4, and 0 stays 0. State 3 records the code without lowering
                 // the count.
                 if (obtianState == 0) {
                     String activateCode = data.getStringExtra("EXTRA_ACTIVATE_CODE");
                     mWaitDetailServerInfo.setObtainState(1);
                     mWaitDetailServerInfo.setActivateCode(activateCode);
                     mWaitDetailServerInfo.setSurplusActivateCode((mWaitDetailServerInfo.getSurplusActivateCode()-1<0)?0:mWaitDetailServerInfo.getSurplusActivateCode()-1);
                 }else if(obtianState == 3){
                     String activateCode = data.getStringExtra("EXTRA_ACTIVATE_CODE");
                     mWaitDetailServerInfo.setObtainState(1);
                     mWaitDetailServerInfo.setActivateCode(activateCode);
                 }
                 // The list is redrawn so the row shows the new obtain state and code.
                 getActivity().refreshAdapterViewSafe(this);
            }
        }
        return false;
    }

    /**
     * Dispatches a row's action button by the holder's current state. States not listed in the
     * switch do nothing.
     */
    @Override
    public void onOperationClick(BaseAppItemHolder<?> holder) {
        // Only NewServerHolder rows carry the NewServerInfo this dispatch needs.
        if (!(holder instanceof NewServerHolder)) {
            return;
        }
        
        NewServerHolder h = (NewServerHolder) holder;
        final NewServerInfo appInfo = h.getData();
        long appId = appInfo.getAid();
        
        final int state = h.getState();
        switch (state) {
            // State 0 records the row position, then opens the third-party detail page for
            // getAppFrom() 2 or starts a checked download, logging the path node first.
            case 0:
                appInfo.setSrcPosition(holder.getPosition());
                if(appInfo.getAppFrom() == 2){
                    AppInfoListAdapter.enterThirdWapDetail(getActivity(), appInfo);
                }else {
                    PathAnalysis.append(getOperatorClickNode(h.getState()));
                    DownloadManager dm = getDownloadManager();
                    dm.checkAndDownload(getActivity(), appInfo);
                }
                break;
            // States 1 and 7 both pause the download, and state 2 installs the downloaded file.
            case 1:
                DownloadManager dm = getDownloadManager();
                dm.pauseDownload(appId);
                break;
            case 2:
                getDownloadManager().installDownloaded(appId, false, false);
                break;
            case 7:
                getDownloadManager().pauseDownload(appId);
                break;
            case 5:
                PathAnalysis.append(getOperatorClickNode(h.getState()));
                appInfo.setSrcPosition(holder.getPosition());
                getDownloadManager().checkAndDownload(getActivity(), appInfo);
                break;
            // State 12 asks for confirmation before cancelling the alarm. Only the positive button
            // shows the cancel progress text and sends a type 0 request.
            case 12:
                PathAnalysis.append(mServerType == 2?0x03020006:0x03010006);
                new MarketDialog.Builder(getActivity())
                        .setTitle(R.string.dialog_exit_title)
                        .setTextContent(mServerType == 2 ? R.string.dlg_cancel_server_test_alarm
                                : R.string.dlg_cancel_server_alarm)
                        .setPositiveButtonListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showProcessingDialog(1);
                                newServerAlarm(appInfo, 0);
                            }
                        }).create().show();
                break;
            // State 13 downloads instead of grabbing when codes exist but none remain. Example:
            // total 50 and remaining 0 downloads, while total 0 goes on to the grab path.
            case 13:
                int surplusNumber = appInfo.getSurplusActivateCode();
                int totalNumber = appInfo.getTotalActivateCode();
                if(totalNumber > 0 && surplusNumber == 0){
                    PathAnalysis.append(getOperatorClickNode(h.getState()));
                    appInfo.setSrcPosition(holder.getPosition());
                    getDownloadManager().checkAndDownload(getActivity(), appInfo);
                }else{
                    // Logged-in users grab right away. Otherwise the entry is parked in
                    // mWaitLoginServerInfo and the account screen opens with request code 1, so
                    // onActivityResult can resume the grab.
                    if (!DataPref.getInstance(getActivity()).userNameIsEmpty()) {
                        grabCode(appInfo);
                    }else {
                        mWaitLoginServerInfo = appInfo;
                        Intent intent = new Intent(getActivity(), AccountTransactionsActivity.class);
                        intent.putExtra("PAGE_TYPE", 10);
                        getActivity().startActivityForResult(intent, 1);
                    }
                    
                }
                break;
            // State 14 copies the code and shows the success dialog only if installCheck finds the
            // app installed. Otherwise installCheck shows its own prompt.
            case 14:
                if (installCheck(appInfo, getActivity())) {
                    useActivateCode(getActivity(), appInfo.getActivateCode());
                    showDialogForObtainSuccess(appInfo,getActivity());
                }
                break;
            case 6:
                getDownloadManager().checkAndResumeDownload(getActivity(), appId);
                break;
            case 8:
                PathAnalysis.append(getOperatorClickNode(h.getState()));
                getDownloadManager().checkAndRetryDownload(getActivity(), appId);
                break;
            // State 4 launches the installed app.
            case 4:
                getActivity().startActivityForBackupLauncher(h.getData().getPackageName(),appId);//启动应用
                break;
            // State 11 sets an alarm. The progress text for type 0 pairs with a type 1 request,
            // which is the reverse of state 12.
            case 11:
                PathAnalysis.append(mServerType == 2?0x03020005:0x03010005);
                showProcessingDialog(0);
                newServerAlarm(appInfo, 1);
                break;
        }
    }
    
    /**
     * Requests an activation code for a server. Nothing is sent unless installCheck reports the
     * app as installed.
     */
    private void grabCode(final NewServerInfo info){
        PathAnalysis.append(0x0302000D);        
        if(installCheck(info,getActivity())){
            getActivity().showCommonProcessingDialog("领取中");
            // The analysis path is read on the calling thread, before the work moves to
            // CommonTaskExecutor.
            final String path =  PathAnalysis.getPath();
            CommonTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs off the UI thread. Everything visible goes through post,
                    // refreshAdapterViewSafe, showToastSafe or dismissDialogSafe.
                    GrabGameCodeProtocol protocol = new GrabGameCodeProtocol(getActivity());
                    // The output holders start at -1 and empty. An intStatus outside 0 to 3 falls
                    // into the final else and shows serverMessage as is, which may be empty.
                    AtomicInteger intStatus = new AtomicInteger(-1);
                    StringBuilder activateCode = new StringBuilder();
                    StringBuilder serverMessage = new StringBuilder();
                    protocol.setPath(path);
                    int code = protocol.setInput(info.getServerID()).setOutput(intStatus,activateCode,serverMessage).request();
                    // With HTTP 200, intStatus selects the outcome. Status 0 is a fresh code: it
                    // is stored, copied to the clipboard and shown, the remaining count drops by
                    // one (floored at 0), and the global gift counter rises by one.
                    if (code == 200) {
                        if (intStatus.get() == 0) {
                            info.setObtainState(1);
                            info.setActivateCode(activateCode.toString());
                            useActivateCode(getActivity(), activateCode.toString());
                            // The obtain state is already 1 here, so the posted dialog uses the
                            // dialog_exit_title title.
                            showDialogForObtainSuccess(info,getActivity());
                            // 更新adater中的该项，使其更新为已领取 
                            getActivity().refreshAdapterViewSafe(NewServerAdapter.this);
                            info.setSurplusActivateCode((info.getSurplusActivateCode()-1<0)?0:info.getSurplusActivateCode()-1);
                            GlobalData.getInstance().addWealthGiftNum(1);//领取成功，礼包数加一
                        }else if(intStatus.get() == 3){
                            info.setObtainState(1);
                            info.setActivateCode(activateCode.toString());
                            getActivity().refreshAdapterViewSafe(NewServerAdapter.this);
                            getActivity().showToastSafe(R.string.new_server_grab_repeat, Toast.LENGTH_SHORT);
                        }else if(intStatus.get() == 1){
                            info.setObtainState(-1);
                            // 更新adapter中的该项，使其更新为领取失败按钮，提示内测码已经被抢完
                            getActivity().refreshAdapterViewSafe(NewServerAdapter.this);
                            String message = serverMessage.toString();
                            getActivity().showToastSafe(StringUtils.isEmpty(message) ? "内测码已被抢完" :message, Toast.LENGTH_SHORT);
                        }else if(intStatus.get() == 2){
                            info.setObtainState(-1);
                            // 更新adapter中的该项，使其更新为领取失败按钮，提示领取失败
                            getActivity().refreshAdapterViewSafe(NewServerAdapter.this);
                            String message = serverMessage.toString();
                            getActivity().showToastSafe(StringUtils.isEmpty(message) ? "没测码已被删除或过期" :message , Toast.LENGTH_SHORT);
                        }else{
                            info.setObtainState(-1);
                            getActivity().refreshAdapterViewSafe(NewServerAdapter.this);
                            getActivity().showToastSafe(serverMessage.toString(), Toast.LENGTH_SHORT);
                        }
                    } else {
                        // A non-200 code shows a retry toast only when JSONProtocol classes it as
                        // a server error. Other codes fail silently.
                        if (JSONProtocol.isServerError(code)) {
                            getActivity().showToastSafe("网络异常，请重试",
                                    Toast.LENGTH_SHORT);
                        }
                     }
                    // dismissDialogSafe(2) runs after every outcome, including the non-200 path.
                    getActivity().dismissDialogSafe(2);
                }
            });
        }
    }
    
    /**
     * @param serverInfo
     * @param type
     * type 为0表示取消闹钟，为1表示设置闹钟
     */
    private void newServerAlarm(final NewServerInfo serverInfo,final int type){
        // Sets (type 1) or cancels (type 0) a server alarm through NewServerAlarmProtocol on a
        // background thread.
        final String path =  PathAnalysis.getPath();
        CommonTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                NewServerAlarmProtocol protocol = new NewServerAlarmProtocol(getActivity());
                StringBuffer reply = new StringBuffer();
                protocol.setPath(path);
                // The protocol gets the server id, the set or cancel flag and the listing type.
                // The reply text, read as an integer, is the result.
                int code = protocol.setInput(serverInfo.getServerID(),type,mServerType).setOutput(reply).request();
                if (code == 200) {
                    // An empty reply counts as result 1. A non-empty reply must parse as an
                    // integer.
                    int result = 1;
                    if(!TextUtils.isEmpty(reply)){
                        result = Integer.parseInt(reply.toString());
                    }
                    // Result 1 stores or removes the server id locally, closes the progress
                    // dialog, updates the alarm state, shows a confirmation and notifies other
                    // observers, including onAlarmChanged of any registered adapter.
                    if(result == 1){
                        saveLocaltion(type,serverInfo);
                        dismissProcessingDialog();
                        if(type == 1){//设置
                            serverInfo.setServerAlarmState(1);
                            if(mServerType == 2){//内测
                                showTestDialogBuilder(getActivity().getString(R.string.new_server_test_dlg_reserve_success_installed));
                            }else{
                                checkAndShowDialogForReserveSuccess(serverInfo);
                            }
                            ResponseManager.getInstance().notifyNewServerAlarmChanged(serverInfo);
                        }else if(type == 0){
                            serverInfo.setServerAlarmState(0);
                            showCancelReserveSuccessToast(getActivity()
                                    .getString((mServerType == 2)? R.string.new_server_test_dlg_cancel_reserve_dlg_success
                                            : R.string.new_server_dlg_cancel_reserve_dlg_success));//显示取消定闹钟成功 的toast
                            ResponseManager.getInstance().notifyNewServerAlarmChanged(serverInfo);
                        }
                    }else if(result == 2 || result == 0){
                        //更新列表
                        List<BaseGroupInfo<NewServerInfo>> sourceInfoData = new ArrayList<BaseGroupInfo<NewServerInfo>>(20);
                        // Results 0 and 2 reload the first 20 entries and the banners from offset
                        // 0, so the list reflects the server's current view before the failure
                        // toast.
                        List<BannerInfo> banners = new ArrayList<BannerInfo>();
                        int code1 = new NewServerListProtocol(getActivity()).setInput(mServerType,
                                0, 
                                20).setOutput(sourceInfoData,banners)
                                .request();
                        if (code1 == 200) {
                            // The data swap is posted because mSections and the adapter data must
                            // change on the UI thread. mSections is cleared first so stale section
                            // bookkeeping is not mixed with the new groups.
                            getActivity().post(new Runnable() {
                                @Override
                                public void run() {
                                    mSections.clear();
                                    setBannerData(banners);
                                    setData(sourceInfoData);
                                }
                            });
                        }
                        dismissProcessingDialog();
                        showFailToast(type);// 显示失败toast
                    }
                    // The list is refreshed for any HTTP 200 reply. A result other than 0, 1 or 2
                    // gets only this refresh, with no toast and no dialog dismissal.
                    getActivity().refreshAdapterViewSafe(NewServerAdapter.this);
                }else{
                    // A non-200 code closes the progress dialog and shows the failure text for
                    // this type.
                    dismissProcessingDialog();
                    showFailToast(type);// 显示失败toast
                }
            }
        });
    }
    
    /**
     * 保存预约数据
     * @param type
     */
    private void saveLocaltion(int type,NewServerInfo serverInfo) {
        // Type 1 records the server id in DataPref, type 0 removes it, and any other type leaves
        // storage unchanged.
        if (type == 1) {
            DataPref.getInstance(getActivity()).setNewServerId(
                    serverInfo.getServerID());
        } else if (type == 0) {
            DataPref.getInstance(getActivity()).removeNewServerId(
                    serverInfo.getServerID());
        }
    }
    
    /**
     * Thread-safe toast for the cancel confirmation.
     */
    public void showCancelReserveSuccessToast(String message) {
        getActivity().showToastSafe(message, Toast.LENGTH_SHORT);
    }
    
    /**
     * @param type 取消闹钟类型
     */
    public void showFailToast(int type) {
        // Type 1 selects the "set" failure text. Any other value selects the "cancel" failure
        // text, each in a type 2 or other-listing variant.
        String toastContent = null;
        if (type == 1) {
            toastContent = getActivity().getString(mServerType == 2? R.string.new_server_test_dlg_reserve_dlg_fail
                    : R.string.new_server_dlg_reserve_dlg_fail);// 设置失败
        } else {
            toastContent = getActivity().getString((mServerType == 2) ? R.string.new_server_test_dlg_cancel_reserve_dlg_fail 
                    : R.string.new_server_dlg_cancel_reserve_dlg_fail);// 取消失败
        }
        getActivity().showToastSafe(toastContent, Toast.LENGTH_SHORT);
    }
    
    /**
     * Builds the post-reservation dialog on the UI thread. The prompt and button depend on the
     * app's download and install state, and a null info shows nothing.
     */
    private void checkAndShowDialogForReserveSuccess(final NewServerInfo info) {
        if(info != null){
            getActivity().post(new Runnable() {
                @Override
                public void run() {
                    // appState stays -1 with empty texts when the download state matches no case,
                    // for example 7. The dialog then has blank text and a button whose press does
                    // nothing.
                    int appState = -1;
                    String titleStr = "";
                    String btnText = "";
                    DownloadManager dm = DownloadManager.getInstance(getActivity());
                    Integer downloadState = dm.getDownloadState(info.getAid());
                    // No download recorded, or state 0. Not installed gives appState 2. Installed
                    // with a known update for this package and version gives appState 3. Installed
                    // without one gives appState 1.
                    if (downloadState == null || downloadState == 0) {
                        titleStr = getActivity().getThemeString(R.string.new_server_dlg_reserve_success_notinstalled);
                        btnText = getActivity().getThemeString(R.string.download);
                        if (!mAppMrg.isInstalled(info.getPackageName())) {// 未安装
                            appState = 2;
                        } else {
                            titleStr = getActivity().getThemeString(R.string.new_server_dlg_reserve_success_installed);
                            btnText = getActivity().getThemeString(R.string.new_server_dlg_reserve_success_installed_btn);
                            if (mAppMrg.getAppUpdateByPackageNameAndVersion(info.getPackageNameAndVersionCode()) != null) {// 安装新版安装
                                titleStr = getActivity().getThemeString(R.string.new_server_dlg_reserve_success_update);
                                btnText = getActivity().getThemeString(R.string.update);
                                appState = 3;
                            } else {// 旧版安装
                                appState = 1;
                            }
                        }
                    } else {
                        // Download state 5 gives appState 5, an install prompt. States 1 to 4, 8
                        // and 9 give appState 4. State 6 gives appState 1.
                        switch (downloadState) {
                            case 5:// 未安装
                                appState = 5;
                                titleStr = getActivity().getThemeString(R.string.new_server_dlg_reserve_success_downloaded);
                                btnText = getActivity().getThemeString(R.string.install);
                                break;
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 8:
                            case 9:// 已经在下载
                                titleStr = getActivity().getThemeString(R.string.new_server_dlg_reserve_success_downloading);
                                btnText = getActivity().getThemeString(R.string.sure);
                                appState = 4;
                                break;
                            case 6:// 新版安装
                                titleStr = getActivity().getThemeString(R.string.new_server_dlg_reserve_success_installed);
                                btnText = getActivity().getThemeString(R.string.new_server_dlg_reserve_success_installed_btn);
                                appState = 1;
                        }
                    }

                    // The button text is trimmed. A single positive button is used for appState 1
                    // and 4, which have no action in the six-argument builder.
                    btnText = btnText.trim();
                    MarketDialog dlg = createDialogBuilder(
                            getActivity().getThemeString(
                                    R.string.toast_reserve_gift_success), titleStr, btnText,
                            appState, info, 
                            appState == 1 || appState == 4);
                    if (dlg != null) {
                        dlg.show();
                    }
                }
                
            });
        }
    }
    
    /**
     * 定闹钟成功弹框
     * @param info
     */
    private void showTestDialogBuilder(final String info){
        // Shows the type 2 reservation confirmation on the UI thread, with the negative button
        // hidden.
        getActivity().post(new Runnable() {
            
            @Override
            public void run() {
                new MarketDialog.Builder(getActivity())
                .setTextContent(info)
                .setTitle(getActivity().getThemeString(R.string.toast_reserve_gift_success))
                .setNegativeButtonVisible(false).create().show();
            }
        });
        
    }
    
    /**
     * Six-argument dialog builder for reservation results. Its positive button opens details for
     * appState 2 or 3, installs for appState 5, and does nothing extra for any other value.
     */
    private MarketDialog createDialogBuilder(String title, String content,
            String okTxt,
            final int appState, final NewServerInfo newServerInfo,
            boolean isSinglePositiveBtn) {
        MarketDialog.Builder builder = new MarketDialog.Builder(getActivity());
        // A cancel button is added only when isSinglePositiveBtn is false.
        if (!isSinglePositiveBtn) {
            builder.setNegativeButtonVisible(true).setNegativeButtonText(
                    getActivity().getString(R.string.cancel));
        } else {
            builder.setNegativeButtonVisible(false);
        }
        builder.setTitle(title)
                .setTextContent(content)
                .setPositiveButtonListener(
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                switch (appState) {
                                    case 2:
                                    case 3:
                                        // The details screen gets a minimal AppInfo holding only
                                        // the package name and app name, with EXTRA_DATA_TYPE 5. A
                                        // failed start is logged, not thrown.
                                        Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
                                        AppInfo appInfo = new AppInfo();
                                        appInfo.setPackageName(newServerInfo.getPackageName());
                                        appInfo.setAppName(newServerInfo.getAppName());
                                        intent.putExtra("EXTRA_DATA", appInfo);
                                        intent.putExtra("EXTRA_DATA_TYPE", 5);
                                        try {
                                            getActivity().startActivity(intent);
                                        } catch (Exception e) { 
                                            LogUtils.e(e);
                                        }
                                        break;
                                    case 5:
                                        DownloadManager dmDownloaded = DownloadManager.getInstance(getActivity());
                                        dmDownloaded.installDownloaded(newServerInfo.getAid(), false, false);
                                        break;
                                }
                            }
                        }).setPositiveButtonText(okTxt);

        return builder.create();
    }
    
    /**
     * Type 0 shows the reserving text, type 1 the cancelling text, and other values an empty
     * message.
     */
    public void showProcessingDialog(int type) {
        String message = "";
        switch (type) {
            case 0:
                message = getActivity().getString(R.string.new_server_dlg_reserve);// 预约中
                break;
            case 1:
                message = getActivity().getString(R.string.new_server_dlg_cancle_reserve);// 取消预约中
                break;
        }
        // The dialog is created once. Later calls refresh its text and title and call showSafe
        // when it is not already showing.
        if (mProcessingDialog == null) {
            mProcessingDialog = new MarketProgressDialog(getActivity());
            mProcessingDialog.setText(message);
            mProcessingDialog.setTitle(getActivity().getString(R.string.dlg_title_common));
        } else {
            mProcessingDialog.setText(message);
            mProcessingDialog.setTitle(getActivity().getString(R.string.dlg_title_common));
            if (!mProcessingDialog.isShowing()) {
                mProcessingDialog.showSafe();
            }
        }
    }

    /**
     * Safe to call before any dialog exists, since a null dialog is skipped.
     */
    public void dismissProcessingDialog() {
        if (mProcessingDialog != null) {
            getActivity().dismissDialogSafe(mProcessingDialog);
        }
    }
    
    /**
     * 复制激活码到剪贴板
     * @param mContext
     */
    public void useActivateCode(final MarketBaseActivity mContext, final String activityCode) {
        // Copies the code on the UI thread through the text ClipboardManager service. A null
        // clipboard service leaves the clipboard untouched.
        getActivity().post(new Runnable() {
          @Override
          public void run() {
              ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
              if (clipboard != null) {
                clipboard.setText(activityCode);
              }
          }
      });
    }
    
    /**
     * @param appInfo
     * @param context
     * @return
     * 检查是否已经安装了，如果没安装则提示用户去下载
     * 返回false表示未安装，不成功
     * true表示已经安装
     */
    public boolean installCheck(NewServerInfo appInfo, MarketBaseActivity context) {
        // Returns true only when the package is installed, and false for null input. A false
        // result shows a prompt or toast that matches the download state.
        boolean isInstalled = true;
        if (appInfo == null) {
            isInstalled = false;
            return isInstalled;
        }
        String packName = appInfo.getPackageName();
        if (AppManager.getInstance(context).isInstalled(packName)) {
            return isInstalled;
        }
        // Past this point the app is not installed, so the result is false whatever prompt
        // follows.
        DownloadManager dm = DownloadManager.getInstance(context);
        Integer downloadState = dm.getDownloadState(appInfo.getAid());
        isInstalled = false;
        // The title is the common dialog title once the code is obtained (state 1), and the grab
        // title otherwise.
        String grabTitle = getActivity().getString(R.string.dlg_newserver_grab_title);
        String title = 
                (appInfo.getObtainState() == 1)?
                getActivity().getString(R.string.dlg_title_common):grabTitle;
        // No download, state 0 or state 3 gives a download dialog whose button shows the formatted
        // app size and whose appState is 0. States 1, 2, 4, 8 and 9 give a toast.
        if (downloadState == null || downloadState == 0 || downloadState == 3) {
            String formatString = String.format(
                    context.getThemeString(R.string.gift_downloaded),
                    StringFormatUtils.formatFileSize(appInfo.getAppSize()));
            MarketDialog dlg;
            dlg = createDialogBuilder(
                    title,
                    (appInfo.getObtainState() == 1)?context.getString(R.string.new_server_grab_ok_dlg_not_download):context.getString(R.string.grab_dlg_obtain_download),
                    null,
                    formatString, 0, appInfo, false, context);
            dlg.show();
        } else if (downloadState == 1 || downloadState == 4 
                || downloadState == 2 || downloadState == 8
                || downloadState == 9) {
            context.showToastSafe(context.getString(R.string.gift_toast_download), Toast.LENGTH_SHORT);
        } else if (downloadState == 5) {
            // State 5 gives an install dialog with appState 5. Any state not listed, for example 6
            // or 7, shows nothing and still returns false.
            MarketDialog dlg;
            dlg = createDialogBuilder(
                    title,
                    (appInfo.getObtainState() == 1)?context.getString(R.string.new_server_grab_ok_dlg_not_installed):context.getString(R.string.grab_dlg_obtain_downloaded),
                    null,
                            context.getString(R.string.install), 5, appInfo,
                    false, context);// downloaded

            dlg.show();
        }
        return isInstalled;
    }
    
    /**
     * Eight-argument, full-width dialog builder used by the install and grab flows. Its positive
     * button also records the entry in mGrabCache.
     */
    private MarketDialog createDialogBuilder(String title,
            String content,
            String subContent,
            String okTxt,
            final int appState, final NewServerInfo newServerInfo,
            final boolean isSinglePositiveBtn, final MarketBaseActivity activity) {
        // An empty title falls back to dialog_exit_title.
        if (StringUtils.isEmpty(title)) {
            title = activity.getString(R.string.dialog_exit_title);
        }
        MarketDialog.Builder builder = new MarketDialog.Builder(activity) {
            @Override
            protected int getDialogWidth() {
                return LayoutParams.MATCH_PARENT;
            }
        };

        if (!isSinglePositiveBtn) {
            builder.setNegativeButtonVisible(true).setNegativeButtonText(
                    activity.getString(R.string.cancel));
        } else {
            builder.setNegativeButtonVisible(false);
        }

        // An empty subContent gives a plain text body. Otherwise two stacked text views are used,
        // the second in a smaller size, with an 11 dp gap after the first.
        if (StringUtils.isEmpty(subContent)) {
            builder.setTextContent(content);
        } else {
            LinearLayout contentLayout = new LinearLayout(activity);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            TextView tv = new WordBreakTextView(activity);
            tv.setTextColor(activity.getThemeColor(R.color.dlg_msg));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getThemeDimensionPixel(R.dimen.dlg_msg_title_size));
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setText(content);
            LinearLayout.LayoutParams params = new LayoutParams( 
                    LayoutParams.MATCH_PARENT, 
                    LayoutParams.WRAP_CONTENT);
            params.bottomMargin = activity.dip2px(11);
            contentLayout.addView(tv, params);
            tv = new WordBreakTextView(activity);
            tv.setTextColor(activity.getThemeColor(R.color.dlg_msg_cb));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.getThemeDimensionPixel(R.dimen.text_size_16_pt));
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setText(subContent);
            LinearLayout.LayoutParams subContentParams = new LayoutParams( 
                    LayoutParams.MATCH_PARENT, 
                    LayoutParams.WRAP_CONTENT);
            contentLayout.addView(tv,subContentParams);
            builder.setContentView(contentLayout,subContentParams);
        }
        builder.setTitle(title);
        builder.setPositiveButtonListener(
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Every positive press, whatever the appState, caches the entry by
                                // package name, and the first entry for a package is kept.
                                // onPackageAdded later takes it out and grabs the code once that
                                // package installs.
                                if (!mGrabCache.containsKey(newServerInfo.getPackageName())) {
                                    mGrabCache.put(newServerInfo.getPackageName(), newServerInfo);
                                }

                                // appState 0 starts a fresh download, 3 resumes one, 5 installs,
                                // and 6 launches the app. Other values only fill the cache.
                                switch (appState) {
                                    case 0:
                                        // 到下载Manager列表中的该app行，使其直接下载
                                        AppInfo app = new AppInfo();
                                        // The download needs a separate AppInfo, built field by
                                        // field from the entry. The check listener shows a
                                        // download toast once the download check passes.
                                        app.setAid(newServerInfo.getAid());
                                        app.setPackageName(newServerInfo
                                                .getPackageName());
                                        app.setLibs(newServerInfo.getLibs());
                                        app.setAppName(newServerInfo.getAppName());
                                        app.setSignature(newServerInfo
                                                .getSignature());
                                        app.setAppVersionCode(newServerInfo
                                                .getAppVersionCode());

                                        app.setAppSize(newServerInfo.getAppSize());
                                        app.setIntegrateUrl(newServerInfo
                                                .getIntegrateUrl());
                                        app.setIconUrl(newServerInfo.getIconUrl());
                                        app.setIconGifUrl(newServerInfo.getIconGifUrl());
                                        app.setAppVersionName(newServerInfo
                                                .getAppVersionName());
                                        app.setMinSdk(newServerInfo.getMinSdk());
                                        app.setMaxSdk(newServerInfo.getMaxSdk());

                                        DownloadManager dmAppState = DownloadManager
                                                .getInstance(activity);
                                        dmAppState.checkAndDownload(activity, app,
                                                new DownloadManager.DownloadCheckListener() {
                                                    @Override
                                                    public void onChecked(
                                                            long aid) {
                                                        activity.showToastSafe(
                                                                activity.getString(R.string.gift_toast_download),
                                                                Toast.LENGTH_SHORT);
                                                    }
                                                }, null, false,false,PathAnalysis.getPath());
                                        break;
                                    case 3:
                                        DownloadManager.getInstance(activity).checkAndResumeDownload(activity, newServerInfo.getAid());
                                        break;
                                    case 5:
                                        DownloadManager dmdownloaded = DownloadManager
                                                .getInstance(activity);
                                        dmdownloaded.installDownloaded(newServerInfo.getAid(), false, false);
                                        break;
                                    case 6://启动应用
                                            // Launch and report happen only in the two-button
                                            // form. In the single-button form, appState 6 leaves
                                            // the app closed.
                                            if (!isSinglePositiveBtn) {
                                                activity.startActivityForBackupLauncher(newServerInfo.getPackageName(),newServerInfo.getAid());
                                                // 上报此次启动行为
                                                final String path = PathAnalysis.getPath();
                                                // The launch report runs on the low-priority
                                                // executor, with the analysis path read beforehand
                                                // on the UI thread.
                                                UnimportantTaskExecutor
                                                        .execute(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                AppLaunchedProtocol protocol = new AppLaunchedProtocol(
                                                                        mContext);
                                                                protocol.setInput(
                                                                        7,
                                                                        newServerInfo.getAid(),
                                                                        newServerInfo.getAid(),
                                                                        newServerInfo
                                                                                .getPackageName());
                                                                protocol.setPath(path);
                                                                protocol.request();
                                                            }
                                                        });
                                            }
                                        break;
                                }
                            }
                        }).setPositiveButtonText(okTxt);

        return builder.create();
    }
    
    /**
     * Shows the post-grab dialog on the UI thread. isFinishing is checked both before posting and
     * inside the task, because the activity can finish in between.
     */
    public void showDialogForObtainSuccess(final NewServerInfo info, final MarketBaseActivity activity){
        if(activity != null && !activity.isFinishing()){
            activity.post(new Runnable() {
                
                @Override
                public void run() {
                    if(activity.isFinishing()){
                        return ;
                    }
                    String okTxt = getActivity().getThemeString(R.string.gift_obtain_dlg_title_success);
                    // An obtained entry (state 1) uses dialog_exit_title; otherwise the success
                    // string is the title.
                    String title = (info.getObtainState() == 1)?
                            getActivity().getString(R.string.dialog_exit_title):okTxt;
                    // Server state 0 uses the six-argument builder with one button and appState 6,
                    // which that builder ignores, so the button only closes the dialog. Other
                    // states use the eight-argument builder, whose positive button launches the
                    // app and reports it.
                    if (info.getServerState() == 0) {
                        String content = getActivity().getString(R.string.new_server_grab_ok_no_start);
                        createDialogBuilder(title,
                                content,
                                getActivity().getString(R.string.ok), 6,
                                info, true).show();//礼包已领取
                    } else {
                        createDialogBuilder(
                                title,
                                activity.getString(R.string.new_server_dlg_installed),
                                "",
                                activity.getString(R.string.gift_use_dlg_btn_launcher),
                                6, info, false, activity).show();// app已经安装
                    }
                }
            });
        }
    }

    /**
     * Copies an alarm change from another observer onto every matching entry across all sections.
     */
    @Override
    public void onAlarmChanged(NewServerInfo info) {
        List<BaseGroupInfo<NewServerInfo>> sections = getData();
        if(sections == null || sections.size() == 0){
            return ;
        }
        for(BaseGroupInfo<NewServerInfo> section:sections){
            List<NewServerInfo> serverInfos = section.getItems();
            if(serverInfos != null && serverInfos.size() != 0){
                for(NewServerInfo serverInfo:serverInfos){
                    if(serverInfo != null){
                        // Entries match by app id, and those with server state 1 are skipped. The
                        // list is refreshed once per matching entry.
                        if(serverInfo.getAid() == info.getAid() 
                                && serverInfo.getServerState() != 1){
                            serverInfo.setServerAlarmState(info.getServerAlarmState());
                            getActivity().refreshAdapterViewSafe(this);
                        }
                    }
                }
            }
        }
    }
    /**
     * After the base handling, checks whether the new package was queued for a code grab by a
     * dialog press.
     */
    @Override
    public void onPackageAdded(PackageInfo packageInfo, boolean replace) {
        super.onPackageAdded(packageInfo, replace);
        final NewServerInfo info;
        // The entry is removed under the cache's lock, so one install triggers at most one grab
        // for that package.
        synchronized(mGrabCache){
            if(mGrabCache.containsKey(packageInfo.packageName)){
                info = mGrabCache.remove(packageInfo.packageName);
                // The grab is posted to the activity, and only when a user is logged in. Otherwise
                // the entry is still dropped from the cache.
                if (!DataPref.getInstance(getActivity()).userNameIsEmpty()) {
                    getActivity().post(new Runnable() {
                        @Override
                        public void run() {
                            grabCode(info);
                        }
                    });
                }
            }
        }
    }
}
